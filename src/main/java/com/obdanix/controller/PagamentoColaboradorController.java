/*
 * Declares FXML-injected form controls: a combo box of Colaborador entries, a combo box of
 * Plano_contas entries, a text field for a value and a text area for an observation, along with
 * two handlers for confirm actions that JavaFX wires from the FXML.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Plano_contas;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

public class PagamentoColaboradorController implements Initializable {

    @FXML
    private ComboBox<Colaborador> cbColaboradores;
    @FXML
    private TextField iptValor;
    @FXML
    private TextArea iptObservacao;
    @FXML
    private ComboBox<Plano_contas> cbDespesa;
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void confirmar(ActionEvent event) {
    }

    @FXML
    private void btnConfirmar(ActionEvent event) {
    }

}
