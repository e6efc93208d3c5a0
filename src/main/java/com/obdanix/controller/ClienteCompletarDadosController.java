/*
 * JavaFX controller whose initialize does nothing, so the screen keeps its FXML defaults.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class ClienteCompletarDadosController implements Initializable {
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }
}
