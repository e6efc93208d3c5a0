/*
 * Fills a read-only summary of one order. initialize loads the order's items from pedido_item,
 * writes the order and table fields into labels, hides the delivery tab for orders whose type is
 * not "D", and counts the items by their situation text. The order and table come from the static
 * pedido and mesa fields, which must be assigned before the FXML is loaded, because initialize
 * reads both without a null check.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;

public class ConsultaConta2Controller implements Initializable {
    /**
     * Static, so the value set for one screen is shared by every instance until it is reassigned.
     */
    public static Pedido pedido;
    public static Mesa mesa;

    /**
     * Items of the order, filled once in initialize and used for the three counters at the end.
     */
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();

    @FXML
    private Label lblConta;

    @FXML
    private Label lblPedido;

    @FXML
    private Label lblCupom;

    @FXML
    private Label lblTipo;

    @FXML
    private Label lblSituacao;

    @FXML
    private Label lblAbertura;

    @FXML
    private Label lblFechamento;

    @FXML
    private Label lblDesconto;

    @FXML
    private Label lblAcrescimo;

    @FXML
    private Label lblTaxaServico;

    @FXML
    private Label lblCouvert;

    @FXML
    private Label lblTaxaEntrega;

    @FXML
    private Label lblQntPessoas;

    @FXML
    private Label lblTotalRecebido;

    @FXML
    private Label lblTotal;

    @FXML
    private Label lblQntRegistros;

    @FXML
    private Label lblQntCancelamentos;

    @FXML
    private Label lblQntTransferencias;

    @FXML
    private TableView<?> tblProdutos;

    @FXML
    private Label lblDeliveryNome;

    @FXML
    private Label lblDeliveryFone;

    @FXML
    private Label lblDeliveryInicioProducao;

    @FXML
    private Label lblDeliveryFimProducao;

    @FXML
    private Label lblDeliverySaidaEntrega;

    @FXML
    private Label lblDeliveryRetornoEntrega;

    @FXML
    private Label lblDeliveryFormaPagamento;

    @FXML
    private Label lblDeliveryLevarTroco;

    @FXML
    private Label lblDeliveryTrocoPara;

    @FXML
    private Label lblDeliveryObservacoes;

    @FXML
    private Label lblDeliveryEnderecoCEP;

    @FXML
    private Label lblDeliveryEnderecoLogradouro;

    @FXML
    private Label lblDeliveryEnderecoNumero;

    @FXML
    private Label lblDeliveryEnderecoBairro;

    @FXML
    private Label lblDeliveryEnderecoCidade;

    @FXML
    private Label lblDeliveryEnderecoComplemento;

    @FXML
    private TabPane tabPane;

    @FXML
    private Tab tabDelivery;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       // The order id is concatenated into the query as a bare number.
       itens.addAll(SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = "+pedido.getId_pedido(),new Pedido_item()));
       lblConta.setText(mesa.getNumero_mesa());
       lblPedido.setText(pedido.getId_pedido().toString());
       // The coupon label is written only when the order has no fiscal coupon; otherwise it keeps
       // the text given in the FXML.
       if (pedido.getId_cupom_fiscal() == null){
           lblCupom.setText("S/Cupom");
       }
       lblTipo.setText(pedido.getTipo_pedido());
       lblSituacao.setText(pedido.getSitucao());
      lblAbertura.setText(OUtils.formataDataTime(pedido.getDt_abertura()));
      lblFechamento.setText(OUtils.formataDataTime(pedido.getDt_fechamento()));
      lblDesconto.setText(OUtils.formataParaMoeda(pedido.getDesconto()));
      lblAcrescimo.setText(OUtils.formataParaMoeda(pedido.getAcrescimo()));

      // The service rate is shown raw with a percent sign, e.g. 10 becomes "10%", not through the
      // currency formatter used for the other amounts.
      lblTaxaServico.setText(pedido.getTaxa_servico()+"%");


      lblCouvert.setText(OUtils.formataParaMoeda(pedido.getCouvert()));
      lblTaxaEntrega.setText(OUtils.formataParaMoeda(pedido.getTaxa_entrega()));

      lblQntPessoas.setText(pedido.getNumero_pessoas().toString());
      lblTotalRecebido.setText(OUtils.formataParaMoeda(pedido.getValor_recebido()));
      lblTotal.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));

      // For any type other than "D" the delivery tab is removed from the pane, so its labels stay
      // unfilled and unseen.
      if (!pedido.getTipo_pedido().equals("D")){
          tabPane.getTabs().remove(tabDelivery);
      }

      // Each counter matches the situation text exactly; items Registrado, Registrado, Cancelado
      // give 2, 1 and 0, and appending "" turns the long count into text.
      lblQntRegistros.setText(itens.stream().filter(p-> p.getSituacao().equals("Registrado")).count()+"");
      lblQntCancelamentos.setText(itens.stream().filter(p-> p.getSituacao().equals("Cancelado")).count()+"");
      lblQntTransferencias.setText(itens.stream().filter(p-> p.getSituacao().equals("Transferido")).count()+"");

    }

}
