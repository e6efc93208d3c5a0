package com.rallato.controllers.autocomplete;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.util.Callback;

/**
 * Classe responsável pelo comportamento de autocomplete genérico.
 * Gerencia todos os eventos e lógica de busca assíncrona no banco de dados.
 * 
 * Esta classe é flexível e pode ser usada com qualquer tipo de entidade,
 * bastando fornecer um DatabaseSearchService apropriado e uma função de exibição.
 * 
 * @param <T> Tipo da entidade que será buscada
 */
public class GenericAutocompleteBehavior<T> {
    
    private final TextField textField;
    /**
     * Holds entities of type T and also the loading, no-results and "register new" nodes, so every
     * reader of the items has to tell the two kinds apart by type.
     */
    private final ListView<Object> suggestionsList; // Aceita sugestões e nós auxiliares
    private final Popup popup;
    private final DatabaseSearchService<T> searchService;
    private final ScheduledExecutorService scheduler;
    private final ProgressIndicator loadingIndicator;
    private final Label noResultsLabel;
    private final StackPane loadingPane;
    private final VBox cadastrarPane; // Painel para cadastrar novo item
    
    private Function<T, String> displayFunction;
    private Function<T, String> textFieldDisplayFunction; // Função específica para o campo de texto
    private Function<T, Node> customNodeDisplayFunction; // Função para nós customizados na lista
    private Consumer<T> onItemSelected;
    private Consumer<String> onCadastrarNovo; // Callback para cadastrar novo item
    
    private ScheduledFuture<?> searchTask;
    /**
     * Set around programmatic setText calls so the text listener does not start a new search for
     * text the code wrote itself.
     */
    private boolean ignoreTextChange = false;
    private boolean isAttached = false;
    /**
     * Set as soon as a search is scheduled and cleared on success, failure or hide; Enter and
     * clicks are ignored while it is true.
     */
    private boolean isSearching = false;
    private int minCharacters = 2;
    private int searchDelay = 500;
    private int maxResults = 10;
    private String lastQuery = "";
    private int customNodeItemHeight = 80; // Altura padrão para itens customizados
    
    /**
     * Construtor principal do comportamento de autocomplete.
     * 
     * @param textField Campo de texto onde o autocomplete será aplicado
     * @param searchService Serviço que executará a busca no banco de dados
     * @param displayFunction Função que converte a entidade em texto para exibição
     */
    public GenericAutocompleteBehavior(TextField textField, 
                                     DatabaseSearchService<T> searchService,
                                     Function<T, String> displayFunction) {
        this.textField = textField;
        this.searchService = searchService;
        this.displayFunction = displayFunction;
        this.textFieldDisplayFunction = displayFunction; // Por padrão, usa a mesma função
        // A single thread runs both the debounce delays and the no-results auto-hide; once cleanup
        // shuts it down, new schedule calls are rejected.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.popup = new Popup();
        this.suggestionsList = new ListView<>();
        this.loadingIndicator = new ProgressIndicator();
        this.noResultsLabel = new Label();
        this.loadingPane = new StackPane();
        this.cadastrarPane = new VBox();
        
        setupComponents();
        // The listeners are attached in the constructor, so a second call to attachBehavior does
        // nothing unless detachBehavior ran first.
        attachBehavior();
    }
    
    /**
     * Configura os componentes visuais (loading, no results, etc.).
     */
    private void setupComponents() {
        // Configurar loading indicator
        loadingIndicator.setPrefSize(20, 20);
        loadingIndicator.setStyle("-fx-progress-color: #3b82f6;");
        
        Label loadingText = new Label("Buscando...");
        loadingText.setStyle("-fx-text-fill: #6b7280; -fx-font-size: 13px;");
        
        loadingPane.getChildren().addAll(loadingIndicator, loadingText);
        loadingPane.setStyle("-fx-padding: 20; -fx-alignment: center; -fx-spacing: 10;");
        
        // Configurar no results label
        noResultsLabel.setText("Nenhum resultado encontrado");
        noResultsLabel.setStyle("-fx-text-fill: #9ca3af; -fx-font-size: 13px; -fx-padding: 15; -fx-alignment: center; -fx-text-alignment: center;");
        
        // Configurar pane de cadastrar novo
        setupCadastrarPane();
        
        // Configurar lista de sugestões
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
                        } else if (item instanceof StackPane) {
                            // Item de loading
                            setText(null);
                            setGraphic((StackPane) item);
                            setStyle("-fx-padding: 0;");
                        } else if (item instanceof Label) {
                            // Item de no results
                            setText(null);
                            setGraphic((Label) item);
                            setStyle("-fx-padding: 0;");
                        } else if (item instanceof VBox) {
                            // Pane de cadastrar novo
                            setText(null);
                            setGraphic((VBox) item);
                            setStyle("-fx-padding: 0;");
                        } else if (item instanceof CadastrarNovoItem) {
                            // Item de cadastrar novo
                            setText("+ Cadastrar Novo");
                            setGraphic(null);
                            setStyle("-fx-text-fill: #059669; -fx-padding: 12 16; -fx-cursor: hand;");
                            // Altura específica para o item cadastrar novo
                            suggestionsList.setPrefHeight(100);
                        } else {
                            // Item normal de sugestão
                            @SuppressWarnings("unchecked")
                            T suggestionItem = (T) item;
                            
                            // Verifica se há função customizada para nós
                            if (customNodeDisplayFunction != null) {
                                setText(null);
                                setGraphic(customNodeDisplayFunction.apply(suggestionItem));
                                setStyle("-fx-padding: 8 12; -fx-background-radius: 4; -fx-cursor: hand;");
                            } else {
                                setText(displayFunction.apply(suggestionItem));
                                setGraphic(null);
                                setStyle("-fx-text-fill: #374151; -fx-padding: 12 16; -fx-background-radius: 4; -fx-cursor: hand;");
                            }
                        }
                    }
                };
            }
        });
        
        suggestionsList.setMaxHeight(250);
        // Only a starting width; showSuggestions resets it to the field's screen width each time
        // the popup opens.
        suggestionsList.setPrefWidth(textField.getPrefWidth() > 0 ? textField.getPrefWidth() : 300);
        
        // Configurar popup
        popup.setAutoHide(true);
        popup.getContent().add(suggestionsList);
        
        // Aplicar CSS (caso o arquivo exista)
        try {
            // A missing resource makes getResource return null, and the NullPointerException falls
            // into the inline-style fallback below.
            String css = getClass().getResource("/css/address-autocomplete.css").toExternalForm();
            suggestionsList.getStylesheets().add(css);
        } catch (Exception e) {
            // CSS não encontrado, usar estilo inline
            suggestionsList.setStyle("-fx-background-color: white; -fx-border-color: #e1e5e9; -fx-border-width: 1; -fx-background-radius: 12px; -fx-border-radius: 12x; -fx-effect: dropshadow(gaussian, rgba(0,0,0,0.15), 12, 0, 0, 4);");
        }
    }
    
    /**
     * Configura o painel para cadastrar novo item.
     */
    private void setupCadastrarPane() {
        cadastrarPane.setAlignment(Pos.CENTER);
        cadastrarPane.setPadding(new Insets(10));
        cadastrarPane.setSpacing(10);
        cadastrarPane.setStyle("-fx-background-color: #f8fafc; -fx-border-color: #e5e7eb; -fx-border-width: 1 0 0 0;");
        
        Label noResultText = new Label("Nenhum resultado encontrado.");
        noResultText.setStyle("-fx-text-fill: #6b7280; -fx-font-size: 12px;");
        
        Button cadastrarBtn = new Button("+ Cadastrar Novo");
        cadastrarBtn.setStyle("-fx-background-color: #059669; -fx-text-fill: white; -fx-background-radius: 6; -fx-padding: 8 16; -fx-font-size: 12px; -fx-cursor: hand;");
        cadastrarBtn.setOnAction(e -> {
            hideSuggestions();
            if (onCadastrarNovo != null) {
                onCadastrarNovo.accept(lastQuery);
            }
        });
        
        // Efeito hover para o botão
        cadastrarBtn.setOnMouseEntered(e -> cadastrarBtn.setStyle(cadastrarBtn.getStyle() + "; -fx-background-color: #047857;"));
        // Removes exactly the suffix added on mouse enter, so the base style must not itself
        // contain that text.
        cadastrarBtn.setOnMouseExited(e -> cadastrarBtn.setStyle(cadastrarBtn.getStyle().replace("; -fx-background-color: #047857;", "")));
        
        cadastrarPane.getChildren().addAll(noResultText, cadastrarBtn);
    }
    
    /**
     * Anexa o comportamento de autocomplete aos componentes.
     */
    public void attachBehavior() {
        if (isAttached) {
            return; // Já está anexado
        }
        
        // Listener para mudanças no texto
        textField.textProperty().addListener((obs, oldText, newText) -> {
            // Only edits made while the field has focus start a search, so text bound or set while
            // the field is unfocused never opens the popup.
            if (!ignoreTextChange && textField.isFocused()) {
                scheduleSearch(newText);
            }
        });
        
        // Listener para teclas no campo de texto
        textField.setOnKeyPressed(this::handleKeyPressed);
        
        // Listener para perda de foco
        textField.focusedProperty().addListener((obs, oldFocus, newFocus) -> {
            if (!newFocus) {
                hideSuggestions();
            }
        });
        
        // Eventos da lista de sugestões
        suggestionsList.setOnMouseClicked(this::handleSuggestionClick);
        suggestionsList.setOnKeyPressed(this::handleSuggestionKeyPressed);
        
        isAttached = true;
    }
    
    /**
     * Desativa o comportamento: oculta as sugestões e libera os recursos.
     */
    public void detachBehavior() {
        if (!isAttached) {
            return;
        }
        
        // Ocultar sugestões imediatamente
        hideSuggestions();
        
        // Limpar recursos
        cleanup();
        
        isAttached = false;
    }
    
    /**
     * Agenda uma busca com delay para evitar muitas consultas ao banco.
     */
    private void scheduleSearch(String searchTerm) {
        // Cancela tarefa anterior se existir
        if (searchTask != null) {
            // cancel(false) stops a pending delayed search but does not interrupt one already
            // running; its results can still arrive and replace newer ones.
            searchTask.cancel(false);
        }
        
        // The trimmed length is checked, so "a  " with minCharacters 2 counts as one character and
        // hides the list.
        if (searchTerm == null || searchTerm.trim().length() < minCharacters) {
            hideSuggestions();
            isSearching = false;
            return;
        }
        
        lastQuery = searchTerm.trim();
        
        // Mostrar indicador de loading
        showLoading();
        
        // Agenda busca no banco com delay
        searchTask = scheduler.schedule(() -> {
            // Runs on the scheduler thread; performSearch only builds and starts a Task, and the
            // UI work happens later through runLater.
            performSearch(searchTerm);
        }, searchDelay, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Mostra indicador de loading enquanto busca.
     */
    private void showLoading() {
        // The guard keeps repeated keystrokes within one search from re-adding the loading node
        // and showing the popup again.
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
     * Executa a busca no banco de dados em thread separada.
     */
    private void performSearch(String searchTerm) {
        // The term is trimmed before being passed on; the untrimmed value was only used for the
        // length check.
        Task<List<T>> searchTask = searchService.search(searchTerm.trim(), maxResults);
        
        // Handler de sucesso
        searchTask.setOnSucceeded(event -> {
            List<T> results = searchTask.getValue();
            
            // onSucceeded already runs on the FX thread, so this runLater only puts the update one
            // pulse later.
            Platform.runLater(() -> {
                isSearching = false;
                updateSuggestions(results);
            });
        });
        
        // Handler de erro
        searchTask.setOnFailed(event -> {
            Throwable exception = searchTask.getException();
            Platform.runLater(() -> {
                isSearching = false;
                showNoResults();
            });
            
            // Log do erro
            exception.printStackTrace();
        });
        
        // Executa busca em thread separada
        Thread searchThread = new Thread(searchTask);
        // Daemon, so a search still running does not keep the JVM alive when the application
        // exits.
        searchThread.setDaemon(true);
        searchThread.start();
    }
    
    /**
     * Atualiza as sugestões exibidas na lista.
     */
    private void updateSuggestions(List<T> results) {
        suggestionsList.getItems().clear();
        
        if (results == null || results.isEmpty()) {
            showNoResults();
        } else {
            suggestionsList.getItems().addAll(results);
            showSuggestions();
        }
    }

    /**
     * Mostra mensagem de "Nenhum resultado encontrado" ou o pane de cadastrar novo.
     */
    private void showNoResults() {
        suggestionsList.getItems().clear();
        
        // Se há callback para cadastrar novo, mostra o pane de cadastrar
        if (onCadastrarNovo != null) {
            suggestionsList.getItems().add(cadastrarPane);
        } else {
            // Senão, mostra apenas a mensagem de no results
            suggestionsList.getItems().add(noResultsLabel);
        }
        
        showSuggestions();
        
        // Se não há opção de cadastrar, oculta após alguns segundos
        if (onCadastrarNovo == null) {
            // Fires after 4 s even if a new search has filled the list by then, which closes the
            // newer suggestions too.
            scheduler.schedule(() -> {
                Platform.runLater(this::hideSuggestions);
            }, 4, TimeUnit.SECONDS);
        }
    }
    
    /**
     * Exibe o popup com as sugestões posicionado corretamente.
     */
    private void showSuggestions() {
        // With no window to own it, the popup cannot be shown, so the call is silently skipped.
        if (textField.getScene() == null || textField.getScene().getWindow() == null) {
            return;
        }
        
        // Ajusta largura da lista baseada no TextField
        Bounds bounds = textField.localToScreen(textField.getBoundsInLocal());
        suggestionsList.setPrefWidth(bounds.getWidth());
        
        // Ajusta altura baseada no conteúdo
        if (isSearching) {
            // Para loading, altura menor
            suggestionsList.setPrefHeight(70);
        } else if (suggestionsList.getItems().size() == 1 && 
                   (suggestionsList.getItems().get(0) instanceof Label || 
                    suggestionsList.getItems().get(0) instanceof VBox)) {
            // Para mensagem de "nenhum resultado" ou pane de cadastrar
            suggestionsList.setPrefHeight(120);
        } else {
            // Para sugestões normais, calcula altura baseada no número de itens
            int itemHeight = customNodeDisplayFunction != null ? customNodeItemHeight : 40; // altura do item
            // Example: 5 plain items give 5 × 40 + 5 = 205 px; 9 items give 365, capped at 350.
            int calculatedHeight = (suggestionsList.getItems().size() * itemHeight) + 5;
            suggestionsList.setPrefHeight(Math.min(calculatedHeight, 350)); // máximo 350px
        }
        
        // Posiciona abaixo do TextField
        popup.show(textField.getScene().getWindow(), 
                  bounds.getMinX(), 
                  bounds.getMinY() + textField.getHeight());
    }
    
    /**
     * Oculta o popup de sugestões.
     */
    private void hideSuggestions() {
        popup.hide();
        // Hiding also ends the searching state, so a late result can still reopen the popup
        // through updateSuggestions.
        isSearching = false;
    }
    
    // Handlers de eventos
    
    private void handleKeyPressed(KeyEvent event) {
        // The popup content is only entered with Down when the first item is a real suggestion;
        // the register-new VBox also passes this check.
        if (event.getCode() == KeyCode.DOWN && popup.isShowing() && !isSearching) {
            // Seta para baixo - focar na lista se houver sugestões reais
            if (suggestionsList.getItems().size() > 0 && 
                !(suggestionsList.getItems().get(0) instanceof StackPane) &&
                !(suggestionsList.getItems().get(0) instanceof Label) &&
                !(suggestionsList.getItems().get(0) instanceof HBox)) {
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
            // Enter - selecionar item atual
            selectCurrentSuggestion();
            event.consume();
        } else if (event.getCode() == KeyCode.ESCAPE) {
            // Escape - voltar para o campo de texto
            textField.requestFocus();
            hideSuggestions();
            event.consume();
        } else if (event.getCode() == KeyCode.UP && 
                   suggestionsList.getSelectionModel().getSelectedIndex() == 0) {
            // Seta para cima no primeiro item - voltar para o campo de texto
            textField.requestFocus();
            hideSuggestions();
            event.consume();
        }
    }
    
    private void handleSuggestionClick(MouseEvent event) {
        // Any single click calls the selection, including a click that does not change the
        // selected item.
        if (event.getClickCount() == 1 && !isSearching) {
            // Clique simples - selecionar item
            selectCurrentSuggestion();
        }
    }
    
    /**
     * Seleciona o item atualmente destacado na lista de sugestões.
     */
    private void selectCurrentSuggestion() {
        Object selectedItem = suggestionsList.getSelectionModel().getSelectedItem();
        // Helper nodes are filtered by type, so a T that is itself one of these node types could
        // never be selected.
        if (selectedItem != null && 
            !(selectedItem instanceof StackPane) && 
            !(selectedItem instanceof Label) &&
            !(selectedItem instanceof HBox) &&
            !(selectedItem instanceof VBox)) {
            @SuppressWarnings("unchecked")
            T suggestionItem = (T) selectedItem;
            selectItem(suggestionItem);
        }
    }
    
    /**
     * Seleciona um item específico das sugestões.
     */
    private void selectItem(T item) {
        // Preenche o TextField com o texto formatado
        ignoreTextChange = true;
        // The flag is reset in the same call, so the listener notified synchronously by setText
        // sees it as true.
        textField.setText(textFieldDisplayFunction.apply(item));
        ignoreTextChange = false;
        
        // Oculta sugestões
        hideSuggestions();
        
        // Volta foco para o campo
        textField.requestFocus();
        
        // Executa callback
        if (onItemSelected != null) {
            // Runs after the popup is hidden and focus is back on the field, so the callback sees
            // the final UI state.
            onItemSelected.accept(item);
        }
    }
    
    // Métodos de configuração (builder pattern)
    
    /**
     * Define a função para exibir a entidade na lista de sugestões.
     */
    public GenericAutocompleteBehavior<T> setDisplayFunction(Function<T, String> displayFunction) {
        this.displayFunction = displayFunction;
        return this;
    }
    
    /**
     * Define a função para exibir o texto no campo após seleção.
     */
    public GenericAutocompleteBehavior<T> setTextFieldDisplayFunction(Function<T, String> textFieldDisplayFunction) {
        this.textFieldDisplayFunction = textFieldDisplayFunction;
        return this;
    }
    
    /**
     * Define a função para criar nós customizados na lista de sugestões.
     * Quando definida, esta função tem prioridade sobre o displayFunction na lista.
     */
    public GenericAutocompleteBehavior<T> setCustomNodeDisplayFunction(Function<T, Node> customNodeDisplayFunction) {
        this.customNodeDisplayFunction = customNodeDisplayFunction;
        return this;
    }
    
    /**
     * Define a função chamada quando um item é selecionado.
     */
    public GenericAutocompleteBehavior<T> setOnItemSelected(Consumer<T> onItemSelected) {
        this.onItemSelected = onItemSelected;
        return this;
    }
    
    /**
     * Define a função chamada quando o usuário quer cadastrar um novo item.
     */
    public GenericAutocompleteBehavior<T> setOnCadastrarNovo(Consumer<String> onCadastrarNovo) {
        this.onCadastrarNovo = onCadastrarNovo;
        return this;
    }
    
    /**
     * Define o número mínimo de caracteres para iniciar a busca.
     */
    public GenericAutocompleteBehavior<T> setMinCharacters(int minCharacters) {
        this.minCharacters = minCharacters;
        return this;
    }
    
    /**
     * Define o delay em milissegundos antes de executar a busca.
     */
    public GenericAutocompleteBehavior<T> setSearchDelay(int searchDelay) {
        this.searchDelay = searchDelay;
        return this;
    }
    
    /**
     * Define o número máximo de resultados a serem exibidos.
     */
    public GenericAutocompleteBehavior<T> setMaxResults(int maxResults) {
        this.maxResults = maxResults;
        return this;
    }
    
    /**
     * Define a mensagem de loading personalizada.
     */
    public GenericAutocompleteBehavior<T> setLoadingMessage(String message) {
        // Deferred to the FX thread; a search started right after this call may still show the
        // previous message.
        Platform.runLater(() -> {
            loadingPane.getChildren().clear();
            Label loadingText = new Label(message);
            loadingText.setStyle("-fx-text-fill: #6b7280; -fx-font-size: 13px;");
            loadingPane.getChildren().addAll(loadingIndicator, loadingText);
        });
        return this;
    }
    
    /**
     * Define a mensagem de "nenhum resultado" personalizada.
     */
    public GenericAutocompleteBehavior<T> setNoResultsMessage(String message) {
        noResultsLabel.setText(message);
        return this;
    }
    
    /**
     * Define a altura dos itens quando usando função de nó customizado.
     */
    public GenericAutocompleteBehavior<T> setCustomNodeItemHeight(int height) {
        this.customNodeItemHeight = height;
        return this;
    }
    
    // Métodos públicos utilitários
    
    /**
     * Limpa o campo e oculta sugestões.
     */
    public void clear() {
        ignoreTextChange = true;
        textField.clear();
        ignoreTextChange = false;
        hideSuggestions();
    }
    
    /**
     * Define o texto do campo sem triggerar busca.
     */
    public void setText(String text) {
        ignoreTextChange = true;
        textField.setText(text);
        ignoreTextChange = false;
    }
    
    /**
     * Obtém o campo de texto principal.
     */
    public TextField getTextField() {
        return textField;
    }
    
    /**
     * Verifica se o comportamento está anexado.
     */
    public boolean isAttached() {
        return isAttached;
    }
    
    /**
     * Verifica se está executando uma busca.
     */
    public boolean isSearching() {
        return isSearching;
    }
    
    /**
     * Libera recursos (busca agendada, agendador) e oculta o popup.
     */
    public void cleanup() {
        if (searchTask != null) {
            // Unlike scheduleSearch, this cancel interrupts a delayed search that is already
            // running.
            searchTask.cancel(true);
        }
        if (scheduler != null && !scheduler.isShutdown()) {
            // After shutdown the behavior cannot be used again; scheduling a search would throw
            // RejectedExecutionException.
            scheduler.shutdown();
        }
        hideSuggestions();
    }
    
    /**
     * Item especial para a opção "Cadastrar Novo".
     */
    public static class CadastrarNovoItem {
        private final String query;
        
        public CadastrarNovoItem(String query) {
            this.query = query;
        }
        
        public String getQuery() {
            return query;
        }
    }
}
