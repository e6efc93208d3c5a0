/*
 * Shows up to ten of the newest orders whose nome is 'Auto Atendimento' and tipo_pedido is 'B',
 * newest id first, as OrderCard components stacked in a VBox. initialize runs the default query
 * and renders it through load. filter swaps in a query limited to orders whose transacao_tef rows
 * have the typed text anywhere in numero_cartao or valor. Emptying the field restores the default
 * list. exit only hides the self-checkout screen's order history pane and does not close a window.
 */
package com.rallato.controllers;

import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.components.OrderCard;
import com.rallato.session.SessionControllers;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class Orders implements Initializable{

	@FXML
	private VBox scroll;
	
	@FXML
	private JFXButton btnClose;
	
	@FXML
	private JFXButton btnSearch;
	
	@FXML
	private TextField iptFilter;
	
	private List<Pedido> pedidos = new ArrayList<Pedido>();
	
	/**
	 * True while pedidos holds the unfiltered default list; any non-empty search sets it false, so
	 * clearing the field knows whether a reload is needed.
	 */
	Boolean isOriginal = true;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
		pedidos = SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido where nome = 'Auto Atendimento' and tipo_pedido = 'B' ORDER BY id_pedido desc LIMIT 10");
		
		load();
		
		// Deferred because during initialize this view has not yet been added to a scene, so
		// btnClose.getScene() would return null.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				SessaoController.defaultStageAutoAtendimento =  (Stage) btnClose.getScene().getWindow();
			}
		});
	}
	
	/**
	 * Rebuilds every card from pedidos with a fresh FXMLLoader per order; a card whose FXML fails
	 * to load is skipped and the others still appear.
	 */
	public void load() {
		scroll.getChildren().clear();
		for(Pedido p : pedidos) {
			try {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/selfcheckout/components/OrderCard.fxml"));
				AnchorPane box = loader.load();
				OrderCard controller = (OrderCard) loader.getController();
				controller.setValue(p);
				scroll.getChildren().add(box);
			}catch(Exception e) {}
		}
	}
	
	@FXML
	public void filter(ActionEvent ae) {
		// Empty field: re-query only when a search is showing, for example after searching 1234
		// and then clearing; a second empty submit leaves the list as is.
		if(iptFilter.getText().length() == 0) {
			if(!isOriginal) {
				pedidos = SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido where nome = 'Auto Atendimento' and tipo_pedido = 'B' ORDER BY id_pedido desc LIMIT 10");
				load();
				isOriginal = true;
			}
		}else {
			isOriginal = false;
			// escape the typed text so it stays inside the SQL string literal
			String filtro = iptFilter.getText().replace("\\", "\\\\").replace("'", "''");
			System.out.println("Select * from pedido where nome = 'Auto Atendimento' and tipo_pedido = 'B'"
						+ " and id_pedido in (select t.id_pedido from transacao_tef t where (t.numero_cartao like '%" +filtro +"%' or t.valor like '%" +filtro +"%'))"
						+ "  ORDER BY id_pedido desc LIMIT 10");
			// The like '%text%' pattern matches the text at any position, so 1234 matches a card
			// number ending in 1234 as well as one starting with it.
			pedidos = SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido where nome = 'Auto Atendimento' and tipo_pedido = 'B'"
					+ " and id_pedido in (select t.id_pedido from transacao_tef t where (t.numero_cartao like '%" +filtro +"%' or t.valor like '%" +filtro +"%'))"
					+ "  ORDER BY id_pedido desc LIMIT 10");
			load();
		}
	}
	
	@FXML
	public void exit(ActionEvent ae) {
		SessionControllers.selfCheckoutController.orderHistory.setVisible(false);
	}
}
