/*
 * JavaFX controller whose initialize hook does nothing, so its view gets no setup.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class FechamentoNFCEController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
