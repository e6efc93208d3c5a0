/*
 * Stand-in for the fx-onscreen-keyboard library (org.comtel2000.keyboard), which the registry
 * does not serve: only what the callers use. A popup with a numeric block whose keys type into the
 * node that has the focus in the window it is shown over.
 */
package org.comtel2000.keyboard.control;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.stage.Popup;
import javafx.stage.Window;

public class KeyBoardPopup extends Popup {

    private final GridPane keyBoard = new GridPane();
    private Window owner;

    /**
     * layer is never read, so the keys are always the numeric block, while the library builds the
     * layout that the layer names.
     */
    KeyBoardPopup(DefaultLayer layer, Locale locale) {
        String decimal = String.valueOf(DecimalFormatSymbols.getInstance(locale).getDecimalSeparator());
        String[] keys = {"7", "8", "9", "4", "5", "6", "1", "2", "3", "0", decimal, "\u232B"};
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Button b = new Button(key);
            b.setFocusTraversable(false);
            b.setPrefSize(56, 48);
            b.setOnAction(e -> type(key));
            keyBoard.add(b, i % 3, i / 3);
        }
        Button close = new Button("OK");
        close.setFocusTraversable(false);
        close.setMaxWidth(Double.MAX_VALUE);
        close.setOnAction(e -> hide());
        keyBoard.add(close, 0, 4, 3, 1);
        keyBoard.setStyle("-fx-background-color: #eeeeee; -fx-padding: 6; -fx-hgap: 4; -fx-vgap: 4;");
        getContent().add(keyBoard);
    }

    public GridPane getKeyBoard() {
        return keyBoard;
    }

    @Override
    public void show(Window owner) {
        this.owner = owner;
        super.show(owner, owner.getX() + owner.getWidth() - 200, owner.getY() + owner.getHeight() - 280);
    }

    private void type(String key) {
        Node focused = owner == null || owner.getScene() == null ? null : owner.getScene().getFocusOwner();
        if (!(focused instanceof TextInputControl)) {
            return;
        }
        TextInputControl input = (TextInputControl) focused;
        if (key.equals("\u232B")) {
            input.deletePreviousChar();
        } else {
            input.replaceSelection(key);
        }
    }
}
