/*
 * Fills the labels of one scheduled-order row with the order's id, name, phone, formatted
 * scheduling time and money-formatted total. load must run after FXML injection, since it writes
 * straight to the labels.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class PedidoAgendadoRowController implements Initializable {

    @FXML
    private Label idPedido;
    @FXML
    private Label labelNome;
    @FXML
    private Label labelFone;
    @FXML
    private Label labelHora;
    @FXML
    private Label labelTotal;


    /**
     * Static, so it is shared by all rows and holds the last order passed to load.
     */
    public static Pedido pedido;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }

    public void load(Pedido pedido) {
        PedidoAgendadoRowController.pedido = pedido;
        idPedido.setText(pedido.getId_pedido().toString());
        labelNome.setText(pedido.getNome());
        labelFone.setText(pedido.getNumero_telefone());
        labelHora.setText(OUtils.formataDataTime(pedido.getDt_agendamento()));
        labelTotal.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
    }
    
}
