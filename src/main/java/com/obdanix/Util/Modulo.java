/*
 * Switches a single JavaFX Stage between the login, main and connection screens. Each method loads
 * one FXML resource into the shared `root`, replaces the stage's scene and shows it. When loading
 * fails, the user sees an alert and the error is logged instead of being thrown, and the stage
 * keeps its previous scene. The icon is added on every call, so switching screens repeatedly adds
 * the same image to the stage's icon list more than once.
 */
package com.obdanix.Util;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.MetreMessage;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class Modulo {

    public Stage stage;
    public Screen screen;
    public AnchorPane root;


    public Modulo(Stage stage) {
        this.stage = stage;
        screen = Screen.getPrimary();
    }

    public void toLogin() {
        try {
            root = FXMLLoader.load(this.getClass().getResource("/fxml/LoginFXML.fxml"));
            // The Modena stylesheet is set for the whole application, not just this stage, and it
            // stays in effect for screens opened later.
            Application.setUserAgentStylesheet(Application.STYLESHEET_MODENA);
            stage.getIcons().add(new Image("/image/miniLogo.png"));
            stage.setTitle("Login do Metre Config 3.3.F ");
            // The login screen cannot be resized, which differs from the main screen.
            stage.setResizable(false);
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException e) {
            MetreMessage.dialogAlert("Erro ao abrir a tela Principal!", null, null);
            LogUtils.error(e);
        }
    }

    public void toPrincipal() {
        try {
            root = FXMLLoader.load(this.getClass().getResource("/fxml/PrincipalFXML.fxml"));
            stage.setTitle("Configurador - Metre 3.3.F ");
            stage.getIcons().add(new Image("/image/miniLogo.png"));
            // Caps the root at the primary screen's size, then maximises the stage while keeping
            // an 800x600 minimum and allowing resizing.
            Rectangle2D screenBounds = Screen.getPrimary().getBounds();
            root.setMaxHeight(screenBounds.getHeight());
            root.setMaxWidth(screenBounds.getWidth());
            stage.setScene(new Scene(root));
            stage.setMaximized(true);
            stage.setMinHeight(600);
            stage.setMinWidth(800);
            stage.setResizable(true);
            stage.show();
        } catch (IOException e) {
            MetreMessage.dialogAlert("Erro ao abrir a tela Principal!", null, null);
            LogUtils.error(e);
        }
    }

    public void toConexao() {
        try {
            root = FXMLLoader.load(this.getClass().getResource("/fxml/ConexaoFXML.fxml"));
            stage.setTitle("Configuração de Conexão" + "3.3.F ");
            stage.getIcons().add(new Image("/image/miniLogo.png"));
            stage.setScene(new Scene(root));
            stage.show();
        } catch (IOException ex) {
            MetreMessage.dialogAlert("Erro ao abrir a tela de Conexao!", null, null);
            LogUtils.error(ex);
        }
    }
}
