/*
 * Backs a view whose controller needs no setup, since initialize does nothing.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class NovaHomeController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }
    
}
