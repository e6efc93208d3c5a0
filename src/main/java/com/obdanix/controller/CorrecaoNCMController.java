/*
 * Shows the NCM page in an embedded browser, using the host from Conexao and the locally
 * configured port, and closes its window when the exit control is clicked.
 */
package com.obdanix.controller;

import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class CorrecaoNCMController implements Initializable {

    @FXML
    private WebView webview;
    @FXML
    private Label label;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        WebEngine webEngine = webview.getEngine();
        System.out.println("Porta: "+ SessaoController.parametrosLocais.getPort_sg());
        // Plain HTTP address built from the Conexao host, the local parameter port and the fixed
        // path /ncm.
        String link = "http://" + Conexao.ip + ":" + SessaoController.parametrosLocais.getPort_sg() + "/ncm";
        System.out.println("LINK: "+link);
        webEngine.load(link);
    }

    @FXML
    private void Sair(MouseEvent event) {
        Modulo.fecharJanela(label.getScene().getWindow());
    }

}
