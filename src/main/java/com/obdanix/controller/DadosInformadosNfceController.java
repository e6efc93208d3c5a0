/*
 * Collects an optional buyer name and CPF/CNPJ for an NFC-e and leaves the result in the map m,
 * which the opener reads through getM. Confirming validates the document number, then replaces m
 * with the keys nome and cgccpf and closes the window. Leaving sets m to null instead, so a null
 * map marks a cancel. The confirm button's disabled state is rebound whenever the document field
 * switches between empty and filled.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.ValidadorCPFeCNPJ;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class DadosInformadosNfceController implements Initializable {

    public static FechamentoContaController fcc;
    Map m = new HashMap();
    Stage s = new Stage();

    public DadosInformadosNfceController() {
    }

    @FXML
    private TextField iptNome, iptCNPJ;

    @FXML
    private JFXButton btnSair;

    @FXML
    private JFXButton btnConfirmar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        //PROPRIEDADES DOS CAMPOS

        //DESABILITAR BOTÃO CONFIRMAR CASO O NOME ESTEJA VAZIO
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptNome.textProperty()));

        //PARA CASO O USUARIO INFORMAR UM CPF/CNPJ O COMPO DE NOME É OBRIGATORIO
        iptCNPJ.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (newValue.length() > 0) {
                iptNome.setPromptText("Nome *");
                // Calling bind again replaces the earlier binding, so each branch sets the whole
                // rule for the current state.
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptNome.textProperty()).or(Bindings.isEmpty(iptCNPJ.textProperty())));
            } else {
                iptNome.setPromptText("Nome");
                btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptNome.textProperty()));
            }
        });

        // Focus is deferred with runLater so that it applies once the dialog is on screen.
        Platform.runLater(() -> iptNome.requestFocus());

    }

    public Map getM() {
        return m;
    }

    public Stage getS() {
        return s;
    }

    public void setS(Stage s) {
        this.s = s;
    }

    @FXML
    private void sair(ActionEvent event) {
        // A null map, rather than an empty one, tells the reader of getM that the dialog was
        // cancelled.
        m = null;
        Modulo.fecharJanela(iptCNPJ.getScene().getWindow());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        if (CPFCNPJNAOVALIDO()) {
            iptCNPJ.requestFocus();
            iptCNPJ.selectAll();
            return;
        }
        m = new HashMap();
        m.put("nome", iptNome.getText());
        if (iptCNPJ.getText().length() > 0) {
            m.put("cgccpf", iptCNPJ.getText());
        } else {
            // The cgccpf key is always present and holds null when no document was typed.
            m.put("cgccpf", null);
        }
        Modulo.fecharJanela(iptCNPJ.getScene().getWindow());
    }

    /**
     * Returns true and shows an alert when the text is non-empty and is not a valid 11-character
     * CPF or 14-character CNPJ; empty text passes. Length is checked on the untrimmed text while
     * the validators get the trimmed text, and any other length, such as 12, gets the generic
     * message.
     */
    public boolean CPFCNPJNAOVALIDO() {
        if (iptCNPJ.getText().length() > 0 && iptCNPJ.getText().length() == 11) {
            if (!ValidadorCPFeCNPJ.isValidCPF(iptCNPJ.getText().trim())) {
                MetreMessage.dialogAlert("Informe um CPF válido!", null, iptCNPJ.getScene().getWindow());
                return true;
            }
        } else if (iptCNPJ.getText().length() > 0 && iptCNPJ.getText().length() == 14) {
            if (!ValidadorCPFeCNPJ.isValidCNPJ(iptCNPJ.getText().trim())) {
                MetreMessage.dialogAlert("Informe um CNPJ válido!", null, iptCNPJ.getScene().getWindow());
                return true;
            }
        } else if (iptCNPJ.getText().length() > 0 && iptCNPJ.getText().length() != 11 && iptCNPJ.getText().length() != 14) {
            MetreMessage.dialogAlert("Informe um CPF/CNPJ válido!", null, iptCNPJ.getScene().getWindow());
            return true;
        }
        return false;
    }

}
