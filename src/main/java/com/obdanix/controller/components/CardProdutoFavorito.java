/*
 * Shows one frequently ordered product as a compact row: its name with quantity, a relative age of
 * its last order, and an add button that passes the Pedido_item to a callback. The constructor
 * creates the final labels and button, then lays them out, applies the base style and hover
 * handlers, and fills the text from the item once. Quantity and age are formatted locally from the
 * item's BigDecimal and Date, with no database access.
 */
package com.obdanix.controller.components;

import com.obdanix.ECF.model.Pedido_item;

import java.math.BigDecimal;
import java.util.Date;
import java.util.function.Consumer;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Card compacto para produtos favoritos.
 * Design limpo sem borda.
 */
public class CardProdutoFavorito extends VBox {

    private final Label lblProduto;
    private final Label lblQuantidade;
    private final Label lblUltimoPedido;
    private final Button btnPedirNovamente;

    private Pedido_item item;
    /**
     * Null until setOnPedirNovamente is called; the button then ignores clicks.
     */
    private Consumer<Pedido_item> onPedirNovamente;

    public CardProdutoFavorito(Pedido_item item) {
        this.item = item;

        lblProduto = new Label();
        lblProduto.setFont(Font.font("System", FontWeight.BOLD, 14));
        lblProduto.setStyle("-fx-text-fill: #111827;");
        lblProduto.setWrapText(true);
        lblProduto.setMaxWidth(Double.MAX_VALUE);

        lblQuantidade = new Label();
        lblQuantidade.setFont(Font.font("System", FontWeight.BOLD, 12));
        lblQuantidade.setStyle("-fx-text-fill: #64748b;");

        lblUltimoPedido = new Label();
        lblUltimoPedido.setFont(Font.font("System", 12));
        lblUltimoPedido.setStyle("-fx-text-fill: #94a3b8;");

        btnPedirNovamente = new Button("+ Adicionar");
        btnPedirNovamente.setFont(Font.font("System", 12));
        btnPedirNovamente.setStyle("""
            -fx-background-color: #0f766e;
            -fx-text-fill: white;
            -fx-font-weight: bold;
            -fx-background-radius: 6;
            -fx-padding: 2 4 2 4;
            -fx-cursor: hand;
        """);
        btnPedirNovamente.setOnAction(e -> {
            if (onPedirNovamente != null) {
                onPedirNovamente.accept(item);
            }
        });

        // Runs after all four widgets exist, since setupLayout adds them to rows.
        setupLayout();
        setupStyles();
        setupHoverEffect();
        // Filled last and only once; later changes to the item do not refresh the labels.
        setItemData(item);
    }

    private void setupLayout() {
        // Layout vertical sem espaçamento
        this.setSpacing(0);
        this.setPadding(new Insets(10, 12, 10, 12));
        this.setPrefWidth(320);

        // Linha do nome do produto e quantidade juntos
        HBox produtoRow = new HBox(4);
        produtoRow.setAlignment(Pos.CENTER_LEFT);
        produtoRow.getChildren().addAll(lblProduto, lblQuantidade);

        // Container do texto (produto com quantidade + último pedido)
        VBox textBox = new VBox(2);
        textBox.setAlignment(Pos.CENTER_LEFT);
        textBox.getChildren().addAll(produtoRow, lblUltimoPedido);
        // Text and spacer both grow, which keeps the button at the right edge.
        HBox.setHgrow(textBox, Priority.ALWAYS);

        // Spacer para empurrar botão à direita
        Region spacer = new Region();
        HBox.setHgrow(spacer, Priority.ALWAYS);

        // Layout horizontal: texto à esquerda, botão à direita
        HBox root = new HBox(10);
        root.setAlignment(Pos.CENTER_LEFT);
        root.getChildren().addAll(textBox, spacer, btnPedirNovamente);

        this.getChildren().add(root);
    }

    private void setupStyles() {
        // Design limpo sem borda, estilo lista
        this.setStyle("""
            -fx-background-color: #f8fafc;
            -fx-border-color: transparent;
            -fx-border-radius: 8;
            -fx-background-radius: 8;
        """);
    }

    private void setupHoverEffect() {
        this.setOnMouseEntered(e -> {
            this.setStyle("""
                -fx-background-color: #f1f5f9;
                -fx-border-color: transparent;
                -fx-border-radius: 8;
                -fx-background-radius: 8;
                -fx-cursor: hand;
            """);
        });

        // Exit re-applies the base style through setupStyles.
        this.setOnMouseExited(e -> setupStyles());
    }

    private void setItemData(Pedido_item item) {
        lblProduto.setText(item.getProduto());
        lblQuantidade.setText("×" + formatQuantidade(item.getQuantidade()));
        lblUltimoPedido.setText(formatTempoRelativo(item.getDt_pedido()));
    }

    /**
     * A missing quantity shows as 0. For example 2.00 becomes "2" and 1.50 becomes "1.5";
     * toPlainString keeps 10.00 as "10" rather than the "1E+1" scientific form.
     */
    private String formatQuantidade(BigDecimal quantidade) {
        if (quantidade == null) {
            return "0";
        }
        // Remove zeros decimais à direita (ex.: 1x, não 1.00x)
        return quantidade.stripTrailingZeros().toPlainString();
    }

    private String formatTempoRelativo(Date data) {
        if (data == null) {
            return "sem histórico";
        }

        // A future date is clamped to zero elapsed time.
        long diffMillis = Math.max(0, new java.util.Date().getTime() - data.getTime());
        // Whole days, at least one: an order three hours old reads "há 1 dia".
        long dias = Math.max(1, diffMillis / (1000L * 60 * 60 * 24));

        if (dias < 7) {
            return "há " + dias + " " + (dias == 1 ? "dia" : "dias");
        }

        // Weeks are floored: 10 days give "há 1 semana", 29 days "há 4 semanas".
        long semanas = dias / 7;
        if (dias < 30) {
            return "há " + semanas + " " + (semanas == 1 ? "semana" : "semanas");
        }

        // Months count 30 days each, with no years: 45 days give "há 1 mês", 400 days "há 13
        // meses".
        long meses = dias / 30;
        return "há " + meses + " " + (meses == 1 ? "mês" : "meses");
    }

    public void setOnPedirNovamente(Consumer<Pedido_item> callback) {
        this.onPedirNovamente = callback;
    }
}
