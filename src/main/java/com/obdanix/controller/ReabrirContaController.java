/*
 * Shows a page for reopening an account number inside a WebView, loading it from the server at
 * Conexao.ip; an empty number only raises an alert.
 */
package com.obdanix.controller;

import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.Mensagem;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class ReabrirContaController implements Initializable {

    @FXML
    private TextField iptNumero;
    @FXML
    private WebView tablePedido;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void pesquisar(ActionEvent event) {
        if (!iptNumero.getText().isEmpty()) {
            WebEngine webEngine = tablePedido.getEngine();
            // The path gets an app segment unless tipoSistema is PRODUÇÃO. Outside production,
            // account 123 loads :8080/app/correcaoconta/?cta=123, while production gives
            // :8080//correcaoconta/?cta=123.
            String link = "http://" + Conexao.ip
                    + ":8080/" + ((SessaoController.tipoSistema.equalsIgnoreCase("PRODU\u00c7\u00c3O")) ? "" : "app") + "/correcaoconta/?cta=" + iptNumero.getText();
            System.out.println("LINK " + link);
            webEngine.load(link);
        } else {
            Mensagem.mensagemAlerta("Informe o n\u00ba da conta!");
        }
    }

}
