package com.obdanix.controller;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.pojo.TipoTerminal;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class HomeController implements Initializable {

    public void cancelamentoDoIten(BigDecimal qntCancelar, Pedido_item pedido_item_cancelar, Pedido_item pi) {

        Pedido pedido = SessaoController.defaultDao.pedidoDao.pedidoPorID(pi.getId_pedido());
        // A cancellation must not push the order total below what was already received. For
        // example, total 50, item 20 and received 40 gives 30 < 40, so it is refused. The
        // comparison is done in double, not BigDecimal.
        if (pedido.getTotal_pedido().subtract(pi.getTotal()).doubleValue() < pedido.getValor_recebido().doubleValue()) {
            MetreMessage.dialogAlert("Não é possível cancelar este item pois o total do pedido será menor que o valor recebido!", region, iptProduto.getScene().getWindow());
            return;
        }
        String motivo = "";
        try {
            if (SessaoController.parametroEmpresaLogado.getCancelar_item_requer_motivo()) {
                motivo = MetreMessage.dialogText("Atenção", "Motivo do cancelamento!", region);
                if (motivo == null || motivo.isEmpty()) {
                    return;
                }
            }
            //QUANTIDADE AINDA DISPONIVEL (SEM O JA CANCELADO OU TRANSFERIDO)
            Pedido_item pbacno = SessaoController.defaultDao.pedidoItemService.getByID(pi.getId_pedido_item(), new Pedido_item());
            // Example: quantity 5, cancelled 2, transferred 1 leaves 2 that can still be
            // cancelled.
            BigDecimal qntDisponivel = pbacno.getQuantidade().subtract(pbacno.getQuantidade_cancelada()).subtract(pbacno.getQnt_transferida());
            // Nothing is left to cancel, so init() reloads the screen before the alert.
            if (qntDisponivel.doubleValue() == 0) {
                init();
                MetreMessage.dialogAlert("Este item já foi cancelado!", region, iptProduto.getScene().getWindow());
                return;
            }
            // The requested amount exceeds what is left, meaning another session cancelled part of
            // it after this screen read the item.
            if (qntDisponivel.doubleValue() < qntCancelar.doubleValue()) {
                MetreMessage.dialogAlert("Este item teve cancelamento em outra sessão!", region, iptProduto.getScene().getWindow());
                init();
                return;
            }

            // A cancellation is stored as a new item row with negative quantity. Everything below,
            // including the total and fee, inherits the negative sign.
            qntCancelar = qntCancelar.negate();
            pedido_item_cancelar.setQuantidade(qntCancelar);
            pedido_item_cancelar.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + (pi.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : ""));
            pedido_item_cancelar.setId_order_item_garcom(pi.getId_order_item_garcom());
            pedido_item_cancelar.setMotivo_cancelamento(motivo);
            pedido_item_cancelar.setDt_pedido(new Date());

            Produto prod = SessaoController.defaultDao.produtoService.getByID(pedido_item_cancelar.getId_produto(), new Produto());
            pedido_item_cancelar.setEvento(prod.getEvento());

            //VERIFICA SE FOR BALANCA, PEGA O VALOR COM BASE NA TABELA
            if (pi.getBalanca()) {
                // Scale items take the stored total of the original row and negate it, so the
                // whole weighed value is reversed whatever qntCancelar is.
                pedido_item_cancelar.setTotal(SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("Select total from pedido_item where id_pedido_item = " + pi.getId_pedido_item()).negate());
            } else {
                // Example: price 10.00 times quantity -2 gives total -20.00.
                pedido_item_cancelar.setTotal(pi.getPreco().multiply(qntCancelar));
            }
            pedido_item_cancelar.setId_usuario(pi.getId_usuario());
            // The original item id is kept as text in solicitante, in addition to
            // cancelamento_origem below.
            pedido_item_cancelar.setSolicitante(pi.getId_pedido_item().toString());
            pedido_item_cancelar.setMensagem(pi.getMensagem());
            pedido_item_cancelar.setSabores_pizza(pi.getSabores_pizza());
            pedido_item_cancelar.setTransferido(pi.getTransferido());
            pedido_item_cancelar.setTransferencia_origem(pi.getTransferencia_origem());
            pedido_item_cancelar.setTransferencia_destino(pi.getTransferencia_destino());
            pedido_item_cancelar.setPreco(pi.getPreco());
            pedido_item_cancelar.setCancelamento_origem(pi.getId_pedido_item()); //Guarda o id do item que originou o cancelamento.
            pedido_item_cancelar.setBalanca(pi.getBalanca());
            pedido_item_cancelar.setSabores_pizza(pi.getSabores_pizza());
            pedido_item_cancelar.setResponsavel_cancelamento(pi.getResponsavel_cancelamento());
            if (pi.getId_order_item_garcom() != null) {
                pedido_item_cancelar.setId_order_item_garcom(pi.getId_order_item_garcom());
            }
            pedido_item_cancelar.setItem_promocional(pi.getItem_promocional());
            // The responsible person is copied to the cancellation row and then cleared on the
            // original. The copy on line 99 must come first.
            pi.setResponsavel_cancelamento(null);
            //Calculo da taxa; contas na faixa sem taxa ficam com taxa zerada
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                //taxa 0%
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                // Accounts whose number falls in the no-fee range get no service fee on the
                // cancellation either. The order's own fee is also set to zero here. The account
                // number must parse as an integer, or parseInt throws.
                pedido_item_cancelar.setIncide_taxa_servico(false);
                pedido_item_cancelar.setTaxa_servico_valor(BigDecimal.ZERO);
            } else {
                pedido_item_cancelar.setIncide_taxa_servico(pi.getIncide_taxa_servico());
                if (pedido_item_cancelar.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                    // The fee follows the sign of the total. For example, -20.00 at 10% gives
                    // -2.00, rounded to the configured scale and mode.
                    pedido_item_cancelar.setTaxa_servico_valor(pedido_item_cancelar.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    pedido_item_cancelar.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            }

            // Only scale items write the original row back here, which also persists the cleared
            // responsible field.
            if (pedido_item_cancelar.getBalanca()) {
                //GRAVA O ITEM ORIGINAL
                SessaoController.defaultDao.pedidoItemService.mergenoreturn(pi);
            }

            if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()) {
                // The quantity is negated back so the printout shows a positive amount.
                imprimirAoCancelar(pi, qntCancelar.negate());
            }
            // Already registered rows are dropped from the list, leaving pending rows plus the new
            // cancellation row, which registrarContaCancelamento then records.
            itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
            itensData.add(pedido_item_cancelar);
            removeLabels();
            idTableProduto.scrollTo(pedido_item_cancelar);
            btnRegistrar.setDisable(false);

            registrarContaCancelamento();
            if (SessaoController.parametroEmpresaLogado.getImprimir_via_controle_cancelamento()) {
                Produto pro = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                Impressora impre = OUtils.procurarImpressora(pro.getImpressao_destino());
                // Type "1" is a thermal printer; any other type uses the report-based receipt.
                if ("1".equals(impre.getTipo())) {//TERMICA
                    ComprovantesFactory.comprovanteCancelamentoItem(pro.getDescricao(), qntCancelar.toString(), pedido_item_cancelar.getMotivo_cancelamento(), impre.getImpressora());
                } else {
                    RelatorioUtil.imprimirComprovanteCancelamento(pedido_item_cancelar, SessaoController.pedidoCorrente, SessaoController.mesaCorrente, SessaoController.garconCorrente);
                }
            }
            // Re-disabled after registering. It was enabled at line 132 only so the cancellation
            // could be registered.
            btnRegistrar.setDisable(true);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    /**
     * Errors here are only printed to the console, so a failed print never stops the cancellation.
     */
    public void imprimirAoCancelar(Pedido_item pi, BigDecimal qntCancelar) {
        try {
            Produto prod = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            Pedido_Impressao lpi = new Pedido_Impressao(prod.getDescricao(), qntCancelar, prod.getImpressao_destino(), "", null, prod.getImpressora_secundaria());
            List<Pedido_Impressao> lPRODS = new ArrayList<>();
            lPRODS.add(lpi);

            Map parametros = new HashMap();//PARAMETROS CASO A IMPRESSORA SEJA LASER
            parametros.put("pMesa", SessaoController.mesaCorrente.getNumero_mesa());
            parametros.put("pComanda", "");
            parametros.put("pAtendente", SessaoController.garconCorrente.getNome());

            // The list holds a single entry. Each printer still receives the whole list.
            for (Pedido_Impressao lp : lPRODS) {
                Impressora impre = OUtils.procurarImpressora(lp.getDestino());
                imprimirComprovanteCancelamento(impre, lPRODS, parametros);
                //IMPRIMI EM IMPRESSORA SECUNDARIA
                if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && lp.getDestinoSecundario() != null && !lp.getDestinoSecundario().equalsIgnoreCase("NAO IMPRIMIR")) {
                    Impressora impreDuplic = OUtils.procurarImpressora(lp.getDestinoSecundario());
                    imprimirComprovanteCancelamento(impreDuplic, lPRODS, parametros);
                }
            }

        } catch (Exception e) {
            System.out.println("ERRO AO IMPRIMIR O PEDIDO CANCELADO");
        }
    }

    private void imprimirComprovanteCancelamento(Impressora impre, List<Pedido_Impressao> lPRODS, Map parametros) {
        if ("1".equals(impre.getTipo())) {//TERMICA
            // Quantity is left-aligned in 6 columns and the product name in 25, one line per item.
            String format = "%1$-6s %2$-25s\n";
            StringBuilder sb = new StringBuilder();
            sb.append("------------------------------------------").append("\n");
            sb.append("----------CANCELAMENTO DE ITEM----------\n");
            sb.append("------------------------------------------").append("\n");
            lPRODS.forEach(pp -> {
                sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                if (pp.getMensagem().length() > 0) {
                    sb.append(" ").append(pp.getMensagem()).append("\n");
                }
            });
            sb.append("------------------------------------------").append("\n");
            ComprovantesFactory.comprovantePedido(sb.toString(), SessaoController.mesaCorrente.getNumero_mesa(), impre.getImpressora(), "Conta", SessaoController.mesaCorrente.getNumero_mesa());
        } else {
            RelatorioUtil.imprimirDireto(parametros, lPRODS, impre.getImpressora(), "IMPRESSAO_PEDIDO_CANCELADO");
        }
    }

    /**
     * Quantidade restante do produto: total pedido somado ao total cancelado
     */
    public BigDecimal quantidadeRestante(Pedido_item pi) {
        // Sums signed quantities of every row for the same product, not just pi. For example, rows
        // 3 and 2 with a cancellation of -1 give 4.
        BigDecimal totalCancelado = new BigDecimal(BigInteger.ZERO);
        BigDecimal totalPedido = new BigDecimal(BigInteger.ZERO);
        for (Pedido_item pii2 : itensData) {
            if (pii2.getId_produto().equals(pi.getId_produto()) && pii2.getQuantidade().doubleValue() < 0) {
                totalCancelado = totalCancelado.add(pii2.getQuantidade());
            }
            if (pii2.getId_produto().equals(pi.getId_produto()) && pii2.getQuantidade().doubleValue() > 0) {
                totalPedido = totalPedido.add(pii2.getQuantidade());
            }
        }
        return totalPedido.add(totalCancelado);
    }

    @FXML
    private void receberConta(ActionEvent event) {
        try {
            // In this mode the account must already be closed, with the table in "Recebendo",
            // before it can be received. Values are recalculated before the check.
            if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
                if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo")) { //SE JA ESTIVER EM RECEBENDO, RECEBE A CONTA
                    //VERIFICA O LIMITE DE NOTAS EM CONTINGENCIA
                    if (SessaoController.tipoSistema.equals("Produção") && FiscalUtil.verificaContingencias() == false) {
                        MetreMessage.dialogAlert("Você atingiu o limite máximo(" + SessaoController.parametroNFCE.getContingencia() + ") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", region, iptProduto.getScene().getWindow());
                        if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, iptProduto.getScene().getWindow())) {
                            NFCeEmitidasController.transmitir = true;
                            Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), iptProduto.getScene().getWindow());
                        }
                    } else {
                        receberConta();
                    }
                } else {
                    MetreMessage.dialogAlert("Feche a conta primeiramente!", region, iptProduto.getScene().getWindow());
                }
            } else {
                //VERIFICA O LIMITE DE NOTAS EM CONTINGENCIA
                if (SessaoController.tipoSistema.equals("Produção") && FiscalUtil.verificaContingencias() == false) {
                    MetreMessage.dialogAlert("Você atingiu o limite máximo(" + SessaoController.parametroNFCE.getContingencia() + ") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", region, iptProduto.getScene().getWindow());
                    if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, iptProduto.getScene().getWindow())) {
                        NFCeEmitidasController.transmitir = true;
                        Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), iptProduto.getScene().getWindow());
                    }
                } else {
                    receberConta();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recebimento da conta
     */
    public void receberConta() {
        try {
            // Only a cashier terminal may receive an account. Other terminal types return
            // silently.
            if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
                return;
            }
            // In "Homologação" an order that already has a number is not received here, and the
            // screen goes back to the tables.
            if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else {
                if (SessaoController.parametroNFCE != null && SessaoController.tipoSistema.equalsIgnoreCase("Produção") && SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
                    int qntNotasPendentes = SessaoController.defaultDao.caixaService.CustomQueryInteger("select COUNT(*)  from nota_saida n where n.situacao = 'Em Contigência'");
                    // Going over the configured limit opens the transmission window with forced
                    // transmission. The receiving flow still continues afterwards.
                    if (qntNotasPendentes > Integer.parseInt(SessaoController.parametroNFCE.getContingencia())) {
                        MetreMessage.dialogAlert("Você tem " + qntNotasPendentes + " NFC-e(s) aguardando transmissão!\n\nApós 24 Horas da emissão e se não forem transmitidas está passível a multas pela receita federal e não resposabilizadas pela Fornecedor Exemplo.", region, iptProduto.getScene().getWindow());
                        SessaoController.forcaTransmitirNFce = true;
                        NFCeEmitidasController.transmitir = true;
                        Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), iptProduto.getScene().getWindow());
                    }
                }
            }
            try {
                // Temporary items are reset before each receiving attempt. The closing screen
                // opens only when no item is pending.
                SessaoController.itensTemporarios = new ArrayList<>();
                if (validaPedidoPendente() == false) {
                    removerListener();
                    Modulo.toFechamentoConta();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void fecharConta(ActionEvent event) {
        // Without a fiscal printer the account closes directly. Otherwise it closes only if the
        // printer is free.
        if (SessaoController.ecf == null) {
            fecharContaComanda();
        } else {
            if (FiscalUtil.validaECFLivre()) {
                fecharContaComanda();
            }
        }
    }

    public void fecharContaComanda() {
        // Unregistered "Pedido" rows block closing.
        if (verificaPedidoPendente()) {
            return;
        }
        if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        Mesa mesa = SessaoController.mesaCorrente;//pega a mesa corrente
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
        //pergunta qual o numero de pessoas
        BigDecimal numPessoas;
        // The number of people is asked only when the local parameter requires it. Otherwise the
        // stored value is used, or 1 when it is null.
        if (SessaoController.parametrosLocais.getRequer_numero_pessoas_fechar_mesa()) {//caso o parametro fique ativado vai requerer o numero de pessoas
            numPessoas = Mensagem.mensagemInformacaoNumber("Nº de Pessoas!", p.getNumero_pessoas(), btnBuscarProduto.getScene(), region);//verifica o numero de pessoas na mesa
        } else {//caso não, usa o numero do pedido ou 1
            if (p.getNumero_pessoas() == null) {
                numPessoas = new BigDecimal(BigInteger.ONE);
            } else {
                numPessoas = new BigDecimal(p.getNumero_pessoas());
            }
        }
        // intValueExact throws ArithmeticException for a fractional or out-of-range count.
        p.setNumero_pessoas(numPessoas.intValueExact());//salva as pessoas dentro dele
        // Cover charge is set from the people count, so it must come after setNumero_pessoas and
        // before the merge that saves the "Recebendo" status.
        SessaoController.defaultDao.pedidoDao.setarValorCouvertFechamentoConta(p);
        p.setSitucao(PedidoStatus.Recebendo.getStatus());//situacao do pedido muda para recebendo
        SessaoController.defaultDao.pedidoService.mergenoreturn(p);
        try {
            // Values are recalculated after the merge so the closing uses the saved people count
            // and cover charge.
            SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, p);
            fechamentoMesa(SessaoController.pedidoCorrente, SessaoController.mesaCorrente);
        } catch (IOException e) {
            e.printStackTrace();
            Mensagem.mensagemErro("Não foi encontrado o arquivo do relatorio de fechamento de conta!");
            LogUtils.error(e);
        }
        // The waiter app is told of the new status only when that integration is loaded and
        // enabled.
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
            IntegracoesServices.garcomPop.atualizarStatus(p);
        }
    }

    /**
     * Verifica se tem pedido nao registrado na mesa
     */
    public boolean verificaPedidoPendente() {
        // Rows still in "Pedido" have not been registered.
        if (itensData.filtered(p -> (p.getSituacao().equals("Pedido"))).size() > 0) {
            MetreMessage.dialogAlert("Pedido Pendente!!!\nRegistre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
            return true;
        }
        return false;
    }
    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();

    @FXML
    public TableView<Pedido_item> idTableProduto;

    @FXML
    public TextField iptProduto;

    @FXML
    public Region region;

    @FXML
    public Button btnBuscarProduto, btnRegistrar;
}
