/*
 * Controls one self-service group tile loaded from FXML, showing the group's name in upper case
 * over its photo and highlighting the tile while its group is the selected one. initialize creates
 * the local photo cache folder, then queues the rendering with Platform.runLater, so setValue must
 * store the group before that queued code runs; otherwise grupo is null and the tile stays blank.
 * Tiles share state through the static controller field and the SessionControllers.groupSelected
 * property, which each tile observes.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.Util.ControllerUtils;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Grupo_auto_atendimento;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

public class Group implements Initializable {

    @FXML
    private AnchorPane pane;

    @FXML
    private Pane photoPane;

    @FXML
    private Text name;

    /**
     * Overwritten by every initialize, so it refers only to the most recently loaded tile.
     */
    public static Group controller;

    public Grupo_auto_atendimento grupo;
    /**
     * Cache folder for downloaded group photos, handed to SelfCheckoutUtil.downloadImage.
     */
    Path localDirectory = Paths.get(ControllerUtils.DIR_SISTEMA + "AutoAtendimento/Groups");

    private BooleanProperty selected = new SimpleBooleanProperty(false);

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        controller = this;

        try {
            if (!Files.exists(localDirectory)) {
                Files.createDirectories(localDirectory);
            }

        } catch (IOException e) {
            System.err.println("Erro ao criar diretório local: " + localDirectory);
            e.printStackTrace();
            // Returning here also skips the queued rendering, so the tile gets no name, photo, id
            // or selection listener.
            return;
        }

        // Deferred so that a group set through setValue right after FXML loading is already in
        // place when this runs.
        Platform.runLater(() -> {
            if (grupo != null) {
                name.setText(grupo.getDescricao().toUpperCase());

                Image img;
                // A null or empty photo reference falls back to the bundled empty.png instead of a
                // download.
                if (grupo.getFoto() != null && !grupo.getFoto().isEmpty()) {
                    img = SelfCheckoutUtil.downloadImage(grupo.getFoto(), localDirectory);
                } else {
                    img = new Image(getClass().getResourceAsStream("/imagens/empty.png"));
                }

                // Both sizes are -1 (auto) as percentages, with contain off and cover on, so the
                // photo scales to fill the whole pane at its own aspect ratio and may be cropped.
                BackgroundSize bgSize = new BackgroundSize(-1, -1, true, true, false, true);
                BackgroundImage bgImage = new BackgroundImage(
                        img,
                        BackgroundRepeat.NO_REPEAT,
                        BackgroundRepeat.NO_REPEAT,
                        BackgroundPosition.CENTER,
                        bgSize);
                Background background = new Background(bgImage);

                photoPane.setBackground(background);

                // The node id becomes the group's id as text.
                pane.setId(grupo.getId_grupo_auto_atendimento().toString());

                // Each tile adds its own listener; it adds the active-border class when the newly
                // selected group's id equals this tile's id (compared by value through
                // Objects.equals) and removes it otherwise.
                SessionControllers.groupSelected.addListener((ChangeListener<? super Grupo_auto_atendimento>) (observable, oldValue, newValue) -> {
                    if (Objects.equals(newValue.getId_grupo_auto_atendimento(), grupo.getId_grupo_auto_atendimento())) {
                        pane.getStyleClass().add("active-border");
                    } else {
                        pane.getStyleClass().remove("active-border");
                    }
                });

            }
        });

    }

    /**
     * Fits the image inside the canvas without distortion and centres it, doing nothing for an
     * image that failed to load. Example: a 200x100 canvas and a 400x100 image give scale min(0.5,
     * 1) = 0.5, so it is drawn 200x50 at x 0, y 25.
     */
    private void drawImage(GraphicsContext gc, Canvas canvas, Image image) {

        if (image.isError()) {
            return;
        }

        // Limpa o Canvas
        gc.clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

        // Calcula o tamanho ajustado da imagem mantendo a proporção
        double scaleFactor = Math.min(canvas.getWidth() / image.getWidth(), canvas.getHeight() / image.getHeight());
        double newWidth = image.getWidth() * scaleFactor;
        double newHeight = image.getHeight() * scaleFactor;

        // Calcula a posição para centralizar a imagem no Canvas
        double x = (canvas.getWidth() - newWidth) / 2;
        double y = (canvas.getHeight() - newHeight) / 2;

        // Desenha a imagem no Canvas
        gc.drawImage(image, x, y, newWidth, newHeight);
    }

    /**
     * Only stores the group; all drawing happens in the code queued by initialize.
     */
    public void setValue(Grupo_auto_atendimento grupo) {
        try {
            this.grupo = grupo;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
