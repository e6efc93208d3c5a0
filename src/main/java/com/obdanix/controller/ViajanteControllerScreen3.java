/*
 * Runs the item step of a traveling-sales order. Pressing Enter in the product field lists
 * matches, and clicking one stores it in produto and pre-fills price and quantity. addItem then
 * turns the fields into a Pedido_item, shows it as a card in gridItens and appends it to
 * ctrl.itens. validacoes checks that list before the order moves on. All screen state is read and
 * written through the shared ViajanteController fields, and a product must be picked from the
 * search before addItem will add anything.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.view.ViajanteUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;

public class ViajanteControllerScreen3 {

	public ViajanteController ctrl;

	/**
	 * Set only when a search result is clicked; it stays null until then, and addItem refuses to
	 * add an item without it.
	 */
	private Produto produto;
	private BigDecimal quantidade;
	private BigDecimal preco;

	public ViajanteControllerScreen3(ViajanteController controller) {
		ctrl = controller;
		// The currency mask on the price field is applied on a later pass of the JavaFX
		// application thread, not directly in the constructor.
		Platform.runLater(() -> {
			MaskFieldUtil.monetaryField(ctrl.txtPreco);
		});
	}

	/**
	 * An empty list means the step is valid; each string is a message to show the user.
	 */
	public List<String> validacoes() {
		List<String> saida = new ArrayList<>();

		if (ctrl.itens.size() == 0) {
			saida.add("Adicione ao menos um produto!");
		}
		
		if(ctrl.itens.size() >= 1) {
			BigDecimal somaTotal = ctrl.itens.stream().map(item -> item.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
			// Example: items summing to 150 against an order total of 120 open the confirmation,
			// and answering "Não" adds the blocking message while "Sim" lets the excess through.
			if(somaTotal.compareTo(SessaoController.pedidoViajante.getTotal_pedido()) > 0) {
				if(somaTotal.compareTo(SessaoController.pedidoViajante.getTotal_pedido()) > 0) {
					boolean confirmar = MetreMessage.dialogConfirm("ATENÇÃO!!", "Soma total dos itens está maior que o valor do Pedido!\nDeseja Continuar?", null, null, "Sim", "Não");
					if (!confirmar) {
						saida.add("Corrija o valor informado");
					}
				}
			}
		}
		
		return saida;
	}

	public void addItem() {

		if(ctrl.txtPreco.getText().isEmpty()) {
			MetreMessage.dialogAlert("Informe o preço!", null, null);
			return;
		}
		
		// Converts the masked Brazilian format to BigDecimal syntax, so "1.234,56" loses its
		// thousands dot and becomes "1234.56".
		BigDecimal preco = new BigDecimal(ctrl.txtPreco.getText().replace(".", "").replace(",", "."));

		BigDecimal quantidade;
		try {
			quantidade = new BigDecimal(ctrl.txtQuantidade.getText());
		} catch (Exception e) {
			MetreMessage.dialogAlert("Informe uma quantidade válida!", null, null);
			return;
		}

		if (produto == null || produto.getId_produto() == null) {
			MetreMessage.dialogAlert("Informe o produto!", null, null);
			return;
		}

		Pedido_item item = new Pedido_item();
		// The id is the number of cards already in the grid, so the first item gets 0; the hash is
		// a random UUID string.
		item.setId_pedido_item(ctrl.gridItens.getChildren().size());
		item.setId_produto(produto.getId_produto());
		item.setProduto(produto.getDescricao());
		item.setPreco(preco);
		item.setQuantidade(quantidade);
		// Line total is price times quantity, so 1234.56 × 2 gives 2469.12.
		item.setTotal(preco.multiply(quantidade));
		item.setHash(UUID.randomUUID().toString());

		ctrl.gridItens.getChildren().add(new ViajanteUtil(item, ctrl.gridItens, this).createCardItem());
		ctrl.itens.add(item);

		ctrl.txtQuantidade.setText("");
		ctrl.txtProduto.setText("");
		ctrl.txtPreco.setText("");
		
		// The displayed total is recomputed from every item in the list, or zero if the list is
		// empty.
		ctrl.lblTotal.setText(OUtils.formataParaMoeda(ctrl.itens.stream().map(i -> i.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));
	}

	public void pesquisasrProduto(KeyEvent event) {
		// A search runs only on Enter with at least two characters; any other key or shorter text
		// hides the result panel.
		if (event.getCode() == KeyCode.ENTER && ctrl.txtProduto.getText().length() >= 2) {
			// Earlier results are cleared so each search shows only its own matches.
			ctrl.resultProdutos.getChildren().clear();
			// single quotes are doubled so the text stays inside the SQL literal
			String desc = ctrl.txtProduto.getText().replace("'", "''");
			List<Produto> produtos = SessaoController.defaultDao.produtoService
					.customSelect("Select id_produto, descricao, preco from produto p where p.descricao like '%" + desc + "%'");
			produtos.forEach(produto -> {
				VBox vb = new VBox();
				vb.setStyle("-fx-border-color: #ccc; -fx-border-width: 0 0 1 0; -fx-padding: 5px");
				vb.setPrefHeight(50);
				vb.hoverProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
					// The bg-white style class is added while the pointer is over the row and
					// removed when it leaves.
					if (newValue) {
						vb.getStyleClass().add("bg-white");
					} else {
						vb.getStyleClass().remove("bg-white");
					}
				});
				Label produtod = new Label(produto.getDescricao().toUpperCase());
				produtod.setStyle("-fx-font-size: 14px; -fx-text-fill: black; -fx-font-weight: bold;");
				Label cod = new Label("#" + produto.getId_produto());
				cod.setStyle("-fx-font-size: 13px; -fx-text-fill: black;");
				vb.getChildren().addAll(produtod, cod);

				vb.setOnMouseClicked(mouseEvent -> {
					// Clicking a row selects that product, hides the list, pre-fills price and a
					// quantity of 1, and moves focus to quantity for editing.
					this.produto = produto;
					ctrl.scrollProduto.setVisible(false);
					ctrl.txtProduto.setText(produto.getDescricao());
					ctrl.txtPreco.setText(produto.getPreco().toString());
					ctrl.txtQuantidade.setText("1");
					ctrl.txtQuantidade.requestFocus();
				});

				ctrl.resultProdutos.getChildren().add(vb);

			});
			ctrl.scrollProduto.setVisible(true);

		} else {
			ctrl.scrollProduto.setVisible(false);
		}
	}
}
