package com.obdanix.controller.components;

import com.obdanix.ECF.model.Cliente;

import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class ClientDeliverySelection extends VBox {

    private Cliente cliente;
    private Label clienteLabel;
    private Label cidadeLabel;

    /**
     * Light blue background, 3px blue left border and rounded right corners; the whole string
     * replaces any inline style.
     */
    private final static String DEFAULT_STYLE=
            "-fx-background-color: #e3f2fd;" +
                    "-fx-background-radius: 0 6 6 0;" +
                    "-fx-padding: 15;" +
                    "-fx-border-color: #1e88e5;" +
                    "-fx-border-width: 0 0 0 3;" +
                    "-fx-border-radius: 0 6 6 0;";
    /**
     * Same shape as DEFAULT_STYLE with a darker background and border for hover.
     */
    private final static String HOVER_STYLE=
            "-fx-background-color: #bbdefb;" +
                    "-fx-background-radius: 0 6 6 0;" +
                    "-fx-padding: 15;" +
                    "-fx-border-color: #1565c0;" +
                    "-fx-border-width: 0 0 0 3;" +
                    "-fx-border-radius: 0 6 6 0;";

    public ClientDeliverySelection(String logradouro, String cidade, String bairro, String numero, String complemento, String referencia) {

    }

    public ClientDeliverySelection create() {
        return this;
    }

    private void styleLabels() {
        // Sets the city label to 14px dark gray text.
        cidadeLabel.setStyle("-fx-font-size: 14px; -fx-text-fill: #333333;");
    }
}
