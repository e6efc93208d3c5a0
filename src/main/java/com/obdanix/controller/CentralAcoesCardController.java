/*
 * Fills one action card with the table number, elapsed time and the action's full text.
 */
package com.obdanix.controller;

import com.welsalix.garcompop.model.Actions;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class CentralAcoesCardController implements Initializable {

    @FXML
    public Label mesa;
    @FXML
    public Label texto;
    @FXML
    public Label tempo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    public void load(Actions action) {
        mesa.setText("MESA " + action.getTable_number());
        tempo.setText(action.getTimeDiff());
        // `CentralAcoesController` splits this same text by newline to size the card, so the two
        // must stay in step.
        texto.setText(action.toString());
    }

}
