package com.rallato.animacoes;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * Green circle with a check mark that grows into place, shown when a payment is approved.
 * escala multiplies the 40-pixel radius, e.g. "1" for 40 and "1.5" for 60.
 */
public class CircleCheck extends StackPane {

    public CircleCheck(String escala) {
        double fator = Double.parseDouble(escala);
        Circle circulo = new Circle(40 * fator, Color.web("3da94b"));
        FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.CHECK);
        check.setFill(Color.WHITE);
        check.setGlyphSize(40 * fator);
        getChildren().addAll(circulo, check);
        Animacao.crescer(this);
    }
}
