/*
 * A clickable product tile for the scale screen. It shows the product description and, at
 * construction, prepares one Pedido_item with quantity one, price, cost, service fee, and the
 * session's waiter, sector and machine. A primary-button press and release that moves no more than
 * 5 pixels counts as a click. It stamps the item with the current time, puts it in the
 * controller's static itemShortcut and sets adicionalOpened to false. A press that turns into a
 * drag adds nothing.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.NovaBalancaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

public class ProdutoCard extends VBox {

    private Produto produto;
    private NovaBalancaController controller;
    /**
     * Built once by criarPedidoItem in the constructor, so every click hands the same object to
     * itemShortcut and only its date changes.
     */
    private Pedido_item item;
    private double initialClickX;
    private double initialClickY;
    private boolean isDragging;

    public ProdutoCard(Produto produto, NovaBalancaController controller) {
        this.produto = produto;
        this.controller = controller;
        setPrefHeight(100);
        setPrefWidth(350);
        setPadding(new Insets(0, 5, 0, 5));
        setStyle("-fx-background-color:  #03A9F4; -fx-border-radius: 10; -fx-background-radius: 10");

        setOnMousePressed(event -> {
            if (event.getButton() == MouseButton.PRIMARY) {
                initialClickX = event.getSceneX();
                initialClickY = event.getSceneY();
                isDragging = false;
            }
        });

        setOnMouseDragged(event -> {
            // The threshold is strictly more than 5 scene pixels on either axis. A 6-pixel move
            // counts as a drag, while exactly 5 still counts as a click.
            if (Math.abs(event.getSceneX() - initialClickX) > 5 || Math.abs(event.getSceneY() - initialClickY) > 5) {
                isDragging = true;
            }
        });

        setOnMouseReleased(event -> {
            if (!isDragging && event.getButton() == MouseButton.PRIMARY) {
                item.setDt_pedido(new Date());
                NovaBalancaController.itemShortcut = item;
                controller.adicionalOpened.set(false);
            }
            // Reset after every release, including other mouse buttons, so the next press starts
            // with no drag recorded.
            isDragging = false;
        });

        Label text = new Label(produto.getDescricao());
        text.setStyle("-fx-font-size: 13px; -fx-font-weight: bolder; -fx-text-fill: white;");
        text.setWrapText(true);
        text.setTextAlignment(TextAlignment.CENTER);
        setAlignment(Pos.CENTER_LEFT);
        getChildren().add(text);

        criarPedidoItem(produto);
    }

    private void criarPedidoItem(Produto produto) {
        item = new Pedido_item();
        if (SessaoController.parametrosLocais.getSetor() != null) {
            item.setId_setor(SessaoController.parametrosLocais.getSetor());
        }
        item.setBalanca(false);
        item.setDt_pedido(new Date());
        item.setEvento(produto.getEvento());
        // Uses the waiter's display name when present and falls back to the user login otherwise.
        item.setGarcon(SessaoController.garconCorrente.getNome() != null ? SessaoController.garconCorrente.getNome() : SessaoController.garconCorrente.getUsuario());
        item.setId_produto(produto.getId_produto());
        item.setId_usuario(SessaoController.garconCorrente.getId_usuario());
        item.setNome_produto(produto.getDescricao());
        item.setPreco(produto.getPreco());
        item.setProduto(produto.getDescricao());
        item.setQuantidade(BigDecimal.ONE);
        item.setSituacao("Pedido");
        item.setTransferido(false);

        // Average cost is used only when it is set and above zero. For example, a custo_medio of 0
        // and a custo of 4.20 give 4.20.
        BigDecimal custo = (produto.getCusto_medio() != null && !(produto.getCusto_medio().doubleValue() <= 0.0)) ? produto.getCusto_medio() : produto.getCusto();
        // Only a positive cost is scaled. With quantity one, the value stays the same.
        if (custo.doubleValue() > 0.0) {
            custo = custo.multiply(item.getQuantidade());
        }

        item.setCusto(custo);
        item.setTotal(item.getQuantidade().multiply(item.getPreco()));
        if (produto.getIncide_taxa_servico()) {
            // The fee is total times the rate, divided by 100 and truncated to 3 decimals. A total
            // of 25.00 at a rate of 10 gives 2.500, and 3.33333 would become 3.333.
            item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico()).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
            item.setIncide_taxa_servico(true);
        } else {
            item.setTaxa_servico_valor(BigDecimal.ZERO);
            item.setIncide_taxa_servico(Boolean.FALSE);
        }
        // Records the machine as its IP and computer name joined by " = ".
        item.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
    }
}
