/*
 * Loads one fixed web page into the injected WebView as soon as the FXML loader initializes this
 * controller.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

public class SuporteController implements Initializable {


    @FXML
    private WebView webView;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        WebEngine webEngine = webView.getEngine();
        String link = "https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default/?$_tawk_popout=true";

        // WebEngine.load works asynchronously, so initialize returns before the page has finished
        // loading.
        webEngine.load(link);
    }
}
