/*
 * Drives a JavaFX form with series, start, end and reason fields whose work is delegated to
 * InutilizacaoNFCeView.inutilizar. initialize builds the view with this controller, then binds
 * visibility to the shared isExecute flag so the progress indicator replaces the form and exit
 * button while it is true. Both the confirm button and the Enter key run inutilizar on a new
 * thread, keeping the UI thread free.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.InutilizacaoNFCeView;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

public class InutilizarNFCeController implements Initializable {
    @FXML public JFXTextField iptMotivo;
    @FXML public JFXTextField iptFinal;
    @FXML public JFXTextField iptSerie;
    @FXML public JFXTextField iptInicio;
    @FXML public JFXButton btnConfirmar;
    @FXML public JFXButton btnSair;
    @FXML public ProgressIndicator progress;
    @FXML public AnchorPane content;
    /**
     * Busy flag: while true the bound progress indicator shows, the form and exit button hide, and
     * both handlers return without starting a run.
     */
    public BooleanProperty isExecute = new SimpleBooleanProperty(false);
    public InutilizacaoNFCeView inutView;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        inutView = new InutilizacaoNFCeView(this);
        progress.visibleProperty().bind(isExecute);
        content.visibleProperty().bind(isExecute.not());
        btnSair.visibleProperty().bind(isExecute.not());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Returns early while isExecute is true, so a click during a running job starts nothing.
        if(isExecute.get()) return;
        new Thread(() -> inutView.inutilizar()).start();
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(btnConfirmar.getScene().getWindow());
    }

    @FXML
    private void onEnterConfirm(KeyEvent event) {
        if(isExecute.get()) return;
        // Only Enter with all four fields non-empty triggers a run; other keys and partly filled
        // forms are ignored.
        if(event.getCode() == KeyCode.ENTER && !iptInicio.getText().isEmpty() && !iptFinal.getText().isEmpty() &&
                !iptMotivo.getText().isEmpty() && !iptSerie.getText().isEmpty()) {
            System.out.println("attt");
            new Thread(() -> {
                // isExecute is raised inside the thread and lowered in finally, so the form
                // reappears even when inutilizar throws; the exception is only printed.
                isExecute.setValue(true);
                try {
                    inutView.inutilizar();
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    isExecute.setValue(false);
                }
            }).start();
        }
    }
}
