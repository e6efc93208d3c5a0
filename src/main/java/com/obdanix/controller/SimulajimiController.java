/*
 * Sends the text typed in the area to the robot integration service, creating a new service on
 * every button press.
 */
package com.obdanix.controller;

import com.rallato.integracao.IntegracaoJimiRoboService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

public class SimulajimiController implements Initializable {

    @FXML
    public TextArea input;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    @FXML
    public void integrar(ActionEvent ae) {
        IntegracaoJimiRoboService intRobo = new IntegracaoJimiRoboService();
        intRobo.BuscarPedidosJimi(input.getText());
    }

}
