/*
 * Lets the operator pick a print region: the combo lists the destino of each entry in
 * SessaoController.impressorasDestinadas, and confirming reloads the session's destination
 * printers for that value, then closes the window.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class SelecionarImpressoraRegiaoController implements Initializable {

    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private JFXComboBox<String> cbRegiao;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        this.cbRegiao.setItems(FXCollections.observableArrayList(SessaoController.impressorasDestinadas.stream().map(m -> m.getDestino()).collect(Collectors.toList())));
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // If nothing was picked, getValue() is null and that null is passed on unchanged.
        SessaoController.recarregarImpressorasDeDestino(cbRegiao.getValue());
        Modulo.fecharJanela(cbRegiao.getScene());
    }

}
