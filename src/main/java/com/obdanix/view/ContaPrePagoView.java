/*
 * Builds a touch grid of buttons for open prepaid accounts inside the controller's gridContas pane
 * and opens the entry screen when one is pressed. The constructor clears the grid, masks the
 * controller's input field to whole numbers, then loads open accounts and lays their buttons out
 * in rows. Pressing an account stores its record in LancamentoPrePagoController.conta, opens the
 * entry window and rebuilds the whole grid.
 */
package com.obdanix.view;

import com.jfoenix.controls.JFXButton;
import com.obdanix.paf.util.OUtils;
import com.obdanix.ECF.model.Conta_pre_pago;
import com.obdanix.controller.ContaPrePagoController;
import com.obdanix.controller.LancamentoPrePagoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

public class ContaPrePagoView {
	
	/**
	 * Shared controller whose gridContas pane and input field this view fills and configures.
	 */
	public ContaPrePagoController cpc;

	/**
	 * Any exception during setup is only printed, so the view can be left with a partly built
	 * grid.
	 */
	public ContaPrePagoView(ContaPrePagoController contaPrePagoController) {
		try {

			this.cpc = contaPrePagoController;

			startComponents();
			starData();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startComponents() {

		cpc.gridContas.getChildren().clear();
		MaskFieldUtil.mascaraNumeroInteiro(cpc.input);
	}

	public void starData() {
		// Clearing first lets this method be called again without duplicating buttons.
		cpc.gridContas.getChildren().clear();

		HBox linha = new HBox();
		linha.setAlignment(Pos.CENTER);
		linha.setPrefSize(800, 102);
		linha.setMaxHeight(102);
		linha.setSpacing(5);
		linha.setPrefWidth(3000);
		// Only open accounts (aberta = 1) are loaded, and they are ordered numerically by casting
		// numero, so "9" comes before "10".
		List<Conta_pre_pago> contas = SessaoController.defaultDao.contaPrePagoService
				.customSelect("Select * from Conta_pre_pago c where c.aberta = 1 ORDER BY  CAST(c.numero as UNSIGNED)  ASC");
		for (Conta_pre_pago conta : contas) {
			// A row holds at most ten buttons; the eleventh account starts a fresh row.
			if (linha.getChildren().size() == 10) {
				linha = new HBox();
				linha.setAlignment(Pos.CENTER);
				linha.setPrefSize(800, 102);
				linha.setMaxHeight(102);
				linha.setSpacing(5);
				linha.setPrefWidth(3000);
			}
			JFXButton but = criarButtonConta(conta);
			but.setRipplerFill(Paint.valueOf("ffffff"));
			HBox box = linha;
			HBox.setHgrow(but, Priority.ALWAYS);

			linha.getChildren().add(but);

			// With one account in total, its row is attached to the grid right away.
			if (contas.size() < 3 && contas.size() == 1) {
				cpc.gridContas.getChildren().add(linha);
			}

			// With two accounts, the first button attaches the row and continues; the second
			// button finds the row already present and is not attached again.
			if (contas.size() < 3 && contas.size() == 2 && cpc.gridContas.getChildren().indexOf(linha) == -1) {
				cpc.gridContas.getChildren().add(linha);
				continue;
			}

			// Otherwise a row is attached to the grid when it receives its third button and keeps
			// filling while it stays in the grid.
			if (linha.getChildren().size() == 3) {
				cpc.gridContas.getChildren().add(linha);
			}
		}

	}

	/**
	 * Builds one account button: credit or a lock icon at top right, the number in large type, and
	 * the client name below.
	 */
	public JFXButton criarButtonConta(Conta_pre_pago c) {

		JFXButton button = new JFXButton();

		button.setDisable(c.getBloqueada());

		button.setFocusTraversable(false);
		button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

		button.setPrefWidth(30000);
		button.setPrefHeight(102);

		button.setStyle("-fx-background-color: transparent; -fx-border-color: white; -fx-border-radius: 2px");

		VBox contet = new VBox();
		contet.setAlignment(Pos.CENTER);

		HBox valor = new HBox();
		valor.setAlignment(Pos.TOP_RIGHT);
		HBox.setHgrow(valor, Priority.ALWAYS);

		Label lblValor = new Label(OUtils.formataParaMoeda(c.getCredito()));
		lblValor.setStyle("-fx-font-size: 15px; -fx-font-weight: bold; -fx-text-fill: #979797");

		if (c.getBloqueada()) {
			FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.LOCK);
			valor.getChildren().add(check);
			button.setDisable(true);
		} else {
			valor.getChildren().add(lblValor);
		}

		contet.getChildren().add(valor);

		Label textConta = new Label(c.getNumero());
		textConta.setStyle("-fx-font-size: 35px; -fx-font-weight: bold; -fx-text-fill: white");
		contet.getChildren().add(textConta);

		HBox nomeCliente = new HBox();
		nomeCliente.setAlignment(Pos.BOTTOM_RIGHT);

		Label lblNome = new Label(c.getNome());
		lblNome.setStyle("-fx-font-size: 13px;  -fx-text-fill: #979797");

		nomeCliente.getChildren().add(lblNome);

		contet.getChildren().add(nomeCliente);

		button.setGraphic(contet);

		button.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				// Re-reads the open account by number, doubling any single quotes so the number
				// stays inside the SQL string literal.
				LancamentoPrePagoController.conta = SessaoController.defaultDao.contaPrePagoService
						.getByIDCustomQuery("Select * from Conta_pre_pago c where c.aberta = 1 and c.numero ='"
								+ String.valueOf(c.getNumero()).replace("'", "''") + "'", new Conta_pre_pago());

				Modulo.novaJanelaAnchorFullScreenResize(
						getClass().getResource("/fxml/LancamentoPrePagoFXML.fxml"));
				// The grid is rebuilt from the database after the window call returns, so credit
				// and lock changes appear.
				startComponents();
				starData();

			}
		});

		return button;
	}

	public void abrirConta() {

	}

}
