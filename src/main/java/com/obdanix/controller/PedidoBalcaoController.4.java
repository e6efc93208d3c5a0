package com.obdanix.controller;


import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.rules.RulesUtil;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.FichaTecnicaView;
import com.vdurmont.emoji.EmojiParser;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

import org.sql2o.Sql2oException;

public class PedidoBalcaoController implements Initializable {

    public static Thread th;
    public static Pedido pedidoCorrente;
    public Boolean alterandoDelivery = Boolean.FALSE;
    public static Pedido pedidoSemAtelracao;
    private boolean spamming = false;
    public static String historicoAlteracaoDelivery = "";

    /**
     * Valida o estoque dos itens do balcão, agrupados por produto.
     *
     * @return true se algum produto não tem estoque suficiente
     */
    private boolean validarEstoqueBalcao() {
        List<Produto> prodsSemEstoque = new ArrayList<>();
        RulesUtil ru = new RulesUtil();
        // Groups the table lines by product so stock is checked against the summed quantity. Two
        // lines of the same product with 2 and 3 units are validated as 5, not as 2 and 3
        // separately.
        Collection<List<Pedido_item>> itensPorProduto
                = (Collection<List<Pedido_item>>) tblPedido.getItems()
                        .stream()
                        .collect(Collectors.groupingBy(c -> c.getId_produto()))
                        .values();
        List<Pedido_item> pis = new ArrayList<>();
        for (List<Pedido_item> list : itensPorProduto) {
            // Uses the first line of the group only for its product id; all lines in the group
            // share it.
            Produto pr = SessaoController.defaultDao.produtoService.getByID(list.get(0).getId_produto(), new Produto());
            Pedido_item pi = new Pedido_item();
            pi.setId_produto(list.get(0).getId_produto());
            pi.setQuantidade((BigDecimal) list.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add));
            pi.setModelProduto(pr);
            // Only products with stock rule "NE" are checked, and combos and "Ficha Técnica"
            // products are left out.
            if (pr.getRegra_estoque().equals("NE")
                    && !pr.getEvento().equalsIgnoreCase("Combo")
                    && !pr.getEvento().equalsIgnoreCase("Ficha Técnica")) {
                pis.add(pi);
            }
        }

        for (Pedido_item pi : pis) {
            if (!ru.validaEstoqueProdutoBalcao(pi.getModelProduto(), pi.getQuantidade())) {
                prodsSemEstoque.add(pi.getModelProduto());
            }
        }
        // A true result means at least one product is short, and the alert lists every short
        // product at once.
        if (prodsSemEstoque.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("ATENÇÃO!!!\n\n");
            for (Produto p : prodsSemEstoque) {
                sb.append(p.getDescricao()).append(" sem estoque suficiente!\n");
            }
            MetreMessage.dialogAlert(sb.toString(), region, iptPesquisarProduto.getScene().getWindow());
            return true;
        }
        return false;
    }

    @FXML
    public TableView<Pedido_item> tblPedido;

    @FXML
    public TextArea textObservacoes;

    @FXML
    public JFXTextField iptPesquisarProduto;

    @FXML
    public Tab tabPagamento;

    @FXML
    public TableView<Pedido_item> tblPagamento;

    @FXML
    public TextField iptPagamentoTaxaEntrega;

    @FXML
    public TextField iptPagamentoTotal;

    @FXML
    public TextField iptPagamentoComplemento;

    @FXML
    public TextField iptPagamentoReferencia;

    @FXML
    public CheckBox cbTroco;

    @FXML
    public JFXTextField iptPagamentoTrocoPara;

    @FXML
    public ComboBox<String> cbPagamentoFormaRecebimento;

    @FXML
    public Button btnConfirmarPedido;

    @FXML
    public CheckBox cbEntregaProgramada;

    @FXML
    public TextArea iptObservacao;

    @FXML
    public Region region;

    @FXML
    private Label lblVencto;

    @FXML
    private DatePicker iptDtVencimento;

    @FXML
    public TextField iptAcrescimo;

    @FXML
    public TextField iptDesconto;

    @FXML
    private JFXRadioButton ckbRetirada;

    @FXML
    private JFXTextField iptValorTroco;

    @FXML
    private AnchorPane progress;

    @FXML
    private AnchorPane conteudoPagamento;

    @FXML
    private JFXButton btnCancelarPedidoPagamento;

    @FXML
    public JFXButton btnNovoCliente;

    @FXML
    public JFXTextField iptDataProgramada;

    @FXML
    public void abreConsultaDeProduto(ActionEvent event) {
        consultaProduto();
    }

    @FXML
    private void changeFormaRecebimento(ActionEvent event) {
        if (cbPagamentoFormaRecebimento.getValue() != null) {
            // "Dinheiro" shows the change option and hides the due date. "Notinha" shows the due
            // date and unticks the change box, so no change value carries over.
            if (cbPagamentoFormaRecebimento.getValue().equals("Dinheiro")) {
                cbTroco.setVisible(true);
                lblVencto.setVisible(false);
                iptDtVencimento.setVisible(false);
            } else if (cbPagamentoFormaRecebimento.getValue().equals("Notinha")) {
                lblVencto.setVisible(true);
                iptDtVencimento.setVisible(true);
                cbTroco.setVisible(false);
                cbTroco.setSelected(false);
            } else {
                cbTroco.setVisible(false);
                cbTroco.setSelected(false);
                lblVencto.setVisible(false);
                iptDtVencimento.setVisible(false);
            }
        }

    }

    @FXML
    private void confirmarPedidoDelivery(ActionEvent event) {
        // Guards against a double click. Every early return below clears the flag, and the
        // worker's finally block clears it again once the background work ends.
        if (spamming) {
            return;
        }
        spamming = Boolean.TRUE;

        // A "Notinha" order cannot be confirmed without a due date.
        if (cbPagamentoFormaRecebimento.getValue().equals("Notinha") && iptDtVencimento.getValue() == null) {
            MetreMessage.dialogAlert("Informe a data de vencimento!", region, iptPesquisarProduto.getScene().getWindow());
            spamming = Boolean.FALSE;
            return;
        }
        if (cbEntregaProgramada.isSelected() && iptDataProgramada.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe a data para Entrega!", region, iptPesquisarProduto.getScene().getWindow());
            spamming = Boolean.FALSE;
            return;
        }
        System.out.println(historicoAlteracaoDelivery);
        //ao digitar valor; considerar o valor digitado
        if (cbTroco.isSelected() && !iptPagamentoTrocoPara.getText().isEmpty()) {
            BigDecimal valorTrocoPara = OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
            BigDecimal valorTotalPedido = OUtils.formataByMoeda(iptPagamentoTotal.getText());
            if (valorTrocoPara.doubleValue() < valorTotalPedido.doubleValue()) {
                MetreMessage.dialogAlert("O valor do troco para não pode ser menor que o total do pedido!", region, iptPesquisarProduto.getScene().getWindow());
                iptPagamentoTrocoPara.requestFocus();
                iptPagamentoTrocoPara.selectAll();
                spamming = Boolean.FALSE;
                return;
            }
        }

        // The order is saved on a daemon background thread so the FX thread stays responsive.
        // Every UI change inside it goes through Platform.runLater.
        Thread.UncaughtExceptionHandler h = (th, ex)
                -> {
            ex.printStackTrace();
            System.out.println("Uncaught exception: " + ex);
        };
        Thread t = new Thread(()
                -> {

            // Hides the payment panel and locks both buttons while the save runs.
            javafx.application.Platform.runLater(()
                    -> {
                conteudoPagamento.setVisible(false);
                progress.setVisible(true);
                btnConfirmarPedido.setDisable(true);
                btnCancelarPedidoPagamento.setDisable(true);
            });
            try {
                // The sequence number is set before the other fields. It only changes on a new
                // order when sequential numbering is on.
                setarNumeroPedidoSequencial();
                if (cbEntregaProgramada.isSelected()) {
                    pedidoCorrente.setEntrega_programada(true);
                    pedidoCorrente.setDt_agendamento(OUtils.stringToDate(iptDataProgramada.getText(), "dd/MM/yyyy HH:mm"));
                }
                pedidoCorrente.setLevar_troco(cbTroco.isSelected());
                // Every order confirmed here is sent to production as a delivery ("D"). Service
                // fee, received value and couvert are zeroed.
                pedidoCorrente.setSitucao(PedidoStatus.Produção.getStatus());
                pedidoCorrente.setForma_pagamento(cbPagamentoFormaRecebimento.getValue());
                pedidoCorrente.setTipo_pedido("D");
                pedidoCorrente.setTaxa_entrega(OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText()));
                pedidoCorrente.setDesconto(OUtils.formataByMoeda(iptDesconto.getText()));
                pedidoCorrente.setAcrescimo(OUtils.formataByMoeda(iptAcrescimo.getText()));
                pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
                pedidoCorrente.setValor_troco(BigDecimal.ZERO);
                pedidoCorrente.setCouvert(BigDecimal.ZERO);
                pedidoCorrente.setComplemento_entrega(iptPagamentoComplemento.getText());
                pedidoCorrente.setPonto_referencia(iptPagamentoReferencia.getText());
                pedidoCorrente.setObservacao(textObservacoes.getText());
                pedidoCorrente.setRetirada(ckbRetirada.isSelected());
                //*************** AUDITORIA ****************************************************

                AuditarAlteracaoPedidoDelivery();
                // The terminal is recorded only when the order is created, so an edit keeps the
                // original terminal.
                if (!alterandoDelivery) {
                    pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
                }
                // The billing date comes only from the due-date picker and is null when no date is
                // picked.
                pedidoCorrente.setData_faturamento(iptDtVencimento.getValue() != null ? OUtils.convertLocalDateToDate(iptDtVencimento.getValue()) : null);
                StringBuilder trocoo = new StringBuilder();
                // Any payment form other than cash gets the card-machine note instead of change
                // details.
                if (cbPagamentoFormaRecebimento.getValue().equals("Dinheiro")) {
                    if (cbTroco.isSelected()) {
                        if (iptPagamentoTrocoPara.getText().isEmpty()) {
                            javafx.application.Platform.runLater(()
                                    -> {
                                MetreMessage.dialogAlert("Informe o valor do troco!", region, iptPesquisarProduto.getScene().getWindow());
                                conteudoPagamento.setVisible(true);
                                progress.setVisible(false);
                                btnConfirmarPedido.setDisable(false);
                                btnCancelarPedidoPagamento.setDisable(false);
                                iptPagamentoTrocoPara.requestFocus();
                            });
                            return;
                        }
                        if (iptValorTroco.getText().isEmpty()) {
                            javafx.application.Platform.runLater(()
                                    -> {
                                MetreMessage.dialogAlert("Valor do troco está vazio!", region, iptPesquisarProduto.getScene().getWindow());
                                conteudoPagamento.setVisible(true);
                                progress.setVisible(false);
                                btnConfirmarPedido.setDisable(false);
                                btnCancelarPedidoPagamento.setDisable(false);
                                iptValorTroco.requestFocus();
                            });
                        } else if (OUtils.moneyToBigDecimal(iptPagamentoTrocoPara).doubleValue() > 0) {
                            trocoo.append("Levar Troco para ").append(OUtils.formataParaMoeda(OUtils.moneyToBigDecimal(iptPagamentoTrocoPara))).append("\n").
                                    append("Valor do Troco ").append(OUtils.formataParaMoeda(OUtils.moneyToBigDecimal(iptValorTroco)));
                        }
                        // troco_para is stored only when positive. Both values accept a comma
                        // decimal, so "50,00" becomes 50.00.
                        if (new BigDecimal(iptPagamentoTrocoPara.getText().replace(",", ".")).doubleValue() > 0) {
                            pedidoCorrente.setTroco_para(new BigDecimal(iptPagamentoTrocoPara.getText().replace(",", ".")));
                        }
                        pedidoCorrente.setValor_troco(new BigDecimal(iptValorTroco.getText().replace(",", ".")));
                    }
                } else {
                    trocoo.append("Levar Maquina de Cartão");
                }
                //INSERIR PEDIDO
                pedidoCorrente.setObservacao(iptObservacao.getText());
                Pedido pedido = new Pedido();
                // With no id the order is new: insert it, then insert the payment-table lines.
                // With an id it already exists: merge it, delete all its items and re-insert the
                // lines from the order table.
                if (pedidoCorrente.getId_pedido() == null) {
                    // Records the last delivery number before the insert.
                    atualizarUltimoPedidoDeliveryLancado();
                    pedido = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
                    pedidoCorrente.setId_pedido(pedido.getId_pedido());
                    pedido.setPedidoItemList(tblPagamento.getItems());
                    for (Pedido_item pi : pedido.getPedidoItemList()) {
                        pi.setIncide_taxa_servico(false);
                        pi.setTaxa_servico_valor(BigDecimal.ZERO);
                        if (SessaoController.parametrosLocais.getSetor() != null) {
                            pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                        }
                        pi.setId_pedido(pedido.getId_pedido());
                        if (pi.getCusto() == null) {
                            // Fills a missing unit cost. Pizza cost is left alone, "Montagem" is
                            // costed from its parts, and everything else uses the product cost.
                            switch (pi.getEvento()) {
                                case "Pizza":
                                    // custo da pizza não é calculado aqui
                                    break;
                                case "Montagem":
                                    pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                                    break;
                                default:
                                    Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                                    // Falls back to the plain product cost when the average cost
                                    // is null or not positive.
                                    BigDecimal custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0) ? produto.getCusto() : produto.getCusto_medio();
                                    pi.setCusto(custo);
                                    break;
                            }
                        }
                        // When the cost is still null, as for pizza, the total-cost failure is
                        // caught, so the line is inserted without a total.
                        try {
                            pi.setCusto_total(pi.getCusto().multiply(pi.getQuantidade()));
                        } catch (Exception e) {
                            System.err.println("Erro ao calcular o custo total!");
                        }
                        // Each item is inserted on its own. A failing line is logged and the loop
                        // goes on with the rest.
                        try {
                            if (pi.getMensagem() != null) {
                                // Emojis are stripped from item messages before they are stored.
                                pi.setMensagem(EmojiParser.removeAllEmojis(pi.getMensagem()));
                            }

                            SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.error(e);
                        }
                    }
                } else {
                    pedido = SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
                    // Reloads the order after the merge so the item rewrite uses the stored id.
                    pedido = SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
                    SessaoController.defaultDao.pedidoDao.excluirPedidoItem(pedido.getId_pedido());
                    pedido.setPedidoItemList(tblPedido.getItems());
                    for (Pedido_item pi : pedido.getPedidoItemList()) {
                        pi.setId_pedido(pedido.getId_pedido());
                        pi.setIncide_taxa_servico(false);
                        pi.setTaxa_servico_valor(BigDecimal.ZERO);
                        // On edit, a missing cost becomes zero and a missing scale flag becomes
                        // false before re-insert.
                        if (pi.getCusto() == null) {
                            pi.setCusto(BigDecimal.ZERO);
                        }
                        if (pi.getBalanca() == null) {
                            pi.setBalanca(Boolean.FALSE);
                        }
                        if (pi.getMensagem() != null) {
                            pi.setMensagem(EmojiParser.removeAllEmojis(pi.getMensagem()));
                        }
                        SessaoController.defaultDao.pedidoItemService.insert(pi);
                    }
                }
                
                impressoesDelivery(pedido);
                auditoriaSegurancaEmAlteracao();

                // Locks the payment tab once the order is saved, so it cannot be confirmed twice.
                tabPagamento.setDisable(true);

                SessaoController.windowsMensagens.info("Informativo!", "Pedido registrado com sucesso!");
                spamming = Boolean.FALSE;
                javafx.application.Platform.runLater(()
                        -> {
                    habilitaComponentesDelivery();
                });
            } catch (Sql2oException ex) {
                LogUtils.error(ex);
                javafx.application.Platform.runLater(()
                        -> {
                    MetreMessage.dialogAlert("O sistema não está encontrado o servidor!\nVerifique a conexão da rede!\n\nTente registrar novamente.",
                            region, btnNovoCliente.getScene().getWindow());
                    conteudoPagamento.setVisible(true);
                    progress.setVisible(false);
                    btnConfirmarPedido.setDisable(false);
                    btnCancelarPedidoPagamento.setDisable(false);
                });
                return;
            } catch (Exception e) {
                LogUtils.error(e);
                LogUtils.error("Erro ao registrar o pedido delivery: " + e.getMessage());
                javafx.application.Platform.runLater(()
                        -> {
                    MetreMessage.dialogAlert("Nao foi possível registrar o pedido!", region, btnNovoCliente.getScene().getWindow());
                    SessaoController.windowsMensagens.warn("Atenção!", "Não foi possível registrar o pedido!");
                    conteudoPagamento.setVisible(false);
                    progress.setVisible(true);
                    btnConfirmarPedido.setDisable(true);
                    btnCancelarPedidoPagamento.setDisable(true);
                });
                return;
            } finally {
                javafx.application.Platform.runLater(()
                        -> {
                    System.gc();
                    conteudoPagamento.setVisible(true);
                    progress.setVisible(false);
                    btnConfirmarPedido.setDisable(false);
                    btnCancelarPedidoPagamento.setDisable(false);
                    alterandoDelivery = false;
                    spamming = Boolean.FALSE;
                });
            }
        });
        t.setUncaughtExceptionHandler(h);
        t.setDaemon(true);
        t.start();
    }

    private void setarNumeroPedidoSequencial() {
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && !alterandoDelivery) {
            String sql = "select ultimo_pedido_delivery_lancado from parametro";
            Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);

            if (numUltPedidoDelivery == null) {
                // With no stored last number, it starts one below the initial number, so the first
                // order gets the initial number. With initial 1, the first order is 1.
                numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery() - 1;
            }
            // Wraps around when the last number reaches the final number or falls below the
            // initial one. With range 1..999 and last 999, the next order is 1; with last 500, it
            // is 501.
            if (numUltPedidoDelivery != null && (numUltPedidoDelivery >= SessaoController.parametroEmpresaLogado.getNum_pedido_final_delivery() || numUltPedidoDelivery < SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery())) {
                SessaoController.parametroEmpresaLogado.setUltimo_pedido_delivery_lancado(null);
                numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery() - 1;
            }

            // Edits keep their existing number.
            if (!alterandoDelivery) {
                pedidoCorrente.setNumero_pedido(numUltPedidoDelivery + 1);
            }

            //Verifica se tem pedido aberto com este numero
            validarNumeroPedido(pedidoCorrente);
        }
    }
    
    /**
     * Se já existe pedido delivery em aberto com o mesmo número, aberto dentro
     * da janela de horas consultada, usa o maior número dessa janela mais um.
     *
     * @param pedidoCorrente
     */
    private void validarNumeroPedido(Pedido pedidoCorrente) {
        Pedido p = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("SELECT * FROM pedido p "
                + "WHERE p.tipo_pedido = 'D' and p.situcao not in ('Finalizado', 'Cancelado') "
                + "and p.numero_pedido = '" + pedidoCorrente.getNumero_pedido() + "' "
                + "AND  TIMESTAMPDIFF(HOUR, DATE_SUB(NOW(), INTERVAL 3 HOUR), p.dt_abertura) > 0;", new Pedido());
        if (p != null && p.getId_pedido() != null) {
            // On a clash it takes the highest number of any order type opened in that window and
            // adds one. For example, if 12 is open and the maximum is 15, the order gets 16.
            String sql = "SELECT MAX(numero_pedido) FROM pedido p "
                    + "WHERE   TIMESTAMPDIFF(HOUR, DATE_SUB(NOW(), INTERVAL 3 HOUR), p.dt_abertura) > 0;";
            Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);
            pedidoCorrente.setNumero_pedido(numUltPedidoDelivery + 1);
        }
    }

    /**
     * Auditar alteracao de pedido delivery
     */
    private void AuditarAlteracaoPedidoDelivery() {
        // Only edits are audited. Each change adds one line to historicoAlteracaoDelivery,
        // separated by a newline, with no leading newline on the first.
        if (alterandoDelivery && !pedidoSemAtelracao.getRetirada().equals(pedidoCorrente.getRetirada())) {
            String msg = "Alterou a forma de entrega de " + (pedidoSemAtelracao.getRetirada() ? "Retirada" : "Entrega") + " para " + (pedidoCorrente.getRetirada() ? "Retirada" : "Entrega");
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && !pedidoSemAtelracao.getForma_pagamento().equalsIgnoreCase(pedidoCorrente.getForma_pagamento())) {
            String msg = "Alterou a forma de pagamento de " + pedidoSemAtelracao.getForma_pagamento() + " para " + pedidoCorrente.getForma_pagamento();
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        // Money fields are compared by double value, so 5.0 and 5.00 count as unchanged.
        if (alterandoDelivery && pedidoSemAtelracao.getTaxa_entrega().doubleValue() != pedidoCorrente.getTaxa_entrega().doubleValue()) {
            String msg = "Alterou a taxa de entrega de " + OUtils.formataParaMoeda(pedidoSemAtelracao.getTaxa_entrega()) + " para " + OUtils.formataParaMoeda(pedidoCorrente.getTaxa_entrega());
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && pedidoSemAtelracao.getDesconto().doubleValue() != pedidoCorrente.getDesconto().doubleValue()) {
            String msg = "Alterou o desconto de " + OUtils.formataParaMoeda(pedidoSemAtelracao.getDesconto()) + " para " + OUtils.formataParaMoeda(pedidoCorrente.getDesconto());
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && pedidoSemAtelracao.getAcrescimo().doubleValue() != pedidoCorrente.getAcrescimo().doubleValue()) {
            String msg = "Alterou o acrescimo de " + OUtils.formataParaMoeda(pedidoSemAtelracao.getAcrescimo()) + " para " + OUtils.formataParaMoeda(pedidoCorrente.getAcrescimo());
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
    }
}
