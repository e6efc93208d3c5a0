package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

/**
 * Controller for closing an order's bill: records receipts, finalizes the order, frees the table,
 * and rolls back receivables when the NFC-e cannot be issued.
 */
public class FechamentoContaController implements Initializable {

    public static Thread threadLoading;
    public Pedido pedido;
    public static PedidoBalcaoController balcaoController;
    public Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

    @FXML
    private Button btnAdiantamento;
    
    @FXML
    public Text lblThread;

    /**
     * Id of the last receipt inserted by a partial payment; cleared at the start of every
     * recebeMesa call and set only after a successful insert, so it stays null when nothing was
     * stored.
     */
    static Integer idPedidoRecebimentoRes = null;

    /**
     * tipo "Parcial" adds one payment toward the total and closes the order only once the received
     * amount reaches the total; any other tipo closes the order in one step with this payment.
     */
    private void recebeMesa(String tipo, Pedido_recebimento pr, Pedido pedido, Mesa mesa, BigDecimal valor,
            String observacao) {
        // Reloads the order from the database so the checks below work on stored values rather
        // than on the caller's copy.
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        this.pedido = pedido;
        idPedidoRecebimentoRes = null;
        if (validarPedidoLocalizado()) {
            return;
        }
        // An order already "Finalizado" with received >= total was closed elsewhere; the call
        // returns to the table screen so the same bill is not charged twice.
        Pedido p3 = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);
        if (p3.getSitucao().equalsIgnoreCase("Finalizado")
                && p3.getValor_recebido().doubleValue() >= p3.getTotal_pedido().doubleValue()) {
            Modulo.toMesa2();
            return;
        }
        adicionaRecebimentoNoPedido(pedido, pr);
        if (tipo.equals("Parcial")) {
            pedido.setValor_recebido(pedido.getValor_recebido().add(valor));
            // Comparison uses doubles; for example received 50.00 against total 50.00 closes the
            // order, while 49.99 leaves it open.
            if (pedido.getValor_recebido().doubleValue() >= pedido.getTotal_pedido().doubleValue()) {
                // The client from the receipt replaces the order's client only while the order
                // still belongs to the final-consumer client, so a client chosen earlier is kept.
                if (pr.getId_cliente() != null
                        && pedido.getId_cliente() == SessaoController.consumidorFinal.getId_cliente()) {
                    pedido.setId_cliente(pr.getId_cliente());
                }
                // The fiscal document is issued only in "Produção" mode with an active NFC-e
                // parameter; otherwise the order is closed without it.
                if (SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
                    adicionaRecebimentoNoPedido(pedido, pr);

                    Platform.runLater(() -> lblThread.setText("Emitindo NFC-e"));

                    NFCEUtil.perguntarImpressao = true;

                    if (NFCEUtil.EmitirNFCe(pedido,SessaoController.parametroNFCE.getUltimaNFe().toString(), pedido.getRecebimentosList(),this,null,null,null)) {
                        // OK NFCE EMITIDA
                        
                        pedido.setValor_troco(pedido.getValor_recebido().subtract(pedido.getTotal_pedido()));
                        pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                        pedido.setSincronizado(Boolean.TRUE);
                        pedido.setDt_fechamento(new Date());
                        atualizaPedidoRecebidoTotalmente(pedido, pr, mesa, observacao);

                        String marca = SessaoController.parametroNFCE.getMarca();
                        String impressora = SessaoController.parametroNFCE.getImpressora();
                        // The drawer opens only when both brand and printer are set in the NFC-e
                        // parameters.
                        if (marca != null && impressora != null) {
                            GavetaUtils.abrirGaveta2(impressora);
                        }

                    } else {
                        // ERROR A EMITIR A NFCE
                        System.out.println("NAO EMITIU A NFCE");
                        SessaoController.work = false;
                        
                        // When issuing fails, the receivable entries already made are reversed and
                        // the order and table stay open.
                        estornarMovimentoCreditoContasReceber(pedido, pr); // funcao nao consegui emitir o fiscal
                        // e deleta os lançamentos feitos
                        // na conta a receber e mantem a
                        // mesa/pedido aberta.
                    }
                } else {
                    pedido.setValor_troco(pedido.getValor_recebido().subtract(pedido.getTotal_pedido()));
                    pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                    pedido.setSincronizado(Boolean.TRUE);
                    pedido.setDt_fechamento(new Date());
                    atualizaPedidoRecebidoParcialmente(pedido, pr, mesa, observacao);
                }

                if (balcaoController != null && AppControllerController.expedicaoController != null) {
                    AppControllerController.expedicaoController.atualizarStatusDosPedidos(pedido, null, null);
                }
            } else {
                // Finaliza somente a solicitação de Recebimento, mas não fecha o pedido ainda.
                mesa.setValor_total(mesa.getValor_total().subtract(valor));
                pr.setStatus("Recebido");

                // Zero or negative receipts are not stored, so no card movement or cash entry is
                // created for them.
                if (pr.getValor_recebido().doubleValue() > 0) {
                    idPedidoRecebimentoRes = null;
                    Pedido_recebimento pr2 = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
                    idPedidoRecebimentoRes = pr2.getId_pedido_recebimento();
                    // Atualiza o valor total na aplicacao garcon_pop
                    if (SessaoController.integracoesServices != null)
                        if (IntegracoesServices.garcomPop != null)
                            if (IntegracoesServices.garcomPop.getHabilitado())
                                IntegracoesServices.garcomPop.autalizarValores(pedido);

                    // Card movement and cash entry are generated only after the insert returned a
                    // record with an id.
                    if (pr2 != null && pr2.getId_pedido_recebimento() != null) {
                        if (pr2.getId_administradora() != null) {
                            gerarMovimentoCartao(pr2);
                        }

                        lancarCaixa(pr2, observacao);
                    }
                }

                // Delivery orders that are not pickups keep a comma-separated list of the payment
                // methods already received on this order.
                if (pedido.getTipo_pedido().equals("D") && !pedido.getRetirada()) {
                    String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                            "SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = "
                                    + pedido.getId_pedido() + ")");
                    pedido.setForma_pagamento(fq);
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                }
            }
            SessaoController.defaultDao.mesaService.merge(mesa);
            // The merge result is overwritten on the next line, so this.pedido ends up as the
            // local instance.
            this.pedido = SessaoController.defaultDao.pedidoService.merge(pedido);

            this.pedido = pedido;

            // Only a finalized order frees the table; otherwise the receipt labels are refreshed
            // and the table keeps its balance.
            if (pedido.getSitucao().equals("Finalizado")) {
                System.out.println("PEDIDO FINALIZADO");
                if (pr.getId_cliente() != null) {
                    pedido.setId_cliente(pr.getId_cliente());
                    this.pedido = SessaoController.defaultDao.pedidoService.merge(pedido);

                }

                // Resets the table to an empty free state before the database release, so the
                // saved row and the release agree.
                mesa.setSituacao("Livre");
                mesa.setNome(null);
                mesa.setValor_total(new BigDecimal(BigInteger.ZERO));
                mesa.setPedido_corrente(null);
                mesa.setComandas(null);
                SessaoController.defaultDao.mesaService.merge(mesa);
                SessaoController.defaultDao.mesaDao.liberarMesa(mesa);

                RelatorioUtil.imprimirFichas(pedido, "Multiplas");

                finalizarPedido();
                
                // A failure printing the release slip is logged but does not stop closing the
                // account.
                try {
                    if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                        RelatorioUtil.emitirComprovanteLiberacao((pedido));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(e);
                    LogUtils.error("Erro ao emitir o comprovante de liberação!");
                }

                encerrarConta2(mesa, pedido);
                System.gc();

            } else {
                loadLabelsRecebimentos();
            }
        } else {

            if (SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {

                adicionaRecebimentoNoPedido(pedido, pr);
                
                // Besides the final-consumer check, the client is switched here only when the
                // receipt is tied to a receivable.
                if(pr.getId_cliente() != null && pr.getId_contas_receber() != null && pedido.getId_cliente() == SessaoController.consumidorFinal.getId_cliente()) {
                    pedido.setId_cliente(pr.getId_cliente());
                }

                // Orders named "Auto Atendimento" are issued with the offline label flag set.
                NFCEUtil.setOffLabel(pedido.getNome() != null && pedido.getNome().equalsIgnoreCase("Auto Atendimento"));

                NFCEUtil.perguntarImpressao = true;
                if (NFCEUtil.EmitirNFCe(pedido,SessaoController.parametroNFCE.getUltimaNFe().toString(),pedido.getRecebimentosList(),this,null,null,null)) {
                    // OK NFCE EMITIDA
                    Integer idNFCe = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger(
                            "select id_nota_saida from nota_saida n where n.num_pedido = " + pedido.getId_pedido());
                    System.out.println(idNFCe);
                    pedido.setNfce(idNFCe);
                    pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                    // Here the order is marked not synchronized, unlike the partial path above,
                    // which marks it synchronized.
                    pedido.setSincronizado(Boolean.FALSE);
                    pedido.setDt_fechamento(new Date());
                    pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    pedido.setData_faturamento(SessaoController.caixaCorrente.getDt_caixa());
                    // The payment is added to the received amount only after the NFC-e succeeded,
                    // so a failed issue leaves the stored amount unchanged.
                    pedido.setValor_recebido(pedido.getValor_recebido().add(valor));
                    SessaoController.defaultDao.pedidoService.merge(pedido);

                    atualizaPedidoRecebidoTotalmente(pedido, pr, mesa, observacao);
                    RelatorioUtil.imprimirFichas(pedido,
                            SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                                    "select descricao from forma_quitacao where id_forma_quitacao = "+ pr.getId_forma_quitacao()));

                    // The payment-method list is refreshed only for delivery orders with a
                    // non-empty delivery street.
                    if ((pedido.getLogradouro_entrega() != null && pedido.getTipo_pedido().equals("D"))
                            && !pedido.getLogradouro_entrega().isEmpty()) {
                        String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                                "SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = "
                                        + pedido.getId_pedido() + ")");
                        pedido.setForma_pagamento(fq);
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                    }

                } else {
                    // ERROR A EMITIR A NFCE
                    System.out.println("NAO EMITIU A NFCE");
                    estornarMovimentoCreditoContasReceber(pedido, pr); // funcao nao consegui emitir o fiscal e
                    // deleta os lançamentos feitos na conta a
                    // receber e mantem a mesa/pedido aberta.
                }

            } else {
                System.out.println("PEDIDO FINALIZADO");
                pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                pedido.setSincronizado(Boolean.FALSE);
                pedido.setDt_fechamento(new Date());
                pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                pedido.setData_faturamento(SessaoController.caixaCorrente.getDt_caixa());
                pedido.setValor_recebido(pedido.getValor_recebido().add(valor));
                SessaoController.defaultDao.pedidoService.merge(pedido);

                atualizaPedidoRecebidoTotalmente(pedido, pr, mesa, observacao);

                // Without NFC-e the table is freed right away, but mesaDao.liberarMesa is not
                // called on this path.
                System.out.println("LIBERAR A MESA");
                mesa.setSituacao("Livre");
                mesa.setNome(null);
                mesa.setValor_total(new BigDecimal(BigInteger.ZERO));
                mesa.setPedido_corrente(null);
                mesa.setComandas(null);
                SessaoController.defaultDao.mesaService.merge(mesa);

                RelatorioUtil.imprimirFichas(pedido,
                        SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                                "select descricao from forma_quitacao where id_forma_quitacao = "+ pr.getId_forma_quitacao()));

                if ((pedido.getLogradouro_entrega() != null && pedido.getTipo_pedido().equals("D"))
                        && !pedido.getLogradouro_entrega().isEmpty()) {
                    String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                            "SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = "
                                    + pedido.getId_pedido() + ")");
                    pedido.setForma_pagamento(fq);
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                }

                // The status was set to Finalizado just above, so this refresh does not run on
                // this path.
                if (!pedido.getSitucao().equals("Finalizado")) {
                    loadLabelsRecebimentos();
                }
            }

        }
        // Saves the order again on every path, including the ones where the NFC-e failed.
        SessaoController.defaultDao.pedidoService.merge(pedido);

        if (balcaoController != null && AppControllerController.expedicaoController != null) {
            AppControllerController.expedicaoController.atualizarStatusDosPedidos(pedido, null, null);
        }

        // The terminal drawer opens whenever both ini keys are set, whatever the outcome above.
        if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
            String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
            String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
            if (marca != null && impressora != null) {
                GavetaUtils.abrirGaveta2(impressora);
            }
        }

        // Clears the shared loading thread reference so a new close can start.
        threadLoading = null;
    }

    /**
     * Reverses what a failed closing left behind: the latest receivable and advance for this order
     * and client, the client's recomputed credit, the bank movement and any credit used as
     * payment. Errors are only printed.
     */
    private void estornarMovimentoCreditoContasReceber(Pedido pedido1, Pedido_recebimento pr) {
        /// DELETAR LANCAMENTOS DA CONTA A RECEBER
        try {

            // Only the newest receivable for the order and client is deleted, because of the
            // descending order with limit 1.
            SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
            "delete from contas_receber where id_pedido = '" +  pedido1.getId_pedido() + "' and id_cliente = " + pr.getId_cliente() + " order by id_contas_receber desc limit 1");
            
            SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
            "delete from adiantamento where id_pedido = '" +  pedido1.getId_pedido() + "' and id_cliente = " + pr.getId_cliente() + " and id_adiantamento not in (select a.id_adiantamento from adiantamento a) order by id_adiantamento desc limit 1 ");

            // Credit is recomputed as the sum of type 'R' advances minus type 'P' advances; if
            // either sum is null the result is 0.
            SessaoController.defaultDao.contasReceberService.CustomMerge(
            "update cliente c set c.credito = ifnull(((select sum(a.valor) from adiantamento a where a.id_cliente = " + 
                "c.id_cliente and a.tipo = 'R')-(select sum(a.valor) from adiantamento a where a.id_cliente = c.id_cliente "+
                "and a.tipo = 'P')),0) where c.id_cliente = " + pr.getId_cliente());

            // With a receipt id the bank movement is matched by id, value and date; without one
            // only by value and date, which can match another movement with the same value and
            // time.
            if (pr.getId_pedido_recebimento() != null) {
                SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
                        "delete from movimento_bancario  where id_movimento_cartao = "+ pr.getId_pedido_recebimento() + " and valor = " + pr.getValor_recebido() + " and dt_lancamento = '" + OUtils.formataDataTimeSQL(pr.getDt_recebimento()) + "'");
                        
            } else {
                SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
                    "delete from movimento_bancario  where valor = " + pr.getValor_recebido() + " and dt_lancamento = '" + OUtils.formataDataTimeSQL(pr.getDt_recebimento()) + "'");
            }

            if (pr.getAdiantamento_json() != null) { // REVERTER O ADIANTAMENTO CASO TENHA USADO CREDITO COMO FORMA DE QUITACAO
                Adiantamento ad = gson.fromJson(pr.getAdiantamento_json(), Adiantamento.class);
                // The advance is reverted only when the stored JSON carries an id: the
                // collaborator's current credit drops by its value, then the advance is deleted.
                if (ad.getId_adiantamento() != null) {
                    SessaoController.defaultDao.colaboradorService.CustomMerge(
                    "UPDATE colaborador  SET credito_atual = (credito_atual - " + ad.getValor() + " ) WHERE id_colaborador  = " + ad.getId_colaborador());

                    SessaoController.defaultDao.adiantamentoService.delete(ad);
                }
            }

            // Runs on the FX thread because this method can be called from a background thread;
            // the alert closes after 5000 ms.
            Platform.runLater(() -> MetreMessage.dialogAlert(
                    "Jogue fora todos os comprovantes gerados indevidamente e emita o Documento Fiscal novamente!", null,
                    btnAdiantamento.getScene().getWindow(), 5000));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text to the log file only when coupon logging is on for the logged company.
     */
    private void gerarLogAuditoriaCupom(String texto) {
        if (SessaoController.parametroEmpresaLogado.getAtiva_log_cupom()) {
            LogUtils.errorOnlyFile(texto);
        }
    }
}
