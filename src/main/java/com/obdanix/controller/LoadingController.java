/*
 * Holds the label of a loading window and lets callers replace its text through changeLabel.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class LoadingController implements Initializable {
    @FXML
    public Label lblLoading;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void changeLabel(String texto) {
        lblLoading.setText(texto);
    }
}
