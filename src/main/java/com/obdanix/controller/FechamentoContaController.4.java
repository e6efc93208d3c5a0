package com.obdanix.controller;
import com.jfoenix.controls.JFXButton;
import com.rallato.pix.ShypayRefund;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.dao.PedidoDao;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.TefUtil;
import com.obdanix.service.AdiantamentoService;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class FechamentoContaController implements Initializable {
	public Mesa mesaReceber;
	public Pedido pedido;
	public Cliente cliente;
	public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
	Pedido_item pi = new Pedido_item();

	public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
	public ObservableList<Transferencia> transferencias = FXCollections.observableArrayList();

	public ObservableList<Pedido_recebimento_pix> recebimentospix = FXCollections.observableArrayList();

	public Window window;

	@FXML
	private TableColumn<Pedido_item, VBox> colProduto;

	@FXML
	private TableColumn<Pedido_item, VBox> colTotal;

	@FXML
	public TableView<Pedido_item> tblItens;

	@FXML
	private GridPane idGridMeiosPagamentos;

	@FXML
	private Button btnCliente;

	@FXML
	private TableView<Pedido_recebimento> tblRecebiveis;

	@FXML
	private TableColumn<Pedido_recebimento, VBox> colForma;

	@FXML
	private TableColumn<Pedido_recebimento, String> colValorRec;

	@FXML
	private TableColumn<Pedido_recebimento, Button> colAction;

	@FXML
	private TableColumn<Pedido_recebimento_pix, String> colStatusPix;

	@FXML
	private TableColumn<Pedido_recebimento_pix, String> colValorPix;

	@FXML
	private TableColumn<Pedido_recebimento_pix, JFXButton> colActionPix;

	@FXML
	private VBox gridTables;

	@FXML
	private VBox vBoxPix;

	@FXML
	private Label lblAtendente;

	@FXML
	private Label lblIdPedido;

	@FXML
	private TableView<Pedido_recebimento_pix> tblPixs;

	@FXML
	public Region region;

	@FXML
	public Label lblNumeroConta;
	
	
	public void init() {
		try {

			carregarFormasRecebimento();
			mesaReceber = SessaoController.mesaCorrente;
			pedido = SessaoController.defaultDao.pedidoService.getByID(mesaReceber.getPedido_corrente(), new Pedido());
			recebimentos.clear();
			transferencias.clear();
			recebimentospix.clear();
			this.itens.clear();
			// Table ("M") and "B" orders not already in "Recebendo" get their values
			// pre-processed; any other order is reloaded from the database with its items and
			// customer discount before being made the session order.
			if (!SessaoController.mesaCorrente.getSituacao().equals("Recebendo")
					&& (SessaoController.pedidoCorrente.getTipo_pedido().equals("M")
							|| SessaoController.pedidoCorrente.getTipo_pedido().equals("B"))) {
				SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente,
						SessaoController.pedidoCorrente);
			} else {
				List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
				pedido.setPedidoItemList(itens);
				PedidoDao.getDescontoProdutoByCliente(pedido);
				pedido.setId_cliente(SessaoController.pedidoCorrente.getId_cliente());
				SessaoController.pedidoCorrente = pedido;
				// The item list is loaded a second time after the discount is applied to the first
				// list, so the session order gets a fresh list.
				itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
				SessaoController.pedidoCorrente.setPedidoItemList(itens);
			}
			List<Pedido_item> itensDoPedido = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);

			// Only items with quantity above zero are shown, so lines whose quantity is zero or
			// negative after registered and cancelled items are combined do not appear.
			this.itens.addAll(pi.ItensMontagensRegistradosCancelados(itensDoPedido, this.pedido)
					.stream().filter(p -> p.getQuantidade().doubleValue() >0.00)
					.collect(Collectors.toList()));
			this.itens.sort(Comparator.comparing(Pedido_item::getProduto));
			// The couvert calculation changes the stored order, so the order is read again to pick
			// up its updated totals.
			if (pedido.getCouvert() != null && pedido.getCouvert().doubleValue() > 0) {
				calcularSeHouverCouvert();
				pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
			}

			// An order with no customer is given the final-consumer customer, and from then on the
			// name can be read without a null check.
			if (pedido.getId_cliente() != null) {
				cliente = SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
			} else {
				cliente = SessaoController.consumidorFinal;
				pedido.setId_cliente(cliente.getId_cliente());
			}

			this.tblItens.setItems(itens);
			this.colProduto.setCellFactory(column -> _lambda$init$8(column));

			this.colTotal.setCellFactory(column -> _lambda$init$9(column));

			this.tblItens.setItems(itens);

			this.colForma.setCellValueFactory(cellData -> _lambda$init$10(cellData));

			this.colValorRec.setCellValueFactory(cellData -> _lambda$init$11(cellData));

			this.colAction.setCellValueFactory(cellData -> _lambda$init$13(cellData));

			this.recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService
					.customSelect("Select * from pedido_recebimento where id_pedido =" + this.pedido.getId_pedido() + " and status = 'Recebido'"));

			this.tblRecebiveis.setItems(this.recebimentos);
			
			
			// Only pix charges that are not expired and whose due time is still at least a minute
			// away are listed; if there are none, the pix table is taken out of the layout.
			this.recebimentospix.addAll(SessaoController.defaultDao.pedidoRecebimentoPixService
					.customSelect("Select * from pedido_recebimento_pix where status != 'expired' and id_pedido = " + this.pedido.getId_pedido() + " and TIMESTAMPDIFF(MINUTE,  NOW(), data_vencimento) > 0"));    

			///Pix Dinamico
			
			if (this.recebimentospix.size() > 0) {
				this.tblPixs.setItems(this.recebimentospix);
			} else {
				gridTables.getChildren().remove(vBoxPix);
			}

			this.colStatusPix.setCellValueFactory(cellData -> _lambda$init$14(cellData));

			this.colValorPix.setCellValueFactory(cellData -> _lambda$init$15(cellData));

			this.colActionPix.setCellValueFactory(cellData -> _lambda$init$17(cellData));
			

			this.lblAtendente.setText(SessaoController.usuarioCorrente.getNome());
			if (cliente.getNome() == null && pedido.getNome() != null) {
				cliente.setNome(pedido.getNome());
				SessaoController.defaultDao.clienteService.merge(cliente);
			}
			// The button label is cut to 21 characters, so a name of 30 characters shows only its
			// first 21.
			this.btnCliente.setText((cliente.getNome().length() > 21) ? cliente.getNome().substring(0, 21) : cliente.getNome());

			if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
				this.lblNumeroConta.setText(this.mesaReceber.getNumero_mesa());
			} else {
				this.lblNumeroConta.setText("");
			}
			this.lblIdPedido.setText("#" + this.pedido.getId_pedido().toString());

			loadLabels();

			// If the order is already fully received, the negative-balance check below is skipped.
			if (validarPedidoRecebido(this.pedido)) {
				return;
			}

			// Compares both sides cut down to two decimals, so a received amount above the total
			// only by fractions of a cent does not disable payment; the grid stays disabled until
			// the next init.
			if (pedido.getTotal_pedido().setScale(2, RoundingMode.DOWN).doubleValue() < pedido.getValor_recebido().setScale(2, RoundingMode.DOWN).doubleValue()) {
				this.idGridMeiosPagamentos.setDisable(true);
				Platform.runLater(() -> Mensagem.mesagemAlertaNoClose(
				        "Atenção, esta conta se encontra negativa.\n\n" +
				        "Verifique se você efetuou recebimentos e fez transferência de itens.\n\n" +
				        "Faça o estorno do recebimento pelo botão 'ADIANTAMENTO' na aba 'ADIANTAMENTOS FEITOS' " +
				        "e faça os lançamentos dos valores adiantados nas contas corretas!",
				        this.window));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error(e);
		}
	}

	// True when the current order's cash entries belong to a register other than the current one
	private Boolean validaRecebimentoCaixaDiferente() {
		// A set of register ids: with none, the answer is false; with one, it is false only if
		// that one is the current register; with two or more, it is always true.
		List<Caixa_item> cis = SessaoController.defaultDao.caixaItemService.customSelect("SELECT * FROM caixa_item c where c.id_pedido = " + SessaoController.pedidoCorrente.getId_pedido());
		Set<Integer> idCaixa = new HashSet<>();
		for(Caixa_item item: cis) {
			idCaixa.add(item.getId_caixa());
		}
		if(idCaixa.size() == 1) {
			if(SessaoController.caixaCorrente.getId_caixa().equals(idCaixa.iterator().next())) {
				return false;
			}else{
				return true;
			}
		}else if(idCaixa.size() > 1) {
			return true;
		}
		return false;
	}

	private void estornarPedidoRecebimento(final TableColumn.CellDataFeatures<Pedido_recebimento, Button> param, final Button button) {
		// A reversal is allowed only when every cash entry of the order belongs to the current
		// register.
		if(!validaRecebimentoCaixaDiferente()) {
			if (MetreMessage.dialogConfirm("Atenção!", "Você confirma o estorno deste recebimento?", this.region, this.window)) {
						
						// The button is disabled before anything is written, so a second click
						// cannot start the same reversal twice.
						button.setDisable(true);

						// The status is changed first and the row is read back afterwards, so the
						// audit text and all later steps use the stored amount and TEF/pix fields.
						SessaoController.defaultDao.pedidoRecebimentoService.CustomMerge(
								"update pedido_recebimento set status = 'Devolvido' where id_pedido_recebimento =  "
										+ param.getValue().getId_pedido_recebimento());

						Pedido_recebimento per = SessaoController.defaultDao.pedidoRecebimentoService.getByIDCustomQuery("select * from pedido_recebimento where id_pedido_recebimento = "+param.getValue().getId_pedido_recebimento(),new Pedido_recebimento());
						
						Auditoria a = new Auditoria();
						a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
						a.setData(new Date());
						a.setHora(new Date());
						a.setDescricao("Estorno de recebimento da conta (" + SessaoController.defaultDao.mesaDao.getNumeroMesaFromPedido(pedido.getId_mesa()) + "/"
								+ pedido.getId_pedido() + "). No valor de " + OUtils.formataParaMoeda(per.getValor_recebido())
								+ " na forma " + SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
										"select descricao from forma_quitacao where id_forma_quitacao =" + param.getValue().getId_forma_quitacao()));
						a.setAcao("Estorno de Recebimento");
						a.setData_corrida(new Date());
						a.setIp(SessaoController.ipMaquina);
						a.setSession_id("Host: " + OUtils.getNamePC());
						SessaoController.defaultDao.auditoriaService.insert(a);

						///Cancelando o TEF
					

						try {
							// The TEF cancel runs only when the receipt has an acquirer; if the
							// cancel returns false or null, the method returns after the status
							// change and audit are already written. An exception here is only
							// logged, and the reversal goes on.
							if(per.getAdiquirente_tef() != null && per.getAdiquirente_tef().length() > 0) {
								Transacao_tef tt =  SessaoController.defaultDao.transacaoTefService.getByIDCustomQuery("select * from transacao_tef where numero_controle = '"+per.getNumero_controle_tef()+"'",new Transacao_tef());
								Boolean retorno = TefUtil.cancelaTef(tt, null, null);
								if(retorno==null || retorno==false){
									return;
								}
							}
						} catch (Exception e) {
							System.err.println("O Sistema não conseguiu cancelar a transação do TEF, por motivos desconhecidos. Verifique o LOG!");
							LogUtils.error(e);
						}
							// Cancelando Pix
						
						if (!estornarPix(per)) {
							return;
						}

						SessaoController.defaultDao.contasReceberService.CustomMergeNoException("delete from movimento_bancario "
								+ " where id_movimento_cartao = "+per.getId_pedido_recebimento()+" and valor = "+per.getValor_recebido()+" and dt_lancamento = '"+OUtils.formataDataTimeSQL(per.getDt_recebimento())+"'");
						
						// The link to the receivable is cleared before the receivable is deleted,
						// so the receipt does not point to a deleted row.
						if(per.getId_contas_receber()!=null) {
							SessaoController.defaultDao.contasReceberService.CustomMerge("update pedido_recebimento set id_contas_receber = null where id_pedido_recebimento = "+per.getId_pedido_recebimento());
							SessaoController.defaultDao.contasReceberService.CustomMerge("delete from contas_receber where id_contas_receber = "+per.getId_contas_receber());
						}
						AdiantamentoService.estornarAdiantamento(per);
						SessaoController.defaultDao.caixaItemService.CustomMerge(
								"update caixa_item set estornado = 1 where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());

						// The reversal is entered as a debit ("D") for the received amount on the
						// current register, which may differ from the register where it was
						// received when no cash entries exist.
						Caixa_item ci = new Caixa_item(SessaoController.caixaCorrente.getId_caixa(),
								"Estorno de recebimento adiantado referente à conta " + SessaoController.mesaCorrente.getNumero_mesa() + " às "
										+ OUtils.formataDataTime(new Date()),
								param.getValue().getValor_recebido(), "D", new Date());
						try {
							ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
						} catch (Exception e) {
						}
						ci.setHora(new Date());
						// With retroactive cashier enabled, the entry is dated to the register's
						// own date and not to today.
						if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
							ci.setData(SessaoController.caixaCorrente.getDt_caixa());
						} else {
							ci.setData(new Date());
						}
						ci.setId_forma_quitacao(param.getValue().getId_forma_quitacao());
						ci.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_transferencia_caixa_caixa());
						ci.setId_pedido(pedido.getId_pedido());
						ci.setForma_quitacao(SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
								"select descricao from forma_quitacao where id_forma_quitacao =" + param.getValue().getId_forma_quitacao()));
						ci.setId_pedido_recebimento(param.getValue().getId_pedido_recebimento());
						ci.setTipo("Estorno");
						try {
							ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
						} catch (Exception e) {
						}
						SessaoController.defaultDao.caixaDao.sangria(param.getValue().getValor_recebido(), SessaoController.caixaCorrente, ci);
						// The order's received amount goes down and the table total goes up by the
						// same amount, so the value reversed shows as owed again.
						pedido.setValor_recebido(pedido.getValor_recebido().subtract(param.getValue().getValor_recebido()));

						SessaoController.defaultDao.pedidoService.merge(pedido);
						Pedido ped = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
						SessaoController.pedidoCorrente = ped;
						SessaoController.mesaCorrente
								.setValor_total(SessaoController.mesaCorrente.getValor_total().add(param.getValue().getValor_recebido()));
						SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);
						SessaoController.defaultDao.movimentoCartaoService.CustomMerge(
								"delete from movimento_cartao where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());
						
						SessaoController.defaultDao.caixaItemService.CustomMerge(
								"delete from resultado where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());

						SessaoController.defaultDao.caixaItemService.CustomMerge(
								"delete from pedido_recebimento_item where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());

						if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
							IntegracoesServices.garcomPop.autalizarValores(pedido);
						}

						// The screen is rebuilt from the database so that every table and label
						// reflects the reversal.
						this.init();
						SessaoController.windowsMensagens.info("Atenção", "Recebimento estornado!");
					}
		}else {
			MetreMessage.dialogAlert("Este recebimento é de outro caixa, estorne no caixa correto",  this.region, this.window);
		}
		
	}
	
	/**
	 * Returns false only when the session has no pix service or a pending refund is not confirmed;
	 * receipts without a pix order, charges with stored JSON, and responses other than 200 or 422
	 * all return true.
	 */
	private boolean estornarPix(Pedido_recebimento per) {
		if (per.getOrder_id_pix() != null) {
			Pedido_recebimento_pix prp = SessaoController.defaultDao.pedidoRecebimentoPixService
					.getByIDCustomQuery("Select * from pedido_recebimento_pix where order_id = '"
							+ per.getOrder_id_pix() + "'", new Pedido_recebimento_pix());
			if (SessaoController.shipayService == null) {
				MetreMessage.dialogAlert("Não é possível estornar pois o sistema não está autenticado no PIX!", this.region, this.window);
				return false;
			}
			if (prp.getJson() == null) {
				ShypayRefund retorno = SessaoController.shipayService.OrderEstorno(SessaoController.caixaCorrente.getTerminal(), per);
				// Both 200 and 422 are treated as answers whose status is written to the pix row.
				if (retorno.getCode().equals(200) || retorno.getCode().equals(422)) {
					SessaoController.defaultDao.pedidoRecebimentoPixService.CustomMerge("update pedido_recebimento_pix set status = '"+ retorno.getStatus()+ "' where order_id = '"+ per.getOrder_id_pix() + "'");
					// A refund still pending must be confirmed by the user; the region is shown as
					// an overlay while waiting and hidden again on both paths.
					if (retorno.getStatus().equalsIgnoreCase("refund_pending")) {
						this.region.setVisible(true);
						if (!Modulo.confirmarEstorno(prp)) {
							this.region.setVisible(false);
							SessaoController.windowsMensagens.warn("Atenção", "Não foi possível estornar o PIX!");
							return false;
						}
						this.region.setVisible(false);
						return true;
					}  
				} 
			}
		}   
		return true;
	}
}
