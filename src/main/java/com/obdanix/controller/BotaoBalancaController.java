/*
 * Implements Initializable with an empty initialize, so loading its view runs no setup.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class BotaoBalancaController implements Initializable {
 
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

}
