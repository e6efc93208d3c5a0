/*
 * Each text change cancels the previous lookup and starts a Task on a daemon thread, which calls
 * the provider, filters with the matcher and sorts with the comparator. The result is handled on
 * the JavaFX thread and refills the list in a popup under the editor. Choosing an item writes its
 * converter text back while preenchendo is set, so that write starts no new search. The provider,
 * converter, matcher, comparator and commit handler are optional fields; with no provider the
 * popup never opens.
 */
package com.obdanix.components.searchfield;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.concurrent.Task;
import javafx.geometry.Bounds;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Popup;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * A text field that, as the user types, asks the suggestion provider (off the JavaFX thread) for
 * matching items and lists them under the field. Picking one (click or Enter) puts its text in
 * the field and calls the commit handler.
 *
 * @param <T> the type of the items searched
 */
public class SearchField<T> extends HBox {

    /**
     * What the suggestion provider is asked: the text typed, and whether a newer request has
     * already replaced this one.
     */
    public interface SearchFieldSuggestionRequest {

        /**
         * Lets a slow provider stop early: it turns true once a later keystroke cancels this
         * request's task.
         */
        boolean isCancelled();

        /**
         * The text captured when the request started, not the live field text.
         */
        String getUserText();
    }

    private final TextField editor = new TextField();
    private final ListView<T> lista = new ListView<>();
    private final Popup popup = new Popup();

    private Callback<SearchFieldSuggestionRequest, Collection<T>> suggestionProvider;
    private StringConverter<T> converter;
    private BiFunction<T, String, Boolean> matcher;
    private Comparator<T> comparator;
    private Consumer<T> onCommit;
    private Task<List<T>> busca;
    /**
     * True only during commit's setText, so the text listener can tell that write apart from
     * typing.
     */
    private boolean preenchendo;

    public SearchField() {
        HBox.setHgrow(editor, Priority.ALWAYS);
        getChildren().add(editor);
        lista.setPrefHeight(200);
        popup.getContent().add(lista);
        popup.setAutoHide(true);

        editor.textProperty().addListener((obs, antigo, texto) -> {
            if (!preenchendo) {
                buscar(texto);
            }
        });
        editor.setOnKeyPressed(e -> {
            // Moves focus into the list with the first row selected, so the arrow keys then walk
            // the suggestions.
            if (e.getCode() == KeyCode.DOWN && popup.isShowing()) {
                lista.requestFocus();
                lista.getSelectionModel().selectFirst();
            } else if (e.getCode() == KeyCode.ENTER) {
                // Enter takes the first suggestion, not a highlighted row. With no list showing,
                // the converter turns the typed text into an item; if there is no converter, the
                // text is empty or the result is null, Enter does nothing.
                T item = popup.isShowing() && !lista.getItems().isEmpty() ? lista.getItems().get(0) : null;
                if (item == null && converter != null && !editor.getText().isEmpty()) {
                    item = converter.fromString(editor.getText());
                }
                if (item != null) {
                    commit(item);
                }
            } else if (e.getCode() == KeyCode.ESCAPE) {
                popup.hide();
            }
        });
        lista.setOnMouseClicked(e -> {
            T item = lista.getSelectionModel().getSelectedItem();
            if (item != null) {
                commit(item);
            }
        });
        lista.setOnKeyPressed(e -> {
            T item = lista.getSelectionModel().getSelectedItem();
            if (e.getCode() == KeyCode.ENTER && item != null) {
                commit(item);
            } else if (e.getCode() == KeyCode.ESCAPE) {
                popup.hide();
                // Also hands focus back to the editor so typing can continue.
                editor.requestFocus();
            }
        });
        lista.setCellFactory(lv -> celulaPadrao());
    }

    private void buscar(String texto) {
        if (busca != null) {
            // Cancelling keeps an older, slower lookup from overwriting newer results, since a
            // cancelled Task never reaches its succeeded handler.
            busca.cancel();
        }
        // Blank text closes the popup, and the older task has already been cancelled above.
        if (texto == null || texto.trim().isEmpty() || suggestionProvider == null) {
            popup.hide();
            return;
        }
        Task<List<T>> tarefa = new Task<List<T>>() {
            @Override
            protected List<T> call() {
                Task<List<T>> esta = this;
                Collection<T> encontrados = suggestionProvider.call(new SearchFieldSuggestionRequest() {
                    @Override
                    public boolean isCancelled() {
                        return esta.isCancelled();
                    }

                    @Override
                    public String getUserText() {
                        return texto;
                    }
                });
                // A null result counts as no matches, and the copy lets sort run even when the
                // provider returns an immutable collection.
                List<T> itens = encontrados == null ? new ArrayList<>() : new ArrayList<>(encontrados);
                if (matcher != null) {
                    // A null answer from the matcher drops the item, because Boolean.TRUE.equals
                    // treats it as false.
                    itens = itens.stream().filter(i -> Boolean.TRUE.equals(matcher.apply(i, texto))).collect(Collectors.toList());
                }
                if (comparator != null) {
                    itens.sort(comparator);
                }
                return itens;
            }
        };
        // If the provider throws, the task fails instead, and the list keeps what it showed
        // before.
        tarefa.setOnSucceeded(e -> mostrar(tarefa.getValue()));
        busca = tarefa;
        Thread t = new Thread(tarefa, "SearchField");
        // A daemon thread, so a pending lookup does not keep the application alive at exit.
        t.setDaemon(true);
        t.start();
    }

    private void mostrar(List<T> itens) {
        lista.getItems().setAll(itens);
        // A field that is not yet in a window has no anchor, so the results sit in the list
        // without being shown.
        if (itens.isEmpty() || getScene() == null || getScene().getWindow() == null) {
            popup.hide();
            return;
        }
        lista.setPrefWidth(editor.getWidth());
        if (!popup.isShowing()) {
            // Anchored at the editor's bottom-left corner in screen coordinates; a popup that is
            // already open is only refilled, not moved.
            Bounds b = editor.localToScreen(editor.getBoundsInLocal());
            popup.show(editor, b.getMinX(), b.getMaxY());
        }
    }

    private void commit(T item) {
        preenchendo = true;
        // The listener fires synchronously inside setText, so the flag must wrap it; otherwise
        // committing would start a search for the chosen text.
        editor.setText(texto(item));
        preenchendo = false;
        editor.positionCaret(editor.getText().length());
        popup.hide();
        editor.requestFocus();
        if (onCommit != null) {
            onCommit.accept(item);
        }
    }

    private String texto(T item) {
        if (item == null) {
            return "";
        }
        return converter != null ? converter.toString(item) : item.toString();
    }

    private ListCell<T> celulaPadrao() {
        return new ListCell<T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused while scrolling, so an empty cell must clear its text or it
                // keeps a previous item's label.
                setText(empty || item == null ? null : texto(item));
            }
        };
    }

    public TextField getEditor() {
        return editor;
    }

    public void setSuggestionProvider(Callback<SearchFieldSuggestionRequest, Collection<T>> suggestionProvider) {
        this.suggestionProvider = suggestionProvider;
    }

    public void setConverter(StringConverter<T> converter) {
        this.converter = converter;
    }

    /**
     * Keeps only the suggestions for which matcher(item, typed text) is true.
     */
    public void setMatcher(BiFunction<T, String, Boolean> matcher) {
        this.matcher = matcher;
    }

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public void setOnCommit(Consumer<T> onCommit) {
        this.onCommit = onCommit;
    }

    /**
     * Cells for the suggestion list; a factory that gives null keeps the default cells, which
     * show the converter's text.
     */
    public void setCellFactory(Callback<ListView<T>, ListCell<T>> cellFactory) {
        lista.setCellFactory(lv -> {
            // A null factory, or one that returns null, falls back to the default text cell.
            ListCell<T> celula = cellFactory == null ? null : cellFactory.call(lv);
            return celula != null ? celula : celulaPadrao();
        });
    }

}
