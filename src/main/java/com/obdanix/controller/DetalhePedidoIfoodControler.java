/*
 * Shows the JSON text from SessaoController.jsonIfood in a text area, and closes its own window on
 * sair.
 */
package com.obdanix.controller;

import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

public class DetalhePedidoIfoodControler implements Initializable {

    @FXML
    private TextArea jsonInput;



    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Deferred to runLater, so the session text is read after initialize returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                jsonInput.setText(SessaoController.jsonIfood);
            }
        });

    }

    @FXML
    public void sair(ActionEvent event) {
        Modulo.fecharJanela(jsonInput.getScene().getWindow());
    }

}
