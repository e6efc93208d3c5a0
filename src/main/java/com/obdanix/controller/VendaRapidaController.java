/*
 * Controller for the quick-sale view; initialize does nothing when the view loads.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class VendaRapidaController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }
}
