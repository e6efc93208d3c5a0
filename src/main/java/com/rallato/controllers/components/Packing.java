/*
 * Shows a full-screen transparent modal with two cards, LOCAL and TAKEAWAY, and returns the one
 * the user clicks. Hovering a card highlights its circle, check icon and border. Clicking sets
 * type, restyles both cards and hands the scene to Modulo.fecharJanela. showAndWait blocks until
 * the stage closes and returns type, or empty if the FXML cannot be loaded.
 */
package com.rallato.controllers.components;

import com.rallato.session.SessionControllers;
import com.obdanix.controller.external.EntregadorController;
import com.obdanix.paf.util.Modulo;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class Packing implements Initializable{

    @FXML
    public StackPane stackPacking;

    @FXML
    public AnchorPane pnlLocal;

    @FXML
    public AnchorPane pnlTakeaway;

    @FXML
    public AnchorPane cardForm;

    @FXML
    public Circle circleLocal;

    @FXML
    public Circle circleTakeaway;

    @FXML
    public FontAwesomeIconView iconCheckLocal;

    @FXML
    public FontAwesomeIconView iconCheckTakeaway;

    @FXML
    public Label lblMensagem;

    @FXML
    public HBox boxWarning;

    /**
     * Starts as "" rather than null, so after a successful load showAndWait's Optional.ofNullable
     * always holds a value; callers must treat "" as no card clicked.
     */
    public String type = new String("");


    private String selectColor = "fd6a01";
    private String unselectColor = "808389";

    private Stage stage;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        criarListeners();
    }

    public void criarListeners(){
        // Leaving a card restores its unselected look, whatever was clicked before.
        pnlLocal.hoverProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                hoverCard(circleLocal, iconCheckLocal, pnlLocal);
            }else {
                offHoverCard(circleLocal, iconCheckLocal, pnlLocal);
            }
        });

        pnlTakeaway.hoverProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                hoverCard(circleTakeaway, iconCheckTakeaway, pnlTakeaway);
            }else {
                offHoverCard(circleTakeaway, iconCheckTakeaway, pnlTakeaway);
            }
        });

        // Deferred because during FXML loading the panel has no scene yet; by the time this runs,
        // showAndWait has put the scene on the stage. The handler only logs and does not consume
        // the event, so a close request still closes the window.
        Platform.runLater(() -> pnlLocal.getScene().getWindow().setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent windowEvent) {
                System.out.println("Chamou pra fechar");
            }
        }));
    }

    /**
     * The parameters shadow the fields of the same names, so this styles whichever card is passed
     * in, not only the local one.
     */
    private void hoverCard(Circle circleLocal, FontAwesomeIconView iconCheckLocal, AnchorPane pnlLocal) {
        circleLocal.setStroke(Paint.valueOf("fd6a01"));
        iconCheckLocal.setVisible(true);
        pnlLocal.setStyle("-fx-border-color: #fd6a01; -fx-background-radius: 10; -fx-border-radius: 10");
    }

    private void offHoverCard(Circle circleLocal, FontAwesomeIconView iconCheckLocal, AnchorPane pnlLocal){
        circleLocal.setStroke(Paint.valueOf("808389"));
        iconCheckLocal.setVisible(false);
        pnlLocal.setStyle("-fx-border-color:  #444;-fx-background-radius: 10; -fx-border-radius: 10");
    }

    @FXML
    void selectLocal(MouseEvent event) {
        type = "LOCAL";
        hoverCard(circleLocal, iconCheckLocal, pnlLocal);
        // The other card is reset explicitly so only the chosen card shows as selected when the
        // scene is handed off.
        offHoverCard(circleTakeaway, iconCheckTakeaway, pnlTakeaway);
        Modulo.fecharJanela(boxWarning.getScene());
    }

    @FXML
    void selectTakeaway(MouseEvent event) {

        type = "TAKEAWAY";
        offHoverCard(circleLocal, iconCheckLocal, pnlLocal);
        hoverCard(circleTakeaway, iconCheckTakeaway, pnlTakeaway);
        Modulo.fecharJanela(boxWarning.getScene());
    }

    public static Optional<String> showAndWait(Window owner) {
        try {

            // The absolute resource path is resolved from the classpath root, so the class used
            // for the lookup does not change which file loads.
            FXMLLoader loader = new FXMLLoader(EntregadorController.class.getResource("/fxml/selfcheckout/components/Packing.fxml"));
            Parent root = loader.load();

            Packing controller = loader.getController();
            // Published in SessionControllers before the stage exists, so other code can reach
            // this controller while the modal is open.
            SessionControllers.packingController = controller;


            Stage stage = new Stage();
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
            return Optional.ofNullable(controller.type);

        } catch (IOException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    public void close(){
        // Same hand-off as a card click, but type keeps its current value, "" if nothing was
        // clicked.
        Modulo.fecharJanela(stackPacking.getScene());
    }

}
