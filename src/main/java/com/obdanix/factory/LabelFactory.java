/*
 * Builds bold, wrapping JavaFX labels. Both public methods hand off to one private builder and
 * differ only in text color, so a style change made in that builder reaches every label from this
 * class.
 */
package com.obdanix.factory;

import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Bold labels in white or black text at a given font size.
 */
public final class LabelFactory {

    private LabelFactory() {
    }

    public static Label getWhiteLabel(String texto, double tamanhoFonte) {
        return label(texto, tamanhoFonte, Color.WHITE);
    }

    public static Label getBlackLabel(String texto, double tamanhoFonte) {
        return label(texto, tamanhoFonte, Color.BLACK);
    }

    private static Label label(String texto, double tamanhoFonte, Color cor) {
        Label label = new Label(texto);
        // Only weight and size change here; the font family is taken from the platform default.
        label.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.BOLD, tamanhoFonte));
        label.setTextFill(cor);
        label.setWrapText(true);
        return label;
    }

}
