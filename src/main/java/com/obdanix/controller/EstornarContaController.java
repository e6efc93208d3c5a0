/*
 * Reverses a settled order from a JavaFX dialog. It records an audit row and reopens or cancels
 * the order by its type: a table order is reopened together with its table, a delivery goes back
 * to awaiting checking, a counter order is cancelled. It then flags the calling screen's cash
 * entry as reversed, returns sold quantities to stock and posts a debit cash entry for each
 * payment. The static pedido, mesa and carc are shared by every method and are read from
 * initialize onward, so they must be set before the FXML loads. confirmarEstorno drives the
 * sequence, and estornarCaixa hands any linked receivable to estornarContasReceber and
 * estornaCaixaItem.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.ECF.model.Recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.external.EstornarContaView;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.TefUtil;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.service.AdiantamentoService;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

/**
 * Controller of the reversal dialog; every persistence call goes through
 * SessaoController.defaultDao and the session state it holds.
 */
public class EstornarContaController implements Initializable {

    /**
     * Order being reversed; read by every method here, including in the deferred check in
     * initialize.
     */
    public static Pedido pedido;
    /**
     * Table of the order; it is merged and its number is written into the cash history for every
     * order type, not only table orders.
     */
    public static Mesa mesa;
    /**
     * Built in initialize with a reference back to this controller.
     */
    EstornarContaView ecv;
    /**
     * Payments that estornarCaixa reverses one by one; entries already marked "Devolvido" are
     * skipped.
     */
    public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();

    /**
     * Screen that opened this dialog; its caixa_item is flagged as reversed, its window is closed
     * and its caixaConferidoController is refreshed during confirmation.
     */
    public static CaixaAlteracaoRecebimentoController carc;
    @FXML
    public Button btnConfirmar;
    @FXML
    public Label lblConta, lblTotalConta, lblNumeroRecebimentos, lblTipoPedido;
    @FXML
    public TableView<Pedido_recebimento> tblRecebimentos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFormaRecebimento, colValorRecebido;
    @FXML
    public TextArea iptMotivo;

    /**
     * Set on the first confirmation that has a reason and not cleared in this class, so later
     * clicks return at once while the dialog stays open.
     */
    private boolean spamming = false;
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        ecv = new EstornarContaView(this);

        // Deferred so the injected controls are attached to a scene, which lets the dialog close
        // itself; a table order ("M") may only be reversed while its table is "Livre", otherwise a
        // warning is shown and the dialog closes.
        Platform.runLater(() -> {
            // Type codes are compared case-insensitively: "M" is a table order, "D" is delivery
            // and any other value is handled as a counter order.
            if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {

                if (!mesa.getSituacao().equals("Livre")) {
                    new WindowsMessage().warn("Alerta", "A Mesa " + mesa.getNumero_mesa() + " encontra-se aberta.\nLibere-a primeiramente!");
                    btnConfirmar.setDisable(true);
                    Modulo.fecharJanela(iptMotivo.getScene());
                } else {
                    btnConfirmar.setDisable(false);
                }
            } else {
                btnConfirmar.setDisable(false);
            }
        });

    }

    /**
     * Closes the dialog without touching the order, stock or cash.
     */
    @FXML
    public void cancelar(final ActionEvent event) {
        Modulo.fecharJanela(iptMotivo.getScene());
    }

    @FXML
    public void confirmarEstorno(final ActionEvent event) {
        if(spamming) {
            return;
        }

        // Only an empty reason is rejected; a reason of spaces passes, because isEmpty is the only
        // check.
        if (!iptMotivo.getText().isEmpty()) {
            spamming = true;
            try {

                // The audit row is inserted before any other change, so it is already stored if a
                // later step throws.
                Auditoria a = new Auditoria();
                a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                a.setData(new Date());
                a.setHora(new Date());
                if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                    a.setDescricao("Estorno da conta (" + mesa.getNumero_mesa() + "/" + pedido.getId_pedido() + "). Motivo: " + iptMotivo.getText());
                } else if (pedido.getTipo_pedido().equalsIgnoreCase("D")) {
                    a.setDescricao("Estorno do pedido Delivery (" + pedido.getId_pedido() + "). Motivo: " + iptMotivo.getText());
                } else {
                    a.setDescricao("Estorno do pedido Balcão (" + pedido.getId_pedido() + "). Motivo: " + iptMotivo.getText());
                }

                a.setAcao("Estorno de Conta");
                a.setData_corrida(new Date());
                a.setIp(SessaoController.ipMaquina);
                a.setSession_id("Host: " + OUtils.getNamePC());
                SessaoController.defaultDao.auditoriaService.insert(a);

                // Received value and order number are cleared for every type; the status then
                // depends on the type: a table order becomes Aberto and its table is reopened with
                // this order and its total, a delivery becomes Aguardando_Conferencia and a
                // counter order becomes Cancelado.
                pedido.setValor_recebido(BigDecimal.ZERO);
                pedido.setNum_pedido(null);
                if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                    pedido.setSitucao(PedidoStatus.Aberto.getStatus());
                    mesa.setSituacao("Aberta");
                    mesa.setInativo(Boolean.FALSE);
                    mesa.setPedido_corrente(pedido.getId_pedido());
                    mesa.setValor_total(pedido.getTotal_pedido());
                } else if (pedido.getTipo_pedido().equalsIgnoreCase("D")) {
                    pedido.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
                } else {
                    // A counter order prints a cancellation receipt only when the company
                    // parameter asks for it.
                    if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()){
                        RelatorioUtil.imprimirComprovanteCancelamentoBalcao(pedido, SessaoController.usuarioCorrente, iptMotivo.getText());
                    }

                    pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
                }

                // The caller's cash entry is flagged here and persisted below; if reading the
                // session cost center throws, the entry keeps its previous cost center.
                carc.caixa_item.setEstornado(true);
                try {
                    carc.caixa_item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
                } catch (Exception e) {
                }


                pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                // Order, table and cash entry are saved before stock and payments are reversed, so
                // those later steps run on the updated order.
                SessaoController.defaultDao.pedidoService.merge(pedido);
                SessaoController.defaultDao.mesaService.merge(mesa);
                SessaoController.defaultDao.caixaItemService.merge(carc.caixa_item);

                // The caller's window closes now, but its controllers are still used below to
                // refresh the checked cash view.
                Modulo.fecharJanela(carc.btnConfirmar.getScene().getWindow());

                // Stock is returned first, then the payments are reversed and the cash totals are
                // recalculated.
                estornarEstoque();

                estornarCaixa();

                carc.caixaConferidoController.refresh();

                Mensagem.mesagemInfo("Conta foi estornada com sucesso!", iptMotivo.getScene().getWindow());

                Modulo.fecharJanela(iptMotivo.getScene());

                // The optional reversal receipt is offered only after the dialog has closed and
                // the success message has been shown.
                imprimirEstorno();
            } catch (Exception e) {
                e.printStackTrace();
                Mensagem.mesagemAlerta("Erro inesperado ao estornar conta!", iptMotivo.getScene().getWindow());
                Mensagem.mensagemException(e, iptMotivo.getScene());
            }
        } else {
            Mensagem.mesagemAlerta("Informe o motivo do estorno!", iptMotivo.getScene().getWindow());
        }
    }

    private void imprimirEstorno() {
        if (Mensagem.mensagemConfirm("Deseja imprimir comprovante de estorno?")) {
            RelatorioUtil.imprimirComprovanteEstornoPedido(pedido, SessaoController.usuarioCorrente, iptMotivo.getText());
        }

    }

    /**
     * For each payment not yet "Devolvido", this cancels any card transaction, unlinks the
     * receivable, returns advance credit, reverses a Pix payment, posts a debit entry, removes
     * card and result rows, marks the payment returned and reopens its receivable. Ends by
     * recalculating the current cash and flagging the order's original entries.
     */
    public void estornarCaixa() {

        for (Pedido_recebimento pr : recebimentos) {
            if ("Devolvido".equals(pr.getStatus())) {
                continue;
            }

            try {
                //Se houver adquirente TEF, cancela a transação
                if ((pr.getAdiquirente_tef() != null && pr.getAdiquirente_tef().length() > 0)) {

                    // The card transaction is found by the control number stored on the payment.
                    Transacao_tef tt = SessaoController.defaultDao.transacaoTefService.getByIDCustomQuery("select * from transacao_tef where numero_controle = '" + pr.getNumero_controle_tef() + "'", new Transacao_tef());

                    Boolean retorno = TefUtil.cancelaTef(tt,null,null);
                    // A null result counts as failure; null or false ends the whole method, so
                    // later payments and the final recalculation are skipped.
                    if (retorno == null ? true : !retorno) {
                        return;
                    }

                }


                // Only the database row loses its link; the in-memory payment keeps
                // id_contas_receber, which is read further down to reopen the receivable.
                if (pr.getId_contas_receber() != null) {
                    SessaoController.defaultDao.contasReceberService.CustomMerge("update pedido_recebimento set id_contas_receber = null where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
                }
                //Retorna crédito ao cliente se houver
                AdiantamentoService.estornarAdiantamento(pr);
            } catch (Exception e) {
                // Errors from the card, receivable or advance steps are only logged, and
                // processing of this payment continues.
                System.err.println("O Sistema n\u00e3o conseguiu cancelar a transa\u00c3\u00a7\u00e3o do TEF, por motivos desconhecidos. Verifique o LOG!");
                LogUtils.error(e);
            }

            // A failed Pix reversal also ends the method for all remaining payments.
            if(Modulo.estornarPix(pr)==false){
                return;
            }

            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());

            // A payment method with no account plan falls back to the company's reversal plan.
            if (fq.getId_plano_contas() == null) {
                fq.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
            }
            try {
                ci.setId_plano_contas(SessaoController.defaultDao.planosContaService.getByID(fq.getId_plano_contas(), new Plano_contas()).getId_plano_contas());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The history text always includes the table number, whatever the order type.
            ci.setHistorico("Estorno da conta/pedido " + mesa.getNumero_mesa() + "/" + pedido.getId_pedido() + " pelo motivo: " + iptMotivo.getText());
            ci.setValor(pr.getValor_recebido());
            // A debit of the full received amount; for example, a payment of 50.00 yields a 50.00
            // "D" entry of type "Estorno".
            ci.setTipo_movimento("D");
            ci.setData(new Date());
            ci.setHora(new Date());
            ci.setId_pedido(pedido.getId_pedido());
            ci.setForma_quitacao(fq.getDescricao());
            ci.setId_forma_quitacao(pr.getId_forma_quitacao());
            ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            ci.setTipo("Estorno");
            try {
                ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception e) {
            }
            // This replaces the plan chosen above, so every reversal entry carries the company's
            // reversal plan.
            ci.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
            SessaoController.defaultDao.caixaItemService.insert(ci);

            if (fq.getForma().equals("CR")) {
                if (pr.getId_cliente() != null) {
                }
            }

            //Remove os movimentos de cartão e resultados vinculados ao recebimento
            SessaoController.defaultDao.caixaItemService.CustomMerge("delete from movimento_cartao where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
            // Card movements and result rows tied to this payment are deleted, leaving only the
            // new debit entry to record it.
            SessaoController.defaultDao.caixaItemService.CustomMerge("delete from resultado where id_pedido_recebimento = " + pr.getId_pedido_recebimento());

            Integer idCtRec = pr.getId_contas_receber();
            // Marking the payment "Devolvido" makes any later pass over the list skip it.
            pr.setStatus("Devolvido");
            SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
            if (idCtRec != null) {

                estornarContasReceber(idCtRec);
            }

        }
        // Cash totals are recalculated once, after all payments have been handled.
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

        // The filter tipo != 'Estorno' flags only the order's original cash entries and leaves the
        // debit entries just inserted unflagged.
        SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item ci set ci.estornado = 1 where ci.tipo != 'Estorno' and id_pedido = " + pedido.getId_pedido());
    }

    /**
     * Puts sold quantities back into stock for the order's items, under a new stock header.
     */
    private void estornarEstoque() {

        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item pi where pi.id_pedido = " + pedido.getId_pedido());
        // Item ids are joined for an IN list; for example, items 11 and 12 become "11,12".
        String ids = itens.stream().map(m -> m.getId_pedido_item().toString()).collect(Collectors.joining(","));
        // Only rows in the highest id_estoque that touched these items are taken, that is, the
        // latest stock movement of the sale.
        List<Estoque_produto> estoque = SessaoController.defaultDao.estoqueProdutoService.customSelect("Select * from estoque_produto p where p.id_pedido_item in (" + ids + ") AND p.id_estoque = (Select MAX(pp.id_estoque) from estoque_produto pp where pp.id_pedido_item IN (" + ids + "));");

        Estoque e = new Estoque();
        e.setDt_estoque(new Date());
        e.setDt_processamento(new Date());
        e.setStatus(true);
        e.setTipo("Estorno de Venda Frente");
        e.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        // The insert returns the stored header, whose id is used on each movement below.
        e = SessaoController.defaultDao.estoqueService.insert(e);
        for (Estoque_produto iten : estoque) {
            // Adds the quantity back directly on the product; for example, stock 10 plus quantity
            // 2 gives 12.
            SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.estoque = p.estoque+" + iten.getQuantidade() + " where p.id_produto = " + iten.getId_produto());
            // Latest running balance for the product among active batches, newest date first and
            // then newest row; when a product repeats, it picks up the row inserted on the
            // previous pass.
            Estoque_produto estoqueAtual = SessaoController.defaultDao.estoqueProdutoService.getByIDCustomQuery(
                    "SELECT p.estoque "
                  + "FROM estoque_produto p "
                  + "inner join estoque e on e.id_estoque = p.id_estoque "
                  + "WHERE p.id_produto = " + iten.getId_produto() + " " + 
                    "and e.status = 1 " +
                    "ORDER BY " +
                    "e.dt_estoque DESC, " +
                    "p.id_estoque_produto DESC LIMIT 1 ;",
                new Estoque_produto());
            // A failed movement insert is only printed; the product total updated above stays
            // changed and the loop goes on.
            try {
                Estoque_produto ep = new Estoque_produto();
                ep.setId_estoque(e.getId_estoque());
                ep.setId_produto(iten.getId_produto());
                ep.setId_setor(iten.getId_setor());
                ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
                ep.setQuantidade(iten.getQuantidade());
                ep.setTipo_movimento("E");
                ep.setCusto(iten.getCusto());
                ep.setCusto_medio(iten.getCusto_medio());
                ep.setObservacao("Estorno de Venda Frente");
                // New balance is the latest recorded balance plus the returned quantity, for
                // example 10 + 2 = 12, stored as an entry ("E").
                ep.setEstoque(estoqueAtual.getEstoque().add(iten.getQuantidade()));
                ep.setDocumento(pedido.getId_pedido().toString());
                ep.setId_pedido_item(iten.getId_pedido_item());
                ep.setCreated_at(new Date());
                SessaoController.defaultDao.estoqueProdutoService.insert(ep);

            } catch (Exception e3) {

                e3.printStackTrace();
            }
        }
    }

    /**
     * Reopens a receivable: received value, discount, interest, fine, note and receipt date are
     * cleared and the status becomes "Aberto"; then its cash receipts are reversed.
     */
    public void estornarContasReceber(Integer idContasReceber) {

        Contas_receber contasReceber = buscarContasReceber(idContasReceber);
        if (contasReceber != null) {
            contasReceber.setValor_recebido(null);
            contasReceber.setDesconto(null);
            contasReceber.setJuros(null);
            contasReceber.setMulta(null);
            contasReceber.setObservacao(null);
            contasReceber.setDt_recebimento(null);
            contasReceber.setSituacao("Aberto");

            SessaoController.defaultDao.contasReceberService.merge(contasReceber);

            estornaCaixaItem(contasReceber);
        }
    }

    /**
     * If the lookup throws, the empty instance created first is returned rather than null; null
     * comes back only when getByID itself returns null.
     */
    private Contas_receber buscarContasReceber(Integer idContasReceber) {
        Contas_receber contasReceber = new Contas_receber();
        try {
            contasReceber = SessaoController.defaultDao.contasReceberService.getByID(idContasReceber, new Contas_receber());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contasReceber;

    }

    /**
     * Posts a debit in the current cash for each eligible receipt of the receivable, then flags
     * the receipt and its cash entries as reversed.
     */
    private void estornaCaixaItem(Contas_receber contasReceber) {
        List<Recebimento> recebimentos = SessaoController.defaultDao.recebimentoService.customSelect("select * from recebimento where id_contas_receber = " + contasReceber.getId_contas_receber());
        // A receipt qualifies only with destination "C", an id and estornado still null; receipts
        // whose flag is true or false are both left out.
        recebimentos.stream().filter(re -> (re.getDestino() != null && re.getDestino().equalsIgnoreCase("C") && re.getEstornado() == null && re.getId_recebimento() != null)).forEach(r -> {
            Caixa_item ci = new Caixa_item();
            Cliente cliente = SessaoController.defaultDao.clienteService.getByID(contasReceber.getId_cliente(), new Cliente());
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(r.getId_forma_quitacao(), new Forma_quitacao());
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            // The customer is loaded once for each receipt, only to supply its name and id to the
            // entry.
            ci.setHistorico("Movimento Estornado ref. ao documento: " + contasReceber.getNum_docto() + " do cliente " + cliente.getNome());
            ci.setId_contas_receber(contasReceber.getId_contas_receber());
            ci.setTipo_movimento("D");
            ci.setId_plano_contas(contasReceber.getId_plano_contas());
            ci.setData(new Date());
            // The debit equals the receipt's own value and uses the receivable's account plan.
            ci.setValor(r.getValor());
            ci.setId_forma_quitacao(r.getId_forma_quitacao());
            ci.setForma_quitacao(fq.getDescricao());
            ci.setId_recebimento(r.getId_recebimento());
            ci.setHora(new Date());
            ci.setId_cliente(cliente.getId_cliente());
            ci.setTipo("Estorno");
            ci.setEstornado(false);

            SessaoController.defaultDao.caixaItemService.insert(ci);

            // Flagging the receipt keeps it out of this filter on any later reversal of the same
            // receivable.
            r.setEstornado(true);
            SessaoController.defaultDao.recebimentoService.merge(r);
            // Every cash entry that references this receipt is flagged as reversed, one merge per
            // entry.
            List<Caixa_item> caixaItemList = SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_recebimento = " + r.getId_recebimento());
            for (Caixa_item cx : caixaItemList) {
                cx.setEstornado(true);
                SessaoController.defaultDao.caixaItemService.merge(cx);
            }

        });
    }

}
