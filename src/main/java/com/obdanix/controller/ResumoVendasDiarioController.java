/*
 * Builds a sales summary for a date range or for one cash-register session, then either prints it
 * as 42-column text or shows the product ranking as a PDF. gerar checks the fields the chosen mode
 * needs, asks whether to print, and passes everything to gerarResumoDeVendas. That method fetches
 * one map of totals from the cash-register DAO. Each ticked section then appends its block to a
 * shared StringBuilder in a fixed order. trataTipoRelatorio runs at start-up and on every radio
 * change, so the label and the visible containers always match the selected mode.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.AdiantamentoPojo;
import com.obdanix.pojo.ProdutoCount;
import com.obdanix.view.ResumoVendasView;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * JavaFX controller for the sales summary window; FXML injects the annotated controls before
 * initialize is called.
 */
public class ResumoVendasDiarioController implements Initializable {

    /**
     * Static, and reassigned by every init call, so it holds the view of the most recently
     * initialized controller instance.
     */
    public static ResumoVendasView view;

    @FXML
    private Button btnSair;
    @FXML
    private Button btnGerar;
    @FXML
    private CheckBox chResumoVendas;
    @FXML
    private CheckBox chVendasPorAtendente;
    @FXML
    private CheckBox chTotalizarPorFormasRecebimento;
    @FXML
    private CheckBox chVendasAgrupadasPorGrupos;
    @FXML
    private CheckBox chVendasAgrupadasPorSubgrupo;
    /**
     * getLimiteProdutos calls endsWith on its selected text, so a value must be selected before
     * gerar runs.
     */
    @FXML
    public ComboBox<String> cbProdutosMaisVendidos;
    @FXML
    private CheckBox chDetalhamentoVales;
    /**
     * Checked only in day mode, but its value is passed to the query in both modes.
     */
    @FXML
    public JFXDatePicker iptDtFinal;
    /**
     * In cash-register mode this same picker supplies the cash date.
     */
    @FXML
    public JFXDatePicker iptDtInicial;
    
    /**
     * gerar branches on rbtCaixa while trataTipoRelatorio branches on rbtDia, so both must reflect
     * the same mode.
     */
    @FXML
    public JFXRadioButton rbtDia;
    @FXML
    public JFXRadioButton rbtCaixa;
    
    /**
     * Relabelled by trataTipoRelatorio to name the first date field for the active mode.
     */
    @FXML
    public Label lb_data;
    
    /**
     * Holds the final-date input and is hidden in cash-register mode.
     */
    @FXML
    public VBox hBoxDtFim;
    /**
     * Shown only in cash-register mode.
     */
    @FXML
    public HBox hBoxCaixa;
    
    /**
     * The selected user's id becomes the operator filter in cash-register mode; day mode sends
     * null instead.
     */
    @FXML
    public JFXComboBox<Usuario> cbOperador;
    @FXML
    public JFXComboBox<String> cbTurno;

    public ResumoVendasDiarioController() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        init();
    }

    /**
     * Creates the view bound to this controller, replacing the static view, then syncs the label
     * and containers with the current radio selection.
     */
    public void init() {

        view = new ResumoVendasView(this);
        
        trataTipoRelatorio();

    }

    @FXML
    private void sair(ActionEvent event) {
        // Closes whichever window owns the Sair button.
        Modulo.fecharJanela(btnSair.getScene().getWindow());
    }

    /**
     * Stops at the first missing field with an alert on this window, asks whether to print
     * directly, and then delegates to gerarResumoDeVendas.
     */
    @FXML
    private void gerar(ActionEvent event) {
        // Cash-register mode needs a date, an operator and a shift, and it treats the initial date
        // as the cash date.
        if(rbtCaixa.isSelected()) {
            if(iptDtInicial.getValue() == null) {
                MetreMessage.dialogAlert("Informe a Data do Caixa!", null, btnGerar.getScene().getWindow());
                return;
            }
            if(cbOperador.getValue() == null) {
                MetreMessage.dialogAlert("Informe o Operador do Caixa!", null, btnGerar.getScene().getWindow());
                return;
            }
            if(cbTurno.getValue() == null) {
                MetreMessage.dialogAlert("Informe o Turno do Caixa!", null, btnGerar.getScene().getWindow());
                return;
            }
            
            // Yes prints straight to the receipt printer; no leads to the PDF preview branch in
            // gerarResumoDeVendas.
            final Boolean imprimir = MetreMessage.dialogConfirm("Deseja imprimir o Resumo de Vendas?", "Se clicar em SIM o relatório será impresso direto sem Pre-Vizualizar!", null, btnGerar.getScene().getWindow());
            // Operator id and shift narrow the query to one cash session; the final date is passed
            // as read, even though this branch does not require it.
            gerarResumoDeVendas(Util.asDate(iptDtInicial.getValue()), Util.asDate(iptDtFinal.getValue()), cbOperador.getValue().getId_usuario(), (String) cbTurno.getValue(),(String) cbProdutosMaisVendidos.getValue(), chResumoVendas.isSelected(), 
                    chVendasPorAtendente.isSelected(), chTotalizarPorFormasRecebimento.isSelected(), 
                    chVendasAgrupadasPorGrupos.isSelected(), chVendasAgrupadasPorSubgrupo.isSelected(), 
                    chDetalhamentoVales.isSelected(), imprimir);
        }else {
            // Day mode needs both dates and sends null operator and shift, so only the dates bound
            // the query.
            if(iptDtInicial.getValue() == null) {
                MetreMessage.dialogAlert("Informe a Data Inicial!", null, btnGerar.getScene().getWindow());
                return;
            }
            if(iptDtFinal.getValue() == null) {
                MetreMessage.dialogAlert("Informe a Data Final!", null, btnGerar.getScene().getWindow());
                return;
            }
            
            final Boolean imprimir = MetreMessage.dialogConfirm("Deseja imprimir o Resumo de Vendas?", "Se clicar em SIM o relatório será impresso direto sem Pre-Vizualizar!", null, btnGerar.getScene().getWindow());
            gerarResumoDeVendas(Util.asDate(iptDtInicial.getValue()), Util.asDate(iptDtFinal.getValue()), null, null,(String) cbProdutosMaisVendidos.getValue(), chResumoVendas.isSelected(), 
                    chVendasPorAtendente.isSelected(), chTotalizarPorFormasRecebimento.isSelected(), 
                    chVendasAgrupadasPorGrupos.isSelected(), chVendasAgrupadasPorSubgrupo.isSelected(), 
                    chDetalhamentoVales.isSelected(), imprimir);
        }        
        
        

    }

    /**
     * Fetches the aggregate map once and appends each enabled section to one buffer, so the output
     * order is fixed: module summary, vouchers, attendants, payment forms, groups, subgroups, then
     * ranking. Any exception, whether from the query, a missing map entry or printing, is caught
     * and logged, and no further output is produced.
     */
    public void gerarResumoDeVendas(final Date dtIni, final Date dtFim, final Integer idOperador, String turno, final String produtosMaisVendidos, final Boolean resumoVenda, final Boolean vendaPorAtendente, final Boolean totalizarFormasRecebimento, final Boolean vendasPorGrupos, final Boolean vendasPorSubGrupos, final Boolean imprimeVales, final Boolean imprimir) {
        try {
            
            // CRLF ending used for every line of the receipt text and of the saved file.
            final String SL = "\r\n";
            final StringBuilder conteudo = new StringBuilder();
            
            // The DAO receives the dates, the optional operator and shift, and the same ranking
            // limit that is tested below.
            Map m =  SessaoController.defaultDao.caixaDao.getMapByCaixas(dtIni, dtFim, idOperador, turno, getLimiteProdutos(produtosMaisVendidos));
            
            // A null map produces no file, no printout and no preview.
            if(m != null) {
                if(resumoVenda) {
                    gerarConteudoVendasPorModulo(conteudo, SL, m);
                }
                if(imprimeVales) {
                    gerarConteudoVales(conteudo, SL, m);
                }
                if(vendaPorAtendente) {
                    gerarConteudoPorAtendente(conteudo, SL, m);
                }
                if(totalizarFormasRecebimento) {
                    gerarConteudoPorFormas(conteudo, SL, m);
                }
                if(vendasPorGrupos) {
                    gerarConteudoGrupo(conteudo, SL, m);
                }
                if(vendasPorSubGrupos) {
                    gerarConteudoSubgrupo(conteudo, SL, m);
                }

                // A limit of 0 means the combo text matched no known option, so the ranking block
                // is omitted. For example, a text ending in 20 gives 20 and adds a block whose
                // title starts with the uppercased combo text.
                if(getLimiteProdutos(produtosMaisVendidos)> 0){
                    gerarConteudoProdutosVendidos(produtosMaisVendidos.toUpperCase(),conteudo, SL, m);
                }

                // Printing uses the text buffer. The preview ignores that buffer and renders only
                // the ranking list through the ImpressaoProdutosVendidosPorCaixa report, with an
                // empty parameter map.
                if(imprimir) {
                    imprimeBobina(conteudo.toString(),true);    
                } else {
                    Map mapa = new HashMap();                         
                    List<ProdutoCount> ranking = (List<ProdutoCount>) m.get("ranking");
                    RelatorioUtil.visualizarArquivoPDF(mapa, ranking, "ImpressaoProdutosVendidosPorCaixa");
                }
            }
        } catch(Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Appends the overall totals block, then one block per order origin taken from pedidosOrigem.
     */
    private void gerarConteudoVendasPorModulo(final StringBuilder conteudo, final String SL, Map m) {
        conteudo.append("==========================================").append(SL);
        conteudo.append(Util.formataTexto("RESUMO DE VENDAS", " ", 42, Util.EDirecao.AMBOS)).append(SL).append(SL);
        // The day entry is centred in 42 columns, the same width as the separator lines.
        conteudo.append(Util.formataTexto(m.get("day").toString(), " ", 42, Util.EDirecao.AMBOS)).append(SL);      
        conteudo.append("------------------------------------------").append(SL);
        // Values arrive as plain objects and are parsed into BigDecimal from their toString form,
        // so each entry must exist and print as a decimal number.
        conteudo.append("Mesas/Contas: ").append(OUtils.formatToMoney(new BigDecimal(m.get("totalContas").toString()))).append(SL);
        conteudo.append("Qte Mesas/Contas: ").append(m.get("qntContas")).append(SL);
        BigDecimal totalProduto = new BigDecimal(m.get("totalItens").toString());
        BigDecimal desconto_promocional =new BigDecimal( m.get("desconto_promocional").toString());
        // A positive promotional discount splits the product line into gross, discount and net;
        // e.g. 150.00 gross with 20.00 discount prints a net of 130.00.
        if(desconto_promocional != null && desconto_promocional.doubleValue()>0.00){//Mostrar Detalhemantos de descontos
            conteudo.append("Produtos TOTAL: ").append(OUtils.formatToMoney(totalProduto)).append(SL);
            conteudo.append("Desconto Promocional: ").append(OUtils.formatToMoney(desconto_promocional)).append(SL);
            conteudo.append("Produto Liquido: ").append(OUtils.formatToMoney(totalProduto.subtract(desconto_promocional))).append(SL);
        } else {
            conteudo.append("Produtos: ").append(OUtils.formatToMoney(totalProduto)).append(SL);
        }
        conteudo.append("Taxa de Servicos: ").append(OUtils.formatToMoney(new BigDecimal(m.get("taxaServicos").toString()))).append(SL);
        conteudo.append("Balcao: ").append(OUtils.formatToMoney(new BigDecimal(m.get("totalBalcao").toString()))).append(SL);
        conteudo.append("Qte Balcao: ").append(m.get("qntBalcao")).append(SL);
        conteudo.append("Couvert: ").append(OUtils.formatToMoney(new BigDecimal(m.get("totalCouvert").toString()))).append(SL);
        conteudo.append("Acrescimos: ").append(OUtils.formatToMoney(new BigDecimal(m.get("acrescimo").toString()))).append(SL);
        conteudo.append("Descontos: ").append(OUtils.formatToMoney(new BigDecimal(m.get("desconto").toString()))).append(SL);
        // Printed in both branches, so a positive promotional discount appears twice in this
        // block.
        conteudo.append("Descontos Promocional: ").append(OUtils.formatToMoney(new BigDecimal(m.get("desconto_promocional").toString()))).append(SL);
                
        // The key is read exactly as spelled and must match the key the DAO puts in the map.
        conteudo.append("Delivery: ").append(OUtils.formatToMoney(new BigDecimal(m.get("totalDeliery").toString()))).append(SL);
        conteudo.append("Taxa de Entrega: ").append(OUtils.formatToMoney(new BigDecimal(m.get("taxaEntrega").toString()))).append(SL);
        // These counts are formatted with the currency formatter from their string form.
        conteudo.append("Qte de Entregas: ").append(OUtils.formataByMoeda(m.get("qntDelivery").toString())).append(SL);
        conteudo.append("Qte de Retiradas: ").append(OUtils.formataByMoeda(m.get("qntRetiradas").toString())).append(SL);
        conteudo.append("Num de Pessoas: ").append(OUtils.formataByMoeda(m.get("numPessoas").toString())).append(SL);
        
        conteudo.append("TOTAL DO PERIODO: ").append(OUtils.formatToMoney(new BigDecimal(m.get("totalPeriodo").toString()))).append(SL).append(SL);
        conteudo.append("==========================================").append(SL);

        conteudo.append(Util.formataTexto("PLATAFORMAS", " ", 42, Util.EDirecao.AMBOS)).append(SL);
        conteudo.append("------------------------------------------").append(SL);
        
        // Each list holds the orders of one origin, and its first order supplies the origin name,
        // so every list needs at least one order.
        Collection<List<Pedido>> coll = (Collection<List<Pedido>>) m.get("pedidosOrigem");
        
        for (List<Pedido> pedidos : coll) {
            // A null or empty origin is printed as Metre.
            final String origem = (pedidos.get(0).getOrigem() != null && !pedidos.get(0).getOrigem().equals("")) ? pedidos.get(0).getOrigem() : "Metre";
            
            // Adds up the received value of every order in the group to give the origin's total.
            final BigDecimal total = pedidos.stream()
                        .map(m2 -> m2.getValor_recebido())
                        .reduce(BigDecimal::add)
                        .orElse(BigDecimal.ZERO);
            
            // The name is padded to 30 columns and the amount to 12, filling the 42-column line.
            conteudo.append(Util.completaComEspacos(origem.toUpperCase(), 30, 'D'));
            conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(total), 12, 'E')).append(SL);
            conteudo.append(Util.completaComEspacos("NUM. PEDIDOS: ", 30, 'D'));
            conteudo.append(Util.completaComEspacos(pedidos.size()+"", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            
        }
        conteudo.append(SL).append("==========================================").append(SL);
    }

    /**
     * One row per attendant with quantity and total, in columns of 20, 10 and 12 (42 in all). An
     * empty list prints nothing, not even the heading.
     */
    private void gerarConteudoPorAtendente(final StringBuilder conteudo, final String SL, Map m) {
        List<ProdutoCount> produtos = (List<ProdutoCount>) m.get("vendasPorAtendente");
        if(!produtos.isEmpty()) {
            conteudo.append(Util.formataTexto("VENDAS POR ATENDENTE", " ", 42, Util.EDirecao.AMBOS)).append(SL);
            conteudo.append("==========================================").append(SL);
            conteudo.append(Util.completaComEspacos("NOME", 20, 'D'));
            conteudo.append(Util.completaComEspacos("QTDE", 10, 'E'));
            conteudo.append(Util.completaComEspacos("TOTAL", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            for (ProdutoCount pc : produtos) {
                // Accents are removed from the description before it is padded to its column.
                conteudo.append(Util.completaComEspacos(Util.retiraAcentos(pc.getDescricao()), 20, 'D'));
                conteudo.append(Util.completaComEspacos(Util.formataNumero(pc.getQnt().doubleValue()), 10, 'E'));
                conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(pc.getTotal()), 12, 'E')).append(SL);
            }
            conteudo.append("==========================================").append(SL);
        }
    }

    /**
     * Payment-form totals in 30- and 12-column cells; skipped entirely when the list is empty.
     */
    private void gerarConteudoPorFormas(final StringBuilder conteudo, final String SL, Map m) {
        List<ProdutoCount> produtos = (List<ProdutoCount>) m.get("totalPorForma");
        if(!produtos.isEmpty()) {
            conteudo.append(Util.formataTexto("TOTALIZADORES DE FORMAS", " ", 42, Util.EDirecao.AMBOS)).append(SL);
            conteudo.append("==========================================").append(SL);
            conteudo.append(Util.completaComEspacos("FORMA", 30, 'D'));
            conteudo.append(Util.completaComEspacos("TOTAL", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            for (ProdutoCount pc : produtos) {
                conteudo.append(Util.completaComEspacos(Util.retiraAcentos(pc.getDescricao()), 30, 'D'));
                conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(pc.getTotal()), 12, 'E')).append(SL);
            }
            conteudo.append("==========================================").append(SL);
        }
    }

    /**
     * Same layout as the attendant block, but it reads the grupo entry and ends with an extra
     * blank line.
     */
    private void gerarConteudoGrupo(final StringBuilder conteudo, final String SL, Map m) {
        List<ProdutoCount> produtos = (List<ProdutoCount>) m.get("grupo");
        if(!produtos.isEmpty()) {
            conteudo.append(Util.formataTexto("VENDAS POR GRUPO", " ", 42, Util.EDirecao.AMBOS)).append(SL);
            conteudo.append("==========================================").append(SL);
            conteudo.append(Util.completaComEspacos("DESCRICAO", 20, 'D'));
            conteudo.append(Util.completaComEspacos("QTDE", 10, 'E'));
            conteudo.append(Util.completaComEspacos("TOTAL", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            for (ProdutoCount pc : produtos) {
                conteudo.append(Util.completaComEspacos(Util.retiraAcentos(pc.getDescricao()), 20, 'D'));
                conteudo.append(Util.completaComEspacos(Util.formataNumero(pc.getQnt().doubleValue()), 10, 'E'));
                conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(pc.getTotal()), 12, 'E')).append(SL);
            }
            conteudo.append(SL).append("==========================================").append(SL);
        }
    }

    /**
     * Same as the group block, except that rows with a null description are skipped instead of
     * printed.
     */
    private void gerarConteudoSubgrupo(final StringBuilder conteudo, final String SL, Map m) {
        List<ProdutoCount> produtos = (List<ProdutoCount>) m.get("subgrupo");
        if(!produtos.isEmpty()) {
            conteudo.append(Util.formataTexto("VENDAS POR SUBGRUPO", " ", 42, Util.EDirecao.AMBOS)).append(SL);
            conteudo.append("==========================================").append(SL);
            conteudo.append(Util.completaComEspacos("DESCRICAO", 20, 'D'));
            conteudo.append(Util.completaComEspacos("QTDE", 10, 'E'));
            conteudo.append(Util.completaComEspacos("TOTAL", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            for (ProdutoCount pc : produtos) {
                if(pc.getDescricao() != null) {
                    conteudo.append(Util.completaComEspacos(Util.retiraAcentos(pc.getDescricao()), 20, 'D'));
                    conteudo.append(Util.completaComEspacos(Util.formataNumero(pc.getQnt().doubleValue()), 10, 'E'));
                    conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(pc.getTotal()), 12, 'E')).append(SL);
                }
            }
            conteudo.append(SL).append("==========================================").append(SL);
        }
    }

    /**
     * Ranking rows use a 24-column description and a 6-column quantity, keeping the 42-column
     * total; parametro is the uppercased combo text placed before the title.
     */
    private void gerarConteudoProdutosVendidos(final String parametro, final StringBuilder conteudo, final String SL, Map m) {
        List<ProdutoCount> produtos = (List<ProdutoCount>) m.get("ranking");
        if(!produtos.isEmpty()) {
            conteudo.append(Util.formataTexto(parametro+" PRODUTOS MAIS VENDIDOS", " ", 42, Util.EDirecao.AMBOS)).append(SL);
            conteudo.append("==========================================").append(SL);
            conteudo.append(Util.completaComEspacos("DESCRICAO", 24, 'D'));
            conteudo.append(Util.completaComEspacos("QTDE", 6, 'E'));
            conteudo.append(Util.completaComEspacos("TOTAL", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            for (ProdutoCount pc : produtos) {
                conteudo.append(Util.completaComEspacos(Util.retiraAcentos(pc.getDescricao()), 24, 'D'));
                conteudo.append(Util.completaComEspacos(Util.formataNumero(pc.getQnt().doubleValue()), 6, 'E'));
                conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(pc.getTotal()), 12, 'E')).append(SL);
            }
            conteudo.append(SL).append("==========================================").append(SL);
        }
    }
    
    /**
     * Lists each voucher with its collaborator and amount; an empty list adds nothing.
     */
    private void gerarConteudoVales(final StringBuilder conteudo, final String SL, Map m) {
        List<AdiantamentoPojo> adiantamentos = (List<AdiantamentoPojo>) m.get("vales");
        if(!adiantamentos.isEmpty()) {
            conteudo.append(Util.formataTexto("DETALHAMENTO DE VALES", " ", 42, Util.EDirecao.AMBOS)).append(SL);
            conteudo.append("==========================================").append(SL);
            conteudo.append(Util.completaComEspacos("COLABORADOR", 30, 'D'));
            conteudo.append(Util.completaComEspacos("VALOR", 12, 'E')).append(SL);
            conteudo.append("------------------------------------------").append(SL);
            for (AdiantamentoPojo adiantamento : adiantamentos) {
                conteudo.append(Util.completaComEspacos(Util.retiraAcentos(adiantamento.getColaborador()), 30, 'D'));
                conteudo.append(Util.completaComEspacos(OUtils.formatToMoney(adiantamento.getValor()), 12, 'E')).append(SL);
            }
            conteudo.append("==========================================").append(SL);
        }
    }

    /**
     * When asked, writes the text to ResumoVendas.txt in the system directory, then prints it on
     * the session's default printer unless it is blank. A file error is logged and does not stop
     * the printing.
     */
    private void imprimeBobina(String conteudo, boolean geraArquivoTXT) {
        if(geraArquivoTXT) {
            try {
                System.out.println(ControllerUtils.DIR_SISTEMA+"ResumoVendas.txt");
                // Creating a PrintWriter from a file name truncates an existing file, so each run
                // replaces the previous content.
                PrintWriter pw = new PrintWriter(ControllerUtils.DIR_SISTEMA+"ResumoVendas.txt");
                pw.write(conteudo);
                pw.flush();
                pw.close();
            } catch(Exception e) {
                LogUtils.error(e);
            }
        }
        
        // Blank text means no section added anything, so the user is asked to choose an option
        // instead.
        if(!conteudo.trim().isEmpty()) {
            ComprovantesFactory.comprovanteCustom(conteudo, SessaoController.impressoraPadrao.getImpressora());  
            Mensagem.mensagemAlerta("Relatório gerado com sucesso!");
        } else {
            Mensagem.mensagemAlerta("Selecione uma opção parar gerar o relatório!");
        }

        // Written to the console whether or not anything was printed.
        System.out.println("Relatório gerado com sucesso!");
    }

    private Integer getLimiteProdutos(final String produtosMaisVendidos) {
        if (produtosMaisVendidos.endsWith("10")) {
            return 10;
        } else if (produtosMaisVendidos.endsWith("20")) {
            return 20;
        } else if (produtosMaisVendidos.endsWith("30")) {
            return 30;
        } else if (produtosMaisVendidos.equalsIgnoreCase("TODOS")) {
            return 100000;
        }
        return 0;
    }
    
    /**
     * FXML handler for the mode radio buttons; it re-applies the layout for the newly selected
     * mode.
     */
    @FXML
    private void trataTelaByTipoRelatorio(ActionEvent event) {
        trataTipoRelatorio();
    }

    /**
     * Day mode labels the first date as the initial date and shows the final-date container.
     * Cash-register mode shows the cash container, hides the final date, and labels the first date
     * as the cash date.
     */
    private void trataTipoRelatorio() {
        if(rbtDia.isSelected()){
            System.out.println("Selecionei DIA");
            lb_data.setText("Data Inicial");
            hBoxCaixa.setVisible(false);
            hBoxDtFim.setVisible(true);
        } else {
            System.out.println("Selecionei Caixa");
            lb_data.setText("Data Caixa");
            hBoxCaixa.setVisible(true);
            hBoxDtFim.setVisible(false);
        }
    }
}
