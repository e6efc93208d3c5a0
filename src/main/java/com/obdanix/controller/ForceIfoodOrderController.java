/*
 * Lets an operator paste an order as JSON and insert it by hand. importar parses the text area
 * with Gson into an Order and hands it to tratarInsercaoPedido2, showing any parse or processing
 * exception in a dialog.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.welsalix.ifood.model.Order;
import com.welsalix.ifood.services.OrderService;
import com.rallato.services.IntegracoesServices;
import com.obdanix.paf.util.MetreMessage;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextArea;

public class ForceIfoodOrderController implements Initializable {
	@FXML
	private TextArea input;

	/**
	 * Built in an instance initializer, so each controller gets its own service configured with
	 * IfoodConfig2.
	 */
	OrderService os;
	{
		os= new OrderService(IntegracoesServices.IfoodConfig2);
	}
	
	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		
	}
    
    @FXML
    private void importar(ActionEvent event) {
    	try {

    		Order order = new Gson().fromJson(input.getText(), Order.class);

    		os.tratarInsercaoPedido2(order);
			       		
    	} catch (Exception e) {
    		MetreMessage.dialogException(e, null, null);
			e.printStackTrace();
		}
    }
}
