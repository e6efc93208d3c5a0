/*
 * Fills the four labels of one pending order-item row from a Pedido_item.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class RowItemPendenteController implements Initializable {

    @FXML
    private Label qnt;
    @FXML
    private Label nome;
    @FXML
    public Label recado;
    @FXML
    private Label total;

    public RowItemPendenteController() {
    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    /**
     * A whole quantity is shown without decimals, e.g. 2.000 becomes 2, while 1.5 stays 1.5. The
     * total is shown in currency format.
     */
    public void load(Pedido_item item) {
        this.qnt.setText(OUtils.isInteiro(item.getQuantidade()) ? item.getQuantidade().setScale(0).toString() : item.getQuantidade().toString());
        this.nome.setText(item.getProduto());
        this.recado.setText(item.getMensagem());
        this.total.setText(OUtils.formataParaMoeda(item.getTotal()));
    }
}
