/*
 * Alternate JavaFX entry point that opens straight into the kiosk Home screen. start sets the
 * shared session mode to Producao, loads parameters through SessaoController, then shows the FXML
 * in the static palco stage; main only stores the arguments and launches.
 */
package com.obdanix.app;

import com.obdanix.controller.SessaoController;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class kiosApp extends Application {

    public static Stage palco;
    public static Scene cena;
    public static Parent root;
    public static AnchorPane page;
    public static String[] args;
    SessaoController sessao;

    @Override
    public void start(Stage stage) {
        sessao = new SessaoController();
        // tipoSistema is written through the instance but is the static field MainApp reads, so
        // every session user sees Producao; parameters are then loaded before any UI is built.
        sessao.tipoSistema = "Producao";
        sessao.carregarParametros();
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
        System.setProperty("Djavax.net.debug", "ssl:handshake:verbose");
        System.setProperty("prism.order", "es2,d3d");
        System.setProperty("prism.text", "t2k");
        System.setProperty("prism.vsync", "true");
        Logger.getLogger("").setLevel(Level.OFF);
        try {
            palco = stage;
            root = FXMLLoader.load(getClass().getResource("/fxml/kiosk/Home.fxml"));
            this.setUserAgentStylesheet(STYLESHEET_MODENA);
            stage.setScene(new Scene(root));
            // Closing the window exits the FX toolkit and then the JVM.
            stage.setOnCloseRequest((WindowEvent event) -> {
                Platform.exit();
                System.exit(0);
            });

            stage.show();
        } catch (Exception e) {
            // A load failure is only printed, and the stage is then never shown.
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws IOException, URISyntaxException {
        kiosApp.args = args;
        launch(args);
    }
}
