package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

/**
 * Controller da tela de cadapio
 */
public class CadapioController implements Initializable {
 
    /**
     * Inicialização do controller
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
         
    }
}
