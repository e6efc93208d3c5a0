/*
 * Fills the reversal screen of an EstornarContaController with the order's received payments and
 * summary labels. The constructor first loads the pedido_recebimento rows with status 'Recebido'
 * for ec.pedido into ec.recebimentos, then sets labels and columns, so the payment count reflects
 * the loaded rows. ec.pedido, and ec.mesa for table orders, must be set before construction.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.controller.EstornarContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import javafx.beans.property.SimpleStringProperty;

public class EstornarContaView {

    public EstornarContaController ec;

    public EstornarContaView(EstornarContaController eC) {
        this.ec = eC;
        startData();
        startComponent();
    }

    public void startData() {
        ec.recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + ec.pedido.getId_pedido(), new Pedido_recebimento()));
    }

    public void startComponent() {
        // Table orders show the table number; the others show the order id.
        if (ec.pedido.getTipo_pedido().equalsIgnoreCase("M")) {
            ec.lblConta.setText(ec.mesa.getNumero_mesa());
        } else {
            ec.lblConta.setText(ec.pedido.getId_pedido().toString());
        }
        ec.lblNumeroRecebimentos.setText(ec.recebimentos.size() + "");
        // Type code M shows as Mesa, D as Delivery, and anything else as Balcão.
        ec.lblTipoPedido.setText(ec.pedido.getTipo_pedido().equals("M") ? "Mesa" : ec.pedido.getTipo_pedido().equals("D") ? "Delivery" : "Balcão");
        ec.lblTotalConta.setText(OUtils.formataParaMoeda(ec.pedido.getValor_recebido()));
        // Each payment cell runs its own query for the payment method description by id.
        ec.colFormaRecebimento.setCellValueFactory(param -> new SimpleStringProperty(SessaoController.defaultDao.pedidoRecebimentoService.CustomQueryString("Select descricao from forma_quitacao where id_forma_quitacao = " + param.getValue().getId_forma_quitacao())));
        ec.colValorRecebido.setCellValueFactory(param -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValor_recebido())));

        ec.tblRecebimentos.setItems(ec.recebimentos);
    }
    
}
