package com.obdanix.factory;

import javafx.scene.control.Button;

/**
 * Buttons in the program's styles.
 */
public final class ButtonFactory {

    private ButtonFactory() {
    }

    /**
     * A button with the "btn-theme-j" style class, not focus-traversable.
     */
    public static Button getButtonThemeJ(String texto) {
        Button button = new Button(texto);
        button.getStyleClass().add("btn-theme-j");
        button.setStyle("-fx-font-weight: bold");
        button.setFocusTraversable(false);
        button.setWrapText(true);
        return button;
    }

}
