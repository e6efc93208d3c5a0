/*
 * Holds a JavaFX WebView given at construction; it declares no methods.
 */
package com.obdanix.Util;

import javafx.scene.web.WebView;

public class IfoodBridge {

    private final WebView webView;

    public IfoodBridge(WebView webView) {
        this.webView = webView;
    }
}
