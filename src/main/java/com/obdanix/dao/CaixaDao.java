/*
 * Records cash-register movements and derives register totals and reports from them, reading all
 * session state (current register, logged company and user, local terminal) from SessaoController
 * statics and writing through its defaultDao services. Movements are rows in caixa_item; after
 * inserting one, ProcessaValoresDoCaixa rewrites total_entradas, total_saidas and saldo on the
 * caixa row in that order. Other paths create a tipo 'L' caixa that carries the previous one's
 * saldo forward, and build a report map over tipo 'F' registers in a date range. A separate
 * self-service flow uses validarCaixaAutomatico to keep one open register per day (closing it
 * through fecharCaixa, opening one through abrirCaixa) and criarFinanceiro to book a payment as a
 * pedido_recebimento, a caixa_item against SessaoController.caixaCorrente and, for card payments,
 * a card movement.
 */
package com.obdanix.dao;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.AdiantamentoPojo;
import com.obdanix.pojo.ProdutoCount;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.sql2o.Connection;

/**
 * Holds no fields of its own, so every call depends on SessaoController having been filled
 * (defaultDao, empresaLogada, caixaCorrente, parametrosLocais) before it runs.
 */
public class CaixaDao {

    /**
     * Builds a new register that inherits every item of the session's current register plus the
     * items on the argument. The caixa is inserted first so its generated id exists, then each
     * collected item is inserted under that id, the user's caixa_corrente is pointed at it, and
     * totals are recomputed. If any step throws, the steps after it are skipped and the caixa is
     * returned as it stands at that point.
     */
    public Caixa InserirCaixa(Caixa caixa) {

        try {
            // Reads items of SessaoController.caixaCorrente, not of the argument, so the session
            // must already hold a current register.
            List<Caixa_item> itensCaixa = SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_caixa =" + SessaoController.caixaCorrente.getId_caixa(), new Caixa_item());
            itensCaixa.addAll(caixa.getCaixaItemList());
            // The returned object carries the generated id, which the item loop below relies on;
            // inserting items before this line would leave them without a valid id_caixa.
            caixa = SessaoController.defaultDao.caixaService.insert(caixa);
            for (Caixa_item ci : itensCaixa) {
                // Items taken from the old register get the new id and are inserted again, so the
                // new register starts with the old register's movements as its own.
                ci.setId_caixa(caixa.getId_caixa());
                SessaoController.defaultDao.caixaItemService.insert(ci);
            }

            SessaoController.defaultDao.usuarioService.CustomMerge("update usuario set caixa_corrente = " + caixa.getId_caixa() + " where id_usuario = " + caixa.getId_usuario());
            // Runs only after all items are stored, because the totals are SQL sums over
            // caixa_item.
            ProcessaValoresDoCaixa(caixa);

        } catch (Exception e) {
        }

        return caixa;
    }

    /**
     * Order matters: atualizarSaldo computes saldo from the total_entradas and total_saidas
     * columns, so it must run after both have been rewritten or it would use the previous totals.
     */
    public void ProcessaValoresDoCaixa(Caixa caixa) {
        atualizarEntradas(caixa);
        atualizarSaidas(caixa);
        atualizarSaldo(caixa);
    }

    /**
     * Same three steps applied to SessaoController.caixaCorrente, which must be non-null.
     */
    public void ProcessaValoresDoCaixaCorrente() {
        atualizarEntradas(SessaoController.caixaCorrente);
        atualizarSaidas(SessaoController.caixaCorrente);
        atualizarSaldo(SessaoController.caixaCorrente);
    }

    /**
     * Stores the sum of valor over items with tipo_movimento 'C'; ifnull turns a register without
     * such items into 0 instead of NULL. Example: items C 100, C 50, D 30 give total_entradas 150.
     */
    public void atualizarEntradas(Caixa caixa) {
        String sql = "update caixa set total_entradas = "
                + "(select ifnull(sum(valor),0) entradas from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo_movimento = 'C') "
                + "where id_caixa = " + caixa.getId_caixa();
        SessaoController.defaultDao.usuarioService.CustomMerge(sql);
    }

    /**
     * Same computation for tipo_movimento 'D'; with the items above total_saidas becomes 30.
     */
    public void atualizarSaidas(Caixa caixa) {
        String sql = "update caixa set total_saidas = "
                + "(select ifnull(sum(valor),0) entradas from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo_movimento = 'D') "
                + "where id_caixa = " + caixa.getId_caixa();
        SessaoController.defaultDao.usuarioService.CustomMerge(sql);
    }

    public void atualizarSaldo(Caixa caixa) {

        String query = "select (select sum(valor) valor from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo_movimento = 'C' )"
                + "-(select ifnull(sum(valor),0) valor from caixa_item where id_caixa = " + caixa.getId_caixa() + " and tipo_movimento = 'D') as saldo "
                + "\tfrom caixa_item where id_Caixa = " + caixa.getId_caixa()
                + "\tgroup by saldo;";

        // saldo is derived from the two stored columns, not from caixa_item directly: with the
        // example totals, 150 - 30 = 120.
        String query2 = "update caixa set saldo = (total_entradas - total_saidas) where id_caixa = " + caixa.getId_caixa();

        SessaoController.defaultDao.usuarioService.CustomMerge(query2);

    }

    /**
     * Returns the tipo 'L' register of the logged company dated on or after the given day. When
     * none exists, it takes the 'L' register with the highest id and opens a new one for that day
     * whose balance starts at the previous saldo, plus a 'C' item carrying that amount; with no
     * earlier register at all it returns null. Example: previous saldo 500 gives a new register
     * with a single 500 credit item.
     */
    public Caixa verificaExisteLivroCaixa(Date data) {
        StringBuilder sb = new StringBuilder().append("Select * from Caixa ")
                .append("where dt_caixa >= '").append(DataUtil.toDateYYYYMMDD(data))
                .append("' and tipo = 'L' and id_empresa = ").append(SessaoController.empresaLogada.getId_empresa());

        Caixa livroCaixa;
        livroCaixa = SessaoController.defaultDao.caixaService.getByIDCustomQuery(sb.toString(), new Caixa());
        // getByIDCustomQuery yields null when no row matches, which selects the creation branch.
        if (livroCaixa == null) {
            Caixa caixaAnterior = SessaoController.defaultDao.caixaService.getByID(SessaoController.defaultDao.caixaDao.ultimoLivroCaixa(), new Caixa());

            if (caixaAnterior == null) {
                return null;
            } else {
                livroCaixa = new Caixa(SessaoController.empresaLogada.getId_empresa(),
                        data, null, caixaAnterior.getSaldo(), BigDecimal.ZERO, SessaoController.usuarioCorrente.getId_usuario(),
                        caixaAnterior.getSaldo(), "L");

                livroCaixa = SessaoController.defaultDao.caixaService.insert(livroCaixa);
                // The transfer item is stamped with the current moment rather than with the
                // requested date.
                Caixa_item itemTransferencia = new Caixa_item(livroCaixa.getId_caixa(), "Transferencia do saldo anterior.", caixaAnterior.getSaldo(),
                        "C", new Date());
                // hora is set separately from the constructor's date argument.
                itemTransferencia.setHora(new Date());
                SessaoController.defaultDao.caixaItemService.insert(itemTransferencia);
                return livroCaixa;
            }

        } else {
            return livroCaixa;
        }

    }

    /**
     * Items whose tipo is NULL are excluded from the list.
     */
    public List<Caixa_item> listarItensDoCaixa(Integer idCaixa) {
        String sql = "select * from caixa_item where id_caixa= " + idCaixa + " and tipo is not null";
        return SessaoController.defaultDao.caixaItemService.customSelect(sql, new Caixa_item());
    }

    /**
     * Maximum id over every tipo 'L' register, with no company filter.
     */
    public Integer ultimoLivroCaixa() {
        String sql = "select max(id_caixa) total from Caixa where tipo='L'";
        return SessaoController.defaultDao.caixaService.CustomQueryInteger(sql);
    }

    /**
     * Withdrawal: the caller's item is mutated to point at the register, typed 'D' and given the
     * amount, then inserted and the totals recomputed. Example: totals 150/30 and a withdrawal of
     * 20 give total_saidas 50 and saldo 100.
     */
    public Caixa_item sangria(BigDecimal valor, Caixa caixa, Caixa_item ci) {
        ci.setId_caixa(caixa.getId_caixa());
        ci.setTipo_movimento("D");
        ci.setValor(valor);
        Caixa_item ci2 = SessaoController.defaultDao.caixaItemService.insert(ci);
        ProcessaValoresDoCaixa(caixa);
        return ci2;
    }

    /**
     * Deposit counterpart: the caller's item is tied to the register and typed 'C' before insert,
     * then totals are recomputed so the deposit raises total_entradas and saldo.
     */
    public Caixa_item suprimento(BigDecimal valor, Caixa caixa, Caixa_item ci) {
        ci.setId_caixa(caixa.getId_caixa());
        ci.setTipo_movimento("C");
        Caixa_item ci2 = SessaoController.defaultDao.caixaItemService.insert(ci);
        ProcessaValoresDoCaixa(caixa);
        return ci2;
    }

    /**
     * executeScalar takes the first column of the first row, so it returns the valor of an item
     * with historico 'Abertura de Caixa' in that register; with no such row the result is null and
     * zero is returned instead. The connection is closed by try-with-resources.
     */
    public BigDecimal totalDinheiro(Integer idCaixa) {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        try (Connection con = SessaoController.getCon()) {
            total = con.createQuery("select valor from caixa_item where historico = 'Abertura de Caixa' and id_caixa = :idc")
                    .addParameter("idc", idCaixa)
                    .executeScalar(BigDecimal.class);

        }
        return total == null ? new BigDecimal(BigInteger.ZERO) : total;
    }

    /**
     * Looks for the open register of this company and terminal whose observacoes is NULL, which
     * leaves out the self-service register created by abrirCaixa. When nothing matches an empty
     * Caixa is returned instead of null, so callers have to check its id.
     */
    public Caixa validarCaixaTerminal() {
        Caixa caixa = SessaoController.defaultDao.caixaService.getByIDCustomQuery("select * from caixa where id_empresa = "
                + SessaoController.empresaLogada.getId_empresa() + " and terminal = " + SessaoController.parametrosLocais.getTerminal()
                + " and situacao = 'Aberto' and observacoes is null", new Caixa());
        if (caixa == null) {
            caixa = new Caixa();
        }
        return caixa;
    }

    /**
     * Distinct periodo values of all tipo 'F' registers, sorted by that value.
     */
    public List<String> listarTurnos() {

        return SessaoController.defaultDao.caixaService.CustomQueryListString("select DISTINCT(c.periodo) from caixa c where c.tipo='F' order by 1");
    }

    /**
     * Builds the period report: selects tipo 'F' registers of the logged company with dt_caixa in
     * the inclusive range, optionally filtered by operator and turno. It gathers their items and
     * the orders those items close, then fills the map with order totals by tipo_pedido,
     * discounts, fees, product groupings, item lists by tipo and overdue payables/receivables. If
     * no register matches, it shows an alert and returns null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Map getMapByCaixas(Date dtIni, Date dtFim, Integer idOperador, String turno,
            Integer limite) {
        Map saida = new HashMap();
        // The turno filter doubles single quotes so a value containing an apostrophe stays inside
        // the SQL string literal.
        String sql = "select * from caixa c where c.tipo = 'F' and c.dt_caixa between '" + OUtils.formataDataSQL(dtIni) + "' and '" + OUtils.formataDataSQL(dtFim) + "' "
                + (idOperador != null ? " and c.id_usuario = " + idOperador : "") + (turno != null ? " and c.periodo = '" + turno.replace("'", "''") + "'" : "") + " and c.id_empresa ="
                + SessaoController.empresaLogada.getId_empresa();

        List<Caixa> caixas = SessaoController.defaultDao.caixaService.customSelect(sql, new Caixa());
        saida.put("day", OUtils.formataData(dtIni) + " a " + OUtils.formataData(dtFim));
        saida.put("qntCaixa", caixas.size());
        if (!caixas.isEmpty()) {
            // Comma-joined register ids, used in the IN clause of the payment-method query below.
            String caixasComma = caixas.stream().map(i -> i.getId_caixa().toString()).collect(Collectors.joining(", "));

            BigDecimal totalCouvert = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalCancelados = new BigDecimal(BigInteger.ZERO);

            List<Caixa_item> itensCaixa = new ArrayList();

            List<Caixa_item> sangrias = new ArrayList<>();
            List<Caixa_item> suprimentos = new ArrayList<>();
            List<Caixa_item> estornos = new ArrayList<>();
            List<Caixa_item> cancelamentos = new ArrayList<>();
            List<Caixa_item> pagamentos = new ArrayList<>();
            List<Caixa_item> adiantamentos = new ArrayList<>();

            List<Pedido> pedidos = new ArrayList<>();

            List<ProdutoCount> recebimentos = new ArrayList<>();

            // Seven queries per register: every item, then one list for each of the tipos Sangria,
            // Suprimento, Estorno, Cancelamento, Pagamento and Adiantamento.
            for (Caixa c : caixas) {
                itensCaixa.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_caixa = " + c.getId_caixa(), new Caixa_item()));
                sangrias.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where tipo = 'Sangria' and id_caixa = " + c.getId_caixa(), new Caixa_item()));
                suprimentos.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where tipo = 'Suprimento' and id_caixa = " + c.getId_caixa(), new Caixa_item()));
                estornos.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where tipo = 'Estorno' and id_caixa = " + c.getId_caixa(), new Caixa_item()));
                cancelamentos.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where tipo = 'Cancelamento' and id_caixa = " + c.getId_caixa(), new Caixa_item()));
                pagamentos.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where tipo = 'Pagamento' and id_caixa = " + c.getId_caixa(), new Caixa_item()));
                adiantamentos.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where tipo = 'Adiantamento' and id_caixa = " + c.getId_caixa(), new Caixa_item()));
            }

            List<Integer> pedidosIX = new ArrayList<>();

            // Null flags are replaced with false before the check so unboxing in the condition
            // cannot throw; only items that close an account and are not reversed contribute their
            // id_pedido.
            for (Caixa_item ci : itensCaixa) {
                ci.setRecebimento_encerramento_conta(ci.getRecebimento_encerramento_conta() == null ? false : ci.getRecebimento_encerramento_conta());
                ci.setEstornado(ci.getEstornado() == null ? false : ci.getEstornado());

                if (ci.getRecebimento_encerramento_conta() && !ci.getEstornado()) {
                    pedidosIX.add(ci.getId_pedido());
                }
            }

            // Skipped when empty because an empty IN list is invalid SQL; repeated ids in the list
            // do not repeat orders in the result.
            if (pedidosIX.size() > 0) {
                String ids = pedidosIX.stream().map(m -> m.toString()).collect(Collectors.joining(","));
                pedidos.addAll(SessaoController.defaultDao.pedidoService.customSelect("Select * from pedido where id_pedido in (" + ids + ")", new Pedido()));
            }

            // Preset to an empty list so the key exists when there are no advances or their query
            // fails.
            saida.put("vales", new ArrayList<>());
            // Only advance items that carry an id_adiantamento are looked up; their joined ids
            // feed the IN clause.
            if (adiantamentos.stream().filter(a -> a.getId_adiantamento() != null).count() > 0) {
                try {
                    String adiantamentoComma = adiantamentos.stream().filter(a -> a.getId_adiantamento() != null).map(a -> a.getId_adiantamento().toString()).collect(Collectors.joining(","));

                    String sqlAdiantamentos = "select c.nome colaborador, a.valor valor from adiantamento a\n"
                            + "inner join colaborador c on a.id_colaborador=c.id_colaborador\n"
                            + "where a.id_adiantamento in (" + adiantamentoComma + ")";

                    saida.put("vales", SessaoController.getCon()
                            .createQuery(sqlAdiantamentos)
                            .executeAndFetch(AdiantamentoPojo.class)
                    );
                } catch (Exception e) {
                    // On failure the key keeps the empty list set above and the report continues.
                    System.out.println("ERRO AO GERAR OS ADIANTADOMENTOS");
                }
            }

            // Sums non-reversed 'Recebimento' items of the selected registers per forma_quitacao.
            recebimentos.addAll(SessaoController.defaultDao.produtoCountService.customSelect("select ci.forma_quitacao descricao, sum(ci.valor) total from caixa_item ci, caixa c where c.id_caixa = ci.id_caixa and ci.tipo = 'Recebimento' and ci.estornado = 0 and c.id_caixa in (" + caixasComma + ") group by ci.forma_quitacao", new ProdutoCount()));
            saida.put("totalPorForma", recebimentos);
            // Orders of tipo_pedido 'M' contribute total_pedido to totalContas and one unit each
            // to qntContas.
            BigDecimal totalContas = pedidos.stream().filter(p -> p.getTipo_pedido().equalsIgnoreCase("M")).map(Pedido::getTotal_pedido).reduce(BigDecimal.ZERO, BigDecimal::add);
            long qntContas = pedidos.stream().filter(p -> p.getTipo_pedido().equalsIgnoreCase("M")).mapToInt(pp -> pp.getId_pedido()).count();

            saida.put("totalContas", totalContas);
            saida.put("qntContas", qntContas);

            // Orders of tipo_pedido 'B' are summed by valor_recebido instead of total_pedido.
            BigDecimal totalBalcao = pedidos.stream().filter(p -> p.getTipo_pedido().equals("B")).map(pp -> pp.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
            long qntBalcao = pedidos.stream().filter(p -> p.getTipo_pedido().equals("B")).mapToInt(pp -> pp.getId_pedido()).count();
            saida.put("totalBalcao", totalBalcao);
            saida.put("qntBalcao", qntBalcao);

            List<Pedido_item> itens = new ArrayList<>();
            // Empty string when no orders were found, which the check below uses to skip the item
            // query.
            String pedidosComma = pedidos.stream().map(c -> c.getId_pedido().toString()).collect(Collectors.joining(","));

            if (!pedidosComma.isEmpty()) {
                itens.addAll(SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido in ("
                        + pedidosComma + ");"));
            }
            // groupingBy throws on a null key, so orders without origem get "Metre" before
            // grouping; an empty origem is replaced too.
            pedidos.forEach(f -> {
                if (f.getOrigem() == null || f.getOrigem().isEmpty()) {
                    f.setOrigem("Metre");
                }
            });
            // Only the grouped lists are kept; each inner list holds the orders sharing one
            // origem.
            Collection<List<Pedido>> pedidosOrigem = pedidos.stream().collect(Collectors.groupingBy(Pedido::getOrigem)).values();

            saida.put("pedidosOrigem", pedidosOrigem);

            // Items with a null service fee are skipped rather than treated as zero; the same null
            // filtering applies to the item, discount and surcharge sums below.
            BigDecimal taxaServicos = itens.stream().filter(i -> i.getTaxa_servico_valor() != null).map(i -> i.getTaxa_servico_valor()).reduce(BigDecimal.ZERO, BigDecimal::add);

            saida.put("taxaServicos", taxaServicos);

            BigDecimal totalItens = itens.stream().filter(i -> i.getTotal() != null).map(i -> i.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal desconto = pedidos.stream().filter(p -> p.getDesconto() != null).map(pp -> pp.getDesconto()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal desconto_promocional = pedidos.stream().filter(p -> p.getDesconto_promocional() != null).map(pp -> pp.getDesconto_promocional()).reduce(BigDecimal.ZERO, BigDecimal::add);

            BigDecimal acrescimo = pedidos.stream().filter(p -> p.getAcrescimo() != null).map(pp -> pp.getAcrescimo()).reduce(BigDecimal.ZERO, BigDecimal::add);

            saida.put("totalItens", totalItens);
            saida.put("desconto", desconto);
            saida.put("desconto_promocional", desconto_promocional);
            saida.put("acrescimo", acrescimo);

            // Orders of tipo_pedido 'D' give valor_recebido and taxa_entrega sums; getRetirada
            // splits their count into qntRetiradas (true) and qntDelivery (false).
            BigDecimal totalDeliery = pedidos.stream().filter(p -> p.getTipo_pedido().equals("D")).map(pp -> pp.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal taxaEntrega = pedidos.stream().filter(p -> p.getTipo_pedido().equals("D")).map(pp -> pp.getTaxa_entrega()).reduce(BigDecimal.ZERO, BigDecimal::add);

            long qntDelivery = pedidos.stream().filter(p -> p.getTipo_pedido().equals("D") && !p.getRetirada()).mapToInt(pp -> pp.getId_pedido()).count();
            long qntRetiradas = pedidos.stream().filter(p -> p.getTipo_pedido().equals("D") && p.getRetirada()).mapToInt(pp -> pp.getId_pedido()).count();

            saida.put("totalDeliery", totalDeliery);
            saida.put("taxaEntrega", taxaEntrega);
            saida.put("qntDelivery", qntDelivery);
            saida.put("qntRetiradas", qntRetiradas);

            // Ranges starting before a fixed cutoff date total the period by valor_recebido; later
            // ranges use total_pedido.
            if (dtIni.before(OUtils.getDateString("01/03/2023"))) {

                BigDecimal totalPeriodo = pedidos.stream().map(pp -> pp.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                saida.put("totalPeriodo", totalPeriodo);
            } else {
                BigDecimal totalPeriodo = pedidos.stream().map(pp -> pp.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                saida.put("totalPeriodo", totalPeriodo);
            }

            totalCouvert = pedidos.stream().filter(p -> p.getCouvert() != null).map(p -> p.getCouvert()).reduce(BigDecimal.ZERO, BigDecimal::add);
            saida.put("totalCouvert", totalCouvert);

            // Sum of numero_pessoas over all closed orders.
            int numPessoas = pedidos.stream().mapToInt(pp -> pp.getNumero_pessoas()).sum();
            saida.put("numPessoas", numPessoas);

            // With no reversals the value is 0.00 at scale 2; otherwise the item values are
            // summed. Cancellations follow the same rule below.
            if (!estornos.isEmpty()) {
                BigDecimal estornoValor = estornos.stream().map(m -> m.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
                saida.put("estornoValor", estornoValor);
            } else {
                saida.put("estornoValor", new BigDecimal("0.00"));
            }
            if (!cancelamentos.isEmpty()) {
                BigDecimal cancelamentoValor = cancelamentos.stream().map(m -> m.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
                saida.put("cancelamentoValor", cancelamentoValor);
            } else {
                saida.put("cancelamentoValor", new BigDecimal("0.00"));
            }

            // When the closed orders have no items, the four grouping keys are set to empty lists
            // in the else branch so the map always contains them.
            String itensComma = itens.stream().map(i -> i.getId_pedido_item().toString()).collect(Collectors.joining(","));

            if (itensComma.length() > 0) {
                List<ProdutoCount> porGrupo = new ArrayList<>();
                porGrupo.addAll(SessaoController.defaultDao.produtoCountService.customSelect("select g.descricao descricao,  sum(pi.quantidade) qnt, sum(pi.total) total from pedido_item pi, produto p, grupo g where pi.id_produto = p.id_produto and p.id_grupo = g.id_grupo and pi.id_pedido_item in (" + itensComma + ") group by g.descricao;", new ProdutoCount()));
                saida.put("grupo", porGrupo);

                List<ProdutoCount> porSubGrupo = new ArrayList<>();
                porSubGrupo.addAll(SessaoController.defaultDao.produtoCountService.customSelect("select g.descricao descricao,  sum(pi.quantidade) qnt, sum(pi.total) total from pedido_item pi, produto p, subgrupo g where pi.id_produto = p.id_produto and p.id_subgrupo = g.id_subgrupo and pi.id_pedido_item in (" + itensComma + ") group by g.descricao;", new ProdutoCount()));
                saida.put("subgrupo", porSubGrupo);

                List<ProdutoCount> ranking = new ArrayList<>();
                // Groups by product description ordered by quantity descending; a limite above
                // zero adds a LIMIT, zero or less returns every product.
                ranking.addAll(SessaoController.defaultDao.produtoCountService.customSelect("select pi.produto descricao,  sum(pi.quantidade) qnt, sum(pi.total) total from pedido_item pi, produto p where pi.id_produto = p.id_produto and pi.id_pedido_item in (" + itensComma + ")  group by descricao order by qnt desc " + (limite > 0 ? " limit " + limite : ""), new ProdutoCount()));
                saida.put("ranking", ranking);

                // Attributes item quantities and totals to the user stored on each item, over all
                // items of the closed orders.
                List<ProdutoCount> vendasPorAtendente = new ArrayList<>();
                vendasPorAtendente.addAll(SessaoController.defaultDao.produtoCountService.customSelect("select UPPER(u.usuario) descricao, sum(pi.quantidade) qnt, \n"
                        + "sum(pi.total) total from pedido p\n" +
                        "inner join pedido_item pi on p.id_pedido = pi.id_pedido\n" +
                        "inner join usuario u on pi.id_usuario = u.id_usuario\n" +
                        "where p.id_pedido in (" + pedidosComma + ")\n" +
                        "group by pi.id_usuario",
                        new ProdutoCount()));
                saida.put("vendasPorAtendente", vendasPorAtendente);

            } else {
                saida.put("grupo", new ArrayList<>());
                saida.put("subgrupo", new ArrayList<>());
                saida.put("ranking", new ArrayList<>());
                saida.put("vendasPorAtendente", new ArrayList<>());
            }
            saida.put("sangrias", sangrias);
            saida.put("suprimentos", suprimentos);
            saida.put("pagamentos", pagamentos);
            saida.put("estornos", estornos);
            saida.put("cancelamentos", cancelamentos);
            saida.put("descontos", cancelamentos);
            saida.put("adiantamentos", adiantamentos);

            List<ProdutoCount> contasPagarVencidas = new ArrayList<>();
            List<ProdutoCount> contasReceberVencidas = new ArrayList<>();

            // Overdue payables and receivables are filtered only by company and situacao
            // 'Vencido', not by the report period or registers, and are grouped by name and due
            // date.
            contasPagarVencidas = SessaoController.defaultDao.produtoCountService.customSelect("select f.nome descricao, cp.dt_vencimento data, sum(cp.valor) total "
                    + "from contas_pagar cp, fornecedor f where cp.id_fornecedor = f.id_fornecedor and cp.situacao = 'Vencido'  "
                    + "and cp.id_empresa =" + SessaoController.empresaLogada.getId_empresa() + " "
                    + "group by f.nome ,cp.dt_vencimento ", new ProdutoCount());

            contasReceberVencidas = SessaoController.defaultDao.produtoCountService.customSelect("select f.nome descricao, cp.dt_vencimento data, sum(cp.valor) total "
                    + "from contas_receber cp, cliente f where cp.id_cliente = f.id_cliente and cp.situacao = 'Vencido' "
                    + "and cp.id_empresa=" + SessaoController.empresaLogada.getId_empresa() + " "
                    + "group by f.nome ,cp.dt_vencimento ;", new ProdutoCount());

            saida.put("pagamentosVencidas", contasPagarVencidas);
            saida.put("recebimentosVencidas", contasReceberVencidas);

            return saida;
        } else {
            // Callers must handle the null result for a period without registers.
            Mensagem.mensagemAlerta("Não houve movimento neste período!");
            return null;
        }
    }

    /**
     * Returns a table to its free state: zero value, no comandas or orders, reservation data and
     * credit cleared, then logs the table number and merges it.
     */
    public void liberaMesa(Mesa m) {
        m.setSituacao("Livre");
        m.setValor_total(BigDecimal.ZERO);
        m.setComandas(null);
        m.setPedido(null);
        m.setPedido_corrente(null);
        m.setReserva(Boolean.FALSE);
        m.setData_reserva(null);
        m.setHora_reserva(null);
        m.setId_cliente_reserva(null);
        m.setTempo_tolerancia(null);
        m.setCredito(null);
        m.setNome(null);
        LogUtils.info("Liberei a mesa: " + m.getNumero_mesa());
        SessaoController.defaultDao.mesaService.merge(m);
    }

    /**
     * Marks, for the given register, the item that has the highest id_caixa_item among all items
     * of its order (across every register) as closing the account, if it is an unreversed
     * 'Recebimento' in a tipo 'F' register that is not 'Aberto'. Example: order 7 has items 10 and
     * 12 here; 12 gets the flag, but if 12 is reversed nothing is flagged, since 10 is not the
     * latest. The flag is what getMapByCaixas uses to pick closed orders.
     */
    public void corrigirContasSemEncerramentoConta(Integer idCaixa) {

        SessaoController.defaultDao.caixaService.CustomMerge("UPDATE caixa_item ci\n"
                + "JOIN (\n"
                + "    SELECT MAX(id_caixa_item) AS max_id\n"
                + "    FROM caixa_item\n"
                + "    WHERE id_pedido IS NOT NULL\n"
                + "    GROUP BY id_pedido\n"
                + ") sub ON ci.id_caixa_item = sub.max_id\n"
                + "JOIN caixa c ON ci.id_caixa = c.id_caixa\n"
                + "SET ci.recebimento_encerramento_conta = 1\n"
                + "WHERE \n"
                + "    c.tipo = 'F'\n"
                + "    AND c.situacao NOT LIKE 'Aberto'\n"
                + "    AND ci.recebimento_encerramento_conta = 0\n"
                + "    AND ci.tipo = 'Recebimento'\n"
                + "    AND ci.estornado != 1"
                + " AND ci.id_caixa = " + idCaixa);

    }

    /**
     * Applies the same selection as corrigirContasSemEncerramentoConta, expressed with a
     * correlated subquery per order instead of a join; it only changes rows once the register has
     * left the 'Aberto' state, as fecharCaixa does.
     */
    public void processarEncerrarmentoCaixa(Integer id_caixa) {
        SessaoController.defaultDao.caixaService.CustomMerge("UPDATE \n"
                + "caixa_item ci SET ci.recebimento_encerramento_conta = 1\n"
                + "WHERE ci.id_caixa IN (\n"
                + "SELECT c.id_caixa\n"
                + "FROM caixa c\n"
                + "WHERE c.tipo = 'F' and c.id_caixa = " + id_caixa + " \n"
                + "AND c.situacao NOT LIKE 'Aberto'\n"
                + ")\n"
                + "AND ci.id_pedido IS NOT NULL\n"
                + "AND ci.recebimento_encerramento_conta = 0\n"
                + "AND ci.tipo = 'Recebimento'\n"
                + "AND ci.estornado != 1\n"
                + "AND ci.id_caixa_item IN (\n"
                + "SELECT MAX(id_caixa_item)\n"
                + "FROM caixa_item\n"
                + "WHERE id_pedido = ci.id_pedido\n"
                + "GROUP BY id_pedido\n"
                + ");"
        );

    }

    /**
     * Finds the open self-service register (user 1, observacoes text set by abrirCaixa). None
     * found opens one; one dated before today is closed and replaced; one dated today is reused.
     * Example: a register opened yesterday is closed and a fresh one returned.
     */
    public Caixa validarCaixaAutomatico(Date date) {
        Caixa caixa = SessaoController.defaultDao.caixaService.getByIDCustomQuery("select * from caixa c where c.tipo = 'F'  and c.id_usuario = 1 and c.situacao = 'Aberto' and c.observacoes = 'Caixa de Autopagamento!' ", new Caixa());

        if (caixa == null || caixa.getId_caixa() == null) {
            caixa = abrirCaixa();
        } else {
            // Comparison is on calendar dates only, so the time of opening is ignored.
            LocalDate dtCaixa = OUtils.toLocalDate(caixa.getDt_caixa());
            LocalDate now = LocalDate.now();
            if (now.isAfter(dtCaixa)) {
                fecharCaixa(caixa);
                caixa = abrirCaixa();
            }
        }

        return caixa;

    }

    /**
     * Groups all items of the register by id_forma_quitacao and inserts one Fechamento_caixa per
     * group with the summed valor and a zero argument, then sets the situacao to 'Aguardando
     * Conferência', which removes it from the 'Aberto' lookup in validarCaixaAutomatico. Every
     * item needs an id_forma_quitacao, since groupingBy throws on a null key. Example: forma 1
     * items 30 and 20 and forma 2 item 50 give two rows of 50.
     */
    private static void fecharCaixa(Caixa caixa) {

        List<Caixa_item> movimentoCaixa = SessaoController.defaultDao.caixaItemService.customSelect("Select * from caixa_item where id_caixa = " + caixa.getId_caixa());
        Collection<List<Caixa_item>> movimentosPorForma = movimentoCaixa.stream().collect(Collectors.groupingBy(c -> c.getId_forma_quitacao())).values();
        for (List<Caixa_item> forma : movimentosPorForma) {

            BigDecimal valor = forma.stream().map(m -> m.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);

            // The method id and description of a group are taken from its first item; all items in
            // a group share the id.
            Integer idFormaQuitacao = forma.get(0).getId_forma_quitacao();
            String formax = forma.get(0).getForma_quitacao();

            SessaoController.defaultDao.fechamentoCaixaService.insert(new Fechamento_caixa(caixa.getId_caixa(), idFormaQuitacao, formax, valor, valor, BigDecimal.ZERO));
        }

        caixa.setSituacao("Aguardando Conferência");
        SessaoController.defaultDao.caixaService.merge(caixa);
    }

    /**
     * Creates the self-service register with company 1, user 1, tipo 'F', this terminal and zero
     * totals; its observacoes text is what validarCaixaAutomatico searches for and what keeps
     * validarCaixaTerminal from returning it.
     */
    private static Caixa abrirCaixa() {
        Caixa caixa = new Caixa();
        caixa.setId_empresa(1);
        caixa.setDt_caixa(new Date());
        caixa.setSituacao("Aberto");
        caixa.setTotal_entradas(BigDecimal.ZERO);
        caixa.setTotal_saidas(BigDecimal.ZERO);
        caixa.setSaldo(BigDecimal.ZERO);
        caixa.setId_usuario(1);
        caixa.setTipo("F");
        caixa.setTerminal(SessaoController.parametrosLocais.getTerminal());
        caixa.setTroco_abertura(BigDecimal.ZERO);
        caixa.setHora_abertura(new Date());
        caixa.setObservacoes("Caixa de Autopagamento!");
        return SessaoController.defaultDao.caixaService.insert(caixa);
    }

    /**
     * Books a payment for an order: inserts a Pedido_recebimento, then a 'C' 'Recebimento' item in
     * the session's current register linked to it, and for a non-PIX card transaction a
     * Movimento_cartao with fee and due date. Returns the inserted receipt, or null if an
     * exception reaches the outer catch.
     */
    public static Pedido_recebimento criarFinanceiro(Pedido pedidoPai, BigDecimal valor, Transacao_tef tef, Mesa mesa, Logger logger, Bandeira bandeira) {

        try {
            // Without a tef this object stays as constructed here, and the caixa item takes its
            // plan, description and id from it.
            Forma_quitacao forma = new Forma_quitacao();

            Pedido_recebimento pr = new Pedido_recebimento();
            pr.setId_pedido(pedidoPai.getId_pedido());
            pr.setDt_recebimento(new Date());
            pr.setValor_recebido(valor);
            pr.setId_empresa(1);
            pr.setId_cliente(1);
            pr.setStatus("Recebido");
            // A tef whose tipo is PIX, ignoring case, uses the default PIX method; any other tipo
            // uses the default card method and copies the card identifiers.
            if (tef != null) {
                if (tef.getTipo().equalsIgnoreCase("PIX")) {
                    forma = SessaoController.defaultDao.formasQuitacaoDao.formaPixDefault();
                    pr.setId_forma_quitacao(forma.getId_forma_quitacao());//FORMA QUITAÇÂO  PIX
                } else {
                    forma = SessaoController.defaultDao.formasQuitacaoDao.cartaoDefault();
                    pr.setId_forma_quitacao(forma.getId_forma_quitacao()); //FORMA QUITAÇÂO  CARTAO
                    pr.setId_bandeira(tef.getId_bandeira());
                    pr.setId_administradora(tef.getId_administradora());
                    pr.setId_bandeira(tef.getId_bandeira());
                    pr.setId_administradora_tipo(tef.getId_administradora_tipo());
                    pr.setId_administradora_bandeira(tef.getId_administradora_bandeira());
                }

                pr.setAdiquirente_tef(tef.getAdiquirente());
                pr.setComprovante_tef_completo(tef.getComprovante_completo());
                pr.setComprovante_tef_loja(tef.getComprovante_loja());
                pr.setComprovante_tef_reduzido(tef.getComprovante_reduzido());
                pr.setData_autorizacao(tef.getData_autorizacao());
                pr.setNsu_tef(tef.getNsu_tef());
                pr.setNsu_tef_tef(tef.getNsu_tef_tef());
                pr.setNumero_autorizacao_tef(tef.getNumero_autorizacao());
            }

            pr.setOrigem("PAF - " + SessaoController.ipMaquina);
            pr.setId_usuario(1);

            // Inserted before the caixa item because the item stores the generated
            // id_pedido_recebimento.
            Pedido_recebimento pr2 = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);

            Caixa_item ci = new Caixa_item();
            // SessaoController.caixaCorrente must already be set, normally by
            // validarCaixaAutomatico.
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            ci.setId_plano_contas(forma.getId_plano_contas());

            // Orders named "Auto Atendimento" are described by order id; all others by table
            // number, so mesa must be non-null in that case.
            if (pedidoPai.getNome() != null && pedidoPai.getNome().equals("Auto Atendimento")) {
                ci.setHistorico("Recebimento do pedido " + pedidoPai.getId_pedido() + " recebido na forma de " + forma.getDescricao() + " no valor de "
                        + OUtils.formataParaMoeda(pr.getValor_recebido()) + " no terminal de auto atendimento");
            } else {
                ci.setHistorico("Recebimento da conta/mesa " + mesa.getNumero_mesa() + " recebido na forma de " + forma.getDescricao() + " no valor de "
                        + OUtils.formataParaMoeda(pr.getValor_recebido()) + " no terminal de autopagamento!");
            }
            ci.setValor(valor);
            ci.setData(pr.getDt_recebimento());
            ci.setHora(pr.getDt_recebimento());
            ci.setForma_quitacao(forma.getDescricao());
            ci.setId_forma_quitacao(forma.getId_forma_quitacao());
            ci.setId_pedido(pedidoPai.getId_pedido());
            // Set at creation so the report counts this order without the later flag correction.
            ci.setRecebimento_encerramento_conta(true);
            ci.setId_cliente(1);
            ci.setTipo("Recebimento");
            ci.setTipo_movimento("C");
            ci.setEstornado(false);
            ci.setId_usuario(1);
            ci.setId_pedido_recebimento(pr2.getId_pedido_recebimento());

            Caixa_item ci2 = SessaoController.defaultDao.caixaItemService.insert(ci);
            logger.info("Criou o financeiro caixa_item " + ci2.getId_caixa() + " pedido recebimento " + pr2.getId_pedido_recebimento());

            if (tef != null) {
                // cobrar a taxa
                if (!tef.getTipo().equalsIgnoreCase("PIX")) {
                    try {
                        Movimento_cartao mc = new Movimento_cartao();
                        Administradora_tipo atipo = SessaoController.defaultDao.administradoraTipoService.getByID(tef.getId_administradora_tipo(), new Administradora_tipo());
                        Administradora_bandeira aBand = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = " + atipo.getId_administradora_tipo() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                        // With no administradora_bandeira row, rate and term come from the
                        // administradora_tipo and valor_taxa is not filled. Otherwise valor_taxa
                        // is valor × rate / 100 truncated to two decimals: 33.33 × 2.99 / 100 =
                        // 0.996567 becomes 0.99.
                        if (aBand == null || aBand.getId_administradora_bandeira() == null) {
                            mc.setTaxa(atipo.getTaxa());
                            mc.setDt_vencimento(OUtils.addDia(new Date(), atipo.getPrazo()));
                        } else {
                            if (aBand.getTaxa() != BigDecimal.ZERO && aBand.getTaxa() != null) {
                                mc.setTaxa(aBand.getTaxa());
                                mc.setValor_taxa(valor.multiply(aBand.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                            } else {
                                mc.setTaxa(BigDecimal.ZERO);
                                mc.setValor_taxa(valor.multiply(atipo.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                            }
                            // Due date is today plus the prazo of the matched row, in days.
                            mc.setDt_vencimento(OUtils.addDia(new Date(), aBand.getPrazo()));
                        }

                        mc.setConciliado(false);
                        mc.setDocumento(pedidoPai.getId_pedido().toString());
                        mc.setDt_lancamento(new Date());
                        mc.setSituacao("Aberto");
                        mc.setTipo(atipo.getTipo());
                        mc.setValor(valor);
                        mc.setValor_recebido(BigDecimal.ZERO);

                        mc.setId_administradora(atipo.getId_administradora());
                        // Uses the matched row's bandeira when a row object exists, otherwise the
                        // one passed in.
                        mc.setId_bandeira(aBand != null ? aBand.getId_bandeira() : bandeira.getId_bandeira());
                        mc.setId_pedido(pedidoPai.getId_pedido());
                        mc.setValor(valor);

                        SessaoController.defaultDao.movimentoCartaoService.insert(mc);

                    } catch (Exception e) {
                        // A failure here is only logged; the receipt and caixa item already
                        // inserted stay and the receipt is still returned.
                        logger.error(e);
                    }
                }

            }
            return pr2;
        } catch (Exception e) {
            // Whatever was inserted before the failure is kept; the caller only sees null.
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }

}
