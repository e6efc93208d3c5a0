/*
 * Drives the JavaFX screen where a mesa or conta is picked by number or by customer name, and from
 * which the operator leaves for the other modules. initialize builds the cache, thread, UI,
 * business and transfer managers, then trims and labels the screen from the session's local and
 * company parameters. After that it binds the input handlers and registers the controller in
 * static fields of AppControllerController and SessaoController. Then init starts the background
 * threads. Most handlers that leave the screen suspend or stop the thread manager before calling a
 * Modulo method. A pending transfer is detected through the visibility of
 * btnCancelarTransferencia.
 */
package com.obdanix.controller.mesa;

import com.jfoenix.controls.JFXButton;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.components.Atalhos;
import com.obdanix.controller.AppControllerController;
import com.obdanix.controller.LocalizarContaController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransferenciasController;
import com.obdanix.controller.mesa.business.MesaBusinessLogic;
import com.obdanix.controller.mesa.cache.MesaCacheManager;
import com.obdanix.controller.mesa.thread.MesaThreadManager;
import com.obdanix.controller.mesa.transfer.TransferenciasManager;
import com.obdanix.controller.mesa.ui.MesaUIBuilder;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.service.UsuarioService;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class MesaController implements Initializable {

	// Managers - cada grande área tem seu próprio
	private MesaCacheManager cacheManager;
	/**
	 * Each handler that leaves the screen calls suspendThreads or stopThreads on this manager;
	 * init clears threadsSuspended before calling startThreads.
	 */
	private MesaThreadManager threadManager;
	private MesaUIBuilder uiBuilder;
	private MesaBusinessLogic businessLogic;
	private TransferenciasManager transferenciasManager;

	// Controllers específicos
	public static AppControllerController appControllerController;
	/**
	 * Not assigned in this class; getTransferenciasController returns this static value.
	 */
	public static TransferenciasController transferenciasController;

	@FXML
	public Button btnOKNumber;
	@FXML
	public GridPane idGridMesas;
	@FXML
	public TextField iptNumero;
	@FXML
	public Button btnGerenciarMesa;
	@FXML
	public TextField iptClienteNome;
	@FXML
	public Button btnBuscarClienteNome;
	@FXML
	public Button btnAberta;
	@FXML
	public Button btnRecebento;
	@FXML
	public Button btnTodos;
	@FXML
	public HBox boxBottom;
	@FXML
	public VBox gridRight;
	@FXML
	public Button btnChange;
	@FXML
	public HBox boxClienteIpt;
	@FXML
	public HBox gridActionsTopo;
	@FXML
	public HBox actionCaixa;
	@FXML
	public AnchorPane colRight;
	@FXML
	public Button btnCancelarTransferencia;
	@FXML
	public Button btnHome;
	@FXML
	private Button btnLocalizarConta;
	@FXML
	private HBox gridActions;
	@FXML
	private Button btnSair;
	@FXML
	private Button btnPesagem;
	@FXML
	private Button btnCaixa;
	@FXML
	private Button btnBalcao;
	@FXML
	public Region region;
	@FXML
	private Button btnMesasSemAtendimento;
	@FXML
	private BorderPane bordered;
	@FXML
	private VBox gridMenus;
	@FXML
	private JFXButton btnDelivery;
	@FXML
	private JFXButton btnCatraca;
	@FXML
	private Label labelTransferenciaPendente;
	@FXML
	private VBox rowsMesas;
	@FXML
	private ScrollPane paneMesas;
	@FXML
	private StackPane keyboardAnchor;
	@FXML
	private GridPane gridButtons;

	public static final Integer numerocolunasMesas = 8;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// 1. Primeiro inicializa os managers
		initializeModules();

		// 2. Depois a UI
		initializeUI();

		// 3. Depois os serviços
		initializeServices();

		// 4. Depois os event handlers
		initializeEventHandlers();

		// 5. Depois a configuração dos componentes
		configureComponents();

		// 6. Por último, registrar no singleton
		AppControllerController.mesaController = this;

		// 7. Finalmente inicia os dados
		init();
	}

	/**
	 * The cache manager must exist first because the thread manager, UI builder and business logic
	 * all receive this same instance. Only the transfer manager works without it.
	 */
	private void initializeModules() {
		cacheManager = new MesaCacheManager();
		threadManager = new MesaThreadManager(this, cacheManager);
		uiBuilder = new MesaUIBuilder(this, cacheManager);
		businessLogic = new MesaBusinessLogic(this, cacheManager);
		transferenciasManager = new TransferenciasManager(this);
	}

	private void initializeUI() {
		// region is a translucent overlay that is passed to every dialog call in this class; it
		// starts hidden.
		region.setStyle("-fx-background-color: #00000088;");
		region.setVisible(false);
		// Restricts iptNumero to digits, using the company's num_digitos_conta as the length.
		MaskFieldUtil.numericField(iptNumero, SessaoController.parametroEmpresaLogado.getNum_digitos_conta().intValue());
		// The virtual keyboard follows the focus of iptNumero only when the ini key is "1" in any
		// case. The null check keeps equalsIgnoreCase from running on a missing key.
		if (OFile.iniConfig.get("Mesa/Comanda", "tecladoVirtualoMesa") != null
				&& OFile.iniConfig.get("Mesa/Comanda", "tecladoVirtualoMesa").equalsIgnoreCase("1")) {
			keyboardAnchor.visibleProperty().bind(iptNumero.focusedProperty());
		}
		configureInputFieldStyling();
	}


	/**
	 * The integration service is created only on a TERMINAL and only while the session has none,
	 * so reopening this screen does not start a second integration thread. The IP is looked up
	 * once per session.
	 */
	private void initializeServices() {

		// Inicia serviço de integrações se necessário
		if (TipoTerminal.TERMINAL.toString().equals(SessaoController.parametrosLocais.getTipoECF())
				&& SessaoController.integracoesServices == null) {
			System.out.println("VAI INICIAR A INTEGRACAO");
			SessaoController.integracoesServices = new IntegracoesServices();
			IntegracoesServices.iniciarThreadIntegracoes();

		}

		// Obtém endereço IP local
		if (SessaoController.ipMaquina == null) {
			SessaoController.ipMaquina = OUtils.getIPV4();
		}

	}

	private void initializeEventHandlers() {
		// Both confirm buttons stay disabled while their text field is empty.
		btnBuscarClienteNome.disableProperty().bind(Bindings.isEmpty(iptClienteNome.textProperty()));
		btnOKNumber.disableProperty().bind(Bindings.isEmpty(iptNumero.textProperty()));

		// Every child of gridButtons is cast to JFXButton, so any other node type placed there
		// would throw ClassCastException here.
		gridButtons.getChildren().forEach(button -> {
			JFXButton b = (JFXButton) button;
			b.setOnAction(event -> {
				putNumber(b);
			});
		});

		adicionaEventosKey();
	}

	/**
	 * gerarSituacao runs after the menus are trimmed; the right-hand node of the BorderPane is
	 * detached last, whatever it is.
	 */
	private void configureComponents() {
		configureMenuVisibility(); // Remover menus conforme tipo
		configureSpecialFeatures(); // Configurar textos dinâmicos
		gerarSituacao(SessaoController.parametrosLocais.getMesa_comanda()); // Ajusta textos conforme mesa/conta
		bordered.getChildren().remove(bordered.getRight()); // Remove menu lateral direito
	}

	/*
	 * Remove itens de menu baseado no tipo de terminal e nas configurações
	 */
	private void configureMenuVisibility() {
		// Se for TERMINAL, remove vários menus que não são necessários
		if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
			// On a TERMINAL, btnBalcao is taken out of gridMenus. In the CAIXA branch below it is
			// taken out of actionCaixa. Removing a node that is not in the list leaves the list
			// unchanged.
			gridActionsTopo.getChildren().removeAll(new Node[] { actionCaixa });
			gridMenus.getChildren().remove(btnCatraca);
			gridMenus.getChildren().remove(btnGerenciarMesa);
			gridMenus.getChildren().remove(btnHome);
			gridMenus.getChildren().remove(btnBalcao);
		}
		// Remove menu de balança se não configurado
		if (!SessaoController.parametrosLocais.getBalanca()
				|| !SessaoController.parametroEmpresaLogado.getTrabalha_balanca()) {
			gridRight.getChildren().remove(btnPesagem);

		}
		// Remove menu balcão se não configurado
		if (!SessaoController.parametrosLocais.getBalcao()
				&& SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
			actionCaixa.getChildren().remove(btnBalcao);

		}
		// Remove menu delivery se não configurado
		if (!SessaoController.parametrosLocais.getDelivery()
				|| !SessaoController.parametroEmpresaLogado.getTrabalha_delivery()) {
			actionCaixa.getChildren().remove(btnDelivery);

		}
		// Remove campo de nome se local não requer
		if (!SessaoController.parametrosLocais.getRequer_nome_abrir_mesa()) {
			gridActionsTopo.getChildren().remove(boxClienteIpt);
		}
		// Em homologação ou sem dados seguros, remove localizar conta
		if (SessaoController.tipoSistema.equals("Homologação")
				|| !SessaoController.empresaLogada.getDados_seguros()) {
			gridActions.getChildren().remove(btnLocalizarConta);
		}

	}


	private void configureSpecialFeatures() {
		// Configura botão de mesas sem atendimento
		btnMesasSemAtendimento.setText(SessaoController.parametroEmpresaLogado.getMesa_sem_atendimento_minutos()
				+ " MINUTOS SEM ATENDIMENTO");
	}

	private void configureInputFieldStyling() {
		// Adiciona listener para mudar cor quando focado (azul quando ativo)
		iptNumero.focusedProperty().addListener((observable, oldValue, newValue) -> {

			if (newValue) {
				iptNumero.setStyle(
						"-fx-border-color: #03a9f4; " + "-fx-background-radius: 20 0 0 20; "
								+ "-fx-border-radius: 20 0 0 20; " + "-fx-highlight-fill: #03a9f4; "
								+ "-fx-background-color: transparent;");
			} else {

				iptNumero.setStyle(
						"-fx-border-color: #ddd; " + "-fx-background-radius: 20 0 0 20; "
								+ "-fx-border-radius: 20 0 0 20; " + "-fx-highlight-fill: #03a9f4; "
								+ "-fx-background-color: transparent;");
			}
		});
	}

	public void gerarSituacao(String situacao) {
		// The match is case-sensitive: only a lowercase "m" gives the MESA labels. Any other
		// value, such as "M" or "c", gives the CONTA labels.
		if(situacao.equals("m")){
			btnAberta.setText("MESA ABERTA");
			btnRecebento.setText("MESA RECEBENDO");
			btnTodos.setText("TODAS MESAS");

		}else{
			btnAberta.setText("CONTA ABERTA");
			btnRecebento.setText("CONTA RECEBENDO");
			btnTodos.setText("TODAS CONTAS");
		}
	}



	/**
	 * Public so it can run again after the screen was suspended. The flag is cleared before
	 * startThreads, then the cache is invalidated and the transfer state is applied before the
	 * session reference is set.
	 */
	public void init() {
		// Reativa e inicia as threads
		threadManager.threadsSuspended = false;
		threadManager.startThreads();
		forceReloadMesas();
		businessLogic.handleTransferState();

		// Registra na sessão
		SessaoController.mesaController = this;
	}

	/**
	 * Only invalidates the cache; no loading happens in this method.
	 */
	public void forceReloadMesas() {
		cacheManager.invalidateCache();
	}

	@FXML
	private void selectMesa(ActionEvent event) {
		businessLogic.selecionarMesa(iptNumero.getText());
	}

	@FXML
	private void enterAoDigitarMesa(KeyEvent event) {
		if (event.getCode().equals(KeyCode.ENTER)) {
			businessLogic.selecionarMesa(iptNumero.getText());
		}
		// Atalho para balcão (Ctrl+B)
		if (event.isControlDown() && event.getCode() == KeyCode.B) {
			threadManager.suspendThreads();
			Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
		}
	}

	@FXML
	private void enterAoDigitarNome(KeyEvent event) {
		if (event.getCode().equals(KeyCode.ENTER)) {
			buscarMesaPorNome();
		}
		if (event.isControlDown() && event.getCode() == KeyCode.B) {
			threadManager.suspendThreads();
			Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
		}
	}

	@FXML
	public void pesquisarTodasMesas(ActionEvent event) {
		cacheManager.invalidateCache();

	}

	@FXML
	private void buscarClientePorNome(ActionEvent event) {
		buscarMesaPorNome();
	}

	/**
	 * An empty or blank name restores the full list, either from the cached originals or from an
	 * asynchronous database load. A non-empty name is matched as a case-insensitive substring
	 * after trimming the search text. For example, "Ana " becomes "ana" and matches a mesa named
	 * "Mariana".
	 */
	private void buscarMesaPorNome() {
		String nomeTexto = iptClienteNome.getText();
		// Se campo vazio -> restaura todas mesas
		if (nomeTexto == null || nomeTexto.trim().isEmpty()) {
			// Recarrega dados originais
			List<Mesa> mesasOriginais = cacheManager.getMesasOriginais();
			if (mesasOriginais != null && !mesasOriginais.isEmpty()) {
				Platform.runLater(() -> uiBuilder.processLoadedMesas(mesasOriginais));
			} else {
				forceReloadFromDatabase();
			}
			return;
		}

		List<Mesa> mesasParaBuscar = cacheManager.getMesasOriginais();
		if (mesasParaBuscar == null || mesasParaBuscar.isEmpty()) {
			// When nothing is cached, the list is read synchronously on the calling thread and
			// cached for later searches. An empty result returns without changing the screen.
			mesasParaBuscar = SessaoController.defaultDao.mesaDao.listarMesas();
			if (mesasParaBuscar.isEmpty())
				return;
			cacheManager.setMesasOriginais(mesasParaBuscar);
		}

		List<Mesa> mesasFiltradas = mesasParaBuscar.stream()
				.filter(mesa -> mesa.getNome() != null
						&& mesa.getNome().toLowerCase().contains(nomeTexto.toLowerCase().trim()))
				.collect(java.util.stream.Collectors.toList());

		// With no match the alert is shown and the displayed mesas stay as they were.
		if (mesasFiltradas.size() > 0) {
			Platform.runLater(() -> uiBuilder.processLoadedMesas(mesasFiltradas));
		} else {
			Mensagem.mensagemAlerta("Não foi encontrado este nome nas mesas!");
		}
	}

	/**
	 * Loads every mesa off the FX thread. The daemon flag keeps this thread from blocking JVM
	 * exit. onSucceeded runs on the FX thread, where the result is cached before the rebuild is
	 * queued.
	 */
	public void forceReloadFromDatabase() {
		Task<List<Mesa>> task = new Task<List<Mesa>>() {
			@Override
			protected List<Mesa> call() throws Exception {
				return SessaoController.defaultDao.mesaDao.listarMesas();
			}
		};

		task.setOnSucceeded(event -> {
			List<Mesa> todasMesas = task.getValue();
			cacheManager.setMesasOriginais(todasMesas);
			Platform.runLater(() -> uiBuilder.processLoadedMesas(todasMesas));
		});

		Thread loadThread = new Thread(task);
		loadThread.setDaemon(true);
		loadThread.start();
	}

	/**
	 * Threads are suspended while the number dialog is open. A value of 0 or less, or any
	 * exception (including one raised by the dialog), resumes them. A positive number leaves them
	 * suspended and hands over to abreInformacaoDaMesa.
	 */
	@FXML
	private void onChange(ActionEvent event) {
		threadManager.suspendThreads();
		try {
			// Here the comparison ignores case, so "M" and "m" both give "Mesa".
			String conta = SessaoController.parametrosLocais.getMesa_comanda().equalsIgnoreCase("M") ? "Mesa" : "Conta";
			BigDecimal numeroMesa = MetreMessage.dialogNumber("Informe o nº da " + conta + "!", region);
			if (numeroMesa.doubleValue() <= 0) {
				threadManager.resumeThreads();
				return;
			}
			businessLogic.abreInformacaoDaMesa(numeroMesa);
		} catch (Exception e) {
			threadManager.resumeThreads();
		}
	}

	@FXML
	private void cancelarTransferencia(ActionEvent event) {
		transferenciasManager.cancelarTransferencia();
	}

	@FXML
	private void toHome(ActionEvent event) {
		// The null check matters because freeComponents sets btnCancelarTransferencia to null.
		if (btnCancelarTransferencia != null && btnCancelarTransferencia.isVisible()) {
			MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region,
					iptNumero.getScene().getWindow());
			return;
		}
		// The fields are released before the threads are stopped for good, rather than suspended,
		// since this path leaves the screen for home.
		freeComponents();
		threadManager.stopThreads();
		Modulo.toHome2();
	}

	/**
	 * Administrador and Gerente profiles, or a profile whose acesso row grants
	 * acessar_outras_funcoes, go straight to the functions module. Anyone else can confirm and
	 * type a superior's password, which is hashed with CriptoUtils and compared with each stored
	 * administrator hash in the session.
	 */
	@FXML
	private void gerenciarMesa(ActionEvent event) throws IOException {
		threadManager.suspendThreads();

		String perfilCorrente = UsuarioService.perfilUsuario(SessaoController.garconCorrente.getId_perfil());
		Acesso acesso = SessaoController.defaultDao.acessoService
				.Select("select * from acesso where id_acesso = (select id_acesso from perfil where id_perfil = "
						+ SessaoController.garconCorrente.getId_perfil() + ")", new Acesso());

		if (perfilCorrente.equalsIgnoreCase("Administrador") || perfilCorrente.equalsIgnoreCase("Gerente")
				|| acesso.getAcessar_outras_funcoes()) {
			Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
		} else {
			if (MetreMessage.dialogConfirm("Acesso negado!", "O perfil de " + perfilCorrente
					+ " não tem permissão!\nInforme a senha de superior!", region, iptNumero.getScene().getWindow())) {
				String pass = MetreMessage.dialogPassword("Informe a senha!!", region);
				if (!pass.isEmpty()) {
					pass = CriptoUtils.criptografaSenha(pass);
					boolean existe = false;
					for (String senha : SessaoController.senhasAdministradores) {
						if (pass.equals(senha)) {
							existe = true;
							break;
						}
					}
					if (existe) {
						Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
					} else {
						MetreMessage.dialogAlert("A senha não confere!", region, iptNumero.getScene().getWindow());
					}
				}
			}
		}
	}

	@FXML
	private void localizarConta(ActionEvent event) {
		// Here a pending transfer is read from TransferenciasController.situacao being 1, not from
		// the button visibility used elsewhere.
		if (TransferenciasController.situacao.intValue() == 1) {
			MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region,
					iptNumero.getScene().getWindow());
			return;
		}
		if (SessaoController.caixaCorrente.getId_caixa() == null) {
			MetreMessage.dialogAlert("Faça a abertura do caixa primeiro", region, iptNumero.getScene().getWindow());
			return;
		}
		// Both static references are set before the window opens so they are already in place when
		// its controller loads.
		LocalizarContaController.expedicaoController = null;
		LocalizarContaController.mesaController = this;
		Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/LocalizarContaFXML.fxml"),
				iptNumero.getScene().getWindow(), region);
		AppControllerController.localizarContaController.startComponents();
		AppControllerController.localizarContaController.startData();
	}

	@FXML
	private void sair(ActionEvent event) {
		if (MetreMessage.dialogConfirm("Confirmação", "Você deseja sair do sistema?", region,
				iptNumero.getScene().getWindow())) {
			// Ends the whole JVM after confirmation; the daemon loader threads do not delay it.
			System.exit(0);
		}
	}

	@FXML
	private void toPesagem(ActionEvent event) {
		if (btnCancelarTransferencia != null && btnCancelarTransferencia.isVisible()) {
			MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region,
					iptNumero.getScene().getWindow());
			return;
		}
		// The flag is set before the switch to the garçom module.
		SessaoController.goToPesagem = true;
		threadManager.suspendThreads();
		Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
	}

	@FXML
	private void abreMenuCaixa(ActionEvent event) {
		threadManager.suspendThreads();
		if (btnCancelarTransferencia != null && btnCancelarTransferencia.isVisible()) {
			MetreMessage.dialogAlert("Transferência pendente. Cancele-a ou transfira primeiramente!", region,
					iptNumero.getScene().getWindow());
			return;
		}
		try {
			// The current mesa and pedido are cleared so the caixa module starts without either.
			SessaoController.mesaCorrente = null;
			SessaoController.pedidoCorrente = null;
			Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@FXML
	private void toBalcao(ActionEvent event) {
		if (existeCaixaAberto()) {
			PedidoBalcaoController.tipo = "balcao";
			threadManager.suspendThreads();
			Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
		}
	}

	/**
	 * Returns true only when a caixa with an id exists. Otherwise it alerts, sends the user to the
	 * caixa module and returns false, so toBalcao does not continue.
	 */
	private boolean existeCaixaAberto() {
		if (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null) {
			try {
				MetreMessage.dialogAlert("Você não tem caixa aberto. Faça a abertura primeiramente!", region,
						iptNumero.getScene().getWindow());
				Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
			} catch (Exception e) {
				LogUtils.error(e);
			}
			return false;
		}
		return true;
	}

	@FXML
	private void toDelivery(ActionEvent event) {
		threadManager.suspendThreads();
		// A CAIXA opens the balcão module with tipo "delivery"; other terminals set goToDelivery
		// and open the garçom module.
		if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
			PedidoBalcaoController.tipo = "delivery";
			Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
		} else {
			SessaoController.goToDelivery = true;
			Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
		}
	}

	@FXML
	private void gerenciarContas(ActionEvent event) {
		threadManager.suspendThreads();
		Modulo.novaJanelaAnchor(getClass().getResource("/fxml/GerirMesasFXML.fxml"),
				btnSair.getScene().getWindow(), region);
	}

	@FXML
	private void abrirCatracaTopData(ActionEvent event) {
		// Opens the same window as the Ctrl+K shortcut registered in adicionaEventosKey.
		Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/TopDataFXML.fxml"),
				idGridMesas.getScene().getWindow(), region);
	}

	@FXML
	private void pesquisarMesasLivres(ActionEvent event) {
	}

	@FXML
	private void pesquisarMesasAbertas(ActionEvent event) {
	}

	@FXML
	private void pesquisarMesasAbertasSemPedido(ActionEvent event) {
	}

	@FXML
	private void pesquisarMesasRecebendo(ActionEvent event) {
	}

	private void adicionaEventosKey() {
		// TAB opens the number dialog through onChange with a synthetic event, and ENTER selects
		// the typed number.
		iptNumero.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.TAB) {
				onChange(new ActionEvent());
			}
			if (event.getCode() == KeyCode.ENTER) {
				businessLogic.selecionarMesa(iptNumero.getText());
			}
			if (event.isControlDown() && event.getCode() == KeyCode.B) {
				Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
				threadManager.suspendThreads();
			}
		});

		// Atalho Ctrl+K abre a janela da catraca
		Platform.runLater(() -> {
			try {
				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlK,
						() -> Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/TopDataFXML.fxml"),
								idGridMesas.getScene().getWindow(), region));
			} catch (Exception e) {
				LogUtils.error(e);
			}
		});
	}

	/**
	 * Applies a keypad press: "C" clears the field and "ERASE" drops the last character, so "123"
	 * becomes "12" and "1" becomes "". Any other label is appended, so "12" plus "3" gives "123",
	 * and the caret moves to the end.
	 */
	private void putNumber(JFXButton btn) {
		if (btn.getText().equalsIgnoreCase("C")) {
			iptNumero.setText("");
		} else if (btn.getText().equalsIgnoreCase("ERASE")) {
			if (iptNumero.getText().length() > 1) {
				iptNumero.setText(iptNumero.getText().substring(0, iptNumero.getText().length() - 1));
			} else {
				iptNumero.setText("");
			}
		} else {
			iptNumero.setText(iptNumero.getText() + btn.getText());
			iptNumero.end();
		}
	}

	/**
	 * Sets these field references to null; afterwards the matching getters return null.
	 */
	public void freeComponents() {
		boxBottom = null;
		boxClienteIpt = null;
		btnAberta = null;
		btnBuscarClienteNome = null;
		btnCancelarTransferencia = null;
		btnChange = null;
		btnGerenciarMesa = null;
		btnHome = null;
		btnOKNumber = null;
		btnRecebento = null;
		btnTodos = null;
		colRight = null;
	}

	public TextField getIptNumero() {
		return iptNumero;
	}

	public TextField getIptClienteNome() {
		return iptClienteNome;
	}

	public Region getRegion() {
		return region;
	}

	/**
	 * Comes from iptNumero, so it is null until that field is attached to a scene.
	 */
	public Scene getScene() {
		return iptNumero.getScene();
	}

	public Button getBtnHome() {
		return btnHome;
	}

	public Button getBtnSair() {
		return btnSair;
	}

	public Button getBtnCancelarTransferencia() {
		return btnCancelarTransferencia;
	}

	public Button getBtnChange() {
		return btnChange;
	}

	public Button getBtnGerenciarMesa() {
		return btnGerenciarMesa;
	}

	public Label getLabelTransferenciaPendente() {
		return labelTransferenciaPendente;
	}

	public AnchorPane getColRight() {
		return colRight;
	}

	public VBox getRowsMesas() {
		return rowsMesas;
	}

	public ScrollPane getPaneMesas() {
		return paneMesas;
	}

	public GridPane getIdGridMesas() {
		return idGridMesas;
	}

	public MesaCacheManager getCacheManager() {
		return cacheManager;
	}

	public MesaThreadManager getThreadManager() {
		return threadManager;
	}

	public MesaUIBuilder getUIBuilder() {
		return uiBuilder;
	}

	public MesaBusinessLogic getBusinessLogic() {
		return businessLogic;
	}

	public TransferenciasManager getTransferenciasManager() {
		return transferenciasManager;
	}

	public TransferenciasController getTransferenciasController() {
		return transferenciasController;
	}

	public Class<?> getControllerClass() {
		return getClass();
	}

	public void removeMesaFromScreen(Mesa mesa) {
	}

	/**
	 * Delegam o controle das threads ao gerenciador de threads
	 */
	public void suspendThreads() {
		threadManager.suspendThreads();
	}

	public void resumeThreads() {
		threadManager.resumeThreads();
	}

	public void stopThreads() {
		threadManager.stopThreads();
	}

}
