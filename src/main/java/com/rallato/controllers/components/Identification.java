/*
 * Shows a full-screen transparent modal with a yes/no choice and turns the answer into two flags,
 * CPF and name. Yes sets both true. No sets CPF false and reads the name flag from
 * selfcheckout.ini. showAndWait blocks until the stage closes and returns the flags, or empty if
 * the FXML cannot be loaded.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.Util.ControllerUtils;
import com.jfoenix.controls.JFXButton;
import com.rallato.session.SessionControllers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.ini4j.Ini;

public class Identification implements Initializable {

    @FXML
    private JFXButton btnSim;

    @FXML
    private JFXButton btnNao;

    /**
     * Both flags start true, so closing the window without pressing either button reports true for
     * both.
     */
    public Boolean txtNome = true;
    public Boolean txtCPF = true;
    public Stage stage;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        btnSim.setOnAction(event -> {
            txtCPF = true;
            txtNome = true;

            stage.close();
        });

        btnNao.setOnAction(event -> {
            txtCPF = false;
            // The name flag comes from configuration, so answering No can still leave the name
            // requested.
            txtNome = identificaCliente();

            stage.close();
        });
    }

    public static Optional<Booleans> showAndWait(Window owner) {
        try {
            FXMLLoader loader = new FXMLLoader(
                    Identification.class.getResource("/fxml/selfcheckout/components/Identification.fxml"));
            Parent root = loader.load();

            Identification controller = loader.getController();
            SessionControllers.identificationController = controller;

            Stage stage = new Stage();
            // Set before showing because both button handlers close the window through this field.
            controller.stage = stage;
            stage.initStyle(StageStyle.TRANSPARENT);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.initOwner(owner);

            stage.setResizable(false);
            stage.setMaximized(true);

            Scene scene = new Scene(root);
            scene.setFill(Color.TRANSPARENT);

            stage.setScene(scene);
            stage.centerOnScreen();
            stage.showAndWait();

            return Optional.of(new Booleans(controller.txtCPF, controller.txtNome));

        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    private boolean identificaCliente() {
        try {
            Ini ini = new Ini(new File(ControllerUtils.DIR_SISTEMA + "selfcheckout.ini"));
            // A missing key gives false; otherwise Boolean.parseBoolean is true only for "true" in
            // any letter case, so "yes" or "1" count as false. Any read error also gives false.
            String valor = ini.get("Geral", "solicita_nome_cliente");

            if(valor == null){
                return false;
            }
            return Boolean.parseBoolean(valor);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class Booleans {
        private final Boolean cpf;
        private final Boolean nome;

        public Booleans(Boolean cpf, Boolean nome) {
            this.cpf = cpf;
            this.nome = nome;
        }

        public boolean isEmpty() {
            // True only when both flags are false; on the paths through showAndWait neither flag
            // is null.
            return !cpf && !nome;
        }

        public Boolean getCpf() { return cpf; }
        public Boolean getNome() { return nome; }
    }
}
