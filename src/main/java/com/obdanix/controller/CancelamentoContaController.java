/*
 * Cancels a closed order and undoes its effects, working through them in a fixed sequence inside
 * confirmar. It first cancels an authorized NFC-e for the order. Then, for each receipt, it
 * reverses TEF, removes receivables, posts a reversal cash entry and marks the receipt's cash
 * items as reversed. A second pass over the receipts marks them returned and gives store credit
 * back to clients. After that the order is set to cancelled with zero totals, the till figures are
 * recomputed, stock from the latest stock batch is put back, an audit row is written, a receipt is
 * optionally printed, and the cash screen is refreshed. The order, table and receipts are public
 * fields that must be filled before confirmar runs, and the static caixaConferidoController must
 * be set for the final refresh.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.TefUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.CancelamentoContaView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

/*
 * Cancelamento de conta do cliente
 */
public class CancelamentoContaController implements Initializable { 
	/**
	 * Order being cancelled; confirmar and estornarEstoque read its id, type and totals, and
	 * confirmar writes it back as cancelled.
	 */
	public Pedido pedidoEncerrado;
	/**
	 * Only its number is used, in the cash-entry history text and in the table-order audit
	 * description.
	 */
	public Mesa mesa;
	public ObservableList<Pedido_item> itens;
	/**
	 * Walked twice by confirmar: first for TEF, receivables and cash reversal, then to mark each
	 * receipt returned and restore credit.
	 */
	public ObservableList<Pedido_recebimento> recebimentos;
	/**
	 * Static reference whose refresh is called after a successful cancellation.
	 */
	public static CaixaConferidoController caixaConferidoController;
	@FXML
	public Button btnConfirmar;
	@FXML
	public Label lblConta;
	@FXML
	public Label lblCliente;
	@FXML
	public Label lblTotal;
	@FXML
	public Label lblAbertura;
	@FXML
	public Label lblFechamento;
	@FXML
	public Label lblSituacao;
	@FXML
	public TableView<Pedido_item> tblItens;
	@FXML
	public TableColumn<Pedido_item, String> colProduto;
	@FXML
	public TableColumn<Pedido_item, String> colQnt;
	@FXML
	public TableColumn<Pedido_item, String> colPreco;
	@FXML
	public TableColumn<Pedido_item, String> colTotal;
	@FXML
	public TableView<Pedido_recebimento> tblRecebimentos;
	@FXML
	public TableColumn<Pedido_recebimento, String> colForma;
	@FXML
	public TableColumn<Pedido_recebimento, String> colCliente;
	@FXML
	public TableColumn<Pedido_recebimento, String> colValor;
	@FXML
	public TableColumn<Pedido_recebimento, String> colData;
	@FXML
	public TextArea iptMotivo;

	/**
	 * Set true on the first confirm and never reset in this class, so every later click returns at
	 * once.
	 */
	private boolean spamming = false;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Desabilita o botao de confirmar enquanto o motivo estiver vazio
		btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptMotivo.textProperty()));
		new CancelamentoContaView(this);
	}

	/**
	 * Objetivo do metodo Confirma o cancelamento da conta no banco de dados
	 * 
	 * @param event
	 */
	@FXML
	public void confirmar(ActionEvent event) {
		if (spamming)
			return;
		spamming = true;
		try {
			// Caso tenha nota de saida autorizada, cancela na receita
			Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery(
					"select * from nota_saida where num_pedido = " + pedidoEncerrado.getId_pedido()
							+ " and situacao = 'Autorizado o uso da NF-e'",
					new Nota_saida());

			if (ns != null) {
				// Asks for a reason; a null result (dialog dismissed) skips the cancellation call
				// but the check below still runs.
				String motivo = Mensagem.mensagemInformacaoRequired("450", null,
						"Cancelamento da NFCE-e!\nO motivo deve ter no mínimo 15 Caracteres!");
				if (motivo != null) {
					// ajusta a descricao do motivo do cancelamento
					motivo = OUtils.removeAcentos(motivo);
					NFCEUtil.cancelarNFe(ns, motivo);
				}
				// Reads situacao from the same ns object after cancelarNFe, so the message appears
				// only if that call left the text as cancelled.
				if (ns.getSituacao().equals("Nota Fiscal Cancelada"))
					MetreMessage.dialogInformacao("NFC-e Cancelada na receita!", null, null);
			}

			for (Pedido_recebimento pr : recebimentos) {
				try {
					// Only receipts carrying a TEF acquirer name are sent for card reversal.
					if (pr.getAdiquirente_tef() != null && pr.getAdiquirente_tef().length() > 0) {
						Transacao_tef tt = SessaoController.defaultDao.transacaoTefService
								.getByIDCustomQuery("select * from transacao_tef where numero_controle = '"
										+ escapaLiteral(pr.getNumero_controle_tef()) + "'", new Transacao_tef());
						Boolean retorno = TefUtil.cancelaTef(tt, null, null);
						// A null or false TEF result returns from confirmar at once: the remaining
						// receipts, order update, audit and window close are all skipped, and
						// spamming stays true.
						if (retorno == null)
							return;
						else if (!retorno) {
							return;
						}
					}
				} catch (Exception e) {
					System.err
							.println("O Sistema não conseguiu cancelar a transação do TEF, por motivos desconhecidos. Verifique o LOG!");
					LogUtils.error(e);
				}

				// Excluir as contas a receber
				if (pr.getId_contas_receber() != null) {
					SessaoController.defaultDao.contasReceberService.CustomMerge(
							"update pedido_recebimento set id_contas_receber = null where id_pedido_recebimento = "
									+ pr.getId_pedido_recebimento());
					SessaoController.defaultDao.contasReceberService.CustomMerge(
							"update caixa_item set id_contas_receber = null, id_recebimento = null where id_contas_receber = "
									+ pr.getId_contas_receber());
					SessaoController.defaultDao.contasReceberService.CustomMerge(
							"delete from recebimento where id_contas_receber = " + pr.getId_contas_receber());
					SessaoController.defaultDao.contasReceberService.CustomMerge(
							"delete from contas_receber where id_contas_receber = " + pr.getId_contas_receber());
				}
				// gera movimento caixa estornado aos recebimentos da conta
				Caixa_item ci = new Caixa_item();
				ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
				Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService
						.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
				ci.setId_plano_contas(fq.getId_plano_contas());
				ci.setHistorico(
						"Cancelamento referente à conta " + mesa.getNumero_mesa() + " pelo motivo: " + iptMotivo.getText());
				ci.setValor(pr.getValor_recebido());
				ci.setTipo_movimento("D");
				ci.setTipo("Cancelamento");
				ci.setData(new Date());
				ci.setHora(new Date());
				ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
				ci.setForma_quitacao(fq.getDescricao());
				ci.setId_forma_quitacao(fq.getId_forma_quitacao());
				ci.setId_pedido(pedidoEncerrado.getId_pedido());
				SessaoController.defaultDao.caixaItemService.insert(ci);
				SessaoController.defaultDao.caixaItemService.CustomMerge(
						"delete from movimento_cartao where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
				SessaoController.defaultDao.caixaItemService
						.CustomMerge("delete from resultado where id_pedido_recebimento = " + pr.getId_pedido_recebimento());

				// Also flags the reversal entry inserted above, since it carries the same
				// id_pedido_recebimento.
				SessaoController.defaultDao.caixaItemService.CustomMerge(
						"update caixa_item set estornado = 1 where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
			}

			for (Pedido_recebimento pr : recebimentos) {
				// Devolve os recebimentos e retorna os creditos ao cliente
				pr.setStatus("Devolvido");
				pr.setId_contas_receber(null);
				SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
				Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService
						.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
				// Only payments in store credit ("CR") with a client linked are returned: the
				// client's credit rises by the amount in SQL, and an Adiantamento of type "R",
				// origin "C" records the return.
				if (fq.getForma().equals("CR") && pr.getId_cliente() != null) {
					Cliente cliente = SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(),
							new Cliente());
					SessaoController.defaultDao.clienteService.CustomMerge(
							"update cliente set credito = credito +" + pr.getValor_recebido() + " where id_cliente = " + pr.getId_cliente());
					Adiantamento adiantamento1 = new Adiantamento();
					adiantamento1.setData(new Date());
					adiantamento1.setValor(pr.getValor_recebido());
					adiantamento1.setObservacao("Estorno de conta e o valor de " + OUtils.formataParaMoeda(pr.getValor_recebido())
							+ " retornou ao saldo retornou para a conta do cliente " + cliente.getNome());
					adiantamento1.setTipo("R");
					adiantamento1.setId_empresa(SessaoController.empresaLogada.getId_empresa());
					adiantamento1.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
					adiantamento1.setId_cliente(cliente.getId_cliente());
					adiantamento1.setOrigem("C");
					adiantamento1.setId_pedido_recebimento(pr.getId_pedido_recebimento());
					SessaoController.defaultDao.adiantamentoService.insert(adiantamento1);
				}
			}

			// Atualiza o pedido
			pedidoEncerrado.setSitucao(PedidoStatus.Cancelado.getStatus());
			pedidoEncerrado.setValor_recebido(BigDecimal.ZERO);
			pedidoEncerrado.setTotal_pedido(BigDecimal.ZERO);
			pedidoEncerrado.setObservacao(iptMotivo.getText());								
			SessaoController.defaultDao.pedidoService.merge(pedidoEncerrado);			

			// Processa os valores do caixa corrente
			SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
			// Estorno o estoque se houver saida!
			estornarEstoque(pedidoEncerrado);

	
			// Atualiza a auditoria do sistema com o motivo do cancelamento
			Auditoria auditoria = new Auditoria();
			auditoria.setAcao("Cancelamento de Conta");
			// The description depends on tipo_pedido: "M" names the table and order, "B" counter,
			// and any other value delivery.
			if (pedidoEncerrado.getTipo_pedido().equalsIgnoreCase("M"))
				auditoria.setDescricao("Cancelamento de Conta " + mesa.getNumero_mesa() + "/Pedido "
						+ pedidoEncerrado.getId_pedido() + " pelo motivo: " + iptMotivo.getText());
			else if (pedidoEncerrado.getTipo_pedido().equalsIgnoreCase("B")) {
				auditoria.setDescricao(
						"Cancelamento do Pedido Balcão " + pedidoEncerrado.getId_pedido() + " pelo motivo: " + iptMotivo.getText());
			} else {
				auditoria.setDescricao("Cancelamento do Pedido Delivery " + pedidoEncerrado.getId_pedido() + " pelo motivo: "
						+ iptMotivo.getText());
			}
			auditoria.setData(new Date());
			auditoria.setData_corrida(new Date());
			auditoria.setHora(new Date());
			auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
			auditoria.setIp(SessaoController.ipMaquina);
			auditoria.setSession_id("Host: " + OUtils.getNamePC());
			Auditoria a = SessaoController.defaultDao.auditoriaService.insert(auditoria);

			// Imprime o comprovante de cancelamento, se parametrizado
			if(SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar())
				RelatorioUtil.imprimirComprovanteCancelamentoBalcao(pedidoEncerrado, SessaoController.usuarioCorrente, iptMotivo.getText());
			
			System.out.println("DADOS IS " + a.getId_auditoria());
			Mensagem.mesagemInfo("Conta cancelada!", iptMotivo.getScene().getWindow());
			// Atualiza a caixas atual
			caixaConferidoController.refresh();
			
			// Clears the session's current table and order so no other screen keeps using the
			// cancelled one.
			SessaoController.mesaCorrente = null;
			SessaoController.pedidoCorrente= null;
		} catch (Exception e) {
			LogUtils.error(e);
		}
		Modulo.fecharJanela(iptMotivo.getScene());
	}

	/**
	 * Objetivo do metodo Escapa um valor texto para uso dentro de um literal
	 * entre aspas simples na consulta
	 */
	private static String escapaLiteral(String valor) {
		if (valor == null)
			return null;
		return valor.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Objetivo do metodo Processa o processo de estornar o valor que abateu o
	 * estoque
	 */
	private void estornarEstoque(Pedido pedido) {
		try {
			// Items are reloaded from the database by order id rather than taken from the itens
			// field.
			List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect(
					"Select * from pedido_item pi where pi.id_pedido = " + pedido.getId_pedido());

			// Ids are joined for the IN lists, e.g. items 5, 7 and 9 give "5,7,9"; an order with
			// no items yields an empty list, and a resulting query failure lands in the outer
			// catch.
			String ids = itens.stream().map(m -> m.getId_pedido_item().toString()).collect(Collectors.joining(","));

			// Limits the rows to the highest id_estoque among this order's items, so only the most
			// recent stock movement for the order is reversed.
			List<Estoque_produto> estoque = SessaoController.defaultDao.estoqueProdutoService.customSelect(
					"Select * from estoque_produto p where p.id_pedido_item in (" + ids + ") AND p.id_estoque = (Select MAX(pp.id_estoque) from estoque_produto pp where pp.id_pedido_item IN (" + ids + "));");

			// Cria uma instacia das opecoes de estoque
			Estoque e = new Estoque();
			e.setDt_estoque(new Date());
			e.setDt_processamento(new Date());
			e.setStatus(true);
			e.setTipo("Estorno de Venda Frente");
			e.setId_empresa(SessaoController.empresaLogada.getId_empresa());
			// The reversal header is inserted before the loop, so it exists even when no stock
			// rows are found.
			e = SessaoController.defaultDao.estoqueService.insert(e);

			if (!estoque.isEmpty()) {
				for (Estoque_produto iten : estoque) {
					// Puts the sold quantity back on the product's current stock.
					SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.estoque = p.estoque+"
							+ iten.getQuantidade() + " where p.id_produto = " + iten.getId_produto());
					// Atualiza o produto
					// Para gravar o estoque atual
					Estoque_produto estoqueAtual = SessaoController.defaultDao.estoqueProdutoService.getByIDCustomQuery(
							"SELECT p.estoque FROM estoque_produto p inner join estoque e on e.id_estoque = p.id_estoque "
									+ "WHERE p.id_produto = " + iten.getId_produto() + " and e.status = 1  ORDER BY "
									+ " e.dt_estoque DESC,  p.id_estoque_produto DESC " + "LIMIT 1 ;",
							new Estoque_produto());

					try {

						Estoque_produto ep = new Estoque_produto();
						ep.setId_estoque(e.getId_estoque());
						ep.setId_produto(iten.getId_produto());
						ep.setId_setor(iten.getId_setor());
						ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
						ep.setQuantidade(iten.getQuantidade());
						ep.setTipo_movimento("E");
						ep.setCusto(iten.getCusto());
						ep.setCusto_medio(iten.getCusto_medio());
						ep.setObservacao("Estorno de Venda Frente");
						// New balance is the last recorded balance plus the returned quantity,
						// e.g. 10 + 2 = 12.
						ep.setEstoque(estoqueAtual.getEstoque().add(iten.getQuantidade()));
						ep.setDocumento(pedido.getId_pedido().toString());
						ep.setId_pedido_item(iten.getId_pedido_item());
						ep.setCreated_at(new Date());
						SessaoController.defaultDao.estoqueService.insert(e);
						SessaoController.defaultDao.estoqueProdutoService.insert(ep);
					} catch (Exception e3) {
						e3.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			// Outer failures are only printed, so the cancellation in confirmar proceeds.
			System.err.println("Erro ao estornar o estoque! " + e.getMessage());
		}
	}

	/**
	 * Objetivo do metodo Fecha a tela de cancelamento
	 * 
	 * @param event
	 */
	@FXML
	public void sair(ActionEvent event) {
		// Closes the window without changing anything.
		Modulo.fecharJanela(btnConfirmar.getScene());
	}
}
