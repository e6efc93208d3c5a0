/*
 * Fills and drives the Pix receipts table of a TransacaoTEFController. The constructor binds each
 * column to a Pedido_recebimento_pix field and loads the recent records into the observable list
 * behind tblPix. Each row gets a status badge, a manual-receipt badge and a box of query, refund
 * and cancel buttons, enabled according to status and manual flag. Each button calls the Shipay
 * service for the current terminal with the row's order and shows the returned status. It then
 * writes that status into the record, persists it with mergenoreturn, and redraws the row through
 * updateObject.
 */
package com.obdanix.controller.external;

import com.jfoenix.controls.JFXButton;
import com.rallato.pix.ShipayOrder;
import com.rallato.pix.ShipayStatus;
import com.rallato.pix.ShypayRefund;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransacaoTEFController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.Date;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class TransacaoPixImp {

	/**
	 * Controller whose table and columns this class configures; they must already be injected when
	 * the constructor runs.
	 */
	TransacaoTEFController ctrl;
	/**
	 * Backing list of tblPix; the action handlers modify its elements in place.
	 */
	private ObservableList<Pedido_recebimento_pix> recebimentos = FXCollections.observableArrayList();

	public TransacaoPixImp(TransacaoTEFController controller) {

		this.ctrl = controller;

		ctrl.colPedidoPix.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getId_pedido().toString()));
		// Looks up the table number through the order's id_mesa, running one query each time the
		// cell value is computed.
		ctrl.colMesaPix.setCellValueFactory(cellData -> new SimpleStringProperty(SessaoController.defaultDao.mesaService.CustomQueryString("select numero_mesa from mesa where id_mesa = (select p.id_mesa from pedido p where p.id_pedido = " + cellData.getValue().getId_pedido() + " )")));
		ctrl.colOrderIdPix.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getOrder_id()));
		ctrl.colValorPix.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getValor())));
		ctrl.colValorRecebidoPix.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getValor_recebido())));
		ctrl.colDataPix.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataDataTime(cellData.getValue().getData())));
		// Badge and action columns hold whole nodes as cell values, rebuilt from the record each
		// time the cell value is requested, so a refresh reflects updated status.
		ctrl.colSituacaoPix.setCellValueFactory(cellData -> new SimpleObjectProperty(getLabelSituacao(cellData.getValue().getStatus())));
		ctrl.colManual.setCellValueFactory(cellData -> new SimpleObjectProperty(getLabelManual(cellData.getValue())));
		ctrl.colSituacaoPix.setCellValueFactory(cellData -> new SimpleObjectProperty(getLabelSituacao(cellData.getValue().getStatus())));
		ctrl.colActionPix.setCellValueFactory(cellData -> new SimpleObjectProperty(getBoxActions(cellData.getValue())));

		recebimentos.clear();
		// Keeps records whose data is on or after two days before now, compared as the text
		// produced by formataDataSQL, newest id first.
		recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoPixService.customSelect("SELECT * FROM pedido_recebimento_pix p where p.data >= '" + OUtils.formataDataSQL(OUtils.addDia(new Date(), -2)) + "' ORDER BY p.id_pedido_recebimento_pix desc", new Pedido_recebimento_pix()));
		ctrl.tblPix.setItems(recebimentos);
	}

	/**
	 * Case-insensitive mapping: approved is green, pending and refund_pending yellow, refunded
	 * red, any other status grey; the badge shows the raw status text, which must be non-null.
	 */
	private Label getLabelSituacao(String situacao) {

		StringBuilder saida = new StringBuilder("-fx-border-radius: 5; -fx-padding: 2 5 2 5; ");

		if (situacao.equalsIgnoreCase("approved")) {
			saida.append(" -fx-text-fill: #32CD32; -fx-background-color: rgba(50,205,50,0.3); -fx-border-color: #32CD32; ");
		} else if (situacao.equalsIgnoreCase("pending") || situacao.equalsIgnoreCase("refund_pending")) {
			saida.append(" -fx-text-fill: #FFD700; -fx-background-color: rgba(255,215,0,0.3); -fx-border-color: #FFD700; ");
		} else if (situacao.equalsIgnoreCase("refunded")) {
			saida.append(" -fx-text-fill: red; -fx-background-color: rgba(255,0,0,0.3); -fx-border-color: red; ");
		} else {
			saida.append(" -fx-text-fill: #708090; -fx-background-color: rgba(112,128,144,0.3); -fx-border-color: #708090; ");
		}

		Label output = new Label(situacao);
		output.setStyle(saida.toString());

		return output;
	}

	/**
	 * Badge reads "Sim" in green when the receipt was marked manual, "Não" in red otherwise.
	 */
	private Label getLabelManual(Pedido_recebimento_pix prp) {

		StringBuilder saida = new StringBuilder("-fx-border-radius: 5; -fx-padding: 2 5 2 5; ");

		if (prp.getRecebido_manual()) {
			saida.append(" -fx-text-fill: #32CD32; -fx-background-color: rgba(50,205,50,0.3); -fx-border-color: #32CD32; ");
		} else {
			saida.append(" -fx-text-fill: red; -fx-background-color: rgba(255,0,0,0.3); -fx-border-color: red; ");
		}

		Label output = new Label((prp.getRecebido_manual() ? "Sim" : "Não"));
		output.setStyle(saida.toString());

		return output;
	}

	private HBox getBoxActions(Pedido_recebimento_pix prp) {

		HBox saida = new HBox();

		JFXButton consulta = new JFXButton("");
		consulta.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		FontAwesomeIconView fa = new FontAwesomeIconView(FontAwesomeIcon.SEARCH);
		fa.setStyle("-fx-fill: white");
		consulta.setStyle("-fx-background-color: #56a4ff;");
		consulta.setPrefSize(30, 30);
		consulta.setGraphic(fa);
		consulta.setOnAction(consultarPix(prp));

		JFXButton estorno = new JFXButton("");
		estorno.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		FontAwesomeIconView fa1 = new FontAwesomeIconView(FontAwesomeIcon.UNDO);
		fa1.setStyle("-fx-fill: white");
		estorno.setStyle("-fx-background-color:#6A5ACD;");
		estorno.setPrefSize(30, 30);
		estorno.setGraphic(fa1);
		estorno.setOnAction(estornarPix(prp));

		JFXButton cancelar = new JFXButton("");
		cancelar.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		FontAwesomeIconView fa2 = new FontAwesomeIconView(FontAwesomeIcon.REMOVE);
		fa2.setStyle("-fx-fill: white");
		cancelar.setStyle("-fx-background-color: #FF0000");
		cancelar.setPrefSize(30, 30);
		cancelar.setGraphic(fa2);
		cancelar.setOnAction(cancelarPix(prp));

		// Checks run in order and later ones override earlier ones. Approved and not manual leaves
		// all three enabled; approved and manual leaves only query; pending ends with query and
		// cancel enabled; refund_pending and refunded leave only query.
		if (prp.getStatus().equalsIgnoreCase("pending") || prp.getStatus().equalsIgnoreCase("refunded") || prp.getStatus().equalsIgnoreCase("refund_pending") || prp.getRecebido_manual()) {
			estorno.setDisable(true);
			cancelar.setDisable(true);
		}
		// Runs after the block above, so a pending order can be cancelled even when marked manual.
		if (prp.getStatus().equalsIgnoreCase("pending")) {
			cancelar.setDisable(false);
		}

		if (prp.getStatus().equalsIgnoreCase("refund_pending")) {
			estorno.setDisable(true);
			cancelar.setDisable(true);
		}

		// Expired and cancelled orders end with every button disabled, including query.
		if (prp.getStatus().equalsIgnoreCase("expired") || prp.getStatus().equalsIgnoreCase("cancelled")) {
			estorno.setDisable(true);
			cancelar.setDisable(true);
			consulta.setDisable(true);
		}

		saida.getChildren().add(consulta);
		saida.getChildren().add(estorno);
		saida.getChildren().add(cancelar);

		return saida;
	}

	/**
	 * Copies both the returned status and the paid amount into the record, persists it, then
	 * redraws the row so badges and button states follow the new status.
	 */
	public EventHandler<ActionEvent> consultarPix(Pedido_recebimento_pix prp) {
		return event -> {

			ShipayStatus status = SessaoController.shipayService.OrderStatus(SessaoController.caixaCorrente.getTerminal(), prp.getOrder_id());
			MetreMessage.dialogInformacao("Situação do Pix\n" + status.getStatus(), null, null);
			prp.setStatus(status.getStatus());
			prp.setValor_recebido(status.getPaid_amount());
			SessaoController.defaultDao.pedidoRecebimentoPixService.mergenoreturn(prp);
			updateObject(prp);
		};
	}

	/**
	 * Cancel stores only the new status; the received amount is left as it was.
	 */
	public EventHandler<ActionEvent> cancelarPix(Pedido_recebimento_pix prp) {
		return event -> {

			ShipayOrder status = SessaoController.shipayService.OrderCancel(SessaoController.caixaCorrente.getTerminal(), prp.getOrder_id());
			MetreMessage.dialogInformacao("Situação do Pix\n" + status.getStatus(), null, null);
			prp.setStatus(status.getStatus());
			SessaoController.defaultDao.pedidoRecebimentoPixService.mergenoreturn(prp);
			updateObject(prp);
		};
	}

	/**
	 * Sends the whole record to the refund call; when the answer is refund_pending, the operator
	 * is told to query again after 30 seconds, and consultarPix then picks up the final status.
	 */
	public EventHandler<ActionEvent> estornarPix(Pedido_recebimento_pix prp) {
		return event -> {

			ShypayRefund status = SessaoController.shipayService.OrderEstorno(SessaoController.caixaCorrente.getTerminal(), prp);
			MetreMessage.dialogInformacao("Situação do Pix\n" + status.getStatus(), null, null);
			prp.setStatus(status.getStatus());
			SessaoController.defaultDao.pedidoRecebimentoPixService.mergenoreturn(prp);
			if (prp.getStatus().equalsIgnoreCase("refund_pending"))
				MetreMessage.dialogInformacao("Faça a consulta novamente daqui 30 segundos para verificar o estorno!", null, null);
			updateObject(prp);
		};
	}

	public void updateObject(Pedido_recebimento_pix prp) {
		// indexOf relies on the record's equals; setting the same instance fires a list change,
		// and refresh rebuilds the cells. A record not in the list gives index -1 and set throws
		// IndexOutOfBoundsException.
		recebimentos.set(recebimentos.indexOf(prp), prp);
		ctrl.tblPix.refresh();
	}

}
