/*
 * Controller for a thank-you overlay. It registers itself in SessionControllers.thanksController,
 * ties the pane's visibility to openThenks, and fades the pane in over 500 ms each time that flag
 * turns true.
 */
package com.rallato.controllers.components;

import com.rallato.session.SessionControllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class Thanks implements Initializable {

    @FXML
    public StackPane pane;

    public BooleanProperty openThenks = new SimpleBooleanProperty(false);

    private FadeTransition fadeIn = new FadeTransition(
            Duration.millis(500)
    );

    private FadeTransition fadeOut = new FadeTransition(
            Duration.millis(3000)
    );

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        SessionControllers.thanksController = this;

        fadeIn.setNode(pane);
        fadeIn.setFromValue(0);
        fadeIn.setToValue(1);
        fadeIn.setCycleCount(1);
        fadeIn.setAutoReverse(false);

        // Because visibility is bound, calling pane.setVisible directly would fail, so callers
        // show or hide the overlay through openThenks.
        pane.visibleProperty().bind(openThenks);

        openThenks.addListener((observable, oldValue, newValue) -> {

            if(newValue) {
                fadeIn.play();
            }
        });

    }

}
