package com.rallato.animacoes;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Red circle with a cross that grows into place, shown when a payment fails.
 */
public class CircleWrong extends StackPane {

    public CircleWrong() {
        Circle circulo = new Circle(40, Color.web("dc4238"));
        FontAwesomeIconView x = new FontAwesomeIconView(FontAwesomeIcon.CLOSE);
        x.setFill(Color.WHITE);
        x.setGlyphSize(40);
        getChildren().addAll(circulo, x);
        Animacao.crescer(this);
    }
}
