package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

/**
 * Controller da tela de grupo de atendimento
 */
public class BotaoGrupoAtendimentoFXMLController implements Initializable {
 
    /**
     * Inicialização do controller
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
         
    }

}
