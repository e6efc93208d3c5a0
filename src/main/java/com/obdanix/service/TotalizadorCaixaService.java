/*
 * Builds the data for one cash register's closing email as a map of string keys to display
 * strings. Every value comes from aggregate SQL against caixa_item, pedido, pedido_item and
 * fechamento_caixa, each query filtered by the register's id. Values are either a BigDecimal
 * rendered with toString or a ready-made HTML table. The work depends on static session state in
 * SessaoController: the logged-in company, its parameters, the DAO services and the shared sql2o
 * connection. A comma-separated list of order ids, read midway through, decides whether the
 * product, group and attendant rankings are built, and a final query adds month-to-date totals
 * taken from today's date.
 */
package com.obdanix.service;

import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.ApuracaoFaturamento;
import com.obdanix.pojo.ProdutoCount;
import com.obdanix.pojo.TotalizadorOrigem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sql2o.Connection;

/**
 * Wraps a single register; getFechamentoCaixaEmail reads it and recomputes every figure on each
 * call, with no caching between calls.
 */
public class TotalizadorCaixaService {

    /**
     * Register whose getId_caixa value is concatenated into every query below, so it must be
     * non-null and already carry its id.
     */
    private Caixa caixa;
    /**
     * Initialised empty in the constructor, but getFechamentoCaixaEmail declares a local map of
     * the same name, fills that one and returns it, so callers never receive this field.
     */
    private Map resultado;

    public TotalizadorCaixaService(Caixa caixa) {
        this.caixa = caixa;
        resultado = new HashMap();
    }

    /**
     * Returns a new raw HashMap of string values. Totals are BigDecimal text such as "480.00", and
     * list sections are HTML tables whose headers always render even when there are no rows.
     */
    public Map getFechamentoCaixaEmail() {
        Map resultado = new HashMap();
        // Needs SessaoController.empresaLogada to be set before the call; the company's trade name
        // goes in unchanged.
        resultado.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        resultado.put("dia", OUtils.formataData(caixa.getDt_caixa()));
        // Net register total over non-reversed rows (estornado != 1): order receipts of tipo
        // Recebimento, plus advance rows, plus receivable rows, minus debit Pagamento rows, minus
        // Adiantamento rows. For example, 500 + 50 + 30 - 80 - 20 gives 480. The outer select from
        // caixa returns one row for the register, and ifnull turns a null sum into 0.
        resultado.put("totalfaturado", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull((select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.id_pedido_recebimento is not null AND ci.tipo = 'Recebimento' and ci.id_caixa = " + caixa.getId_caixa() + ") + (select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.id_adiantamento is not null and ci.id_caixa = " + caixa.getId_caixa() + ") + (select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.id_contas_receber is not null and ci.id_caixa = " + caixa.getId_caixa() + ") - (select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.tipo = 'Pagamento' and ci.tipo_movimento = 'D' and ci.id_caixa = " + caixa.getId_caixa() + ") - (select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.tipo = 'Adiantamento' and ci.id_caixa = " + caixa.getId_caixa() + "),0)  totalfaturado from caixa where id_caixa = " + caixa.getId_caixa() + "").toString());

        // Opening float: only rows matching both the opening history text and tipo Abertura are
        // summed, with no reversal filter.
        resultado.put("abertura", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.id_caixa = " + caixa.getId_caixa() + " and ci.historico = 'Abertura de Caixa' and ci.tipo = 'Abertura'").toString());
        // Sums every row linked to a receivable in this register, with no estornado condition, so
        // reversed rows count here even though totalfaturado leaves them out.
        resultado.put("notinhasrecebidas", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.id_caixa = " + caixa.getId_caixa() + " and ci.id_contas_receber is not null").toString());
        // Customer credit: non-reversed credit movements (tipo_movimento C) that carry both an
        // advance and a customer id.
        resultado.put("creditoclientes", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.id_caixa = " + caixa.getId_caixa() + " and ci.id_adiantamento is not null and ci.id_cliente is not null and ci.tipo_movimento = 'C' and ci.estornado != 1").toString());

        // Sales only: non-reversed credit movements tied to an order receipt, wrapped in ifnull so
        // a register with no sales yields 0.
        resultado.put("vendas", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull((select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.id_pedido_recebimento is not null and ci.tipo_movimento = 'C' and ci.id_caixa = " + caixa.getId_caixa() + "),0)   totalfaturado from caixa where id_caixa = " + caixa.getId_caixa() + "").toString());

        // Supplies (Suprimento) and withdrawals (Sangria) are summed over non-reversed rows; for
        // sangrias the inner ifnull alone supplies the 0.
        resultado.put("suprimentos", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull((select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.tipo = 'Suprimento' and ci.id_caixa = " + caixa.getId_caixa() + "),0)   Suprimento from caixa where id_caixa = " + caixa.getId_caixa() + "").toString());
        resultado.put("sangrias", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select (select ifnull(sum(ci.valor),0) from caixa_item ci where ci.estornado != 1 and ci.tipo = 'Sangria' and ci.id_caixa = " + caixa.getId_caixa() + ")   sangria from caixa where id_caixa = " + caixa.getId_caixa() + "").toString());

        // These three row lists are rendered as HTML tables near the end of the method. They carry
        // no estornado filter, so reversed rows are listed even though the matching totals exclude
        // them.
        List<Caixa_item> sangrias = SessaoController.defaultDao.caixaItemService.customSelect("select *  from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo = 'Sangria'");
        List<Caixa_item> pagamentos = SessaoController.defaultDao.caixaItemService.customSelect("select *  from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo = 'Pagamento'");
        List<Caixa_item> vales = SessaoController.defaultDao.caixaItemService.customSelect("select *  from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo = 'Adiantamento'");
        // Supplier payments use the same conditions as the Pagamento term subtracted in
        // totalfaturado.
        resultado.put("pagamentofornecedores", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull(sum(ci.valor),0) total from caixa_item ci where ci.estornado != 1 and ci.tipo = 'Pagamento' and ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado != 1 and ci.tipo_movimento = 'D'").toString());
        // Employee vouchers additionally require tipo_movimento D, a condition the Adiantamento
        // term in totalfaturado does not have.
        resultado.put("valesfuncionarios", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select ifnull(sum(ci.valor),0) total from caixa_item ci where ci.estornado != 1 and ci.tipo = 'Adiantamento' and ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado != 1 and ci.tipo_movimento = 'D'").toString());

        // Closing counts per payment form. This list feeds three outputs: the encerramento table,
        // the totalemcaixa sum and the moedas table.
        List<Fechamento_caixa> fechamentos = new ArrayList<>();
        fechamentos.addAll(SessaoController.defaultDao.fechamentoCaixaService.customSelect("select * from fechamento_caixa where id_caixa = " + caixa.getId_caixa(), new Fechamento_caixa()));
        StringBuilder totalizadores = new StringBuilder();
        // Columns show the stored calculated amount, the informed amount and the stored difference
        // for each form; no arithmetic is done here.
        totalizadores.append("<table style='width:100%'><thead><tr><th align='left'>Forma</th> <th align='left'>Calculado</th> <th align='left'>Informado</th> <th align='right'>Diferença</th></tr></thead><tbody>");
        for (Fechamento_caixa f : fechamentos) {
            totalizadores.append("<tr><td align='left'>").append(f.getForma_quitacao()).append("</td><td align='left'>").append(f.getValor_calculado()).append("</td><td align='left'>").append(f.getValor_informado()).append("</td><td align='right'>").append(f.getDiferenca()).append("</td></tr>");
        }
        totalizadores.append("</tbody></table>");
        resultado.put("encerramento", totalizadores.toString());

        // Receipts grouped by payment form, largest total first. sql2o fills ProdutoCount by
        // matching the column aliases descricao and total to its properties.
        List<ProdutoCount> recebimentos = new ArrayList();
        // The try-with-resources block calls close on SessaoController.con when it ends. The same
        // block shape is repeated for each direct sql2o query below.
        try (Connection con = SessaoController.con) {
            recebimentos = con.createQuery("SELECT ci.forma_quitacao descricao, SUM(ci.valor) as total FROM caixa_item ci WHERE  ci.tipo = 'Recebimento' AND ci.estornado !=  1 and ci.id_caixa = " + caixa.getId_caixa() + " GROUP BY ci.forma_quitacao ORDER BY total desc ").executeAndFetch(ProdutoCount.class);
        }
        StringBuilder recebimentosStr = new StringBuilder();
        recebimentosStr.append("<table style='width:100%'><thead><tr><th align='left'>Forma</th>  <th align='right'>Total</th></tr></thead><tbody>");
        for (ProdutoCount f : recebimentos) {
            recebimentosStr.append("<tr><td align='left'>").append(f.getDescricao()).append("</td><td align='right'>").append(f.getTotal()).append("</td></tr>");
        }
        recebimentosStr.append("</tbody></table>");
        resultado.put("recebimentos", recebimentosStr.toString());

        // Informed amounts across all forms added from zero: for example 300.00 and 150.50 give
        // "450.50". With no closing rows the value is "0".
        resultado.put("totalemcaixa", fechamentos.stream().map(m -> m.getValor_informado()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());

        // group_concat returns the ids of orders closed in this register, excluding reversed rows,
        // as text such as "12,15,18", or null when there are none. The text is spliced straight
        // into the IN (...) lists below, and an id that appears twice still matches its order only
        // once.
        String pedidos = SessaoController.defaultDao.caixaService.CustomQueryString("select (group_concat(ci.id_pedido)) as peds from caixa_item ci where ci.estornado = 0 and ci.recebimento_encerramento_conta = 1 and ci.id_caixa = " + caixa.getId_caixa());

        // Service fee summed from order items and truncated to two decimals with
        // RoundingMode.DOWN, so 12.349 becomes "12.34".
        resultado.put("taxaservico", SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(pi.taxa_servico_valor),0) taxaServico from pedido_item pi where pi.id_pedido in (" + pedidos + ")").setScale(2, RoundingMode.DOWN).toString());
        // Delivery fee, cover charge, surcharges and discounts are summed from the pedido rows of
        // the same order list; unlike taxaservico, their scale is left as the query returns it.
        resultado.put("taxaentrega", SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(pi.taxa_entrega),0) taxaServico from pedido pi where pi.id_pedido in (" + pedidos + ")").toString());
        resultado.put("couvert", SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(pi.couvert),0) taxaServico from pedido pi where pi.id_pedido in (" + pedidos + ")").toString());
        resultado.put("acrescimos", SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(pi.acrescimo),0) taxaServico from pedido pi where pi.id_pedido in (" + pedidos + ")").toString());
        resultado.put("descontos", SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("select ifnull(sum(pi.desconto),0) taxaServico from pedido pi where pi.id_pedido in (" + pedidos + ")").toString());

        // Reversal and cancellation totals cover every row of that tipo, with no estornado filter.
        resultado.put("estornos", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select (select ifnull(sum(ci.valor),0) from caixa_item ci where   ci.tipo = 'Estorno' and ci.id_caixa = " + caixa.getId_caixa() + ")  as Estorno from caixa where id_caixa = " + caixa.getId_caixa() + "").toString());
        resultado.put("cancelamentos", SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal("select (select ifnull(sum(ci.valor),0) from caixa_item ci where   ci.tipo = 'Cancelamento' and ci.id_caixa = " + caixa.getId_caixa() + ")  as Cancelamento from caixa where id_caixa = " + caixa.getId_caixa() + "").toString());

        StringBuilder totalizadoresMoeda = new StringBuilder();
        // Same closing rows as the encerramento table, but showing only each form's informed
        // value.
        totalizadoresMoeda.append("<table style='width:100%'><thead><tr><th align='left'>Forma</th>  <th align='right'>Valor</th></tr></thead><tbody>");
        for (Fechamento_caixa f : fechamentos) {
            totalizadoresMoeda.append("<tr><td align='left'>").append(f.getForma_quitacao()).append("</td><td align='right'>").append(f.getValor_informado()).append("</td></tr>");
        }
        totalizadoresMoeda.append("</tbody></table>");
        resultado.put("moedas", totalizadoresMoeda.toString());

        List<TotalizadorOrigem> origens = new ArrayList();
        try (Connection con = SessaoController.con) {
            // Non-reversed order receipts joined to their order and summed per order type
            // (tipo_pedido).
            origens = con.createQuery("select sum(ci.valor)valor,p.tipo_pedido origem from pedido p, caixa_item ci where p.id_pedido = ci.id_pedido and ci.estornado != 1 and ci.id_pedido_recebimento is not null and ci.id_caixa = " + caixa.getId_caixa() + " group by p.tipo_pedido").executeAndFetch(TotalizadorOrigem.class);
        }
        StringBuilder totalizadoresOrigem = new StringBuilder();
        totalizadoresOrigem.append("<table style='width:100%'><thead><tr><th align='left'>Forma</th>  <th align='right'>Valor</th></tr></thead><tbody>");
        for (TotalizadorOrigem f : origens) {
            // The code M prints as Mesa and D as Delivery; any other code prints as Balcão. A null
            // origem would throw NullPointerException at equals.
            totalizadoresOrigem.append("<tr><td align='left'>").append(f.getOrigem().equals("M") ? "Mesa" : f.getOrigem().equals("D") ? "Delivery" : "Balcão").append("</td><td align='right'>").append(f.getValor()).append("</td></tr>");
        }
        totalizadoresOrigem.append("</tbody></table>");
        resultado.put("origens", totalizadoresOrigem.toString());

        // The rankings run only when the order list is non-empty. When it is empty, top10produtos,
        // top10grupos and top10subgrupos are stored as empty strings, while limitprodutos,
        // topprodutosagregados and vendasPorAtendente are left out of the map entirely.
        if (!(pedidos == null || pedidos.isEmpty())) {
            List<TotalizadorOrigem> top10 = new ArrayList();
            String limit = "todos".equalsIgnoreCase(SessaoController.parametroEmpresaLogado.getImprime_produtos_mais_vendidos()) ? "9999" : SessaoController.parametroEmpresaLogado.getImprime_produtos_mais_vendidos();
            limit = limit == null || limit.isEmpty() ? "10" : limit;
            resultado.put("limitprodutos", limit);
            try (Connection con = SessaoController.con) {
                // Prints the exact ranking SQL to standard output before running it.
                System.out.println("SQL TOP 10 Produtos: select p.produto origem, sum(p.quantidade) valor from pedido_item p where p.id_pedido in (" + pedidos + ") group by p.produto order by  valor desc limit " + limit + ";");
                // Products ranked by total quantity sold; the TotalizadorOrigem aliases carry the
                // product name in origem and the quantity in valor.
                top10 = con.createQuery("select p.produto origem, sum(p.quantidade) valor from pedido_item p where p.id_pedido in (" + pedidos + ") group by p.produto order by  valor desc limit " + limit + ";").executeAndFetch(TotalizadorOrigem.class);
            }
            StringBuilder totalizadorestop10 = new StringBuilder();
            totalizadorestop10.append("<table style='width:100%'><thead><tr><thalign='left'>Produto</th>  <th align='right'>Qnt</th></tr></thead><tbody>");
            for (TotalizadorOrigem f : top10) {
                totalizadorestop10.append("<tr><td align='left' style='font-size: 11px;'>").append(f.getOrigem()).append("</td><td align='right'>").append(f.getValor()).append("</td></tr>");
            }
            totalizadorestop10.append("</tbody></table>");
            resultado.put("top10produtos", totalizadorestop10.toString());

            List<TotalizadorOrigem> top10Agregados = new ArrayList();
            try (Connection con = SessaoController.con) {
                System.out.println("SQL TOP 10 Produtos: select p.produto origem, sum(p.total) valor from pedido_item p where p.id_pedido in (" + pedidos + ") group by p.produto order by  valor desc limit " + limit + ";");
                // Same ranking but by summed item total (money) instead of quantity, with the same
                // limit. The header below still reads Qnt.
                top10Agregados = con.createQuery("select p.produto origem, sum(p.total) valor from pedido_item p where p.id_pedido in (" + pedidos + ") group by p.produto order by  valor desc limit " + limit + ";").executeAndFetch(TotalizadorOrigem.class);
            }
            StringBuilder totalizadorestopAgregados = new StringBuilder();
            totalizadorestopAgregados.append("<table style='width:100%'><thead><tr><thalign='left'>Produto</th>  <th align='right'>Qnt</th></tr></thead><tbody>");
            for (TotalizadorOrigem f : top10Agregados) {
                totalizadorestopAgregados.append("<tr><td align='left' style='font-size: 11px;'>").append(f.getOrigem()).append("</td><td align='right'>").append(f.getValor()).append("</td></tr>");
            }
            totalizadorestopAgregados.append("</tbody></table>");
            resultado.put("topprodutosagregados", totalizadorestopAgregados.toString());

        } else {
            resultado.put("top10produtos", "");
        }

        if (!(pedidos == null || pedidos.isEmpty())) {
            List<ProdutoCount> vendasPorAtendente = new ArrayList();
            // One row per item user: name uppercased, with quantity and value summed over the
            // closed orders, highest value first. The table shows only the value.
            vendasPorAtendente.addAll(SessaoController.defaultDao.produtoCountService.customSelect("select UPPER(u.usuario) descricao, sum(pi.quantidade) qnt, \n"
                    + "sum(pi.total) total from pedido p\n"
                    + "inner join pedido_item pi on p.id_pedido = pi.id_pedido\n"
                    + "inner join usuario u on pi.id_usuario = u.id_usuario\n"
                    + "where p.id_pedido in (" + pedidos + ") group by pi.id_usuario order by total desc\n", new ProdutoCount()));
            StringBuilder totalizadoresPorAtendente = new StringBuilder();
            totalizadoresPorAtendente.append("<table style='width:100%'><thead><tr><thalign='left'>Atendente</th>  <th align='right'>Qnt</th></tr></thead><tbody>");
            for (ProdutoCount f : vendasPorAtendente) {
                totalizadoresPorAtendente.append("<tr><td align='left'>").append(f.getDescricao()).append("</td><td align='right'>").append(f.getTotal()).append("</td></tr>");
            }
            totalizadoresPorAtendente.append("</tbody></table>");
            resultado.put("vendasPorAtendente", totalizadoresPorAtendente.toString());

        }

        if (!(pedidos == null || pedidos.isEmpty())) {
            List<TotalizadorOrigem> top10Grupos = new ArrayList();
            try (Connection con = SessaoController.con) {
                // Each item is mapped to its product's group through nested subselects and value
                // is summed per group. The limit is fixed at 10 and ignores the company parameter;
                // items whose product has no group fall together under a null name.
                top10Grupos = con.createQuery("select (select g.descricao from grupo g where g.id_grupo = (select gg.id_grupo from produto gg where gg.id_produto = p.id_produto)) origem, sum(p.total) valor from pedido_item p where p.id_pedido in (" + pedidos + ") group by origem order by  valor desc limit 10;").executeAndFetch(TotalizadorOrigem.class);
            }
            StringBuilder totalizadorestop10grupos = new StringBuilder();
            totalizadorestop10grupos.append("<table style='width:100%'><thead><tr><th align='left'>Grupo</th>  <th align='right'>Qnt</th></tr></thead><tbody>");
            for (TotalizadorOrigem f : top10Grupos) {
                totalizadorestop10grupos.append("<tr><td align='left'>").append(f.getOrigem()).append("</td><td align='right'>").append(f.getValor()).append("</td></tr>");
            }
            totalizadorestop10grupos.append("</tbody></table>");
            resultado.put("top10grupos", totalizadorestop10grupos.toString());
        } else {
            resultado.put("top10grupos", "");
        }

        if (!(pedidos == null || pedidos.isEmpty())) {
            List<TotalizadorOrigem> top10SubGrupos = new ArrayList();
            try (Connection con = SessaoController.con) {
                // Same as the group ranking but by subgroup, with ifnull so a null sum shows as 0.
                top10SubGrupos = con.createQuery("select (select g.descricao from subgrupo g where g.id_subgrupo = (select gg.id_subgrupo from produto gg where gg.id_produto = p.id_produto)) origem, ifnull(sum(p.total),0) valor from pedido_item p where p.id_pedido in (" + pedidos + ") group by origem order by  valor desc limit 10;").executeAndFetch(TotalizadorOrigem.class);
            }
            StringBuilder totalizadorestop10sybgrupos = new StringBuilder();
            totalizadorestop10sybgrupos.append("<table style='width:100%'><thead><tr align='left'><th>Grupo</th>  <th align='right'>Qnt</th></tr></thead><tbody>");
            for (TotalizadorOrigem f : top10SubGrupos) {
                totalizadorestop10sybgrupos.append("<tr><td align='left'>").append(f.getOrigem()).append("</td><td align='right'>").append(f.getValor()).append("</td></tr>");
            }
            totalizadorestop10sybgrupos.append("</tbody></table>");
            resultado.put("top10subgrupos", totalizadorestop10sybgrupos.toString());
        } else {
            resultado.put("top10subgrupos", "");
        }

        // Each list table is built inside its own try block with an empty catch. If rendering
        // throws, that key is simply missing from the map and the other sections are unaffected.
        try {
            StringBuilder sangriasOutput = new StringBuilder();
            sangriasOutput.append("<table style='width:100%'><thead><tr align='left'><th>Descrição</th>  <th align='right'>Valor</th></tr></thead><tbody>");
            int linha = 0;
            for (Caixa_item ci : sangrias) {
                String zebrado = "";
                // Rows at even indexes (the first, third, fifth and so on) get a grey background,
                // giving alternating shading.
                if ((linha % 2) == 0) {
                    zebrado = " style='background:#ccc' ";
                } else {
                    zebrado = "";
                }
                sangriasOutput.append("<tr ").append(zebrado).append("><td align='left'>").append(ci.getHistorico()).append("<br/><small>").append(ci.getDataHora()).append("</small>").append("</td><td align='right'>").append(ci.getValor()).append("</td></tr>");
                linha++;
            }
            sangriasOutput.append("</tbody></table>");
            resultado.put("ListSangrias", sangriasOutput.toString());
        } catch (Exception ex) {
        }

        // Supplier payment rows use the same striped layout, with history text, timestamp and
        // value per row.
        try {
            StringBuilder pagamentosOutput = new StringBuilder();
            pagamentosOutput.append("<table style='width:100%'><thead><tr align='left'><th>Descrição</th>  <th align='right'>Valor</th></tr></thead><tbody>");
            int linha = 0;
            for (Caixa_item ci : pagamentos) {
                String zebrado = "";
                if ((linha % 2) == 0) {
                    zebrado = " style='background:#ccc' ";
                } else {
                    zebrado = "";
                }
                pagamentosOutput.append("<tr ").append(zebrado).append("><td align='left'>").append(ci.getHistorico()).append("<br/><small>").append(ci.getDataHora()).append("</small>").append("</td><td align='right'>").append(ci.getValor()).append("</td></tr>");
                linha++;
            }
            pagamentosOutput.append("</tbody></table>");
            resultado.put("ListPagamentos", pagamentosOutput.toString());
        } catch (Exception ex) {
        }

        // Voucher (Adiantamento) rows use the same striped layout under ListVales.
        try {
            StringBuilder valesOutput = new StringBuilder();
            valesOutput.append("<table style='width:100%'><thead><tr align='left'><th>Descrição</th>  <th align='right'>Valor</th></tr></thead><tbody>");
            int linha = 0;
            for (Caixa_item ci : vales) {
                String zebrado = "";
                if ((linha % 2) == 0) {
                    zebrado = " style='background:#ccc' ";
                } else {
                    zebrado = "";
                }
                valesOutput.append("<tr ").append(zebrado).append("><td align='left'>").append(ci.getHistorico()).append("<br/><small>").append(ci.getDataHora()).append("</small>").append("</td><td align='right'>").append(ci.getValor()).append("</td></tr>");
                linha++;
            }
            valesOutput.append("</tbody></table>");
            resultado.put("ListVales", valesOutput.toString());
        } catch (Exception ex) {
        }

        // The month window comes from the current date, not from the register's dt_caixa, so a
        // register reported in a later month gets that later month's totals.
        String dataini = OUtils.formataDataSQL(Util.asDate(Util.primeiroDiaDoMes(new Date())));
        String datafim = OUtils.formataDataSQL(Util.asDate(Util.ultimoDiaDoMes(new Date())));

        //regra para mostrar somente o acumulado do mes

        String sql = "select c.dt_caixa dia,"
                + "ifnull((select sum(ppi.total) from pedido pp, pedido_item ppi, caixa cc, caixa_item cii where pp.id_pedido = ppi.id_pedido and cc.id_caixa = cii.id_caixa and cii.id_pedido = pp.id_pedido and cii.estornado = 0 and cii.recebimento_encerramento_conta = 1 and cc.dt_caixa >= '" + dataini + "' and cc.dt_caixa <= '" + datafim + "' and cc.dt_caixa = c.dt_caixa and pp.situcao = 'Finalizado'    group by cc.dt_caixa),0) produtos, "
                + "ifnull((select sum(ppi.taxa_servico_valor) from pedido pp, pedido_item ppi, caixa cc, caixa_item cii where pp.id_pedido = ppi.id_pedido and cc.id_caixa = cii.id_caixa and cii.id_pedido = pp.id_pedido and cii.estornado = 0 and cii.recebimento_encerramento_conta = 1 and cc.dt_caixa >= '" + dataini + "' and cc.dt_caixa <= '" + datafim + "' and cc.dt_caixa = c.dt_caixa and pp.taxa_servico > 0 and ppi.incide_taxa_servico = 1 and pp.situcao = 'Finalizado'   group by cc.dt_caixa),0) servico, "
                + "sum(p.couvert) couvert, sum(p.taxa_entrega) entrega , sum(p.acrescimo)acrescimo , sum(p.desconto) desconto,"
                + "ifnull((select sum(ci.valor) from caixa_item ci, caixa cc where cc.id_caixa = ci.id_caixa and cc.dt_caixa >= '" + dataini + "' and  cc.dt_caixa <= '" + datafim + "' and cc.tipo = 'F' and ci.tipo = 'Recebimento' and ci.id_pedido is null and cc.dt_caixa = c.dt_caixa  group by c.dt_caixa),0) adiantamentos,"
                + "sum(p.valor_recebido)+ifnull((select sum(ci.valor) from caixa_item ci, caixa cc where cc.id_caixa = ci.id_caixa and  cc.dt_caixa >= '" + dataini + "' and  cc.dt_caixa <= '" + datafim + "' and cc.tipo = 'F' and ci.tipo = 'Recebimento' and ci.id_pedido is null  and cc.dt_caixa = c.dt_caixa  group by c.dt_caixa),0) total "
                + "   from pedido p, caixa c, caixa_item ci where p.id_pedido = ci.id_pedido and c.id_caixa = ci.id_caixa and ci.estornado = 0 and ci.recebimento_encerramento_conta  = 1 and c.dt_caixa >= '" + dataini + "' and c.dt_caixa <= '" + datafim + "' and p.situcao = 'Finalizado'   group by dia";

        // The query returns one row per register date in the window. produtos sums the item totals
        // of finalized orders closed in that day's registers. servico sums service fees on items
        // with incide_taxa_servico, for orders with taxa_servico > 0. couvert, entrega, acrescimo
        // and desconto are summed from pedido. adiantamentos adds Recebimento rows without an
        // order from registers of tipo F, and total adds valor_recebido to those advances.
        System.out.println("SQL: " + sql);

        List<ApuracaoFaturamento> apuracao = new ArrayList();
        try (Connection con = SessaoController.con) {
            // The fetch fills ApuracaoFaturamento by column alias: dia, produtos, servico,
            // couvert, entrega, acrescimo, desconto, adiantamentos and total.
            apuracao = con.createQuery(sql).executeAndFetch(ApuracaoFaturamento.class);
        }

        // With no day rows, one synthetic row built from BigDecimal constants is added. The
        // monthly keys below are then summed from that row instead of starting from an empty
        // stream.
        if (apuracao.isEmpty()) {
            apuracao.add(new ApuracaoFaturamento(new Date(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.TEN, BigDecimal.ONE));
        }
        // Each monthly key adds one field over all day rows from zero: for example, day totals of
        // 1000.00 and 850.50 give "1850.50".
        resultado.put("faturamentomes", apuracao.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("produtomes", apuracao.stream().map(m -> m.getProdutos()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("taxaservicomes", apuracao.stream().map(m -> m.getServico()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("couvertmes", apuracao.stream().map(m -> m.getCouvert()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("entregames", apuracao.stream().map(m -> m.getEntrega()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("descontomes", apuracao.stream().map(m -> m.getDesconto()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("acrescimomes", apuracao.stream().map(m -> m.getAcrescimo()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());
        resultado.put("adiantamentomes", apuracao.stream().map(m -> m.getAdiantamentos()).reduce(BigDecimal.ZERO, BigDecimal::add).toString());

        // Returns the local map built above, not the field set in the constructor.
        return resultado;
    }
}
