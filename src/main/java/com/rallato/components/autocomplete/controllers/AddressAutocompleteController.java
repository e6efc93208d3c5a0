/*
 * Drives an address search box: each edit of the text field restarts a 500 ms delay on a
 * single-thread scheduler, and when the delay passes with a trimmed query of at least three
 * characters, a NominatimService task runs on a new daemon thread and its results fill the
 * suggestion list under the field. Choosing a suggestion by Enter or a single click writes its
 * full text back to the field, hides the list and hands the Endereco to the registered callback.
 * The ignoreTextChange flag lets code set the field's text without starting a search, and cleanup
 * stops the scheduler thread.
 */
package com.rallato.components.autocomplete.controllers;

import com.rallato.components.autocomplete.services.NominatimService;
import com.obdanix.pojo.Endereco;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

public class AddressAutocompleteController implements Initializable {

    @FXML private TextField searchField;
    @FXML private ListView<Endereco> suggestionsList;
    
    private NominatimService nominatimService;
    /**
     * Single worker thread that only waits out the delay; the network call itself runs on the
     * thread started in performSearch.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Most recently scheduled delayed search, kept so the next keystroke can cancel it; null until
     * the first search is scheduled.
     */
    private ScheduledFuture<?> searchTask;
    private Consumer<Endereco> onAddressSelected;
    /**
     * While true, text changes come from code rather than typing and are not searched; it is set
     * and cleared around each programmatic setText.
     */
    private boolean ignoreTextChange = false;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Runs after FXML injection, so searchField and suggestionsList are already set when the
        // setup methods attach their listeners.
        nominatimService = new NominatimService();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        
        setupSearchField();
        setupSuggestionsList();
    }
    
    private void setupSearchField() {
        searchField.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!ignoreTextChange) {
                scheduleSearch(newValue);
            }
        });
        
        searchField.setOnKeyPressed(event -> handleKeyPressed((KeyEvent) event));
        
        // Esconder sugestões quando o campo perde foco
        searchField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                hideSuggestions();
            }
        });
    }
    
    private void setupSuggestionsList() {
        suggestionsList.setCellFactory(new Callback<ListView<Endereco>, ListCell<Endereco>>() {
            @Override
            public ListCell<Endereco> call(ListView<Endereco> param) {
                return new ListCell<Endereco>() {
                    @Override
                    protected void updateItem(Endereco item, boolean empty) {
                        super.updateItem(item, empty);
                        if (empty || item == null) {
                            setText(null);
                        } else {
                            setText(item.getEnderecoCompleto());
                        }
                    }
                };
            }
        });
        
        suggestionsList.setOnMouseClicked(event -> handleSuggestionClick((MouseEvent) event));
        suggestionsList.setOnKeyPressed(event -> handleSuggestionKeyPressed((KeyEvent) event));
    }
    
    /**
     * Debounces typing: each call cancels the pending search, so only a query left unchanged for
     * 500 ms reaches performSearch; cancel(false) does not interrupt a search already running.
     */
    private void scheduleSearch(String query) {
        // Cancelar busca anterior
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        
        // Short queries hide the list instead of searching, e.g. "ab " trims to two characters and
        // is dropped; null is treated the same way.
        if (query == null || query.trim().length() < 3) {
            hideSuggestions();
            return;
        }
        
        // Agendar nova busca com delay para evitar muitas requisições
        searchTask = scheduler.schedule(() -> {
            performSearch(query);
        }, 500, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Called on the scheduler thread; the Task does the HTTP work on its own daemon thread, so
     * this method returns at once and the thread does not keep the JVM alive.
     */
    private void performSearch(String query) {
        Task<List<Endereco>> task = nominatimService.searchAddresses(query);
        
        task.setOnSucceeded(event -> {
            List<Endereco> enderecos = task.getValue();
            Platform.runLater(() -> updateSuggestions(enderecos));
        });
        
        // On failure the list is hidden and the stack trace printed; the field keeps its text.
        task.setOnFailed(event -> {
            Throwable exception = task.getException();
            Platform.runLater(() -> {
                hideSuggestions();
            });
            exception.printStackTrace();
        });
        
        // Executar em thread separada
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
    
    private void updateSuggestions(List<Endereco> enderecos) {
        suggestionsList.getItems().clear();
        
        if (enderecos != null && !enderecos.isEmpty()) {
            suggestionsList.getItems().addAll(enderecos);
            
            // Ajustar altura da lista baseada no número de itens
            double height = Math.min(enderecos.size() * 25 + 5, 200);
            suggestionsList.setPrefHeight(height);
            suggestionsList.setVisible(true);
        } else {
            // An empty or null result hides the list rather than showing an empty box.
            hideSuggestions();
        }
    }
    
    private void hideSuggestions() {
        suggestionsList.setVisible(false);
        suggestionsList.setPrefHeight(0);
    }
    
    /**
     * Down moves focus into a visible list and selects its first entry; Escape hides the list;
     * both keys are consumed so they go no further.
     */
    private void handleKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.DOWN && suggestionsList.isVisible()) {
            suggestionsList.requestFocus();
            suggestionsList.getSelectionModel().selectFirst();
            event.consume();
        } else if (event.getCode() == KeyCode.ESCAPE) {
            hideSuggestions();
            event.consume();
        }
    }
    
    private void handleSuggestionKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            selectCurrentSuggestion();
            event.consume();
        } else if (event.getCode() == KeyCode.ESCAPE) {
            searchField.requestFocus();
            hideSuggestions();
            event.consume();
        }
    }
    
    private void handleSuggestionClick(MouseEvent event) {
        // Only the first click selects; the second click of a double-click has a count of 2 and is
        // ignored.
        if (event.getClickCount() == 1) {
            selectCurrentSuggestion();
        }
    }
    
    private void selectCurrentSuggestion() {
        Endereco selected = suggestionsList.getSelectionModel().getSelectedItem();
        if (selected != null) {
            selectAddress(selected);
        }
    }
    
    private void selectAddress(Endereco endereco) {
        // The text listener fires synchronously inside setText, so the flag keeps the chosen
        // address from starting a new search.
        ignoreTextChange = true;
        searchField.setText(endereco.getEnderecoCompleto());
        ignoreTextChange = false;
        
        hideSuggestions();
        // Focus returns to the field so typing can go on after a pick.
        searchField.requestFocus();
        
        // Notificar callback
        if (onAddressSelected != null) {
            onAddressSelected.accept(endereco);
        }
    }
    
    // ==================== PUBLIC API ====================
    
    public void setOnAddressSelected(Consumer<Endereco> callback) {
        // A null callback leaves selection working but notifies nobody.
        this.onAddressSelected = callback;
    }
    
    public String getText() {
        return searchField.getText();
    }
    
    public void setText(String text) {
        ignoreTextChange = true;
        searchField.setText(text);
        ignoreTextChange = false;
    }
    
    public void clear() {
        setText("");
        hideSuggestions();
    }
    
    public TextField getSearchField() {
        return searchField;
    }
    
    public void setPromptText(String promptText) {
        searchField.setPromptText(promptText);
    }
    
    // Cleanup quando o componente for destruído
    public void cleanup() {
        // The null check covers calls before initialize, and the isShutdown check skips repeated
        // calls.
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }
}
