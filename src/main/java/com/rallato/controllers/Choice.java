/*
 * Controls an overlay menu that is visible exactly while the public open property is true.
 * SelfCheckout sets open after five rapid clicks on its logo, and cancel clears it. The history
 * action loads the Orders view into the self-checkout screen's order history pane, and exit closes
 * that screen's window. Both actions reach the screen through
 * SessionControllers.selfCheckoutController, so it must be registered before they run.
 */
package com.rallato.controllers;

import com.jfoenix.controls.JFXButton;
import com.rallato.session.SessionControllers;
import com.obdanix.app.MainApp;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class Choice implements Initializable{

	@FXML
	private StackPane pane;
	
	@FXML
	private JFXButton btnExit;

	@FXML
	private JFXButton btnHistory;

	@FXML
	private JFXButton btnCancel;

	public BooleanProperty open = new SimpleBooleanProperty(false);
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		SessionControllers.choiceController = this;
		// Visibility is bound, so it can only change through open; setting the pane's visibility
		// directly would throw while the binding exists.
		pane.visibleProperty().bind(open);
	}
	
	@FXML
	public void cancel(ActionEvent ev) {
		open.set(false);
	}
	
	@FXML
	public void history(ActionEvent ev) {
		try {
			FXMLLoader load = new FXMLLoader();
			load.setLocation(MainApp.class.getResource("/fxml/selfcheckout/Orders.fxml"));
			AnchorPane page = (AnchorPane) load.load();
			// Clearing first keeps a single Orders view in the pane when history is pressed
			// repeatedly, and each press reloads the list from the database.
			SessionControllers.selfCheckoutController.orderHistory.getChildren().clear();
			SessionControllers.selfCheckoutController.orderHistory.getChildren().add(page);
			SessionControllers.selfCheckoutController.orderHistory.setVisible(true);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@FXML
	public void exit(ActionEvent ev) {
		// The window is found through the logo node of the self-checkout screen, so this closes
		// that stage, not a separate dialog.
		Stage stage = (Stage) SessionControllers.selfCheckoutController.logo.getScene().getWindow();
		stage.close();
	}

}
