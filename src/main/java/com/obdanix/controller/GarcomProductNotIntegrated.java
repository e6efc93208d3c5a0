/*
 * Backs a small window that shows a product text, optionally with a custom message and an origin,
 * which the caller fills through load. tryAgain only closes the window that holds the labels.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class GarcomProductNotIntegrated implements Initializable {
	@FXML public Label produto, origin;
	@FXML public Label customMsg;

	@FXML JFXButton btnAgain;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	@FXML public void tryAgain(ActionEvent evt) {
		((Stage)produto.getScene().getWindow()).close();
	}

	/**
	 * Sets only the product label; customMsg and origin keep their FXML text.
	 */
	public void load(String produto) {
		this.produto.setText(produto);
	}

	public void load(String produto, String custom, String origin) {
		this.produto.setText(produto);
		this.customMsg.setText(custom);
		this.origin.setText(origin);
	}
}
