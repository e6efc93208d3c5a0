/*
 * Manages the service charge percentage. The screen shows the current rate from the session
 * parameters, reloads the parameters, sets a new rate, and reapplies the current rate to the
 * orders of every open table. A new rate is written by SQL updates to the parametro table in two
 * schemas. Open tables change only when atualizarTaxaServicoMesas recalculates their items. Both
 * bulk actions write an Auditoria record with user, IP and host name.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Parametro;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

public class TaxaServicoParametroController implements Initializable {

    @FXML
    private Label lblTaxaCorrente;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Shows the rate followed by a percent sign, so a rate of 10 is displayed as "10 %".
        lblTaxaCorrente.setText(SessaoController.parametroEmpresaLogado.getTaxa_servico()+" %");
    }

    @FXML
    private void fecharJanela(ActionEvent event) {
        Modulo.fecharJanela(lblTaxaCorrente.getScene());
    }

    @FXML
    private void recarregarTaxaSerivoc(ActionEvent event) {
        try {
            // Replaces the shared session parameter object with a fresh copy from the database, so
            // other screens reading parametroEmpresaLogado see the reloaded rate.
            SessaoController.parametroEmpresaLogado = SessaoController.defaultDao.parametroService.getByID(SessaoController.parametroEmpresaLogado.getId_parametro(), new Parametro());
            lblTaxaCorrente.setText(SessaoController.parametroEmpresaLogado.getTaxa_servico()+" %");
            Mensagem.mesagemInfo("Parâmetros atualizados!");
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mensagemAlerta("Erro ao atualizar os parâmetros!");
        }
    }

    @FXML
    private void atualizarTaxaServicoMesas(ActionEvent event) {
        try {
            // Selects only the orders that are the current order of a table whose situacao is
            // 'Aberta'.
            List<Pedido> pedidos = SessaoController.defaultDao.pedidoService.customSelect("select * from pedido  where id_pedido in (select pedido_corrente from mesa where situacao in ('Aberta'))", new Pedido());
            for (Pedido pedido : pedidos) {
                try {
                    pedido.setTaxa_servico(SessaoController.parametroEmpresaLogado.getTaxa_servico());
                    List<Pedido_item> itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
                    // Sums the items' old service values (0 when there are no items) and subtracts
                    // that sum from the order total, so the total excludes the old service charge
                    // before recalculation.
                    BigDecimal totaltaxaServico = itns.stream().map(m -> m.getTaxa_servico_valor()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(totaltaxaServico));
                    for (Pedido_item i : itns) {
                        // Service incidence is re-read from each item's product, so changes to a
                        // product's flag also apply to orders that are already open.
                        if (SessaoController.defaultDao.produtoDao.isIncideTaxaServico(i.getId_produto())) {
                            i.setIncide_taxa_servico(true);
                        } else {
                            i.setIncide_taxa_servico(false);
                        }
                        if(i.getIncide_taxa_servico()){
                            // The item's charge is its total times the rate divided by 100,
                            // truncated to 3 decimals. For example, total 12.99 at rate 10 gives
                            // 129.90 / 100 = 1.299, and total 25.00 gives 2.500.
                            i.setTaxa_servico_valor(i.getTotal().multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico()).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
                     System.out.println("SIADA "+ i.getTaxa_servico_valor());
                        }else{
                            i.setTaxa_servico_valor(BigDecimal.ZERO);
                        }
                        SessaoController.defaultDao.pedidoItemService.merge(i);
                    }
                    // The table is fetched by the order's id_mesa and is later used to store the
                    // reloaded order total.
                    Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
                    // An order with a table is saved and then passed with its table to
                    // preProcessarValoresConta, which recomputes the account values from the
                    // updated items.
                    if (pedido.getId_mesa() != null) {
                        SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                        SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, pedido);
                    }
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                    // Reloads the order so that the table's valor_total takes the total as stored
                    // after processing.
                    Pedido pp = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
                    mesa.setValor_total(pp.getTotal_pedido());
                    SessaoController.defaultDao.mesaService.merge(mesa);
                } catch (Exception e) {
                    Mensagem.mesagemAlerta("Erro ao atualizar as taxa de serviço do pedido " + pedido.getId_pedido());
                }

            }
            // One audit entry covers the whole run and lists every selected order id joined by
            // commas, for example "(12,15)", including orders whose update failed.
            Auditoria auditoria = new Auditoria();
            auditoria.setAcao("Alteração/Remoção de taxa de serviço.");
            auditoria.setTabela("");
            auditoria.setData(new Date());
            auditoria.setData_corrida(new Date());
            auditoria.setHora(new Date());
            auditoria.setDescricao("Alteração de taxa de serviço de todas as contas abertas  dos pedidos (" + pedidos.stream().map(m -> m.getId_pedido().toString()).collect(Collectors.joining(",")) + ")");
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(auditoria);
        } catch (Exception e) {
            Mensagem.mesagemAlerta("Erro ao atualizar as taxas de serviços!");
        }
    }

    @FXML
    private void alterarTaxaDeServico(ActionEvent event) {
        // Prompts the user for the new rate as a number.
        BigDecimal novaTaxa = Mensagem.mensagemInformacaoNumber("Infome a nova taxa de serviço!", lblTaxaCorrente.getScene());
            try {
             System.out.println("update chef.parametro set taxa_servico = " + novaTaxa); 
             System.out.println("update mydata.parametro set taxa_servico = " + novaTaxa);
            // Both updates set taxa_servico on every row of parametro, one in schema chef and one
            // in schema mydata.
            SessaoController.defaultDao.parametroService.CustomMerge("update chef.parametro set taxa_servico = " + novaTaxa);
            SessaoController.defaultDao.parametroService.CustomMerge("update mydata.parametro set taxa_servico = " + novaTaxa);

            Auditoria auditoria = new Auditoria();
            auditoria.setAcao("Alteração/Remoção de taxa de serviço.");
            auditoria.setTabela("");
            auditoria.setData(new Date());
            auditoria.setData_corrida(new Date());
            auditoria.setHora(new Date());
            // The session still holds the old rate at this point, so the description records the
            // change as old rate to new rate.
            auditoria.setDescricao("Alteração do parametro da taxa de serviço de " + SessaoController.parametroEmpresaLogado.getTaxa_servico() + " para " + novaTaxa);
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(auditoria);
            // Reloading refreshes the session parameters and the label with the saved rate.
            recarregarTaxaSerivoc(event);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
