package com.obdanix.controller;
import com.rallato.pixv2.DadosEnvioPix;
import com.rallato.pixv2.QRCodePix;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Paths;
import java.util.Date;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

import net.sf.jasperreports.engine.JRException;

/**
 * Controller of the main sale screen: closing the bill, receiving payments,
 * searching products by code or weight scale label, and keyboard shortcuts.
 */
public class HomeController implements Initializable {

	SqlMap<Pedido> pedidoService = null;

	public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();

	@FXML
	public AnchorPane ancRight;
	@FXML
	public TableView<Pedido_item> idTableProduto;
	@FXML
	public TextField iptProduto;
	@FXML
	public TextField iptQntProd;

	@FXML
	private AnchorPane gridRigth;

	@FXML
	public Region region;
	@FXML
	public Button btnRecado;
	@FXML
	public Button btnReceber;
	@FXML
	public Button btnCaixa;
	@FXML
	public Button btnRegistrar;
	@FXML
	public Button btnFecharConta;
	@FXML
	public Button btnConsultarConta;

	@FXML
	public Label lblPreFechamento;

	public void fechamentoMesa(Pedido pedido, Mesa mesa) throws IOException {
		SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
		Integer qntdProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryInteger(
				"select count(*) from pedido_item where id_pedido = " + pedido.getId_pedido());
		BigDecimal totalProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(
				"select sum(total) total from pedido_item where id_pedido = " + pedido.getId_pedido());
		// Runs before the branch so the Pix QR file exists when the bill is printed on the
		// background thread.
		criarQrCodeComprovante(pedido);

		// Three outcomes: a real bill with items is printed and the table set to Recebendo; a
		// positive total with no items or zero item sum (couvert only) is closed at zero; a zero
		// total with nothing received and no items is finalized. A zero total with money already
		// received is refused.
		if (pedido.getTotal_pedido().doubleValue() > 0.0 && qntdProdutos.intValue() > 0) {
			processamentoFecharConta(pedido, mesa);
			pedido.setSitucao(PedidoStatus.Recebendo.getStatus());
		} else if (pedido.getTotal_pedido().doubleValue() > 0.0 && qntdProdutos.intValue() == 0
				|| totalProdutos.doubleValue() == 0.0 && pedido.getTotal_pedido().doubleValue() > 0.0) {
			// Conta somente com couvert: libera a mesa sem valores
			System.out.println("2");
			// Refuses to close at zero while advance payments exist; otherwise clears num_pedido
			// first.
			if (validarSituacaoPedido(pedido, pedidoService)) {
				return;
			}
			MetreMessage.dialogAlert(
					"Este pedido tem somente couvert.\nSerá liberado a mesa e o pedido encerrado sem valores!",
					region, iptProduto.getScene().getWindow());
			pedido.setTotal_pedido(BigDecimal.ZERO);
			LogUtils.info("Zero o total do pedido no fechamento de conta pq não houve nenhum lançamento na conta");
			pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
			pedido.setDt_fechamento(new Date());
			SessaoController.defaultDao.mesaDao.finalizarConta(mesa);
			SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
			RelatorioUtil.emitirComprovanteLiberacao(pedido);
			if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
					&& IntegracoesServices.garcomPop.getHabilitado()) {
				IntegracoesServices.garcomPop.atualizarStatus(pedido);
			}
			Modulo.toMesa2();
		} else {
			if (pedido.getTotal_pedido().doubleValue() <= 0.0 && pedido.getValor_recebido().doubleValue() > 0.0) {
				MetreMessage.dialogAlert(
						"A conta possui total zerado.\nPorém foram recebidos alguns valores!\n\nProvavelmente você cancelou o itens!\nAdicione outros e cancele os recebimentos \npara que possa estar encerrando-a!",
						region, iptProduto.getScene().getWindow());
				return;
			}
			if (pedido.getTotal_pedido().doubleValue() == 0.0 && pedido.getValor_recebido().doubleValue() == 0.0
					&& totalProdutos.doubleValue() == 0.0) {
				if (validarSituacaoPedido(pedido, pedidoService)) {
					return;
				}
				pedido.setTotal_pedido(BigDecimal.ZERO);
				LogUtils.info("Pedido " + pedido.getId_pedido()
						+ " finalizado pois não houve lançamentos e foi pedido o pre-fechamento");
				pedido.setDt_fechamento(new Date());
				pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
				SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
				SessaoController.defaultDao.mesaDao.finalizarConta(mesa);
				SessaoController.pedidoCorrente = null;
				SessaoController.mesaCorrente = null;
				RelatorioUtil.emitirComprovanteLiberacao(pedido);
				if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
						&& IntegracoesServices.garcomPop.getHabilitado()) {
					IntegracoesServices.garcomPop.atualizarStatus(pedido);
				}
				Modulo.toMesa2();
			}
		}

		// Runs after every branch, including the zero-value ones that already called
		// Modulo.toMesa2, so navigation may happen twice.
		if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
			Modulo.toMesa2();
		} else {
			lblPreFechamento.setText("Reabrir Conta");
			carregaDadosMesaCorrente();
		}
		validaGridGrupoAtendimento();
	}

	private static void criarQrCodeComprovante(Pedido pedido) {
		if (SessaoController.pixConfig != null && SessaoController.pixConfig.getHabilitado()
				&& SessaoController.parametroEmpresaLogado.getImprime_qrcode_prefechamento()) {
			try {
				DadosEnvioPix dados = new DadosEnvioPix(SessaoController.pixConfig.getNome(),
						SessaoController.pixConfig.getChave(),
						pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).setScale(2, RoundingMode.HALF_UP),
						SessaoController.pixConfig.getCidade(),
						"ID " + SessaoController.pedidoCorrente.getId_pedido().toString());
				QRCodePix qr = new QRCodePix(dados);
				qr.save(Paths.get("C:\\Chef\\PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png"));
				SessaoController.qrCode = new File(
						"C:\\Chef\\PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png");
			} catch (IllegalArgumentException ex) {
				MetreMessage.dialogAlert(ex.getMessage(), null, null);
			}
		}
	}

	/**
	 * Retorna true quando o pedido possui valores adiantados e o fechamento deve
	 * ser interrompido.
	 */
	private boolean validarSituacaoPedido(Pedido pedido, SqlMap<Pedido> pedidoService1) {
		if (pedido.getValor_recebido().doubleValue() > 0.0) {
			MetreMessage.dialogAlert("Este pedido tem valores adiantados.\nEstorne-os primeiramente!", region,
					iptProduto.getScene().getWindow());
			return true;
		}
		if (pedido.getNum_pedido() != null) {
			// The WHERE uses num_pedido as the id value, not id_pedido; the row updated is the one
			// whose id equals this order's num_pedido.
			pedidoService1.CustomMerge(
					"update pedido p set p.num_pedido = null where p.id_pedido = " + pedido.getNum_pedido());
		}
		return false;
	}

	private void processamentoFecharConta(Pedido p, Mesa mesa) {
		// Printing runs on a daemon thread so the UI is not blocked by the printer; print errors
		// are only logged to stderr and do not stop the table from being closed.
		Thread t = new Thread(() -> {
			try {
				SessaoController.defaultDao.pedidoDao.imprimirConta(p, mesa, itensData);
			} catch (JRException | IOException | PrinterException e) {
				e.printStackTrace();
			}
		});
		t.setName("Impressao Fechamento Conta");
		t.setDaemon(true);
		t.start();
		// The table is closed without waiting for the print thread, so closing succeeds even if
		// printing fails.
		SessaoController.defaultDao.mesaDao.fecharConta(mesa);
		if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
			Modulo.toMesa2();
		} else {
			lblPreFechamento.setText("Reabrir Conta");
			desabilitarBotoesSelecaoProduto();
		}
		removerListener();
	}

	@FXML
	private void consultarConta(ActionEvent event) throws PrinterException, IOException {
		consultarConta();
	}

	public void consultarConta() {
		try {
			System.out.println(1234);
			Bounds bounds = gridRigth.getBoundsInLocal();
			Bounds screenBounds = gridRigth.localToScreen(bounds);
			int x = (int) screenBounds.getMinX();
			int y = (int) screenBounds.getMinY();
			Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultarContaFXML.fxml"),
					iptProduto.getScene().getWindow(), x, y, ancRight.getWidth(), ancRight.getHeight(), region);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	@FXML
	private void atalhoProduto(KeyEvent event) {

		switch (event.getCode()) {

		case ENTER:
			// A located order (num_pedido set) is read-only; the user is sent back to the table
			// screen before any input is processed.
			if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
				MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada.", region,
						iptProduto.getScene().getWindow());
				Modulo.toMesa2();
				return;
			}
			if (SessaoController.tipoSistema.equals("Homologação")
					&& SessaoController.pedidoCorrente.getNum_pedido() != null) {
				MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region,
						iptProduto.getScene().getWindow());
				Modulo.toMesa2();
				return;
			}
			String valor = iptProduto.getText().trim();

			if (valor == null) {
				buscaProdutos();
				return;
			}

			try {
				// Input that passes Util.isNaN goes straight to the product search by text; only
				// the other branch can reach the scale label path.
				if (!Util.isNaN(valor)) {
					buscaProdutos(iptProduto.getText());
					return;
				}
				// Missing scale prefix defaults to "2" and is stored back on the shared
				// parameters, so later reads see it too.
				if (SessaoController.parametroEmpresaLogado.getDv_balanca() == null) {
					SessaoController.parametroEmpresaLogado.setDv_balanca("2");
				}
				// Only inputs starting with the scale prefix and at least 8 characters long are
				// treated as scale labels; everything else is looked up as an internal product
				// code.
				if (!valor.startsWith(SessaoController.parametroEmpresaLogado.getDv_balanca())
						|| valor.length() < 8) {
					consultaProdutoPorCodigo();
				} else {
					criarPedidoPorConsultaCodigoBarras();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MetreMessage.dialogAlert("Produto não encontrado!", region, iptProduto.getScene().getWindow());
				iptProduto.selectAll();
			}
			break;

		case F1:
			if (!btnRegistrar.isDisable()) {
				registrarPedidoAtalho();
			}
			break;

		case ESCAPE:
			// Escape leaves the screen only when registering is disabled, clearing the current
			// order and table from the session.
			if (btnRegistrar.isDisable()) {
				SessaoController.pedidoCorrente = null;
				SessaoController.mesaCorrente = null;
				Modulo.toMesa2();
			}
			break;

		case DOWN:
			int indice2 = idTableProduto.getSelectionModel().getSelectedIndex();
			// Keeps selection inside the table bounds; at the last row Down does nothing.
			if (indice2 < idTableProduto.getItems().size() - 1) {
				idTableProduto.getSelectionModel().select(indice2 + 1);
				idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
			}
			break;
		case UP:
			int indice = idTableProduto.getSelectionModel().getSelectedIndex();
			if (indice > 0) {
				idTableProduto.getSelectionModel().select(indice - 1);
				idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
			}
			break;
		case F10:
			if (!btnFecharConta.isDisable()) {
				fechaContaReabrirConta();
			}
			break;
		case F6:
			if (!btnConsultarConta.isDisable()) {
				consultarConta();
			}
			break;
		case F12:
			if (!btnCaixa.isDisable()) {
				abrirMenuCaixa();
			}
			break;
		case ADD:
			adicionarQuantidade();
			// The + and - keys change quantity; the typed sign is stripped from the product field.
			iptProduto.setText(iptProduto.getText().replace("+", ""));
			break;
		case SUBTRACT:
			diminuirQuantidade();
			iptProduto.setText(iptProduto.getText().replace("-", ""));
			break;
		case F9:
			if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
				if (!btnReceber.isDisable()) {
					// When the company forces closing before receiving, F9 receives only if the
					// table is already in Recebendo state.
					if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
						if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo"))
							receberConta();
						else
							MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region,
									iptProduto.getScene().getWindow());
					} else
						receberConta();
				}
			}
			break;
		default:
			break;

		}

		// Runs after the switch for every key, so Ctrl+R and Ctrl+T work regardless of the switch
		// case.
		if (event.isControlDown() && event.getCode() == KeyCode.R) {
			if (!btnRecado.isDisable()) {
				darRecado();
			}
		} else if (event.isControlDown() && event.getCode() == KeyCode.T) {
			abreJanelaTransferencias(new ActionEvent());
		}
	}

	public void criarPedidoPorConsultaCodigoBarras() throws NumberFormatException {

		Integer digitosCodigo = SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca();
		Integer digitosPeso = SessaoController.parametroEmpresaLogado.getQuantidade_digito_peso_balanca();
		BigDecimal quantidade = BigDecimal.ZERO;

		// Etiqueta de balança: dígito inicial, código do produto e peso/quantidade
		int posicaoFimCodigo = digitosCodigo + 1;
		int posicaoFimPeso = posicaoFimCodigo + digitosPeso;

		String codBarra = iptProduto.getText();
		// Index 0 is the prefix digit already matched against Dv_balanca in atalhoProduto, so the
		// code starts at index 1. A label shorter than posicaoFimPeso throws
		// StringIndexOutOfBoundsException, which the ENTER handler reports as product not found.
		String codigo = codBarra.substring(1, posicaoFimCodigo);
		// Parsing to int drops leading zeros, so "0042" is looked up as internal code "42".
		int cod = Integer.parseInt(codigo);
		Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(String.valueOf(cod));
		// No null check on produto here: an unknown code throws NullPointerException, caught by
		// the ENTER handler.
		Unidade und = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());

		if (und.getNome().equalsIgnoreCase("Kg") || und.getNome().equalsIgnoreCase("gr")
				|| produto.getPermite_venda_fracionada()) {
			String qnt = codBarra.substring(posicaoFimCodigo, posicaoFimPeso);
			quantidade = formataQtdeBalanca(produto, qnt);
			iptProduto.setText(String.valueOf(cod));

			if (SessaoController.parametroEmpresaLogado.getForma_captura_balanca().equals("0")) {
				iptQntProd.setText(quantidade.toString());
			} else {
				BigDecimal preco = produto.getPreco();
				// When capture mode is not "0" the label field carries a price, so quantity is
				// price on label divided by unit price. Example: 12.50 / 25.00 = 0.500 with 3
				// decimals. Terminal sale type "T" truncates instead of rounding so the quantity
				// never exceeds what was paid. A zero product price throws ArithmeticException.
				quantidade = quantidade.divide(preco,
						SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca(),
						SessaoController.parametrosLocais.getTipoVendaECF().equalsIgnoreCase("T") ? RoundingMode.DOWN
								: RoundingMode.HALF_UP);
				iptQntProd.setText(quantidade.toString());
			}

		} else {
			// For whole-unit products the first digit of the weight field is skipped; with 5
			// weight digits only the last 4 are read as an integer count.
			String qnt = codBarra.substring(posicaoFimCodigo + 1, posicaoFimPeso);
			int qntInteiro = Integer.parseInt(qnt);
			iptQntProd.setText(String.valueOf(qntInteiro));
			quantidade = new BigDecimal(qntInteiro);

		}

		consultaProdutoPorCodigoBalanca(produto, quantidade);

	}

	/*****
	 * Como a forma de capturar é por CASAS DECIMAIS, então é necessário
	 * acrescentar um . no tamanho dela
	 *******/
	private BigDecimal formataQtdeBalanca(Produto prod, String qnt) {

		// Splits the field at Quantidade_casas_decimais_balanca digits from the right. Example:
		// "01250" with 3 decimals gives "01" and "250", i.e. 1.250. If decimals exceed the field
		// length substring throws.
		if (prod.getPermite_venda_fracionada()) {
			String inteiro = qnt.substring(0,
					qnt.length() - SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca());
			String decimais = qnt.substring(inteiro.length());
			return new BigDecimal(inteiro + "." + decimais);
		} else {
			// Non-fractional products read the field as a plain integer, so "00003" becomes 3.
			return new BigDecimal(Integer.parseInt(qnt));
		}

	}

	private void consultaProdutoPorCodigo() throws NumberFormatException {
		if (!iptProduto.getText().isEmpty()) {
			String codigo = iptProduto.getText().trim();
			Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codigo);
			if (produto != null) {
				try {
					criarPedido(produto);
				} catch (NullPointerException e) {
					LogUtils.error(e);
					MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
					iptProduto.setText("");
				}
			} else {
				MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
				iptProduto.setText("");
			}
		} else {
			buscaProdutos();
		}

	}

	private void consultaProdutoPorCodigoBalanca(Produto produto, BigDecimal qnt) throws NumberFormatException {

		if (produto != null) {
			try {
				criarPedido(produto, qnt);
			} catch (NullPointerException e) {
				LogUtils.error(e);
				MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
				iptProduto.setText("");
			}
		} else {
			MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
			iptProduto.setText("");
		}

	}

}
