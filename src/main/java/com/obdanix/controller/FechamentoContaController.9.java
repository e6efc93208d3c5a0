package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.service.PedidoService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.stage.Window;

import kong.unirest.json.JSONObject;

public class FechamentoContaController implements Initializable{
    public Mesa mesaReceber;
    public Pedido pedido;
    Pedido_item pi = new Pedido_item();
    public static Resultado resultado;
    public static PedidoBalcaoController balcaoController;

    public Window window;
    public Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();
    @FXML
    private AnchorPane conteudo;
    
    @FXML
    public Region region;
        
    private void carregaEventoAtalhos() {
        for (Node n : conteudo.getChildren()){
            n.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                _lambda$carregaEventoAtalhos$43((KeyEvent) event);
            });
        }
    }

    
    @FXML
    private void alterarPedidoBalcao(ActionEvent event) {
        // The no-argument and per-order checks both run. A true result from either one stops the
        // change.
        if(validarPedidoRecebido()) return;
        if(validarPedidoRecebido(pedido)) return;
        if(validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologação!", region, window);
            return;
        }
        PedidoBalcaoController.pedidoCorrente = pedido;
        AppControllerController.balcaoController.alterando = true;
        AppControllerController.balcaoController.pedidoAlterando = PedidoBalcaoController.pedidoCorrente.getId_pedido();
        Modulo.toBalcao(conteudo);
    }

    @FXML
    private void abrirCatracaTopData(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/TopDataFXML.fxml"), conteudo.getScene().getWindow(), region);
    }

    /**
     * Leaving the screen: a table other than "999999999" just goes back to the table view. For the
     * "999999999" entry, a "D" order just returns to the counter, and a "B" order is cancelled
     * after the user confirms.
     */
    public void cancelar() {
       if(validarPedidoRecebido()) return;
        if(SessaoController.mesaCorrente == null) return;
        if(!SessaoController.mesaCorrente.getNumero_mesa().equals("999999999")){
            Modulo.toMesa2();
        } else {
            Pedido pedido = PedidoService.getPedido(SessaoController.mesaCorrente);
            if(pedido.getTipo_pedido().equals("D")) {
                SessaoController.mesaCorrente = null;
                Modulo.toBalcao(conteudo);
            } else {
                if(pedido.getTipo_pedido().equals("B")){
                    if(MetreMessage.dialogConfirm("Atenção!", "Deseja cancelar este pedido?", region, window)) {
                        if(SessaoController.empresaLogada.getDados_seguros_balcao() && SessaoController.tipoSistema.equals("Produção")){
                            if(pedido.getNum_pedido() != null){
                                SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set num_pedido = null where id_pedido = "+pedido.getNum_pedido()+"");
                            }
                        }
                        Auditoria auditoria = new Auditoria();
                        auditoria.setAcao("Cancelar Pedido Balcão");
                        auditoria.setTabela("Pedido");
                        auditoria.setData(new Date());
                        auditoria.setData_corrida(new Date());
                        auditoria.setHora(new Date());
                        auditoria.setDescricao("Cancelamento do pedido "+pedido.getId_pedido()+". Pela ação de sair da tela!");
                        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                        auditoria.setIp(SessaoController.ipMaquina);
                        auditoria.setSession_id("Host: "+OUtils.getNamePC());
                        SessaoController.defaultDao.auditoriaService.insertnoreturn(auditoria);
                        // The audit row is written before the order is reversed, so the audit
                        // entry is stored even if the reversal fails.
                        SessaoController.defaultDao.pedidoDao.estornarPedido(pedido);
                        SessaoController.mesaCorrente = null;
                        SessaoController.pedidoCorrente = null;
                        balcaoController.balcaoView.itensPedido.clear();
                        balcaoController.tblPedido.setItems(FXCollections.observableArrayList());
                        PedidoBalcaoController.pedidoCorrente.setTipo_pedido("B");
                        balcaoController.novo("balcao");
                        Modulo.toBalcao(conteudo);
                    }
                }
            }
        }
    }

    /**
     * Prints the kitchen ticket only for "B" orders, and only when the local ficha option is off,
     * the ficha module is off, or ficha_imprimir_cozinha is on.
     */
    private void validaSeImprimeSenha(Pedido pedido) {
        try {
            if(!pedido.getTipo_pedido().equals("B")) return;
            if(!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha() || SessaoController.parametroEmpresaLogado.getFicha_imprimir_cozinha()) {
                List<Pedido_item> itensPedido = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
                for(Pedido_item pi : itensPedido) {
                    // Quantities that are whole numbers are reduced to scale 0 so the ticket shows
                    // 2 rather than 2.000. setScale(0) with no rounding mode is exact only because
                    // isInteiro is checked first.
                    if(OUtils.isInteiro(pi.getQuantidade()))
                        pi.setQuantidade(pi.getQuantidade().setScale(0));
                }
                // The ticket header is the order's senha when generating senhas for counter orders
                // is on, and otherwise the order id with the "Simples" layout. Printing is
                // deferred to the FX thread.
                if(SessaoController.parametroEmpresaLogado.getGerar_senha_balcao()) {
                    Platform.runLater(() -> {
                        RelatorioUtil.imprimirCozinha(pedido.getSenha(), itensPedido, "", pedido);
                    });
                } else {
                    Platform.runLater(() -> {
                        RelatorioUtil.imprimirCozinha(pedido.getId_pedido().toString(), itensPedido, "Simples", pedido);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }

    }

    static Integer idPedidoRecebimentoRes = null;

    private void atualizaPedidoRecebidoParcialmente(Pedido pedido, Pedido_recebimento pr, Mesa mesa, String observacao) {
        // Cleared before anything else so that a failure in the merge or the insert below leaves
        // it null rather than holding the id from an earlier receipt.
        idPedidoRecebimentoRes = null;
        SessaoController.defaultDao.pedidoService.merge(pedido);
        pr.setStatus("Recebido");
        Pedido_recebimento recebimento = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
        idPedidoRecebimentoRes = recebimento.getId_pedido_recebimento();
        // An error while updating the garcomPop integration is only printed. The receipt is
        // already inserted by then and processing carries on.
        try {
            if(SessaoController.integracoesServices != null){
                if(IntegracoesServices.garcomPop != null){
                    if(IntegracoesServices.garcomPop.getHabilitado()){
                        IntegracoesServices.garcomPop.autalizarValores(pedido);
                    }
                }
            }
        } catch (Exception ge){
            ge.printStackTrace();
        }
        // For a "D" order that is not a pickup, forma_pagamento is rebuilt as a comma-joined list
        // of the descriptions of every received payment method. The order is saved a second time
        // so that this list is stored.
        if(pedido.getTipo_pedido().equals("D") && !pedido.getRetirada()) {
            String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = " + pedido.getId_pedido() + ")");
            pedido.setForma_pagamento(fq);
            SessaoController.defaultDao.pedidoService.merge(pedido);
        }
        // The card movement, cash posting, table release and ticket printing run only when the
        // insert returned a row with an id. Otherwise the order stays merged without any of them.
        if(recebimento != null && recebimento.getId_pedido_recebimento() != null){
            if(recebimento.getId_administradora() != null) {
                gerarMovimentoCartao(recebimento);
            }
            lancarCaixa(recebimento, observacao);
            // In this partial path the account is closed only for a table order ("M") that is
            // "Finalizado" and whose total equals the amount received, compared with
            // BigDecimal.equals, so 10.0 and 10.00 count as different.
            if(SessaoController.empresaLogada.getDados_seguros() && SessaoController.tipoSistema.equals("Produção") && pedido.getTipo_pedido().equals("M") && pedido.getSitucao().equals("Finalizado") && (pedido.getTotal_pedido().equals(pedido.getValor_recebido()))){
                encerrarConta2(mesa, pedido);
            }
            liberaMesa(mesa);
            cleanSession();
            validaSeImprimeSenha(pedido);
        }
    }

    /**
     * Builds the card movement from the JSON stored on the receipt, records its fee result, and
     * then sets contas_receber_json and despesa to null so the same JSON cannot be turned into a
     * movement again.
     */
    private void gerarMovimentoCartao(Pedido_recebimento recebimento) throws JsonSyntaxException {
        if (recebimento.getId_administradora() != null) {
            Movimento_cartao mc = OUtils.gson.fromJson(recebimento.getContas_receber_json(), Movimento_cartao.class);
            mc.setId_pedido_recebimento(recebimento.getId_pedido_recebimento());
            Movimento_cartao crPersist = SessaoController.defaultDao.movimentoCartaoService.insert(mc);
            Administradora_bandeira ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("Select * from administradora_bandeira where id_administradora = "+recebimento.getId_administradora()+" and id_bandeira = "+recebimento.getId_bandeira()+" and id_administradora_tipo = "+recebimento.getId_administradora_tipo(), new Administradora_bandeira());
            Administradora_tipo adminTipo = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("Select * from administradora_tipo where id_administradora_tipo = "+recebimento.getId_administradora_tipo(), new Administradora_tipo());
            Resultado resultado = new Resultado(crPersist, ab, adminTipo, SessaoController.parametroEmpresaLogado, mc.getValor_taxa());
            SessaoController.defaultDao.resultadoService.insert(resultado);
            SessaoController.defaultDao.resultadoService.CustomMerge("update pedido_recebimento set contas_receber_json = null, despesa = null where id_pedido_recebimento = " + recebimento.getId_pedido_recebimento());
        }
    }

    /**
     * Same outcome as the single-argument overload, but the card movement is built from the
     * administradora, bandeira and tipo rows read from the homologação connection, and it writes
     * through the services passed in.
     */
    private void gerarMovimentoCartao(Pedido_recebimento recebimento, SqlMap<Movimento_cartao> movimentoCartaoService, SqlMap<Resultado> resultadoService) throws JsonSyntaxException {
        if (recebimento.getId_administradora() != null) {
            SqlMap<Administradora_tipo> atService = new SqlMap<>(new Administradora_tipo(), Conexao.getSql2oHomologacao());
            SqlMap<Administradora_bandeira> abService = new SqlMap<>(new Administradora_bandeira(), Conexao.getSql2oHomologacao());
            SqlMap<Bandeira> bandService = new SqlMap<>(new Bandeira(), Conexao.getSql2oHomologacao());
            SqlMap<Administradora> adminService = new SqlMap<>(new Administradora(), Conexao.getSql2oHomologacao());

            // The bandeira link is looked up here by id_administradora_bandeira. The other
            // overload looks it up by the administradora, bandeira and tipo ids together.
            Administradora_bandeira ab = abService.getByIDCustomQuery("Select * from administradora_bandeira  where id_administradora_bandeira = "+recebimento.getId_administradora_bandeira(), new Administradora_bandeira());
            Administradora_tipo at = atService.getByIDCustomQuery("Select * from administradora_tipo  where id_administradora_tipo = "+recebimento.getId_administradora_tipo(), new Administradora_tipo());
            Bandeira band = bandService.getByIDCustomQuery("Select * from bandeira  where id_bandeira = "+recebimento.getId_bandeira(), new Bandeira());
            Administradora admin = adminService.getByIDCustomQuery("Select * from administradora  where id_administradora = "+recebimento.getId_administradora(), new Administradora());

            Movimento_cartao mc = new Movimento_cartao(admin, band, at, ab, recebimento.getValor_recebido(), SessaoController.parametroEmpresaLogado, recebimento);
            mc.setId_pedido_recebimento(recebimento.getId_pedido_recebimento());
            Movimento_cartao crPersist = movimentoCartaoService.insert(mc);

            Resultado resultado = new Resultado(crPersist, ab, at, SessaoController.parametroEmpresaLogado, mc.getValor_taxa());
            resultadoService.insert(resultado);
            resultadoService.CustomMerge("update pedido_recebimento set contas_receber_json = null, despesa = null where id_pedido_recebimento = " + recebimento.getId_pedido_recebimento());
        }
    }

    /**
     * Runs only for non-card receipts that carry JSON. The JSON is rewritten as a Contas_receber
     * whose num_docto is "<id_pedido>-<id_pedido_recebimento>", for example "120-45", whose amount
     * received is zero and whose id_conta is the order id.
     */
    private void geraContasReceberJsonCorreto(Pedido_recebimento recebimento) throws JsonSyntaxException {
        if (recebimento.getContas_receber_json() != null && recebimento.getId_administradora() == null) {
            // An empty string or "{}" leaves the receipt unchanged.
            if(recebimento.getContas_receber_json().isEmpty() || recebimento.getContas_receber_json().equals("{}")) return;
            JSONObject o = new JSONObject(recebimento.getContas_receber_json());
            try {
                // A 12-character dt_documento such as "Jan 05, 2024" holds only a date. It is
                // reformatted with a time so that it matches a datetime pattern before gson parses
                // it. A parse error is only printed, and the original value is kept.
                if (o.get("dt_documento").toString().length() == 12) {
                    Date d = new SimpleDateFormat("MMM dd, yyyy").parse((String) o.get("dt_documento"));
                    o.put("dt_documento", new SimpleDateFormat("MMM d, yyyy HH:mm:ss a").format(d));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Contas_receber cr = OUtils.gson.fromJson(o.toString(), Contas_receber.class);
            cr.setNum_docto(recebimento.getId_pedido()+"-"+recebimento.getId_pedido_recebimento());
            cr.setValor_recebido(BigDecimal.ZERO);
            cr.setId_conta(recebimento.getId_pedido());
            recebimento.setContas_receber_json(OUtils.gson.toJson(cr));
            SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(recebimento);
        }
    }
    /**
     * Unlike the method above, this one inserts the Contas_receber through the homologação
     * connection, clearing its id first so that a new row is created. The stored row, id included,
     * then replaces the receipt's JSON. All errors are only printed.
     */
    private void geraContasReceberJsonCorretoInvert(Pedido_recebimento recebimento) throws JsonSyntaxException {
        try {
            SqlMap<Pedido_recebimento> pedidoRecebimentoService;
            SqlMap<Contas_receber> contasReceberService;
            pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
            contasReceberService = new SqlMap<>(new Contas_receber(), Conexao.getSql2oHomologacao());

            if (recebimento.getContas_receber_json() != null && (!recebimento.getContas_receber_json().isEmpty()) && recebimento.getId_administradora() == null) {
                Contas_receber cr = OUtils.gson.fromJson(recebimento.getContas_receber_json(), Contas_receber.class);
                cr.setId_contas_receber(null);
                cr.setNum_docto(recebimento.getId_pedido()+"-"+recebimento.getId_pedido_recebimento());
                cr.setValor_recebido(BigDecimal.ZERO);
                cr.setId_conta(recebimento.getId_pedido());
                cr = contasReceberService.insert(cr);
                recebimento.setContas_receber_json(OUtils.gson.toJson(cr));
                pedidoRecebimentoService.mergenoreturn(recebimento);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only the receipts in the list that have no id yet; those already stored are posted
     * to the cash register only when the order is "B" and no Caixa_item row points at them, so
     * running this twice does not post a receipt twice.
     */
    private void atualizaPedidoRecebidoTotalmente(Pedido pedido, Pedido_recebimento pr, Mesa mesa, String observacao) {
        idPedidoRecebimentoRes = null;
        SessaoController.defaultDao.pedidoService.merge(pedido);
        pedido.getRecebimentosList().forEach(p -> {
            if(p.getId_pedido_recebimento() == null) {
                // This sets the status on pr, the object passed in, not on p, the receipt being
                // inserted in this pass of the loop.
                pr.setStatus("Recebido");
                Pedido_recebimento recebimento;
                recebimento = SessaoController.defaultDao.pedidoRecebimentoService.insert(p);
                idPedidoRecebimentoRes = recebimento.getId_pedido_recebimento();
                if(recebimento != null && recebimento.getId_pedido_recebimento() != null){
                    lancarCaixa(recebimento, observacao);
                }
                if (p.getId_administradora() != null) {
                    gerarMovimentoCartao(recebimento);
                }
                if(SessaoController.integracoesServices != null){
                    if(IntegracoesServices.garcomPop != null){
                        if(IntegracoesServices.garcomPop.getHabilitado()){
                            IntegracoesServices.garcomPop.autalizarValores(pedido);
                        }
                    }
                }
                recebimento = null;
            } else {
                // The count of Caixa_item rows acts as the "already posted to the cash register"
                // check; zero means this stored receipt was never posted.
                Integer isLancado = SessaoController.defaultDao.caixaItemService.CustomQueryInteger("select COUNT(*) From Caixa_item where  id_pedido_recebimento = "+p.getId_pedido_recebimento());
                if(pedido.getTipo_pedido().equals("B") && isLancado == 0) {
                    if (p.getId_administradora() != null) {
                        gerarMovimentoCartao(p);
                    }
                    lancarCaixa(p, observacao);
                }
            }
        });
        // The release slip is printed after every receipt is handled and before the account is
        // closed and the table is freed.
        RelatorioUtil.emitirComprovanteLiberacao(pedido);
        // In "Produção" with dados_seguros on, "B" orders have their account closed only when
        // dados_seguros_balcao is also on; every other order type is always closed.
        if(SessaoController.empresaLogada.getDados_seguros() && SessaoController.tipoSistema.equals("Produção")) {
            if (SessaoController.empresaLogada.getDados_seguros_balcao()) {
                encerrarConta2(mesa, pedido);
            } else if (!pedido.getTipo_pedido().equals("B")) {
                encerrarConta2(mesa, pedido);
            }
        }
        liberaMesa(mesa);
        validaSeImprimeSenha(pedido);
    }

    /**
     * Adds the advance value in the JSON to the collaborator's current credit. This throws if the
     * collaborator or its credit is null.
     */
    private void atualizarCreditoAdiantamentoCliente(String json) {
        Adiantamento ad = gson.fromJson(json, Adiantamento.class);
        Colaborador colab = SessaoController.defaultDao.colaboradorService.getByID(ad.getId_colaborador(), new Colaborador());
        colab.setCredito_atual(colab.getCredito_atual().add(ad.getValor()));
        SessaoController.defaultDao.colaboradorService.merge(colab);
    }

    /**
     * Returns false when the user declines or gives an empty or null reason, and in that case
     * nothing is cancelled.
     */
    private Boolean validaMotivo() {
        if(!MetreMessage.dialogConfirm("Atenção!", "APÓS O CANCELAMENTO A CONTA NÃO PODERÁ SER REABERTA\n\nVocê confirma o cancelamento?", region, window)) {
            return false;
        } else {
            String motivo = MetreMessage.dialogText("Atenção", "Informe o motivo!", region);
            if(motivo == null || motivo.isEmpty()) return false;
            // For counter orders the counter screen is reset to a new "B" order before the
            // cancellation is run.
            if(pedido.getTipo_pedido().equalsIgnoreCase("B")){
                balcaoController.balcaoView.itensPedido.clear();
                balcaoController.tblPedido.setItems(FXCollections.observableArrayList());
                PedidoBalcaoController.pedidoCorrente.setTipo_pedido("B");
                balcaoController.novo("balcao");
                SessaoController.defaultDao.pedidoDao.cancelarPedido(mesaReceber, motivo, pedido);
            } else {
                SessaoController.defaultDao.pedidoDao.cancelarPedido(mesaReceber, motivo, pedido);
            }
        }
        return true;
    }

}
