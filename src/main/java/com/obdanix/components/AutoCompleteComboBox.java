/*
 * Turns an existing ComboBox into a type-to-filter field. The constructor snapshots the items, and
 * the listeners set up by initialize rebuild the shown list from that snapshot on each key press,
 * using the caller's AutoCompleteComparator. Arrow keys move the selection, Enter copies the
 * selected item's text into the editor, and focus opens or closes the popup. Clearing the
 * selection or focusing an empty editor restores the full snapshot.
 */
package com.obdanix.components;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class AutoCompleteComboBox<T> {

    private final ComboBox<T> comboBox;
    private final AutoCompleteComparator<T> comparatorMethod;
    /**
     * Copy of the combo's items at construction; items added to the ComboBox afterwards are lost
     * the first time a filter or reset replaces the list.
     */
    private final ObservableList<T> originalItems;

    public AutoCompleteComboBox(ComboBox<T> comboBox, AutoCompleteComparator<T> comparatorMethod) {
        this.comboBox = comboBox;
        this.comparatorMethod = comparatorMethod;
        this.originalItems = FXCollections.observableArrayList(comboBox.getItems());
        initialize();
    }

    private void initialize() {
        comboBox.setEditable(true);
        // Listener para seleção de item
        comboBox.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection == null) {
                comboBox.getEditor().clear(); // Limpa o campo se nada for selecionado
                comboBox.setItems(originalItems);
                comboBox.show();
            }
        });
        comboBox.getEditor().setStyle("-fx-border-color: white; -fx-background-color: white");

        // The list view is looked up only when the popup opens, because it exists only once the
        // skin has built it. Height is estimated at 24 px per row and capped at 200, so 5 rows
        // give 120 px and 10 rows give 200.
        comboBox.setOnShowing(event -> {
            ListView<?> listView = (ListView<?>) comboBox.lookup(".list-view");
            if (listView != null) {
                double maxHeight = 200.0; // Altura máxima em pixels
                double itemsHeight = listView.getItems().size() * 24; // Estimativa de altura por item
                listView.setPrefHeight(Math.min(itemsHeight, maxHeight)); // Ajusta a altura
            }
        });

        // Listener de foco do editor: abre a lista ao focar e fecha ao perder o foco
        comboBox.getEditor().focusedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue) {
                if (comboBox.getEditor().getText().isEmpty()) {
                    comboBox.getEditor().clear();
                    comboBox.setItems(originalItems);
                    comboBox.getSelectionModel().clearSelection();
                }
            }
            if (newValue) {
                comboBox.show();
            } else {
                comboBox.hide();
            }
        });

        // Listener para teclas
        comboBox.getEditor().addEventHandler(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            KeyCode keyCode = event.getCode();
            String currentText = comboBox.getEditor().getText();

            switch (keyCode) {
                case UP:
                    navigateUp();
                    event.consume();
                    break;
                case DOWN:
                    navigateDown();
                    event.consume();
                    break;
                // Enter is not consumed, so other handlers still receive it after the editor text
                // is filled in.
                case ENTER:
                    T selected = comboBox.getSelectionModel().getSelectedItem();
                    if (selected != null) {
                        comboBox.getEditor().setText(selected.toString());
                        comboBox.hide();
                    }
                    break;
                // Tab is consumed so it neither moves focus nor reaches the filter.
                case TAB:
                    event.consume();
                    break;
                default:
                    // Filtro para outras teclas
                    String text = currentText + event.getText();
                    filterItems(text);
                    break;
            }
        });
    }

    /**
     * Empty text restores the full list. Otherwise the text is lowercased once and every original
     * item is tested against it, so the comparator must do its own lowercasing of item text. An
     * empty result replaces the items but leaves the popup as it was.
     */
    private void filterItems(String text) {
        if (text == null || text.isEmpty()) {
            comboBox.setItems(originalItems);
            comboBox.getSelectionModel().clearSelection();
            comboBox.show();
        } else {
            ObservableList<T> filteredItems = FXCollections.observableArrayList();
            String filter = text.toLowerCase();

            for (T item : originalItems) {
                if (comparatorMethod.matches(filter, item)) {
                    filteredItems.add(item);
                }
            }

            comboBox.setItems(filteredItems);
            if (!filteredItems.isEmpty()) {
                comboBox.show();
            }
        }
    }

    private void handleKeyPressed(KeyEvent event) {
        KeyCode keyCode = event.getCode();

        if (keyCode == KeyCode.UP) {
            navigateUp();
            event.consume();
        } else if (keyCode == KeyCode.DOWN) {
            navigateDown();
            event.consume();
        } else if (keyCode == KeyCode.ENTER) {
            return;
        } else {
            comboBox.hide();
        }
    }

    private void handleKeyReleased(KeyEvent event) {
    }

    /**
     * Stops at the first row; with no selection (-1) nothing changes.
     */
    private void navigateUp() {
        int selectedIndex = comboBox.getSelectionModel().getSelectedIndex();
        if (selectedIndex > 0) {
            comboBox.getSelectionModel().selectPrevious();
        }
    }

    /**
     * Moves down one row and stops at the last, so repeated presses never wrap around.
     */
    private void navigateDown() {
        int selectedIndex = comboBox.getSelectionModel().getSelectedIndex();
        if (selectedIndex < comboBox.getItems().size() - 1) {
            comboBox.getSelectionModel().selectNext();
        } else if (selectedIndex == -1 && !comboBox.getItems().isEmpty()) {
            comboBox.getSelectionModel().selectFirst();
        }
    }

    private boolean isNavigationKey(KeyCode keyCode) {
        return keyCode == KeyCode.RIGHT
                || keyCode == KeyCode.LEFT
                || keyCode == KeyCode.SHIFT
                || keyCode == KeyCode.CONTROL
                || keyCode == KeyCode.HOME
                || keyCode == KeyCode.END
                || keyCode == KeyCode.TAB;
    }

    private void moveCaretToEnd() {
        comboBox.getEditor().positionCaret(comboBox.getEditor().getText().length());
    }

    public ComboBox<T> getComboBox() {
        return comboBox;
    }

    public ObservableList<T> getOriginalItems() {
        return originalItems;
    }

    /**
     * Matching rule supplied by the caller: the first argument is the already lowercased filter
     * text, and the second is an item from the snapshot.
     */
    public interface AutoCompleteComparator<T> {

        boolean matches(String filtro, T valorDigitado);
    }
}
