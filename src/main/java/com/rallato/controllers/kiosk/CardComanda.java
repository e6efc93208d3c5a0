/*
 * Renders one order as a small card that shows its table number, with a trash button that takes
 * the order off the kiosk controller. The constructor loads the table through the session DAO. It
 * then builds the styled box, the text, and a StackPane that holds the text at the bottom and the
 * button at the top right. The card's node id is the order id as a string; the remove button uses
 * that id to find and drop matching cards from the controller's scrollComandas container.
 */
package com.rallato.controllers.kiosk;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;

public class CardComanda extends HBox
{
	private final Pedido pedido;
	private final Mesa mesa;
	private final KioskController controller;
	private final Text texto;

	public CardComanda(Pedido pedido, KioskController controller)
	{
		this.controller = controller;
		this.pedido = pedido;
		this.mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());

		// This has to run before criarStackPane, which copies the minimum width set here.
		configurarCardComanda();
		texto = criarTextoMesa();
		StackPane stack = criarStackPane(texto);
		JFXButton button = criarBotaoRemover();
		StackPane.setAlignment(button, Pos.TOP_RIGHT);
		stack.getChildren().add(button);
		getChildren().add(stack);
	}

	private void configurarCardComanda()
	{
		setId(pedido.getId_pedido().toString());
		setStyle("-fx-background-color: rgba(0,0,0,0.6); -fx-background-radius: 0 0 10 10; -fx-border-radius: 0 0 10 10; -fx-border-color: white; -fx-border-width: 4 0 0 0");
		setMinWidth(130);
		setPrefWidth(130);
		setMinHeight(70);
		setPrefHeight(75);
		setMaxHeight(75);
		setAlignment(Pos.CENTER);
	}

	private Text criarTextoMesa()
	{
		Text texto = new Text(mesa.getNumero_mesa());
		texto.setStyle("-fx-font-size: 25px; -fx-font-weight: bold; -fx-text-fill: white; -fx-fill: white");
		return texto;
	}

	private StackPane criarStackPane(Text texto)
	{
		StackPane stack = new StackPane();
		stack.getChildren().add(texto);
		StackPane.setAlignment(texto, Pos.BOTTOM_CENTER);
		// Copies the card's minimum width of 130, which configurarCardComanda has already set.
		stack.setMinWidth(getMinWidth());
		stack.setMinHeight(70);
		stack.setPrefHeight(75);
		stack.setMaxHeight(75);
		return stack;
	}

	private JFXButton criarBotaoRemover()
	{
		JFXButton button = new JFXButton("x");
		button.setStyle("-fx-label-padding: 0; -fx-padding: 0");
		button.setMaxSize(38, 45);
		button.setMinSize(38, 45);
		button.setPrefSize(38, 45);
		// GRAPHIC_ONLY hides the "x" text, so only the trash icon is shown.
		button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		FontAwesomeIconView icon = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
		icon.setSize("25");
		icon.setFill(Paint.valueOf("fff"));
		button.setGraphic(icon);
		button.setOnAction(event -> {
			// First the order is removed from the loaded list, then every child whose id equals
			// this order's id, including this card. The null check skips children that have no id.
			controller.pedidosCarregados.remove(pedido);
			controller.scrollComandas.getChildren().removeIf(p -> p.getId() != null && p.getId().equals(pedido.getId_pedido().toString()));
		});
		return button;
	}

	public Pedido getPedido() {
		return pedido;
	}

	public Mesa getMesa() {
		return mesa;
	}
}
