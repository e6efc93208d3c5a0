/*
 * Runs a self-service kiosk payment screen in JavaFX. The constructor opens the cash session,
 * binds panel visibility and totals to KioskController's shared properties and lists, starts
 * looping animations, reads the TEF settings from an INI file and builds the Elgin terminal
 * client. Orders added to pedidosCarregados fill the item list, and bindings derive the totals
 * from it. finalizarTEF charges the total on a background thread through processarPagamento, then
 * finalizarPedido merges the extra orders into the first, records the TEF transaction and closes
 * the order, and emitirNFCE issues the fiscal receipt and sends the screen back to START. The
 * static bandeira, administradora, at and ab are filled by TEFUtilView and cleared before each
 * payment; UI changes from other threads go through Platform.runLater.
 */
package com.rallato.controllers.kiosk;

import com.google.gson.Gson;
import com.rallato.controllers.util.TEFUtilView;
import com.rallato.elgin.enums.Operacao;
import com.rallato.elgin.impl.ElginException;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.retornos.DadosAprovacao;
import com.rallato.tef.Elgin;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.FechamentoContaEstoqueAnother;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.ini4j.Ini;

public class KiosView {

	
	/**
	 * Holds every FXML node and observable list this class binds to or mutates, plus the tef
	 * client and the inactivity Timer.
	 */
	KioskController controller;

	/**
	 * Static, so every KiosView shares them: TEFUtilView resolves them in finalizarPedido and
	 * inserirTransacaoTef reads them, and finalizarTEF and limparVariaveis set them to null.
	 */
	public static Bandeira bandeira;
	public static Administradora administradora;
	public static Administradora_tipo at;
	public static Administradora_bandeira ab;
	/**
	 * Rebuilt on each finalizarPedido call from the current static values.
	 */
	TEFUtilView tuf;
	
	/**
	 * These icon nodes are reused on every payment; finalizarTEF removes every pinpad child after
	 * index 0 first, so the icon can be added again.
	 */
	FontAwesomeIconView wrong = new FontAwesomeIconView(FontAwesomeIcon.CLOSE);
	FontAwesomeIconView success = new FontAwesomeIconView(FontAwesomeIcon.CHECK_CIRCLE);

	/**
	 * Drives the long-press exit on cardExit; seconds counts its ticks and MAX_SECONDS is the hold
	 * time, in ticks, that ends the program.
	 */
	private Timeline timeline;
	private int seconds = 0;
	private final int MAX_SECONDS = 5;

	/**
	 * Set to true again at the start of each emitirNFCE call and passed on to NFCEUtil.EmitirNFCe.
	 */
	Boolean imprimir = true;
	/**
	 * Written by finalizarTEF's background thread; the DEV case in processarPagamento declares a
	 * local of the same name that hides this field.
	 */
	RetornoElgin re = null;
	
	public KiosView(KioskController controller){
		wrong.setFill(Paint.valueOf("dc4238"));
		wrong.setSize("45");
		success.setFill(Paint.valueOf("3da94b"));
		success.setSize("45");
		
		this.controller = controller;
		// Validates or opens the cash register for today and stores it as the session's current
		// register.
		SessaoController.caixaCorrente = SessaoController.defaultDao.caixaDao.validarCaixaAutomatico(new Date());
		
		criarEventoDeTelaCorrente();
		criarAnimacaoLoading();
		criarAniamcaoDoCodigoDeBarras();
		criarAnimacaoCartao();
		
		// Both schemas get the same DDL on every construction, making id_conta_corrente nullable
		// in each administradora table.
		SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE chef.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");
		SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE mydata.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");
		
		
		try {
			// The credit, debit and PIX buttons are enabled only where the INI flags are true; if
			// reading fails, the error is logged and the buttons keep their current state.
			this.controller.configuracaoTEF =new ConfiguracaoTEF(new Ini(Util.verificaSeExiste(ControllerUtils.INI_TEF)));
			this.controller.btnCredito.setDisable(!this.controller.configuracaoTEF.getCredito());
			this.controller.btnDebito.setDisable(!this.controller.configuracaoTEF.getDebito());
			this.controller.btnPix.setDisable(!this.controller.configuracaoTEF.getPix());
		} catch (Exception e) {
		 KioskController.logger.error(e);
			e.printStackTrace();
		}
		
		// Reads configuracaoTEF, so this must stay after the try block that loads it.
		controller.tef = new Elgin(this.controller.configuracaoTEF.getIp(),
		this.controller.configuracaoTEF.getPorta(),
		this.controller.configuracaoTEF.getTextoPinPad(),
		this.controller.configuracaoTEF.getEstabelecimento(),
		this.controller.configuracaoTEF.getLoja(),
		this.controller.configuracaoTEF.getPontoCaptura(),controller);

		// Any mouse movement or click on the detail panel restarts the inactivity countdown.
		this.controller.detail.setOnMouseMoved(event -> resetInactivityTimer());
        this.controller.detail.setOnMouseClicked(event -> resetInactivityTimer());
        
        // Deferred to the FX thread; whenever the start panel becomes visible, focus moves to
        // inputComanda so typed or scanned order codes land there.
        Platform.runLater(new Runnable() {
			@Override
			public void run() {
				controller.start.visibleProperty().addListener((observable, oldValue, newValue) -> {
					System.out.println(newValue);
					if(newValue) controller.inputComanda.requestFocus();
				});
			}
		});
        
        
        // This first timer only logs; the first resetInactivityTimer call replaces it with one
        // that calls cancelarGeral.
        startInactivityTimer(() -> {
            if (this.controller.detail.isVisible()) {
                System.out.println("Usuário inativo! Executando ação...");
            }
        });
	}
	
	/**
	 * Timer(true) runs on a daemon thread, so it never keeps the JVM alive. The task fires once
	 * after 240000 ms (4 minutes) on that thread, so any UI work in onInactivity must be posted
	 * with Platform.runLater.
	 */
	private void startInactivityTimer(Runnable onInactivity) {
        controller.inactivityTimer = new Timer(true);
        controller.inactivityTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	onInactivity.run();
            }
        }, 240000L);
    }
	
	/**
     * Reseta o temporizador de inatividade.
     */
    private void resetInactivityTimer() {
        // Timer.cancel discards the pending task, so only the newest countdown can fire; each
        // reset starts a new Timer thread.
        if (controller.inactivityTimer != null) {
        	controller.inactivityTimer.cancel();
        }
        startInactivityTimer(() -> {
            System.out.println("Usuário inativo! Executando ação...");
            KioskController.logger.info("Sistema reiniciou por inatividade automaticamente!");
            // cancelarGeral touches the scene, so it is posted to the FX thread instead of running
            // on the timer thread.
            Platform.runLater(()-> controller.cancelarGeral(new ActionEvent()));
        });
    }
	
	
	public void setCache(){
		controller.card.setCache(true);				
	}
	
	
	
	/**
	 * Wires every binding and listener between the shared kiosk state and the screen; any
	 * exception is logged and the bindings after the failing one are skipped.
	 */
	public void criarEventoDeTelaCorrente(){

		try {
			// CURRENT_STAGE equal to "START" shows only the start panel, and any other value shows
			// only the detail panel.
			controller.start.visibleProperty().bind(Bindings.equal("START", KioskController.CURRENT_STAGE));
			controller.detail.visibleProperty().bind(Bindings.notEqual("START", KioskController.CURRENT_STAGE));

			// These visibility properties are bound, so calling setVisible on them would throw;
			// change IS_PAYING, IS_SUCCESS and LOADING instead.
			controller.cardPagamento.visibleProperty().bind(KioskController.IS_PAYING);
			controller.cardSuccess.visibleProperty().bind(KioskController.IS_SUCCESS);			
			controller.cardLoading.visibleProperty().bind(KioskController.LOADING);

			// Any key pressed inside the detail panel moves focus to inputComanda2 before the key
			// is handled there.
			controller.detail.addEventHandler(KeyEvent.KEY_PRESSED, event->{
				controller.inputComanda2.requestFocus();				
			});
			
			// Each binding recomputes only when the listed observable lists change; changing a
			// field inside an existing item does not refresh the text.
			controller.subtotal.textProperty().bind(Bindings.createStringBinding(()-> OUtils.formataParaMoeda(controller.itens.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add)),controller.itens));
			controller.recebido.textProperty().bind(Bindings.createStringBinding(()-> OUtils.formataParaMoeda(controller.recebimentos.stream().map(Pedido_recebimento::getValor_recebido).reduce(BigDecimal.ZERO, BigDecimal::add)),controller.recebimentos));
			controller.servicos.textProperty().bind(Bindings.createStringBinding(()-> OUtils.formataParaMoeda(controller.itens.stream().map(Pedido_item::getTaxa_servico_valor).reduce(BigDecimal.ZERO, BigDecimal::add)),controller.itens));
			// Amount still owed: sum of item total plus service fee, minus everything received.
			// Example: items 30.00+3.00 and 10.00+1.00, with 20.00 received, gives 44.00 − 20.00 =
			// 24.00.
			controller.total.textProperty().bind(Bindings.createStringBinding(()-> OUtils.formataParaMoeda(controller.itens.stream().map(p-> p.getTotal().add(p.getTaxa_servico_valor())).reduce(BigDecimal.ZERO, BigDecimal::add).subtract((controller.recebimentos.stream().map(p-> p.getValor_recebido())).reduce(BigDecimal.ZERO, BigDecimal::add))),controller.itens,controller.recebimentos));
			
			// Unlike total, this gross amount does not subtract receipts and depends only on
			// itens.
			controller.totalPagar.bind(Bindings.createDoubleBinding(()->
			(controller.itens.stream().map(p-> p.getTotal().add(p.getTaxa_servico_valor())).reduce(BigDecimal.ZERO, BigDecimal::add)).doubleValue(),controller.itens));

			// finalizarTEF parses the shared total text back into the amount it charges, so the
			// format OUtils produces matters there.
			controller.totalPagarModal.textProperty().bind(controller.total.textProperty());
			controller.itensNumber.textProperty().bind(OUtils.createBindingStringSize(controller.itens));
			
			
			// TYPE_PAYING picks the panel: "CARD" shows the pinpad, "PIX" shows the PIX panel, and
			// "NONE" hides both.
			controller.cardPinPad.visibleProperty().bind(Bindings.equal("CARD", KioskController.TYPE_PAYING));
			controller.cardPix.visibleProperty().bind(Bindings.equal("PIX", KioskController.TYPE_PAYING));

			// The received-amount card appears once recebimentos holds at least one entry.
			controller.cardRecebido.visibleProperty().bind(Bindings.greaterThanOrEqual(Bindings.size(controller.recebimentos),1));
			
			// Added orders each get a CardComanda; a removal rebuilds the item list from every
			// order still loaded. The Change is iterated inside runLater, after the listener has
			// returned.
			controller.pedidosCarregados.addListener((ListChangeListener<Pedido>) c -> {
				Platform.runLater(()-> {					
					while(c.next()){
						if(c.wasAdded()){
							System.out.println("ADDED");
							for(Pedido pedido : c.getAddedSubList()){
								new Thread(()->{
									KioskController.LOADING.set(true);									
									// The card is built and inserted on the FX thread; the
									// surrounding thread only toggles LOADING.
									Platform.runLater(()-> controller.scrollComandas.getChildren().add(new CardComanda(pedido, controller)));
									KioskController.LOADING.set(false);
								}).start();
							}
							
						} else if (c.wasRemoved()){
							new Thread(()->{
								KioskController.LOADING.set(true);
								// Item cards are cleared by hand because the itens listener only
								// adds cards. Then the items of every remaining order are reloaded
								// and regrouped with agruparItens.
								Platform.runLater(()->{
									controller.scrollProdutos.getChildren().clear();
									controller.itens.clear();
									controller.recebimentos.clear();
									List<Pedido_item> itensx = new ArrayList<>();
									for(Pedido pedido : c.getList()){
										itensx.addAll(SessaoController.defaultDao.pedidoDao.listaItensByPedido(pedido));
									}
									controller.itens.addAll(controller.agruparItens(itensx));	
								});
								KioskController.LOADING.set(false);
							}).start();
						}
					}
					
					// Once the last order is removed, the screen is emptied and cancelarGeral
					// restores the idle state.
					if(c.getList().size() == 0){						
						controller.scrollComandas.getChildren().clear();
						controller.scrollProdutos.getChildren().clear();
						controller.itens.clear();
						controller.recebimentos.clear();
						controller.cancelarGeral(new ActionEvent());
					}
				});
			});
		
			// Only additions create CardItem nodes; code that removes items clears scrollProdutos
			// itself.
			controller.itens.addListener((ListChangeListener<Pedido_item>) c -> {
				Platform.runLater(()->{
					
					while(c.next()){
						if (c.wasAdded()) {
						for(Pedido_item pedido : c.getAddedSubList()){
							controller.scrollProdutos.getChildren().add(new CardItem(pedido, controller.scrollProdutos));										
						}		
					}}
					
					// cardTax is fully opaque only when the service fees add up to more than zero.
					// With every fee at 0.00, its opacity becomes 0.2.
					BigDecimal totalServicos = c.getList().stream().map(m-> m.getTaxa_servico_valor()).reduce(BigDecimal.ZERO, BigDecimal::add);
					
					if(totalServicos.doubleValue() > 0){
						controller.cardTax.setOpacity(1);
					} else {
						controller.cardTax.setOpacity(0.2);
					}
				});				
			});
			
			controller.actionPindPad.addListener((ChangeListener<String>) (observer, oldValue, newValue)->{
				if(newValue != null){					
					if(newValue.equalsIgnoreCase("transacao_cartao_numero")){
					} else if(!newValue.equalsIgnoreCase("transacao_cartao_numero")){
					}
				} else {
					System.out.println("Processando");
				}
			});

			// Holding the primary button on cardExit starts the exit count, and releasing it stops
			// the count.
			controller.cardExit.setOnMousePressed(event -> {
				if (event.getButton() == MouseButton.PRIMARY) {
					startCounting();
				}
			});

			controller.cardExit.setOnMouseReleased(event -> {
				if (event.getButton() == MouseButton.PRIMARY) {
					stopCounting();
				}
			});


		}catch (Exception e){
			e.printStackTrace();
			KioskController.logger.error(e);
		}
		
	}


	/**
	 * Ticks once per second. From the 2nd tick the stage leaves full screen and becomes resizable,
	 * and at tick 5 the JVM exits. Example: releasing after about 3 s leaves the window resizable
	 * but the program running.
	 */
	private void startCounting() {
		seconds = 0;
		// Stops an earlier count so repeated presses never run two timelines.
		if (timeline != null) {
			timeline.stop();
		}

		timeline = new Timeline(new KeyFrame(Duration.seconds(1), event -> {
			seconds++;
			System.out.println("Contagem: " + seconds + " segundos");

			if (seconds >= 2) {
				((Stage)controller.cardExit.getScene().getWindow()).setFullScreen(false);
				((Stage)controller.cardExit.getScene().getWindow()).setResizable(true);
			}

			if (seconds >= MAX_SECONDS) {
				stopCounting();
				System.exit(0);
			}
		}));

		timeline.setCycleCount(Timeline.INDEFINITE); // Contagem infinita até parar
		timeline.play();
	}

	private void stopCounting() {
		if (timeline != null) {
			timeline.stop();
		}
		System.out.println("Contagem parada em " + seconds + " segundos");
	}
	
	public void criarAnimacaoLoading(){
		System.out.println("CALL ANIMATION");
		// One full turn every 300 ms, repeated until the application ends.
		RotateTransition rotateTransition = new RotateTransition(Duration.millis(300), controller.loading);
		rotateTransition.setByAngle(360);
		rotateTransition.setCycleCount(Animation.INDEFINITE);
		rotateTransition.play();
	}
	
	public void criarAniamcaoDoCodigoDeBarras(){
		
		// The scan line moves 140 px down in 1 s and back up in 1 s, in a 2 s loop.
		TranslateTransition moveDown = new TranslateTransition(Duration.seconds(1), controller.scanLine);
	    moveDown.setFromY(0); // Posição inicial
	    moveDown.setToY(140);   // Move para baixo
			
	     // Animação para mover a linha para cima
	    TranslateTransition moveUp = new TranslateTransition(Duration.seconds(1), controller.scanLine);
	    moveUp.setFromY(140); // Volta para o topo
	    moveUp.setToY(0);
	    
	    // Combina as duas animações em uma SequentialTransition
        SequentialTransition sequentialTransition = new SequentialTransition(moveDown, moveUp);

        // Configura a animação para se repetir indefinidamente
        sequentialTransition.setCycleCount(TranslateTransition.INDEFINITE);

        // Inicia a animação
        sequentialTransition.play();
	}
	
	
	public void criarAnimacaoCartao(){
		// Definindo as posições iniciais e finais
        int start = 0;  // Posição inicial (topo)
        // Cycle: 2 s pause, 100 px down in 1 s, back up in 1 s, so the card repeats every 4 s.
        int end = 100;   // Posição final (baixo)
        
        // Criando uma animação de movimentação para baixo
        Node cardNode = controller.card;
        TranslateTransition moveDown = new TranslateTransition(Duration.seconds(1), controller.card);
        moveDown.setFromY(start);
        moveDown.setToY(end);

      // PauseTransition para parar o "card" por um tempo
        PauseTransition pause = new PauseTransition(Duration.seconds(2));  // Tempo de espera

        // Animando o "card" de volta para cima
        TranslateTransition moveUp = new TranslateTransition(Duration.seconds(1), controller.card);
        moveUp.setFromY(end);
        moveUp.setToY(start);
        
        // Combina a pausa e as duas animações em uma SequentialTransition
        SequentialTransition sequentialTransition = new SequentialTransition(pause,moveDown, moveUp);

        // Configura a animação para se repetir indefinidamente
        sequentialTransition.setCycleCount(TranslateTransition.INDEFINITE);

        // Inicia a animação
        sequentialTransition.play();
	
       
	}

	// Texto de status exibido no pinpad
	public Text getTextPinPad(){
		// Follows fixed child indices through the pinpad layout; if the FXML structure changes,
		// this throws ClassCastException or IndexOutOfBoundsException.
		return (Text)
		((VBox)
		((StackPane)
		((VBox)
		((HBox)
		((StackPane)
		controller.pinpad.getChildren().get(0)).getChildren().get(0)).
				getChildren().get(0)).getChildren().get(1)).getChildren().get(0)).
				getChildren().get(0);
	}

	// Área do pinpad onde ficam o progresso e os ícones de resultado
	public StackPane getPGPinPad(){
		// Child 0 of the returned pane is the progress node, which is shown or hidden; result
		// icons are appended after it.
		return (StackPane)	((VBox)
		((HBox)
		((StackPane)
		controller.pinpad.getChildren().get(0)).getChildren().get(0)).
				getChildren().get(0)).getChildren().get(1);
	}

	
	/**
	 * The first loaded order becomes the parent. Returns false when approval data is missing or
	 * any step throws, and true once the order is closed. An empty pedidosCarregados makes get(0)
	 * throw, so the result is false.
	 */
	public boolean finalizarPedido(BigDecimal valor, RetornoElgin re ){
		
		try {
			KioskController.logger.info("Finalizar pedido no valor "+valor);
			KioskController.logger.info(new Gson().toJson(re));
			Pedido pedidoPai =   controller.pedidosCarregados.get(0);
			Mesa mesaReceber  = SessaoController.defaultDao.mesaService.getByID(pedidoPai.getId_mesa(), new Mesa());
			
			// Each other order is marked Agrupado with a zero total. Its table is freed, its
			// items, receipts and cash entries are moved to the parent by SQL, and a release
			// receipt is printed for it.
			if(controller.pedidosCarregados.size() > 1){
				for(Pedido outro : controller.pedidosCarregados){
					if(!outro.getId_pedido().equals(pedidoPai.getId_pedido())){		
						outro.setSitucao(PedidoStatus.Agrupado.getStatus());
						outro.setTotal_pedido(BigDecimal.ZERO);
						outro.setDt_fechamento(new Date());
						outro.setObservacao("Agrupado para o pedido "+pedidoPai.getId_pedido()+" no autopagamento!");

						KioskController.logger.info("Agrupando o pedido #(" + outro.getId_pedido() + ") para o pedido " + pedidoPai.getId_pedido());

						SessaoController.defaultDao.pedidoDao.atualizarInformacoesDosPedidos(pedidoPai, outro);

						SessaoController.defaultDao.pedidoService.execute("update mesa set situacao = 'Livre', pedido_corrente = null where id_mesa = "+outro.getId_mesa());
						SessaoController.defaultDao.pedidoService.execute("update pedido_Item set id_pedido = "+pedidoPai.getId_pedido()+" where id_pedido = "+outro.getId_pedido());
						SessaoController.defaultDao.pedidoService.execute("update pedido_recebimento set id_pedido = "+pedidoPai.getId_pedido()+" where id_pedido = "+outro.getId_pedido());
						SessaoController.defaultDao.pedidoService.execute("update caixa_Item set id_pedido = "+pedidoPai.getId_pedido()+" where id_pedido = "+outro.getId_pedido());
						SessaoController.defaultDao.pedidoService.merge(outro);							
						KioskController.logger.info("Liberação do pedido "+outro.getId_pedido()+" Catraca | Liberação");
						RelatorioUtil.emitirComprovanteLiberacao(outro);
					}			}
				
				// Recomputes the parent's values after the moves, then reloads the parent so the
				// later steps see the merged totals.
				SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesaReceber, pedidoPai);
				pedidoPai = SessaoController.defaultDao.pedidoService.getByID(pedidoPai.getId_pedido(), new Pedido());
			}
			
			// The grouping above is already saved at this point, so returning false here does not
			// undo it.
			if(re == null || re.getDadosAprovacao() == null || re.getDadosAprovacao().getComprovanteDiferenciadoPortador() == null){
				KioskController.IS_PAYING.set(false);
				return false;
			}
		


			// TEFUtilView starts from the current static values, resolves the card administrator
			// and brand from the approval data, and the results are copied back for
			// inserirTransacaoTef.
			tuf = new TEFUtilView(administradora,
								   at,
								   ab ,
								   bandeira ,KioskController.logger);


		
			tuf.verificarConfiguracaoAdministradora(re, valor, pedidoPai, mesaReceber);
			administradora = tuf.administradora;
			bandeira = tuf.bandeira;
			at = tuf.at;
			ab = tuf.ab;
			// inserirTransacaoTef returns null when the insert fails; the next line then throws,
			// and the outer catch returns false.
			Transacao_tef tt = inserirTransacaoTef(re,valor,pedidoPai);
			KioskController.logger.info("Inseriu transação tef "+tt.getId_transacao_tef()+" do pedido "+tt.getId_pedido());
			try {
				// Order: financial entry, status Finalizado with valor_recebido set to the order
				// total, save, free the table, compute cost, lower stock, print the release
				// receipt. A failure in emitirNFCE still returns true.
				SessaoController.defaultDao.caixaDao.criarFinanceiro(pedidoPai, valor,tt, mesaReceber, KioskController.logger,bandeira);				
				pedidoPai.setSitucao(PedidoStatus.Finalizado.getStatus());
				pedidoPai.setDt_fechamento(new Date());
				pedidoPai.setValor_recebido(pedidoPai.getTotal_pedido());			
				SessaoController.defaultDao.pedidoService.mergenoreturn(pedidoPai);
				SessaoController.defaultDao.pedidoService.execute("update mesa set situacao = 'Livre', pedido_corrente = null where id_mesa = "+pedidoPai.getId_mesa());
				SessaoController.defaultDao.pedidoDao.calcularCusto(pedidoPai.getId_pedido());
				new FechamentoContaEstoqueAnother("local").baixarEstoque(pedidoPai);			
				RelatorioUtil.emitirComprovanteLiberacao(pedidoPai);
				KioskController.logger.info("Liberação do pedido "+pedidoPai.getId_pedido()+" Catraca | Liberação");
				try {
					emitirNFCE(pedidoPai,tt);
				} catch (Exception e) {e.printStackTrace();KioskController.logger.error(e);}
				return true;
			}catch (Exception e){
				KioskController.logger.error(e);
				e.printStackTrace();
				return false;
			}
		}catch (Exception e){
			KioskController.logger.error(e);
			return false;
		}
		
	}
	
	/**
	 * Acts only when tipoSistema is "Produção" and the NFC-e parameters exist and are active;
	 * every path returns true. When NFC-e is off, this method does not reset the screen.
	 */
	private boolean emitirNFCE(Pedido pedidox, Transacao_tef tt) {
		imprimir = true;
		if(SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null){
			if(SessaoController.parametroNFCE.getAtivo()){	
				
				KioskController.logger.info("Vai emitir NFCE do pedido "+pedidox.getId_pedido());
				// Receipts are read again from the database, so amounts moved from grouped orders
				// are included.
				List<Pedido_recebimento> recebimetos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento p where p.id_pedido = "+pedidox.getId_pedido());				
				NFCEUtil.setOffLabel(true);
				try {
					Boolean emitida = NFCEUtil.EmitirNFCe(pedidox, SessaoController.parametroNFCE.getUltimaNFe().toString(), recebimetos, this, null, null, imprimir);
					if(!emitida){
						KioskController.logger.warn("Erro ao emitir NFCE do pedido "+pedidox.getId_pedido()+"! Verifique o LOG NFCE.log");
					} else {
						KioskController.logger.info("NFCE Emitida! "+pedidox.getId_pedido());
					}
				} catch (Exception e) {
					KioskController.logger.error(e);
					e.printStackTrace();
				}
				// After the emission attempt, the screen shows the printing message, then the
				// success card for 3 s, and then the state resets to START.
				Platform.runLater(()->{
					controller.lblLoading.setText("Imprimindo Cupom! Aguarde...");
					controller.sleep(1000);
					KioskController.IS_SUCCESS.set(true);
					KioskController.LOADING.set(false);

					PauseTransition pause = new PauseTransition(Duration.seconds(3));
					pause.setOnFinished(event -> {
						KioskController.IS_SUCCESS.set(false);
						KioskController.CURRENT_STAGE.set("START");
						KioskController.IS_PAYING.set(false);
						KioskController.LOADING.set(false);
						KioskController.TYPE_PAYING.set("NONE");
						controller.cancelarGeral(new ActionEvent());
					});
					pause.play();
				});
				
				return true;
			} else {
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Builds the record from the terminal return, the amount, the company and the order. Returns
	 * the inserted entity, or null after dumping SQL when the insert fails.
	 */
	private Transacao_tef inserirTransacaoTef(RetornoElgin re,BigDecimal valor, Pedido pedido){
		Transacao_tef tt = new Transacao_tef(re);
		Transacao_tef ttClone = new Transacao_tef();
		tt.setValor(valor);
		tt.setId_empresa(SessaoController.empresaLogada.getId_empresa());
		tt.setId_pedido(pedido.getId_pedido());

		try {
			// If the cnpj key cannot be read from the TEF INI, the fixed fallback value is stored
			// instead.
			tt.setCnpj_operadora(SessaoController.iniTef.get("Configuracao", "cnpj",String.class));
		}catch (Exception e){
			tt.setCnpj_operadora("00000000000000");
		}

		// Only bandeira is checked; administradora, at and ab are read on the assumption that
		// TEFUtilView set them together.
		if(bandeira != null){
			tt.setId_bandeira(bandeira.getId_bandeira());
			tt.setId_administradora(administradora.getId_administradora());
			tt.setId_administradora_tipo(at.getId_administradora_tipo());
			tt.setId_administradora_bandeira(ab.getId_administradora_bandeira());
		}

		try {
			// The clone is taken before the insert, so the SQL dump reflects the record as built
			// here.
			ttClone = tt.clone();
		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			tt = SessaoController.defaultDao.transacaoTefService.insert(tt);
			return tt;
		}catch (Exception e){
			e.printStackTrace();
			KioskController.logger.warn("Erro ao inserir a transação do TEF. Será gerado os inserts do registro!");
			gerarInsertsSQLTransacaoTEF(pedido, tt, ttClone, e);
			KioskController.logger.error(e);
		}

		return null;
	}

	private void gerarInsertsSQLTransacaoTEF(Pedido pedido, Transacao_tef tt, Transacao_tef ttClone, Exception e) {
		// Generates insert statements for the clone in the "chef" schema. The file name is built
		// from the order id, the value with dots turned into underscores, and the NSU; order 57,
		// value 45.90 and NSU 123 give INSERT_PEDIDO_57_VALOR_45_90_TRANSACAO_123.sql.
		List<String> inserts = SessaoController.defaultDao.transacaoTefService.getInserts(Arrays.asList(ttClone),"chef");
		for(String ins : inserts){
			try {
				String nameFile = OUtils.Diretorio(ControllerUtils.DIR_XML_TEF)+"/INSERT_PEDIDO_"+pedido.getId_pedido()+"_VALOR_"+tt.getValor().toString().replace(".", "_")+"_TRANSACAO_"+tt.getNsu_tef_tef()+".sql";
				Files.write(Paths.get(nameFile) , ins.getBytes(), StandardOpenOption.CREATE);
			} catch (Exception ex) {
				KioskController.logger.error(ex);
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Clears the static administrator data and re, then charges the amount shown in total. The
	 * terminal call runs on a new thread so the FX thread stays free.
	 */
	public void finalizarTEF(ConfiguracaoTEF configuracaoTEF, Operacao op){
		bandeira = null;
		administradora = null;
		ab = null;
		at = null;
		re = null;
		// Parses the formatted total: "R$ 1.234,56" loses "R$ " and the dots, and the comma
		// becomes a point, giving 1234.56.
		BigDecimal valor = new BigDecimal(controller.total.getText().replace("R$ ", "").replace(".", "").replace(",",".").replace(" ","").trim());

		// Shows the progress node with "Aguarde..." and removes any result icon left from a
		// previous attempt.
		Platform.runLater(()->{
			getPGPinPad().getChildren().get(0).setVisible(true);
			getTextPinPad().setText("Aguarde...");
			if(getPGPinPad().getChildren().size() > 1){
				getPGPinPad().getChildren().remove(1,getPGPinPad().getChildren().size());
			}
		});

		new Thread(() -> {
			try {
				// Approval data present means success: the UI is updated and the order is closed;
				// otherwise the failure icon is shown.
				re = processarPagamento(op, valor);
				if(re.getDadosAprovacao() != null){
					atualizarUIComSucesso();
					finalizarPedido(valor, re);
				}else {
					atualizarUIComFalha();
				}

			} catch (ElginException e){
				KioskController.logger.error(e);
				mostrarAlerta(e.getMessage());
			}
			catch (Exception e) {
				KioskController.logger.error(e);
				e.printStackTrace();
				resetarEstadoPagamento();
			}

		}).start();
	}

	/**
	 * Restarts the 4-minute inactivity countdown, then dispatches on the operation. DEV returns an
	 * approved result without contacting the terminal.
	 */
	private RetornoElgin processarPagamento(Operacao op, BigDecimal valor) throws ElginException {
		resetInactivityTimer();
		switch (op) {
			case CREDITO:
				KioskController.logger.info("PAGAMENTO EM CREDITO NO VALOR DE "+valor);
				return controller.tef.pagarCredito(valor);
			case DEBITO:
				KioskController.logger.info("PAGAMENTO EM DEBITO NO VALOR DE "+valor);
				return controller.tef.pagarDebito(valor);
			case PIX:
				try {
					KioskController.logger.info("PAGAMENTO EM PIX NO VALOR DE "+valor);
					return controller.tef.pagarPIX(valor);
				}catch (NullPointerException ne){
					KioskController.logger.error(ne);
					Platform.runLater(() -> controller.cardAlert.getChildren().add(new Alert(Alert.TypeAlert.WARNING, FontAwesomeIcon.WARNING, "Atenção!", "Tempo expirado para o pagamento PIX!", controller.cardAlert)));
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
	 * Shows the check icon, sleeps 1 s on the calling thread so the icon stays visible, then
	 * switches to the loading overlay. It must not run on the FX thread.
	 */
	private void atualizarUIComSucesso() {
		Platform.runLater(() -> {
			getPGPinPad().getChildren().get(0).setVisible(false);
			getPGPinPad().getChildren().add(success);
		});
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			KioskController.logger.error(e);
			Thread.currentThread().interrupt();
		}

		Platform.runLater(() -> {
			KioskController.TYPE_PAYING.setValue("NONE");
			KioskController.IS_PAYING.set(false);
			KioskController.LOADING.setValue(true);
			controller.lblLoading.setText("Emitindo Cupom...\nAguarde!");
		});
	}

	private void finalizarProcessoComSucesso() {
		Platform.runLater(() -> {
			try {
				System.out.println("END");
				KioskController.IS_SUCCESS.set(true);
				Thread.sleep(3000);
				KioskController.IS_SUCCESS.set(false);
				KioskController.CURRENT_STAGE.set("START");
				KioskController.IS_PAYING.set(false);
				KioskController.LOADING.set(false);
				KioskController.TYPE_PAYING.set("NONE");
				System.out.println("END 2");
				controller.cancelarGeral(new ActionEvent());
			} catch (Exception e) {
				KioskController.logger.error(e);
				e.printStackTrace();
			}
		});
	}

	/**
	 * Shows the X icon for 3 s on the calling thread, then sets TYPE_PAYING to NONE, which hides
	 * the pinpad panel.
	 */
	private void atualizarUIComFalha() {
		Platform.runLater(() -> {
			getPGPinPad().getChildren().get(0).setVisible(false);
			getPGPinPad().getChildren().add(wrong);
		});
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			KioskController.logger.error(e);
		}
		resetarEstadoPagamento();
	}

	/**
	 * The dialog and the state reset both run on the FX thread.
	 */
	private void mostrarAlerta(String mensagem) {
		Platform.runLater(() -> {
			MetreMessage.dialogAlert(mensagem, null, null);
			resetarEstadoPagamento();
		});
	}

	/**
	 * Only TYPE_PAYING is reset; IS_PAYING, LOADING and CURRENT_STAGE keep their values.
	 */
	private void resetarEstadoPagamento() {
		KioskController.TYPE_PAYING.setValue("NONE");
	}


	/**
	 * Clears the same four static fields that finalizarTEF clears, but leaves re unchanged.
	 */
	public void limparVariaveis(){
		bandeira = null;
		administradora = null;
		ab = null;
		at = null;
	}
	
	
}
