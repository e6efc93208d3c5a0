/*
 * Builds a summary card for one past order: its number, opening date and time, a one-line item
 * summary fetched from the database, its total, and a button that hands the order back through a
 * callback. The no-argument constructor creates, lays out and styles the widgets; setPedidoData
 * then fills them, and the Pedido constructor calls it right away. Each setPedidoData call runs
 * one SQL query through SessaoController.defaultDao to build the summary. The getters read back
 * the stored id and the label texts, so they reflect the last setPedidoData call.
 */
package com.obdanix.controller.components;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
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

public class CardPedidoHistorico extends VBox {

    private Label lblPedidoId;
    private Label lblDataHora;
    private Label lblResumoItens;
    private Label lblTotal;
    private Button btnReaproveitar;

    private Pedido pedido;
    /**
     * Set by setOnReaproveitar; while null the button does nothing.
     */
    private Consumer<Pedido> onReaproveitar;
    /**
     * Stored apart from pedido so getPedidoId works on cards filled through setPedidoData alone.
     */
    private int pedidoId;

    public CardPedidoHistorico() {
        // Labels and button must exist before setupLayout places them in rows.
        initializeComponents();
        setupLayout();
        setupStyles();
        setupHoverEffect();
    }
    
    public CardPedidoHistorico(Pedido pedido) {
        // Runs the widget setup first, so setPedidoData has labels to write into.
        this();
        this.pedido = pedido;
        setPedidoData(pedido.getId_pedido(), pedido.getDt_abertura(), pedido.getTotal_pedido());
    }

    private void initializeComponents() {
        // ID do pedido (negrito)
        lblPedidoId = new Label();
        lblPedidoId.setFont(Font.font("System", FontWeight.BOLD, 14));
        lblPedidoId.setStyle("-fx-text-fill: #111827;");

        // Data e hora
        lblDataHora = new Label();
        lblDataHora.setFont(Font.font("System", 12));
        lblDataHora.setStyle("-fx-text-fill: #94a3b8;");

        // Resumo dos itens (cinza, multi-linha)
        lblResumoItens = new Label();
        lblResumoItens.setFont(Font.font("System", 13));
        lblResumoItens.setStyle("-fx-text-fill: #64748b;");
        lblResumoItens.setWrapText(true);
        // Unbounded max width lets the wrapped summary span the card instead of its own text
        // width.
        lblResumoItens.setMaxWidth(Double.MAX_VALUE); // Permite quebra de linha completa

        // Total
        lblTotal = new Label();
        lblTotal.setFont(Font.font("System", FontWeight.BOLD, 14));
        lblTotal.setStyle("-fx-text-fill: #0f766e;");

        // Botão Reaproveitar
        btnReaproveitar = new Button("↻ Reaproveitar");
        btnReaproveitar.setFont(Font.font("System", 12));
        btnReaproveitar.setStyle("""
            -fx-background-color: #ffffff;
            -fx-border-color: #e2e8f0;
            -fx-border-radius: 5;
            -fx-background-radius: 5;
            -fx-text-fill: #111827;
            -fx-font-weight: bold;
            -fx-padding: 7 12 7 12;
            -fx-cursor: hand;
        """);
        btnReaproveitar.setOnAction(e -> {
            if (onReaproveitar != null) {
                // pedido is null when the card was built with the no-argument constructor, so the
                // callback then receives null.
                onReaproveitar.accept(pedido);
            }
        });
    }

    private void setupLayout() {
        this.setSpacing(8);
        this.setPadding(new Insets(12, 12, 12, 12));
        this.setPrefWidth(320);

        // Header: ID à esquerda, data à direita
        HBox headerRow = new HBox(10);
        headerRow.setAlignment(Pos.CENTER_LEFT);
        Region headerSpacer = new Region();
        // The growing spacer pushes the date to the right edge; the footer uses the same trick for
        // the button.
        HBox.setHgrow(headerSpacer, Priority.ALWAYS);
        headerRow.getChildren().addAll(lblPedidoId, headerSpacer, lblDataHora);

        // Footer: Total à esquerda, botão à direita
        HBox footerRow = new HBox(10);
        footerRow.setAlignment(Pos.CENTER_LEFT);
        Region footerSpacer = new Region();
        HBox.setHgrow(footerSpacer, Priority.ALWAYS);
        footerRow.getChildren().addAll(lblTotal, footerSpacer, btnReaproveitar);

        // Adicionar tudo na ordem
        this.getChildren().addAll(headerRow, lblResumoItens, footerRow);
    }

    private void setupStyles() {
        this.setStyle("""
            -fx-background-color: #f8fafc;
            -fx-border-color: transparent;
            -fx-border-radius: 8;
            -fx-background-radius: 8;
        """);
    }

    private void setupHoverEffect() {
        // Hover adds a lighter background and the hand cursor; exit restores the base style of
        // setupStyles.
        this.setOnMouseEntered(e -> {
            this.setStyle("""
                -fx-background-color: #f1f5f9;
                -fx-border-color: transparent;
                -fx-border-radius: 8;
                -fx-background-radius: 8;
                -fx-cursor: hand;
            """);
        });

        this.setOnMouseExited(e -> {
            this.setStyle("""
                -fx-background-color: #f8fafc;
                -fx-border-color: transparent;
                -fx-border-radius: 8;
                -fx-background-radius: 8;
            """);
        });
    }

    // Métodos públicos para configurar dados
    public void setPedidoData(int pedidoId, Date dataHora, BigDecimal total) {
        this.pedidoId = pedidoId;
        // Sums quantities per product for this order, keeps at most ten products, and joins them
        // sorted by name. Whole sums print as integers, others have trailing zeros trimmed: Coca 2
        // and Pizza 1 + 0.5 give "2x Coca, 1.5x Pizza".
        final String resumoItens = SessaoController.defaultDao.pedidoItemService.CustomQueryString("""
            SELECT GROUP_CONCAT(
                CONCAT(CASE
                    -- se qtd é inteira, exibe só o inteiro
                    WHEN sub.quantidade = FLOOR(sub.quantidade)
                      THEN CAST(FLOOR(sub.quantidade) AS CHAR)
                    -- caso contrário, exibe o valor completo (com decimais)
                    ELSE TRIM(TRAILING '0' FROM TRIM(TRAILING '.' FROM CAST(sub.quantidade AS CHAR)))
                  END, 'x ', produto) 
                ORDER BY produto 
                SEPARATOR ', '
            ) AS resumo_itens
            FROM (
                SELECT SUM(pi.quantidade) as quantidade, pi.produto 
                FROM pedido_item pi 
                WHERE pi.id_pedido = """ + pedidoId + """

                GROUP BY pi.produto 
                LIMIT 10
            ) sub;""");

        lblPedidoId.setText("Pedido #" + pedidoId);
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Shows the order's opening time as day/month/year hours:minutes.
        lblDataHora.setText(formatter.format(dataHora));
        lblResumoItens.setText(resumoItens);
        // Under a locale that writes a dot, 12.5 becomes "R$ 12.50", then "R$ 12,50"; no thousands
        // separator is added.
        lblTotal.setText(String.format("R$ %.2f", total).replace(".", ","));
    }

    public void setOnReaproveitar(Consumer<Pedido> callback) {
        this.onReaproveitar = callback;
    }

    public int getPedidoId() {
        return pedidoId;
    }

    public String getResumoItens() {
        // Returns the label text, i.e. the last query result.
        return lblResumoItens.getText();
    }

    public String getTotal() {
        return lblTotal.getText();
    }
}
