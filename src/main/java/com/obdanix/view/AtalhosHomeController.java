/*
 * Holds the home-screen HomeController and defines two key combinations, Ctrl+P and Ctrl+A, each
 * built with KeyCodeCombination.
 */
package com.obdanix.view;

import com.obdanix.controller.HomeController;

import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

public class AtalhosHomeController{
	public HomeController controller;

	public AtalhosHomeController(HomeController controller) {
		this.controller = controller;
	}
	
	
	KeyCombination ctrlP = new KeyCodeCombination(KeyCode.P,
			KeyCombination.CONTROL_DOWN);
	
	KeyCombination ctrlA = new KeyCodeCombination(KeyCode.A,
			KeyCombination.CONTROL_DOWN);

}
