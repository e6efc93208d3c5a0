/*
 * Posts the financial result entries (Resultado rows) for one closed cash session (Caixa).
 * lancarResultadoByCaixa runs a fixed sequence of category steps. Each step first checks that the
 * logged-in company's parameters name a chart-of-accounts id, then builds an aggregate SQL over
 * the session's caixa_item and pedido rows. It hands that SQL to gerarResultado, which reads the
 * total and, if it is positive, inserts one row marked "C" or "D" carrying the session's date and
 * id. All state comes from the static SessaoController (company parameters, DAO services,
 * connection), and each step catches and prints its own exceptions, so one failing category does
 * not stop the next.
 */
package com.obdanix.dao;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All members are static and keep no state of their own; every query is scoped to the id of the
 * Caixa passed in.
 */
public class ResultadoDao {

	/**
	 * Row holder for the grouped payment-method query in resultadosPorForma; its field names match
	 * that query's column aliases (id_plano_contas, forma, tipoVale, custo, recebimento), which is
	 * how the fetched rows are filled.
	 */
	class VendasPorPlanoConta {

		private Integer id_plano_contas;
		private BigDecimal recebimento;
		private BigDecimal custo;
		private String forma;

		/**
		 * Holds 'C' when the item's recebimento_json contains "porConta":"Colaborador" and 'E'
		 * otherwise; it is only consulted when forma is "V".
		 */
		private String tipoVale;

		public VendasPorPlanoConta() {

		}

		@Override
		public String toString() {
			// tipoVale is not included in this text.
			return "VendasPorPlanoConta{" + "id_plano_contas=" + id_plano_contas + ", recebimento=" + recebimento + ", custo=" + custo + ", forma=" + forma + '}';
		}

		public Integer getId_plano_contas() {
			return id_plano_contas;
		}

		public void setId_plano_contas(Integer id_plano_contas) {
			this.id_plano_contas = id_plano_contas;
		}

		public BigDecimal getRecebimento() {
			return recebimento;
		}

		public void setRecebimento(BigDecimal recebimento) {
			this.recebimento = recebimento;
		}

		public BigDecimal getCusto() {
			return custo;
		}

		public void setCusto(BigDecimal custo) {
			this.custo = custo;
		}

		public String getForma() {
			return forma;
		}

		public void setForma(String forma) {
			this.forma = forma;
		}

		public String getTipoVale() {
			return tipoVale;
		}

		public void setTipoVale(String tipoVale) {
			this.tipoVale = tipoVale;
		}

	}

	/**
	 * Entry point for posting a whole session. Order matters: the custo_total UPDATE must run
	 * before resultadosPorCustoDeMercadoriaVendida, because that step sums pi.custo_total and SUM
	 * ignores the NULLs the UPDATE fills in. Each call is independent, so a failure in one
	 * category still lets the later ones post.
	 */
	public static void lancarResultadoByCaixa(Caixa caixa) {

		// Payment-method entries are posted first, one per plano_contas and forma_quitacao group.
		resultadosPorForma(caixa);

		resultadosPorProdutosVendidos(caixa);

		// Fills custo_total = custo * quantidade (for example 2.50 * 4 = 10.00) on items of
		// finalized orders with a non-reversed closing receipt in this session; the IS NULL guard
		// leaves already-filled values untouched when the method is run again.
		try {
			/**
			 * ATUALIZAR CUSTO TOTAL
			 *
			 */
			SessaoController.defaultDao.pedidoItemService.execute("UPDATE pedido_item pi\n"
					+ " JOIN pedido p ON pi.id_pedido = p.id_pedido\n"
					+ " JOIN caixa_item ci ON ci.id_pedido = p.id_pedido\n"
					+ " JOIN caixa c ON c.id_caixa = ci.id_caixa\n"
					+ " SET pi.custo_total = pi.custo * pi.quantidade\n"
					+ " WHERE p.situcao = 'Finalizado'\n"
					+ " AND ci.estornado = 0\n"
					+ " AND ci.recebimento_encerramento_conta = 1\n AND c.id_caixa = "
					+ caixa.getId_caixa()
					+ " AND pi.custo_total IS NULL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reads the custo_total values written by the UPDATE above.
		resultadosPorCustoDeMercadoriaVendida(caixa);

		resultadoPorTaxaDeServicos(caixa);

		resultadoPorTaxaDeEntrega(caixa);

		resultadosPorCouvert(caixa);

		resultadosPorDescontos(caixa);

		resultadosPorAcrescimos(caixa);

		resultadosPorValesMonetarios(caixa);

		resultadosPorValesConsumoColaborador(caixa);

		resultadosPorValesConsumoPorContaDaEmpresa(caixa);

		resultadosPorCreditosDepositados(caixa);

		resultadosPorSangrias(caixa);

		resultadosPorSuprimento(caixa);

		resultadosPorContasAReceberDeClientes(caixa);

	}

	/**
	 * Posts one credit per sale on account instead of a single total: each non-reversed
	 * Recebimento item of this session paid with the forma_quitacao whose forma is 'N' becomes a
	 * Resultado with the item's value, dated by the receivable's due date.
	 */
	private static void resultadosPorContasAReceberDeClientes(Caixa caixa) {

		// A single try surrounds the whole loop, so an exception on one item stops the remaining
		// items of this session from being posted.
		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_clientes_receber() != null) {
				List<Caixa_item> itensAPrazo = SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item c where c.id_forma_quitacao = "
						+ "(SELECT id_forma_quitacao FROM forma_quitacao WHERE forma = 'N') "
						+ " AND c.estornado = 0 "
						+ " AND c.tipo = 'Recebimento'"
						+ " and c.id_caixa =  " + caixa.getId_caixa(), new Caixa_item());

				for (Caixa_item ci : itensAPrazo) {
					Resultado r = new Resultado();
					r.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_clientes_receber());
					r.setValor(ci.getValor());
					
					
					// Resolves the receivable through the item's pedido_recebimento row; the
					// result is null when that row has no id_contas_receber yet.
					r.setId_contas_receber(SessaoController.defaultDao.contasReceberService.CustomQueryInteger("SELECT id_contas_receber FROM pedido_recebimento WHERE id_pedido_recebimento = " + ci.getId_pedido_recebimento()));
					
					Contas_receber cr = null;
					
					// Without a stored link, the receivable is rebuilt with Gson from the JSON
					// kept on pedido_recebimento, and its id is written back to pedido_recebimento
					// so the direct lookup above finds it on later runs.
					if(r.getId_contas_receber() == null){
						Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento());
						cr = new Gson().fromJson(pr.getContas_receber_json(), Contas_receber.class);
						pr.setId_contas_receber(cr.getId_contas_receber());
						SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(pr);
					}else{
						cr = SessaoController.defaultDao.contasReceberService.getByID(r.getId_contas_receber(), new Contas_receber());
					}
					
					
					
					r.setTipo("C");
					// The entry has no movement date; its competence date is the receivable's due
					// date rather than the session date.
					r.setData(null);
					r.setData_competencia(cr.getDt_vencimento());
					r.setId_pedido(ci.getId_pedido());
					r.setId_pedido_recebimento(ci.getId_pedido_recebimento());
					r.setId_caixa(caixa.getId_caixa());
					// Uses insertnoreturn, whereas the lancarResultado methods use insert.
					SessaoController.defaultDao.resultadoService.insertnoreturn(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Credits the total of all Suprimento items of this session to the configured suprimento
	 * account.
	 */
	private static void resultadosPorSuprimento(Caixa caixa) {
		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento() != null) {

				String sqlTotalSuprimento = "select sum(valor) creditos from caixa_item ci \n" +
						"\t\t\twhere ci.id_caixa = " + caixa.getId_caixa() + "\n" +
						"\t\t\t  and ci.tipo = 'Suprimento'\n";

				System.out.println("SQL 13 " + sqlTotalSuprimento);

				gerarResultado(
						sqlTotalSuprimento,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_suprimento(),
						"C",
						caixa.getDt_caixa(),
						caixa.getId_caixa(),
						"Suprimentos",
						null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debits the total of all Sangria items of this session to the configured sangria account.
	 */
	private static void resultadosPorSangrias(Caixa caixa) {
		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria() != null) {

				String sqlTotalSangrias = "select sum(valor) creditos from caixa_item ci \n" +
						"\t\t\twhere ci.id_caixa = " + caixa.getId_caixa() + "\n" +
						"\t\t\t  and ci.tipo = 'Sangria'\n";

				System.out.println("SQL 12 " + sqlTotalSangrias);

				gerarResultado(
						sqlTotalSangrias,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(),
						"D",
						caixa.getDt_caixa(),
						caixa.getId_caixa(),
						"Sangrias",
						null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Credits Recebimento items that carry an adiantamento to the client-advance account; under
	 * MySQL rules, the bare ci.id_adiantamento condition keeps only rows where that column is
	 * non-null and non-zero.
	 */
	private static void resultadosPorCreditosDepositados(Caixa caixa) {
		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente() != null) {

				String sqlTotalCreditosDepositados = "select sum(valor) creditos from caixa_item ci \n" +
						"\t\t\twhere ci.id_caixa = " + caixa.getId_caixa() + "\n" +
						"\t\t\t  and ci.tipo = 'Recebimento'\n" +
						"\t\t\t  and ci.id_adiantamento;";

				System.out.println("SQL 11 " + sqlTotalCreditosDepositados);

				gerarResultado(
						sqlTotalCreditosDepositados,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente(),
						"C",
						caixa.getDt_caixa(),
						caixa.getId_caixa(),
						"Deposito de Crédito",
						null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debits the vales (Recebimento or Adiantamento items, not reversed) whose adiantamento has
	 * por_conta = 'Empresa'.
	 */
	private static void resultadosPorValesConsumoPorContaDaEmpresa(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador_por_conta_empresa() != null) {

				String sqlTotalVales = "SELECT SUM(ci.valor) total_vales FROM caixa_item ci"
						+ " WHERE ci.id_adiantamento IS NOT NULL"
						+ " AND (ci.tipo = 'Recebimento' OR ci.tipo = 'Adiantamento')"
						+ " AND ci.estornado = 0 AND ci.id_adiantamento in "
						+ "(SELECT a.id_adiantamento FROM adiantamento a WHERE a.por_conta = 'Empresa')"
						+ " and ci.id_caixa =  " + caixa.getId_caixa();

				System.out.println("SQL 112 " + sqlTotalVales);

				// The WHERE clause mirrors sqlTotalVales, so the comma-separated ids (for example
				// "7,9") name exactly the movements behind the total and are stored in
				// movimentos_adiantamentos.
				String idsADS = SessaoController.defaultDao.resultadoService.CustomQueryString(
						"SELECT group_concat(ci.id_adiantamento) total_vales FROM caixa_item ci"
						+ " WHERE ci.id_adiantamento IS NOT NULL"
						+ " AND (ci.tipo = 'Recebimento' OR ci.tipo = 'Adiantamento')"
						+ " AND ci.estornado = 0 AND ci.id_adiantamento in "
						+ "(SELECT a.id_adiantamento FROM adiantamento a WHERE a.por_conta = 'Empresa')"
						+ " and ci.id_caixa =  " + caixa.getId_caixa());

				gerarResultado(
						sqlTotalVales,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador_por_conta_empresa(),
						"D",
						caixa.getDt_caixa(), caixa.getId_caixa(),
						"Vales por Conta da Empresa",
						idsADS);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Debits consumption vales: non-reversed Recebimento items that both paid an order
	 * (id_pedido_recebimento set) and belong to an adiantamento with por_conta = 'Colaborador'.
	 */
	private static void resultadosPorValesConsumoColaborador(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador() != null) {

				String sqlTotalVales = "select sum(ci.valor) total_vales from caixa_item ci "
						+ " where ci.id_caixa = " + caixa.getId_caixa()
						+ " and ci.id_pedido_recebimento is not null"
						+ " and ci.id_adiantamento is not null"
						+ " and ci.tipo = 'Recebimento'"
						+ " and ci.estornado = 0"
						+ " AND ci.id_adiantamento in "
						+ "(SELECT a.id_adiantamento FROM adiantamento a WHERE a.por_conta = 'Colaborador');";

				System.out.println("SQL 10 " + sqlTotalVales);

				// Same filter as sqlTotalVales, so the id list matches the summed rows.
				String idsADS = SessaoController.defaultDao.resultadoService.CustomQueryString(
						"select group_concat(ci.id_adiantamento) total_vales from caixa_item ci "
						+ " where ci.id_caixa = " + caixa.getId_caixa()
						+ " and ci.id_pedido_recebimento is not null"
						+ " and ci.id_adiantamento is not null"
						+ " and ci.tipo = 'Recebimento'"
						+ " and ci.estornado = 0"
						+ " AND ci.id_adiantamento in "
						+ "(SELECT a.id_adiantamento FROM adiantamento a WHERE a.por_conta = 'Colaborador');");

				gerarResultado(
						sqlTotalVales,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador(),
						"D",
						caixa.getDt_caixa(), caixa.getId_caixa(),
						"Vales de Colaboradores (Consumo)",
						idsADS);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Debits cash vales: Adiantamento items with no pedido_recebimento. This uses the same account
	 * parameter as resultadosPorValesConsumoColaborador, so both may post to that account as
	 * separate rows told apart by their descriptions.
	 */
	private static void resultadosPorValesMonetarios(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador() != null) {

				String sqlTotalVales = "select sum(ci.valor) total_vales from caixa_item ci"
						+ " where ci.id_caixa = " + caixa.getId_caixa()
						+ " and ci.id_pedido_recebimento is null"
						+ " and ci.id_adiantamento is not null"
						+ " and ci.tipo = 'Adiantamento';";

				System.out.println("SQL 10 " + sqlTotalVales);

				// Same filter as the total, so the listed ids match the movements that were
				// summed.
				String idsADS = SessaoController.defaultDao.resultadoService.CustomQueryString(
						"select group_concat(ci.id_adiantamento) adiantamentos from caixa_item ci"
						+ " where ci.id_caixa = " + caixa.getId_caixa()
						+ " and ci.id_pedido_recebimento is NULL"
						+ " and ci.id_adiantamento is not null"
						+ " and ci.tipo = 'Adiantamento'");

				
				gerarResultado(
						sqlTotalVales,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador(),
						"D",
						caixa.getDt_caixa(), caixa.getId_caixa(),
						"Vales de Colaboradores (Monetário)",
						idsADS);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Credits the acrescimo of finalized orders that have a non-reversed item in this session; the
	 * IN subquery counts each order once even when several caixa_items reference it.
	 */
	private static void resultadosPorAcrescimos(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_acrescimo_venda() != null) {

				String sqlTotalAcrescimo = "select sum(p.acrescimo) acrescimo\n"
						+ "from pedido p where p.situcao = 'Finalizado' and p.id_pedido in (select ci.id_pedido from caixa_item ci\n"
						+ "where ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado = 0"
						+ ");";

				System.out.println("SQL 9 " + sqlTotalAcrescimo);

				gerarResultado(
						sqlTotalAcrescimo,
						SessaoController.parametroEmpresaLogado.getId_plano_contas_acrescimo_venda(),
						"C",
						caixa.getDt_caixa(), caixa.getId_caixa(),
						"Acréscimos Cedidos no Caixa",
						null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debits the discounts of finalized orders in this session: the order-level desconto plus the
	 * sum of its items' desconto_unitario. For example, an order desconto of 5 with items at 1 and
	 * 2 gives 8.
	 */
	private static void resultadosPorDescontos(Caixa caixa) {
		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_desconto_venda() != null) {

				String sqlTotalDesconto = "select sum(p.desconto) + sum((SELECT SUM(pi.desconto_unitario) FROM pedido_item pi WHERE pi.id_pedido = p.id_pedido)) desconto\n"
						+ "from pedido p where p.situcao = 'Finalizado' and p.id_pedido in (select ci.id_pedido from caixa_item ci\n"
						+ "where ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado = 0"
						+ ");";

				System.out.println("SQL 8 " + sqlTotalDesconto);
				gerarResultado(
						sqlTotalDesconto, SessaoController.parametroEmpresaLogado.getId_plano_contas_desconto_venda(), "D",
						caixa.getDt_caixa(), caixa.getId_caixa(), "Descontos Cedidos no Caixa",
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Credits couvert only for orders closed by an account-closing receipt
	 * (recebimento_encerramento_conta = 1) that is not reversed.
	 */
	private static void resultadosPorCouvert(Caixa caixa) {

		try {
			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_couvert() != null) {
				String sqlTotalCouvert = "select sum(p.couvert) couvert\n"
						+ "from pedido p where p.situcao = 'Finalizado' and p.id_pedido in (select ci.id_pedido from caixa_item ci\n"
						+ "where ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado = 0 and ci.recebimento_encerramento_conta = 1"
						+ ");";
				System.out.println("SQL 7 " + sqlTotalCouvert);

				gerarResultado(sqlTotalCouvert, SessaoController.parametroEmpresaLogado.getId_plano_contas_couvert(), "C",
						caixa.getDt_caixa(), caixa.getId_caixa(), " Couvert",
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Credits delivery fees under the same order filter as couvert.
	 */
	private static void resultadoPorTaxaDeEntrega(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_entrega() != null) {

				String sqlTotalTaxaEntrega = "select sum(p.taxa_entrega) taxa_entrega\n"
						+ "from pedido p where p.situcao = 'Finalizado' and p.id_pedido in (select ci.id_pedido from caixa_item ci\n"
						+ "where ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado = 0 and ci.recebimento_encerramento_conta = 1"
						+ ");";

				System.out.println("SQL 6 " + sqlTotalTaxaEntrega);

				gerarResultado(sqlTotalTaxaEntrega, SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_entrega(), "C",
						caixa.getDt_caixa(), caixa.getId_caixa(), "Taxa de Entrega",
						null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Credits the service fee, summed from the items' taxa_servico_valor rather than from an
	 * order-level field.
	 */
	private static void resultadoPorTaxaDeServicos(Caixa caixa) {
		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_servico() != null) {

				String sqlTotalTaxaServico = "select sum(pi.taxa_servico_valor) taxa_servico from pedido_item pi\n"
						+ " inner join pedido p on pi.id_pedido=p.id_pedido\n"
						+ "                where pi.id_pedido in (select ci.id_pedido from caixa_item ci\n"
						+ "                where ci.id_caixa = " + caixa.getId_caixa()
						+ "                  and ci.estornado = 0 and ci.recebimento_encerramento_conta = 1"
						+ ")\t"
						+ "             and p.situcao ='Finalizado';";

				System.out.println("SQL 5 " + sqlTotalTaxaServico);

				gerarResultado(
						sqlTotalTaxaServico, SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_servico(), "C",
						caixa.getDt_caixa(), caixa.getId_caixa(), "Taxa de Serviço",
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debits the cost of goods sold from pedido_item.custo_total, which must already be filled by
	 * the UPDATE in lancarResultadoByCaixa.
	 */
	private static void resultadosPorCustoDeMercadoriaVendida(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_cmv() != null) {

				String sql = "select sum(pi.custo_total) custo from pedido_item pi inner join pedido p on pi.id_pedido=p.id_pedido "
						+ "      where pi.id_pedido in (select ci.id_pedido from caixa_item ci "
						+ " where ci.id_caixa = " + caixa.getId_caixa()
						+ "  and ci.estornado = 0 and ci.recebimento_encerramento_conta = 1) "
						+ "\t and p.situcao ='Finalizado';";

				System.out.println("SQL 4 " + sql);

				gerarResultado(
						sql, SessaoController.parametroEmpresaLogado.getId_plano_contas_cmv(), "D",
						caixa.getDt_caixa(), caixa.getId_caixa(), "Custo Mercadoria Vendida",
						null);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Credits the sum of pi.total for items of finalized orders that have a non-reversed closing
	 * receipt in this session.
	 */
	private static void resultadosPorProdutosVendidos(Caixa caixa) {

		try {

			if (SessaoController.parametroEmpresaLogado.getId_plano_contas_mercadoria_vendida() != null) {
				String sqlProdutosVendidos = "select sum(pi.total) totalProdutos from pedido_item pi, pedido p, caixa_item ci, caixa c\n"
						+ " where c.id_caixa = ci.id_caixa and p.id_pedido = pi.id_pedido and ci.id_pedido = p.id_pedido and p.situcao = 'Finalizado' and ci.recebimento_encerramento_conta = 1"
						+ " and ci.estornado = 0"
						+ " and c.id_caixa = " + caixa.getId_caixa()
						+ " ;";

				System.out.println("SQL 2 : " + sqlProdutosVendidos);

				gerarResultado(sqlProdutosVendidos, SessaoController.parametroEmpresaLogado.getId_plano_contas_mercadoria_vendida(), "C",
						caixa.getDt_caixa(), caixa.getId_caixa(), "Produtos Vendidos",
						null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts one entry per plano_contas/forma_quitacao group. recebimento is the group's value
	 * minus its proportional share of the order's service fee. For a group made of one item of 60
	 * on an order with valor_recebido 100 and a fee of 10, that is 60 - 10*(60*100/100)/100 = 54.
	 * custo is computed the same way from item costs, but only recebimento is posted.
	 */
	private static void resultadosPorForma(Caixa caixa) {

		List<VendasPorPlanoConta> lista = new ArrayList<>();

		String sqlTotalPorForma = "select f.id_plano_contas,f.forma,if(ci.recebimento_json like '%\"porConta\":\"Colaborador\"%','C','E') as tipoVale,\n"
				+ "cast((sum(ci.valor)*100/p.valor_recebido)*(select sum(pi.custo*pi.quantidade) from pedido_item pi where pi.id_pedido = p.id_pedido)/100 as decimal(10,2)) as custo,\n"
				+ "cast(sum(ci.valor)-((select sum(pi.taxa_servico_valor) from pedido_item pi \n"
				+ "\t\twhere pi.id_pedido = p.id_pedido)*(sum(ci.valor)*100/SUM(p.valor_recebido))/100) as decimal(10,2)) as recebimento\n"
				+ "                 from caixa_item ci\n"
				+ "                      inner join pedido p on ci.id_pedido=p.id_pedido\n"
				+ "                      inner join plano_contas l on ci.id_plano_contas=l.id_plano_contas\n"
				+ "                      inner join forma_quitacao f on ci.id_forma_quitacao=f.id_forma_quitacao\n"
				+ "                      where ci.id_caixa = " + caixa.getId_caixa() + " and ci.estornado = 0\n"
				+ "                        and p.situcao ='Finalizado'\n"
				+ "                \t\tgroup by ci.id_plano_contas, ci.id_forma_quitacao;";

		try {
			SessaoController.con.close();
			System.out.println("SQL 1 : " + sqlTotalPorForma);

			// If the query fails, lista stays the empty list and the loop below posts nothing.
			lista = SessaoController.con.createQuery(sqlTotalPorForma).executeAndFetch(VendasPorPlanoConta.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (VendasPorPlanoConta tot : lista) {
			try {
				// Forma "CO", and forma "V" with tipoVale 'E', are posted as debit; every other
				// group is a credit. For example, a vale whose JSON says porConta Colaborador gets
				// tipoVale 'C' and is credited.
				if (tot.getForma().equalsIgnoreCase("CO") || (tot.getForma().equalsIgnoreCase("V") && tot.getTipoVale().equalsIgnoreCase("E"))) {
					gerarResultado(tot.getId_plano_contas(), tot.getRecebimento(), "D", caixa.getDt_caixa(), caixa.getId_caixa(), "Forma de Pagamento", null);
				} else {
					gerarResultado(tot.getId_plano_contas(), tot.getRecebimento(), "C", caixa.getDt_caixa(), caixa.getId_caixa(), "Forma de Pagamento", null);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (tot.getForma().equalsIgnoreCase("CO") || (tot.getForma().equalsIgnoreCase("V") && tot.getTipoVale().equalsIgnoreCase("E"))) {
					gerarResultado(tot.getId_plano_contas(), tot.getRecebimento(), "D",
							caixa.getDt_caixa(), caixa.getId_caixa(), "Forma de Pagamento", null);
				} else {
					gerarResultado(tot.getId_plano_contas(), tot.getRecebimento(), "C",
							caixa.getDt_caixa(), caixa.getId_caixa(), "Forma de Pagamento", null);
				}

			}

		}

	}

	/**
	 * Runs sql, which must return a single numeric value. A NULL result (SUM over no rows) becomes
	 * zero, and only a positive total with a non-null account is posted, so a total of 0 or -3.00
	 * creates no row. Order and item ids are passed as null, so these rows are tied only to the
	 * session.
	 */
	private static void gerarResultado(String sql, Integer planoConta, String tipo, Date data, Integer idCaixa, String descricao, String movimentosAdiantamentos) {
		try {
			BigDecimal total = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

			System.out.println("TOTAL " + total);

			if (total == null) {
				total = BigDecimal.ZERO;
			}

			// The comparison uses doubleValue, which is enough to tell positive from zero or
			// negative amounts.
			if (total.doubleValue() > 0 && planoConta != null) {
				lancarResultado(planoConta, tipo, total, null, null, data, idCaixa, descricao, movimentosAdiantamentos);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Variant for totals that are already computed; a null total, a total of zero or less, or a
	 * null account posts nothing.
	 */
	private static void gerarResultado(Integer planoConta, BigDecimal total, String tipo, Date data, Integer idCaixa, String descricao, String idsAdiantamentos) {

		System.out.println("Integer planoConta " + planoConta);

		if (total != null && total.doubleValue() > 0 && planoConta != null) {
			lancarResultado(planoConta, tipo, total, null, null, data, idCaixa, descricao, idsAdiantamentos);
		}
	}

	/**
	 * Short form without session id, description or adiantamento list. It has no try, so
	 * exceptions from insert reach the caller; data fills both the movement date and the
	 * competence date.
	 */
	public static void lancarResultado(Integer planoContas, String tipo, BigDecimal valor, Integer idPedido, Integer idCaixaItem, Date data) {

		System.out.println("ID PLANO " + planoContas + " VALOR " + valor);

		Resultado resultado = new Resultado();
		resultado.setId_plano_contas(planoContas);
		resultado.setTipo(tipo);
		resultado.setValor(valor);
		resultado.setData(data);
		resultado.setData_competencia(data);
		resultado.setId_pedido(idPedido);
		resultado.setId_caixa_item(idCaixaItem);

		System.out.println(resultado);

		SessaoController.defaultDao.resultadoService.insert(resultado);
	}

	/**
	 * Full form used by gerarResultado; data fills both the movement date and the competence date,
	 * and any exception is printed rather than thrown.
	 */
	public static void lancarResultado(Integer planoContas, String tipo, BigDecimal valor, Integer idPedido, Integer idCaixaItem, Date data, Integer idCaixa, String descricao, String idsAdiantamentos) {

		try {

			System.out.println("ID PLANO " + planoContas + " VALOR " + valor);

			Resultado resultado = new Resultado();
			resultado.setId_plano_contas(planoContas);
			resultado.setDescricao(descricao);
			// Holds the comma-separated adiantamento ids from group_concat, or null for categories
			// that pass none.
			resultado.setMovimentos_adiantamentos(idsAdiantamentos);
			resultado.setTipo(tipo);
			resultado.setValor(valor);
			resultado.setData(data);
			resultado.setData_competencia(data);
			resultado.setId_pedido(idPedido);
			resultado.setId_caixa_item(idCaixaItem);
			resultado.setId_caixa(idCaixa);

			System.out.println(resultado);

			SessaoController.defaultDao.resultadoService.insert(resultado);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
