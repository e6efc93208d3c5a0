package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.paf.util.AppQuitacaoUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.service.ComprovantesGenerator;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import javafx.fxml.Initializable;

/**
 * JavaFX controller that turns one payment on a table/order into a Pedido_recebimento, choosing
 * the fields by the code in Forma_quitacao.getForma(). Several fields are static, so their values
 * are shared by every instance and survive between calls.
 */
public class FechamentoContaController implements Initializable {

    public Forma_quitacao forma;

    public static Resultado resultado;

    public Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

    public static Boolean recebimentoEmAndamento = false;

    public static Integer id_contas_receber;

    /**
     * Reset at the start of each Receber call; items are registered as paid only when this is
     * non-null after recebeMesa returns.
     */
    static Integer idPedidoRecebimentoRes = null;


    /**
     * Returns the built receipt, or null when any exception is thrown or when
     * SessaoController.work is false after recebeMesa. The amount stored is always valor minus
     * troco, so troco must not be null. Most branches read cliente.getId_cliente() directly, so
     * cliente must be non-null for every form except PX/PIX, which fall back to client id 1.
     */
    public Pedido_recebimento Receber(Mesa mesa, Pedido pedido, Forma_quitacao forma, BigDecimal valor, BigDecimal troco, String observacao, String nomeCliente, Cliente cliente, Bandeira bandeira, Administradora administradora, Cheque cheque, Administradora_tipo administradora_tipo, Contas_receber contas_receber, Adiantamento adiantamento, String tipo_recebimento, Object retornoTEF, Pedido_recebimento_pix pix) {
        idPedidoRecebimentoRes = null;
        try {
            // The change is written on the order before the switch, so it stays set even if
            // building the receipt later fails.
            pedido.setValor_troco(troco);
            Pedido_recebimento pr = new Pedido_recebimento();
            Resultado r;
            BigDecimal custoTotal = BigDecimal.ZERO;
            BigDecimal percentual = BigDecimal.ZERO;
            // Each branch builds a new receipt. Ids taken from freshly constructed Bandeira,
            // Administradora, Cheque and similar objects stand for "no link" in the forms that
            // don't use them.
            switch (forma.getForma()) {
                case "D":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");
                    break;
                case "CO":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");

                    // This Resultado is built and then dropped when the case breaks; it is never
                    // stored on pr.
                    r = new Resultado();
                    r.setId_plano_contas(forma.getId_plano_contas());

                    r.setData_competencia(new Date());
                    r.setData(new Date());
                    r.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                    r.setTipo("D");

                    break;
                case "CR":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");

                    // For CR the client comes from the adiantamento, not the cliente argument, so
                    // adiantamento must be non-null here.
                    cliente = SessaoController.defaultDao.clienteService.getByID(adiantamento.getId_cliente(), new Cliente());
                    //Antes de atualizar o crédito do cliente no banco de dados, imprime o comprovante com o crédito atual como segurança para o vendedor
                    ComprovantesGenerator.imprimirComprovanteCreditoCliente(cliente, cliente.getCredito(), pr);
                    // The full valor is deducted, not valor minus troco. The balance may go
                    // negative, since nothing here checks it. For example, a credit of 50.00 and
                    // valor 60.00 leaves -10.00.
                    cliente.setCredito(cliente.getCredito().subtract(valor));

                    Adiantamento adiantamento1 = new Adiantamento();
                    adiantamento1.setData(new Date());
                    adiantamento1.setValor(valor);
                    adiantamento1.setObservacao("Baixa referente ao recebimento da conta/mesa " + mesa.getNumero_mesa()
                            + "  do cliente " + cliente.getNome() + " no dia " + OUtils.formataData(new Date())
                            + " às " + OUtils.formataHora(new Date()));
                    adiantamento1.setTipo("P");
                    adiantamento1.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    adiantamento1.setId_usuario(SessaoController.usuarioCorrente.getId_empresa());
                    adiantamento1.setId_cliente(cliente.getId_cliente());
                    adiantamento1.setId_pedido(pedido.getId_pedido());
                    // The debit movement is inserted before the client merge. If the merge fails,
                    // the movement is already saved and the method returns null.
                    Adiantamento aa = SessaoController.defaultDao.adiantamentoService.insert(adiantamento1);

                    pr.setId_adiantamento(aa.getId_adiantamento());
                    pr.setNome_cliente(cliente.getNome());
                    pr.setAdiantamento_json(OUtils.gson.toJson(aa));
                    SessaoController.defaultDao.clienteService.merge(cliente);

                    break;
                case "CC":
                case "CD":

                    Movimento_cartao mc = new Movimento_cartao();
                    Administradora_tipo atipo = SessaoController.defaultDao.administradoraTipoService
                            .getByID(administradora_tipo.getId_administradora_tipo(), new Administradora_tipo());
                    Administradora_bandeira aBand = SessaoController.defaultDao.administradoraBandeiraService
                            .getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = "
                                    + atipo.getId_administradora_tipo() + " and id_bandeira = "
                                    + bandeira.getId_bandeira(), new Administradora_bandeira());

                    if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                        // Uses != rather than compareTo, so a zero rate stored as a separate
                        // BigDecimal instance (e.g. 0.00) still takes this branch. The null test
                        // comes after the getTaxa() call has already been used.
                        if (aBand.getTaxa() != BigDecimal.ZERO && aBand.getTaxa() != null) {
                            mc.setTaxa(aBand.getTaxa());
                            // The fee is rounded down to cents. For example, valor 100.00 at a
                            // rate of 2.99 gives 2.99, and valor 33.33 at 2.5 gives 0.83.
                            mc.setValor_taxa(valor.multiply(aBand.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));

                        } else {
                            mc.setTaxa(BigDecimal.ZERO);
                            // Falls back to the rate of the administradora_tipo argument, not the
                            // one loaded into atipo.
                            mc.setValor_taxa(valor.multiply(administradora_tipo.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                        }
                        mc.setDt_vencimento(OUtils.addDia(new Date(), aBand.getPrazo()));

                    } else {
                        // Without a brand-specific row, only the rate and due date are set.
                        // valor_taxa stays unset.
                        mc.setTaxa(atipo.getTaxa());
                        mc.setDt_vencimento(OUtils.addDia(new Date(), atipo.getPrazo()));

                    }

                    mc.setConciliado(false);
                    mc.setDocumento(pedido.getId_pedido().toString());
                    mc.setDt_lancamento(new Date());
                    mc.setSituacao("Aberto");
                    mc.setTipo(atipo.getTipo());
                    mc.setValor(valor);
                    mc.setValor_recebido(BigDecimal.ZERO);
                    mc.setId_administradora(atipo.getId_administradora());
                    // aBand is dereferenced here outside the null guard above.
                    mc.setId_bandeira(aBand.getId_bandeira());
                    mc.setId_pedido(pedido.getId_pedido());
                    mc.setValor(valor);



                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), bandeira.getId_bandeira(), administradora.getId_administradora(), cheque.getId_cheque(),
                            SessaoController.empresaLogada.getId_empresa(), atipo.getId_administradora_tipo(), null, cliente.getId_cliente(), new Gson().toJson(mc), "", resultado == null ? null : new Gson().toJson(resultado), retornoTEF);

                    pr.setId_administradora_bandeira(aBand.getId_administradora_bandeira());

                    // When a TEF transaction exists, its brand, administradora and type ids
                    // overwrite the ones chosen on screen.
                    if (retornoTEF != null && retornoTEF instanceof Transacao_tef) {
                        Transacao_tef tt = (Transacao_tef) retornoTEF;
                        pr.setAdiquirente_tef(tt.getAdiquirente());
                        pr.setComprovante_tef_completo(tt.getComprovante_completo());
                        pr.setComprovante_tef_loja(tt.getComprovante_loja());
                        pr.setComprovante_tef_reduzido(tt.getComprovante_reduzido());
                        pr.setData_autorizacao(tt.getData_autorizacao());
                        pr.setNsu_tef(tt.getNsu_tef());
                        pr.setNsu_tef_tef(tt.getNsu_tef_tef());
                        pr.setNumero_autorizacao_tef(tt.getNumero_autorizacao());

                        pr.setId_bandeira(tt.getId_bandeira());
                        pr.setId_administradora(tt.getId_administradora());
                        pr.setId_administradora_bandeira(tt.getId_administradora_bandeira());
                        pr.setId_administradora_tipo(tt.getId_administradora_tipo());

                    }

                    // Runs after the TEF block, so the brand-row id from the table wins over the
                    // TEF one when a row exists.
                    if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                        pr.setId_administradora_bandeira(aBand.getId_administradora_bandeira());
                        pr.setTaxa_desagio(aBand.getTaxa());
                    }

                    // Always overwrites the discount rate set just above, either with resultado's
                    // value or with zero.
                    if (resultado != null)
                        pr.setTaxa_desagio(resultado.getValor());
                    else
                        pr.setTaxa_desagio(BigDecimal.ZERO);

                    break;
                case "CH":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), cheque.getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), contas_receber.getId_contas_receber(), cliente.getId_cliente(), "", new Gson().toJson(cheque));
                    break;
                case "N":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), contas_receber.getId_contas_receber(), cliente.getId_cliente(), gson.toJson(contas_receber), "");
                    // The receivable id and client are taken from contas_receber, replacing the
                    // constructor's cliente, and the name is looked up from the database.
                    pr.setId_contas_receber(contas_receber.getId_contas_receber());
                    pr.setId_cliente(contas_receber.getId_cliente());
                    pr.setNome_cliente(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + pr.getId_cliente()));
                    break;
                case "APP":
                case "APP2":
                case "APP3":
                case "APP4":
                case "APP5":
                    /**
                     * Para as formas app que devem gerar um contas à receber
                     * como fiado o mesmo é gerado
                     */
                    if (forma.getGerar_contas_receber()) {
                        // Creates a new receivable for this payment and links the receipt to it.
                        Contas_receber crr = AppQuitacaoUtil.gerarContasReceberApp(forma, valor, pedido);
                        pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), crr.getId_contas_receber(), cliente.getId_cliente(), new Gson().toJson(crr), "");
                        pr.setId_contas_receber(crr.getId_contas_receber());
                    } else {
                        pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), contas_receber.getId_contas_receber(), cliente.getId_cliente(), new Gson().toJson(contas_receber), "");

                        // In this branch the static id_contas_receber, when set, takes precedence
                        // over the passed contas_receber.
                        if (id_contas_receber != null) {
                            pr.setId_contas_receber(id_contas_receber);
                        }
                    }
                    break;
                case "PX":
                case "PIX":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), null, null, new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), null, null, cliente == null ? 1 : cliente.getId_cliente(), null, "");


                    // An order id is recorded only when the pix object carries one.
                    if (pix != null && pix.getOrder_id() != null) {
                        pr.setOrder_id_pix(pix.getOrder_id());
                    }

                    if (retornoTEF != null && retornoTEF instanceof Transacao_tef) {
                        Transacao_tef tt = (Transacao_tef) retornoTEF;
                        pr.setAdiquirente_tef(tt.getAdiquirente());
                        pr.setComprovante_tef_completo(tt.getComprovante_completo());
                        pr.setComprovante_tef_loja(tt.getComprovante_loja());
                        pr.setComprovante_tef_reduzido(tt.getComprovante_reduzido());
                        pr.setData_autorizacao(tt.getData_autorizacao());
                        pr.setNsu_tef(tt.getNsu_tef());
                        pr.setNsu_tef_tef(tt.getNsu_tef_tef());
                        pr.setNumero_autorizacao_tef(tt.getNumero_autorizacao());
                    }
                    break;
                case "V":
                    try {
                        /**
                         * Revisar isso aqui com pix
                         */
                        pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Gson().toJson(adiantamento), SessaoController.empresaLogada);
                        // A cost expense is attached only for adiantamentos marked por_conta "E".
                        // getPor_conta() must be non-null here.
                        if (adiantamento != null && adiantamento.getPor_conta().equals("E")) {
                            r = new Resultado();
                            // Reads the instance field forma, not the forma parameter used
                            // everywhere else.
                            r.setId_plano_contas(this.forma.getId_plano_contas());
                            r.setData_competencia(new Date());
                            r.setData(new Date());
                            r.setTipo("D");

                            // Sums item costs and charges the share paid by this receipt. For
                            // example, a total of 200.00, 50.00 received and a cost of 80.00 give
                            // 25.00% and an expense of 20.00.
                            custoTotal = pedido.getPedidoItemList().stream().map(p -> p.getCusto()).reduce(BigDecimal.ZERO, BigDecimal::add);
                            // Skipped when the cost total is zero, which also means no expense is
                            // attached.
                            if (custoTotal.doubleValue() > 0) {
                                percentual = pr.getValor_recebido().multiply(new BigDecimal(100)).divide(pedido.getTotal_pedido(), 2, RoundingMode.HALF_UP);
                                r.setValor(custoTotal.multiply(percentual).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));

                                pr.setDespesa(new Gson().toJson(r));
                            }

                        }

                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                    break;
                default:
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");
            }
            pr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            pr.setOrigem("PAF - " + SessaoController.ipMaquina);
            // Set to true before recebeMesa; recebeMesa can clear it to signal failure, which
            // makes the method return null.
            SessaoController.work = true;
            recebeMesa(tipo_recebimento, pr,pedido, mesa, valor.subtract(troco), observacao);
            if (SessaoController.pagamentoDeItens.size() > 0 && idPedidoRecebimentoRes != null) {
                SessaoController.defaultDao.pedidoDao.registrarItensPagos(pedido, idPedidoRecebimentoRes);
            }

            // Item selection is cleared even when nothing was registered, so it applies to one
            // payment only.
            SessaoController.pagamentoDeItens.clear();

            // Only reached on success; after an exception the flag keeps its previous value.
            recebimentoEmAndamento = false;
            if (!SessaoController.work) {
                return null;
            }

            return pr;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            return null;
        }
    }

    /**
     * Atualiza o pedido localmente, adicionando o recebimento feito. Isso
     * significa que ele irá reiniciar o objeto pedido.recebimentosList com os
     * recebimentos do banco e ao final adicionando o recebimento atual da lista
     */
    private void adicionaRecebimentoNoPedido(Pedido pedido, Pedido_recebimento pr) {
        // Only receipts with status 'Recebido' are reloaded, and the current receipt is appended
        // after them, even if it has not yet been saved.
        String query = "select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + pedido.getId_pedido();
        List<Pedido_recebimento> rec = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(query, new Pedido_recebimento());
        rec.add(pr);
        pedido.setRecebimentosList(rec);
    }

}
