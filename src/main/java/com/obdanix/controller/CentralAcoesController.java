/*
 * Shows the pending waiter actions held in `SessaoController.actionsRequireds` as a stack of
 * cards, one per action. Clicking a card may print its receipt, then removes it from both the
 * screen and the shared list, and closes the window once the list is empty. "Accept all" prints
 * one receipt per action after a short animation, closes the window and clears the list.
 */
package com.obdanix.controller;

import com.welsalix.garcompop.model.Actions;
import com.rallato.services.IntegracoesServices;
import com.obdanix.animations.FadeInRightTransition;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class CentralAcoesController implements Initializable {

    @FXML
    public VBox actions;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // When the list is empty, the placeholder children from the FXML stay in place.
        if (SessaoController.actionsRequireds.size() > 0) {
            actions.getChildren().clear();
            actions.setAlignment(Pos.TOP_CENTER);
            for (Actions a : SessaoController.actionsRequireds) {
                System.out.println("Carregando");
                load(a);
            }
        }

        // Deferred because during `initialize` the root is not yet attached to a scene or stage.
        Platform.runLater(() -> {
            Stage s = (Stage) actions.getScene().getWindow();
            s.onCloseRequestProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                SessaoController.acoesWindowsOpen = false;
            });
        });

    }

    @FXML
    private void aceitarTodas(ActionEvent ae) {
        Timeline timeline = new Timeline();
        KeyFrame key = new KeyFrame(Duration.millis(300),
                new KeyValue(actions.getScene().getRoot().opacityProperty(), 50));
        timeline.getKeyFrames().add(key);
        // Each action is printed as its own report, with a one-element list as the data source.
        // The shared list is cleared only after the loop, so it is not changed while being
        // iterated.
        timeline.setOnFinished((t) -> {
            for (Actions a : SessaoController.actionsRequireds) {
                List l = new ArrayList(); 
                l.add(a); 

                RelatorioUtil.imprimir(new HashMap<>(), l, "COMPROVANTE_ACOES.jasper", SessaoController.impressoraPadrao.getImpressora());
            }
            Modulo.fecharJanela(actions.getScene());
            SessaoController.actionsRequireds.clear();
        });
        timeline.play();
    }

    /**
     * Card height follows the number of text lines, e.g. 4 lines gives 155 and 1 line gives 100.
     * Two lines and any count of 8 or more both give 130.
     */
    private void resize(int length, AnchorPane card) {
        System.out.println("LENGTH " + length);
        int heigth = 130;
        if (length == 1) {
            heigth = 100;
        } else if (length == 2) {
            heigth = 130;
        } else if (length == 3) {
            heigth = 125;
        } else if (length == 4) {
            heigth = 155;
        } else if (length == 5) {
            heigth = 180;
        } else if (length == 6) {
            heigth = 210;
        } else if (length == 7) {
            heigth = 235;
        } else {
            heigth = 130;
        }
        System.out.println(heigth);
        card.setPrefHeight(heigth);
        card.setMinHeight(heigth);
        card.setMaxHeight(heigth);
    }

    private void load(Actions a) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/CentralAcoesCard.fxml"));
            // Uses the session's shared class loader for the card's controller.
            loader.setClassLoader(SessaoController.cachingClassLoader);
            AnchorPane card = loader.load();

            resize(a.toString().split("\n").length, card);
            card.setId(a.getId_action().toString());

            CentralAcoesCardController controller = loader.getController();
            card.setOnMouseClicked(event -> {
                List l = new ArrayList();
                l.add(a);
                // Printing only happens when the integration service exists, waiter-side actions
                // are set up and printing of actions is enabled. Removal from the list happens
                // either way.
                if (SessaoController.integracoesServices != null && IntegracoesServices.garcomLocalAcoes != null && IntegracoesServices.garcomLocalImprimirAcoes)
                    RelatorioUtil.imprimir(new HashMap<>(), l, "COMPROVANTE_ACOES.jasper", SessaoController.impressoraPadrao.getImpressora());

                new FadeInRightTransition(card, 2).play();
                actions.getChildren().remove(card);
                SessaoController.actionsRequireds.remove(a);
                // The last card removed closes the window.
                if (SessaoController.actionsRequireds.size() == 0) {
                    Modulo.fecharJanela(actions.getScene());
                    SessaoController.actionsRequireds.clear();
                }
            });

            controller.load(a);
            actions.getChildren().add(card);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
