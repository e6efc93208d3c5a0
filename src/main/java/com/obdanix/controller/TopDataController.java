/*
 * Blocks or unblocks the account typed in iptConta through CatracaService.liberarConta, passing
 * false for block and true for unblock. Each button shows the returned text in a dialog and then
 * clears the field.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.services.CatracaService;
import com.obdanix.paf.util.MetreMessage;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class TopDataController implements Initializable {

    @FXML
    JFXTextField iptConta;

    @FXML
    JFXButton btnBloquear;

    @FXML
    JFXButton btnDesbloquear;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Focus is deferred until the scene is showing.
        Platform.runLater(() -> iptConta.requestFocus());
        btnBloquear.setOnAction(event -> {
            String retorno = CatracaService.liberarConta(iptConta.getText(), false);
            MetreMessage.dialogInformacao(retorno, null, iptConta.getScene().getWindow());
            limpar();
        });

        btnDesbloquear.setOnAction(event -> {
            String retorno = CatracaService.liberarConta(iptConta.getText(), true);
            MetreMessage.dialogInformacao(retorno, null, iptConta.getScene().getWindow());
            limpar();
        });
    }

    /**
     * Clears the account field and returns focus to it, ready for the next account.
     */
    public void limpar() {
        iptConta.setText("");
        iptConta.requestFocus();
    }
}
