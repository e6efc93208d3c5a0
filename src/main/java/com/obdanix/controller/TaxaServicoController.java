/*
 * Empty controller whose initialize does nothing.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class TaxaServicoController implements Initializable {
    public void initialize(URL url, ResourceBundle rb) {
    }
}
