/*
 * Runs a five-second auto-close countdown for a printer alert dialog. A Timeline ticks once a
 * second, lowering secondsLeft and updating the label and progress bar. The dialog closes when the
 * count reaches zero or when the user confirms. The countdown starts in initialize, as soon as the
 * FXML loads. The owner must call setDialogStage for closing to take effect, and can call
 * setPrinterName after loading to fill the injected label.
 */
package com.obdanix.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;
import javafx.util.Duration;

public class ModernPrinterAlertController implements Initializable {

    @FXML private Label lblCountdown;
    @FXML private Label lblPrinterName;
    @FXML private ProgressBar progressCountdown;
    @FXML private Button btnOk;
    
    private Timeline countdown;
    /**
     * Must match the cycle count and the 5.0 divisor used below.
     */
    private int secondsLeft = 5;
    private Stage dialogStage;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        startCountdown();
    }
    
    public void setDialogStage(Stage dialogStage) {
        this.dialogStage = dialogStage;
    }
    
    public void setPrinterName(String printerName) {
        if (printerName != null && !printerName.trim().isEmpty()) {
            lblPrinterName.setText("Impressora: " + printerName);
        } else {
            lblPrinterName.setText("Impressora não identificada");
        }
    }
    
    private void startCountdown() {
        countdown = new Timeline(
            new KeyFrame(Duration.seconds(1), event -> updateCountdown(), new KeyValue[0])
        );
        // Five one-second cycles bring secondsLeft from 5 down to exactly 0.
        countdown.setCycleCount(5);
        // Runs after the fifth tick, which has already closed the dialog at zero; closing a Stage
        // that is already closed has no further effect.
        countdown.setOnFinished(event -> closeDialog());
        countdown.play();
    }
    
    private void updateCountdown() {
        secondsLeft--;
        lblCountdown.setText("Fechando em " + secondsLeft + " segundos...");
        // Example: after the second tick secondsLeft is 3, so the bar shows 3 / 5.0 = 0.6.
        progressCountdown.setProgress(secondsLeft / 5.0);
        
        if (secondsLeft == 0) {
            closeDialog();
        }
    }
    
    @FXML
    private void confirmarDialog() {
        // Stopping first keeps the timeline from ticking or firing onFinished after the user has
        // closed the dialog.
        stopCountdown();
        closeDialog();
    }
    
    private void stopCountdown() {
        if (countdown != null) {
            countdown.stop();
        }
    }
    
    private void closeDialog() {
        // Null until setDialogStage is called; until then nothing is closed.
        if (dialogStage != null) {
            dialogStage.close();
        }
    }
}
