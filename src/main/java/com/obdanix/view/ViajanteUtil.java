/*
 * Builds a fixed-height card for one order item: name, quantity with unit price, line total and a
 * remove button. The card's node id is the item hash. The remove action reaches into the screen's
 * controller, drops the matching card from its grid, removes the item from its list and recomputes
 * the total label. As a result, the card, the grid and the controller's item list must stay in
 * step.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.ViajanteControllerScreen3;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

public class ViajanteUtil
{
	/**
	 * A JavaFX node has only one parent, so a second createCardItem call on the same instance
	 * moves this icon onto the newest button.
	 */
	FontAwesomeIconView trashIcon = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
	String id = "";
	Pedido_item item;
	VBox pai;
	ViajanteControllerScreen3 screen;

	public ViajanteUtil(Pedido_item item, VBox pai, ViajanteControllerScreen3 screen)
	{
		this.item = item;
		this.pai = pai;
		this.screen = screen;
		// The hash is kept here and also set as the card's id; the remove handler finds the card
		// in the grid by comparing against it.
		this.id = item.getHash();
		trashIcon.setSize("20");
		trashIcon.setFill(Paint.valueOf("ff4141"));

	}

	public HBox createCardItem()
	{
		HBox box = new HBox();
		box.setId(item.getHash());
		box.setPadding(new Insets(0, 0, 0, 10));
		box.setMinHeight(62);
		box.setMaxHeight(62);
		box.setStyle("-fx-border-color: #ccc; -fx-background-radius: 5; -fx-border-radius: 5; -fx-background-color: #fff");
		//Coluna coluna1
		VBox coluna1 = new VBox();
		coluna1.setAlignment(Pos.CENTER_LEFT);
		Label nome = new Label(item.getProduto());
		nome.setStyle("-fx-font-weight: bold;");

		HBox precoDetail = new HBox();
		precoDetail.setSpacing(5);
		
		Label preco = new Label(OUtils.formataParaMoeda(item.getPreco()));		
		Label quantidade = new Label(item.getQuantidade().toString() + " x");
		
		precoDetail.getChildren().addAll(quantidade, preco);
		
		coluna1.getChildren().addAll(nome, precoDetail);
		// The name column takes all spare width. The total column prefers 100 and the button is
		// fixed at 61.
		HBox.setHgrow(coluna1, Priority.ALWAYS);

		//Coluna coluna2
		VBox coluna2 = new VBox();
		coluna2.setPrefWidth(100);
		coluna2.setAlignment(Pos.CENTER);
		Label total = new Label(OUtils.formataParaMoeda(item.getTotal()));
		total.setStyle("-fx-font-weight: bold;");
		coluna2.getChildren().add(total);
		//Coluna remover
		JFXButton btnRemove = new JFXButton("");
		btnRemove.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		btnRemove.setPrefHeight(89);
		btnRemove.setGraphic(trashIcon);
		btnRemove.setRipplerFill(Paint.valueOf("#ff3939"));
		btnRemove.setMinWidth(61);
		btnRemove.setPrefWidth(61);
		btnRemove.setMaxWidth(61);
		btnRemove.setOnAction(evt ->
		{
			// Removes the first grid child whose id equals the stored hash, then the item, then
			// sums the remaining totals. For example, totals 10.00 and 5.50 minus the 10.00 item
			// give 5.50. An empty list reduces to nothing, so the label shows zero.
			screen.ctrl.gridItens.getChildren().remove(screen.ctrl.gridItens.getChildren().stream().filter(p -> p.getId().equals(id)).findFirst().get());
			screen.ctrl.itens.remove(item);
			screen.ctrl.lblTotal.setText(OUtils.formataParaMoeda(screen.ctrl.itens.stream().map(m -> m.getTotal()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO)));

		});

		box.getChildren().addAll(coluna1, coluna2, btnRemove);
		return box;
	}

}
