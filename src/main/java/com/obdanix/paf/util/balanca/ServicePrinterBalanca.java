/*
 * Prints order tickets for lists of Pedido_Impressao items, each list going to the printer found
 * for its first item's destination. Every method looks up an Impressora through
 * OUtils.procurarImpressora and then takes one of two paths. When the printer's tipo is "1", it
 * builds a plain text block for ComprovantesFactory.comprovantePedido. Otherwise it fills a
 * parameter map from SessaoController session state and renders the IMPRESSAO_PEDIDO report
 * through RelatorioUtil.imprimirDestino2, optionally a second time on a secondary printer. The
 * three methods differ only in how they split a list: one ticket per list, one per subgroup, or
 * one per item.
 */
package com.obdanix.paf.util.balanca;

import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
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

import javafx.scene.layout.Region;
import javafx.stage.Window;

public class ServicePrinterBalanca {

    private Region region;
    private Window window;

    public ServicePrinterBalanca(Region region, Window window) {
        this.region = region;
        this.window = window;
    }

    /**
     * Imprime cada lista de pedidas em um unico comprovante no seu destino
     */
    public void imprimirTudoJunto(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns) {
        // Each inner list must be non-empty, because its first element picks the printer for the
        // whole list. An empty list throws at lp.get(0), and the catch below then skips every list
        // after it.
        Map parametros = null;
        Impressora impre = null;
        String printerCur = "";
        try {

            for (List<Pedido_Impressao> lp : Lprods) {

                // printerCur is kept outside the loop so the catch can name the last destination
                // that was tried.
                printerCur = lp.get(0).getDestino();
                impre = OUtils.procurarImpressora(printerCur);
                if ("1".equals(impre.getTipo())) {
                    // The quantity is left-aligned in 6 columns and the product in 25. For
                    // example, quantity 2 and product "Suco" give "2", five spaces, one space,
                    // "Suco" plus 21 spaces, then a newline. Quantities keep their current scale
                    // here, because the scale trim below runs only on the report path.
                    String format = "%1$-6s %2$-25s\n";
                    StringBuilder sb = new StringBuilder();
                    lp.forEach(pp -> {
                        sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                        // An item's non-empty message is printed on its own line under the item. A
                        // null message throws and ends up in the catch.
                        if (pp.getMensagem().length() > 0) {
                            sb.append(pp.getMensagem()).append("\n");
                        }
                    });
                    // The whole list becomes one text ticket, passed with the fixed label "Conta"
                    // and an empty last argument.
                    ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", "");
                } else {
                    // A fresh map is built for each list, so the "impressora" and "senha" keys,
                    // which are set only under configuration flags, do not carry over from an
                    // earlier list.
                    parametros = new HashMap<>();
                    parametros.put("pedido", "");
                    parametros.put("pMesa", mesa);
                    parametros.put("pComanda", comanda);
                    // The attendant's name comes from static session state. If garconCorrente is
                    // null, the call throws and is handled by the catch.
                    parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                    String cliente = "";
                    parametros.put("pConsumidor", cliente);

                    if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
                        // Shows the printer lookup on the ticket as "Cadastro: <name>\n Config:
                        // <origem>\nImpressora: <name>".
                        parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
                    }
                    // This only logs the problem: printing still goes ahead with the missing name.
                    if (impre.getImpressora() == null || impre.getImpressora().isEmpty()) {
                        LogUtils.error("CHEGOU NULO NA IMPRESSORA (CADASTRO PRODUTO : " + printerCur + ") (REFERENCIA IMPRESSORAS : " + impre.getImpressora() + ") ");
                    }

                    String heigth = "";
                    // Builds one newline per configured top line, so 3 gives "\n\n\n" and 0 gives
                    // an empty string.
                    for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                        heigth = heigth + "\n";
                    }
                    parametros.put("heigth", heigth);
                    if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
                        String senha = "";
                        // The "senha" parameter holds only the label text.
                        senha += "Senha: ";
                        parametros.put("senha", senha);
                    }

                    for (Pedido_Impressao pi : lp) {
                        // Quantities that OUtils.isInteiro accepts are trimmed, for example 3.000
                        // to 3. setScale(0) without a rounding mode throws ArithmeticException if
                        // any fraction would be lost. The new value is written into the caller's
                        // objects.
                        if (OUtils.isInteiro(pi.getQuantidade())) {
                            pi.setQuantidade(pi.getQuantidade().setScale(0));
                        }
                    }

                    RelatorioUtil.imprimirDestino2(parametros, lp, impre.getImpressora(),
                            Impressoes.IMPRESSAO_PEDIDO.getPath());
                    // The replicated copy reuses the same map and list. "NAO IMPRIMIR" turns it
                    // off for a list. A null secondary destination throws here and is handled by
                    // the catch.
                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()
                            && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                        Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                        RelatorioUtil.imprimirDestino2(parametros, lp, impres.getImpressora(),
                                Impressoes.IMPRESSAO_PEDIDO.getPath());
                    }
                }

            }
        } catch (Exception e) {
            // Any failure stops all remaining lists. The message always blames the configuration
            // of printerCur, whatever the real cause was.
            LogUtils.error(e);
            SessaoController.windowsMensagens.error("Erro", "A Impressora " + printerCur + " não está configurada!");
        }

    }

    public void imprimirItensAgrupados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns) {
        Map parametros = null;
        Impressora impre;
        String printerCur = "";
        try {

            for (List<Pedido_Impressao> lp : Lprods) {

                // Splits the list by subgroup and prints one ticket per subgroup. The groups come
                // from a map with no defined order, so their print order is not fixed. A null
                // subgroup makes groupingBy throw NullPointerException.
                Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = lp.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();
                for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
                    // The printer is chosen by the subgroup's first item, so every item in that
                    // subgroup prints there even if its own destination differs.
                    printerCur = lps.get(0).getDestino();

                    pedidosAgrupadosPorSubGrupo = new ArrayList<>();
                    impre = OUtils.procurarImpressora(printerCur);
                    if ("1".equals(impre.getTipo())) {
                        String format = "%1$-6s %2$-25s\n";
                        StringBuilder sb = new StringBuilder();
                        lps.forEach(pp -> {
                            sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                            if (pp.getMensagem().length() > 0) {
                                sb.append(pp.getMensagem()).append("\n");
                            }
                        });
                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", "");
                    } else {
                        parametros = new HashMap<>();
                        parametros.put("pedido", "");
                        parametros.put("pMesa", mesa);
                        parametros.put("pComanda", comanda);
                        parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                        String cliente = "";

                        parametros.put("pConsumidor", cliente);
                        if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
                            parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
                        }
                        String heigth = "";
                        for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                            heigth = heigth + "\n";
                        }
                        parametros.put("heigth", heigth);
                        parametros.put("heigth", heigth);
                        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
                            String senha = "";
                            senha += "Senha: ";
                            parametros.put("senha", senha);
                        }
                        for (Pedido_Impressao pi : lps) {
                            if (OUtils.isInteiro(pi.getQuantidade())) {
                                pi.setQuantidade(pi.getQuantidade().setScale(0));
                            }
                        }
                        RelatorioUtil.imprimirDestino2(parametros, lps, impre.getImpressora(),
                                Impressoes.IMPRESSAO_PEDIDO.getPath());
                        // Whether to replicate, and where, is also decided by the subgroup's first
                        // item.
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()
                                && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                            Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
                            RelatorioUtil.imprimirDestino2(parametros, lps, impres.getImpressora(),
                                    Impressoes.IMPRESSAO_PEDIDO.getPath());
                        }
                        parametros = null;
                    }
                }
                pedidosAgrupadosPorSubGrupo.clear();
            }

        } catch (Exception e) {
            // The first failure ends processing of every remaining list and subgroup.
            LogUtils.error(e);
            SessaoController.windowsMensagens.error("Erro", "A Impressora " + printerCur + " não está configurada!");

        }

    }

    /**
     * Imprime pedidas sem agrupar com outras pedidas
     */
    public void imprimirItensSeparados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns) {
        List<Pedido_Impressao> ptempo = null;
        Map parametros = new HashMap();
        Impressora impre = null;
        String printerCur = "";
        try {

            for (List<Pedido_Impressao> lp : Lprods) {
                ptempo = new ArrayList<>();
                printerCur = lp.get(0).getDestino();
                impre = OUtils.procurarImpressora(printerCur);
                // On the text path each item becomes its own ticket, built with the same
                // 6/25-column line as the other methods.
                if ("1".equals(impre.getTipo())) {
                    String format = "%1$-6s %2$-25s\n";
                    for (Pedido_Impressao pp : lp) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                        if (pp.getMensagem().length() > 0) {
                            sb.append(pp.getMensagem()).append("\n");
                        }

                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", "");
                    }
                } else {
                    // On the report path each item is wrapped in a one-element list with its own
                    // parameter map, so each item is printed as a separate report.
                    for (Pedido_Impressao pi : lp) {

                        parametros.put("pedido", "");
                        ptempo = new ArrayList<>();
                        ptempo.add(pi);
                        parametros = new HashMap<>();
                        parametros.put("pMesa", mesa);
                        parametros.put("pComanda", comanda);
                        parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
                        String cliente = "";
                        parametros.put("pConsumidor", cliente);
                        if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
                            parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\nConfig: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
                        }
                        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
                            String senha = "";
                            senha += "Senha: ";
                            parametros.put("senha", senha);
                        }

                        String heigth = "";
                        for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                            heigth = heigth + "\n";
                        }
                        parametros.put("heigth", heigth);

                        // ptempo holds only the current item, so this trims that item's quantity
                        // alone.
                        for (Pedido_Impressao pii : ptempo) {
                            if (OUtils.isInteiro(pii.getQuantidade())) {
                                pii.setQuantidade(pii.getQuantidade().setScale(0));
                            }
                        }

                        RelatorioUtil.imprimirDestino2(parametros, ptempo, impre.getImpressora(),
                                Impressoes.IMPRESSAO_PEDIDO.getPath());
                        // Replication is checked per item here, whereas the other methods check it
                        // per group.
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()
                                && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                            RelatorioUtil.imprimirDestino2(parametros, ptempo, impres.getImpressora(),
                                    Impressoes.IMPRESSAO_PEDIDO.getPath());
                        }
                    }
                }
                ptempo.clear();
            }

        } catch (Exception e) {
            // As in the other methods, a failure on one item skips all items and lists after it.
            LogUtils.error(e);
            SessaoController.windowsMensagens.error("Erro", "A Impressora " + printerCur + " não está configurada!");

        }

    }
}
