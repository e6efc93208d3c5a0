package com.obdanix.controller;

import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXTextField;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Region;

public class PedidoBalcaoController implements Initializable {

    public static String tipo = "balcao";
    public static Pedido pedidoCorrente;
    public Boolean alterando = false;
    public Boolean alterandoDelivery = false;
    private final Type listType = new TypeToken<ArrayList<Pedido_item>>() {
    }.getType();

    // ATRIBUTOS COMUNS COM O DELIVERY
    @FXML
    public TabPane pane;
    @FXML
    public Tab tabCliente;
    @FXML
    public TableView<Pedido_item> tblPedido;
    @FXML
    public ToggleButton btnEntrega;
    @FXML
    public JFXTextField iptPesquisarProduto;
    @FXML
    public Tab tabEntrega;
    @FXML
    public Tab tabPagamento;
    @FXML
    public TextField iptPagamentoTaxaEntrega, iptDescontoPercentual;
    @FXML
    public CheckBox cbTroco;
    @FXML
    public JFXTextField iptPagamentoTrocoPara;
    @FXML
    public Button btnConfirmarPedido;
    @FXML
    public TextField iptPagamentoCliente;
    @FXML
    public Region region;
    @FXML
    public TextField iptAcrescimo, iptDesconto;
    @FXML
    private JFXTextField iptValorTroco;
    @FXML
    public TextField iptAcrescimoPercentual;

    @SuppressWarnings({"Convert2streamapi", "unchecked"})
    private List<Pedido_item> imprimeItensNaProducao(Map params, Pedido pedidoCorrente) {
        List<Pedido_Impressao> prods = new ArrayList<>();
        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
        // guarda todos os itens que foram registrados ao salvar o pedido-form
        List<Pedido_item> itensParaRegistrar = tblPedido.getItems().size() > 0 ? tblPedido.getItems() : SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedidoCorrente.getId_pedido(), new Pedido_item());
        // Sorting by product name fixes the order in which items are merged, described and later
        // printed, and the returned list keeps this order.
        itensParaRegistrar.sort(Comparator.comparing(Pedido_item::getProduto));
        Collection<String> destinosSeparados = new HashSet<>();
        Produto produto = null;
        // percorre a lista
        for (Pedido_item pi : itensParaRegistrar) {
            //antes de mandar pra producao atualiza o hash ja vindo do fluxo do pedido
            pi.setHash(params.getOrDefault("pHash", "").toString());
            pi.setSituacao("Registrado");
            // Each item is saved as "Registrado" before any printing starts, so a later print
            // failure still leaves the items registered.
            SessaoController.defaultDao.pedidoItemService.merge(pi);
            //busca o produto associado ao item-pedido no banco
            produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            //se o evento do item registrado for combo pega a lista de itens do combo e monta a msg com os sub-itens
            if (pi.getEvento().equals("Combo")) {
                // For a combo the sub-items are stored as JSON in the sabores_pizza field and are
                // read back as a list of Pedido_item through listType.
                List<Pedido_item> itensDoCombo = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
                itensDoCombo.sort(Comparator.comparing(Pedido_item::getProduto));
                // The combo message replaces any earlier one with one line per sub-item, its
                // quantity truncated to a whole number; for example 2.7 of a product prints as "2
                // x product". The message always ends with a newline.
                pi.setMensagem(itensDoCombo.stream().map(c -> c.getQuantidade().setScale(0, RoundingMode.DOWN) + " x " + c.getProduto()).collect(Collectors.joining("\n")) + "\n");
            }
            //valida se o item nao esta alterando
            if (!pi.getAlterado()) {
                String destino = produto.getImpressao_destino();
                // Both spellings of the no-print value are skipped, so products marked either way
                // produce no ticket and no destination.
                if (Objects.nonNull(destino) && !destino.equals("N\u00e3o Imprimir")
                        && !destino.equalsIgnoreCase("NAO IMPRIMIR")) {
                    //TJ=Todos em Junto
                    if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
                        //seta os itens na classe para impressao
                        prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));
                    } else {
                        //AG= Agrupa pelo campo de subgrupo do produto
                        if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
                            prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                        } else {
                            //FA= Agrupa pelo campo de familia do produto
                            if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                                prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), produto.getId_familia(), produto.getImpressora_secundaria()));
                            } else {
                                //IS= Imprimir Separado
                                if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
                                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));

                                }
                            }
                        }
                    }
                }
                //se a impressao destino esta diferente de nao imprimir e
                // diferente de nao imprimir adiciona em destinos separados por destino de impressao
                if (Objects.nonNull(destino) && !destino.equals("N\u00e3o Imprimir")
                        && !destino.equalsIgnoreCase("NAO IMPRIMIR")) {

                    // The destination set has no duplicates, so each printer origin yields exactly
                    // one list in Lprods.
                    destinosSeparados.add(produto.getImpressao_destino());
                }
                // produto is reset only for items that are not altered; altered items overwrite it
                // on the next iteration anyway.
                produto = null;
            }
        }
        List<Pedido_Impressao> produtosSeparados = null;
        // Items are split into one list per destination. Iteration order of the HashSet is not
        // fixed, so the order in which printers receive tickets can vary.
        for (String s : destinosSeparados) {
            produtosSeparados = new ArrayList<>();
            for (Pedido_Impressao prod : prods) {
                // Quantities that are whole numbers are rounded up to scale 0 so they print as "2"
                // rather than with decimals. The same Pedido_Impressao objects are shared across
                // passes, so this runs once per destination on every item.
                if (OUtils.isInteiro(prod.getQuantidade())) {
                    prod.setQuantidade(prod.getQuantidade().setScale(0, RoundingMode.UP));
                }
                if (s.equals(prod.getDestino())) {
                    produtosSeparados.add(prod);
                }
            }
            Lprods.add(produtosSeparados);
        }
        System.out.println("MODO DE AGRUPAMENTO " + SessaoController.parametroEmpresaLogado.getModo_impressao_pedido());
        //se o modo de impressao for TODOS JUNTOS
        if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
            Impressora impre = null;
            String printerCur = "";
            try {
                //para cada lista de itens por destino
                for (List<Pedido_Impressao> lp : Lprods) {
                    // Each list holds at least one item, because a destination is added only
                    // together with its items, so get(0) is safe here.
                    printerCur = lp.get(0).getDestino();
                    // A fresh Impressora stays in use when no configured printer matches the
                    // origin; its type is then checked against null before use.
                    impre = new Impressora();
                    lp.sort(Comparator.comparing(Pedido_Impressao::getProduto));
                    if (!printerCur.equalsIgnoreCase("N\u00c3O IMPRIMIR")) {
                        for (Impressora imp : SessaoController.impressoras) {
                            if (imp.getOrigem().equalsIgnoreCase(lp.get(0).getDestino())) {
                                impre = imp;
                                break;
                            }
                        }
                        //tipo "1" imprime como texto, os demais pelo relatorio
                        if (impre.getTipo() != null && impre.getTipo().equals("1")) {
                            StringBuilder sb = new StringBuilder();
                            lp.forEach(pp -> {
                                sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                                if (pp.getMensagem().length() > 0) {
                                    sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                                }
                            });
                            // The number printed on the ticket is the sequential order number when
                            // the company works with sequential delivery numbering, otherwise the
                            // order id.
                            String numPedido = SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() ? pedidoCorrente.getNumero_pedido().toString() : pedidoCorrente.getId_pedido().toString();
                            ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");

                            // Replication sends a copy of the same ticket to the secondary printer
                            // of the first item in the list, unless that printer is set to not
                            // print.
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                            }
                        } else {
                            // The complete production copy is used only when the parameter is on
                            // and the order is not a pickup.
                            boolean imprimeViaCompleta = SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada();
                            String tipoImpressao = imprimeViaCompleta ? Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name() : Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name();
                            RelatorioUtil.imprimirDireto(params, lp, impre.getImpressora(), tipoImpressao);

                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
                                String destinoSecundario = lp.get(0).getDestinoSecundario();
                                if (!"NAO IMPRIMIR".equals(destinoSecundario)) {
                                    Impressora impres = OUtils.procurarImpressora(destinoSecundario);
                                    RelatorioUtil.imprimirDireto(params, lp, impres.getImpressora(), tipoImpressao);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // In TJ mode a failure stops the remaining destinations and is only printed to the
                // console, with no message shown.
                e.printStackTrace();
            }
        } else {//se o modo for por agrupador
            // AG and FA print one ticket per group key inside each destination, using the subgroup
            // or family id set when prods was built.
            if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")
                    || SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                Impressora impre = null;
                String printerCur = "";
                try {
                    for (List<Pedido_Impressao> lp : Lprods) {
                        Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = lp.stream()
                                .collect(Collectors.groupingBy(p -> p.getSubgrupo())).values();
                        for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
                            printerCur = lps.get(0).getDestino();
                            // Reassigning the variable does not affect the running loop, which
                            // keeps iterating the grouped values it already holds.
                            pedidosAgrupadosPorSubGrupo = new ArrayList<>();
                            impre = new Impressora();
                            for (Impressora imp : SessaoController.impressoras) {
                                if (imp.getOrigem().equalsIgnoreCase(printerCur)) {
                                    impre = imp;
                                    break;
                                }
                            }
                            // Unlike TJ, a missing type here throws, which is caught below and
                            // reported as the printer not being configured.
                            if (impre.getTipo().equals("1")) {
                                StringBuilder sb = new StringBuilder();
                                lps.forEach(pp -> {
                                    sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                                    if (pp.getMensagem().length() > 0) {
                                        sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                                    }
                                });
                                String numPedido = pedidoCorrente.getId_pedido().toString();
                                if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                                    numPedido = pedidoCorrente.getNumero_pedido().toString();
                                }
                                ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");

                                if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                    // The secondary printer is taken from the first item of the
                                    // whole destination list, not of the group; both share a
                                    // destination, so the secondary printer is normally the same.
                                    Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                    ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                                }
                            } else {

                                if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                                    RelatorioUtil.imprimirDireto(params, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());

                                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                        Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
                                        RelatorioUtil.imprimirDireto(params, lps, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                                    }
                                } else {
                                    RelatorioUtil.imprimirDireto(params, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());

                                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                        Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
                                        RelatorioUtil.imprimirDireto(params, lps, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                                    }
                                }
                            }
                        }
                        // The clear works on the list created in the inner loop, not on the
                        // grouping result.
                        pedidosAgrupadosPorSubGrupo.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any error, not only a missing printer, is reported with this message and
                    // names the last printer tried. Printing for the later destinations stops.
                    SessaoController.windowsMensagens.error("Aten\u00e7\u00e3o!!!", "A Impressora " + printerCur + " n\u00e3o est\u00e1 configurada!");
                }
            } else {
                // IS prints one ticket per item.
                if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
                    List<Pedido_Impressao> ptempo = null;
                    String printerCur = "";
                    Impressora impre = null;
                    try {
                        for (List<Pedido_Impressao> lp : Lprods) {
                            ptempo = new ArrayList<>();
                            // printerCur is set before lookup so the error message names the
                            // destination that failed.
                            printerCur = lp.get(0).getDestino();
                            impre = new Impressora();
                            for (Impressora imp : SessaoController.impressoras) {
                                if (imp.getOrigem().equalsIgnoreCase(lp.get(0).getDestino())) {
                                    impre = imp;
                                    break;
                                }
                            }
                            lp.sort(Comparator.comparing(Pedido_Impressao::getProduto));
                            if (impre.getTipo().equals("1")) {
                                for (Pedido_Impressao pp : lp) {
                                    // On text printers each item becomes its own ticket,
                                    // replicated per item to the secondary printer of the list's
                                    // first item.
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                                    if (pp.getMensagem().length() > 0) {
                                        sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                                    }
                                    String numPedido = pedidoCorrente.getId_pedido().toString();
                                    if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                                        numPedido = pedidoCorrente.getNumero_pedido().toString();
                                    }
                                    ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");

                                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                        Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                        ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                                    }
                                }
                            } else {
                                for (Pedido_Impressao pi : lp) {
                                    // Each report is printed from a single-item list, and
                                    // replication uses that item's own secondary printer.
                                    ptempo = new ArrayList<>();
                                    ptempo.add(pi);

                                    if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                                        RelatorioUtil.imprimirDireto(params, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());

                                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                                            RelatorioUtil.imprimirDireto(params, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                                        }
                                    } else {
                                        RelatorioUtil.imprimirDireto(params, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                                            RelatorioUtil.imprimirDireto(params, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                                        }
                                    }
                                }
                                ptempo.clear();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(e);
                        SessaoController.windowsMensagens.error("Aten\u00e7\u00e3o!!!", "A Impressora " + printerCur + " n\u00e3o est\u00e1 configurada!");
                    }
                } else {
                    // An unknown print mode prints nothing, although items were still registered
                    // above.
                    System.out.println("CAIU EM NENHUM IF");
                }
            }
        }
        // The returned items get the same whole-number rounding as the printed ones, so callers
        // see "2" instead of "2.000".
        for (Pedido_item i : itensParaRegistrar) {
            if (OUtils.isInteiro(i.getQuantidade())) {
                i.setQuantidade(i.getQuantidade().setScale(0, RoundingMode.UP));
            }
        }
        return itensParaRegistrar;
    }

    public void imprimeViaSimples(Pedido pedidoCorrente){
        RelatorioUtil.imprimeViaSimples(pedidoCorrente);
    }

    @FXML
    private void CancelarPedidoDelivery(ActionEvent event) {
        // While a delivery order is being changed, cancelling is blocked until the change is
        // finished.
        if (alterandoDelivery) {
            MetreMessage.dialogAlert("Finalize a altera\u00e7\u00e3o do pedido primeiro!", region, btnConfirmarPedido.getScene().getWindow());
            return;
        }
        // This branch runs only when alterandoDelivery is true, and the check above has already
        // returned in that case.
        if (alterandoDelivery) {
            tipo = "delivery";
            limparComponentsDelivery();
            alterandoDelivery = false;
            pane.getSelectionModel().select(tabCliente);
            tabPagamento.setDisable(true);
            habilitaComponentesDelivery();
        } else {
            // Declining the confirmation still resets the screen below; only the current order
            // object is kept.
            if (MetreMessage.dialogConfirm("Aten\u00e7\u00e3o!!",
                    "Confirma o cancelamento do pedido?",
                    region,
                    iptPagamentoCliente.getScene().getWindow())) {
                pedidoCorrente = new Pedido();
            }
            init();
            tipo = "delivery";
            limparComponentsDelivery();
            alterandoDelivery = false;
            pane.getSelectionModel().select(tabCliente);
            tabPagamento.setDisable(true);
            novo("delivery");
        }
    }

    /**
     * Links the temporary table to the order so that closing the account finds it, then opens the
     * closing screen with this controller as the way back.
     */
    public void toReceber(Pedido pedido) {
        try {
            Mesa mesa = SessaoController.mesaTemporaria;
            // mesaTemporaria must already be set; this code does not check it for null.
            mesa.setPedido_corrente(pedido.getId_pedido());
            SessaoController.mesaCorrente = mesa;
            SessaoController.defaultDao.mesaService.merge(mesa);
            FechamentoContaController.balcaoController = this;
            alterando = false;
            limparComponentsDelivery();
            Modulo.toFechamentoConta();
            pane.getSelectionModel().select(tabEntrega);
        } catch (IOException e) {
            LogUtils.error(e);
            Mensagem.mensagemException(e, iptPesquisarProduto.getScene());
        }
    }

    public void createListeners() {
        tblPedido.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$28(observable, oldValue, newValue));
        // The delivery-only listeners and the hidden change fields are set up only when tipo is
        // not "balcao". tipo is static, so its value at the moment of the call decides this for
        // every instance.
        if (!tipo.equals("balcao")) {
            btnEntrega.selectedProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$29(observable, oldValue, newValue));
            iptPagamentoTrocoPara.focusedProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$30(observable, oldValue, newValue));
            iptPagamentoTrocoPara.setVisible(false);
            iptValorTroco.setVisible(false);
            cbTroco.selectedProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$31(observable, oldValue, newValue));
            iptPagamentoTaxaEntrega.textProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$34(observable, oldValue, newValue));
            iptAcrescimoPercentual.textProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$36(observable, oldValue, newValue));
            iptAcrescimo.textProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$39(observable, oldValue, newValue));
            iptDesconto.textProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$41(observable, oldValue, newValue));
            iptDescontoPercentual.textProperty().addListener((observable, oldValue, newValue) -> _lambda$createListeners$42(observable, oldValue, newValue));
        }
    }
}
