/*
 * Builds the header row of an order card as a JavaFX HBox: a red badge with the table number, the
 * item count, a spacer that grows, and the total at the right edge. The constructor finds the
 * table through SessaoController.defaultDao.mesaDao using the order's table id, so that DAO must
 * be ready before a header is built. The caller passes in the count and the already formatted
 * total.
 */
package com.rallato.controllers.kiosk;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

/**
 * Cabeçalho do card de comanda: número da comanda, quantidade de itens e total.
 */
public class CardComandaHeader extends HBox {

    /**
     * Stored only so getPedido can return it; the labels are set once and are not refreshed if the
     * order changes later.
     */
    private final Pedido pedido;

    public CardComandaHeader(Pedido pedido, int quantidadeItens, String totalFormatado) {
        this.pedido = pedido;

        // Border widths run top, right, bottom, left, so only a 1px red line under the row is
        // drawn.
        setStyle("-fx-background-color: #ffffff; " +
                "-fx-border-color: rgb(208, 52, 44); " +
                "-fx-border-width: 0 0 1 0; ");
        setPadding(new Insets(10, 15, 10, 15));
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(15);

        // Label identificação (COMANDA 123)
        Label badge = new Label("COMANDA " + SessaoController.defaultDao.mesaDao.mesaPorID(pedido.getId_mesa()).getNumero_mesa());
        badge.setStyle("-fx-background-color: rgb(208, 52, 44); " +
                "-fx-text-fill: white; " +
                "-fx-padding: 5 10 5 10; " +
                "-fx-background-radius: 4;");
        badge.setFont(Font.font("System", FontWeight.BOLD, 13));

        // The count is printed as given, e.g. 3 becomes "3 itens".
        Label itensLabel = new Label(quantidadeItens + " itens");
        itensLabel.setStyle("-fx-text-fill: #666; -fx-font-size: 12;");

        // Espaçador que empurra o valor total para o lado direito
        HBox espacador = new HBox();
        HBox.setHgrow(espacador, Priority.ALWAYS);

        Label totalLabel = new Label(totalFormatado);
        totalLabel.setStyle("-fx-text-fill: #333; -fx-font-weight: bold; -fx-font-size: 14;");

        getChildren().addAll(badge, itensLabel, espacador, totalLabel);
    }

    public Pedido getPedido() {
        return pedido;
    }
}
