/*
 * Shows the account-checking page for the current cash register, served from Conexao.ip on port
 * 8080, either embedded in a WebView or opened in the system browser. If
 * SessaoController.tipoSistema equals "PRODUÇÃO" ignoring case, the path is /ConferenciaConta; any
 * other value uses /app/ConferenciaConta. The register id goes in the id query parameter.
 */
package com.obdanix.controller;

import com.obdanix.conexao.Conexao;

import java.awt.Desktop;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class ConferenciaRecebimentosController implements Initializable {

    @FXML
    private WebView webView;

    WebEngine webEngine;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        webEngine = webView.getEngine();

        // Only the embedded non-production link adds p=none. With register id 7 outside
        // production, the link ends in "/app/ConferenciaConta/?id=7&p=none".
        String link = "http://" + Conexao.ip + ":8080/" + (SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO")
                ? "/ConferenciaConta/?id=" + SessaoController.caixaCorrente.getId_caixa() + ""
                : "/app/ConferenciaConta/?id=" + SessaoController.caixaCorrente.getId_caixa() + "&p=none");

        System.out.println(link);
        
        webEngine.load(link);
    }
    
    @FXML
    public void print() {
        try {
            // Opens the same page without p=none in the operating system's default browser through
            // java.awt.Desktop.
            Desktop.getDesktop().browse(new URL("http://" + Conexao.ip + ":8080/" + (SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO")
                ? "/ConferenciaConta/?id=" + SessaoController.caixaCorrente.getId_caixa() + ""
                : "/app/ConferenciaConta/?id=" + SessaoController.caixaCorrente.getId_caixa() + "")).toURI());
        } catch (MalformedURLException ex) {
            Logger.getLogger(ConferenciaRecebimentosController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (URISyntaxException ex) {
            Logger.getLogger(ConferenciaRecebimentosController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ConferenciaRecebimentosController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
