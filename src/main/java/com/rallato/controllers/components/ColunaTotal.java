/*
 * Renders a table cell that ignores its own VBox item and reads the row's order item instead,
 * showing the formatted total in bold above a lighter line with the unit price and the product's
 * unit of measure. A single VBox holding both labels is built once per cell and reused on every
 * update.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.VBox;

public class ColunaTotal extends TableCell<Pedido_item, VBox> {

    private final VBox box = new VBox();
    private final Label total = new Label();
    private final Label preco = new Label();

    public ColunaTotal() {
        total.setStyle("-fx-font-weight: bolder; -fx-font-size: 13px;");
        preco.setStyle("-fx-font-weight: 300;  -fx-font-size: 11px; -fx-opacity: 0.7");

        box.getChildren().addAll(total, preco);
        box.setAlignment(Pos.TOP_RIGHT);

    }

    @Override
    protected void updateItem(VBox item, boolean empty) {
        super.updateItem(item, empty);
        // Empty cells, and cells not yet bound to a row that has an item, get no graphic, so a
        // recycled cell does not keep showing a previous row's values.
        if (empty || getTableRow() == null || getTableRow().getItem() == null) {
            setGraphic(null);
        } else {
            Pedido_item pedidoItem = (Pedido_item) this.getTableRow().getItem();
            total.setText(OUtils.formataParaMoeda(pedidoItem.getTotal()));
            preco.setText(OUtils.formataParaMoeda(pedidoItem.getPreco()) + " / " + SessaoController.defaultDao.produtoDao.getUnidadeMedidade(pedidoItem.getId_produto()));
            setGraphic(box);
        }
    }
}
