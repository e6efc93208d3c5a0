/*
 * Runs a sale on the fiscal printer (ECF) step by step and mirrors each step in the database; it
 * also cancels coupons, emits Z reductions, prints management reports and checks the printer
 * against the auxiliary file. emitirCupomFiscal calls validaECFLivre, abreCupom, vendeItens,
 * totalizaCupom, efetuaPagamento, calculaIBPTCupom and encerraCupom in that order, and a false
 * from a step stops the sale. Every step after the opening calls salvarCupomFiscal, which inserts
 * the coupon row once and merges it afterwards. The instance fields pojo (coupon being issued) and
 * cupomEmitido (its stored row) carry state between steps. Static members share the session
 * printer, services and last Z reduction through SessaoController and redZECF, and failures reach
 * the user through Mensagem.
 */
package com.obdanix.paf.util;

import com.google.gson.Gson;
import com.obdanix.ECF.Ecf.EEstado;
import com.obdanix.ECF.Impressoras.ECF_Bematech;
import com.obdanix.ECF.Pojo.Consumidor;
import com.obdanix.ECF.Pojo.Cupom;
import com.obdanix.ECF.Pojo.FormaPagamento;
import com.obdanix.ECF.Pojo.ItemCupom;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.ECFUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.controlador.PAF;
import com.obdanix.ECF.model.Bloco_X;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cniee;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Cupom_fiscal_totalizador;
import com.obdanix.ECF.model.Cupom_item;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Ibpt;
import com.obdanix.ECF.model.Identificacao_ecf;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Ncm;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Reducao_z;
import com.obdanix.ECF.model.Relatorio_Gerencial;
import com.obdanix.ECF.model.Totalizador;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Tributo;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.modelo.anexo.iv.AnexoIV;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.exceptions.ExceptionCupomFiscal;
import com.obdanix.controller.exceptions.ImpressoraNaoSuportadaException;
import com.obdanix.dao.PedidoDao;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;

import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * Instances hold the state of one sale; the static methods use only session state and can run
 * without an instance.
 */
public class FiscalUtil {
    
    /**
     * Screen controller of the sale, read for its progress label, its loading thread and its
     * pedido. It is null after the no-arg constructor; atualizarLabel then swallows the failure,
     * and the COO write-back in salvarCupomFiscal is caught.
     */
    FechamentoContaController fcc;
    /**
     * Source, key and version of the last IBPT row read in calculaIBPTCupom;
     * carregaMensagemIBPTnaPojo copies them to the coupon, so with several items the row of the
     * last item processed wins.
     */
    private String versao = "";
    private String chave = "";
    private String fonte = "";
    /**
     * Starts true and is set false by calculaIBPTCupom when an item's NCM has no IBPT row; while
     * false the IBPT message is cleared, and an empty message makes emitirCupomFiscal skip
     * encerraCupom.
     */
    private boolean ibptExiste = true;
    /**
     * Coupon being issued. emitirCupomFiscal replaces it with its argument, and cancelaUltimoCupom
     * replaces it with an empty Cupom after a cancellation the printer accepts.
     */
    public Cupom pojo = new Cupom();
    /**
     * Last Z reduction read back from the printer by salvaUltimaReducaoEmitida; emiteReducaoZ uses
     * it afterwards for totals, files and Anexo IV.
     */
    public static Reducao_z redZECF;
    public Ibpt ibpt;
    /**
     * Stored row of the coupon in progress. Its id stays null until the first salvarCupomFiscal
     * call with a COO inserts it, and adicionaItemNoCupom refuses items until then. A successful
     * closing or a cancellation replaces it with an empty object, so the next sale inserts a new
     * row.
     */
    public Cupom_fiscal cupomEmitido = new Cupom_fiscal();
    /**
     * Shared helper that the static methods use to record management reports, Bloco X stock data
     * and Anexo IV contents.
     */
    public static MenuFiscalUtil relatorio = new MenuFiscalUtil();
    public static Boolean resolveuTEF = null;
    static int size = 0;

    /**
     * Used by the sale screen; the controller enables label updates, thread suspension in
     * imprimeCCD and the COO write-back to fcc.pedido.
     */
    public FiscalUtil(FechamentoContaController fcc) {
        this.fcc = fcc;
    }
    
    /**
     * Used by flows with no screen, such as validaECFLivre and emiteCupomMesasAbertas48h; fcc
     * stays null.
     */
    public FiscalUtil() {
    }

    /**
     * Builds the printer tax code for a tributo. For situation T, commas and dots are stripped
     * from the ICMS rate and the digits go to Util.formataNumero with length 4, so a rate whose
     * text is 17.00 yields the digits 1700 after the T. Any other situation is returned as it is.
     */
    public String trataTributo(Tributo tributo) {
        String retorno = "";
        if (tributo.getSituaco_tributaria().equals("T")) {
            String aliq = tributo.getAliquota_icms_ecf().toString().replace(",", "").replace(".", "").trim();
            retorno = "T" + Util.formataNumero(aliq, 4, 0, false);
        } else {
            retorno = tributo.getSituaco_tributaria();
        }
        return retorno;
    }

    /**
     * Runs one sale on the printer and returns true only when the coupon was closed. The operator
     * id goes on the coupon first because each stage passes pojo to the printer. A false stage
     * logs the order id and stops; that stage has already shown its error and, after the opening,
     * cancelled the coupon.
     */
    public boolean emitirCupomFiscal(Cupom cupom) {
        boolean retorno = false;
        pojo = cupom;
        pojo.setCodOperadorCaixa(SessaoController.usuarioCorrente.getId_usuario().toString());
        atualizarLabel("Validando ECF");
        // validaECFLivre may cancel an open coupon or emit a pending Z reduction before it
        // answers, and only a free printer lets the sale start.
        if (validaECFLivre()) {            
            System.out.println("Abrindo Cupom Fiscal");                
            atualizarLabel("Abrindo Cupom Fiscal");
            if (abreCupom()) {                
                System.out.println("Vendendo Itens do Cupom Fiscal");                    
                atualizarLabel("Vendendo Itens");
                
                // vendeItens also rewrites each item's tax code, sorts the items and sends them
                // one by one, storing each in the database.
                if (vendeItens()) {                        
                    System.out.println("Totalizando Cupom Fiscal");
                    atualizarLabel("Totalizando Cupom Fiscal");
                    if (totalizaCupom()) {                            
                        System.out.println("Efetuando Pagamento do Cupom Fiscal");                            
                        atualizarLabel("Efetuando Pagamento");
                        if (efetuaPagamento()) {                                
                            // The getUsaParaibaLegal message is set on pojo before encerraCupom
                            // sends pojo to the printer, and only when the local parameter is on.
                            if (SessaoController.parametrosLocais.getUsaParaibaLegal()) {
                                String paraibaLegal = geraParaibaLegal();
                                if (!paraibaLegal.isEmpty()) {
                                    pojo.setMensagemParaibaLegal(paraibaLegal);
                                }
                            }
                            System.out.println("CALCULANDO O IBPT");
                            atualizarLabel("Calculando Impostos");
                            // May cancel the coupon itself when an item's NCM has no IBPT row; the
                            // IBPT message is then empty, the closing block below is skipped and
                            // retorno stays false.
                            calculaIBPTCupom();
                            if (!pojo.getMensagemIBPT().isEmpty()) {
                                // The order password, when present, is appended to the tax
                                // message, so both go out in the same closing call.
                                pojo.setMensagemIBPT(pojo.getMensagemIBPT()
                                        + (pojo.getSenha() != null && !pojo.getSenha().isEmpty() ? "\nSua Senha é: " + pojo.getSenha() + "" : "")
                                );
                                System.out.println("Encerrando Cupom Fiscal");       
                                atualizarLabel("Encerrando Cupom Fiscal");
                                if (encerraCupom()) {                                    
                                    // The drawer opens here only when the company parameter did
                                    // not already open it when the coupon was opened.
                                    if (!SessaoController.parametroEmpresaLogado.getAbre_gaveta_abertura_cupom()) {
                                        abreGaveta();
                                    }
                                    // Prints promissory notes for payments that carry a due date,
                                    // after the closing has succeeded.
                                    geraRelatorioDePagamentoAPrazo(pojo);
                                    retorno = true;
                                } else {
                                    com.obdanix.ECF.Util.LogUtils.error("AO ENCERRAR O PEDIDO " + cupom.getIdPedido());
                                    retorno = false;                            
                                }
                            }
                            atualizarLabel("Calculando Impostos");
                            // This block runs after a successful payment whatever the IBPT and
                            // closing results above were. Each transaction of the order not marked
                            // cancelled is printed as a linked receipt tied to the coupon's COO.
                            if (SessaoController.tef != null && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class)) {

                                List<Transacao_tef> transacoesTEF = SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef t where t.cancelado != 1 and t.id_pedido = " + pojo.getIdPedido(), new Transacao_tef());                                
                                if (fcc != null && FechamentoContaController.threadLoading != null ) FechamentoContaController.threadLoading.interrupt();
                                // The COO is read once, before the loop, so every receipt is tied
                                // to the same coupon.
                                String coo = pojo.getCoo();
                                for (Transacao_tef tt : transacoesTEF) {
                                    atualizarLabel("Imprimindo vias do TEF");
                                    imprimeCCD(tt, coo);
                                }
                            }
                        } else {                            
                            System.out.println("EROO AO RECEBER=======");
                            com.obdanix.ECF.Util.LogUtils.error("AO RECEBER O PEDIDO " + cupom.getIdPedido());
                            retorno = false;
                        }
                    } else {                        
                        System.err.println("ERRO AO TOTALIZAR CUPOM");
                        com.obdanix.ECF.Util.LogUtils.error("AO TOTALIZAR O PEDIDO " + cupom.getIdPedido());
                        retorno = false;
                    }
                } else {
                    System.err.println("ERRO AO VENDER ITEM");
                    com.obdanix.ECF.Util.LogUtils.error("AO VENDER ITENS DO PEDIDO " + cupom.getIdPedido());
                    retorno = false;
                }
            } else {                
                System.err.println("ERRO AO ABRIR CUPOM");
                com.obdanix.ECF.Util.LogUtils.error("AO ABRIR O PEDIDO " + cupom.getIdPedido());
                retorno = false;
            }
        } else {            
            com.obdanix.ECF.Util.LogUtils.error("AO VALIDAR STATUS DA ECF");
            retorno = false;
        }
        // The consumer picked for this sale is cleared in every outcome, so getCupomFiscalByPedido
        // builds the next one from the client record.
        SessaoController.consumidor = null;
        System.out.println("=====================RETORNOOOOOO DO CUPOM " + retorno);
        return retorno;
    }

    /**
     * Label updates go through Platform.runLater so they run on the JavaFX thread; any failure,
     * for example fcc being null, is swallowed so progress text cannot break the sale.
     */
    public void atualizarLabel(String label) {
        javafx.application.Platform.runLater(() -> {
            try {
                fcc.lblThread.setText(label);
            } catch (Exception e) {
            }
        });
    }

    /**
     * Fills in the approximate state and federal tax of each non-cancelled item from the IBPT row
     * of its NCM, then builds the coupon's tax message. Surcharge and discount are spread by
     * multiplying them by the item total divided by 100: a 10.00 surcharge on a 50.00 item adds
     * 5.00, the base becomes 55.00, and a state rate of 18 gives 9.90.
     */
    public void calculaIBPTCupom() {
        try {
            // Net amount paid, total paid minus change, is taken before the loop and becomes the
            // base of the message's 'pelos produtos' amount.
            BigDecimal totalLiquido = pojo.getTotalPago().subtract(pojo.getTroco());
            pojo.getItens()
                    .stream()
                    .filter(p -> !p.isCancelado())
                    .forEach((p) -> {
                        // Takes the type-0 row with the latest vigenciafim for the item's NCM, so
                        // a newer table row replaces older rates.
                        String query = "SELECT * FROM IBPT I WHERE I.codigo = '" + p.getNcm() + "' and I.TIPO = 0 order by i.vigenciafim desc limit 1";
                        System.out.println("QUERY IBPT: " + query);
                        ibpt = SessaoController.defaultDao.ibptService.getByIDCustomQuery(query, new Ibpt());
                        if (ibpt != null) {
                            fonte = ibpt.getFonte();
                            versao = ibpt.getVersao();
                            chave = ibpt.getChave();
                            BigDecimal vlrAcrescRatiado = new BigDecimal(BigInteger.ZERO);
                            BigDecimal vlrDescRatiado = new BigDecimal(BigInteger.ZERO);
                            if (pojo.getAcrescimo().doubleValue() > 0) {
                                vlrAcrescRatiado = pojo.getAcrescimo().multiply((p.getTotalLiquido().divide(new BigDecimal(100))));
                            }
                            if (pojo.getDesconto().doubleValue() > 0) {
                                vlrDescRatiado = pojo.getDesconto().multiply((p.getTotalLiquido().divide(new BigDecimal(100))));
                            }
                            // Both taxes use the same base: item total plus surcharge share minus
                            // discount share, times the rate, divided by 100 at 2 decimals rounded
                            // HALF_UP.
                            p.setValorImpEst(
                                    p.getTotalLiquido()
                                            .add(vlrAcrescRatiado)
                                            .subtract(vlrDescRatiado)
                                            .multiply(ibpt.getEstadual())
                                            .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                            );
                            p.setValorImpFed(p.getTotalLiquido()
                                    .add(vlrAcrescRatiado)
                                    .subtract(vlrDescRatiado)
                                    .multiply(ibpt.getNacionalfederal())
                                    .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP)
                            );
                        } else {
                            // An NCM with no IBPT row zeroes that item's taxes, warns the user and
                            // cancels the coupon on the printer. The loop still visits the
                            // remaining items.
                            p.setValorImpEst(BigDecimal.ZERO);
                            p.setValorImpFed(BigDecimal.ZERO);
                            Mensagem("O CUPOM FISCAL será cancelado automáticamente porque \no "
                                    + "NCM do produto: "
                                    + p.getCodigo()
                                    + " - "
                                    + p.getDescricao()
                                    + "\n não "
                                    + "existe na Tabela IBPT."
                            );
                            ibptExiste = false;
                            cancelarCupomTratado();
                        }
                    });
            // The message is built only when the flag is still true; an empty message tells
            // emitirCupomFiscal to skip the closing.
            if (ibptExiste) {
                carregaMensagemIBPTnaPojo(totalLiquido);
            } else {
                pojo.setMensagemIBPT("");
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao Calcular o Imposto aproximado dos tributos!");
            cancelarCupomTratado();
        }
    }
    
    /**
     * Sums the state tax of a list of order items without touching instance state: item total
     * times the IBPT state rate, divided by 100 and rounded down at the total's scale. A 20.00
     * item at rate 18.50 gives 370.0000, then 3.7000. Items whose lookup returns nothing or throws
     * add nothing.
     */
    public static BigDecimal calculaIBPT(List<Pedido_item> itns, Pedido p) {
        BigDecimal saida = new BigDecimal("0");
        for (Pedido_item i : itns) {
            try {
                String query
                        = "select * from ibpt i where i.codigo = "
                        + "(select n.codigo from ncm n, produto p where n.codigo = i.codigo and p.id_ncm = n.id_ncm and p.id_produto = " + i.getId_produto() + " limit 1);";
                Ibpt ibpt = SessaoController.defaultDao.ibptService.getByIDCustomQuery(query, new Ibpt());
                if (ibpt != null) {
                    saida = saida.add(i.getTotal().multiply(ibpt.getEstadual()).divide(new BigDecimal(100), RoundingMode.DOWN));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return saida;
    }

    /**
     * Sum used by carregaMensagemIBPTnaPojo; like calculaIBPTCupom it skips cancelled items, so
     * only the items that were filled in are added.
     */
    private BigDecimal getTotalTribEstaduais() {
        return pojo.getItens()
                .stream()
                .filter(p -> !p.isCancelado())
                .map(ItemCupom::getValorImpEst)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Federal counterpart of getTotalTribEstaduais, with the same filter.
     */
    private BigDecimal getTotalTribFederais() {
        return pojo.getItens()
                .stream()
                .filter(p -> !p.isCancelado())
                .map(ItemCupom::getValorImpFed)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Reads a printer answer: element 0 must be OK for success, and a non-blank element 1 is shown
     * as a warning in either case. So OK with a notice still returns true, and any other first
     * element warns and returns false. The array needs at least two elements.
     */
    private boolean validaAcao(String[] retornos) {
        System.out.println("RETORNOS ::::::>::::::::::::: " + Arrays.toString(retornos));
        if (retornos[0].equals("OK") && retornos[1].trim().isEmpty()) {
            return true;
        }
        if (retornos[0].equals("OK") && !retornos[1].trim().isEmpty()) {
            SessaoController.windowsMensagens.warn("Aviso", retornos[1]);
            return true;
        } else {
            SessaoController.windowsMensagens.warn("Aviso", retornos[1]);
            return false;
        }
    }

    /**
     * Picks the opening routine by the concrete class of ECFUtils.impressora. Every other printer
     * type uses the second routine, whose error check looks only at element 0.
     */
    private boolean abreCupom() {
        if (ECFUtils.impressora instanceof ECF_Bematech) {
            return abrirCupomBematech();
        }
        return abrirCupomDaruma();
    }

    /**
     * Opens the coupon on the printer; on success it may open the drawer, stores the coupon and
     * refreshes the grand total in the auxiliary file. On ERRO an order with an empty tipoPedido
     * is wiped through excluirPedidoCasoErro, the printer's detail lines are shown and false is
     * returned.
     */
    private boolean abrirCupomDaruma() {
        boolean retorno = false;
        try {
            String[] retornos = SessaoController.ecf.abrirCupom(pojo);
            System.out.println("Arrays da daruma: " + Arrays.toString(retornos));
            if (retornos[0].equals("ERRO")) {
                if (pojo.getTipoPedido().equals("")) {
                    excluirPedidoCasoErro(pojo.getIdPedido(), null);
                }
                String msg = trataMensagemImpressoraFiscal(retornos);
                System.out.println(msg);
                Mensagem(msg);
            } else {
                // When the company parameter asks for it the drawer opens now, and
                // emitirCupomFiscal then does not open it again at the end.
                if (SessaoController.parametroEmpresaLogado.getAbre_gaveta_abertura_cupom()) {
                    abreGaveta();
                }
                // This save inserts the row only if pojo already carries a COO; otherwise it
                // returns true and the insert happens on the first 'Venda' save, after vendeItens
                // has set the COO.
                retorno = salvarCupomFiscal("Abertura");
                atualizaGTarqAuxiliar();
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao abrir o cupom fiscal!");
        }
        return retorno;
    }

    /**
     * Same flow as the other opening routine with a wider error test: failure when element 0 is
     * ERRO, when element 1 holds anything besides a 'Pouco Papel' notice, or when element 2 or 3
     * is non-empty. A low-paper notice alone lets the sale go on. The answer needs four elements.
     */
    private boolean abrirCupomBematech() {
        boolean retorno = false;
        try {
            String[] retornos = SessaoController.ecf.abrirCupom(pojo);
            System.out.println("Retornos Abertura Cupom: " + Arrays.toString(retornos));
            if (retornos[0].equals("ERRO")
                    || !retornos[1].replace("Pouco Papel", "").trim().isEmpty()
                    || !retornos[2].isEmpty()
                    || !retornos[3].isEmpty()) {
                if (pojo.getTipoPedido().equals("")) {
                    excluirPedidoCasoErro(pojo.getIdPedido(), null);
                }
                String msg = trataMensagemImpressoraFiscal(retornos);
                System.out.println(msg);
                Mensagem(msg);
            } else {
                if (SessaoController.parametroEmpresaLogado.getAbre_gaveta_abertura_cupom()) {
                    abreGaveta();
                }
                retorno = salvarCupomFiscal("Abertura");
                atualizaGTarqAuxiliar();
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao abrir o cupom fiscal!");
        }
        return retorno;
    }

    /**
     * Sends every item to the printer in order and stores each one, stopping and cancelling the
     * coupon at the first printer error. validaAliquotas runs first because it rewrites each
     * item's tributacao into the code the printer expects.
     */
    private boolean vendeItens() {
        boolean retorno = true;
        try {            
            if (validaAliquotas()) {
                Integer seq = 1;
                // Orders by the text of the cancelled flag: 'false' sorts before 'true', so kept
                // items are sold before cancelled ones. List.sort is stable, so each group keeps
                // its order.
                pojo.getItens().sort((o1,o2) -> {                
                    String c = String.valueOf(o1.isCancelado());                    
                    String d = String.valueOf(o2.isCancelado());                    
                    return c.compareTo(d);
                });
                for (ItemCupom i : pojo.getItens()) {
                    // Only items actually sent get a number, and it grows after each success, so
                    // the items get ordem 1, 2, 3 through formataNumero with length 4.
                    // salvarCupomFiscal later matches items by codigo plus this ordem.
                    i.setOrdem(Util.formataNumero(seq, 4, 0, false));
                    String[] retornos = SessaoController.ecf.venderItens(i);                    
                    if (!retornos[0].equals("ERRO")) {
                        // COO and CCF are read back after every item, so the first successful item
                        // gives pojo the COO that salvarCupomFiscal needs before it inserts
                        // anything.
                        pojo.setCoo(SessaoController.ecf.getNumUltimoCupom());
                        pojo.setCcf(SessaoController.ecf.getNumCCF());
                        // The coupon row must exist before adicionaItemNoCupom, which links the
                        // item to cupomEmitido's id. Each save's result replaces retorno, so
                        // without a printer error the value returned is that of the last save.
                        retorno = salvarCupomFiscal("Venda");
                        adicionaItemNoCupom(i);
                        seq++;                        
                    } else {
                        System.out.println("Erro ao vender itens!");
                        Mensagem(trataMensagemImpressoraFiscal(retornos));                        
                        cancelaUltimoCupom();
                        retorno = false;
                        break;
                    }
                }
                // The grand total in the auxiliary file is refreshed once after the loop, also
                // when the loop stopped on an error.
                atualizaGTarqAuxiliar();
            } else {
                cancelaUltimoCupom();
                retorno = false;
            }
        } catch (Exception e) {            
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao Vender Itens do cupom fiscal!");
            // An unexpected exception goes through cancelarCupomTratado, so the cancellation's own
            // exceptions become messages instead of escaping.
            cancelarCupomTratado();
            retorno = false;
        }
        return retorno;
    }

    /**
     * Wrapper for callers that cannot pass the checked exception on: both exceptions that
     * cancelaUltimoCupom can throw are shown to the user, and the returned map is dropped.
     */
    public void cancelarCupomTratado() {
        try {
            cancelaUltimoCupom();
        }catch(ImpressoraNaoSuportadaException ea) {
            Mensagem(ea.getMessage());          
        }catch(ExceptionCupomFiscal ea) {
            Mensagem(ea.getMessage());           
        }
    }

    /**
     * Sends the totals to the printer. On ERRO it shows the detail lines and cancels the coupon;
     * on success it saves the coupon with situation 'Totalizacao'. Exceptions from the
     * cancellation itself are only shown.
     */
    private boolean totalizaCupom() {
        boolean retorno = false;
        try {
            String[] retornos = SessaoController.ecf.totalizarCupomFiscal(pojo);
            if (retornos[0].equals("ERRO")) {
                System.out.println("Erro ao totalizar o cupom fiscal!");
                Mensagem(trataMensagemImpressoraFiscal(retornos));
                try {
                cancelaUltimoCupom();
            
                } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                    Mensagem(eq.getMessage());
                }         
            } else {
                System.out.println("Totalizei o Cupom Fiscal!");
                retorno = salvarCupomFiscal("Totalizacao");
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao Totalizar o cupom fiscal!");
            try {
            cancelaUltimoCupom();
            } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                Mensagem(eq.getMessage());
            }
        }
        return retorno;
    }

    /**
     * Maps payment names to printer indexes, sends the payments and saves with 'Pagamento', which
     * also stores one totalizer per payment through salvaMeiosPagamento. validaFormas must run
     * first because it replaces each forma with the index the printer expects.
     */
    private boolean efetuaPagamento() {
        boolean retorno = false;
        try {
            // validaFormas fails only when no payment has an index, and the coupon is then
            // cancelled before anything is paid.
            if (!validaFormas()) {
                System.out.println("A FORMA ESTA ERRADA");
                try {
                cancelaUltimoCupom();
            
                } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                    Mensagem(eq.getMessage());
                }           
                return false;
            }

            String[] retornos = SessaoController.ecf.efetuarPagamento(pojo);
            if (retornos[0].equals("ERRO")) {
                System.out.println("Erro ao pagar o cupom fiscal!");
                Mensagem(trataMensagemImpressoraFiscal(retornos));
                try {
                cancelaUltimoCupom();
                return false;
                } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                    Mensagem(eq.getMessage());
                }
                return false;
            }

            System.out.println("Paguei todo o cupom Fiscal!");
            // For 'Pagamento' salvarCupomFiscal returns the result of salvaMeiosPagamento, so a
            // failure while storing totalizers also fails this step.
            retorno = salvarCupomFiscal("Pagamento");
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao Efetuar Pagamentos do cupom fiscal!");
            try {
                cancelaUltimoCupom();
            
            } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                Mensagem(eq.getMessage());
            }
        }
        System.out.println("RETORNO DO PAGAMENTO " + retorno);
        return retorno;
    }

    /**
     * Closes the coupon on the printer with pojo's messages and saves with 'Encerramento', which
     * copies the item taxes and then resets cupomEmitido. A printer answer that validaAcao rejects
     * cancels the coupon, and if the saved coupon is marked cancelled it is cancelled even after a
     * closing the printer accepted.
     */
    private boolean encerraCupom() {
        boolean retorno = false;
        try {        
            System.out.println("VAI ENCERRAR CUPOM");
            if (validaAcao(SessaoController.ecf.encerraCupomFiscal(pojo))) {            
                retorno = salvarCupomFiscal("Encerramento");
                if (pojo.isCancelado()) {
                  System.out.println("Erro ao Encerrar o cupom fiscal!");
                  try {
                    cancelaUltimoCupom();
            
                  } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                    Mensagem(eq.getMessage());
                  }
                }
               atualizaGTarqAuxiliar();
            } else {
                try {
                cancelaUltimoCupom();
            
                } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                    Mensagem(eq.getMessage());
                }
            }
        } catch (Exception e) {        
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao Encerrar o cupom fiscal!");
            try {
                cancelaUltimoCupom();
            
            } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eq) {
                Mensagem(eq.getMessage());
            }
        }
        return retorno;
    }

    /**
     * Opens the cash drawer through the printer and shows a message when the call reports failure;
     * it is static so it can be used outside a sale.
     */
    public static boolean abreGaveta() {
        if (SessaoController.ecf.abreGaveta())  {
            System.out.println("Abriu a gaveta!");
            return true;
        } else {
            Mensagem("Não foi possivel abrir a Gaveta!");
            return false;
        }
    }

    /**
     * Turns the order's items into ItemCupom objects, with one product, NCM, unit, tax and CEST
     * lookup per item. The description gets the prefix '#<cest> #<ncm># ', and the CEST part only
     * when a code exists. Items whose quantity equals their cancelled quantity are dropped; the
     * rest carry quantity minus cancelled quantity at scale 3, so 5 with 2 cancelled becomes
     * 3.000, and the absolute total.
     */
    public List<ItemCupom> getItensCupom(Pedido pedido) {

        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensByPedidoToCupomFiscalIgnorandoCancelados(pedido);
        List<ItemCupom> itensDoCupom = new ArrayList<>();
        itens.forEach((itemDoPedido) -> {
            
            Produto produto = SessaoController.defaultDao.produtoService.getByID(itemDoPedido.getId_produto(), new Produto());
            String codigoNCM = SessaoController.defaultDao.ncmService.CustomQueryString("Select c.codigo From Ncm c where c.id_ncm = " + produto.getId_ncm());
            Unidade unidade = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());
            String tribDescricao = SessaoController.defaultDao.tributoService.CustomQueryString("select descricao from tributo where id_tributo =" + produto.getId_tributo());
            String cestCodigo = SessaoController.defaultDao.cestService.CustomQueryString("Select c.codigo From cest c where c.id_cest =  " + produto.getId_cest());
            String descricaoCest = "";
            String descricaoNCM = "";
            if (cestCodigo != null) {
                descricaoCest = "#" + cestCodigo + " ";
            }
            descricaoNCM = "#" + codigoNCM + "# ";
            // Negative quantities are made positive before they are compared with the cancelled
            // quantity; the else branch leaves the value unchanged.
            if (itemDoPedido.getQuantidade().doubleValue() < 0) {
                itemDoPedido.setQuantidade(itemDoPedido.getQuantidade().negate());
            } else {
                itemDoPedido.setQuantidade(itemDoPedido.getQuantidade());
            }
            if (itemDoPedido.getQuantidade().doubleValue() != itemDoPedido.getQuantidade_cancelada().doubleValue()) {
                ItemCupom ic = new ItemCupom("", itemDoPedido.getId_produto().toString(), descricaoCest.concat(descricaoNCM + itemDoPedido.getProduto()), itemDoPedido.getQuantidade().subtract(itemDoPedido.getQuantidade_cancelada()).setScale(3, RoundingMode.HALF_UP), itemDoPedido.getPreco().setScale(3, RoundingMode.HALF_UP), BigDecimal.ZERO, BigDecimal.ZERO, tribDescricao, unidade, itemDoPedido.getTotal().abs(), codigoNCM, 0, itemDoPedido.getSituacao());
                itensDoCupom.add(ic);
            }
        });

        return itensDoCupom;
    }

    /**
     * Builds the Cupom for an order: items, consumer, payments, surcharge, discount, subtotal,
     * table message, MD5 and password. It also stores the order in
     * SessaoController.pedidoCorrente, which salvarCupomFiscal reads for id_pedido, so it must run
     * before emitirCupomFiscal. It returns null when no ECF identification is found.
     */
    public Cupom getCupomFiscalByPedido(Pedido pedido) {
        System.out.println("VAI CONVERTER");
        Cupom cupomFiscal = new Cupom(getItensCupom(pedido));
        cupomFiscal.setTipoPedido(pedido.getTipo_pedido());
        cupomFiscal.setIdPedido(pedido.getId_pedido());
        cupomFiscal.setId_cliente(pedido.getId_cliente());        
        cupomFiscal.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        cupomFiscal.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        SessaoController.pedidoCorrente = pedido;
        cupomFiscal.setMensagemComplementar(pedido.getInformacoes_fisco());

        // The identification is loaded from the printer serial only when the session has none;
        // validaGrandeTotalECF clears it on failure, which sends the next call through this lookup
        // again.
        if (SessaoController.identificacao_ecf == null) {
            SessaoController.identificacao_ecf = FiscalUtil.verificaNumSerieECFnoBanco(SessaoController.ecf.getNumeroSerie());
            if (SessaoController.identificacao_ecf == null) {
                Mensagem("Não foi encontrado a Identificação do ECF no banco de dados!");
            }
        }

        if (SessaoController.identificacao_ecf != null) {
            cupomFiscal.setId_identificacao_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
            Cliente clie = SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
            clie.setLogradouro(Util.retiraCaracteresEspeciais(clie.getLogradouro()));
            clie.setNome(Util.retiraCaracteresEspeciais(clie.getNome()));
            Consumidor consumidor;
            if (SessaoController.consumidor == null) {
                // Built from the client when none was picked on screen: name cut to 30 characters,
                // address as logradouro + ' ' + numero cut to 80, and null fields replaced by
                // empty strings.
                consumidor = new Consumidor(
                clie.getNome() == null ? "" : (clie.getNome().length() > 30 ? clie.getNome().substring(0, 30) : clie.getNome()), 
                clie.getCgcpf() == null ? "" : clie.getCgcpf(), 
                clie.getLogradouro() == null ? "" : ((clie.getLogradouro()).concat(" " + clie.getNumero())).length() > 80 ? 
                clie.getLogradouro().concat(" " + clie.getNumero()).substring(0, 80) : clie.getLogradouro().concat(" " + clie.getNumero()));
            } else {
                consumidor = SessaoController.consumidor;
            }
            cupomFiscal.setConsumidor(consumidor);                
            /////////////////////////PEGAR RECEBIMENTOS DO PEDIDO//////////////////////////////////
            System.out.println("Recebimentos: " + pedido.getRecebimentosList().size());            
            // Recebimentos are read from the database only when the order carries none, and only
            // those with status 'Recebido' count.
            if (pedido.getRecebimentosList().isEmpty()) {
                pedido.setRecebimentosList(SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido() + " and status = 'Recebido'"));
            }            
            for (Pedido_recebimento p : pedido.getRecebimentosList()) {
                Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService.getByID(p.getId_forma_quitacao(), new Forma_quitacao());
                if (forma != null) {
                    //Data de Vencimento do Crediário
                    Date data = null;
                    // For forma 'N' the due date comes from the Contas_receber JSON stored on the
                    // recebimento; geraRelatorioDePagamentoAPrazo later picks promissory-note
                    // payments by this non-null date.
                    if (forma.getForma().equalsIgnoreCase("N") && p.getContas_receber_json() != null && !p.getContas_receber_json().isEmpty()) {
                        data = new Gson().fromJson(p.getContas_receber_json(), Contas_receber.class).getDt_vencimento();                        
                    }                    
                    FormaPagamento pag = new FormaPagamento(forma.getDescricao(), p.getValor_recebido(), "", data);
                    // Cash goes out with the order's change added back, set to 2 decimals rounded
                    // down: 50.00 received with 7.50 change becomes 57.50.
                    if (pag.getForma().equalsIgnoreCase("Dinheiro")) {
                        pag.setValor(p.getValor_recebido().add(pedido.getValor_troco()).setScale(2,RoundingMode.DOWN));
                    }
                    System.out.println("Forma: " + forma.getDescricao() + " valor:" + p.getValor_recebido() + " ");
                    cupomFiscal.getPagamentos().add(pag);
                } else {
                    Mensagem("Forma de Pagamento não encontrada!");
                }
            }
            Pedido_item pi = new Pedido_item();
            // The subtotal is computed again from the list that
            // ItensMontagensRegistradosCancelados returns, not from the coupon items, and lines
            // whose situacao is 'Cancelado' are left out.
            List<Pedido_item> itensProcessados = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()),pedido);
            Integer iArrendondar;
            // The int given to setScale below is a legacy BigDecimal rounding constant: 4 is
            // ROUND_HALF_UP (tipoVendaECF 'A') and 1 is ROUND_DOWN. Each line is rounded to 2
            // places before the sum, so 3 x 2.335 gives 7.01 with 'A' and 7.00 otherwise; the sum
            // is then set to scale 3 rounded down.
            if(SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                iArrendondar = 4;
            } else {
                iArrendondar = 1;
            }
            BigDecimal subTotal = itensProcessados.stream()                
                .filter(i -> !i.getSituacao().equals("Cancelado"))
                .map(i -> i.getQuantidade().multiply(
                i.getPreco()).setScale(2, iArrendondar)
                ).reduce(BigDecimal.ZERO, BigDecimal::add).setScale(3,RoundingMode.DOWN);
                
                
                BigDecimal valorEntrega = pedido.getTaxa_entrega();
                BigDecimal valorServico = BigDecimal.ZERO;
                List<Pedido_item> itens = itensProcessados
                    .stream()
                    .filter(i -> !i.getSituacao().equalsIgnoreCase("Cancelado"))
                    .collect(Collectors.toList());
                // The service fee is the sum of each non-cancelled item's own taxa_servico_valor,
                // counted only when the item takes the fee and the order's fee rate is above zero.
                for(Pedido_item item : itens) {
                    if (item.getIncide_taxa_servico() && pedido.getTaxa_servico().doubleValue() > 0) {
                       valorServico = valorServico.add(item.getTaxa_servico_valor());
                    }
                }
            // Couvert, delivery and service fee all go to the printer as surcharge together with
            // the order's own acrescimo.
            BigDecimal totalAcrescimo = pedido.getAcrescimo().add(pedido.getCouvert()).add(valorEntrega).add(valorServico);
            cupomFiscal.setAcrescimo(totalAcrescimo);
            List<Pedido_item> its = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
            // Per-item discounts are summed over every item loaded for the order, without the
            // cancelled filter used for the subtotal, and added to the order and promotional
            // discounts.
            BigDecimal descProdClientes = its.stream().map(p -> p.getDesconto_unitario()).reduce(BigDecimal.ZERO, BigDecimal::add);
            cupomFiscal.setDesconto(pedido.getDesconto().add(pedido.getDesconto_promocional()).add(descProdClientes));
            cupomFiscal.setSubTotal(subTotal);
            // With no linked conference report (set by emitirRelatorioGerencialConferenciaDeMesa)
            // the coupon states the table number and that no conference was issued; otherwise it
            // cites that report's ECF number, CER and COO.
            if(pedido.getId_relatorio_gerencial() == null) { //Caso não tenha CER associada
                String sql = "select * from mesa " +
                         " where id_mesa = " + pedido.getId_mesa() +
                         " and id_empresa = " + SessaoController.empresaLogada.getId_empresa();
                Mesa mesa = SessaoController.defaultDao.mesaService.getByIDCustomQuery(sql, new Mesa());
                cupomFiscal.setMensagemConferenciaMesa("Cosumo da mesa " + Util.formataNumero(mesa.getNumero_mesa(), 3, 0, false) + " - SEM EMISSAO DE CONFERENCIA DE MESA");
            }else {
                Relatorio_Gerencial rg = SessaoController.defaultDao.relatorioGerencialService.getByID(pedido.getId_relatorio_gerencial(), new Relatorio_Gerencial());
                Identificacao_ecf ecf = SessaoController.defaultDao.identificacaoECFService.getByID(rg.getId_identificacao_ecf(), new Identificacao_ecf());
                String dadosConferencia = "ECF: " + Util.formataNumero(ecf.getNumero_ecf(), 3, 0, false) + " - Conferencia de Mesa - CER num. " + rg.getCer() + " - COO num. " + rg.getCoo();
                cupomFiscal.setMensagemConferenciaMesa(dadosConferencia);                
            }
            PAF paf = SessaoController.paf;
            // The MD5 is the auxiliary file's 'out.autenticado' property, the same value printed
            // on the management reports here.
            cupomFiscal.setMd5(paf.AUXILIAR.getProperty("out.autenticado"));
            cupomFiscal.setSenha(pedido.getSenha());
            BigDecimal totalPagamentos = cupomFiscal.getPagamentos()
                    .stream()
                    .map(FormaPagamento::getValor)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            
            // When the coupon total exceeds the payments and the order had recebimentos, the gap
            // is added as a cash payment. Subtotal 100.000 with surcharge 10 and discount 5 gives
            // 105.00; with 100.00 paid, 5.00 is added as 'Dinheiro'.
            BigDecimal totalCupom = cupomFiscal.getSubTotal().add(cupomFiscal.getAcrescimo()).subtract(cupomFiscal.getDesconto()).setScale(2,RoundingMode.DOWN);
            System.out.println("Total CUPOM: " + totalCupom);
            System.out.println("Total Pagamento: " + totalPagamentos);
            if(totalCupom.doubleValue() > totalPagamentos.doubleValue() && !pedido.getRecebimentosList().isEmpty()) {
                cupomFiscal.getPagamentos().add(new FormaPagamento("Dinheiro", totalCupom.subtract(totalPagamentos).setScale(2,RoundingMode.DOWN), "", null));
            }
        } else {
            // With no identification the caller gets null instead of a coupon.
            Mensagem("ECF não Encontrado!");
            cupomFiscal = null;
        }
        
        return cupomFiscal;
    }

    /**
     * Stores one sold item under the coupon row and keeps it in cupomEmitido's item list, which
     * salvarCupomFiscal uses for the subtotal and for the final merge. NCM and unit ids are looked
     * up by NCM code and by unit name. Items of a coupon already marked cancelled are stored as
     * cancelled.
     */
    private boolean adicionaItemNoCupom(ItemCupom i) {
        if (cupomEmitido.getId_cupom_fiscal() != null) {
            if (pojo.isCancelado()) {
                i.setCancelado(true);
            }
            Cupom_item item = new Cupom_item(i);
            String sqlNCM, sqlUnidade;
            sqlNCM = "select * from NCM where codigo = '" + i.getNcm() + "';";
            sqlUnidade = "select * from UNIDADE where nome = '" + i.getUnidade() + "';";
            item.setId_cupom(cupomEmitido.getId_cupom_fiscal());
            item.setCancelado(i.isCancelado());
            item.setId_ncm(SessaoController.defaultDao.ncmService.getByIDCustomQuery(sqlNCM, new Ncm()).getId_ncm());
            item.setId_unidade(SessaoController.defaultDao.unidadeService.getByIDCustomQuery(sqlUnidade, new Unidade()).getId_unidade());
            System.out.println("Total Liquido (adicionaItemNoCupom): " + item.getTotalliquido());
            cupomEmitido.getItensCupom().add(SessaoController.defaultDao.cupomItemService.insert(item));
            return true;
        } else {
            Mensagem("Erro ao salvar os itens do cupom!");
            return false;
        }
    }

    /**
     * Writes pojo to the database after each printer step, storing operacao as the situation. With
     * no COO it returns true and saves nothing. The first save inserts the row; later saves
     * rebuild it from pojo, keep its id and items, and merge. A failure cancels the coupon on the
     * printer. 'Pagamento' also stores payment totalizers, and a successful 'Encerramento' empties
     * cupomEmitido.
     */
    private boolean salvarCupomFiscal(String operacao) {
        boolean retorno = false;
        if (!pojo.getCoo().isEmpty()) {
            try {
                Cupom_fiscal cupom = null;
                // The id and the item list are kept before the rebuild and put back, so the merge
                // updates the same row and keeps the items added so far.
                if (cupomEmitido.getId_cupom_fiscal() != null) {
                    int codigo         = cupomEmitido.getId_cupom_fiscal();
                    List<Cupom_item> itens = cupomEmitido.getItensCupom();
                    cupomEmitido   = new Cupom_fiscal(pojo);
                    cupomEmitido.setItensCupom(itens);
                    cupomEmitido.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
                    cupomEmitido.setId_cupom_fiscal(codigo);
                    cupomEmitido.setId_cliente(pojo.getId_cliente());
                    cupomEmitido.setNome(pojo.getConsumidor().getNome());
                    cupomEmitido.setCgccpf(pojo.getConsumidor().getCpf());
                    cupomEmitido.setEndereco(pojo.getConsumidor().getEndereco());
                    cupomEmitido.setSituacao(operacao);
                    SessaoController.defaultDao.cupomFiscalService.merge(cupomEmitido);
                    MenuFiscalUtil.validaPrimeiroMovDia("CF", this.pojo.getId_identificacao_ecf());
                    // Items are flagged cancelled in memory when the coupon is; they are merged
                    // only in the 'Encerramento' branch.
                    for (Cupom_item itemCupom : cupomEmitido.getItensCupom()) {
                        if (cupomEmitido.getCancelado()) {
                            itemCupom.setCancelado(true);
                        }
                        // On 'Encerramento' every stored item is merged again: taxes come from the
                        // pojo item with the same codigo and ordem, a negative pojo total is
                        // stored as positive, missing taxes become zero, and quantity is
                        // recomputed as total / price at 2 decimals, so 25.50 / 8.50 gives 3.00.
                        if(operacao.equals("Encerramento")) {
                        for (ItemCupom itemPojo : pojo.getItens()) {
                            if (itemCupom.getCodigo().equals(itemPojo.getCodigo()) && itemCupom.getOrdem().equals(itemPojo.getOrdem())) {
                                itemCupom.setValorimpest(itemPojo.getValorImpEst());
                                itemCupom.setValorimpfed(itemPojo.getValorImpFed());
                            }
                            if(itemPojo.getTotalLiquido().doubleValue() < 0) {
                               itemCupom.setTotalliquido(itemPojo.getTotalLiquido().negate()); 
                            }
                            if(itemCupom.getValorimpfed() == null) itemCupom.setValorimpfed(BigDecimal.ZERO);
                            if(itemCupom.getValorimpest() == null) itemCupom.setValorimpest(BigDecimal.ZERO);
                            itemCupom.setQuantidade(itemCupom.getTotalliquido().divide(itemCupom.getPreco(),2,RoundingMode.HALF_UP));
                            SessaoController.defaultDao.cupomItemService.merge(itemCupom);
                        }
                        }
                    }
                } else {
                    cupom = new Cupom_fiscal(pojo);
                    cupom.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    cupom.setId_pedido(SessaoController.pedidoCorrente.getId_pedido());
                    cupom.setId_cliente(pojo.getId_cliente());
                    // The first insert takes its COO from the printer directly and trims it.
                    cupom.setCoo(SessaoController.ecf.getUltimoCOO().trim());
                    cupom.setSituacao(operacao);
                    cupomEmitido = SessaoController.defaultDao.cupomFiscalService.insert(cupom);
                    MenuFiscalUtil.validaPrimeiroMovDia("CF", this.pojo.getId_identificacao_ecf());
                }
                // Fim da auterar cupom e itens
                // Totaliza subtotal do cupom
                BigDecimal subTotal = cupomEmitido.getItensCupom().stream().map(Cupom_item::getTotalliquido)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                // The subtotal is the sum of the stored item totals, made positive when negative.
                if(subTotal.doubleValue() < 0) {
                    subTotal = subTotal.negate();
                }
                cupomEmitido.setSubtotal(subTotal);                
                SessaoController.defaultDao.cupomFiscalService.merge(cupomEmitido);
                // The COO goes back to the screen's order; with no controller this throws, only a
                // line is printed, and the save still counts as successful.
                try {
                    fcc.pedido.setNumero_docto_emitido("COO? " + cupomEmitido.getCoo());
                    SessaoController.defaultDao.pedidoService.merge(fcc.pedido);    
                }catch(Exception e) {
                    System.out.println("ERRO::: PROBLEMA AO SETAR O COO NO CUPOM FISCAL");
                }                
                retorno = true;
            } catch (Exception e) {
                com.obdanix.ECF.Util.LogUtils.error(e);
                Mensagem("Erro ao salvar o Cupom Fiscal no Banco de Dados.\n"
                        + "O Cupom será cancelado automáticamente!");
                try {
                cancelaUltimoCupom();
            
                } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal eg) {
                    Mensagem(eg.getMessage());
                }
            }
            if (!retorno) {
                Mensagem("Erro ao Gravar as informações do Cupom no Banco de Dados!");
                try {
                cancelaUltimoCupom();
            
                } catch(ImpressoraNaoSuportadaException  | ExceptionCupomFiscal e) {
                    Mensagem(e.getMessage());
                }
            }
            // Payment totalizers are written only after the merge, because salvaMeiosPagamento
            // needs cupomEmitido's id and subtotal.
            if (operacao.equals("Pagamento")) {
                retorno = salvaMeiosPagamento(pojo.getPagamentos());
            }
            // After a good closing the next sale must insert a new row, so the stored coupon
            // becomes an empty one whose id is null.
            if (operacao.equals("Encerramento") && retorno) {                
                cupomEmitido = new Cupom_fiscal();
            }
        } else retorno = true;
        return retorno;
    }

    /**
     * Sends a cash withdrawal to the printer and records a 'CN' report only when the printer
     * confirms; true means no exception occurred, not that the printer confirmed.
     */
    public static boolean sangria(BigDecimal valor, String msg) {
        boolean retorno = false;
        try {            
            if (SessaoController.ecf.sangria(valor, msg)) {               
                relatorio.gravarRelatorioGerencial("CN", "Sangria", valor);
            }
            retorno = true;
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao emitir a sangria!");
        }
        return retorno;
    }

    /**
     * Same flow as sangria for a cash supply: a 'CN' report is recorded only on confirmation, and
     * true means no exception.
     */
    public static boolean suprimento(BigDecimal valor, String forma) {
        boolean retorno = false;
        try {            
            if (SessaoController.ecf.suprimento(valor, forma)) {                
                relatorio.gravarRelatorioGerencial("CN", "Suprimento", valor);
            }
            retorno = true;
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao emitir a suprimento!");
        }
        return retorno;
    }

    /**
     * Cancels the last coupon on the printer and in the database, reverses linked card receipts
     * and TEF transactions, and resets pojo and cupomEmitido. Returns a map with 'retorno'
     * (database result) and, when the printer accepted, 'pedido'. It throws ExceptionCupomFiscal
     * when the last COO belongs to a management report and not to a coupon;
     * ImpressoraNaoSuportadaException is unchecked and thrown again with its message.
     */
    public Map cancelaUltimoCupom() throws ExceptionCupomFiscal {
        boolean retorno = false;
        String coo = SessaoController.ecf.getNumUltimoCupom();
        String cooCupom = coo;
        try {
         // When the last COO is a card receipt linked to a coupon, the receipts are reversed first
         // and cooCupom becomes that coupon's COO; otherwise it is the empty string.
         cooCupom = cancelaCDCSeHouver(coo);
        }catch(ImpressoraNaoSuportadaException e) {
            throw new ImpressoraNaoSuportadaException("Impressora não pode cancelar comprovantes não fiscais vinculados!");
        }
        // With no linked receipt the last COO is classified. A stored coupon is cancelled
        // normally, a stored management report stops the method, and anything else is taken as a
        // coupon still open on the printer, cancelled once here before the common cancel below.
        if("".equals(cooCupom)) {
            Boolean isCupomFiscal = SessaoController.defaultDao.cupomFiscalService.CustomQueryBigdecimal("select count(*) from cupom_fiscal where coo = '" + coo + "'").doubleValue() > 0;
            System.out.println("É CUPOM " + isCupomFiscal);
            Boolean isRelatorio = SessaoController.defaultDao.cupomFiscalService.CustomQueryBigdecimal("select count(*) from relatorio_gerencial where coo = '" + coo + "'").doubleValue() > 0;
            System.out.println("É RG " + isRelatorio);
            if(isCupomFiscal) {
              cooCupom = coo;
            }else {
            if (isRelatorio) throw new ExceptionCupomFiscal("Não é possível cancelar cupom fiscal!\nFoi emitido relatórios gerencial após o ultimo cupom.");
            System.out.println("CUPOM ABERTO NA IMPRESSORA");
            SessaoController.ecf.cancelaUltimoCupom();
            }
        }
        Map map = new HashMap<>();
        // The common cancel; the database is changed only when validaAcao accepts the printer's
        // answer.
        if (validaAcao(SessaoController.ecf.cancelaUltimoCupom())) {
            // A null COO means the row has to be found by ECF and COO; an empty COO means
            // salvarCupomFiscal never stored a row, so only the printer side is cancelled.
            if (pojo.getCoo() == null) {
                Cupom_fiscal cupom = retornaUltimoCupomEmitidoByECF(SessaoController.ecf.getNumeroSerie(), cooCupom);
                if (cupom != null) {
                    cupomEmitido = cupom;
                    cupomEmitido.setCancelado(true);
                    pojo.setCoo(cupom.getCoo());
                    retorno = cancelaCupomNoBanco(cupomEmitido.getId_cupom_fiscal());
                } else {
                    Mensagem("O ultimo cupom fiscal emitido na ECF não foi encontrado no Banco de Dados!\nEntre em contato com o Suporte!");
                }
            } else if (!pojo.getCoo().isEmpty()) {
                pojo.setCancelado(true);
                retorno = cancelaCupomNoBanco(cupomEmitido.getId_cupom_fiscal());
            }
            // Orders of type 'B' are also wiped and marked cancelled with the coupon id.
            if (pojo.getTipoPedido() != null && pojo.getTipoPedido().equals("B")) {
                excluirPedidoCasoErro(pojo.getIdPedido(), cupomEmitido.getId_cupom_fiscal());
            }
            map.put("pedido", cupomEmitido.getId_pedido());
            // TEF transactions of the order still marked not cancelled are cancelled one by one;
            // any failure there only shows a message.
            try {
                List<Transacao_tef> transacoesTEF = SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef where cancelado = 0 and id_pedido = " + cupomEmitido.getId_pedido(), new Transacao_tef());           
                for(Transacao_tef transacao_tef : transacoesTEF) {
                    TefUtil.cancelaTef(transacao_tef,null, null);
                }
            }catch(Exception e) {
                Mensagem("Erro ao cancelar o TEF!");
            }
            // Resetting both objects makes the next save start a new row and the next sale a new
            // coupon.
            cupomEmitido = new Cupom_fiscal();
            pojo = new Cupom();
            atualizaGTarqAuxiliar();
        }
        map.put("retorno", retorno);
        return map;
    }


    /**
     * Looks for a 'CDC' record with this COO, the kind gravarRelatorioCDC writes for a card
     * receipt. If found, the coupon COO is taken from the record name after the fixed prefix, and
     * every CDC record with that name is reversed on the printer with a 2-second pause between
     * them. Returns that coupon COO, or an empty string when the COO is not such a receipt.
     */
    public String cancelaCDCSeHouver(String coo) {
        Relatorio_Gerencial rg = SessaoController.defaultDao.relatorioGerencialService.getByIDCustomQuery("select * from relatorio_gerencial where coo = '" + coo + "' and tipo = 'CDC'", new Relatorio_Gerencial());

        if (rg != null) {
            String modelo = SessaoController.ecf.getModeloECF();
            // Two printer model prefixes cannot reverse linked receipts, so the method throws
            // before touching anything.
            if (modelo.startsWith("MP4000") || modelo.startsWith("MP2100"))  throw new ImpressoraNaoSuportadaException("Impressora não pode cancelar comprovantes não fiscais vinculados!");
            String cooCupom = rg.getNome_relatorio().replace("Comprovante de Crédito e Débito__CUPOM__", "");
            List<Relatorio_Gerencial> rgs = SessaoController.defaultDao.relatorioGerencialService.customSelect("select * from relatorio_gerencial where nome_relatorio = '" + rg.getNome_relatorio() + "' and tipo = 'CDC'", new Relatorio_Gerencial());
            for (Relatorio_Gerencial rg1 : rgs) {
                System.out.println("VAI ESTORNAR O COO DO CUPOM " + cooCupom);
                System.out.println("VAI ESTORNAR O COO DO CDC " + rg1.getCoo());
                System.out.println("VAI ESTORNAR O VALOR " + rg1.getValor_cnf().toString());
                // Each reversal passes that record's own value and COO together with the coupon
                // COO.
                String arr[] = SessaoController.ecf.estornarCDCTEF("Cartão", rg1.getValor_cnf().toString(), cooCupom, rg1.getCoo());
                System.out.println(Arrays.toString(arr));
                try {
                Thread.sleep(2000);
                } catch(Exception e) {}
            }

            return cooCupom;
        }
        return  "";
    }

    /**
     * Flags the coupon and all its items cancelled with two updates; if either throws it shows an
     * error and returns false.
     */
    public boolean cancelaCupomNoBanco(Integer id_cupom_fiscal) {
        try {
            System.out.println("cupom que cancelarei: " + id_cupom_fiscal);
            SessaoController.defaultDao.cupomFiscalService.execute("update cupom_fiscal set cancelado = 1 where id_cupom_fiscal = " + id_cupom_fiscal);
            SessaoController.defaultDao.cupomItemService.execute("update cupom_item set cancelado = 1 where id_cupom = " + id_cupom_fiscal);
            return true;
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao cancelar o cupom fiscal");
            return false;
        }
    }

    /**
     * Finds the coupon row of the session's ECF identification with the given COO; on error it
     * shows a message and returns null.
     */
    public Cupom_fiscal retornaUltimoCupomEmitidoByECF(String numSerie, String coo) {
        try {            
            String sql = "select * \n" +
        "       from cupom_fiscal \n" +
        "       where id_identificacao_ecf = \n" +  SessaoController.identificacao_ecf.getId_identificacao_ecf() +
        "         and coo = '" + coo + "'";
            System.out.println("SQL CUPOM: " + sql);
            return SessaoController.defaultDao.cupomFiscalService.getByIDCustomQuery(sql,new Cupom_fiscal());
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao retornar o ultimo cupom  fiscal emitido!");
            return null;
        }
    }

    /**
     * Newest non-cancelled coupon of the session's ECF, chosen by the highest id.
     */
    public Cupom_fiscal retornaUltimoCupomEmitidoByBanco() {
        try {            
            String sql = "select * from cupom_fiscal c where c.id_identificacao_ecf = " +  SessaoController.identificacao_ecf.getId_identificacao_ecf() +" and cancelado = 0 order by c.id_cupom_fiscal desc limit 1";
            System.out.println("SQL CUPOM: " + sql);
            return SessaoController.defaultDao.cupomFiscalService.getByIDCustomQuery(sql,new Cupom_fiscal());
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao retornar o ultimo cupom  fiscal emitido!");
            return null;
        }
    }

    /**
     * Prints a management report listing each moved item, quantity padded to 5 and name to 20,
     * with the origin table, then the MD5 line, and records it as 'RG'. The report index comes
     * from the ECF ini key 'TransferenciaMesas'; with no key only a message appears. With no
     * printer nothing happens.
     */
    public void emitirRelatorioGerencialTransferenciaDeMesa(Mesa origem, List<Pedido_item> itens) {
        if (SessaoController.ecf != null) {
            try {
                String indice
                        = SessaoController.iniECF.get("RelGerenciais", "TransferenciaMesas") != null ? SessaoController.iniECF.get("RelGerenciais", "TransferenciaMesas") : "";
                if (!indice.trim().isEmpty()) {
                    SessaoController.ecf.abreRelGerencial(indice);
                    SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
                    StringBuilder sb
                            = new StringBuilder();

                    sb.append("\n");
                    sb.append("\n");
                    for (Pedido_item pi : itens) {
                          sb.append(Util.completaComEspacos(pi.getQuantidade().toString(), 5, 'E')).append(" ").append(Util.completaComEspacos(pi.getProduto(), 20, 'D'));
                          sb.append(" Transf. da Mesa " ).append(origem.getNumero_mesa());
                          sb .append("\n");
                    }                            
                    PAF paf
                          = SessaoController.paf;
                      sb.append("\nMD5:").append(paf.AUXILIAR.getProperty("out.autenticado"));
                    SessaoController.ecf.escreveLinhaRelGerencial(OUtils.removeAcentos(sb.toString()));
                    SessaoController.ecf.fechaRelGerencial();
                    relatorio.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
                } else {
                    Mensagem("Erro, relatório gerencial de Transferencia de Mesas não configurado!\n");
                }

            } catch (Exception e) {
                com.obdanix.ECF.Util.LogUtils.error(e);
                Mensagem("Erro ao emitir Relatório Gerencial!");
            }
        }
    }
    
    /**
     * Prints the table conference report and returns the order with id_relatorio_gerencial set to
     * the stored 'CM' record, which getCupomFiscalByPedido later cites on the coupon. The order's
     * items are reloaded even when no printer is connected.
     */
    public Pedido emitirRelatorioGerencialConferenciaDeMesa(Pedido pedido) {
        pedido.setPedidoItemList(SessaoController.defaultDao.pedidoDao.listaItensByPedidoToCupomFiscalIgnorandoCancelados(pedido));
        if (SessaoController.ecf != null) {
            String indice = SessaoController.iniECF.get("RelGerenciais", "ConferenciaMesa") != null ? SessaoController.iniECF.get("RelGerenciais", "ConferenciaMesa") : "";
            if (!indice.trim().isEmpty()) {

                List<String> linhas = new ArrayList<>();
                String sqlMesa = "select * from mesa "
                        + " where pedido_corrente = " + pedido.getId_pedido();
                Mesa mesa = SessaoController.defaultDao.mesaService.getByIDCustomQuery(sqlMesa, new Mesa());
                PedidoDao pedidoDao = SessaoController.defaultDao.pedidoDao;
                BigDecimal taxaServico = pedidoDao.calculaTaxaServico(pedido);
                // The product total is the sum of item totals; reduce without an identity plus
                // orElse gives zero for an order with no items.
                BigDecimal subTotal
                        = pedido.getPedidoItemList()
                                .stream()
                                .map(i -> i.getTotal())
                                .reduce(BigDecimal::add)
                                .orElse(BigDecimal.ZERO);

                String numMesa = mesa == null ? "" : mesa.getNumero_mesa();
                linhas.add(Util.formataTexto(Util.formataTexto("MESA: " + numMesa, " ", 48, Util.EDirecao.AMBOS), 'b'));
                linhas.add(Util.formataTexto("AGUARDE A EMISSAO DO CUPOM FISCAL", " ", 48, Util.EDirecao.AMBOS));
                linhas.add("------------------------------------------------");
                linhas.add(Util.formataTexto(" QTDE  DESCRICAO              VLR.UN      TOTAL ", 'b'));
linhas.add("------------------------------------------------");
                for (Pedido_item item : pedido.getPedidoItemList()) {
                    // The minus sign is removed from the text, so negative quantities print as
                    // positive and only zero-quantity lines are skipped.
                    if (new BigDecimal(item.getQuantidade().toString().replace("-", "")).doubleValue() > 0) {
                    String linhaItem2
                            = Util.completaComEspacos(item.getQuantidade().toString().replace("-", ""), 5, 'E')
                            + " "
                            + Util.completaComEspacos(Util.retiraAcentos(item.getProduto()), 20, 'D')
                            + " "
                            + Util.completaComEspacos(OUtils.formataParaMoeda(item.getPreco()).replace("-", ""), 10, 'E')
                            + " "
                            + Util.completaComEspacos(OUtils.formataParaMoeda(item.getTotal()).replace("-", ""), 10, 'E');
                    linhas.add(linhaItem2);
                    }
                }
                
linhas.add("------------------------------------------------");
                String linhaTotalProdutos = "(+)Produtos: " + OUtils.formataParaMoeda(subTotal);
                String linhaTaxaServico = "(+)Taxa Servico: " + OUtils.formataParaMoeda(taxaServico);
                String linhaTotalCouvert = "(+)Total Couvert: " + OUtils.formataParaMoeda(pedido.getCouvert());
                String linhaTotalDesconto = "(-)Desconto: " + OUtils.formataParaMoeda(pedido.getDesconto().add(pedido.getDesconto_promocional()));
                String linhaTotalAcrescimo = "(+)Acrescimo: " + OUtils.formataParaMoeda(pedido.getAcrescimo().add(pedido.getTaxa_entrega()));
                String linhaTotalRecebido = "(-)Total Recebido: " + OUtils.formataParaMoeda(pedido.getValor_recebido());
                // Amount still due: products + service + delivery + couvert + acrescimo −
                // discounts − already received, so 100 + 10 + 0 + 5 + 0 − 15 − 50 prints 50. Each
                // detail line below appears only when its amount is above zero; the acrescimo line
                // shows acrescimo plus delivery but depends on acrescimo alone.
                String linhaTotalRestante = "(=)TOTAL:  " + OUtils.formataParaMoeda(subTotal.add(taxaServico).add(pedido.getTaxa_entrega()).add(pedido.getCouvert()).add(pedido.getAcrescimo()).subtract(pedido.getDesconto()).subtract(pedido.getDesconto_promocional()).subtract(pedido.getValor_recebido())); 
                
                linhas.add(Util.formataTexto(Util.formataTexto(linhaTotalProdutos, " ", 48, Util.EDirecao.AMBOS), 'b'));
                if(taxaServico.doubleValue() > 0) 
                    linhas.add(Util.formataTexto(Util.formataTexto(linhaTaxaServico, " ", 48, Util.EDirecao.AMBOS), 'b'));
                if(pedido.getCouvert().doubleValue() > 0) 
                    linhas.add(Util.formataTexto(Util.formataTexto(linhaTotalCouvert, " ", 48, Util.EDirecao.AMBOS), 'b'));
                if(pedido.getDesconto().add(pedido.getDesconto_promocional()).doubleValue() > 0)
                    linhas.add(Util.formataTexto(Util.formataTexto(linhaTotalDesconto, " ", 48, Util.EDirecao.AMBOS), 'b'));
                if(pedido.getAcrescimo().doubleValue() > 0)
                    linhas.add(Util.formataTexto(Util.formataTexto(linhaTotalAcrescimo, " ", 48, Util.EDirecao.AMBOS), 'b'));
                if(pedido.getValor_recebido().doubleValue() > 0)
                    linhas.add(Util.formataTexto(Util.formataTexto(linhaTotalRecebido, " ", 48, Util.EDirecao.AMBOS), 'b'));
                linhas.add("================================================");
                linhas.add(Util.formataTexto(Util.formataTexto(linhaTotalRestante, " ", 48, Util.EDirecao.AMBOS), 'b'));
                linhas.add("================================================");

                PAF paf
                        = SessaoController.paf;
                String linhaMD5
                        = Util.formataTexto("MD5:" + paf.AUXILIAR.getProperty("out.autenticado"), " ", 48, Util.EDirecao.DIREITA);
                linhas.add(linhaMD5);
                linhas.add("Versao: 3.3.B ");
                SessaoController.ecf.abreRelGerencial(indice);
                SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
                linhas.forEach(l -> {
                    SessaoController.ecf.escreveLinhaRelGerencial(l);
                });
                SessaoController.ecf.fechaRelGerencial();
                pedido.setId_relatorio_gerencial(relatorio.gravarRelatorioGerencial("CM", indice, new BigDecimal(BigInteger.ZERO)).getId_relatorio_gerencial());
            } else Mensagem("Erro, relatório gerencial de Conferencia de Mesas não configurado!");
                    
        } 
        return pedido;
    }

    /**
     * Builds the message line from the 'cli.ie' property (dots and dashes removed, padded to 9 and
     * cut at 9), the coupon date as ddMMyyyy, the COO through formataNumero with length 6, and the
     * total (subtotal + surcharge − discount) at 2 decimals without a separator, so 105.50 becomes
     * 10550.
     */
    private String geraParaibaLegal() {
        String data = Util.formataData(Util.formataData(pojo.getData(), "dd/MM/yy"), "ddMMyyyy");
        PAF paf = SessaoController.paf;
        String ie = Util.completaComEspacos(paf.AUXILIAR.get("cli.ie").toString().replace(".", "").replace("-", ""), 9, 'D').substring(0,9);
        String coo = Util.formataNumero(pojo.getCoo(), 6, 0, false);
        String total = pojo.getSubTotal().add(pojo.getAcrescimo()).subtract(pojo.getDesconto()).setScale(2).toString().replace(",", "").replace(".", "");
        String retorno = "PARAÍBA LEGAL - RECEITA CIDADA\nTORPEDO PREMIADO: " + ie + " " + data + " " + coo + " " + total;
        return retorno;
    }

    /**
     * Puts the item tax totals on the coupon and writes the tax message: source and key, federal
     * and state amounts shown as absolute values, then the net amount minus both taxes. Paid
     * 120.00 with 20.00 change, federal 10.00 and state 15.00 give 75.00 'pelos produtos'. Accents
     * are removed before the message is stored.
     */
    private void carregaMensagemIBPTnaPojo(BigDecimal totalLiquido) {
        pojo.setValorImpEst(getTotalTribEstaduais());
        pojo.setValorImpFed(getTotalTribFederais());
        String retorno;
        
        if(totalLiquido.doubleValue() < 0) {
            totalLiquido = totalLiquido.negate();
        }
        retorno = "Tributos aproximados :Fonte: "+ fonte +"  " + chave
                + " \nFed: " + OUtils.formataParaMoeda(pojo.getValorImpFed().doubleValue() < 0 ? pojo.getValorImpFed().negate() : pojo.getValorImpFed()) + " / "
                + "Est: " + OUtils.formataParaMoeda(pojo.getValorImpEst().doubleValue() < 0 ? pojo.getValorImpEst().negate() : pojo.getValorImpEst()) + "\n"
                + OUtils.formataParaMoeda(totalLiquido.subtract(pojo.getValorImpFed()).subtract(pojo.getValorImpEst())) + " pelos produtos";
         
        retorno  = OUtils.removeAcentos(retorno);
        pojo.setFonte(fonte);
        pojo.setChave(chave);
        pojo.setVersao(versao);
        pojo.setMensagemIBPT(retorno);
    }

    /**
     * Joins the printer's detail elements from index 2 onward, one per line, under a fixed
     * heading; elements 0 and 1 are left out.
     */
    public String trataMensagemImpressoraFiscal(String[] retornos) {
        System.out.println("RETORNOS: " + Arrays.toString(retornos));
        
        String msg = "Cupom Fiscal não emitido!\n";
        for (int i = 2; i < retornos.length; i++) {
            msg += retornos[i] + "\n";
        }

        return msg;
    }

    /**
     * Checks every item's tax against the tributo table and rewrites tributacao into the printer's
     * code, going past failures so each problem is reported. A taxed item with a positive rate is
     * mapped through the ini 'Aliquotas' section to a 1-based position among the printer's
     * registered rates: position '3' selects element 2. Other items get the tributo's situation
     * letter.
     */
    private boolean validaAliquotas() {
        boolean retorno = true;

        for (ItemCupom i : pojo.getItens()) {
            String sql = "select * from tributo where descricao ='" + i.getTributacao() + "'";
            Tributo trib = SessaoController.defaultDao.tributoService.getByIDCustomQuery(sql, new Tributo());
            if (trib == null) {
                Mensagem("Aliquota " + i.getTributacao() + " não cadastrada no Sistema Gestão!");
                retorno = false;
            } else {
                if (trib.getSituaco_tributaria().equalsIgnoreCase("T") && trib.getAliquota_icms_ecf().doubleValue() > 0) {
                    String posicao = SessaoController.iniECF.get("Aliquotas", trib.getDescricao());
                    if (posicao == null) {
                        Mensagem("Aliquota " + i.getTributacao() + " não configurada!");
                        retorno = false;
                    } else {
                        i.setTributacao((String) SessaoController.ecf.getAliquotasCadastradas().get(Integer.parseInt(Util.formataNumero(posicao, 2, 0, false)) - 1));
                    }
                } else {
                    i.setTributacao(trib.getSituaco_tributaria());
                }
            }
        }
        return retorno;
    }

    /**
     * Replaces each payment name with its index from the ini 'MeioPagamento' section. Returns true
     * when at least one payment has an index; payments without one only show a message and keep
     * their name.
     */
    private boolean validaFormas() {
        boolean retorno = false;
        for (FormaPagamento f : pojo.getPagamentos()) {
            System.out.println(f.getForma() + " " + f.getValor());
            String indice = SessaoController.iniECF.get("MeioPagamento", f.getForma().trim());
            if (indice != null) {
                f.setForma(indice);
                retorno = true;
            } else {
                Mensagem("Forma de Pagamento " + f.getForma() + " não configurado na impressora!");
            }
        }
        return retorno;
    }

    /**
     * Looks up the ECF identification whose serie_ecf equals the given serial exactly.
     */
    public static Identificacao_ecf verificaNumSerieECFnoBanco(String numSerie) {
        String query = "select * from identificacao_ecf where serie_ecf = '" + numSerie + "';";
        return SessaoController.defaultDao.identificacaoECFService.getByIDCustomQuery(query, new Identificacao_ecf());
    }

    /**
     * Emits a Z reduction and stores it. The previous reduction is read first because
     * salvaUltimaReducaoEmitida reads the new one after emission. With both present, the new
     * record gets its starting grand total and gross sales, a month change creates the MF/MFD
     * files, the first-movement check runs and Anexo IV is written. Returns the result of
     * salvaUltimaReducaoEmitida.
     */
    public static boolean emiteReducaoZ() {
        boolean retorno = false;
        Reducao_z redZAnterior = SessaoController.ecf.getDadosUltimaReducaoZ();
        if (SessaoController.ecf.emitirReducaoZ(new Date())) {            
            retorno = salvaUltimaReducaoEmitida();  
            // The follow-up steps need both reductions; if either is missing only the save has
            // run.
            if(redZAnterior != null && redZECF != null) {
                atualizaGTbyReducaoZAnterior(redZAnterior,redZECF);
                validaPrimeiraReducaoDoMes(redZAnterior,redZECF);
                MenuFiscalUtil.validaPrimeiroMovDia("RZ", SessaoController.identificacao_ecf.getId_identificacao_ecf());
                emitirRelatorioAnexoIV(redZECF);
            }            
        }else {
            Mensagem("Não foi possível emitir a Redução Z!\nEntre em contato com o SUPORTE.");
        }
        return retorno;
    }

    /**
     * Asks whether to emit the pending Z reduction; returns true while it is still pending, that
     * is when the user declines or the emission fails, which is why validaECFLivre negates it.
     */
    public static boolean existeReducaoZPendente() {       
        if(Mensagem.mensagemConfirm("ECF AGUARDANDO REDUÇÃO Z....\nDeseja emitir a Redução Z pendente?")) {
            return !emiteReducaoZ();
        }
        return true;     
    }

    public static void conectaImpressoraParametrizada() {
        try {            
            SessaoController.ecf = null;
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Não foi possível conectar a impressora parametrizada!");
            System.exit(0);
        }finally {
            if(SessaoController.ecf != null)SessaoController.identificacao_ecf = FiscalUtil.verificaNumSerieECFnoBanco(SessaoController.ecf.getNumeroSerie());
        }
    }

    /**
     * Reads the printer's status map and decides whether a sale may start. Only the default case,
     * or a pending Z reduction that got emitted, makes the printer free; an open coupon is
     * cancelled through a new FiscalUtil but still counts as not free. A free printer is then
     * checked for serial number, grand total and clock.
     */
    public static boolean validaECFLivre() {
        boolean ecfLivre = false;                
        Map retorno = SessaoController.ecf.getStatusECF();
        String situacao = retorno.get("Situacao").toString();
        String estado = retorno.get("Estado").toString();
        
        if (situacao.equals(EEstado.Desligada.name())) {
            Mensagem("ECF Desligado ou Desconectado!");
        } else {
            // EEstado.valueOf throws for a state name that is not in the enum.
            switch (EEstado.valueOf(estado)) {
                case FIM_Papel ->
                    Mensagem("ECF Sem Papel! Coloque a bobina na ECF!");
                case Pagando ->
                    Mensagem("ECF está efetuando o pagamento!");
                case ECFBloqueada ->
                    Mensagem("ECF Bloqueado até 23:59!");
                case ECFLotada ->
                    Mensagem("ECF com MFD Lotada!");
                case CupomAberto -> {
                    Mensagem("Houve uma falha ao emitir o Cupom Fiscal, o cupom fiscal em aberto será cancelado automaticamente!");
                    FiscalUtil fu = new FiscalUtil();                    
                    try {
                    fu.cancelaUltimoCupom();
                
                    } catch(ExceptionCupomFiscal e) {
                        Mensagem(e.getMessage());
                    }
                }
                case ReducaoPendente -> {
                    ecfLivre = !FiscalUtil.existeReducaoZPendente();
                }
                default ->
                    ecfLivre = true;
            }
        }
        // These checks report through messages and may clear SessaoController.identificacao_ecf;
        // their boolean results do not change ecfLivre.
        if (ecfLivre) {
            FiscalUtil.validaNumSerieECF();
            FiscalUtil.validaGrandeTotalECF();
            FiscalUtil.comparaDataHoraECFePC();            
        }

        return ecfLivre;
    }

    /**
     * Reads the printer's last Z reduction into redZECF and, unless one with the same coo, crz,
     * cro and date is stored, inserts it with its non-zero totalizers. Returns true whenever the
     * printer returned data and nothing threw, also when the record already existed or the insert
     * returned null.
     */
    public static boolean salvaUltimaReducaoEmitida() {
        boolean retorno = false;
        try {
            Reducao_z redZEmitida = SessaoController.ecf.getDadosUltimaReducaoZ();
            if (redZEmitida != null) {                
                redZECF = new Reducao_z(redZEmitida, SessaoController.empresaLogada, SessaoController.usuarioCorrente, FiscalUtil.verificaNumSerieECFnoBanco(SessaoController.ecf.getNumeroSerie()));
                if (!FiscalUtil.verificaRZnoBanco(redZECF)) {
                    // Bloco X stock data is written only when enabled and the newest stored
                    // reduction has an earlier movement date than the new one.
                    if(SessaoController.parametrosLocais.isGeraBlocoX() && getUltRedZBanco().getDt_movimento().before(redZECF.getDt_movimento())) {
                    relatorio.gravaBlocoXEstoque(redZECF.getDt_movimento());
                    }
                    Reducao_z redZBanco = SessaoController.defaultDao.reducao_ZService.insert(redZECF);
                    if (redZBanco != null) {                        
                        for (Totalizador totalizador : redZECF.getTotalizadores()) {                            
                            // Totalizers with a zero value are not stored.
                            if(totalizador.getValor().doubleValue() > 0) {
                                totalizador.setId_reducao_z(redZBanco.getId_reducao_z());
                                totalizador.setId_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
                                totalizador.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                                SessaoController.defaultDao.totalizadorService.insert(totalizador);
                            }                                                        
                        }
                        Mensagem.mesagemInfo("Redução Z gravada com sucesso no banco de dados!");
                    } else {
                        Mensagem("Houve algum erro que impediu a redução Z de ser gravada no Banco de Dados...\n "
                                + "Faça a gravação da ultima redução Z à partir da rotina: Outras Funções / Gravar Ultima Redução Z");
                    }
                } else {
                    Mensagem("Redução Z já está gravada no banco de dados!");
                }
                retorno = true;
            } else {
                Mensagem("Não foi possivel carregar a Ultima redução Z gravada na ECF!");
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao salvar a ultima redução Z no Banco de Dados!");
        }
        return retorno;
    }

    /**
     * Returns true only when verificaDifDataHoraECFePC reports 15 or less; above that the PC clock
     * is changed and false is returned. Errors are logged, shown and also give false.
     */
    public static boolean comparaDataHoraECFePC() {
        boolean ret = false;
        try {
            int retorno = SessaoController.ecf.verificaDifDataHoraECFePC();            
            if (retorno > 15) {
                SessaoController.ecf.alteraDataHoraDoPC();
            } else { 
                ret = true;
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao alterar o horário do Windows.");
        }
        return ret;
    }

    /**
     * Keeps the printer's daylight-saving flag in line with the company's configured period.
     * Inside the period with the flag off, or outside it with the flag on, the user confirms and
     * alteraHorarioVerao switches it. Without both dates nothing happens.
     */
    public static void verificaHorarioVerao() {
        Date dataInicio = SessaoController.parametroEmpresaLogado.getData_inicio_horario_verao();
        Date dataFinal = SessaoController.parametroEmpresaLogado.getData_fim_horario_verao();
        if (dataInicio == null || dataFinal == null) {
        } else {
            Date hoje = new Date();
            String retorno[] = SessaoController.ecf.getStatusHorarioVerao();
            if (retorno[0].equals("OK")) {                
                boolean horarioVeraoAtivo = retorno[1].trim().equalsIgnoreCase("Ativo");
                // after and before are strict, so the exact start and end instants fall into
                // neither branch.
                if (hoje.after(dataInicio) && hoje.before(dataFinal) && !horarioVeraoAtivo) {
                    if (Mensagem.mensagemConfirm("Confirme se o horário do windows está correto,\n e se hoje estamos no horário de verão!\n")) {
                        if (SessaoController.ecf.alteraHorarioVerao()[0].equals("OK")) {
                            Mensagem("Horário de verão da impressora ativado com sucesso!");
                        } else {
                            Mensagem("Erro ao ativar o horário de verão na ECF, "
                                    + "\nFoi registrado algum movimento na ECF hoje com o horário antigo! \n");
                        }
                    }
                } else if ((hoje.before(dataInicio) || hoje.after(dataFinal)) && horarioVeraoAtivo) {
                    if (Mensagem.mensagemConfirm("Confirme se o horário do windows está correto,\n e se hoje não estamos no horário de verão!\n")) {
                        if (SessaoController.ecf.alteraHorarioVerao()[0].equals("OK")) {
                            Mensagem("Horário de verão da impressora desativado com sucesso!");
                        } else {
                            Mensagem("Erro ao desativar o horário de verão na ECF, "
                                    + "\nFoi registrado algum movimento na ECF hoje com o horário antigo! \n");
                        }
                    }
                }
            } else {
                Mensagem("Não foi possível verificar o status do horario de verão da ECF!");
            }            
        }
    }

    /**
     * Accepts the connected printer when its serial is part of the auxiliary file's 'ecf.serie'
     * property. Otherwise, when the printer's last Z reduction matches a stored one by crz, cro
     * and grand total, the serial is written to the auxiliary file and accepted. A missing
     * property or no match gives false and a message. It reloads the session identification first.
     */
    private static boolean validaNumSerieECF() {
        boolean retorno = false;
        SessaoController.identificacao_ecf = verificaNumSerieECFnoBanco(SessaoController.ecf.getNumeroSerie());
        PAF paf = SessaoController.paf;
        if (paf.AUXILIAR.getProperty("ecf.serie") != null) {
            PAF paf1 = SessaoController.paf;
            if (!paf1.AUXILIAR.getProperty("ecf.serie").contains(SessaoController.ecf.getNumeroSerie())) {
                
                Reducao_z reducaoNaECF = SessaoController.ecf.getDadosUltimaReducaoZ();
                if (reducaoNaECF != null) {
                    String sql = "select * from reducao_z z \n"
                            + "         where z.crz = '" + reducaoNaECF.getCrz() + "'\n"
                            + "\t\t\t  and z.cro = '" + reducaoNaECF.getCro() + "'\n"
                            + "\t\t\t  and z.grande_total = " + reducaoNaECF.getGrande_total() + "";
                    Reducao_z reducaoNoBanco = SessaoController.defaultDao.reducao_ZService.getByIDCustomQuery(sql, new Reducao_z());
                    if (reducaoNoBanco != null) {                        
                        PAF paf2 = SessaoController.paf;
                        // The serial is stored and the auxiliary file written again, so the next
                        // start finds this printer directly.
                        PAF.AUXILIAR.setProperty("ecf.serie", SessaoController.ecf.getNumeroSerie());
                        PAF paf3 = SessaoController.paf;
                        PAF.gerarArquivoAuxiliar();
                        System.out.println("Corrigi o Número de Série da impressora no arquivo Auxiliar!");
                        retorno = true;
                    }
                }
            } else retorno = true;
        }
        if (!retorno) {
            Mensagem("O número de série do ECF conectado\n"
                    + " não está dentre a lista de ECFs autorizados...\n"
                    + "\n O sistema será iniciado em Modo Consulta!");
        }
        return retorno;
    }

    /**
     * Same check as validaNumSerieECF for the 'ecf.gt' property: a stored Z reduction matching the
     * printer's last one lets atualizaGTarqAuxiliar rewrite the grand total. On failure it clears
     * the session identification, which getCupomFiscalByPedido then has to reload.
     */
    private static boolean validaGrandeTotalECF() {
        boolean retorno = false;
        PAF paf = SessaoController.paf;
        if (paf.AUXILIAR.getProperty("ecf.gt") != null) {
            PAF paf1 = SessaoController.paf;
            if (!paf1.AUXILIAR.getProperty("ecf.gt").contains(SessaoController.ecf.getGT())) {
                SessaoController.identificacao_ecf = verificaNumSerieECFnoBanco(SessaoController.ecf.getNumeroSerie());
                Reducao_z reducaoNaECF = SessaoController.ecf.getDadosUltimaReducaoZ();
                if (reducaoNaECF != null) {                    
                    String sql = "select * from reducao_z z \n"
                            + "         where z.crz = '" + reducaoNaECF.getCrz() + "'\n"
                            + "\t\t\t  and z.cro = '" + reducaoNaECF.getCro() + "'\n"
                            + "\t\t\t  and z.grande_total = " + reducaoNaECF.getGrande_total() + "";
                    Reducao_z reducaoNoBanco = SessaoController.defaultDao.reducao_ZService.getByIDCustomQuery(sql, new Reducao_z());
                    if (reducaoNoBanco != null) {
                        atualizaGTarqAuxiliar();
                        System.out.println("Corrigi o GT da impressora no arquivo Auxiliar!");
                        retorno = true;
                    }
                }
            } else retorno = true;
        }
        if (!retorno) {
            Mensagem("O número de Grande Total do ECF conectado\n"
                    + " não está dentre a lista de ECFs autorizados...\n"
                    + "\n O sistema será iniciado em Modo Consulta!");
            SessaoController.identificacao_ecf = null;
        }
        return retorno;
    }

    /**
     * Writes the printer's current grand total into the auxiliary file and writes the file again;
     * it runs after opening, selling, closing and cancelling. An exception ends the application.
     */
    private static void atualizaGTarqAuxiliar() {
        try {
            Util.verificaSeExiste(ControllerUtils.DIR_AUXILIAR);
            PAF paf = SessaoController.paf;
            if (paf.AUXILIAR.isEmpty()) {
                Mensagem("Não foi possivel atualizar o GRANDE TOTAL, pois o arquivo auxiliar não tem informações!");
            } else {
                PAF paf1 = SessaoController.paf;
                PAF.AUXILIAR.setProperty("ecf.gt", SessaoController.ecf.getGT());
                PAF paf2 = SessaoController.paf;
                PAF.gerarArquivoAuxiliar();
                System.out.println("Atualizou o GT no arq auxiliar!");
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao atualizar o valor grande total no arquivo!");
            System.exit(0);
        }
    }

    /**
     * True when a reduction with the same coo, crz, cro and movement date (yyyy-MM-dd) is stored;
     * errors are logged and count as not stored.
     */
    private static boolean verificaRZnoBanco(Reducao_z redZECF) {
        boolean retorno = false;
        try {
            String sql = "select * from reducao_z where coo ='" + redZECF.getCoo() + "'"
                    + " and crz = '" + redZECF.getCrz() + "'"
                    + " and cro = '" + redZECF.getCro() + "'"
                    + " and dt_movimento ='" + Util.formataData(redZECF.getDt_movimento(), "yyyy-MM-dd") + "' ";
            
            if (SessaoController.defaultDao.reducao_ZService.getByIDCustomQuery(sql, new Reducao_z()) != null) {
                retorno = true;
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
        return retorno;
    }

    /**
     * Reduction whose movement date equals the latest date stored for the session's ECF.
     */
    public static Reducao_z getUltRedZBanco() {
        String sql = "select * from reducao_z z\n"
                + "            where z.dt_movimento = "
                + "                  (select max(z2.dt_movimento) from reducao_z z2 "
                + "                  where z2.id_ecf = "+SessaoController.identificacao_ecf.getId_identificacao_ecf()+");";
        return SessaoController.defaultDao.reducao_ZService.getByIDCustomQuery(sql,new Reducao_z());        
    }

    /**
     * Detects a month change: the new date is later but its day of the month is smaller, for
     * example previous on the 30th and new on the 2nd. The MF and MFD files then cover the whole
     * month before the current date and are named after the ini 'marca' value. Errors are only
     * logged.
     */
    private static void validaPrimeiraReducaoDoMes(Reducao_z rzAnterior, Reducao_z rz) {
        try {
           if(rzAnterior.getDt_movimento().before(rz.getDt_movimento()) && rz.getDt_movimento().getDate() < rzAnterior.getDt_movimento().getDate()) {
               PAF paf = SessaoController.paf;               
               paf.gerarArqMF(SessaoController.iniECF.get("ECF", "marca") + ".mf", "DATAM", Util.formataData(Util.asDate(Util.primeiroDiaDoMes(OUtils.addMes(new Date(), -1))), "ddMMyyyy"), Util.formataData(Util.asDate(Util.ultimoDiaDoMes(OUtils.addMes(new Date(), -1))), "ddMMyyyy"));
               paf.gerarArqMFD(SessaoController.iniECF.get("ECF", "marca") + ".mfd", "DATAM", Util.formataData(Util.asDate(Util.primeiroDiaDoMes(OUtils.addMes(new Date(), -1))), "ddMMyyyy"), Util.formataData(Util.asDate(Util.ultimoDiaDoMes(OUtils.addMes(new Date(), -1))), "ddMMyyyy"));
           }
        }catch(Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
    }

    /**
     * Finds the CNIEE code by brand, model and software version (dots ignored) of the session's
     * ECF and writes Anexo IV to a file named code + serial + today's date as ddMMyyyy + '.txt'.
     * The last argument to retornaAnexoIV is true when exactly one reduction exists for that date,
     * or when the count returns null. With no E3 record no file is written.
     */
    private static void emitirRelatorioAnexoIV(Reducao_z rz) {
        try {          
            String sqlCNIEE = "select c.identificacao"
                    + "\t\t from cniee c"
                    + "\t\t inner join identificacao_ecf i "
                    + "\t\t         on c.marca=i.marca"
                    + "\t\t        and c.modelo=i.modelo"
                    + "\t\t        and replace(c.versao,'.','')=replace(i.versao_sb,'.','')"
                    + "\t    where i.id_identificacao_ecf = " + SessaoController.identificacao_ecf.getId_identificacao_ecf();
                    
            Cniee codigo = SessaoController.defaultDao.cnieeService.getByIDCustomQuery(sqlCNIEE, new Cniee());
            if(codigo == null) {
                Mensagem("Código CNIEE não foi encontrado para a ECF " + SessaoController.identificacao_ecf.getSerie_ecf() + ". \n"
                        + " Entre em contato com o SUPORTE.");
            }else {
                  
                 String numSerie = SessaoController.identificacao_ecf.getSerie_ecf();   
                 String data     = Util.formataData(new Date(),"ddMMyyyy");
                 String reducaoZSQL = "select count(z.dt_movimento) qtde from reducao_z z where z.dt_movimento = '"+Util.formataData(rz.getDt_movimento(),"yyyy-MM-dd")+"';";               
                 String qtdeReducoesEmitidas = SessaoController.defaultDao.reducao_ZService.CustomQueryString(reducaoZSQL);
                 AnexoIV anexoIV = relatorio.retornaAnexoIV(rz.getDt_movimento(), rz.getDt_movimento(), SessaoController.identificacao_ecf.getId_identificacao_ecf().toString(),"",qtdeReducoesEmitidas == null ? true : qtdeReducoesEmitidas.equals("1"));             
                 if(anexoIV.getE3() == null) {
                    Mensagem("Não houve movimento neste período!");
                 } else {
                    PAF paf = SessaoController.paf;
                    paf.gerarAnexoIV(anexoIV, codigo.getIdentificacao()+numSerie+data+ ".txt");
                 }                            
             }
        }catch(Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
    }
    
    /**
     * Startup for a connected printer: recreates the session PAF, checks serial and grand total,
     * and ends the application when the auxiliary file is empty or Anexo III cannot be generated.
     * The company's stored MD5 line is updated when it is absent or different, and the
     * daylight-saving check runs only when validaECFLivre finds the printer free.
     */
    public static void carregaDadosECFConectada() {
        SessaoController.paf = new PAF();                                        
        boolean retornoMF = true;        
        // The || stops at the serial check, so the grand total is not checked when the serial
        // fails.
        if(!validaNumSerieECF() || !validaGrandeTotalECF()) {
            retornoMF = false;
        }
        if(PAF.AUXILIAR.isEmpty()) {            
            Mensagem("O arquivo auxiliar está vazio ou inválido...\n\nAcesse o Config e "
                    + "salve os parâmetros do ECF!");
            System.exit(0);
        } else {
            try {
            PAF.gerarAnexoIII();
            }catch(Exception e) {
                com.obdanix.ECF.Util.LogUtils.error(e);                
                Mensagem("Atenção o principal executável não se encontra no diretório "
                        + "correto.\nVerifique se o 'Metre PAF.exe' se encontra na pasta 'Bin'!");
                System.exit(1);
            }
            
            String md5PAF = "MD5: " + PAF.AUXILIAR.getProperty("out.autenticado");
            if (SessaoController.empresaLogada.getMd5_paf() != null) {
                if (!SessaoController.empresaLogada.getMd5_paf().equals(md5PAF)) {
                    SessaoController.defaultDao.empresaService.CustomMerge("update empresa e set e.md5_paf = '" + md5PAF + "';");
                }
            } else {                
                SessaoController.defaultDao.empresaService.CustomMerge("update empresa e set e.md5_paf = '" + md5PAF + "';");
            }
            if (FiscalUtil.validaECFLivre()) {
                FiscalUtil.verificaHorarioVerao();    
            }else {
                System.out.println("ECF não está livre");
            }
        }        
    }

    /**
     * Stores one totalizer per payment, named by the ini 'MeioPagamento' key whose value equals
     * the index validaFormas put in forma, so the key is recovered from the index. With a positive
     * total paid, the coupon row gets totalpago and troco = paid − (subtotal + surcharge −
     * discount), for example 120.00 − (100.00 + 0 − 5.00) = 25.00. Errors are logged and give
     * false.
     */
    private boolean salvaMeiosPagamento(List<FormaPagamento> pagamentos) {
        boolean retorno = false;
        try {
            BigDecimal totalPago = BigDecimal.ZERO;
            for (FormaPagamento pagamento : pagamentos) {
                Cupom_fiscal_totalizador totalizador = new Cupom_fiscal_totalizador();
                Ini ini = new Ini(Util.verificaSeExiste(ControllerUtils.INI_ECF));
                Profile.Section section = ini.get("MeioPagamento");
                Set<String> keys = section.keySet();
                for (String chave : keys) {
                    String valor = section.get(chave);
                    // When several keys share the index the last one visited wins; with none the
                    // description stays unset.
                    if (valor.equals(pagamento.getForma())) {
                        totalizador.setDescricao_pagamento(chave);
                    }
                }                
                totalizador.setValor(pagamento.getValor());
                totalizador.setTipo_documento(1);
                totalizador.setId_cupom_fiscal(cupomEmitido.getId_cupom_fiscal());
                SessaoController.defaultDao.cupomFiscalTotalizadorService.insert(totalizador);
                totalPago = totalPago.add(pagamento.getValor());
            }
            if (totalPago.doubleValue() > 0) {
                cupomEmitido.setTotalpago(totalPago);
                cupomEmitido.setTroco(totalPago.subtract(cupomEmitido.getSubtotal().add(cupomEmitido.getAcrescimo()).subtract(cupomEmitido.getDesconto())));
                SessaoController.defaultDao.cupomFiscalService.merge(cupomEmitido);
            }
            retorno = true;
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }

        return retorno;
    }

    /**
     * Prints the cash-closing report with the calculated amount per payment form and records it as
     * 'RG'. Card forms ('CC') are expanded into one line per administradora tipo among the
     * register's received payments, each summing its non-null received values. The total line sums
     * valor_calculado over all closings. Errors are only logged.
     */
    public static void imprimeRGfechamentoCaixa(Caixa caixa, Usuario usuario) {
        try {
            String sql = "select * from fechamento_caixa "
                    + " where id_caixa=" + caixa.getId_caixa();
            List<Fechamento_caixa> fechamentos = SessaoController.defaultDao.fechamentoCaixaService.customSelect(sql, new Fechamento_caixa());
            String sqlRec = "select * from pedido_recebimento pr\n"
                    + "where pr.id_pedido_recebimento in (select ci.id_pedido_recebimento "
                    + "        from caixa_item ci where ci.id_caixa = " + caixa.getId_caixa() + ") and pr.status = 'Recebido';";

            List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sqlRec, new Pedido_recebimento());

            if (SessaoController.ecf != null) {
                String indice = SessaoController.iniECF.get("RelGerenciais", "EncerramentoCaixa") != null ? SessaoController.iniECF.get("RelGerenciais", "EncerramentoCaixa") : "";
                if (!indice.trim().isEmpty()) {
                    List<String> linhas = new ArrayList<>();
                    linhas.add(Util.formataTexto(Util.formataTexto("RELATORIO FECHAMENTO DE CAIXA", " ", 48, Util.EDirecao.AMBOS), 'b'));
                    linhas.add(Util.formataTexto(Util.formataTexto("OPERADOR: " + usuario.getUsuario(), " ", 48, Util.EDirecao.DIREITA), 'b'));
                    linhas.add(Util.formataTexto(Util.formataTexto("CAIXA: " + Util.getData(caixa.getDt_caixa()) + " " + Util.retiraAcentos(caixa.getPeriodo()), " ", 48, Util.EDirecao.DIREITA), 'b'));
                    linhas.add(Util.formataTexto(Util.formataTexto("DATA FECHAMENTO: " + Util.getDataHora(new Date()), " ", 48, Util.EDirecao.DIREITA), 'b'));
                    linhas.add("------------------------------------------------");
                    linhas.add(Util.formataTexto("    MOEDA                                VALOR  ", 'b'));
                    linhas.add("------------------------------------------------");
                    for (Fechamento_caixa fechamento : fechamentos) {
                        Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService.getByID(fechamento.getId_forma_quitacao(), new Forma_quitacao());
                        String linhaTotalizador;
                        if (forma.getForma().equalsIgnoreCase("CC")) {
                            Collection<List<Pedido_recebimento>> lista = recebimentos.
                                    stream().
                                    filter(p -> p.getId_administradora_tipo() != null).
                                    collect(Collectors.groupingBy(Pedido_recebimento::getId_administradora_tipo))
                                    .values();
                            for (List<Pedido_recebimento> list : lista) {
                                // The label comes from the database: type 'C' gives 'Credito',
                                // anything else 'Débito'.
                                String sqlAdministradora = "select if(tipo='C', 'Credito', 'Débito') from administradora_tipo where id_administradora_tipo = " + list.get(0).getId_administradora_tipo();
                                String tipo = SessaoController.defaultDao.administradoraTipoService.CustomQueryString(sqlAdministradora);
                                BigDecimal totalAdministradora = list.stream().filter(p -> p.getValor_recebido() != null).
                                        map(Pedido_recebimento::getValor_recebido).reduce(BigDecimal.ZERO, BigDecimal::add);
                                linhaTotalizador = Util.formataTexto("  " + Util.completaComEspacos(Util.retiraAcentos(fechamento.getForma_quitacao() + " " + tipo), 34, 'D'), 'b')
                                        + Util.completaComEspacos(totalAdministradora.toString(), 12, 'E');
                                linhas.add(linhaTotalizador);
                            }
                        } else {
                            linhaTotalizador = Util.formataTexto("  " + Util.completaComEspacos(Util.retiraAcentos(fechamento.getForma_quitacao()), 34, 'D'), 'b')
                                    + Util.completaComEspacos(Util.formataNumero(fechamento.getValor_calculado()), 12, 'E');
                            linhas.add(linhaTotalizador);
                        }
                    }
                    linhas.add("------------------------------------------------");
                    BigDecimal total = fechamentos.stream().map(Fechamento_caixa::getValor_calculado).reduce(BigDecimal.ZERO, BigDecimal::add);
                    linhas.add(Util.formataTexto(Util.formataTexto("TOTAL: " + OUtils.formataParaMoeda(total), 'b'), " ", 48, Util.EDirecao.ESQUERDA));
                    SessaoController.ecf.abreRelGerencial(indice);
                    SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
                    for (String linha : linhas) {
                        SessaoController.ecf.escreveLinhaRelGerencial(linha);
                    }
                    SessaoController.ecf.fechaRelGerencial();
                    relatorio.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
                } else {
                    Mensagem("Erro, relatório gerencial de Encerramento de Caixa não configurado!\n");
                }

            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
    }

    /**
     * Variant of the closing report with the same layout but no card breakdown; it prints and
     * totals the amounts the operator entered (valor_informado) instead of the calculated ones.
     */
    public static void imprimeRGfechamentoCaixaCego(Caixa caixa, Usuario usuario) {
        try {
            String sql = "select * from fechamento_caixa "
                    + " where id_caixa=" + caixa.getId_caixa();
            List<Fechamento_caixa> fechamentos = SessaoController.defaultDao.fechamentoCaixaService.customSelect(sql, new Fechamento_caixa());            
            if (SessaoController.ecf != null) {
                String indice = SessaoController.iniECF.get("RelGerenciais", "EncerramentoCaixa") != null ? SessaoController.iniECF.get("RelGerenciais", "EncerramentoCaixa") : "";
                if (!indice.trim().isEmpty()) {
                    List<String> linhas = new ArrayList<>();
                    linhas.add(Util.formataTexto(Util.formataTexto("RELATORIO FECHAMENTO DE CAIXA", " ", 48, Util.EDirecao.AMBOS), 'b'));
                    linhas.add(Util.formataTexto(Util.formataTexto("OPERADOR: " + usuario.getUsuario(), " ", 48, Util.EDirecao.DIREITA), 'b'));
                    linhas.add(Util.formataTexto(Util.formataTexto("CAIXA: " + Util.getData(caixa.getDt_caixa()) + " " + Util.retiraAcentos(caixa.getPeriodo()), " ", 48, Util.EDirecao.DIREITA), 'b'));
                    linhas.add(Util.formataTexto(Util.formataTexto("DATA FECHAMENTO: " + Util.getDataHora(new Date()), " ", 48, Util.EDirecao.DIREITA), 'b'));
                    linhas.add("------------------------------------------------");
                    linhas.add(Util.formataTexto("   MOEDA                                 VALOR  ", 'b'));
                    linhas.add("------------------------------------------------");
                    for (Fechamento_caixa fechamento : fechamentos) {
                        Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoService.getByID(fechamento.getId_forma_quitacao(), new Forma_quitacao());
                        String linhaTotalizador;
                        linhaTotalizador = Util.formataTexto("  " + Util.completaComEspacos(Util.retiraAcentos(fechamento.getForma_quitacao()), 34, 'D')
                                + Util.completaComEspacos(Util.formataNumero(fechamento.getValor_informado()), 12, 'E'), 'b');
                        linhas.add(linhaTotalizador);
                    }
                    linhas.add("------------------------------------------------");
                    BigDecimal total = fechamentos.stream().map(Fechamento_caixa::getValor_informado).reduce(BigDecimal.ZERO, BigDecimal::add);
                    linhas.add(Util.formataTexto(Util.formataTexto("TOTAL: ", 'b') + OUtils.formataParaMoeda(total), " ", 48, Util.EDirecao.ESQUERDA));
                    SessaoController.ecf.abreRelGerencial(indice);
                    SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
                    for (String linha : linhas) {
                        SessaoController.ecf.escreveLinhaRelGerencial(linha);
                    }
                    SessaoController.ecf.fechaRelGerencial();
                    relatorio.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
                } else {
                    Mensagem("Erro, relatório gerencial de Encerramento de Caixa não configurado!\n");
                }

            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
    }

    /**
     * Issues coupons for open tables whose opening date is at least 2 calendar days before today,
     * paying the order in cash, and frees the table when the coupon succeeds. Only dates are
     * compared, so the hour of opening does not matter.
     */
    public static void emiteCupomMesasAbertas48h() {        
        try {
            MenuFiscalUtil.getMesasAbertas().forEach((p) -> {                
                Mesa mesa = SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());
                SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, p);
                FiscalUtil fu = new FiscalUtil();                
                long diferencaEmDias = ChronoUnit.DAYS
                        .between(Util.getLocalDateByString(Util.getData(p.getDt_abertura()), "dd/MM/yyyy"),
                                LocalDate.now());               
                if(diferencaEmDias >= 2) {
                    Pedido_recebimento pr = new Pedido_recebimento();
                    pr.setId_pedido(p.getId_pedido());
                    pr.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
                    pr.setValor_recebido(p.getTotal_pedido());
                    List<Pedido_recebimento> prs = new ArrayList<>();
                    prs.add(pr);
                    p.setRecebimentosList(prs);                    
                    // getCupomFiscalByPedido turns the cash recebimento built above into the
                    // coupon's payment list.
                    Cupom cupom = fu.getCupomFiscalByPedido(p);
                    cupom.getPagamentos().add(new FormaPagamento("Dinheiro", p.getTotal_pedido(),"",null));
                    cupom.setCodLoja(SessaoController.empresaLogada.getId_empresa().toString());
                    cupom.setCodOperadorCaixa(SessaoController.usuarioCorrente.getId_usuario().toString());
                    if (fu.emitirCupomFiscal(cupom)) {
                        String sql = "select * from mesa "
                            + " m where m.pedido_corrente = " + p.getId_pedido();
                        Mesa m2 = SessaoController.defaultDao.mesaService.getByIDCustomQuery(sql, new Mesa());
                        SessaoController.defaultDao.mesaDao.liberarMesa(m2);                        
                    }
                }
            });
        }catch(Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
    }

    /**
     * Deletes the order's recebimentos and items and marks the order cancelled with all amounts
     * zeroed, storing the coupon id when one is given.
     */
    public void excluirPedidoCasoErro(Integer pedido, Integer idCupom) {
        SessaoController.defaultDao.pedidoService.CustomMerge("delete from pedido_recebimento where id_pedido = " + pedido);
        SessaoController.defaultDao.pedidoService.CustomMerge("delete from pedido_item where id_pedido = " + pedido);
        if (idCupom != null) {
            SessaoController.defaultDao.pedidoService.CustomMerge("Update pedido set situcao = 'Cancelado', "
                    + "total_pedido = 0, valor_recebido = 0, desconto =0, acrescimo = 0,couvert= 0,taxa_entrega=0, id_cupom_fiscal = " + idCupom + "  "
                    + " where id_pedido = " + pedido);
        } else {
            SessaoController.defaultDao.pedidoService.CustomMerge("Update pedido set situcao = 'Cancelado', "
                    + "total_pedido = 0, valor_recebido = 0, desconto =0, acrescimo = 0,couvert= 0,taxa_entrega=0  "
                    + " where id_pedido = " + pedido);
        }
    }

    private void geraRelatorioDePagamentoAPrazo(Cupom cupom) {
        try {            
            List<FormaPagamento> pagtoAPrazo = cupom.getPagamentos().stream().filter(f -> f.getDataVencimento() != null).collect(Collectors.toList());
            System.out.println("Pagamentos Cupom: " + pagtoAPrazo.size());
            System.out.println("ECF: " + SessaoController.ecf.getNumeroSerie());
            if (!pagtoAPrazo.isEmpty() && SessaoController.ecf != null) {
                String indice
                        = SessaoController.iniECF.get("RelGerenciais", "NotaPromissoria") != null
                                ? SessaoController.iniECF.get("RelGerenciais", "NotaPromissoria") : "";
                if (!indice.trim().isEmpty()) {
                    atualizarLabel("Emitindo Promissória");
                    List<String> linhas = new ArrayList<>();
                    linhas.add("\n");
                    linhas.add(Util.completaComEspacos("-- NOTA PROMISSORIA --", 34, 'E') + "\n");

                    String cidade = SessaoController.defaultDao.cidadeService.getByID(SessaoController.empresaLogada.getId_cidade(), new Cidade()).getNome();
                    for (FormaPagamento formaPagamento : pagtoAPrazo) {
                        
                        // Each note cites the printer's last coupon number, read after the
                        // closing.
                        linhas.add(Util.formataTexto("Cupom Fiscal...: " + SessaoController.ecf.getNumUltimoCupom(), " ", 48, Util.EDirecao.DIREITA));
                        linhas.add(Util.formataTexto("Dt. Vencimento.: " + Util.getDataPorExtenso(formaPagamento.getDataVencimento()), " ", 48, Util.EDirecao.DIREITA));
                        linhas.add(Util.formataTexto("Valor..........: " + OUtils.formataParaMoeda(formaPagamento.getValor()), " ", 48, Util.EDirecao.DIREITA));
                        String linha = "Ao(s) " + Util.getDataPorExtenso2(formaPagamento.getDataVencimento()) + " pagaremos por esta única via de\nNOTA PROMISSÓRIA à "
                                + SessaoController.empresaLogada.getNome_fantasia().toUpperCase() + ",\nCNPJ "
                                + SessaoController.empresaLogada.getCnpj() + " ou à sua ordem, a quantia de ("
                                + Util.getNumeroPorExtenso(formaPagamento.getValor())
                                + ") em moeda corrente deste país, pagável em "
                                + cidade;
                        linhas.add(linha + "\n");
                        linhas.add(Util.formataTexto("Emitente.: (" + cupom.getId_cliente() + ") " + cupom.getConsumidor().getNome(), " ", 48, Util.EDirecao.DIREITA));
                        linhas.add(Util.formataTexto("CPF/CNPJ.: " + cupom.getConsumidor().getCpf(), " ", 48, Util.EDirecao.DIREITA));
                        linhas.add(Util.formataTexto("Endereço.: " + cupom.getConsumidor().getEndereco(), " ", 48, Util.EDirecao.DIREITA));
                        linhas.add(Util.formataTexto(cidade + ", " + Util.getData(new Date()) + "\n", " ", 48, Util.EDirecao.DIREITA));
                        linhas.add(Util.formataTexto("________________________________", " ", 48, Util.EDirecao.AMBOS));
                        String assinatura = Util.retiraAcentos(cupom.getConsumidor().getNome());
                        System.out.println("Assinatura Promissoria: " + assinatura);
                        // The signer's name is padded to its length plus half of the space left up
                        // to 48: a 20-character name gets a target length of 34 (20 + 28 / 2).
                        int largura = assinatura.length();
                        if (largura < 48) {
                            assinatura = Util.completaComEspacos(assinatura, (largura + ((48 - largura) / 2)), 'E');
                        }
                        linhas.add(assinatura + "\n");
                        
                    }
                    SessaoController.ecf.abreRelGerencial(indice);
                    SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
                    // A null parameter counts as no second copy.
                    boolean imprime2Via = SessaoController.parametroEmpresaLogado.getImprime_segunda_via_promissoria() == null ? false 
                                        : SessaoController.parametroEmpresaLogado.getImprime_segunda_via_promissoria();
                    if(!imprime2Via) {
                        linhas.set(0,Util.formataTexto("1º VIA"," ",48,Util.EDirecao.AMBOS));
                    }
                    linhas.forEach(l -> {
                        SessaoController.ecf.escreveLinhaRelGerencial(l);
                    });
                    SessaoController.ecf.fechaRelGerencial();
                    relatorio.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
                    if(imprime2Via) {
                        SessaoController.ecf.abreRelGerencial(indice);
                        SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
                        linhas.set(0,Util.formataTexto("2º VIA"," ",48,Util.EDirecao.AMBOS));
                        linhas.forEach(l -> {
                        SessaoController.ecf.escreveLinhaRelGerencial(l);
                        });
                        SessaoController.ecf.fechaRelGerencial();
                    }
                } else {
                    Mensagem("Erro, relatório gerencial de Conferencia de Mesas não configurado!");
                }
            }
        } catch (Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
        }
    }

    /**
     * Collects the order's products, checks each product's Ncm against the codes taken from
     * SessaoController.ibpts, lists those that fail the check in one message, and returns false
     * when any failed.
     */
    private boolean validaItensDoCupom(Cupom cupom) {
        String sql = "select * from produto p" +
                    "             where p.id_produto in\n" +
                    "(select distinct(pi.id_produto) from pedido_item pi " +                 
                    "                                where pi.id_pedido = " + cupom.getIdPedido() +")";    
         List<Produto> produtos = SessaoController.defaultDao.produtoService.customSelect(sql);
         List<String> ncms = SessaoController.ibpts.stream().map(i -> i.getCodigo()).collect(Collectors.toList());
         System.out.println("Produtos: " + produtos.size());
         StringBuilder sb = new StringBuilder();
         Boolean existe = true;
         for(Produto produto : produtos ) {
             Ncm ncm = SessaoController.defaultDao.ncmService.getByID(produto.getId_ncm(),new Ncm());
             if(!ncms.contains(ncm)) {
                sb.append(produto.getReferencia()).append(" ").append(produto.getDescricao()).append("\n");
                existe = false;
             }
         }
         if(!existe) {
             Mensagem("Produtos com NCM inválido na tabela IBPT:\n" + sb.toString());
         }
         System.out.println("Validação NCMS: " + existe);
         return existe;
    }
    
    /**
     * Completes the new reduction from the previous one: the starting grand total is the previous
     * final total and gross sales are the difference, so 1000.00 to 1250.00 gives 250.00.
     */
    private static void atualizaGTbyReducaoZAnterior(Reducao_z redZAnterior, Reducao_z redZECF) {
        try {
            redZECF.setGrande_total_inicial(redZAnterior.getGrande_total());            
            redZECF.setVenda_bruta(redZECF.getGrande_total().subtract(redZAnterior.getGrande_total()));
            SessaoController.defaultDao.reducao_ZService.merge(redZECF);            
        }catch(Exception e) {
            com.obdanix.ECF.Util.LogUtils.error(e);
            Mensagem("Erro ao atualizar o Grande Total da Redução Z!");
        }
    }

    /**
     * Negates relatorio.validaTransmissoesPendentes for the Bloco X rows not marked 'Transmitido'.
     */
    private static boolean validaTransmissoesPendentesBlocoX() {
        String sql = "select * from bloco_x b where b.`status` != 'Transmitido'";
        List<Bloco_X> blocosNaoTransmitidos = SessaoController.defaultDao.blocoXService.customSelect(sql);
        return !relatorio.validaTransmissoesPendentes(blocosNaoTransmitidos);
    }

    static Boolean decidiu = null;
    /**
     * Static so the runLater lambda in imprimeCCD can replace the printer answer, which a lambda
     * cannot do with a local variable; every instance shares it.
     */
    static String[] retornos;
    
    /**
     * Prints a TEF transaction's customer and store receipts as a non-fiscal document linked to
     * the coupon COO, records it through gravarRelatorioCDC (which cancelaCDCSeHouver relies on
     * later) and prints a second copy when the TEF ini asks for it. Returns true only after the
     * second copy is printed and recorded.
     */
    public boolean imprimeCCD(Transacao_tef tt, String cooCupom) {
        boolean retorno = false;            
        retornos = SessaoController.ecf.abrirCNFVinculado("Cartao", tt.getValor(), cooCupom);
        // On an opening error the question is asked on the JavaFX thread while the loading thread
        // is suspended; retrying reopens the receipt, declining cancels the coupon, and both
        // answers resume the thread.
        if(retornos[0].equals("ERRO")) {
            javafx.application.Platform.runLater(() -> {                                            
                if(MetreMessage.dialogConfirm("Atenção!!!", "Impressora não responde, deseja tentar novamente?\n\n"
                        + "Em caso de cancelamento será cancelado o cupom fiscal!", null, null))  {
                    retornos = SessaoController.ecf.abrirCNFVinculado("Cartao", tt.getValor(), cooCupom);
                    resumeThread();
                } else {
                    cancelarCupomTratado();
                    resumeThread();
                }
            });            
            suspendeThread();   
        }
        if (retornos[0].equals("OK")) {
            System.out.println("Imprimindo Comprovante do Cliente!");
            // The text is split on CR/LF or LF and empty lines are skipped, so the two leading
            // newlines add no printed lines.
            String linhas[] = ("\n\n"
                            + tt.getComprovante_completo())
                    .split("\\r?\\n");
            for (String linha : linhas) {
                if (!linha.isEmpty()) {
                    retornos = SessaoController.ecf.lancarCNFVinculadoTEF(linha);
                }
            }
            // A separator line goes between the customer copy and the store copy.
            retornos = SessaoController.ecf.lancarCNFVinculadoTEF("\n\n==========================================\n\n");
            System.out.println("Imprimindo Comprovante da Loja!");
            String linhasLoja[] = ("\n\n"
                    + tt.getComprovante_loja())
                    .split("\\r?\\n");
            for (String linha : linhasLoja) {
                if (!linha.isEmpty()) {
                    retornos = SessaoController.ecf.lancarCNFVinculadoTEF(linha);
                }
            }
            // retornos is overwritten on each line, so only the last line's answer decides whether
            // the receipt is closed.
            if (retornos[0].equals("OK")) {
                retornos = SessaoController.ecf.fecharCNFVinculado();
                System.out.println("FECHAMENTO DO COMPROVANTE VINCULADO: " + Arrays.toString(retornos));
                if (retornos[0].equals("OK")) {
                    // Recorded right after the closing, so the COO that gravarRelatorioCDC reads
                    // from the printer is this receipt's.
                    gravarRelatorioCDC(pojo, tt.getValor());

                    Boolean imprimeSegundaVia = validaImpressaoSegundaVia();
                    if (imprimeSegundaVia) {
                        retornos = SessaoController.ecf.segundaViaCNFVinculado();
                        if (retornos[0].equals("OK")) {  
                            gravarRelatorioCDC(pojo, tt.getValor());
                            retorno = true;
                        } else { 
                            System.out.println("Erro ao emitir a 2º via do CCD!");
                        }
                    }
                } else { 
                    System.out.println("Erro ao Finalizar o CCD!");
                }
            } else { 
                System.out.println("Erro ao lançar a resposta do TEF!");
            }
        } else {               
            SessaoController.windowsMensagens.warn("Atenção", retornos[1]);
            retorno = false;
        }
        return retorno;
    }

    /**
     * Resumes the loading thread only when there is a screen controller and the thread exists.
     */
    private void resumeThread() {
        if (fcc != null) { if(FechamentoContaController.threadLoading != null) FechamentoContaController.threadLoading.resume(); }
    }

    /**
     * Suspends the loading thread under the same conditions as resumeThread.
     */
    private void suspendeThread() {
        if (fcc != null) { if(FechamentoContaController.threadLoading != null) FechamentoContaController.threadLoading.suspend(); }
    }

    /**
     * Reads 'imprimeSegundaVia' from the TEF ini; any exception while reading gives false.
     */
    public Boolean validaImpressaoSegundaVia() {
        Boolean imprimeSegundaVia;//se não tiver config no ini do termial, assume false de imprimir
        try {
            imprimeSegundaVia = SessaoController.iniTef.get("Configuracao", "imprimeSegundaVia", Boolean.class);
        } catch (Exception e) {
            imprimeSegundaVia = false;
        }
        return imprimeSegundaVia;
    }
    
    /**
     * Helpers for a non-fiscal receipt: each wraps one printer call, logs element 1 of an ERRO
     * answer and throws, so a caller running them in sequence stops at the step that failed.
     */
    public static void abreCNF(String cpf, String nome, String endereco) throws Exception {
        String[] retorno = SessaoController.ecf.abrirCNF(cpf, nome, endereco);
        if (retorno[0].equals("ERRO")) {
            com.obdanix.ECF.Util.LogUtils.error(retorno[1]);
            throw new Exception("Erro ao abrir o CNF!");
        }
    }
    
    public static void lancaCNF(String posicao, String valor) throws Exception {
        String[] retorno = SessaoController.ecf.lancarCNF(posicao, valor);
        if (retorno[0].equals("ERRO")) {
            com.obdanix.ECF.Util.LogUtils.error(retorno[1]);
            throw new Exception("Erro ao lançar o recebimento no CNF!");
        }
    }
    
    public static void totalizaCNF() throws Exception {
        String[] retorno = SessaoController.ecf.totalizarCNF();
        if (retorno[0].equals("ERRO")) {
            com.obdanix.ECF.Util.LogUtils.error(retorno[1]);
            throw new Exception("Erro ao totalizar o CNF!");
        }
    }
    
    public static void pagarCNF(String forma, String valor) throws Exception {
        String[] retorno = SessaoController.ecf.pagarCNF(forma, valor);
        if (retorno[0].equals("ERRO")) {
            com.obdanix.ECF.Util.LogUtils.error(retorno[1]);
            throw new Exception("Erro ao pagar o CNF!");
        }
    }
    
    public static void encerrarCNF(String msg) throws Exception {
        String[] retorno = SessaoController.ecf.encerrarCNF(msg);
        if (retorno[0].equals("ERRO")) {
            com.obdanix.ECF.Util.LogUtils.error(retorno[1]);
            throw new Exception("Erro ao encerrar o CNF!");
        }
    }
    
    /**
     * Unlike the other receipt helpers, an ERRO here only shows a message and does not throw.
     */
    public static void cancelaCNF(String cpf, String nome, String endereco) {
        String[] retorno = SessaoController.ecf.cancelarCNF( cpf, nome, endereco);
        if (retorno[0].equals("ERRO")) {
            Mensagem("Erro ao cancelar o CNF!");
        }
    }
    
    /**
     * Message path for the whole class: prints to the console and shows an info dialog titled
     * 'Atenção'.
     */
    public static void Mensagem(String msg) {
        System.out.println("MENSAGEM+++++++++++++++++++++++++++++++++++: "+msg);
        SessaoController.windowsMensagens.info("Atenção", msg);
    }   

    /**
     * Prints the given text in one write to a management report at the ini 'EntregaDelivery' index
     * and records it as 'RG'; with no index it only prints to the console.
     */
    public static void imprimeRGEntregaDelivery(String conteudo) {
        String indice = SessaoController.iniECF.get("RelGerenciais", "EntregaDelivery") != null ? SessaoController.iniECF.get("RelGerenciais", "EntregaDelivery") : "";
        System.out.println("INDICE ==" + indice);
        if (!indice.trim().isEmpty()) {            
            String[] ret = SessaoController.ecf.abreRelGerencial(indice);
            System.out.println("ARRAYS:: "+ Arrays.toString(ret));
            System.out.println(conteudo);
            SessaoController.dataUltDocumentoECF = Util.getDataHora(SessaoController.ecf.getDataHoraImpressora());
            System.out.println("============================================");
            System.out.println(conteudo);
            System.out.println("============================================");
            SessaoController.ecf.escreveLinhaRelGerencial(conteudo);            
            SessaoController.ecf.fechaRelGerencial();
            relatorio.gravarRelatorioGerencial("RG", indice, new BigDecimal(BigInteger.ZERO));
        }else {
            System.out.println("INDICE NAO ENCONRTADO NA IMPRESSORA");
        }
    }

    /**
     * Records a printed card receipt as a 'CDC' report named with the fixed prefix plus the coupon
     * COO; COO, GNF and GRG are read from the printer right after printing. cancelaCDCSeHouver
     * finds these rows by receipt COO and reads the coupon COO back from the name. Errors only
     * print a stack trace.
     */
    public void gravarRelatorioCDC(Cupom cf, BigDecimal valor) {
        try {
            Relatorio_Gerencial rg = new Relatorio_Gerencial();
            rg.setNome_relatorio("Comprovante de Crédito e Débito__CUPOM__" + cf.getCoo());
            if(SessaoController.usuarioCorrente == null) {
               rg.setId_usuario(null);
            }else{
               rg.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            }
            rg.setId_identificacao_ecf(SessaoController.identificacao_ecf.getId_identificacao_ecf());
            rg.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            rg.setData_emissao(Util.getDataHora(SessaoController.ecf.getDataHoraImpressora()));
            rg.setCoo(SessaoController.ecf.getUltimoCOO());
            rg.setGnf(SessaoController.ecf.getUltimoGNF());
            rg.setGrg(SessaoController.ecf.getUltimoGRG());
            rg.setCer(null);
            rg.setTipo("CDC");
            rg.setValor_cnf(valor);
            SessaoController.defaultDao.relatorioGerencialService.insertnoreturn(rg);       
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * When the NFC-e parameters are active, counts notes of model '65' in contingency; at or above
     * the configured limit it sends the warning e-mail and returns false, otherwise it returns
     * true.
     */
    public static Boolean verificaContingencias() {
         if(SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {              
             Integer count = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("select count(*) from nota_saida ns where ns.situacao = 'Em Contigência' and ns.modelo = '65';");
             // The limit is stored as text and parsed here, so a non-numeric value throws
             // NumberFormatException.
             if(count >= Integer.parseInt(SessaoController.parametroNFCE.getContingencia())) {
                 OUtils.enviarEmail("Você atingiu o limite máximo("+  SessaoController.parametroNFCE.getContingencia() +") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", "LIMITE DE NOTAS EM CONTINGÊNCIA");
                 return false;
             }else {
                 return true;
             }
         } else return true;
    }
}
