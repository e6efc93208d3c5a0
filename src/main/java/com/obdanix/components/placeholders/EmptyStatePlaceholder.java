/*
 * Builds a centered vertical panel for views that have nothing to list, with an icon, a title, a
 * wrapped description and an optional action button. Every constructor funnels into the
 * three-string one, which creates the controls, fills their text, lays them out and styles them,
 * in that order. A PlaceholderType entry supplies ready texts for common cases, and the static
 * factories are shortcuts over the constructors. After construction, callers can swap the texts,
 * toggle the button or an animated style class, or reach the controls through the getters to
 * restyle them.
 */
package com.obdanix.components.placeholders;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Componente para exibir estados vazios informativos
 * Usado quando não há pedidos ou resultados para mostrar
 */
public class EmptyStatePlaceholder extends VBox {
    
    private Label iconLabel;
    private Label titleLabel;
    private Label descriptionLabel;
    /**
     * Created up front but not added to the children until showActionButton runs, so a placeholder
     * never given an action shows only the three labels.
     */
    private Button actionButton;
    
    public EmptyStatePlaceholder() {
        // Defaults to the NO_ORDERS texts.
        this(PlaceholderType.NO_ORDERS);
    }
    
    public EmptyStatePlaceholder(PlaceholderType type) {
        this(type.getIcon(), type.getTitle(), type.getDescription());
    }
    
    public EmptyStatePlaceholder(String icon, String title, String description) {
        // The labels must exist before setContent writes into them and before setupLayout adds
        // them, so initializeComponents has to run first.
        initializeComponents();
        setContent(icon, title, description);
        setupLayout();
        applyStyles();
    }
    
    private void initializeComponents() {
        iconLabel = new Label();
        titleLabel = new Label();
        descriptionLabel = new Label();
        actionButton = new Button("Novo Pedido");
        
        // Configurar descrição para quebra de linha
        descriptionLabel.setWrapText(true);
        // Caps the description at 400 pixels so long texts wrap into several lines instead of
        // widening the panel; the explicit line breaks in the enum texts still apply.
        descriptionLabel.setMaxWidth(400);
        
        // Botão inicialmente oculto
        actionButton.setVisible(false);
    }
    
    private void setContent(String icon, String title, String description) {
        iconLabel.setText(icon);
        titleLabel.setText(title);
        descriptionLabel.setText(description);
    }
    
    private void setupLayout() {
        setAlignment(Pos.CENTER);
        setSpacing(16);
        setPadding(new Insets(40));
        
        // The action button is left out here; showActionButton appends it after the description
        // when it is first needed.
        getChildren().addAll(iconLabel, titleLabel, descriptionLabel);
    }
    
    /**
     * Inline styles set here take precedence over stylesheet rules for the same properties, while
     * the style classes added at the end give external stylesheets a hook for everything else.
     */
    private void applyStyles() {
        // Estilo principal
        setStyle("-fx-background-color: transparent;");
        
        // Ícone
        iconLabel.setStyle(
            "-fx-font-size: 48px; " +
            "-fx-text-fill: #B0BEC5;"
        );
        
        // Título
        titleLabel.setStyle(
            "-fx-font-size: 18px; " +
            "-fx-font-weight: bold; " +
            "-fx-text-fill: #424242;"
        );
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        
        // Descrição
        descriptionLabel.setStyle(
            "-fx-font-size: 14px; " +
            "-fx-text-fill: #757575; " +
            "-fx-text-alignment: center;"
        );
        
        // Botão de ação
        actionButton.setStyle(
            "-fx-background-color: #2196F3; " +
            "-fx-text-fill: white; " +
            "-fx-padding: 8 16 8 16; " +
            "-fx-background-radius: 4; " +
            "-fx-cursor: hand;"
        );
        
        // Adicionar classes CSS
        getStyleClass().add("empty-state-placeholder");
        iconLabel.getStyleClass().add("empty-state-icon");
        titleLabel.getStyleClass().add("empty-state-title");
        descriptionLabel.getStyleClass().add("empty-state-description");
        actionButton.getStyleClass().add("empty-state-button");
    }
    
    /**
     * Exibe o botão de ação
     * @param buttonText Texto do botão
     * @param action Ação a ser executada
     */
    public void showActionButton(String buttonText, Runnable action) {
        actionButton.setText(buttonText);
        // Wraps the Runnable in an event handler; a null action only shows up when the button is
        // clicked, because run is called inside the lambda.
        actionButton.setOnAction(e -> action.run());
        
        // Adicionar botão se não estiver presente
        if (!getChildren().contains(actionButton)) {
            // The contains check keeps repeated calls from adding the same node twice, which a
            // JavaFX parent rejects; later calls only replace the text and the handler.
            getChildren().add(actionButton);
        }
        
        actionButton.setVisible(true);
    }
    
    /**
     * Oculta o botão de ação
     */
    public void hideActionButton() {
        // The button stays in the children and remains managed, so the VBox keeps reserving its
        // space and spacing below the description.
        actionButton.setVisible(false);
    }
    
    /**
     * Atualiza o conteúdo do placeholder
     * @param icon Novo ícone
     * @param title Novo título
     * @param description Nova descrição
     */
    public void updateContent(String icon, String title, String description) {
        // Changes only the three texts; the button, its visibility and its handler stay as they
        // are.
        setContent(icon, title, description);
    }
    
    /**
     * Atualiza com um tipo pré-definido
     * @param type Tipo do placeholder
     */
    public void updateContent(PlaceholderType type) {
        updateContent(type.getIcon(), type.getTitle(), type.getDescription());
    }
    
    /**
     * Define se o placeholder deve ter animação
     * @param animated true para animar
     */
    public void setAnimated(boolean animated) {
        // Each true call appends another entry and remove drops just one occurrence, so after two
        // true calls the class survives a single false call.
        if (animated) {
            getStyleClass().add("animated");
        } else {
            getStyleClass().remove("animated");
        }
    }
    
    // Getters para componentes
    public Label getIconLabel() { return iconLabel; }
    public Label getTitleLabel() { return titleLabel; }
    public Label getDescriptionLabel() { return descriptionLabel; }
    public Button getActionButton() { return actionButton; }
    
    // Métodos de criação estática para casos comuns
    public static EmptyStatePlaceholder createNoOrders() {
        return new EmptyStatePlaceholder(PlaceholderType.NO_ORDERS);
    }
    
    public static EmptyStatePlaceholder createNoResults() {
        return new EmptyStatePlaceholder(PlaceholderType.NO_RESULTS);
    }
    
    public static EmptyStatePlaceholder createLoading() {
        return new EmptyStatePlaceholder(PlaceholderType.LOADING);
    }
    
    public static EmptyStatePlaceholder createError() {
        return new EmptyStatePlaceholder(PlaceholderType.ERROR);
    }
    
    public static EmptyStatePlaceholder createWithAction(String icon, String title, 
                                                        String description, String buttonText, 
                                                        Runnable action) {
        // Unlike the other factories, this one shows the button right away, appended below the
        // description.
        EmptyStatePlaceholder placeholder = new EmptyStatePlaceholder(icon, title, description);
        placeholder.showActionButton(buttonText, action);
        return placeholder;
    }
    
    /**
     * Enum para tipos predefinidos de placeholder
     */
    public enum PlaceholderType {
        /**
         * Each entry holds icon, title and description in constructor order; the newline inside a
         * description starts a second line in the wrapped label.
         */
        NO_ORDERS("📋", "Nenhum pedido encontrado", 
                 "Não há pedidos para exibir no momento.\nVerifique os filtros ou aguarde novos pedidos."),
        
        NO_RESULTS("🔍", "Nenhum resultado", 
                  "Sua pesquisa não retornou resultados.\nTente ajustar os filtros ou termos de busca."),
        
        LOADING("⏳", "Carregando pedidos", 
               "Aguarde enquanto carregamos os dados..."),
        
        ERROR("⚠️", "Erro ao carregar", 
             "Ocorreu um erro ao carregar os pedidos.\nVerifique sua conexão e tente novamente."),
        
        EMPTY_TODAY("📅", "Nenhum pedido hoje", 
                   "Ainda não há pedidos para hoje.\nQue tal começar criando um novo?"),
        
        FILTER_EMPTY("🎯", "Filtros muito restritivos", 
                    "Os filtros aplicados não retornaram resultados.\nTente expandir os critérios de busca.");
        
        private final String icon;
        private final String title;
        private final String description;
        
        PlaceholderType(String icon, String title, String description) {
            this.icon = icon;
            this.title = title;
            this.description = description;
        }
        
        public String getIcon() { return icon; }
        public String getTitle() { return title; }
        public String getDescription() { return description; }
    }
}
