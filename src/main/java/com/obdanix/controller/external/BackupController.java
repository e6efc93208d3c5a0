/*
 * Shows the server's backup page in a web view and closes the window by itself after a ten-second
 * countdown. The address is built from the connection IP on port 8080. A daemon thread ticks once
 * a second and hands every label update and the final close to the JavaFX thread with
 * Platform.runLater, since the UI may only be touched there.
 */
package com.obdanix.controller.external;

import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class BackupController implements Initializable {

    @FXML
    private WebView webview;
    @FXML
    private Label lblCount;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        WebEngine webEngine = webview.getEngine();
        // The "app" path segment is added unless tipoSistema equals "PRODUÇÃO", compared ignoring
        // case.
        String link = "http://" + Conexao.ip + ":8080/" + (SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO") ? "" : "app") + "/backup/";
        webEngine.load(link);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 10; i++) {
                        Thread.sleep(1000);
                        // The label's text must parse as an integer; each tick subtracts one from
                        // whatever it shows, so a label starting at 10 ends at 0.
                        Platform.runLater(() -> lblCount.setText((Integer.parseInt(lblCount.getText()) - 1) + ""));
                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(BackupController.class.getName()).log(Level.SEVERE, null, ex);
                }

                // Placed after the catch, so the window closes even if the sleep is interrupted.
                Platform.runLater(() -> Modulo.fecharJanela(webview.getScene()));
            }
        });

        // Daemon, so the countdown thread does not keep the JVM alive if the application exits
        // first.
        t.setDaemon(true);
        t.start();

    }

}
