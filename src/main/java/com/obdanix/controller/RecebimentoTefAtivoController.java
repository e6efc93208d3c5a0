/*
 * Charges the outstanding balance of one order through a TEF terminal by credit, debit or PIX, and
 * hands each approved payment to the FechamentoContaController held in a static field. initialize
 * reads the TEF ini file to enable the payment buttons, reloads the order, prefills the amount
 * field with total minus received, and registers this controller as listener of the session's
 * Elgin terminal. Each payment button parses the field and calls the terminal on a worker thread.
 * The terminal reports progress back through change and action, which update the status label on
 * the FX thread. On approval, finalizarPedido makes sure the card issuer, type and brand records
 * exist, stores a Transacao_tef and runs the receipt on a daemon thread. The static pedido, f and
 * fechamentoContaController must be set before the view loads; the static administradora, at,
 * bandeira and ab are shared between the validation steps, inserirTransacaoTef and the receipt
 * calls.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.animacoes.CircleCheck;
import com.rallato.animacoes.CircleWrong;
import com.rallato.app.TEFUtil;
import com.rallato.elgin.impl.ElginException;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.listener.TitleListener;
import com.rallato.rules.ElginUtil;
import com.rallato.session.SessionControllers;
import com.rallato.tef.Elgin;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.ini4j.Ini;

/**
 * Esta controller vai ser a pagina de recebimento com TEF ELGIN
 *
 */

public class RecebimentoTefAtivoController implements Initializable, TitleListener {

	/**
	 * Drives visibility through the bindings made in initialize: while true, btnSair and cardOne
	 * are hidden and cardProgress is shown. Each payment thread sets it true at its start, and the
	 * failure paths set it back to false.
	 */
	public BooleanProperty inProgress = new SimpleBooleanProperty(false);

	@FXML
	public AnchorPane cenaPrincipal;

	/**
	 * Elementos do chechOut
	 */
	@FXML
	public Label iptTotal;
	
	@FXML
	public Label status;

	@FXML
	public Label iptRestante;
	
	@FXML
	public Label textReceber;
	
	@FXML
	public Label textReceber2;

	@FXML
	public Label lblCheckout;
	
	/**
	 * VBOX para mostrar o Progress
	 */
	@FXML
	public VBox cardProgress;
	/**
	 * VBOX para mostrar os Recebimentos
	 */
	@FXML
	public VBox cardOne;
	/**
	 * Input que mostra o valor entregue pelo cliente
	 */
	@FXML
	public TextField iptEntregue;

	@FXML
	private HBox buttons;

	@FXML
	private HBox gridValues;

	@FXML
	private HBox gridProcessou;

	@FXML
	private HBox cardTitle;

	/**
	 * Botoes da aplicacao
	 */

	@FXML
	private JFXButton btnHistorico;

	@FXML
	private JFXButton btnSair;

	@FXML
	private JFXButton btnCredito;

	@FXML
	private JFXButton btnDebito;

	@FXML
	private JFXButton btnPix;

	@FXML
	private JFXButton btnCancelaPix;

	@FXML
	private JFXButton btnLimpar;

	/**
	 * Elementos para mostrar o QRCode
	 */
	@FXML
	private ImageView qrcode;

	@FXML
	private StackPane stackPIX;

	@FXML
	private StackPane statusStack;
	
	@FXML
	private StackPane stackData;

	@FXML
	private ProgressIndicator pg;

	@FXML
	private VBox gridCardPay;

	@FXML
	private VBox pinPad;

	@FXML
	private VBox gridTwo;

	@FXML
	private VBox vBoxGeral;

	/**
	 * Either "CARD" or "PIX" once a payment starts. pinPad is visible only for "CARD" and gridTwo
	 * only otherwise, and a listener switches the "bg" style class of stackData.
	 */
	private StringProperty typePay = new SimpleStringProperty("");

	/**
	 * Must be set before the view loads; initialize reads it to decide whether to strip the
	 * quick-value buttons and value grids, lock the amount field and switch to the dark
	 * full-screen overlay.
	 */
	public static Boolean standAlone = false;

	/**
	 * These SqlMap instances use the Conexao.getSql2oHomologacao() connection and are written only
	 * when empresaLogada.getDados_seguros() is true, as a second insert of rows already inserted
	 * through SessaoController.defaultDao.
	 */
	private static SqlMap<Cliente> clienteService = new SqlMap<Cliente>(new Cliente(),Conexao.getSql2oHomologacao());
	private static SqlMap<Administradora> aaService = new SqlMap<Administradora>(new Administradora(),Conexao.getSql2oHomologacao());
	private static SqlMap<Administradora_bandeira> abbService = new SqlMap<Administradora_bandeira>( new Administradora_bandeira(),Conexao.getSql2oHomologacao());
	private static SqlMap<Administradora_tipo> attService = new SqlMap<Administradora_tipo>(new Administradora_tipo(),Conexao.getSql2oHomologacao());
	private static SqlMap<Bandeira> bandeiraService = new SqlMap<Bandeira>(new Bandeira(),Conexao.getSql2oHomologacao());

	private List<String> opcoes;

	Ini iniTef;
	ConfiguracaoTEF configuracaoTEF;

	/**
	 * Taken from SessaoController.tef in initialize, which also registers this controller as its
	 * TitleListener so terminal messages arrive in change and action.
	 */
	Elgin tef = null;

	/**
	 * Makes the approval branch of change run once: the progress indicator is swapped for the
	 * check animation only on the first approval text. It is never set back to false.
	 */
	private Boolean aprovada = false;

	/**
	 * Set by the caller before loading. finalizarPedido and usarTransacao use it for the loading
	 * overlay, threadLoading and the Receber call; sairRecebimento clears its
	 * recebimentoEmAndamento flag.
	 */
	public static FechamentoContaController fechamentoContaController;

	/**
	 * Overwritten in initialize with the table of the reloaded pedido, so any value the caller
	 * puts here is replaced.
	 */
	public static Mesa mesaReceber;
	/**
	 * Must be non-null before initialize, which reads its id and then replaces it with a fresh
	 * copy from the database.
	 */
	public static Pedido pedido;
	/**
	 * Payment form passed to Receber for card payments in finalizarPedido; PIX payments use the
	 * default PIX form instead.
	 */
	public static Forma_quitacao f;

	/**
	 * total a receber no de pedidos selecionados
	 */
	private BigDecimal totalReceber = BigDecimal.ZERO;
	/**
	 * Changed only by calcular, which subtracts the typed amount when it is below the total.
	 */
	private BigDecimal totalRecebido = new BigDecimal(BigInteger.ZERO);

	/**
	 * total restante a ser recebido
	 */
	private BigDecimal restante = totalReceber;

	/**
	 * Obtem o valor recebido do mesmo do input
	 */
	private BigDecimal valorRecebido = new BigDecimal(BigInteger.ZERO);

	/**
	 * Last amount parsed from iptEntregue by the text listener, compared there with the remaining
	 * amount.
	 */
	BigDecimal valor = new BigDecimal(BigInteger.ZERO);

	BigDecimal valorPagar = new BigDecimal(BigInteger.ZERO);

	/**
	 * The static administradora, at, ab and bandeira are written by the validation methods and by
	 * usarTransacao, then read by inserirTransacaoTef and the Receber calls. Only the card branch
	 * of verificarConfiguracaoAdministradora assigns them.
	 */
	public static Administradora administradora = new Administradora();

	public static Administradora_tipo at = null;

	public static Administradora_bandeira ab = null;

	public static Bandeira bandeira = null;

	/**
	 * Filled on a later FX pulse, because during initialize the scene is not yet attached to a
	 * window. historico uses it as the popup owner and position.
	 */
	Stage stage = null;

	/**
	 * Reused across historico calls; its single content slot is replaced on each call.
	 */
	Popup popup = new Popup();

	/**
	 * Set by finalizarPedido and read by the lambdas it queues, which check its id before starting
	 * the receipt.
	 */
	Transacao_tef tt = null;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		try {
			// If reading the ini file or the configuration fails, the catch only prints the error,
			// and the rest of this block is skipped, including the pinPad and gridTwo bindings.
			this.iniTef = new Ini(Util.verificaSeExiste(ControllerUtils.INI_TEF));
			this.configuracaoTEF = new ConfiguracaoTEF(this.iniTef);

			this.btnCredito.setDisable(!this.configuracaoTEF.getCredito());
			this.btnDebito.setDisable(!this.configuracaoTEF.getDebito());
			this.btnPix.setDisable(!this.configuracaoTEF.getPix());

			// Stand-alone mode shows the screen as a full overlay. The overlay is sized to the
			// primary screen's visual bounds, plus 200 pixels of height, over a translucent black
			// background.
			if (standAlone) {
				vBoxGeral.getChildren().remove(this.buttons);
				vBoxGeral.getChildren().remove(this.gridValues);
				vBoxGeral.getChildren().remove(this.gridProcessou);

				this.iptEntregue.setEditable(false);
				this.iptEntregue.setDisable(true);
				this.btnLimpar.setVisible(false);
				this.btnHistorico.setVisible(false);
				this.iptTotal.setVisible(false);

				this.lblCheckout.setText("CHECKOUT");

				this.cenaPrincipal.getStylesheets().clear();
				this.cenaPrincipal.getStylesheets().add("/css/tef/dark.css");

				this.textReceber.setText("Escolhe a forma de Pagamento");
				this.textReceber2.setText("Valor à Pagar!");
				Rectangle2D bounds = Screen.getPrimary().getVisualBounds();

				cenaPrincipal.setPrefHeight(bounds.getHeight() + 200);
				cenaPrincipal.setPrefWidth(bounds.getWidth());
				cenaPrincipal.setStyle("-fx-background-color: rgba(0, 0, 0, 0.8);");

			}

			// The two bindings are complementary: for any value of typePay, exactly one of pinPad
			// and gridTwo is visible.
			this.pinPad.visibleProperty().bind(Bindings.equal("CARD", this.typePay));
			this.gridTwo.visibleProperty().bind(Bindings.notEqual("CARD", this.typePay));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// "CARD" clears every style class of stackData, not only "bg"; any other value appends
		// "bg".
		this.typePay.addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			System.out.println("NEWVALUE " + newValue);
			if (newValue.equals("CARD")) {
				stackData.getStyleClass().clear();
			} else {
				stackData.getStyleClass().add("bg");
			}
		});

		// The cast assumes the session terminal is an Elgin. The listener is registered once per
		// controller instance.
		if (tef == null) {
			tef = (Elgin) SessaoController.tef;
			tef.setListener(this);
		}

		try {
			// Binds the progress views to inProgress before any payment can start, so the first
			// set to true switches the panels.
			btnSair.visibleProperty().bind(this.inProgress.not());
			cardProgress.visibleProperty().bind(this.inProgress);
			cardOne.visibleProperty().bind(this.inProgress.not());
			
			// Reloads the order so the totals include receipts made after the caller set it. For
			// example, total_pedido 150.00 and valor_recebido 50.00 give totalReceber and restante
			// of 100.00, shown in the field and both labels.
			pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());

			this.totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
			this.restante = totalReceber;
			iptEntregue.setText(OUtils.formataParaMoeda(totalReceber));
			// Focus and selectAll make the first keystroke replace the prefilled amount. The
			// monetary mask is applied after the text is set.
			iptEntregue.requestFocus();
			iptEntregue.selectAll();
			MaskFieldUtil.monetaryField(iptEntregue);
			iptTotal.setText(OUtils.formataParaMoeda(this.totalReceber));
			iptRestante.setText(OUtils.formataParaMoeda(this.restante));
			mesaReceber = SessaoController.defaultDao.mesaDao.mesaPorID(pedido.getId_mesa());
			this.criarEventos();

			Platform.runLater(() -> {
				stage = (Stage) this.iptEntregue.getScene().getWindow();
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each child of buttons must be a JFXButton, because of the cast. Clicking one adds its text
	 * value to the amount in the field. For example, field "R$ 1.234,50" is parsed as 1234.50, a
	 * button "R$ 10" adds 10, and the field becomes the formatted 1244.50. With an empty field,
	 * the button's value alone is shown.
	 */
	private void criarEventos() {
		this.buttons.getChildren().forEach(b -> {
			JFXButton button = (JFXButton) b;
			button.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {

					String value = button.getText().replace("R$ ", "");
					String output = value;
					if (iptEntregue.getText() != null && !iptEntregue.getText().isEmpty()) {
						BigDecimal valorInformado = new BigDecimal(iptEntregue.getText().replace("R$ ", "").replace(".", "").replace(",", "."));
						BigDecimal novoValor = valorInformado.add(new BigDecimal(value));

						output = novoValor.toString();
					}

					iptEntregue.setText(OUtils.formataParaMoeda(new BigDecimal(output)));

				}
			});
		});

		// Caps the typed amount at the remaining amount. Texts of three characters or less are not
		// checked. An empty text becomes "0,00", which passes the length check, but valor then
		// keeps its previous value. The cap writes the remaining amount's digits without
		// separators: 100.00 becomes "10000". That write fires this listener again, where the
		// amounts are equal and nothing changes.
		this.iptEntregue.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
			if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
				newValue = "0,00";
			}
			if (newValue.length() > 3) {
				BigDecimal valorRestante = new BigDecimal(iptRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "")
						.replace(",", "."));

				if (iptEntregue.getText() != null && !iptEntregue.getText().isEmpty() && iptEntregue.getText().length() > 0) {
					this.valor = new BigDecimal(iptEntregue.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "")
							.replace(",", "."));
				}
				if (this.valor.doubleValue() > valorRestante.doubleValue()) {
					String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
					iptEntregue.setText(valorRest);
				}
			}
		});

	}

	/**
	 * Metodo responsavel limpar o campo do valor recebido
	 */
	@FXML
	public void limpar() {
		// calcular("0.00") strips the dot to "000", which parses as zero, so the remaining label
		// goes back to the full total. Clearing the field then makes the listener treat it as
		// "0,00".
		this.calcular("0.00");
		this.iptEntregue.setText("");

	}

	/**
	 * @param newValue recebe o valor digitado e calcula o total
	 */
	private void calcular(String newValue) {
		if (newValue.length() > 0) {
			try {

				if (newValue.isEmpty()) {
					newValue = "0.00";
				}

				String calc = newValue.replace(".", "");
				calc = calc.replace(",", ".").replace("R$", "").trim();
				BigDecimal valorDigitado = new BigDecimal(calc);

				// BigDecimal.compareTo returns -1, 0 or 1, so saida of 0 or 1 means the typed
				// amount covers the total.
				int saida = valorDigitado.compareTo(totalReceber);

				if (saida == 1 || saida == 0) {

					this.iptRestante.setText(OUtils.formataParaMoeda(new BigDecimal(BigInteger.ZERO)));

				} else {
					this.restante = totalReceber.subtract(valorDigitado);
					this.totalRecebido = this.totalRecebido.subtract(valorDigitado);

					this.iptRestante.setText(OUtils.formataParaMoeda(this.restante));
				}
			} catch (Exception e) {
				LogUtils.error(e);

			}

			this.valorRecebido = new BigDecimal(newValue.replace("R$ ", "").replace(".", "").replace(",", ".").replace(" ", "").trim());

		}
	}

	@FXML
	public void historico() {
		// Loads every Transacao_tef of the current order and builds a scrollable list with a close
		// button and one row per transaction. The popup is a toggle: it opens at the stage's
		// top-left corner if hidden, and hides if shown. Its content is replaced before that
		// check, so a second click only hides it.
		List<Transacao_tef> transacoes = SessaoController.defaultDao.transacaoTefService.customSelect("Select * from transacao_tef where id_pedido = " + pedido.getId_pedido());

		ScrollPane scroll = new ScrollPane();

		scroll.setFitToHeight(true);
		scroll.setFitToWidth(true);

		scroll.setStyle("-fx-background-color: transparent; -fx-border-radius: 10; -fx-background-radius: 10");

		VBox content = new VBox();
		content.setPrefWidth(536);
		content.setPrefHeight(400);
		content.setSpacing(10);
		content.setPadding(new Insets(5,5,5,5));
		content.setStyle("-fx-background-color: #ccc; -fx-padding: 10; -fx-border-radius: 10; -fx-background-radius: 10");
		content.setAlignment(Pos.CENTER);

		Button option2 = new Button("Fechar");
		option2.setOnAction(event -> popup.hide());


		content.getChildren().addAll(option2);
		
		VBox lista = new VBox();
		lista.setPrefWidth(536);
		lista.setPrefHeight(569);
		
		for (Transacao_tef t : transacoes) {
			lista.getChildren().add(criarLinha(t));
		}
		
		content.getChildren().add(lista);

		scroll.setContent(content);

		if (popup.getContent().size() == 0) {
			popup.getContent().add(scroll);
		} else {
			popup.getContent().set(0, scroll);
		}

		if (!popup.isShowing()) {
			popup.show(stage, stage.getX(), stage.getY());
		} else {
			popup.hide();
		}

	}

	/**
	 * Builds one history row in three columns: NSU with a red "Cancelado" or green "Autorizado"
	 * badge; brand, amount and authorization date; and the masked card with a confirm button. A
	 * null brand is shown as "PIX".
	 */
	private HBox criarLinha(Transacao_tef tef) {
		HBox saida = new HBox();
		saida.setAlignment(Pos.CENTER_LEFT);
		saida.setStyle("-fx-background-color: white; -fx-background-radius: 10; -fx-border-radius: 10; -fx-padding: 5px;");

		VBox coluna1 = new VBox();

		Label lblNsu = new Label("nsu");
		lblNsu.setOpacity(0.6);
		Label nsu = new Label(tef.getNsu_tef());
		nsu.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");

		Label status = new Label();
		status.setOpacity(0.6);
		if (tef.getCancelado()) {
			status.setText("Cancelado");
			status.setStyle("-fx-background-color: red; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 2px 5px 2px 5px; -fx-text-fill: white;");
		} else {
			status.setText("Autorizado");
			status.setStyle("-fx-background-color: green; -fx-border-radius: 10; -fx-background-radius: 10; -fx-padding: 2px 5px 2px 5px; -fx-text-fill: white; ");
		}

		coluna1.getChildren().addAll(lblNsu, nsu, status);
		coluna1.setPrefWidth(180);

		VBox coluna2 = new VBox();
		Label bandeira = new Label(tef.getBandeira() == null ? "PIX" : tef.getBandeira());
		bandeira.setOpacity(0.6);
		Label valor = new Label(OUtils.formataParaMoeda(tef.getValor()));
		valor.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");

		Label data = new Label(OUtils.formataDataTime(tef.getData_autorizacao()));
		data.setOpacity(0.6);

		HBox.setHgrow(coluna2, Priority.ALWAYS);

		coluna2.getChildren().addAll(bandeira, valor, data);

		VBox coluna3 = new VBox();
		coluna3.setAlignment(Pos.TOP_RIGHT);
		// Keeps only the last four digits behind twelve asterisks, so "5555666677778888" shows as
		// "************8888". A null card number shows nothing.
		Label cartao = new Label(tef.getNumero_cartao() != null ? "************" + tef.getNumero_cartao().substring(tef.getNumero_cartao().length() - 4) : "");
		cartao.setStyle("-fx-font-weight: bold; -fx-font-size: 14px");

		coluna3.getChildren().add(cartao);

		JFXButton buttonAceitar = new JFXButton("Confirmar Pagamento");
		// The confirm button is disabled when a pedido_recebimento with status 'Recebido' already
		// has this authorization number, so an authorization already received can't be applied
		// again from this list. Otherwise the button calls usarTransacao with this transaction.
		Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByIDCustomQuery(
				"SELECT * FROM pedido_recebimento pr WHERE pr.numero_autorizacao_tef = '" + escaparLiteral(tef.getNumero_autorizacao()) + "' AND pr.`status` = 'Recebido'", new Pedido_recebimento());

		if (pr != null && pr.getId_pedido_recebimento() != null) {
			buttonAceitar.setDisable(true);
		}
		buttonAceitar.setStyle("-fx-background-color:  #03a9f4; -fx-text-fill: white");
		buttonAceitar.setPrefWidth(180);
		buttonAceitar.setPrefHeight(41);
		buttonAceitar.setOnAction(event -> {
			this.usarTransacao(tef);
		});

		coluna3.getChildren().add(buttonAceitar);

		saida.getChildren().addAll(coluna1, coluna2, coluna3);

		return saida;
	}

	/**
	 * Starts a credit charge. The amount is parsed on the FX thread before the worker starts, and
	 * the terminal call blocks only the worker. An ElginException is shown as an alert on the FX
	 * thread, which also sets inProgress back to false. A normal return goes to finalizarPedido,
	 * which decides whether it was approved.
	 */
	@FXML
	private void pagarCredito() {

		this.status.setText("");
		this.btnCancelaPix.setVisible(false);
		this.status.setText("Aguarde...");
		this.typePay.setValue("CARD");

		// Strips "R$" and spaces, drops thousand dots and turns the comma into a point, so "R$
		// 1.234,56" becomes 1234.56.
		BigDecimal valor = new BigDecimal(iptEntregue.getText().toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));

		tt = null;
		new Thread(() -> {
			this.inProgress.setValue(true);
			try {

				RetornoElgin re = tef.pagarCredito(valor);

				finalizarPedido(valor, re);
			} catch (ElginException e) {
				Platform.runLater(() -> {
					MetreMessage.dialogAlert(e.getMessage(), null, null);
					this.inProgress.setValue(false);
				});
			} catch (Exception e) {
				e.printStackTrace();
				this.inProgress.setValue(false);
			}
		}).start();
	}

	/**
	 * Doubles backslashes and single quotes so the value can sit inside a quoted SQL literal, for
	 * example a'b becomes a''b. String.valueOf turns null into the text "null".
	 */
	private static String escaparLiteral(String valor) {
		return String.valueOf(valor).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Finds the brand by name. If it is absent, a brand row for the logged company is inserted,
	 * together with an administradora_bandeira linking the static administradora, the new brand
	 * and the given type. In every case, the link for this brand and type is then looked up and
	 * created if missing, and the static ab is set. The static administradora must already be set,
	 * so validarAdministradora has to run first.
	 */
	private static Bandeira validarBandeira(String nomeBandeira, Administradora_tipo at) {
		Bandeira bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + escaparLiteral(nomeBandeira) + "'", new Bandeira());

		if (bandeira == null) {
			bandeira = new Bandeira();
			bandeira.setNome(nomeBandeira);
			bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
			Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
			bandeira = band;
			if (SessaoController.empresaLogada.getDados_seguros())
				bandeiraService.insert(band);

			Administradora_bandeira abb = new Administradora_bandeira();
			abb.setId_administradora(administradora.getId_administradora());
			abb.setId_bandeira(band.getId_bandeira());
			abb.setId_administradora_tipo(at.getId_administradora_tipo());

			ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);

			if (SessaoController.empresaLogada.getDados_seguros())
				abbService.insert(ab);
		}

		ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery(
				"Select * from Administradora_bandeira ab where ab.id_bandeira = " + bandeira.getId_bandeira() + " and ab.id_administradora_tipo = " + at.getId_administradora_tipo(),
				new Administradora_bandeira());

		if (ab == null) {
			Administradora_bandeira abb = new Administradora_bandeira();
			abb.setId_administradora(administradora.getId_administradora());
			abb.setId_bandeira(bandeira.getId_bandeira());
			abb.setId_administradora_tipo(at.getId_administradora_tipo());

			ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);

			if (SessaoController.empresaLogada.getDados_seguros())
				abbService.insert(ab);
		}

		return bandeira;
	}

	/**
	 * Maps the card type text to "C" for "Crédito" or "Credito" in any case, and to "D" for
	 * anything else. For example, "CREDITO" gives "C" and "Débito" gives "D". A row for this
	 * administradora and type is reused when found. Otherwise one is inserted with rate zero and
	 * prazo 30 for credit or 3 for debit. Because the code is always C or D, exactly one of the
	 * two insert branches runs. The result is stored in the static at and returned.
	 */
	private static Administradora_tipo validarAdministradoraTipo(RetornoElgin rep, Administradora administradora) {
		String tipoCartao = rep.getDadosAprovacao().getTipoCartao().equalsIgnoreCase("Crédito") || rep.getDadosAprovacao().getTipoCartao().equalsIgnoreCase("Credito") ? "C" : "D";
		at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery(
				"Select * from administradora_tipo a where a.id_administradora = " + administradora.getId_administradora() + " and a.tipo = '" + tipoCartao + "'", new Administradora_tipo());

		if (at != null && at.getId_administradora_tipo() != null)
			return at;

		if (tipoCartao.equalsIgnoreCase("C")) {
			Administradora_tipo atCredito = new Administradora_tipo();
			atCredito.setId_administradora(administradora.getId_administradora());
			atCredito.setTipo("C");
			atCredito.setTaxa(BigDecimal.ZERO);
			atCredito.setPrazo(30);
			atCredito.setId_empresa(SessaoController.empresaLogada.getId_empresa());

			Administradora_tipo atcr = SessaoController.defaultDao.administradoraTipoService.insert(atCredito);
			if (SessaoController.empresaLogada.getDados_seguros())
				attService.insert(atCredito);

			at = atcr;
		}

		if (tipoCartao.equalsIgnoreCase("D")) {
			Administradora_tipo atDebito = new Administradora_tipo();
			atDebito.setId_administradora(administradora.getId_administradora());
			atDebito.setTipo("D");
			atDebito.setTaxa(BigDecimal.ZERO);
			atDebito.setPrazo(3);
			atDebito.setId_empresa(SessaoController.empresaLogada.getId_empresa());

			Administradora_tipo atdr = SessaoController.defaultDao.administradoraTipoService.insert(atDebito);
			if (SessaoController.empresaLogada.getDados_seguros())
				attService.insert(atdr);

			at = atdr;
		}

		return at;
	}

	/**
	 * Looks up the administradora by the provider name from the approval, taking the first match.
	 * If none exists, it first inserts a Cliente flagged as card and active, then an
	 * Administradora tied to that client, both for the logged company. The result is stored in the
	 * static administradora.
	 */
	private static Administradora validarAdministradora(RetornoElgin rep, SqlMap<Cliente> clienteService, SqlMap<Administradora> aaService) {
		administradora = SessaoController.defaultDao.administradoraService.getByIDCustomQuery("select * from administradora where nome = '" + escaparLiteral(rep.getDadosAprovacao().getNomeProvedor()) + "' limit 1",
				new Administradora());
		if (administradora != null && administradora.getId_administradora() != null)
			return administradora;

		Cliente clienteAdministradora = new Cliente();
		clienteAdministradora.setCartao(true);
		clienteAdministradora.setInativo(false);
		clienteAdministradora.setNome(rep.getDadosAprovacao().getNomeProvedor());
		clienteAdministradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());

		clienteAdministradora = SessaoController.defaultDao.clienteService.insert(clienteAdministradora);
		if (SessaoController.empresaLogada.getDados_seguros())
			clienteService.insert(clienteAdministradora);

		administradora = new Administradora();
		administradora.setId_cliente(clienteAdministradora.getId_cliente());
		administradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
		administradora.setNome(rep.getDadosAprovacao().getNomeProvedor());

		Administradora a = SessaoController.defaultDao.administradoraService.insert(administradora);
		if (SessaoController.empresaLogada.getDados_seguros())
			aaService.insert(a);

		administradora = a;
		return administradora;
	}

	/**
	 * A PIX product name, in any case, only creates a bank movement through ElginUtil. Any other
	 * product runs issuer, type and brand validation in that order, because each step reads the
	 * static field set by the one before, and then reloads ab for the type and brand.
	 */
	public void verificarConfiguracaoAdministradora(RetornoElgin rep, BigDecimal valor, Pedido pedido, Mesa mesa) {
		// validando administradora de cartao
		if (rep.getDadosAprovacao().getNomeProduto() != null && rep.getDadosAprovacao().getNomeProduto().equalsIgnoreCase("PIX")) {
			ElginUtil.criarMovimentoBancario(rep.getDadosAprovacao(), valor, pedido, mesa);
		} else {

			administradora = validarAdministradora(rep, clienteService, aaService);

			// validando o tipo de taxa

			at = validarAdministradoraTipo(rep, administradora);

			// validando a bandeira do cartao

			bandeira = validarBandeira(rep.getDadosAprovacao().getNomeBandeira(), at);

			ab = SessaoController.defaultDao.administradoraBandeiraService
					.getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = " + at.getId_administradora_tipo() + " and id_bandeira = " + bandeira.getId_bandeira(),
							new Administradora_bandeira());

		}

		System.out.println("bandeira " + bandeira);

	}

	/**
	 * Runs on the payment worker thread. A return counts as approved only when it has approval
	 * data with a cardholder receipt. An approved return marks the session as receiving, resolves
	 * the card records, stores the transaction, and then, on the FX thread, starts a daemon thread
	 * kept in fechamentoContaController.threadLoading if the insert returned an id. Any other
	 * return clears inProgress and restores the "bg" style.
	 */
	private void finalizarPedido(BigDecimal valor, RetornoElgin re) {
		if (re != null && re.getDadosAprovacao() != null && re.getDadosAprovacao().getComprovanteDiferenciadoPortador() != null) {

			SessionControllers.receiving.set(true);

			verificarConfiguracaoAdministradora(re, valor, pedido, mesaReceber);

			tt = inserirTransacaoTef(re, valor);

			Platform.runLater(() -> {
				if (tt != null && tt.getId_transacao_tef() != null) {

					fechamentoContaController.threadLoading = new Thread(() -> {
						Platform.runLater(() -> {
							Modulo.fecharJanela(iptEntregue.getScene());
							if (fechamentoContaController.region != null) {
								fechamentoContaController.region.setVisible(false);
								fechamentoContaController.lblThread.setText("Recebendo Valores");
								fechamentoContaController.anchorThread.setVisible(true);
							}
						});
						try {
							Pedido pedidox = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
							// Compares amounts truncated to two decimals against the freshly
							// loaded order. For example, with total 200.00 and received 50.00,
							// paying 150.00 gives "Completo" and paying 100.00 gives "Parcial".
							String tipo = valor.setScale(2, RoundingMode.DOWN).doubleValue() >= pedidox.getTotal_pedido().setScale(2, RoundingMode.DOWN).doubleValue()
									- pedidox.getValor_recebido().setScale(2, RoundingMode.DOWN).doubleValue() ? "Completo" : "Parcial";

							// A PIX transaction first records a Pedido_recebimento_pix, using the
							// terminal's unique ID as order id. If the transaction date doesn't
							// parse as dd/MM/yyyy HH:mm:ss, the record is left without a date.
							// That record is then passed to Receber with the default PIX form;
							// card payments use the static f and no PIX record.
							if (tt.getTipo() != null && tt.getTipo().equalsIgnoreCase("PIX")) {
								Pedido_recebimento_pix prp = new Pedido_recebimento_pix();
								prp.setId_pedido(pedido.getId_pedido());
								prp.setOrder_id(re.getDadosAprovacao().getUniqueID());
								prp.setStatus("Recebido");
								try {
									prp.setData(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(re.getDadosAprovacao().getDataHoraTransacao()));
								} catch (Exception e) {
									// data fora do formato esperado: segue sem data
								}
								prp.setRecebido_manual(false);
								prp.setValor_recebido(valor);
								prp.setValor(valor);

								Pedido_recebimento_pix prp2 = SessaoController.defaultDao.pedidoRecebimentoPixService.insert(prp);

								fechamentoContaController.Receber(mesaReceber, pedidox, SessaoController.defaultDao.formasQuitacaoDao.formaPixDefault(), tt.getValor(), BigDecimal.ZERO, "", "",
										SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), at, null,
										new Adiantamento(), tipo, tt, prp2);
							} else {
								fechamentoContaController.Receber(mesaReceber, pedidox, f, tt.getValor(), BigDecimal.ZERO, "", "",
										SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), at, null,
										new Adiantamento(), tipo, tt, null);
							}
							// A complete payment also closes the order in the parent controller.
							// In both cases the parent's receipt labels are refreshed afterwards.
							if (tipo.equalsIgnoreCase("Completo") && fechamentoContaController != null) {
								fechamentoContaController.finalizarPedido();
							}

							fechamentoContaController.loadLabelsRecebimentos();

							Platform.runLater(() -> {
								if (fechamentoContaController.anchorThread != null)
									fechamentoContaController.anchorThread.setVisible(false);
								Modulo.fecharJanela(iptEntregue.getScene());

							});

						} catch (Exception e) {
							e.printStackTrace();
							Platform.runLater(() -> {
								if (fechamentoContaController.anchorThread != null)
									fechamentoContaController.anchorThread.setVisible(false);
								Modulo.fecharJanela(iptEntregue.getScene());

							});
						} finally {
							// The finally block queues the same hide-and-close step again, so it
							// runs on both the success and the failure paths, after the runnable
							// queued above.
							Platform.runLater(() -> {
								if (fechamentoContaController.anchorThread != null)
									fechamentoContaController.anchorThread.setVisible(false);
								Modulo.fecharJanela(iptEntregue.getScene());
							});
						}
					});

					fechamentoContaController.threadLoading.setDaemon(true);
					fechamentoContaController.threadLoading.start();
				}

			});
			Modulo.fecharJanela(iptEntregue.getScene());

		} else {
			this.inProgress.setValue(false);

			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					stackData.getStyleClass().add("bg");
				}
			});
		}
	}

	/**
	 * Same flow as pagarCredito, but calls the terminal's debit charge.
	 */
	@FXML
	private void pagarDebito() {

		this.status.setText("");
		this.btnCancelaPix.setVisible(false);
		this.status.setText("Aguarde...");
		this.typePay.setValue("CARD");

		BigDecimal valor = new BigDecimal(iptEntregue.getText().toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));

		new Thread(() -> {
			this.inProgress.setValue(true);
			try {

				RetornoElgin re = tef.pagarDebito(valor);

				finalizarPedido(valor, re);
			} catch (ElginException e) {
				Platform.runLater(() -> {
					MetreMessage.dialogAlert(e.getMessage(), null, null);
					this.inProgress.setValue(false);
				});

			} catch (Exception e) {
				e.printStackTrace();
				this.inProgress.setValue(false);
			}
		}).start();
	}

	/**
	 * Cancels any PIX still pending with cancelarPix(false) before starting a new one. typePay
	 * "PIX" hides the pin pad so the QR code area shows. A return that is cancelled or has no
	 * statement receipts clears the QR image and hides the PIX controls; any other return goes to
	 * finalizarPedido.
	 */
	@FXML
	private void pagarPix() {

		this.status.setText("");
		this.btnCancelaPix.setVisible(false);
		this.status.setText("Aguarde...");

		tef.cancelarPix(false);

		this.typePay.setValue("PIX");
		BigDecimal valor = new BigDecimal(iptEntregue.getText().toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));

		new Thread(() -> {
			this.inProgress.setValue(true);
			try {
				RetornoElgin re = tef.pagarPIX(valor);
				System.out.println(re);
				if (re.getCancelado() || re.getComprovantesExtrato() == null) {

					this.inProgress.setValue(false);
					qrcode.setImage(null);
					stackPIX.setVisible(false);
					btnCancelaPix.setVisible(false);

				} else {
					finalizarPedido(valor, re);

				}
			} catch (ElginException e) {
				Platform.runLater(() -> {
					MetreMessage.dialogAlert(e.getMessage(), null, null);
					this.inProgress.setValue(false);
				});
			} catch (Exception e) {
				e.printStackTrace();
				this.inProgress.setValue(false);
			}

		}).start();
	}

	/**
	 * Clears the parent's recebimentoEmAndamento flag, cancels any pending PIX and closes this
	 * window.
	 */
	@FXML
	public void sairRecebimento(ActionEvent event) {
		if (fechamentoContaController != null) {
			fechamentoContaController.recebimentoEmAndamento = false;
		}
		tef.cancelarPix(true);
		Modulo.fecharJanela(iptEntregue.getScene());
	}

	/**
	 * Terminal progress callback, applied on the FX thread. Null, empty or repeated texts are
	 * ignored, and so is every text that arrives while the cancel message is shown. Known messages
	 * become friendlier status texts; refusal, removed card and PIX service errors swap the
	 * progress indicator for an error icon. The final status is mirrored into
	 * SessaoController.statusTef.
	 */
	@Override
	public void change(String text) {
		Platform.runLater(() -> {
			if (text != null && !text.isEmpty() && !text.equals(status.getText())) {

				if (status.getText().equalsIgnoreCase("Cancelando Transação!. Aguarde....")) {
					return;
				}

				if (text.contains("QRCODE;")) {
					this.status.setText("Faça a leitura do QR Code e aguarde processar!");
					// In a "QRCODE;" message, the field after the first semicolon is the hex image
					// data passed to TEFUtil.hexToImage.
					qrcode.setImage(TEFUtil.hexToImage(text.split(";")[1]));
					stackPIX.setVisible(true);
					btnCancelaPix.setVisible(true);
				} else if (text.contains("SOLICITANDO AUTORIZACAO")) {
					status.setText("SOLICITANDO AUTORIZACAO, AGUARDE ...");
				} else if (text.contains("aprovada") || text.contains("APROVADA") || text.equalsIgnoreCase("Transacao aprovada.")) {
					if (!aprovada) {
						aprovada = true;
						qrcode.setVisible(false);
						stackPIX.setVisible(false);
						this.btnCancelaPix.setVisible(false);
						gridTwo.getChildren().remove(pg);
						gridTwo.getChildren().add(new CircleCheck("1"));
						this.status.setText(OUtils.removeAcentos(text));
					}
				} else if (text.contains("PrÃ³xima transaÃ§Ã£o vai realizar o setup do terminal") || text.contains("vai realizar o setup do terminal")) {
					// aviso de setup do terminal: mantem o status atual
				} else {
					System.out.println(">>>>>>>>>>>>>> " + text);
					// Either spelling of the no-pending-transactions message is shown with the
					// same accented text.
					if (text.trim().equalsIgnoreCase("Não há transações pendentes para este terminal") || text.trim().equalsIgnoreCase("NÃ£o hÃ¡ transaÃ§Ãµes pendentes para este terminal")) {
						this.status.setText("Não há transações pendentes para este terminal");
					} else {
						if (text.contains("Existem transa")) {
							this.status.setText("ATENÇÃO - Existem transações pendentes!");
						} else {
							if (text.equalsIgnoreCase("Valor") || text.equalsIgnoreCase("Forma de Pagamento")) {

								this.status.setText("AGUARDE! - Processando...");

							} else {
								if (text.startsWith("Problema na resposta da requisicao:")) {
									this.status.setText("Serviço PIX indisponível no momento!");
									qrcode.setVisible(false);
									stackPIX.setVisible(false);
									gridTwo.getChildren().remove(pg);
									gridTwo.getChildren().add(new CircleWrong());

									waitx();
								} else {
									if (text.equalsIgnoreCase("TRANSACAO NAO AUTORIZADA PELO CARTAO")) {
										this.status.setText("Transação não autorizada!");
										qrcode.setVisible(false);
										stackPIX.setVisible(false);
										gridTwo.getChildren().remove(pg);
										gridTwo.getChildren().add(new CircleWrong());
										waitx();
									} else if (text.equalsIgnoreCase("CARTAO REMOVIDO")) {
										this.status.setText("Cartão removido do PinPad!\nRepita o processo!");
										qrcode.setVisible(false);
										stackPIX.setVisible(false);
										gridTwo.getChildren().remove(pg);
										gridTwo.getChildren().add(new CircleWrong());
									} else {
										this.status.setText(OUtils.removeAcentos(text));
									}
								}

							}
						}

					}

				}
				SessaoController.statusTef.setValue(this.status.getText());
			}

		});

	}

	/**
	 * Pauses the calling thread for 2000 ms. An interruption ends the pause early and is ignored.
	 */
	public void waitx() {
		try {
			Thread.sleep(2000);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Only the "transacao_cartao_numero" action changes the screen, by prompting for the card;
	 * other actions are only printed.
	 */
	@Override
	public void action(String action) {
		System.out.println("action " + action);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (action.equalsIgnoreCase("transacao_cartao_numero")) {
					status.setText("APROXIME, INSIRA OU PASSE O CARTÃO");
				}
			}
		});

	}

	@Override
	public void changeOptions(List<String> options) {
		opcoes = options;

	}

	@Override
	public void cancel(Boolean bol) {

	}

	/**
	 * Builds the record from the terminal return, then sets the amount, company, order and the
	 * operator CNPJ read from the "cnpj" key of the session ini's "Configuracao" section. When the
	 * static bandeira is set, the static administradora, at and ab must also be non-null, because
	 * their ids are copied. The inserted record is returned, and finalizarPedido checks its id
	 * before continuing.
	 */
	private Transacao_tef inserirTransacaoTef(RetornoElgin re, BigDecimal valor) {
		Transacao_tef tt = new Transacao_tef(re);
		tt.setValor(valor);
		tt.setId_empresa(SessaoController.empresaLogada.getId_empresa());
		tt.setId_pedido(pedido.getId_pedido());
		tt.setCnpj_operadora(SessaoController.iniTef.get("Configuracao", "cnpj", String.class));

		if (bandeira != null) {
			tt.setId_bandeira(bandeira.getId_bandeira());
			tt.setId_administradora(administradora.getId_administradora());
			tt.setId_administradora_tipo(at.getId_administradora_tipo());
			tt.setId_administradora_bandeira(ab.getId_administradora_bandeira());
		}

		tt = SessaoController.defaultDao.transacaoTefService.insert(tt);
		return tt;
	}

	/**
	 * Applies a transaction stored earlier to the current order. The issuer, brand, type and link
	 * records are reloaded by the ids the transaction holds. The receipt then runs on the parent's
	 * loading thread, always as "Parcial", so the order is never closed here. A null
	 * administradora selects the session PIX form and the final-consumer client instead of the
	 * card form.
	 */
	public void usarTransacao(Transacao_tef tt) {
		administradora = SessaoController.defaultDao.administradoraService.getByID(tt.getId_administradora(), new Administradora());
		bandeira = SessaoController.defaultDao.bandeiraService.getByID(tt.getId_bandeira(), new Bandeira());
		at = SessaoController.defaultDao.administradoraTipoService.getByID(tt.getId_administradora_tipo(), new Administradora_tipo());
		ab = SessaoController.defaultDao.administradoraBandeiraService.getByID(tt.getId_administradora_bandeira(), new Administradora_bandeira());

		fechamentoContaController.threadLoading = new Thread(() -> {
			Platform.runLater(() -> {
				fechamentoContaController.region.setVisible(false);
				Modulo.fecharJanela(iptEntregue.getScene());
				fechamentoContaController.lblThread.setText("Recebendo Valores");
				fechamentoContaController.anchorThread.setVisible(true);
			});
			try {
				fechamentoContaController.Receber(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()), pedido,
						administradora == null ? SessaoController.formaQuitacaoPix : SessaoController.defaultDao.formasQuitacaoDao.cartaoDefault(), tt.getValor(), BigDecimal.ZERO, "", "",
						administradora == null ? SessaoController.consumidorFinal : SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira,
						administradora, new Cheque(), at, null, new Adiantamento(), "Parcial", tt, null);

				fechamentoContaController.loadLabelsRecebimentos();

				Platform.runLater(() -> {
					fechamentoContaController.anchorThread.setVisible(false);
					Modulo.fecharJanela(iptEntregue.getScene());

				});
			} catch (Exception e) {
				e.printStackTrace();
				Platform.runLater(() -> {
					fechamentoContaController.anchorThread.setVisible(false);
					Modulo.fecharJanela(iptEntregue.getScene());
				});

			} finally {
				Platform.runLater(() -> {
					fechamentoContaController.anchorThread.setVisible(false);
					Modulo.fecharJanela(iptEntregue.getScene());

				});
			}
		});

		fechamentoContaController.threadLoading.setDaemon(true);
		fechamentoContaController.threadLoading.start();

	}

	/**
	 * The status text is set before the cancel call because change ignores every terminal message
	 * while this exact text is shown.
	 */
	@FXML
	private void cancelarPix(ActionEvent ae) {
		System.out.println("CHAMOU");
		this.status.setText("Cancelando Transação!. Aguarde....");

		tef.cancelarPix(true);
	}

}
