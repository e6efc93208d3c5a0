/*
 * Contract with one method that opens something given a JavaFX owner Window.
 */
package com.rallato.tef;

import javafx.stage.Window;

public interface IRecebimentoTela {
    void abrir(Window owner);
}
