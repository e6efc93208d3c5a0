/*
 * Empty controller; initialize does nothing, so its view gets no extra setup.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class EmptyTableController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
