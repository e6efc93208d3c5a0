/*
 * Controller wired through FXML whose initialize hook does no setup, so it leaves its view
 * unchanged.
 */
package com.rallato.controllers.delivery;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class DeliveryController implements Initializable {

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
	}

}
