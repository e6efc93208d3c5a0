/*
 * Stand-in for the fx-onscreen-keyboard library (org.comtel2000.keyboard), which the registry
 * does not serve: only what the callers use.
 */
package org.comtel2000.keyboard.control;

import java.util.Locale;

public class KeyBoardPopupBuilder {

    private DefaultLayer layer = DefaultLayer.NUMBLOCK;
    private Locale locale = Locale.getDefault();

    public static KeyBoardPopupBuilder create() {
        return new KeyBoardPopupBuilder();
    }

    public KeyBoardPopupBuilder layer(DefaultLayer layer) {
        this.layer = layer;
        return this;
    }

    public KeyBoardPopupBuilder initLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public KeyBoardPopup build() {
        return new KeyBoardPopup(layer, locale);
    }
}
