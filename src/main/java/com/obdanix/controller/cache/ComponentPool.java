/*
 * Keeps queues of JavaFX VBox, HBox, ImageView and Label nodes so they can be reused instead of
 * rebuilt. Each getter polls its queue, resets a reused node or creates a new one when the queue
 * is empty, and returns it. returnHBox puts an HBox back into its queue, and clearAll empties
 * every queue. The queues are ConcurrentLinkedQueue instances, so polling and offering are
 * thread-safe, but the nodes themselves still belong to the JavaFX thread once attached to a
 * scene.
 */
package com.obdanix.controller.cache;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ComponentPool {
    private final Queue<VBox> vboxPool = new ConcurrentLinkedQueue<>();
    private final Queue<HBox> hboxPool = new ConcurrentLinkedQueue<>();
    private final Queue<ImageView> imagePool = new ConcurrentLinkedQueue<>();
    private final Queue<Label> labelPool = new ConcurrentLinkedQueue<>();

    public VBox getVBox() {
        // poll returns null on an empty queue. Only newly created VBoxes get center alignment; a
        // reused one keeps its previous alignment and has only its children and inline style
        // reset.
        VBox vbox = vboxPool.poll();
        if (vbox == null) {
            vbox = new VBox();
            vbox.setAlignment(Pos.CENTER);
        } else {
            vbox.getChildren().clear();
            vbox.setStyle("");
        }
        return vbox;
    }

    public HBox getHBox() {
        HBox hbox = hboxPool.poll();
        if (hbox == null) {
            hbox = new HBox();
        } else {
            hbox.getChildren().clear();
            hbox.setStyle("");
        }
        return hbox;
    }

    public void returnHBox(HBox hbox) {
        // Caps the pool at 100 entries; any HBox offered beyond that is simply not kept.
        // ConcurrentLinkedQueue.size walks the whole queue, so this check costs time in proportion
        // to the pool size.
        if (hbox != null && hboxPool.size() < 100) { // Limita tamanho da pool
            hbox.getChildren().clear();
            hboxPool.offer(hbox);
        }
    }

    public Label getLabel() {
        Label label = labelPool.poll();
        if (label == null) {
            label = new Label();
        } else {
            // A reused label has its text, inline style and wrapping reset; any other property set
            // by a previous user carries over.
            label.setText("");
            label.setStyle("");
            label.setWrapText(false);
        }
        return label;
    }

    public void clearAll() {
        vboxPool.clear();
        hboxPool.clear();
        imagePool.clear();
        labelPool.clear();
    }
}
