/*
 * Runs the self-checkout's idle screen. The constructor loads the cover images listed in the
 * logged-in company's parameters, downloading them into a local Covers folder or falling back to a
 * bundled default. It shows them as the background of the image pane, cycles them with a fade when
 * there is more than one, and switches to the order pane when the pane is clicked. While an order
 * is in progress, a daemon thread counts idle seconds. After 90 of them, with controllerTef not
 * set, it resets the session cart and panels on the JavaFX thread.
 */
package com.rallato.controllers;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.session.SessionCart;
import com.rallato.session.SessionControllers;
import com.obdanix.controller.SessaoController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import kong.unirest.json.JSONArray;
import kong.unirest.json.JSONObject;

import org.ini4j.Ini;

public class StatusController {

    private SelfCheckout selfCheckout;

    /**
     * True while a customer is ordering; its listener swaps stackImage and stackOrder, and the
     * idle thread only counts while it is true.
     */
    public BooleanProperty orderinProgress = new SimpleBooleanProperty(false);

    /**
     * Static, so the assignment in the constructor overwrites a value shared by every instance.
     */
    public static AnchorPane keyboard;

    Thread threadUse = null;

    public Ini config = new Ini();

    /**
     * Local file paths filled by loadConfig; currentIndex points at the one on screen.
     */
    public List<String> covers = new ArrayList<>();

    private int currentIndex = 0;

    /**
     * Downloaded covers are stored here; the constructor creates the folder when it is absent.
     */
    Path localDirectory = Paths.get(ControllerUtils.DIR_SISTEMA + "AutoAtendimento/Covers");

    public StatusController(SelfCheckout selfCheckout) {
        this.selfCheckout = selfCheckout;
        this.keyboard = selfCheckout.keyboard;

        // Registered first so that the idle thread's reset, which goes through
        // SessionControllers.statusController, reaches this instance.
        SessionControllers.statusController = this;

        // Runs before the size test below, so covers is already filled when the display logic is
        // decided.
        loadConfig();

        try {
            if (!Files.exists(localDirectory)) {
                Files.createDirectories(localDirectory);
            }
        } catch (IOException e) {
            System.err.println("Erro ao criar diretório local: " + localDirectory);
            e.printStackTrace();
            // Returning here leaves the slideshow, the click handler and the idle thread unset
            // even if covers were already loaded.
            return;
        }

        // If loadConfig threw before adding the default, covers is empty and none of the display,
        // click or idle logic is wired.
        if (covers.size() > 0) {
            System.out.println("TEM " + covers.size() + "IMAGENS");

            // updateBackground scales the image to the pane's current size, so re-decoding on each
            // width or height change keeps it fitted to the pane.
            selfCheckout.stackImage.widthProperty().addListener((observable, oldValue, newValue) ->
                updateBackground(selfCheckout.stackImage, covers.get(currentIndex))
            );
            selfCheckout.stackImage.heightProperty().addListener((observable, oldValue, newValue) ->
                updateBackground(selfCheckout.stackImage, covers.get(currentIndex))
            );

            // Inicializar com a primeira imagem
            updateBackground(selfCheckout.stackImage, covers.get(0));

            if (covers.size() > 1) {
                // Criar uma transição de fade
                FadeTransition fadeTransition = new FadeTransition(Duration.seconds(1), selfCheckout.stackImage);
                fadeTransition.setFromValue(0.0);
                fadeTransition.setToValue(1.0);

                // Criar uma timeline para alternar imagens
                Timeline timeline = new Timeline(
                        new KeyFrame(
                                Duration.seconds(SessaoController.parametroEmpresaLogado.getTempo_transicao_imagens().intValue()),
                                event -> {
                                    // Wraps around: with 3 covers, index 2 advances to 0.
                                    currentIndex = (currentIndex + 1) % covers.size();
                                    updateBackground(selfCheckout.stackImage, covers.get(currentIndex));
                                    // Restarting from opacity 0 makes each new image fade in over
                                    // one second.
                                    fadeTransition.playFromStart();
                                }
                        )
                );
                timeline.setCycleCount(Timeline.INDEFINITE);
                timeline.play();
            }

            orderinProgress.addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    selfCheckout.stackImage.setVisible(false);
                    selfCheckout.stackOrder.setVisible(true);
                } else {
                    selfCheckout.stackImage.setVisible(true);
                    selfCheckout.stackOrder.setVisible(false);
                }
            });
            
            selfCheckout.stackImage.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
                orderinProgress.set(true);
            });

            Platform.runLater(() -> {

                // Conta os segundos sem uso e reinicia o atendimento após 90 segundos
                threadUse = new Thread(() -> {
                    // Loops forever; only while orderinProgress is true does it sleep one second
                    // and count.
                    while (true) {
                        if (orderinProgress.get()) {
                            try {
                                Thread.sleep(1000);

                                // While controllerTef is set the counter is held at 0, so that
                                // period never triggers a reset.
                                if (!SessionControllers.controllerTef) {
                                    SessionControllers.timeWithoutUse.set(SessionControllers.timeWithoutUse.get() + 1);

                                } else {
                                    SessionControllers.timeWithoutUse.set(0);
                                }
                                
                                // After 90 one-second ticks, about 90 seconds unless
                                // timeWithoutUse is reset elsewhere, the session returns to the
                                // cover screen.
                                if (SessionControllers.timeWithoutUse.get() >= (90) && !SessionControllers.controllerTef) {
                                    // UI properties and the cart are changed on the JavaFX thread,
                                    // not on this worker.
                                    Platform.runLater(() -> {
                                        SessionControllers.statusController.orderinProgress.set(false);
                                        SessionCart.cartItens.clear();
                                        SessionControllers.timeWithoutUse.set(0);
                                        SessionControllers.cardMountController.open.set(false);
                                        SessionControllers.cartController.open.set(false);
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } 
                    }

                });

                // Daemon, so the loop does not keep the JVM alive on exit.
                threadUse.setDaemon(true);
                threadUse.start();

                // Published through SessionControllers so other code can reach the running thread.
                SessionControllers.threadUse = threadUse;
            });
        }
    }

        /**
         * Builds the image at the pane's current size with smooth scaling and without keeping the
         * aspect ratio, so it fills the pane; the file: prefix turns the path into a local file
         * URL.
         */
        private void updateBackground(StackPane root, String imagePath) {
        BackgroundImage backgroundImage = new BackgroundImage(
                new Image("file:" + imagePath, root.getWidth(), root.getHeight(), false, true),
                BackgroundRepeat.NO_REPEAT,
                BackgroundRepeat.NO_REPEAT,
                BackgroundPosition.CENTER,
                BackgroundSize.DEFAULT
        );
        root.setBackground(new Background(backgroundImage));
    }
    public void loadConfig() {
        try {
            // Obter a lista de URLs da string JSON
            String jsonMidias = SessaoController.parametroEmpresaLogado.getMidias_auto_atendimento();
            // Each element must be an object with a url key; otherwise getString throws, the catch
            // ends the loop, and the covers added so far are kept.
            JSONArray objs = new JSONArray(jsonMidias);
            for (int i = 0; i < objs.length(); i++) {
                JSONObject obj = objs.getJSONObject(i);
                String url = obj.getString("url");
                
                if (url != null && !url.isEmpty()) {
                    String localPath = SelfCheckoutUtil.downloadImagePath(url, localDirectory);
                    covers.add(localPath);
                }
            }
            // Falls back to the bundled default when no media yielded a path.
            if (covers.isEmpty()) {
                covers.add(getClass().getResource("/imagens/autoatendimento/default.jpg").getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
