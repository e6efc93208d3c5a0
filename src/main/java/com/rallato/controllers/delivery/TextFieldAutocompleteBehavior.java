/*
 * Adds address autocomplete to a TextField. Each text change restarts a 500 ms debounce on a
 * single-thread scheduler. A NominatimService task then runs on a daemon thread, and its results
 * are shown in a popup ListView under the field. The list holds either Endereco suggestions, the
 * loading pane or a message label, and the cell factory renders each kind. Picking a suggestion by
 * key or click writes the formatted address back, with text listening suppressed, then calls the
 * optional callback. cleanup shuts the scheduler down for good.
 */
package com.rallato.controllers.delivery;

import com.rallato.components.autocomplete.services.NominatimService;
import com.obdanix.pojo.Endereco;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.util.Callback;

/**
 * Comportamento de autocomplete reutilizável para TextField.
 * Pode ser adicionado/removido de qualquer TextField existente.
 */
public class TextFieldAutocompleteBehavior {
    
    private final TextField textField;
    /**
     * Holds Endereco, StackPane or Label items. The selection handlers act only on Endereco
     * entries.
     */
    private final ListView<Object> suggestionsList;
    private final Popup popup;
    private final NominatimService nominatimService;
    /**
     * One thread runs both the debounce delays and the delayed hide of the message label.
     * performSearch itself runs on this thread before it starts the task thread.
     */
    private final ScheduledExecutorService scheduler;
    
    private final ProgressIndicator loadingIndicator;
    private final Label noResultsLabel;
    private final StackPane loadingPane;
    
    private ScheduledFuture<?> searchTask;
    private Consumer<Endereco> onAddressSelected;
    /**
     * Raised while this class writes the text itself, so the text listener does not start a search
     * for that write.
     */
    private boolean ignoreTextChange = false;
    private boolean isAttached = false;
    /**
     * True from showLoading until results arrive, the search fails or the popup hides. While it is
     * true, arrow-down navigation, Enter and clicks do not select anything.
     */
    private boolean isSearching = false;
    
    public TextFieldAutocompleteBehavior(TextField textField) {
        this.textField = textField;
        this.nominatimService = new NominatimService();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        
        this.popup = new Popup();
        this.suggestionsList = new ListView<>();
        
        this.loadingIndicator = new ProgressIndicator();
        this.noResultsLabel = new Label();
        this.loadingPane = new StackPane();
        
        setupComponents();
        // Listeners are installed here, so constructing the object already activates autocomplete.
        // A later attachBehavior call returns at once because isAttached is set.
        attachBehavior();
    }
    
    private void setupComponents() {
        loadingIndicator.setPrefSize(20, 20);
        loadingIndicator.setStyle("-fx-progress-color: #3b82f6;");
        
        Label loadingText = new Label("Buscando endereços...");
        loadingText.setStyle("-fx-text-fill: #6b7280; -fx-font-size: 13px;");
        
        loadingPane.getChildren().addAll(loadingIndicator, loadingText);
        loadingPane.setStyle("-fx-padding: 20; -fx-alignment: center; -fx-spacing: 10;");
        
        noResultsLabel.setText("Nenhum endereço encontrado");
        noResultsLabel.setStyle(
            "-fx-text-fill: #9ca3af; " +
            "-fx-font-size: 13px; " +
            "-fx-padding: 20; " +
            "-fx-alignment: center; " +
            "-fx-text-alignment: center;"
        );
        
        suggestionsList.setCellFactory(new Callback<ListView<Object>, ListCell<Object>>() {
            @Override
            public ListCell<Object> call(ListView<Object> param) {
                return new ListCell<Object>() {
                    @Override
                    protected void updateItem(Object item, boolean empty) {
                        super.updateItem(item, empty);
                        
                        if (empty || item == null) {
                            setText(null);
                            setGraphic(null);
                        } else if (item instanceof Endereco) {
                            Endereco endereco = (Endereco) item;
                            setText(endereco.formatarEnderecoCompleto());
                            setGraphic(null);
                            setStyle("-fx-text-fill: #374151; -fx-padding: 12 16;");
                        } else if (item instanceof StackPane) {
                            setText(null);
                            setGraphic((StackPane) item);
                            setStyle("-fx-padding: 0;");
                        } else if (item instanceof Label) {
                            setText(null);
                            setGraphic((Label) item);
                            setStyle("-fx-padding: 0;");
                        }
                    }
                };
            }
        });
        
        suggestionsList.setMaxHeight(200);
        // The starting width falls back to 300 when the field has no positive preferred width.
        // showSuggestions later replaces it with the field's on-screen width.
        suggestionsList.setPrefWidth(textField.getPrefWidth() > 0 ? textField.getPrefWidth() : 300);
        
        popup.setAutoHide(true);
        popup.getContent().add(suggestionsList);
        
        // If the stylesheet resource is missing, getResource returns null and toExternalForm
        // throws, so the catch applies an inline look instead.
        try {
            String css = getClass().getResource("/css/address-autocomplete.css").toExternalForm();
            suggestionsList.getStylesheets().add(css);
        } catch (Exception e) {
            suggestionsList.setStyle(
                "-fx-background-color: white; " +
                "-fx-border-color: #e1e5e9; " +
                "-fx-border-width: 1; " +
                "-fx-background-radius: 8px; " +
                "-fx-border-radius: 8px; " +
                "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.15), 12, 0, 0, 4);"
            );
        }
    }
    
    public void attachBehavior() {
        if (isAttached) return;
        
        // setText, clear and selectAddress raise ignoreTextChange first, so their writes skip this
        // search.
        textField.textProperty().addListener((obs, oldVal, newVal) -> {
            if (!ignoreTextChange) {
                scheduleSearch(newVal);
            }
        });
        
        textField.setOnKeyPressed(this::handleKeyPressed);
        
        textField.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) {
                hideSuggestions();
            }
        });
        
        suggestionsList.setOnMouseClicked(this::handleSuggestionClick);
        suggestionsList.setOnKeyPressed(this::handleSuggestionKeyPressed);
        
        isAttached = true;
    }
    
    public void detachBehavior() {
        if (!isAttached) return;
        
        // cleanup shuts the scheduler down before the attached flag is cleared.
        hideSuggestions();
        cleanup();
        
        isAttached = false;
    }
    
    private void scheduleSearch(String texto) {
        // Cancelling without interrupt stops a search still waiting out its delay. A search that
        // has already started keeps running.
        if (searchTask != null) {
            searchTask.cancel(false);
        }
        
        // Queries shorter than three characters after trimming, such as "ab " or "  a", hide the
        // popup instead of searching.
        if (texto == null || texto.trim().length() < 3) {
            hideSuggestions();
            isSearching = false;
            return;
        }
        
        showLoading();
        
        // texto is the value at this keystroke. Typing "Rua" and then "Ruas" within 500 ms cancels
        // the first task, so only "Ruas" is searched.
        searchTask = scheduler.schedule(() -> performSearch(texto), 500, TimeUnit.MILLISECONDS);
    }
    
    private void showLoading() {
        // isSearching is set at once, so a burst of keystrokes queues the loading pane only once.
        // The list change itself is posted to the JavaFX thread.
        if (!isSearching) {
            isSearching = true;
            Platform.runLater(() -> {
                suggestionsList.getItems().clear();
                suggestionsList.getItems().add(loadingPane);
                showSuggestions();
            });
        }
    }
    
    /**
     * The Task gets its own daemon thread, so a slow lookup does not hold the scheduler thread and
     * does not keep the JVM alive.
     */
    private void performSearch(String query) {
        Task<List<Endereco>> task = nominatimService.searchAddresses(query);
        
        // Task handlers already fire on the JavaFX thread, so the inner runLater only defers the
        // update to a later turn of the event queue.
        task.setOnSucceeded(e -> {
            List<Endereco> enderecos = task.getValue();
            Platform.runLater(() -> {
                isSearching = false;
                updateSuggestions(enderecos);
            });
        });
        
        // A failure shows the error text in the message slot, which then hides itself after three
        // seconds, the same as an empty result.
        task.setOnFailed(e -> {
            Throwable exception = task.getException();
            Platform.runLater(() -> {
                isSearching = false;
                showNoResults("Erro na busca. Tente novamente.");
            });
            exception.printStackTrace();
        });
        
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }
    
    private void updateSuggestions(List<Endereco> enderecos) {
        suggestionsList.getItems().clear();
        
        if (enderecos == null || enderecos.isEmpty()) {
            showNoResults("Nenhum endereço encontrado");
        } else {
            suggestionsList.getItems().addAll(enderecos);
            showSuggestions();
        }
    }
    
    private void showNoResults(String message) {
        noResultsLabel.setText(message);
        suggestionsList.getItems().clear();
        suggestionsList.getItems().add(noResultsLabel);
        showSuggestions();
        
        // Hides the popup three seconds later, posted from the scheduler thread back to the JavaFX
        // thread.
        scheduler.schedule(() -> {
            Platform.runLater(this::hideSuggestions);
        }, 3, TimeUnit.SECONDS);
    }
    
    private void showSuggestions() {
        // Without a window there is no screen position for the popup, so nothing is shown.
        if (textField.getScene() == null || textField.getScene().getWindow() == null) {
            return;
        }
        
        Bounds bounds = textField.localToScreen(textField.getBoundsInLocal());
        suggestionsList.setPrefWidth(bounds.getWidth());
        
        // The height is 70 for the loading pane and 60 for a single message label. Otherwise it is
        // 35 per row plus 5, capped at 200: for example, 4 addresses give 145, while 6 give 215,
        // which is capped to 200.
        if (isSearching) {
            suggestionsList.setPrefHeight(70);
        } else if (suggestionsList.getItems().size() == 1 && suggestionsList.getItems().get(0) instanceof Label) {
            suggestionsList.setPrefHeight(60);
        } else {
            suggestionsList.setPrefHeight(Math.min(suggestionsList.getItems().size() * 35 + 5, 200));
        }
        
        popup.show(textField.getScene().getWindow(), bounds.getMinX(), bounds.getMaxY());
    }
    
    private void hideSuggestions() {
        // Hiding also clears isSearching. A result still in flight will refill the list and reopen
        // the popup when it arrives.
        popup.hide();
        isSearching = false;
    }
    
    private void handleKeyPressed(KeyEvent event) {
        // DOWN moves focus into the list and selects the first row only when real addresses are
        // shown, not the loading pane or a message.
        if (event.getCode() == KeyCode.DOWN && popup.isShowing() && !isSearching) {
            if (suggestionsList.getItems().size() > 0 && 
                suggestionsList.getItems().get(0) instanceof Endereco) {
                suggestionsList.requestFocus();
                suggestionsList.getSelectionModel().selectFirst();
                event.consume();
            }
        } else if (event.getCode() == KeyCode.ESCAPE) {
            hideSuggestions();
            event.consume();
        }
    }
    
    private void handleSuggestionKeyPressed(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && !isSearching) {
            selectCurrentSuggestion();
            event.consume();
        } else if (event.getCode() == KeyCode.ESCAPE) {
            textField.requestFocus();
            hideSuggestions();
            event.consume();
        } else if (event.getCode() == KeyCode.UP) {
            int selectedIndex = suggestionsList.getSelectionModel().getSelectedIndex();
            if (selectedIndex == 0) {
                textField.requestFocus();
                hideSuggestions();
                event.consume();
            }
        }
    }
    
    private void handleSuggestionClick(MouseEvent event) {
        // A single click selects the row. Clicks on the loading pane or a message are ignored
        // because selectCurrentSuggestion accepts only Endereco.
        if (event.getClickCount() == 1 && !isSearching) {
            selectCurrentSuggestion();
        }
    }
    
    private void selectCurrentSuggestion() {
        Object selected = suggestionsList.getSelectionModel().getSelectedItem();
        if (selected instanceof Endereco) {
            Endereco endereco = (Endereco) selected;
            selectAddress(endereco);
        }
    }
    
    private void selectAddress(Endereco endereco) {
        // Suppressing text changes around setText keeps the chosen address from starting a new
        // search and reopening the popup.
        ignoreTextChange = true;
        textField.setText(endereco.formatarEnderecoCompleto());
        ignoreTextChange = false;
        
        hideSuggestions();
        textField.requestFocus();
        
        if (onAddressSelected != null) {
            onAddressSelected.accept(endereco);
        }
    }
    
    // === MÉTODOS PÚBLICOS ===
    
    public void setOnAddressSelected(Consumer<Endereco> callback) {
        this.onAddressSelected = callback;
    }
    
    public void clear() {
        ignoreTextChange = true;
        textField.clear();
        ignoreTextChange = false;
        hideSuggestions();
    }
    
    public void setText(String texto) {
        ignoreTextChange = true;
        textField.setText(texto);
        ignoreTextChange = false;
    }
    
    public TextField getTextField() {
        return textField;
    }
    
    public ListView<Object> getSuggestionsList() {
        return suggestionsList;
    }
    
    public boolean isAttached() {
        return isAttached;
    }
    
    public boolean isSearching() {
        return isSearching;
    }
    
    // === MÉTODOS DE CUSTOMIZAÇÃO ===
    
    public void setLoadingMessage(String message) {
        // The new label replaces the default loading text. The change runs on the JavaFX thread so
        // it stays in order with showLoading's list updates.
        Platform.runLater(() -> {
            loadingPane.getChildren().clear();
            loadingPane.getChildren().addAll(loadingIndicator, new Label(message));
        });
    }
    
    public void setLoadingStyle(String style) {
        loadingPane.setStyle(style);
    }
    
    /**
     * The interrupting cancel and the shutdown end pending debounced work. A Task thread that has
     * already started is not tracked here and finishes on its own. A second call finds the
     * scheduler already shut down and only hides the popup again.
     */
    public void cleanup() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
        hideSuggestions();
    }
}
