/*
 * Runs the kiosk's payment overlay, from choosing credit, debit or PIX to closing the order once
 * the card terminal approves. Opening the overlay fades it in, shows the cart total and preselects
 * credit; the type property then highlights exactly one option. pagar reads the TEF settings and,
 * for an Elgin terminal, runs the charge on a worker thread; an approved result goes to
 * finalizarPedido, which records the transaction, closes the order, frees the table, lowers stock,
 * prints and may emit an NFC-e. While the charge runs, the terminal sends status text back through
 * change(), and the static SessionControllers, SessionCart and SessaoController hold the state
 * shared with the other screens.
 */
package com.rallato.controllers.components;

import com.jfoenix.controls.JFXButton;
import com.rallato.app.TEFUtil;
import com.rallato.controllers.SelfCheckout;
import com.rallato.controllers.util.TEFUtilView;
import com.rallato.elgin.enums.Operacao;
import com.rallato.elgin.impl.ElginException;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.listener.TitleListener;
import com.rallato.elgin.retornos.DadosAprovacao;
import com.rallato.session.SessionCart;
import com.rallato.session.SessionControllers;
import com.rallato.tef.Elgin;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.CaixaDao;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.FechamentoContaEstoqueAnother;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.util.Duration;

import org.apache.log4j.Logger;

/**
 * Registered as the terminal's TitleListener in pagar, so terminal status text arrives in change()
 * as well as in the Elgin call itself.
 */
public class Payment implements Initializable, TitleListener {

	@FXML
	public StackPane stackPayment;
	@FXML
	public StackPane stackCartao;
	@FXML
	public StackPane stackEnd;
	@FXML
	public VBox cardPix;

	@FXML
	public AnchorPane pnlDebit;
	@FXML
	public AnchorPane pnlCredit;
	@FXML
	public AnchorPane pnlPix;
	@FXML
	public AnchorPane cardForm;

	@FXML
	public Circle circleDebit;
	@FXML
	public Circle circleCredit;
	@FXML
	public Circle circlePix;

	@FXML
	public FontAwesomeIconView iconCheckDebit;
	@FXML
	public FontAwesomeIconView iconCheckCredit;
	@FXML
	public FontAwesomeIconView iconCheckPix;

	@FXML
	public Label lblMensagem;
	@FXML
	public Label labelBtn;
	@FXML
	public Label statusPIX;

	@FXML
	public JFXButton btnCancelarPix;

	@FXML
	public AnchorPane pinPad;

	@FXML
	public AnchorPane cartao;

	@FXML
	public AnchorPane card;

	@FXML
	public ImageView qrcode;
	
	@FXML
	public Text textStatusEnd;

	/**
	 * Set once, on the first Elgin payment, from SessaoController.tef inside the worker thread;
	 * cancelarPix also uses it.
	 */
	Elgin tef = null;

	@FXML
	public HBox boxWarning;

	/**
	 * Static, so it is shared by every instance; the runLater block queued from inside the thread
	 * reads it again.
	 */
	static Thread t = null;
    
	/**
	 * Holds CREDIT, DEBIT or anything else, and both the listener below and pagar treat every
	 * other value as PIX. It starts empty, and the listener does not fire until it first changes.
	 */
	public StringProperty type = new SimpleStringProperty("");
	/**
	 * Last terminal result, written by the payment worker thread.
	 */
	RetornoElgin re = null;

	/**
	 * These four start null and are replaced after each approved payment with what TEFUtilView
	 * resolved, so the next payment starts from the previous payment's values.
	 */
	private Administradora administradora;
	private Administradora_tipo at;
	private Administradora_bandeira ab;
	private Bandeira bandeira;
	/**
	 * Drives the overlay's visibility through the binding in initialize; turning it true also
	 * starts the fade-in.
	 */
	public BooleanProperty open = new SimpleBooleanProperty(false);
	private FadeTransition fadeIn = new FadeTransition(Duration.millis(500));

	// Cores de seleção e de não seleção

	private String selectColor = "fd6a01";
	private String unselectColor = "808389";
	/**
	 * Both images are loaded once per instance from the classpath: the loader is shown while a PIX
	 * request waits, and the second replaces the QR code on approval.
	 */
	Image loadingPix = new Image(this.getClass().getResourceAsStream("/imagens/loader.gif"));
	Image successImage = new Image(this.getClass().getResourceAsStream("/imagens/autoatendimento/Garoto-Comemorando.png"));

	/**
	 * Publishes this controller in SessionControllers so other screens can reach it, then wires
	 * the open and type listeners.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		SessionControllers.paymentController = this;

		// Once bound, the pane's visibility can only change through open; calling setVisible on it
		// directly would throw.
		stackPayment.visibleProperty().bind(open);
		boxWarning.setVisible(false);

		fadeIn.setNode(stackPayment);
		fadeIn.setFromValue(0);
		fadeIn.setToValue(1);
		fadeIn.setCycleCount(1);
		fadeIn.setAutoReverse(false);

		open.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				fadeIn.play();
				// The finish handler is set on each opening and resets the choice to credit after
				// the fade. If type is already CREDIT, no change event fires and the highlights
				// stay as they were.
				fadeIn.setOnFinished(event -> {
					Platform.runLater(() -> {						
						type.set("CREDIT");						
					});					
				});
				// The button shows the sum of the cart line totals; for lines of 10.00 and 5.50 it
				// reads PAGAR with 15.50 in currency format.
				labelBtn.setText("PAGAR (" + OUtils.formataParaMoeda(SessionCart.cartItens.stream()
						.map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add))  + ")");				
			}
		});

		// Each branch highlights one option and clears the other two, so exactly one card stays
		// selected.
		type.addListener((observable, oldValue, newValue) -> {
			System.out.println(newValue);
			if (newValue.equalsIgnoreCase("CREDIT")) {
				activeCredit();
				inactiveDebit();
				inactivePix();
			} else if (newValue.equalsIgnoreCase("DEBIT")) {
				activeDebit();
				inactiveCredit();
				inactivePix();
			} else {
				activePix();
				inactiveDebit();
				inactiveCredit();
			}
		});
		maximize();
	}

	/**
	 * Sizes the overlay 50 px beyond the primary screen's visual bounds in each direction; bounds
	 * of 1920x1040 give 1970x1090.
	 */
	public void maximize() {
		Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
		stackPayment.setPrefHeight(bounds.getHeight() + 50);
		stackPayment.setPrefWidth(bounds.getWidth() + 50);
	}

	/**
	 * Each active method fills and strokes the circle with the selection color, shows the check
	 * icon and colors the border. The inactive ones restore the grey stroke, the dark fill and the
	 * #444 border.
	 */
	private void activeCredit() {
		circleCredit.setStroke(Paint.valueOf(selectColor));
		circleCredit.setFill(Paint.valueOf(selectColor));
		iconCheckCredit.setVisible(true);
		pnlCredit.setStyle("-fx-border-color: #" + selectColor + "; -fx-background-radius: 10; -fx-border-radius: 10");
	}

	private void activeDebit() {
		circleDebit.setStroke(Paint.valueOf(selectColor));
		circleDebit.setFill(Paint.valueOf(selectColor));
		iconCheckDebit.setVisible(true);
		pnlDebit.setStyle("-fx-border-color: #" + selectColor + "; -fx-background-radius: 10; -fx-border-radius: 10");
	}

	private void inactiveDebit() {
		circleDebit.setStroke(Paint.valueOf(unselectColor));
		circleDebit.setFill(Paint.valueOf("#202021"));
		iconCheckDebit.setVisible(false);
		pnlDebit.setStyle("-fx-border-color:  #444;" + "-fx-background-radius: 10; -fx-border-radius: 10");
	}

	private void activePix() {
		circlePix.setStroke(Paint.valueOf(selectColor));
		circlePix.setFill(Paint.valueOf(selectColor));
		iconCheckPix.setVisible(true);
		pnlPix.setStyle("-fx-border-color: #" + selectColor + "; -fx-background-radius: 10; -fx-border-radius: 10");
	}

	private void inactivePix() {
		circlePix.setStroke(Paint.valueOf(unselectColor));
		circlePix.setFill(Paint.valueOf("#202021"));
		iconCheckPix.setVisible(false);
		pnlPix.setStyle("-fx-border-color:  #444;" + "-fx-background-radius: 10; -fx-border-radius: 10");
	}

	private void inactiveCredit() {
		circleCredit.setStroke(Paint.valueOf(unselectColor));
		circleCredit.setFill(Paint.valueOf("#202021"));
		iconCheckCredit.setVisible(false);
		pnlCredit.setStyle("-fx-border-color:  #444; -fx-background-radius: 10; -fx-border-radius: 10");
	}

	/**
	 * Each selection handler also zeros SessionControllers.timeWithoutUse, as close does.
	 */
	@FXML
	void selectCredit(MouseEvent event) {
			type.set("CREDIT");
			SessionControllers.timeWithoutUse.set(0);
	}

	@FXML
	void selectDebit(MouseEvent event) {
		type.set("DEBIT");
		SessionControllers.timeWithoutUse.set(0);
	}

	@FXML
	void selectPix(MouseEvent event) {
		type.set("PIX");
		SessionControllers.timeWithoutUse.set(0);
	}

	/**
	 * Toggles open, so calling it while the overlay is shown hides it.
	 */
	@FXML
	public void close(ActionEvent ae) {
		open.set(!open.getValue());
		SessionControllers.timeWithoutUse.set(0);
	}

	/**
	 * The total is computed on the FX thread before any worker starts, so the charged amount is
	 * fixed at the moment the button is pressed.
	 */
	@FXML
	public void pagar(ActionEvent ae) {

		// Obtenha o valor total a ser pago a partir dos itens do carrinho
		BigDecimal valor = SessionCart.cartItens.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		

		// Verificar se o TEF está ativado na configuração
		Boolean ativo = SessaoController.iniTef == null ? false
				: SessaoController.iniTef.get("Configuracao", "ativo") == null ? false
						: SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class);

		// ativo is false when there is no TEF configuration, no ativo key, or the key is false.
		// The flow then goes straight to the thanks screen, which clears the cart without creating
		// an order.
		if (!ativo) {
			System.out.println("TEF Desativado");
			screenThanks();
			return; // Se o TEF estiver desativado, saia do método
		}

		// Se o TEF estiver ativado e o tipo de TEF for Elgin
		if (SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equals("Elgin")) {
			// The terminal calls block, so they run off the FX thread. Any tipoTef other than
			// Elgin leaves pagar without doing anything.
			new Thread(() -> {

				// Verifique se a instância de tef já foi criada
				if (tef == null) {
					// Done here rather than in initialize, so the listener is attached to the
					// terminal instance that exists when the first payment starts.
					tef = (Elgin) SessaoController.tef; // Atribua a instância de Elgin
					tef.setListener(this); // Método para configurar o listener
				}

				try {
					// Runs before every operation, card or PIX, to clear any PIX request still
					// pending on the terminal; the user's cancel button passes true instead.
					tef.cancelarPix(false);

					// Determine a operação com base no tipo de pagamento
					Operacao op = type.get().equalsIgnoreCase("CREDIT") ? Operacao.CREDITO
							: type.get().equalsIgnoreCase("DEBIT") ? Operacao.DEBITO : Operacao.PIX;

					// Atualize a interface com o carregamento do status
					Platform.runLater(() -> {
						// UI changes are posted to the FX thread; PIX shows the loader in the QR
						// area, while cards show the pin-pad text and the card animation.
						cardForm.setVisible(false); // Esconder o formulário enquanto a transação está em andamento
						if (op.equals(Operacao.PIX)) {
							statusPIX.setText("Aguarde..."); // Status de pagamento em andamento
							qrcode.setImage(loadingPix); // Imagem de carregamento
							cardPix.setVisible(true);
						} else {
							getTextPinPad().setText("Aguarde...");

							// Each card payment starts a new animation that repeats with no end.
							criarAnimacaoCartao(); // Inicia a animação de cartão
							stackCartao.setVisible(true);
						}
					});

					// Processar o pagamento
					re = processarPagamento(op, valor);
					System.out.println(re);

					// Verificar se o pagamento foi bem-sucedido
					if (re.getDadosAprovacao() != null) {
						// Approval means a non-null DadosAprovacao. finalizarPedido then runs on
						// this worker thread, so the database work and printing do not block the
						// UI.
						finalizarPedido(valor, re);
					} else {
						// No approval data means the terminal returned without approving; only the
						// panels and the PIX text are reset.
						System.out.println("CANCELOU OU DEU ALGO");

						// Caso o pagamento tenha sido cancelado ou algo tenha dado errado
						Platform.runLater(() -> {

							cardPix.setVisible(false);
							stackCartao.setVisible(false);
							stackCartao.setVisible(true);
							statusPIX.setText("Aguarde..."); // Mensagem de status
							cardPix.setVisible(false);
							stackCartao.setVisible(false);
							stackCartao.setVisible(true);
							statusPIX.setText("Aguarde..."); // Mensagem de status

						});
					}

				} catch (ElginException e) {
					// Exceções do TEF são ignoradas
				} catch (Exception e) {
					// Tratar outras exceções
					e.printStackTrace();
				} finally {
					// Runs on every outcome. After an approval it is queued behind the thanks
					// screen posted by finalizarPedido, so the payment form is restored under that
					// screen.
					Platform.runLater(() -> {
						cardForm.setVisible(true); // Voltar para o formulário de pagamento
						stackCartao.setVisible(false);
						cardPix.setVisible(false);
						stackEnd.setVisible(false);
					});

				}
			}).start(); // Iniciar uma nova thread para evitar travar a interface
		}
	}

	// Finaliza o pedido após o pagamento aprovado
	private void finalizarPedido(BigDecimal valor, RetornoElgin re) {
		
		// Shows the closing panel and shuts the cart overlay before the slow order work begins.
		Platform.runLater(() -> {			
			cardForm.setVisible(false);			
			cardPix.setVisible(false);
			stackCartao.setVisible(false);
			stackEnd.setVisible(true);
			textStatusEnd.setText("Aguarde...");
			statusPIX.setText("Aguarde...");
			
			SessionControllers.cartController.open.set(false);
		});

		// The previous payment's card issuer data is passed to TEFUtilView, and its resolved
		// values are written back to the fields afterwards.
		Administradora administradora = this.administradora;
		Administradora_tipo at = this.at;
		Administradora_bandeira ab = this.ab;
		Bandeira bandeira = this.bandeira;

		SelfCheckout selfCheckoutController = SessionControllers.selfCheckoutController;

		TEFUtilView tv = new TEFUtilView(administradora, at, ab, bandeira, selfCheckoutController.logger);
		// The order is built from the current cart items before the terminal result is checked
		// against the card issuer configuration.
		Pedido pedido = SessaoController.defaultDao.pedidoDao.criarPedidoAutoAtendimento(SessionCart.cartItens);
		tv.verificarConfiguracaoAdministradora(re, valor, pedido, null);
		this.administradora = tv.administradora;
		this.bandeira = tv.bandeira;
		this.at = tv.at;
		this.ab = tv.ab;
		// The inserted TEF transaction is linked to the financial receipt created next, together
		// with the amount and the resolved card brand.
		Transacao_tef tt = tv.inserirTransacaoTef(re, valor, pedido);

		SelfCheckout selfCheckoutController1 = SessionControllers.selfCheckoutController;

		CaixaDao caixaDao = SessaoController.defaultDao.caixaDao;
		Pedido_recebimento pr = caixaDao.criarFinanceiro(pedido, valor, tt, null, selfCheckoutController.logger, this.bandeira);

		// Closes the order as finished now and sets the received amount to the order total, not to
		// the charged value.
		pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
	    pedido.setDt_fechamento(new Date());
	    pedido.setValor_recebido(pedido.getTotal_pedido());
	    // AQUI FECHA O PEDIDO DO SERVIDOR
	    SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);

	    // Frees the order's table and clears its current order.
	    SessaoController.defaultDao.pedidoService.execute(
				"update mesa set situacao = 'Livre', pedido_corrente = null where id_mesa = " + pedido.getId_mesa());

	    // Cost is calculated before stock is taken out for the order.
	    SessaoController.defaultDao.pedidoDao.calcularCusto(pedido.getId_pedido());          
	    FechamentoContaEstoqueAnother fe = new FechamentoContaEstoqueAnother("local");
        fe.baixarEstoque(pedido);	
        
        textStatusEnd.setText("Imprimindo...");
        
		// Imprimir informações se necessário
	    List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
	    // In SENHA mode the kitchen gets a ticket carrying the order number; otherwise fichas are
	    // printed with the payment method name, looked up by the receipt's id_forma_quitacao.
	    if (SessaoController.parametroEmpresaLogado.getModo_auto_atendimento().equalsIgnoreCase("SENHA")) {
	        RelatorioUtil.imprimirCozinha(pedido.getSenha(), itens, "Autoatendimento",pedido);
	    } else {
	        RelatorioUtil.imprimirFichas(pedido, SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select descricao from forma_quitacao where id_forma_quitacao = " + pr.getId_forma_quitacao()));
	    }

	    try {
	        // Com NFC-e ativa, imprime a senha apenas se a emissão falhar; sem NFC-e, imprime sempre
	        if (SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
	            // emitirNFCE returns true when it skips emission or throws, so only a reported
	            // emission failure prints the number here. Outside Produção with NFC-e active, no
	            // number ticket is printed at all.
	            if (!emitirNFCE(pedido, tt)
	                    && SessaoController.parametroEmpresaLogado.getModo_auto_atendimento().equalsIgnoreCase("SENHA")) {
	                RelatorioUtil.imprimirSenha(pedido.getSenha(), itens, pedido);
	            }
	        } else {
	            RelatorioUtil.imprimirSenha(pedido.getSenha(), itens, pedido);
	        }

	    } catch (Exception e) {
	        // Tratar exceção
	        e.printStackTrace();
	    }

	    // Exibe agradecimento na interface
	    Platform.runLater(()->{
	    	// Posted to the FX thread once every step above has finished.
	    	screenThanks();
	    });
	}

	// Método para processar o pagamento com base no tipo de operação
	private RetornoElgin processarPagamento(Operacao op, BigDecimal valor) throws ElginException {
		// Maps the operation to the matching terminal call and casts the result to RetornoElgin.
		// DEV builds an approved result locally without touching the terminal; any other value is
		// rejected.
		switch (op) {
		case CREDITO:
			return (RetornoElgin) SessaoController.tef.pagarCredito(valor);
		case DEBITO:
			return (RetornoElgin) SessaoController.tef.pagarDebito(valor);
		case PIX:
			try {
				return (RetornoElgin) SessaoController.tef.pagarPIX(valor);
			}catch(NullPointerException ne) {
				throw ne;
			}
		case DEV:
			RetornoElgin re = new RetornoElgin();
			re.setDadosAprovacao(new DadosAprovacao(true));
			re.setCancelado(false);
			re.setExisteExtrato(false);
			return re;
		default:
			throw new IllegalArgumentException("Operação desconhecida: " + op);
		}
	}

	/**
	 * A daemon thread hides the overlay and shows the thanks screen. After 5 seconds it goes back
	 * to the FX thread to clear the cart, end the order in progress, hide the thanks screen and
	 * show the idle image in place of the order stack.
	 */
	private void screenThanks() {
		t = new Thread(() -> {
			open.set(false);
			SessionControllers.thanksController.openThenks.set(true);
			try {
				Thread.sleep(5000);
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			Platform.runLater(() -> {
				SessionControllers.statusController.orderinProgress.set(false);
				SessionCart.cartItens.clear();
				SessionControllers.statusController.orderinProgress.set(false);
				SessionControllers.thanksController.openThenks.set(false);
				SessionControllers.selfCheckoutController.stackImage.setVisible(true);
				SessionControllers.selfCheckoutController.stackOrder.setVisible(false);
				t.interrupt();
			});
			
		});
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Loads Thanks.fxml on first use and caches the pane under "thanks". If loading fails, the
	 * stack trace is printed and the method still returns whatever the map holds for that key.
	 */
	public StackPane screenThank() {
		try {
			if (SessionControllers.thanks.get("thanks") == null) {
				FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/selfcheckout/components/Thanks.fxml") );
				SessionControllers.thanks.put("thanks",
						loader.<StackPane>load());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return (StackPane) SessionControllers.thanks.get("thanks");
	}

	/**
	 * This callback, changeOptions and cancel take no action here.
	 */
	@Override
	public void action(String action) {

	}

	@Override
	public void changeOptions(List<String> options) {

	}

	/**
	 * The pin-pad Text is found on the calling thread, but every check and update runs on the FX
	 * thread. Empty text, or text already shown, is ignored. For "QRCODE;<hex>", the part after
	 * the first ';' is turned into the QR image, and the cancel button appears.
	 */
	@Override
	public void change(String text) {
		Text status = getTextPinPad();
		Platform.runLater(() -> {
			if (text != null && !text.isEmpty() && !text.equals(status.getText())) {
				System.out.println(">>>>>>>>>>>>" + text);
				// Ignora mensagens enquanto o cancelamento está em andamento
				if (statusPIX.getText().equalsIgnoreCase("Cancelando Transação!. Aguarde....")) {
					return;
				}
				if (text.contains("QRCODE;")) {
					status.setText("Faça a leitura do QR Code e aguarde processar!");
					statusPIX.setText("Faça a leitura do QR Code e aguarde processar!");
					qrcode.setImage(TEFUtil.hexToImage(text.split(";")[1]));
					btnCancelarPix.setVisible(true);
				} else if (text.contains("SOLICITANDO AUTORIZACAO")) {
					status.setText("SOLICITANDO AUTORIZACAO, AGUARDE ...");
					// TRANSAÇÃO APROVADA
				} else if (text.contains("aprovada") || text.contains("APROVADA")) {
					status.setText("Transação Aprovada!");
					statusPIX.setText("Transação Aprovada!");
					qrcode.setImage(successImage);
					btnCancelarPix.setVisible(false);
				} else if (text.contains("PrÃ³xima transaÃ§Ã£o vai realizar o setup do terminal")
						|| text.contains("vai realizar o setup do terminal")
						|| text.trim().equalsIgnoreCase("Não há transações pendentes para este terminal")
						|| text.trim().equalsIgnoreCase("NÃ£o hÃ¡ transaÃ§Ãµes pendentes para este terminal")
						|| text.contains("Existem transa")) {
					// Terminal setup and pending-transaction notices, in every spelling listed,
					// leave the display unchanged.
					return;
				} else if (text.equalsIgnoreCase("Valor") || text.equalsIgnoreCase("Forma de Pagamento")) {
					status.setText("AGUARDE! - Processando...");
				} else if (text.startsWith("Problema na resposta da requisicao:")) {
					status.setText("Serviço PIX indisponível no momento!");
				} else if (text.equalsIgnoreCase("TRANSACAO NAO AUTORIZADA PELO CARTAO")) {
					status.setText("Transação não autorizada pelo cartão!");
				} else if (text.equalsIgnoreCase("AGUARDE A SENHA")) {
					status.setText("Digite a senha!");
				} else if (text.equalsIgnoreCase("CARTAO REMOVIDO")) {
					status.setText("Cartão removido do PinPad!\nRepita o processo!");
				} else {
					// Any other message is shown with its accents removed.
					status.setText(OUtils.removeAcentos(text));
				}

			}
		});
	}

	/**
	 * The status text is set first, so change() starts discarding terminal messages before the
	 * cancel request reaches the terminal.
	 */
	@FXML
	public void cancelarPix(ActionEvent ae) {
		statusPIX.setText("Cancelando Transação!. Aguarde....");
		tef.cancelarPix(true);

	}

	/**
	 * Walks a fixed path of children: pinPad child 0 StackPane, child 0 HBox, child 0 VBox, child
	 * 1 StackPane, child 0 VBox, and its child 0 Text. Any change to that FXML layout breaks these
	 * casts or indexes.
	 */
	public Text getTextPinPad() {
		return (Text) ((VBox) ((StackPane) ((VBox) ((HBox) ((StackPane) pinPad.getChildren().get(0)).getChildren()
				.get(0)).getChildren().get(0)).getChildren().get(1)).getChildren().get(0)).getChildren().get(0);
	}

	/**
	 * Follows the same path as getTextPinPad but takes child 1 of the inner VBox.
	 */
	public StackPane getStackimage() {
		return (StackPane) ((VBox) ((StackPane) ((VBox) ((HBox) ((StackPane) pinPad.getChildren().get(0)).getChildren()
				.get(0)).getChildren().get(0)).getChildren().get(1)).getChildren().get(0)).getChildren().get(1);
	}

	/**
	 * One cycle waits 2 s, then moves the card image down 100 px over 1 s and back up over 1 s, so
	 * it repeats every 4 s.
	 */
	public void criarAnimacaoCartao() {
		int start = 0; // Posição inicial (Y)
		int end = 100; // Posição final (Y)

		TranslateTransition moveDown = new TranslateTransition(Duration.seconds(1), cartao);
		moveDown.setFromY(start);
		moveDown.setToY(end);

		PauseTransition pause = new PauseTransition(Duration.seconds(2));

		TranslateTransition moveUp = new TranslateTransition(Duration.seconds(1), cartao);
		moveUp.setFromY(end);
		moveUp.setToY(start);

		SequentialTransition sequentialTransition = new SequentialTransition(pause, moveDown, moveUp);

		sequentialTransition.setCycleCount(Animation.INDEFINITE);

		sequentialTransition.play();
	}

	@Override
	public void cancel(Boolean bol) {

	}

	/**
	 * True means no fallback ticket is needed: emission was skipped because the system is not
	 * Produção or NFC-e is off, it succeeded, or it threw. Only a false result from NFCEUtil
	 * returns false.
	 */
	private boolean emitirNFCE(Pedido pedido, Transacao_tef tt) {
		SelfCheckout selfCheckoutController = SessionControllers.selfCheckoutController;
		Logger logger = selfCheckoutController.logger;
		
		if (!SessaoController.tipoSistema.equals("Produção") 
				|| SessaoController.parametroNFCE == null
				|| !SessaoController.parametroNFCE.getAtivo()) {
			return true;
		}
		logger.info("Vai emitir NFCE do pedido " + pedido.getId_pedido());
		// The receipts are reloaded by order id, so the receipt created in finalizarPedido is
		// included in the NFC-e.
		List<Pedido_recebimento> recebimetos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(
				"Select * from pedido_recebimento p where p.id_pedido = " + pedido.getId_pedido());
		NFCEUtil.setOffLabel(true);
		try {
			// The last NFe number from the parameters is passed as text along with the receipts
			// and this controller.
			Boolean emitida = NFCEUtil.EmitirNFCe(pedido, SessaoController.parametroNFCE.getUltimaNFe().toString(),
					recebimetos, this, null, null, true);
			if (!emitida) {
				logger.warn(
						"Erro ao emitir NFCE do pedido " + pedido.getId_pedido() + "! Verifique o LOG NFCE.log");
			} else {
				logger.info("NFCE Emitida! " + pedido.getId_pedido());
			}
			return emitida;

		} catch (Exception e) {
			// After an exception it logs, schedules a 3 s pause on the FX thread whose finish
			// handler does nothing, and still returns true.
			logger.error(e);
			e.printStackTrace();
			Platform.runLater(() -> {
				PauseTransition pause = new PauseTransition(Duration.seconds(3));
				pause.setOnFinished(event -> {					
				});
				pause.play();
			});
			return true;
		}

	}

}
