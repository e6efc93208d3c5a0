/*
 * Controller for a one-line text prompt. The caller sets the title, the prompt text, the stage and
 * an optional overlay Region, shows the stage, then reads getOutput. Confirming stores the field's
 * text, while sair stores an empty string and sets closed. Both close the stage and hide the
 * region if one was given. The confirm button stays disabled while the field is empty, and Enter
 * in the field confirms only non-empty text.
 */
package com.obdanix.components;

import com.jfoenix.controls.JFXButton;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

public class DialogTextInputController implements Initializable {

    /**
     * Stays null until the dialog ends. It holds the typed text after confirmar, and "" after
     * sair, which callers can tell apart from typed text through isClosed.
     */
    private String output;

    private javafx.stage.Stage dialogStage;

    /**
     * Optional overlay that is hidden whenever the dialog closes; a null value skips that step.
     */
    private Region region;

    private boolean closed;
    private boolean required;

    @FXML
    private Label lblTitle;

    @FXML
    private JFXButton btnConfirmar;

    @FXML
    private TextField textPut;

    @FXML
    private AnchorPane root;

    @FXML
    private HBox gridActions;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Deferring the focus request lets initialize finish before the field asks for focus.
        Platform.runLater(textPut::requestFocus);
        required = false;

        // Because the disabled state is bound, the button turns on as soon as one character is
        // typed and off again when the field is emptied.
        btnConfirmar.disableProperty()
                .bind(Bindings.isEmpty(textPut.textProperty()));

        textPut.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {

                if (event.getCode() == KeyCode.ENTER) {
                    // The same emptiness check as the binding keeps Enter from confirming an empty
                    // field.
                    if (!textPut.getText().isEmpty()) {
                        confirmar(new ActionEvent());
                    }
                }

            }
        });

    }

    @FXML
    private void sair(ActionEvent event) {
        // Leaving gives an empty string rather than null, so getOutput alone does not show whether
        // the user left; the closed flag does.
        output = "";
        setClosed(true);

        dialogStage.close();
        if (region != null) {
            region.setVisible(false);
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        output = textPut.getText();
        dialogStage.close();
        if (region != null) {
            region.setVisible(false);
        }
    }

    @FXML
    private void confirmEnter(KeyEvent event) {
        // Enter here confirms without checking for empty text, and Escape takes the same path as
        // sair.
        if (event.getCode() == KeyCode.ENTER) {
            confirmar(new ActionEvent());
        } else if (event.getCode() == KeyCode.ESCAPE) {
            sair(new ActionEvent());
        }
    }

    @FXML
    private void abrirTeclado(ActionEvent event) {        
        try {
            OUtils.abreTecladoAlpha();
        } catch (IOException ex) {
            Logger.getLogger(DialogTextInputController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    private void onChangeOptionSelected(ActionEvent event) {

    }

    public void setTitulo(String titulo) {
        lblTitle.setText(titulo);
    }

    /**
     * Removes whatever child sits at index 1 of gridActions, so that box needs at least two
     * children or an IndexOutOfBoundsException follows. A false value leaves everything as it is,
     * and the required field is not changed here.
     */
    public void setarRequired(Boolean req) {
        if (req) {
            gridActions.getChildren().remove(1);
        }
    }

    public void setAssunto(String assunto) {
        textPut.setPromptText(assunto);
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public javafx.stage.Stage getDialogStage() {
        return dialogStage;
    }

    public void setDialogStage(javafx.stage.Stage dialogStage) {
        this.dialogStage = dialogStage;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isRequired() {
        return required;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

}
