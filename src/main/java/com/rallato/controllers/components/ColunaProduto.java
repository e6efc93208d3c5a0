/*
 * A table cell that ignores its own VBox value and renders the row's Pedido_item as a bold
 * description above a quantity line. The unit for that line is looked up from produtoDao, and an
 * optional bordered message box follows. The nodes are built once in the constructor and reused as
 * the table recycles cells, so updateItem must add or remove the message box on every call.
 */
package com.rallato.controllers.components;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ColunaProduto extends TableCell<Pedido_item, VBox> {
    private final VBox vb;
    private final Label descricao;
    private final HBox qntH;
    private final Label qnt;

    private final HBox mensagemBox;
    private final Label mensagemLabel;

    private Boolean showActions;

    public ColunaProduto() {
        vb = new VBox();
        descricao = new Label();
        qntH = new HBox();
        qnt = new Label();

        mensagemBox = new HBox();
        mensagemLabel = new Label();

        vb.setSpacing(1);

        descricao.setStyle("-fx-font-weight: bolder; -fx-opacity: 0.9");
        qnt.setStyle("-fx-font-weight: bolder; -fx-font-size: 11px; -fx-opacity: 0.9;");
        mensagemLabel.setStyle("-fx-font-size: 12px; -fx-font-style: italic; -fx-padding: 2 5 2 5; -fx-border-color: #ccc; -fx-border-radius: 5px");

        qntH.getChildren().add(qnt);

        vb.getChildren().addAll(descricao, qntH);
        this.setOnMouseClicked(event -> System.out.println("CLICK"));
    }

    @Override
    protected void updateItem(VBox item, boolean empty) {
        super.updateItem(item, empty);
        // Empty cells, and rows that have no item yet, show nothing.
        if (empty || getTableRow() == null || getTableRow().getItem() == null) {
            setGraphic(null);
        } else {
            Pedido_item pedidoItem = (Pedido_item) getTableRow().getItem();
            descricao.setText(pedidoItem.getProduto().trim());
            // The quantity passes through OUtils.isInteiroReturn, and the unit is looked up by
            // product id through produtoDao on every update.
            qnt.setText(OUtils.isInteiroReturn(pedidoItem.getQuantidade()).toString() + " " + SessaoController.defaultDao.produtoDao.getUnidadeMedidade(pedidoItem.getId_produto()));
            if (!pedidoItem.getMensagem().isEmpty()) {
                // Removing the box before adding it back keeps exactly one message box at the
                // bottom, even when the same cell is updated repeatedly.
                if (vb.getChildren().contains(mensagemBox)) vb.getChildren().remove(mensagemBox);
                mensagemBox.getChildren().clear();
                // Occurrences of "||" are stripped from the message before it is shown.
                mensagemLabel.setText(pedidoItem.getMensagem().replace("||", ""));
                mensagemBox.getChildren().add(mensagemLabel);

                vb.getChildren().add(mensagemBox);
            } else {
                // Removing a child that is not present does nothing, so this is harmless for cells
                // that never showed a message.
                vb.getChildren().remove(mensagemBox);
            }
            setGraphic(vb);
        }
    }

}
