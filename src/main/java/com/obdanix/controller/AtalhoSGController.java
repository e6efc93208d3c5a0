/*
 * Loads into the embedded WebView a page on port 8080 of Conexao.ip: the root path when
 * tipoSistema equals "PRODUÇÃO" (ignoring case), otherwise "/app".
 */
package com.obdanix.controller;

import com.obdanix.conexao.Conexao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class AtalhoSGController implements Initializable {

    @FXML
    private WebView webview;


    @Override
    public void initialize(URL url, ResourceBundle rb) {

        WebEngine webEngine = webview.getEngine();

        String link = "http://" + Conexao.ip + ":8080/" + (SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO")? "" : "app");

        webEngine.load(link);

    }

}
