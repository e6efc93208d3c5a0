package com.rallato.animacoes;

import javafx.animation.ScaleTransition;
import javafx.scene.Node;
import javafx.util.Duration;

final class Animacao {

    private Animacao() {
    }

    /**
     * Grows the node from nothing to its size in 400 ms.
     */
    static void crescer(Node node) {
        node.setScaleX(0);
        node.setScaleY(0);
        ScaleTransition st = new ScaleTransition(Duration.millis(400), node);
        st.setToX(1);
        st.setToY(1);
        st.play();
    }
}
