/*
 * Adds type-ahead filtering to a ComboBox. autoCompleteComboBoxPlus keeps a full copy of the items
 * and narrows the visible items on each key release using a caller-supplied comparator. It also
 * installs a converter that maps typed text back to an item. getComboBoxValue reads the choice
 * back, falling back to the typed text. The full copy and a shared flag link the listeners, so a
 * filter result is never taken for the full list.
 */
package com.obdanix.paf.util;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Type-ahead filtering for combo boxes.
 */
public class FxUtilTest {

    /**
     * Decides whether an item matches what was typed.
     */
    public interface AutoCompleteComparator<T> {
        boolean matches(String typedText, T objectToCompare);
    }

    /**
     * Makes the combo editable and, as the user types, shows only the items the comparator
     * accepts; clearing the text shows them all again.
     */
    public static <T> void autoCompleteComboBoxPlus(ComboBox<T> comboBox, AutoCompleteComparator<T> comparator) {
        ObservableList<T> todos = FXCollections.observableArrayList(comboBox.getItems());
        boolean[] filtrando = {false};
        javafx.collections.ListChangeListener<T> acompanha = c -> {
            if (!filtrando[0]) {
                todos.setAll(comboBox.getItems());
            }
        };
        comboBox.getItems().addListener(acompanha);
        comboBox.itemsProperty().addListener((obs, antigo, novo) -> {
            if (antigo != null) {
                antigo.removeListener(acompanha);
            }
            if (novo != null) {
                novo.addListener(acompanha);
                if (!filtrando[0]) {
                    todos.setAll(novo);
                }
            }
        });
        comboBox.setEditable(true);
        comboBox.getEditor().addEventHandler(KeyEvent.KEY_RELEASED, event -> {
            KeyCode code = event.getCode();
            // Navigation and confirm keys leave the list alone, so the user can move through and
            // pick from the filtered items.
            if (code == KeyCode.UP || code == KeyCode.DOWN || code == KeyCode.ENTER || code == KeyCode.TAB
                    || code == KeyCode.LEFT || code == KeyCode.RIGHT || code == KeyCode.ESCAPE) {
                return;
            }
            String texto = comboBox.getEditor().getText();
            ObservableList<T> filtrados = FXCollections.observableArrayList();
            for (T item : todos) {
                if (texto == null || texto.isEmpty() || comparator.matches(texto, item)) {
                    filtrados.add(item);
                }
            }
            filtrando[0] = true;
            comboBox.getItems().setAll(filtrados);
            filtrando[0] = false;
            // After the items are replaced, the typed text is written back and the caret placed at
            // its end, so typing continues where it was.
            comboBox.getEditor().setText(texto);
            comboBox.getEditor().positionCaret(texto == null ? 0 : texto.length());
            if (!filtrados.isEmpty()) {
                // show is deferred with runLater so it runs after the list change has been
                // handled. An empty result closes the popup instead.
                Platform.runLater(comboBox::show);
            } else {
                comboBox.hide();
            }
        });
        comboBox.setConverter(new javafx.util.StringConverter<T>() {
            @Override
            public String toString(T object) {
                return object == null ? "" : object.toString();
            }

            @Override
            public T fromString(String string) {
                return todos.stream().filter(i -> i.toString().equals(string)).findFirst().orElse(null);
            }
        });
    }

    /**
     * The selected item; when nothing is selected, the item whose text equals what is typed, or
     * null.
     */
    public static <T> T getComboBoxValue(ComboBox<T> comboBox) {
        // A selected index takes priority and is read from the current, possibly filtered, items.
        if (comboBox.getSelectionModel().getSelectedIndex() >= 0) {
            return comboBox.getItems().get(comboBox.getSelectionModel().getSelectedIndex());
        }
        if (comboBox.getValue() != null) {
            return comboBox.getValue();
        }
        // With no selection and no value, a non-editable combo gives null. An editable one looks
        // for an item whose toString equals the editor text, among the current items only.
        String texto = comboBox.isEditable() ? comboBox.getEditor().getText() : null;
        if (texto == null) {
            return null;
        }
        for (T item : comboBox.getItems()) {
            if (item != null && item.toString().equals(texto)) {
                return item;
            }
        }
        return null;
    }

}
