/*
 * FXML controller with an empty initialize, so its view loads without any setup.
 */
package com.obdanix.components;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class ButtonTopController implements Initializable {

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

}
