/*
 * Builds a clickable card for one delivery address and ties its selected look to the controller's
 * enderecoCorrente property. create() lays out up to three text lines beside a hidden check mark,
 * sets the hover styles and registers a listener on enderecoCorrente. A click on an unselected
 * card calls carregarEndereco(), which writes this card's address into that property; every card
 * whose create() has run then sets its own isSelected by comparing the new value with its address.
 * The shared property is the only link between cards, and equality follows the wrapped Endereco.
 */
package com.obdanix.controller.components;

import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.pojo.Endereco;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class AddressDelivery extends VBox {
    
    /**
     * Address shown on the card and pushed into the controller on click; it is also the sole basis
     * of equals and hashCode.
     */
    private Endereco endereco;
    private PedidoBalcaoController controller;
    private Label checkIcon;
    /**
     * Mirrors whether enderecoCorrente currently equals this card's address; only the listener in
     * create() changes it, and the hover and click handlers read it so a selected card keeps
     * SELECTED_STYLE and ignores clicks.
     */
    private boolean isSelected = false;
    
    /**
     * The three styles differ only in colours; padding, the 3px left border and the 6px right-side
     * rounding are repeated in each because setStyle replaces the whole inline style.
     */
    private static final String DEFAULT_STYLE = 
        "-fx-background-color: #e3f2fd; " +
        "-fx-background-radius: 0 6 6 0; " +
        "-fx-padding: 15; " +
        "-fx-border-color: #1e88e5; " +
        "-fx-border-width: 0 0 0 3; " +
        "-fx-border-radius: 0 6 6 0;";
    
    private static final String HOVER_STYLE = 
        "-fx-background-color: #bbdefb; " +
        "-fx-background-radius: 0 6 6 0; " +
        "-fx-padding: 15; " +
        "-fx-border-color: #1565c0; " +
        "-fx-border-width: 0 0 0 3; " +
        "-fx-border-radius: 0 6 6 0;";
    
    private static final String SELECTED_STYLE = 
        "-fx-background-color: #1976d2; " +
        "-fx-background-radius: 0 6 6 0; " +
        "-fx-padding: 15; " +
        "-fx-border-color: #0d47a1; " +
        "-fx-border-width: 0 0 0 3; " +
        "-fx-border-radius: 0 6 6 0;";
    
    public AddressDelivery(Endereco endereco, PedidoBalcaoController controller) {
        this.endereco = endereco;
        this.controller = controller;
        // Builds the view at once, so a card made this way is ready to show.
        create();
    }

    /**
     * Builds the Endereco from the parts, passed in the order logradouro, numero, bairro, cidade,
     * complemento, referencia, but does not call create(), so the card has no children, handlers
     * or listener until create() is called.
     */
    public AddressDelivery(String logradouro, String cidade, String bairro, String numero, String complemento, String referencia, PedidoBalcaoController controller) {
        this.endereco = new Endereco(logradouro, numero, bairro, cidade, complemento, referencia);
        this.controller = controller;
    }
    
    /**
     * Expects getBairro() and getCidade() to be non-null, since their names are read directly for
     * the second line.
     */
    public AddressDelivery create() {
        VBox addressBox = new VBox();
        // Linha 1: Logradouro, número, complemento – Ref: referência
        String logradouro = endereco.getLogradouro() + ", " + endereco.getNumero() + (endereco.getComplemento() != null ? " " + endereco.getComplemento() : "") + 
        (endereco.getReferencia() != null && !endereco.getReferencia().isEmpty() ? "  – Ref: " + endereco.getReferencia() : "");
        // With logradouro "Rua A", numero "10", complemento null and referencia "Loja", the first
        // line reads "Rua A, 10  – Ref: Loja"; an empty referencia drops the Ref part.
        Label enderecoLabel = createLabel(logradouro, "-fx-font-size: 18px; -fx-text-fill: #333; -fx-font-weight: bold;");
        addressBox.getChildren().add(enderecoLabel);
        // Linha 2: Bairro – Cidade
        String cidadeBairro = endereco.getBairro().getNome() + " – " + endereco.getCidade().getNome();
        Label cidadeLabel = createLabel(cidadeBairro, "-fx-font-size: 14px; -fx-text-fill: #333;");
        addressBox.getChildren().add(cidadeLabel);
        // Linha 3: Taxa de entrega (formatada como moeda)
        if (endereco.getTaxaEntrega() != null) {
            // A pt-BR currency formatter writes 5.5 as R$ 5,50; without a fee the third line is
            // left out entirely.
            NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
            String taxa = formatter.format(endereco.getTaxaEntrega());
            Label taxaLabel = createLabel("Taxa de entrega: " + taxa, "-fx-font-size: 14px; -fx-text-fill: #666; -fx-font-weight: bold;");
            addressBox.getChildren().add(taxaLabel);
        }
        // Ícone de check
        this.checkIcon = createLabel("✓", "-fx-font-size: 30px; -fx-text-fill:white; -fx-font-weight: bold;");
        checkIcon.setVisible(false); // Inicialmente invisível
        // Layout horizontal para conteúdo + ícone
        HBox container = new HBox(20);
        container.setAlignment(Pos.CENTER_LEFT);
        // Adicionar componentes
        HBox.setHgrow(addressBox, Priority.ALWAYS);
        // addressBox takes all spare width, which pushes the check mark to the right edge.
        container.getChildren().addAll(addressBox, checkIcon);        
        // Configurar estilo inicial
        setStyle(DEFAULT_STYLE);
        setCursor(Cursor.HAND);
        // Eventos de interação
        setOnMouseEntered(e -> {
            // Hover is ignored while selected so it cannot overwrite SELECTED_STYLE.
            if (!isSelected) {
                setStyle(HOVER_STYLE);
            }
        });
        setOnMouseExited(e -> {
            if (!isSelected) {
                setStyle(DEFAULT_STYLE);
            }
        });
        // Listener para mudanças no endereço selecionado
        controller.enderecoCorrente.addListener((obs, old, newVal) -> {
            // Every change of enderecoCorrente reaches each listening card, so selecting one card
            // also resets whichever card was selected before.
            isSelected = Objects.equals(newVal, this.endereco);
            // Atualizar visibilidade do ícone
            checkIcon.setVisible(isSelected);            
            // Atualizar estilo conforme o estado de seleção
            if (isSelected) {
                setStyle(SELECTED_STYLE);
                setCursor(Cursor.DEFAULT);
                // Mudar cor dos textos para branco quando selecionado
                addressBox.getChildren().forEach(node -> {
                    if (node instanceof Label) {
                        ((Label) node).setStyle(((Label) node).getStyle().replace("#333", "white").replace("#666", "white"));
                    }
                });
            } else {
                setStyle(DEFAULT_STYLE);
                setCursor(Cursor.HAND);
                // Restaurar cores originais dos textos
                addressBox.getChildren().forEach(node -> {
                    // Restores dark text by replacing white with #333 in each label's style.
                    if (node instanceof Label) {
                        ((Label) node).setStyle(((Label) node).getStyle()
                            .replace("white", "#333"));
                    }
                });
            }
        });
        // Evento de clique
        setOnMouseClicked(e -> {
            // Clicking the already selected card does nothing.
            if (!isSelected) {
                carregarEndereco();
            }
        });
        getChildren().add(container);
        return this;
    }
    
    public void carregarEndereco() {
        // Setting the shared property is what triggers the listeners registered in create() on
        // every card.
        this.controller.enderecoCorrente.setValue(this.endereco);
    }
    
    private Label createLabel(String text, String style) {
        Label label = new Label(text);
        label.setStyle(style);
        return label;
    }
    
    public Endereco getEndereco() {
        return this.endereco;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AddressDelivery)) return false;
        AddressDelivery that = (AddressDelivery) o;
        return Objects.equals(endereco, that.endereco);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(endereco);
    }
}
