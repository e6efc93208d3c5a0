/*
 * Keeps a reference to the home screen controller and a selected group, and offers helpers that
 * take a service group or a product and return a button.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Grupo;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.HomeControllerFXMLController;

import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.HBox;

public class NovaHomeController {
	
	private HomeControllerFXMLController home;
	public Grupo grupoSelecionado;

	public NovaHomeController(HomeControllerFXMLController home) {		
		this.home = home;
	}		
	/**
	 * Styles the button with the btn and btn-default classes and sets it to show only its graphic,
	 * so any text set on it stays hidden.
	 */
	private JFXButton criarButtonCategoria(Grupo_atendimento grupo) {
		JFXButton button = new JFXButton();
		button.getStyleClass().addAll("btn","btn-default");
		button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		HBox box = new HBox();
		
		return null;
	}
	public Button criarButtonProduto(Produto produto) {
		
		return null;
	}

}
