/*
 * Fills one row of labels from an order item. load copies the product name, the bracketed sku, the
 * quantity and the two ids prefixed with '#'. The unit price and subtotal are formatted as
 * currency by OUtils.formataParaMoeda, and complement items are flattened into a multi-line text.
 */
package com.obdanix.controller;

import com.welsalix.poppedidos.ResponseOrderItem;
import com.welsalix.poppedidos.ResponseOrderItemComplement;
import com.welsalix.poppedidos.ResponseOrderItemComplementItens;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class ItemGarcomDigital implements Initializable {
    @FXML private Label lblProduto;
    @FXML private Label lblPrice;
    @FXML private Label lblQnt;
    @FXML private Label lblTotal;
    @FXML private Label lblMontagem;
    @FXML private Label lblIDPop;
    @FXML private Label lblIDMetre;
    @FXML private Label sku;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    public void load(ResponseOrderItem item){
        lblProduto.setText(item.getProduct().getName());
        sku.setText("(" + item.getProduct().getSku() + ")");
        lblPrice.setText(OUtils.formataParaMoeda(item.getPrice()));
        lblQnt.setText(item.getQuantity().toString());
        lblTotal.setText(OUtils.formataParaMoeda(item.getSubtotal()));
        lblIDPop.setText("#" + item.getId_item());
        lblIDMetre.setText("#" + item.getId_integrated());

        // Each complement item becomes one 'quantity x name' line ending in a newline, so items of
        // quantity 2 and 1 give two lines with a trailing newline; no complements leaves the label
        // empty.
        StringBuilder sb = new StringBuilder();
        if(item.getComplements().size() > 0){
            for(ResponseOrderItemComplement roi : item.getComplements())
                for(ResponseOrderItemComplementItens roic : roi.getItems()){
                    sb.append(roic.getQuantity() + " x " + roic.getName()).append("\n");
                }
            lblMontagem.setText(sb.toString());
        } else lblMontagem.setText("");
    }
}
