/*
 * Holds the group and product layout boxes from FXML, and on initialize creates a
 * NovaHomeController from the view package, passing itself to it and keeping the result in the
 * view field.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class HomeControllerFXMLController implements Initializable {

    @FXML
    private HBox gridGrupos;
    @FXML
    private VBox gridProdutos;

    private com.obdanix.view.NovaHomeController view;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        view = new com.obdanix.view.NovaHomeController(this);
    }
}
