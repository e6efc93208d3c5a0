package com.obdanix.controller;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javafx.fxml.Initializable;

/**
 * pedidoCorrente is static, so every instance of this controller shares the same current order.
 */
public class PedidoBalcaoController implements Initializable {

    public static Pedido pedidoCorrente;

    /**
     * Prints each destination list split into one ticket per subgroup. Each list must be
     * non-empty, because its first item decides the printer and the secondary destination.
     */
    private void imprimirAgrupadoPorSugGrupoOuFamilia(List<List<Pedido_Impressao>> listas, Pedido pedido, Map mapa) {
        System.out.println("IMPRIMINDO AGRUPADO POR SUBGRUPO");
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> itens : listas) {
                // Items are grouped by subgroup value, so each subgroup gets its own printout.
                // groupingBy gives no order among groups, and a null subgroup makes the collector
                // throw. That throw is caught below and reported as an unconfigured printer.
                Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = itens.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();
                for (List<Pedido_Impressao> grupo : pedidosAgrupadosPorSubGrupo) {
                    // A group's printer comes from its first item. Items in one subgroup with
                    // different destinations all print on that first item's printer.
                    printerCur = grupo.get(0).getDestino();
                    pedidosAgrupadosPorSubGrupo = new ArrayList<List<Pedido_Impressao>>();
                    // If no configured printer has an origin matching the destination, this blank
                    // Impressora is kept. Its tipo is then read on the next check.
                    impre = new Impressora();
                    for (Impressora imp : SessaoController.impressoras) {
                        if (imp.getOrigem().equalsIgnoreCase(printerCur)) {
                            impre = imp;
                            break;
                        }
                    }
                    // Type "1" sends plain text through ComprovantesFactory. Any other type
                    // renders a report through RelatorioUtil.
                    if (impre.getTipo().equals("1")) {
                        System.out.println("\tIMPRIMINDO MODO TEXTO");
                        StringBuilder sb = new StringBuilder();
                        grupo.forEach(pp -> {
                            sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                            // A message line is added only when the message is non-empty. Every
                            // "||" is removed from it first, and the line is indented with a tab.
                            if (pp.getMensagem().length() > 0) {
                                sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                            }
                        });
                        // By default the receipt shows the order id. When the company works with
                        // sequential delivery numbers and one is set, that number is shown
                        // instead.
                        String numPedido = pedido.getId_pedido().toString();
                        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                            if (pedido.getNumero_pedido() != null) {
                                numPedido = pedido.getNumero_pedido().toString();
                            }
                        }
                        ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");
                        // The secondary copy is sent only when replicated printing is on and the
                        // secondary destination is not "NAO IMPRIMIR". The same text is reused for
                        // it.
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !grupo.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                            ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                        }
                    } else {
                        System.out.println("\tIMPRIMINDO MODO GRÁFICO");
                        // The complete production layout applies only when the company parameter
                        // asks for it and the order is not a pickup. This check reads the static
                        // pedidoCorrente field, not the pedido argument.
                        if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                            RelatorioUtil.imprimirDireto(mapa, grupo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !grupo.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(grupo.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, grupo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            }
                        } else {
                            RelatorioUtil.imprimirDireto(mapa, grupo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !grupo.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(grupo.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, grupo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            }
                        }
                    }
                }
                pedidosAgrupadosPorSubGrupo.clear();
            }
        } catch (Exception e) {
            // One failure ends the whole loop, so no later group or list is printed. The message
            // names the last destination tried.
            e.printStackTrace();
            SessaoController.windowsMensagens.error("Atenção!!!", "A Impressora " + printerCur + " não está configurada!");
        }
    }

    /**
     * Prints each destination list as a single ticket on the printer matched to its first item's
     * destination. Lists whose destination is "NÃO IMPRIMIR" are skipped.
     */
    private void imprimirTudoJunto(List<List<Pedido_Impressao>> listas, Pedido pedido, Map mapa) {
        System.out.println("IMPRIMINDO TUDO JUNTO");
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> itens : listas) {
                printerCur = itens.get(0).getDestino();
                impre = new Impressora();
                if (!printerCur.equalsIgnoreCase("NÃO IMPRIMIR")) {
                    for (Impressora imp : SessaoController.impressoras) {
                        if (imp.getOrigem().equalsIgnoreCase(itens.get(0).getDestino())) {
                            impre = imp;
                            break;
                        }
                    }
                    // This checks tipo for null before comparing it, so an unmatched destination
                    // falls through to graphic mode instead of throwing.
                    if (impre.getTipo() != null && impre.getTipo().equals("1")) {
                        System.out.println("\tIMPRIMINDO MODO TEXTO");
                        StringBuilder sb = new StringBuilder();
                        itens.forEach(pp -> {
                            sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                            if (pp.getMensagem().length() > 0) {
                                sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                            }
                        });
                        String numPedido = pedido.getId_pedido().toString();
                        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                            if (pedido.getNumero_pedido() != null) {
                                numPedido = pedido.getNumero_pedido().toString();
                            } else {
                                numPedido = pedido.getId_pedido().toString();
                            }
                        }
                        ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !itens.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                            ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                        }
                    } else {
                        System.out.println("\tIMPRIMINDO MODO GRAFICO");
                        if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                            RelatorioUtil.imprimirDireto(mapa, itens, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !itens.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, itens, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            }
                        } else {
                            RelatorioUtil.imprimirDireto(mapa, itens, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !itens.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, itens, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Unlike the grouped variant, a failure here is only logged, and the user sees no
            // message.
            e.printStackTrace();
        }
    }
    
    /**
     * Runs only when the local kitchen-delivery printing flag is on. It builds the report
     * parameters from the given order before printing the production items.
     */
    public void imprimirDeliveryCozinha(Pedido pedidoCorrente) {
        if (SessaoController.parametrosLocais.getImprimirCozinhaDelivery()) {
            Map mapa = new HashMap<>();
            mapa = RelatorioUtil.criarParametrosDeImpressao(pedidoCorrente, mapa);
            imprimeItensNaProducao(mapa, pedidoCorrente);
        }
    }

}
