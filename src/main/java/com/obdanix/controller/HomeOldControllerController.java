/*
 * JavaFX controller whose initialize does nothing and which has no fields.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class HomeOldControllerController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
