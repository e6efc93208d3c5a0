/*
 * Builds a centered empty-state panel for the delivery-person list, with an icon, a title, a
 * message and an action button that is always part of the layout. Each EmptyStateType entry
 * carries all four texts, including the button label, and the constructor copies them into freshly
 * created controls before adding all four to the VBox. An optional event handler goes to the
 * button. The static factories pick a type, attach the handler and, for searches, rewrite the
 * title around the searched term. Afterwards callers can override the texts and the handler, or
 * hide the button so that its space collapses.
 */
package com.obdanix.components.placeholders;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

/**
 * Placeholder customizado para estados vazios relacionados ao gerenciamento de entregadores
 * Oferece feedback visual e ações contextuais quando não há dados a exibir
 */
public class EmptyStatePlaceholderEntregador extends VBox {
    
    private Label iconLabel;
    private Label titleLabel;
    private Label messageLabel;
    private Button actionButton;
    
    /**
     * Every entry also carries its button label, so the button text changes with the state; for
     * example, ERROR_STATE shows a retry label.
     */
    public enum EmptyStateType {
        NO_ENTREGADORES(
            "👥", 
            "Nenhum entregador cadastrado",
            "Não há entregadores cadastrados no sistema.\nCadastre o primeiro entregador para começar.",
            "➕ Cadastrar Primeiro Entregador"
        ),
        NO_RESULTS(
            "🔍", 
            "Nenhum resultado encontrado",
            "Não encontramos nenhum entregador com o termo pesquisado.\nTente buscar por outro nome ou cadastre um novo.",
            "➕ Cadastrar Novo Entregador"
        ),
        FILTER_NO_RESULTS(
            "🚫",
            "Nenhum entregador encontrado",
            "Sua busca não retornou resultados.\nVerifique o termo digitado ou cadastre um novo entregador.",
            "➕ Novo Entregador"
        ),
        ERROR_STATE(
            "⚠️", 
            "Erro ao carregar dados",
            "Ocorreu um erro ao carregar a lista de entregadores.\nTente novamente ou cadastre um novo.",
            "🔄 Tentar Novamente"
        );
        
        private final String icon;
        private final String title;
        private final String message;
        private final String buttonText;
        
        EmptyStateType(String icon, String title, String message, String buttonText) {
            this.icon = icon;
            this.title = title;
            this.message = message;
            this.buttonText = buttonText;
        }
        
        public String getIcon() { return icon; }
        public String getTitle() { return title; }
        public String getMessage() { return message; }
        public String getButtonText() { return buttonText; }
    }
    
    public EmptyStatePlaceholderEntregador(EmptyStateType type) {
        // Without a handler the button is still shown, but clicking it does nothing until
        // setOnAction or setCustomButton supplies one.
        this(type, null);
    }
    
    public EmptyStatePlaceholderEntregador(EmptyStateType type, EventHandler<ActionEvent> onAction) {
        // initializeComponents must run before setupLayout, since setupLayout adds the four fields
        // to the children and they would otherwise still be null.
        initializeComponents(type);
        setupLayout();
        if (onAction != null) {
            setOnAction(onAction);
        }
    }
    
    private void setupLayout() {
        setAlignment(Pos.CENTER);
        setSpacing(16);
        // Insets take top, right, bottom and left, so this gives 40 pixels above and below and 20
        // on each side.
        setPadding(new Insets(40, 20, 40, 20));
        setStyle("-fx-background-color: #f8f9fa;");
        
        // The button is added here and is visible from the start, so every state shows it unless
        // hideButton is called.
        getChildren().addAll(iconLabel, titleLabel, messageLabel, actionButton);
    }
    
    private void initializeComponents(EmptyStateType type) {
        // Ícone principal
        iconLabel = new Label(type.getIcon());
        iconLabel.setFont(Font.font("System", 48));
        iconLabel.setAlignment(Pos.CENTER);
        
        // Título
        titleLabel = new Label(type.getTitle());
        titleLabel.setFont(Font.font("System", FontWeight.BOLD, 18));
        titleLabel.setTextFill(Color.web("#333333"));
        titleLabel.setAlignment(Pos.CENTER);
        titleLabel.setTextAlignment(TextAlignment.CENTER);
        
        // Mensagem
        messageLabel = new Label(type.getMessage());
        messageLabel.setFont(Font.font("System", 14));
        messageLabel.setTextFill(Color.web("#666666"));
        messageLabel.setAlignment(Pos.CENTER);
        messageLabel.setTextAlignment(TextAlignment.CENTER);
        messageLabel.setWrapText(true);
        // With wrapping on and a 400-pixel cap, long messages break into lines within that width,
        // and centered text alignment keeps each line centered.
        messageLabel.setMaxWidth(400);
        
        // Botão de ação
        actionButton = new Button(type.getButtonText());
        actionButton.setFont(Font.font("System", FontWeight.BOLD, 14));
        // setStyle replaces the whole inline style, so this base string and the two hover strings
        // each repeat the padding, radius, text color and cursor; only the background color
        // differs between them.
        actionButton.setStyle("-fx-background-color: #2196F3; -fx-text-fill: white; -fx-padding: 12 24; -fx-background-radius: 6; -fx-cursor: hand;");
        
        // Efeitos hover no botão
        actionButton.setOnMouseEntered(e -> 
            actionButton.setStyle("-fx-background-color: #1976D2; -fx-text-fill: white; -fx-padding: 12 24; -fx-background-radius: 6; -fx-cursor: hand;")
        );
        actionButton.setOnMouseExited(e -> 
            actionButton.setStyle("-fx-background-color: #2196F3; -fx-text-fill: white; -fx-padding: 12 24; -fx-background-radius: 6; -fx-cursor: hand;")
        );
    }
    
    /**
     * Define a ação do botão
     */
    public void setOnAction(EventHandler<ActionEvent> onAction) {
        // Replaces any previously set handler, since a button holds a single onAction handler.
        actionButton.setOnAction(onAction);
    }
    
    /**
     * Permite customizar a mensagem
     */
    public void setCustomMessage(String title, String message) {
        titleLabel.setText(title);
        messageLabel.setText(message);
    }
    
    /**
     * Permite customizar o texto e a ação do botão
     */
    public void setCustomButton(String buttonText, EventHandler<ActionEvent> onAction) {
        // Only the text and the handler change; the hover handlers keep restoring the same blue
        // styles.
        actionButton.setText(buttonText);
        actionButton.setOnAction(onAction);
    }
    
    /**
     * Esconde o botão de ação
     */
    public void hideButton() {
        actionButton.setVisible(false);
        // Clearing managed as well as visible makes the VBox skip the button in layout, so no
        // empty gap or spacing is left below the message.
        actionButton.setManaged(false);
    }
    
    /**
     * Mostra o botão de ação
     */
    public void showButton() {
        actionButton.setVisible(true);
        actionButton.setManaged(true);
    }
    
    /**
     * Obtém o botão de ação
     */
    public Button getActionButton() {
        return actionButton;
    }
    
    // Métodos estáticos para criação rápida de cenários específicos
    
    public static EmptyStatePlaceholderEntregador noEntregadores(EventHandler<ActionEvent> onCadastrar) {
        return new EmptyStatePlaceholderEntregador(EmptyStateType.NO_ENTREGADORES, onCadastrar);
    }
    
    public static EmptyStatePlaceholderEntregador noResults(String searchTerm, EventHandler<ActionEvent> onCadastrar) {
        // The constructor sets the enum texts first, then setCustomMessage overwrites both labels;
        // for example, searchTerm abc yields the title Nenhum resultado para "abc", while the
        // button keeps the enum label.
        EmptyStatePlaceholderEntregador placeholder = new EmptyStatePlaceholderEntregador(EmptyStateType.NO_RESULTS, onCadastrar);
        placeholder.setCustomMessage(
            "Nenhum resultado para \"" + searchTerm + "\"",
            "Não encontramos nenhum entregador com esse termo.\nTente buscar por outro nome ou cadastre um novo."
        );
        return placeholder;
    }
    
    public static EmptyStatePlaceholderEntregador filterNoResults(String filter, EventHandler<ActionEvent> onCadastrar) {
        EmptyStatePlaceholderEntregador placeholder = new EmptyStatePlaceholderEntregador(EmptyStateType.FILTER_NO_RESULTS, onCadastrar);
        // A null, empty or blank filter, such as three spaces, keeps the FILTER_NO_RESULTS texts;
        // otherwise only the title really changes, because the new message equals the enum
        // message.
        if (filter != null && !filter.trim().isEmpty()) {
            placeholder.setCustomMessage(
                "Nenhum resultado para \"" + filter + "\"",
                "Sua busca não retornou resultados.\nVerifique o termo digitado ou cadastre um novo entregador."
            );
        }
        return placeholder;
    }
    
    public static EmptyStatePlaceholderEntregador errorState(EventHandler<ActionEvent> onRetry) {
        return new EmptyStatePlaceholderEntregador(EmptyStateType.ERROR_STATE, onRetry);
    }
}
