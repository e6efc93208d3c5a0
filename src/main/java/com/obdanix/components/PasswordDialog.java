/*
 * A password prompt built in code: a PasswordField above an on-screen Teclado keypad, with
 * Confirmar and Cancelar buttons styled from the Icones and Buttons stylesheets. The result
 * converter returns the field text only for Confirmar. For Cancelar or closing the window it gives
 * null, so showAndWait returns an empty Optional in those cases.
 */
package com.obdanix.components;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class PasswordDialog extends Dialog<String> {

    private PasswordField passwordField;

    public PasswordDialog() {

        setTitle("Password");
        setHeaderText("Informe a senha!");

        // The button data types let the ButtonBar place the buttons in platform order. Having a
        // CANCEL_CLOSE button lets the window's close control work, and that close maps to this
        // button.
        ButtonType passwordButtonType = new ButtonType("Confirmar", ButtonBar.ButtonData.OK_DONE);
        ButtonType passwordButtonCancel = new ButtonType("Cancelar", ButtonBar.ButtonData.CANCEL_CLOSE);
        getDialogPane().getButtonTypes().addAll(passwordButtonType, passwordButtonCancel);

        getDialogPane().getStylesheets().add("/styles/Icones.css");
        getDialogPane().getStylesheets().add("/styles/Buttons.css");
        

        passwordField = new PasswordField();

        passwordField.setPromptText("Informe a senha!");
        passwordField.setPrefHeight(25);
        passwordField.setStyle("-fx-border-radius: 0px; -fx-border-color:#607D8B; -fx-font-size:15px; -fx-font-weigth: bold; -fx-font-size: 18px; ");

        
        
        VBox hBox = new VBox();        
       
        hBox.getChildren().add(passwordField);
        // An empty Text used only as vertical space between the field and the keypad.
        hBox.getChildren().add(new Text(""));
        hBox.getChildren().add(new Teclado(1, 110, 80d));  
        hBox.setPadding(new Insets(20));             

        HBox.setHgrow(passwordField, Priority.ALWAYS);
        getDialogPane().setContent(hBox);
        

        Button button = (Button) getDialogPane().lookupButton(passwordButtonType);
        button.setPrefWidth(150);
        // With neither dialog button able to take focus, Tab does not pull focus away from the
        // password field.
        button.setFocusTraversable(false);
        
        Button button2 = (Button) getDialogPane().lookupButton(passwordButtonCancel);
        button2.setPrefWidth(150);
        
                
        button.getStyleClass().add("btn-sim");
        button2.getStyleClass().add("btn-nao");
        
        button2.setFocusTraversable(false);

        // Deferred so the focus request comes after the constructor returns and the dialog has
        // been shown.
        Platform.runLater(() -> passwordField.requestFocus());

        setResultConverter((ButtonType dialogButton) -> {
            // The comparison is by reference, which works because lookup and converter use the
            // same ButtonType instance.
            if (dialogButton == passwordButtonType) {
                return passwordField.getText();
            }
            return null;
        });

    }

    public PasswordField getPasswordField() {
        return passwordField;
    }
}
