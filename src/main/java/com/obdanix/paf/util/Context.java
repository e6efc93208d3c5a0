/*
 * Static holders for the main JavaFX Stage and the table controller.
 */
package com.obdanix.paf.util;

import com.obdanix.controller.MesaController;

import javafx.stage.Stage;

public class Context {
	
	public static Stage stage;
	public static MesaController mesaController;
}
