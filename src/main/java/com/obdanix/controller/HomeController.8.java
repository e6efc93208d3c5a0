package com.obdanix.controller;
import com.rallato.rules.RulesUtil;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.components.Atalhos;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.pojo.TipoTerminal;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Region;

public class HomeController implements Initializable {

	@FXML
	public TableView<Pedido_item> idTableProduto;

	@FXML
	public TextField iptProduto;

	@FXML
	public Region region;

	@FXML
	public Button btnAgrupar;

	@FXML
	public Button btnReceber;

	@FXML
	public Button btnCaixa;

	@FXML
	public Button btnRegistrar;

	@FXML
	public Button btnConsultarConta;

	/**
	 * Prints one kitchen ticket per printer group in Lprods; each group is assumed non-empty and
	 * all its items share the destination of the first item. Any exception in any group stops the
	 * remaining groups and shows a single alert naming the last printer looked up.
	 */
	private void imprimirTudoJunto(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns, String hash) {
		Map parametros;
		Impressora impre = null;
		String printerCur = "";
		try {
			for (List<Pedido_Impressao> lp : Lprods) {
				printerCur = lp.get(0).getDestino();
				impre = OUtils.procurarImpressora(printerCur);
				if ("1".equals(impre.getTipo())) {
					String format = "%1$-6s %2$-25s\n";
					StringBuilder sb = new StringBuilder();
					lp.forEach(pp -> {
						sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
						if (pp.getMensagem().length() > 0) {
							sb.append(" ").append(pp.getMensagem()).append("\n");
						}
					});

					ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
					// Only the first item's secondary destination decides whether and where the
					// plain-text copy is replicated; the whole text block goes there.
					if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
						Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
						ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Mesa", comanda);
					}

				} else {
					// imprimir relatórios
					parametros = new HashMap();
					// The order id and registration time come from the first item of itns, so itns
					// must not be empty when a printer of report type is used.
					parametros.put("pedido", itns.get(0).getId_pedido().toString());
					parametros.put("pMesa", mesa);
					parametros.put("pComanda", comanda);
					parametros.put("hora_registro", itns.get(0).getDt_pedido());
					parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
					String cliente = SessaoController.pedidoCorrente.getNome() == null ? "" : SessaoController.pedidoCorrente.getNome();
					parametros.put("pConsumidor", cliente);
					parametros.put("pHash", hash);
					if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
						parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
					}

					// An empty printer name is only logged; printing is still attempted with it.
					if (impre.getImpressora() == null || impre.getImpressora().isEmpty()) {
						LogUtils.error("CHEGOU NULO NA IMPRESSORA (CADASTRO PRODUTO : " + printerCur + ") (REFERENCIA IMPRESSORAS : " + impre.getImpressora() + ") ");
					}

					if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
						parametros.put("senha", "Senha: " + SessaoController.pedidoCorrente.getSenha());
					}
					addHeigthParam(parametros);
					for (Pedido_Impressao pi : lp) {
						// Whole quantities lose their scale so the report shows 2 instead of
						// 2.000. The items are modified in place, so the caller's objects keep the
						// new scale.
						if (OUtils.isInteiro(pi.getQuantidade())) {
							pi.setQuantidade(pi.getQuantidade().setScale(0));
						}
					}
					RelatorioUtil.imprimirDireto(parametros, lp, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

					if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
						// Replicated report copies skip items whose secondary destination is "NAO
						// IMPRIMIR", then group the rest so each secondary printer gets one report
						// with only its own items.
						List<Pedido_Impressao> lp2 = lp.stream().filter(pi -> !pi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
						Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
						for (List<Pedido_Impressao> list : col) {
							Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
							RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
						}

					}
				}
				// This runs inside the loop, so the password slip is printed once per printer
				// group, unlike the grouped and separated variants which print it once after the
				// loop.
				imprimirSenha(itns);

			}
		} catch (Exception e) {
			LogUtils.error(e);
			MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptProduto.getScene().getWindow());
		}
	}

	/**
	 * Like imprimirTudoJunto, but each printer group is split again by subgroup, so every subgroup
	 * prints as its own ticket. The printer is still taken from the first item of each subgroup.
	 */
	private void imprimirItensAgrupados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns, String hash) {
		Map parametros = null;
		Impressora impre = null;
		String printerCur = "";
		try {
			for (List<Pedido_Impressao> lp : Lprods) {

				Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = lp.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();
				
				for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
					
					printerCur = lps.get(0).getDestino();
					// Reassigning the variable does not affect the loop, which already holds an
					// iterator over the original grouped values; the clear after the loop acts
					// only on the new empty list.
					pedidosAgrupadosPorSubGrupo = new ArrayList<List<Pedido_Impressao>>();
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
	
						ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
							Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
							// Here the replicated plain-text copy is labeled "Conta", while
							// imprimirTudoJunto labels it "Mesa".
							ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Conta", comanda);
						}
	
					} else {
						// imprimir relatórios
						parametros = new HashMap();
						// The order id comes from the session's current order here, not from itns
						// as in imprimirTudoJunto.
						parametros.put("pedido", SessaoController.pedidoCorrente.getId_pedido().toString());
						parametros.put("pMesa", mesa);
						parametros.put("pComanda", comanda);
						parametros.put("hora_registro", itns.get(0).getDt_pedido());
						parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
						String cliente = SessaoController.pedidoCorrente.getNome() == null ? "" : SessaoController.pedidoCorrente.getNome();
						parametros.put("pConsumidor", cliente);
						parametros.put("pHash", hash);
						if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
							parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
						}
						if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
							parametros.put("senha", "Senha: " + SessaoController.pedidoCorrente.getSenha());
						}
						addHeigthParam(parametros);
						for (Pedido_Impressao pi : lps) {
							if (OUtils.isInteiro(pi.getQuantidade())) {
								pi.setQuantidade(pi.getQuantidade().setScale(0));
							}
						}
						RelatorioUtil.imprimirDireto(parametros, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
	
						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
							List<Pedido_Impressao> lp2 = lps.stream().filter(pi -> !pi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
							Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
							for (List<Pedido_Impressao> list : col) {
								Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
								RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
							}
	
						}
					}
					parametros = null;
				}
				
				pedidosAgrupadosPorSubGrupo.clear();

			}
			// The password slip is printed once for the whole call, and only when there was at
			// least one group.
			if (Lprods.size() > 0) {
				imprimirSenha(itns);
			}

		} catch (Exception e) {
			LogUtils.error(e);
			MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptProduto.getScene().getWindow());
		}
	}

	/**
	 * Prints every item on its own ticket: one plain-text receipt or one single-item report for
	 * each item.
	 */
	private void imprimirItensSeparados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns, String hash) {
		List<Pedido_Impressao> ptempo = null;
		Map parametros = new HashMap();
		Impressora impre = null;
		String printerCur = "";
		try {
			for (List<Pedido_Impressao> lp : Lprods) {
				ptempo = new ArrayList();
				printerCur = lp.get(0).getDestino();
				impre = OUtils.procurarImpressora(printerCur);
				if ("1".equals(impre.getTipo())) {
					String format = "%1$-6s %2$-25s\n";
					for (Pedido_Impressao pp : lp) {
						StringBuilder sb = new StringBuilder();
						sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
						if (pp.getMensagem().length() > 0) {
							sb.append(pp.getMensagem()).append("\n");
						}
						
						ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
							Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
							ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Conta", comanda);
						}
					}

				} else {
					for (Pedido_Impressao pi : lp) {
						// Each report gets a one-item list and a new parameter map, so settings
						// from the previous item do not carry over.
						ptempo = new ArrayList();
						ptempo.add(pi);
						parametros = new HashMap();
						// The order id is read from the current table's current order.
						parametros.put("pedido", SessaoController.mesaCorrente.getPedido_corrente().toString());
						parametros.put("pMesa", mesa);
						parametros.put("pComanda", comanda);
						parametros.put("pHash", hash);
						parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
						parametros.put("hora_registro", itns.get(0).getDt_pedido());
						String cliente = SessaoController.pedidoCorrente.getNome() == null ? "" : SessaoController.pedidoCorrente.getNome();
						parametros.put("pConsumidor", cliente);
						if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
							parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\nConfig: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
						}
						if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
							parametros.put("senha", "Senha: " + SessaoController.pedidoCorrente.getSenha());
						}
						addHeigthParam(parametros);
						for (Pedido_Impressao pii : ptempo) {
							if (OUtils.isInteiro(pii.getQuantidade())) {
								pii.setQuantidade(pii.getQuantidade().setScale(0));
							}

						}
						RelatorioUtil.imprimirDireto(parametros, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
							List<Pedido_Impressao> lp2 = ptempo.stream().filter(ppi -> !ppi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
							Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
							for (List<Pedido_Impressao> list : col) {
								Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
								RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
							}
						}
					}

				}
				ptempo.clear();
			}
			if (Lprods.size() > 0) {
				imprimirSenha(itns);
			}
		} catch (Exception e) {
			LogUtils.error(e);
			MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptProduto.getScene().getWindow());
		}
	}

	/**
	 * Builds the "heigth" report parameter as N newlines, with N taken from the company's
	 * top-margin line count. For example, 3 gives "\n\n\n", and 0 gives an empty string.
	 */
	private static void addHeigthParam(Map parametros) {
		StringBuilder heigth = new StringBuilder("");
		for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao().intValue(); i++) {
			heigth = heigth.append("\n");
		}

		parametros.put("heigth", heigth.toString());
	}

	/**
	 * Prints the customer password slip on the default printer, only when password generation is
	 * enabled.
	 */
	private void imprimirSenha(List<Pedido_item> itns) {
		if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
			Map parametros = new HashMap();
			parametros.put("pSenha", "Sua senha é " + SessaoController.pedidoCorrente.getSenha());
			parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
			parametros.put("fone", SessaoController.empresaLogada.getTelefone());
			parametros.put("total", calcularTotalPedido());
			// Orders of 15 or more items are printed without page breaks so the slip stays on one
			// page.
			if (itns.size() >= 15) {
				parametros.put("IS_IGNORE_PAGINATION", true);
			}
			RelatorioUtil.imprimirDireto(parametros, itns, SessaoController.impressoraPadrao.getImpressora(), "SENHA_PEDIDO_DETALHADO");

		}

	}

	/**
	 * Returns true when at least one product lacks counter stock; it shows the alert itself.
	 * Quantities are summed per product across all table rows first, so two rows of 1 each are
	 * checked as 2.
	 */
	private boolean validarEstoqueBalcao() {
		List<Produto> prodsSemEstoque = new ArrayList();
		RulesUtil ru = new RulesUtil();
		Collection<List<Pedido_item>> itensPorProduto = idTableProduto.getItems().stream().collect(Collectors.groupingBy(c -> c.getId_produto())).values();
		List<Pedido_item> pis = new ArrayList();
		for (List<Pedido_item> list : itensPorProduto) {
			Produto pr = SessaoController.defaultDao.produtoService.getByID(list.get(0).getId_produto(), new Produto());
			Pedido_item pi = new Pedido_item();
			pi.setId_produto(list.get(0).getId_produto());
			pi.setQuantidade(list.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add));
			pi.setModelProduto(pr);
			// Only products with stock rule "NE" that are neither Combo nor Ficha Técnica are
			// checked. The product is loaded before this filter, so every distinct product costs
			// one lookup.
			if (pr.getRegra_estoque().equals("NE") && !pr.getEvento().equalsIgnoreCase("Combo") && !pr.getEvento().equalsIgnoreCase("Ficha Técnica")) {
				pis.add(pi);
			}
		}

		for (Pedido_item pi : pis) {
			if (!ru.validaEstoqueProdutoBalcao(pi.getModelProduto(), pi.getQuantidade())) {
				prodsSemEstoque.add(pi.getModelProduto());
			}
		}

		if (prodsSemEstoque.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("ATENÇÃO!!!\n\n");
			for (Produto p : prodsSemEstoque) {
				sb.append(p.getDescricao() + " sem estoque suficiente!\n");
			}
			MetreMessage.dialogAlert(sb.toString(), this.region, iptProduto.getScene().getWindow());
			return true;
		}

		return false;

	}

	/**
	 * Shortcuts are registered on a later FX pulse so the scene of conteudo exists. Each put
	 * replaces any existing mapping for the same key combination.
	 */
	private void registrarEventosListener() {
		Platform.runLater(() -> {
			try {

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F1, new KeyCombination.Modifier[] {}), () -> {
					if (!btnRegistrar.isDisable()) {
						registrarPedidoAtalho();
					}
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F6, new KeyCombination.Modifier[] {}), () -> {
					if (!btnConsultarConta.isDisable()) {
						consultarConta();
					}
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F9, new KeyCombination.Modifier[] {}), () -> {
					// Receiving by F9 is ignored on TERMINAL-type stations.
					if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
						return;
					}
					if (!btnReceber.isDisable()) {
						// When closing is enforced, the account can be received only while the
						// table is in "Recebendo".
						if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
							if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo")) {
								receberConta();
							} else {
								MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
							}
						} else {
							receberConta();
						}
					}
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F12, new KeyCombination.Modifier[] {}), () -> {
					if (!btnCaixa.isDisable()) {
						abrirMenuCaixa();
					}
				});

				// With no current table, Ctrl+P goes back to table selection instead of searching
				// products.
				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlP, () -> {
					if (SessaoController.mesaCorrente != null) {
						buscaProdutos();
					} else {
						Modulo.toMesa2();
						removerListener();
					}

				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlM, () -> {
					Modulo.toMesa2();
					removerListener();
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlG, () -> {
					Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
					removerListener();
				});

				// Registering the same ctrlG mapping again replaces the one above with an
				// identical handler.
				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlG, () -> {
					Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
					removerListener();
				});
				
				// removerListener runs even when the group button is disabled and nothing is
				// merged.
				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlA, () -> {
					ActionEvent event = new ActionEvent();
					if (!btnAgrupar.isDisable()) {
						juntarContas(event);
					}

					removerListener();
				});

			} catch (Exception e) {
				LogUtils.error(e);
			}
		});
	}

}
