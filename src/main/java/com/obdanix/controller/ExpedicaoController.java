/*
 * Runs the JavaFX delivery dispatch screen. It loads delivery orders (tipo_pedido 'D') into a
 * table, shows how many orders each status has on the filter buttons, and moves the selected
 * orders through the statuses Produção, Aguardando Entrega, Saiu Entrega or Entregue, Aguardando
 * Conferência and Finalizado, or to Cancelado. initialize does the first UI work, then builds the
 * table, the listeners and a periodic refresh thread. Each pesquisar* handler replaces the pedidos
 * and pedidosFiltrados lists and stores its status in SessaoController.statusSelecionadoExpedicao,
 * which the refresh loop reads to repeat the same query. Each status change is merged into the
 * database and then reported to the integrations on a new thread, while much of the screen's state
 * lives in static fields of SessaoController and of the other controllers.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welsalix.ifood.model.Action;
import com.jfoenix.controls.JFXButton;
import com.rallato.integracao.IntegracaoPopPedidosService;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Nota_saida;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.external.AlteracaoEntregadorController;
import com.obdanix.controller.external.EntregadorController;
import com.obdanix.controller.external.RecebimentosDeliveryController;
import com.obdanix.controller.external.RowExpedicaoFXMLController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.MotivoCancelamento;
import com.obdanix.pojo.ObjectValue;
import com.obdanix.pojo.PedidoStatus;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.CacheHint;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.Window;

/**
 * initialize registers this instance as AppControllerController.expedicaoController, and later as
 * SessaoController.expedicaoController, so other screens can call its public methods such as
 * loadTableExpedicao and populaAcoes.
 */
public class ExpedicaoController implements Initializable {

    /**
     * Uses a fixed date pattern so that carregaInformacoesAlteraPedido can copy an order by
     * serializing it and parsing it back. Gson builds a new Pedido, so the copy does not follow
     * later edits to the selected order.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    /**
     * registrarTeclado appends this text to the phone field.
     */
    private String digit = "";
    private String hashTable;
    /**
     * Public static string that no method here reads or writes.
     */
    public static String tipoFiltragem;
    /**
     * Static handle to the counter screen. Editing, receiving and leaving this screen all write to
     * its fields, so it must be set before AlterarPedido, aguardandoConferir or sairExpedicao run.
     */
    public static PedidoBalcaoController balcaoController;
    private List<MotivoCancelamento> motivosCancelamento;
    /**
     * Both flags start true and are replaced in initialize by the local parameters for the
     * complete and simple dispatch copies. imprimirViaCompleta and imprimirViaSimples check them
     * before printing.
     */
    Boolean imprimeCompeltaDelivery = true;
    Boolean imprimeSimplesDelivery = true;
    /**
     * Both icons get their size and colour on the worker thread started in initialize.
     */
    FontAwesomeIconView retirada = new FontAwesomeIconView(FontAwesomeIcon.BELL_ALT);
    FontAwesomeIconView envio = new FontAwesomeIconView(FontAwesomeIcon.MOTORCYCLE);

    /**
     * Owner window for the dialogs. init takes it from the phone field's scene and swallows any
     * failure, so it can stay null if the scene is not attached yet.
     */
    private Window _window;

    /**
     * Holds the result of the last query. loadTableExpedicao and every pesquisar* handler assign a
     * new list here, so a listener added to an earlier instance does not see changes to later
     * ones.
     */
    ObservableList<Pedido> pedidos = FXCollections.observableArrayList();
    /**
     * Holds the orders in pedidos that match the phone field. It is replaced with a new list
     * rather than cleared each time it is rebuilt.
     */
    ObservableList<Pedido> pedidosFiltrados = FXCollections.observableArrayList();

    private List<ImageView> images = new ArrayList<>();
    /**
     * Caches the row HBox of each order, keyed by the id_pedido string. The map is static, so it
     * outlives this controller instance. loadTableExpedicao clears it when the table is reset,
     * which makes colSitu load the row FXML again.
     */
    private static Map<String, HBox> boxMap = new HashMap<>();
    /**
     * Caches the origin-icon VBox of each order, keyed by id_pedido. Nothing shown here clears it.
     */
    private static Map<String, VBox> boxMap2 = new HashMap<>();
    /**
     * Caches the logo ImageView of each order, keyed by id_pedido. The logo chosen the first time
     * an order is seen is kept for that order.
     */
    private static Map<String, ImageView> imageCache = new HashMap<>();

    /**
     * Uses the homologation connection. aguardandoConferir uses it to check that the current user
     * has an open caixa on that other database.
     */
    SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());

    private static final String LOGO_IMAGE_PATH = "/imagens/Logo.png";
    private static final String IFOOD_IMAGE_PATH = "/imagens/ifood.png";
    private static final String DELIVERY_DIRETO_IMAGE_PATH = "/imagens/Delivery-Direto.png";
    private static final String POP_IMAGE_PATH = "/imagens/POP.png";
    private static final String ANOTAAI_IMAGE_PATH = "/imagens/POP.png";
    @FXML
    private TextField iptTelefone;
    @FXML
    public TableView<Pedido> tblPedidos;
    @FXML
    private TableColumn<Pedido, HBox> colSitu;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private Button btnProducao;
    @FXML
    private Button btnAguardandoEntrega;
    @FXML
    private Button btnEntregue;
    @FXML
    private Button btnSaiuEntrega;
    @FXML
    private Button btnConferencia;
    @FXML
    private Button btnCancelado;
    @FXML
    private Button btnFinalizado;
    @FXML
    private Button btnAcaoPronto;
    @FXML
    private Button btnAcaoEntregar;
    @FXML
    private Button btnAcaoEntregue;
    @FXML
    private Button btnAcaoFinalizar;
    @FXML
    private Button btnAcaoCancelar;
    @FXML
    private Button btnAcaoSair;
    @FXML
    private Button btnAcaoAlterar;
    @FXML
    private Button btnAcaoPreConta;
    @FXML
    private Button btnAcaoVer;
    @FXML
    private Button btnReceberConta;
    @FXML
    private Button btnTodos;
    @FXML
    private Button btnLocalizarConta;
    @FXML
    private AnchorPane central;
    @FXML
    private VBox gridBUt;
    @FXML
    private AnchorPane acoes;
    @FXML
    private BorderPane bordered;
    @FXML
    private TableColumn<Pedido, VBox> colS;
    @FXML
    public Region region;
    @FXML
    private JFXButton btnConfig;
    @FXML
    private AnchorPane teclado;
    @FXML
    private JFXButton btnAnteciparCupom;
    @FXML
    private volatile Label lblStatus;
    @FXML
    private CheckBox cbChegada;
    @FXML
    private CheckBox cbAplicativo;
    @FXML
    private StackPane region1;
    @FXML
    private Button btnAgendados;
    @FXML
    private HBox gridIfoodStatus;
    @FXML
    public Label labelLojaIfood;
    @FXML
    public Label labelSituacaoLojaIfood;
    @FXML
    private HBox gridKeetaStatus;
    @FXML
    public Label labelSituacaoLojaKeeta;
    @FXML
    public TabPane tabx;
    @FXML
    public Tab tabEntregador;
    @FXML
    public AnchorPane paneEntregadores;
    public AnchorPane paneAgendamentos;

    /**
     * Maps each id_pedido to the controller of its row. The colSitu factory fills it, and the
     * selection listener reads it to expand or collapse rows.
     */
    private Map<String, RowExpedicaoFXMLController> controllerMap = new HashMap<>();
    /**
     * Filled on the first call to setarCorDelivery. It maps each status name to a background
     * style.
     */
    Map<String, String> situacaoToStyleMap = new HashMap<String, String>();

    /**
     * Shows the region1 overlay, registers this instance and reads the print flags, then starts a
     * worker thread. On that thread, init queues its UI work, and a second runLater builds the
     * table, starts the refresh thread and hides the overlay. Platform.runLater runs its tasks in
     * the order they were posted, so init's work finishes before startComponents starts.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        region1.setVisible(true);
        AppControllerController.expedicaoController = this;
        imprimeCompeltaDelivery = SessaoController.parametrosLocais.getViaCompletaDespachoDelivery();
        imprimeSimplesDelivery = SessaoController.parametrosLocais.getViaSimplesDespachoDelivery();

        new Thread(() -> {
            init();
            Platform.runLater(() -> {
                startComponents();
                carregarColunasTabela();
                threadDelivery();
                region1.setVisible(false);

                SessaoController.expedicaoController = this;
            });
            // Runs on the worker thread after both runLater tasks have been posted, so the icon
            // styling may happen before or after those tasks run.
            retirada.setSize("21.0");
            retirada.setFill(Paint.valueOf("F44336"));
            envio.setSize("21.0");
            envio.setFill(Paint.valueOf("2962FF"));
        }).start();
    }

    /**
     * Every step runs inside Platform.runLater. The order store's name and status show only when
     * the integration services exist, the IFOOD config is active, ifoodLocal is true and a
     * merchant with a name is in the session. The delivery-person tab is removed when the company
     * does not require a delivery person.
     */
    public void init() {
        Platform.runLater(() -> {
            iptTelefone.requestFocus();
            try {
                _window = iptTelefone.getScene().getWindow();
            } catch (Exception e) {
            }
            if (SessaoController.integracoesServices != null) {
                if (IntegracoesServices.IfoodConfig2 != null) {
                    if (IntegracoesServices.IfoodConfig2.getAtivo() && IntegracoesServices.ifoodLocal) {
                        if (SessaoController.merchant != null && SessaoController.merchant.getName() != null) {
                            gridIfoodStatus.setVisible(true);
                            labelLojaIfood.setText(SessaoController.merchant.getName());
                            // Shows "Aberta" when the merchant status is available. Otherwise it
                            // shows "Fechada - " followed by the subtitle of the status message,
                            // which must therefore be present when the store is closed.
                            labelSituacaoLojaIfood.setText(SessaoController.merchantStatus.getAvailable() ? "Aberta" : "Fechada - " + SessaoController.merchantStatus.getMessage().getSubtitle());
                        }
                    }
                }
            }
            if (!SessaoController.parametroEmpresaLogado.getRequer_entregador_delivery()) {
                tabx.getTabs().remove(tabEntregador);
            }
        });
    }

    /**
     * Shows whether the Keeta store is open; KeetaConfig calls it, after storing a read status in
     * the session, whenever the store's availability changes.
     */
    public void configurarKeetaStatus() {
        gridKeetaStatus.setVisible(true);
        // Reads only the availability flag, so unlike the other store label no closing reason is
        // shown.
        labelSituacaoLojaKeeta.setText(SessaoController.keetaMerchantStatus.getAvailable() ? "Aberta" : "Fechada");
    }

    /**
     * Does nothing when timeout_tela_delivery is 0 or less. Otherwise it starts a daemon task that
     * loops forever: it sleeps, then on the FX thread repeats the query for the remembered status
     * and calls populaAcoes(null) to restore the selection. As a daemon, the thread does not keep
     * the JVM alive on exit.
     */
    public void threadDelivery() {

        if (SessaoController.parametroEmpresaLogado.getTimeout_tela_delivery() > 0) {
            Thread thread = null;
            Task<Void> task = new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    while (true) {
                        // The parameter is read again on every pass, so a changed timeout takes
                        // effect from the next cycle.
                        Integer tempo = SessaoController.parametroEmpresaLogado.getTimeout_tela_delivery();
                        // Clamps the wait to at least 30 seconds: a parameter of 10 sleeps 30000
                        // ms and a parameter of 45 sleeps 45000 ms.
                        tempo = tempo < 30 ? 30 : tempo;
                        Thread.sleep(tempo * 1000);
                        System.out.println(tempo.toString());
                        Platform.runLater(() -> {
                            // A null status means no filter has been chosen yet, so the full list
                            // is reloaded with force. atualizar stores "", which falls to the
                            // default branch and has the same effect.
                            if (null == SessaoController.statusSelecionadoExpedicao) {
                                loadTableExpedicao(true);
                            } else {
                                try {
                                    switch (SessaoController.statusSelecionadoExpedicao) {
                                        case "Todos":
                                            pesquisarTodos(new ActionEvent());
                                            break;
                                        case "Finalizado":
                                            pesquisarFinalizados(new ActionEvent());
                                            break;
                                        case "Cancelado":
                                            pesquisarCancelados(new ActionEvent());
                                            break;
                                        case "Aguardando Conferência":
                                            pesquisarConferencia(new ActionEvent());
                                            break;
                                        case "Saiu Entrega":
                                            pesquisarSaiuEntrega(new ActionEvent());
                                            break;
                                        // Both spellings lead to the Entregue query.
                                        case "Entregue":
                                        case "Entregua":
                                            pesquisarEntregue(new ActionEvent());
                                            break;
                                        case "Aguardando Entrega":
                                            pesquisarAguardandoEntrega(new ActionEvent());
                                            break;
                                        case "Produção":
                                            pesquisarProducao(new ActionEvent());
                                            break;
                                        case "Agendados":
                                            pesquisarAgendados(new ActionEvent());
                                            break;

                                        default:
                                            loadTableExpedicao(true);
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                // Reselects the previously selected row indices after the items
                                // were replaced. loadTableExpedicao only queues its reload, so on
                                // the null and default branches this call runs before the new data
                                // arrives.
                                populaAcoes(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            };
            thread = new Thread(task);
            thread.setName("Thread do Delivery");
            // As a daemon, the loop stops with the application, and sairExpedicao does not need to
            // stop it.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Runs once on the FX thread from initialize. The order matters: the items and the selection
     * listener come before the first load so that row buttons react at once, and the counts are
     * filled before the table data arrives.
     */
    public void startComponents() {
        long start = System.nanoTime();
        carregarTable();
        registerListeners();
        tblPedidos.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        carregarQuantidades();
        registrarTeclado();
        // btnLocalizarConta is kept only when the company has dados_seguros set and the system
        // type is "Produção". In every other combination the button is removed from its container.
        if (!SessaoController.empresaLogada.getDados_seguros() || !SessaoController.tipoSistema.equals("Produção")) {
            gridBUt.getChildren().remove(btnLocalizarConta);
        }
        // Deferred to a later runLater so that btnConfig already has a scene to hand to
        // TecladoFXMLController before the keyboard FXML is loaded into its pane.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = btnConfig.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CaixaRecebimentoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Only queues the load, so the listener below is attached to the list that pedidos
        // references now, not to the list the load will create.
        loadTableExpedicao(false);
        if (pedidos != null) {
            // Rebuilds pedidosFiltrados whenever that list instance changes. It does not update
            // the table itself.
            pedidos.addListener((ListChangeListener<? super Pedido>) change -> updateFilteredData());
        }
        // Each keystroke rebuilds pedidosFiltrados from pedidos and shows it through
        // setTableItens, so the phone filter and the arrival-order sort are applied together.
        iptTelefone.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            updateFilteredData();
            setTableItens(tblPedidos, pedidosFiltrados);
        });
        // The two check boxes work as a pair: selecting one clears the other. Each toggle re-sorts
        // the rows already in the table, because only cbChegada decides the sort direction.
        cbChegada.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            cbAplicativo.setSelected(!newValue);
            setTableItens(tblPedidos, tblPedidos.getItems());
        });
        cbAplicativo.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            cbChegada.setSelected(!newValue);
            setTableItens(tblPedidos, tblPedidos.getItems());
        });
    }

    /**
     * Chooses the origin logo by comparing the origin without regard to case. A null or
     * unrecognized origin gets the default logo. For the POP origins with a deliveredby store, the
     * logo file of the matching integration is used, either the main one or a dark kitchen with
     * the same currentCompany. Any exception there falls back to the POP image.
     */
    private ImageView getImageViewForPedido(Pedido pedido) {
        String id = "metre";
        String imagePath = "";
        id = "metre";
        Boolean external = false;
        if (pedido.getOrigem() == null) {
            imagePath = LOGO_IMAGE_PATH;
        } else if (pedido.getOrigem().equalsIgnoreCase("IFOOD")) {
            id = "ifood";
            imagePath = IFOOD_IMAGE_PATH;
        } else if (pedido.getOrigem().equalsIgnoreCase("DELIVERY_DIRETO")) {
            id = "dd";
            imagePath = DELIVERY_DIRETO_IMAGE_PATH;
        } else if (pedido.getOrigem().equalsIgnoreCase("ANOTAAI")) {
            id = "anotaai";
            imagePath = "/imagens/anota-ai.png";
        } else if (pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS") || pedido.getOrigem().contains("POP")) {
            id = "pp";
            if (pedido.getDeliveredby() != null) {
                try {
                    external = true;
                    String loja = pedido.getDeliveredby();
                    // Store logos for these orders come from integration data as file paths rather
                    // than classpath resources, which is why the loading step below prefixes them
                    // with "file:".
                    if (IntegracoesServices.pop.currentCompany.equalsIgnoreCase(loja)) {
                        imagePath = IntegracoesServices.pop.logo;
                    } else {
                        Optional<IntegracaoPopPedidosService> opt = IntegracoesServices.popDarkKitchen.stream()
                                .filter(px -> px.currentCompany.equalsIgnoreCase(loja)).findFirst();
                        if (opt.isPresent()) {
                            imagePath = opt.get().logo;
                        }
                    }
                } catch (Exception e) {
                    imagePath = POP_IMAGE_PATH;
                }
            } else {
                imagePath = POP_IMAGE_PATH;
            }
        } else {
            imagePath = LOGO_IMAGE_PATH;
        }
        String idPedido = pedido.getId_pedido().toString();
        // External logos come from the file system, the built-in ones from the classpath
        if (external) {
            if (!imageCache.containsKey(idPedido)) {
                ImageView img = new ImageView(new Image("file:"+imagePath, 24, 24, true, true));
                imageCache.put(idPedido, img);
            }
        } else {
            if (!imageCache.containsKey(idPedido)) {
                ImageView img = new ImageView(new Image(this.getClass().getResourceAsStream(imagePath), 24, 24, true, true));
                imageCache.put(idPedido, img);
            }
        }
        // Returns one shared node per order. This works only because boxMap2 also keeps a single
        // VBox per order as that node's only parent.
        return imageCache.get(idPedido);
    }

    /**
     * Each factory is installed only when the column has none yet, so calling this again keeps the
     * existing factories. colS wraps the cached origin icon. colSitu loads RowExpedicaoFXML once
     * per order, caches the box and its row controller, and restyles the box on every call.
     */
    public void carregarColunasTabela() {
        colS.setCellValueFactory(colS.getCellValueFactory() == null
                ? (TableColumn.CellDataFeatures<Pedido, VBox> param) -> {
                    VBox boxEntregados = boxMap2.get(param.getValue().getId_pedido().toString());
                    if (boxEntregados == null) {
                        boxEntregados = new VBox();
                        boxEntregados.setAlignment(Pos.CENTER);

                        ImageView imageView = getImageViewForPedido(param.getValue());
                        boxEntregados.getChildren().add(imageView);
                        boxEntregados.setAlignment(Pos.CENTER);
                        boxMap2.put(param.getValue().getId_pedido().toString(), boxEntregados);
                    }
                    // Wraps the cached node in a new property on each call. The cell always shows
                    // the same VBox for a given order.
                    return new SimpleObjectProperty(boxEntregados);
                }
                : colS.getCellValueFactory());
        colSitu.setCellValueFactory(colSitu.getCellValueFactory() == null
                ? (TableColumn.CellDataFeatures<Pedido, HBox> param) -> {
                    HBox box = boxMap.get(param.getValue().getId_pedido().toString());
                    if (box == null) {
                        try {
                            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/fxml/RowExpedicaoFXML.fxml"));
                            // Loads the row through the session's caching class loader, as the
                            // other FXML loaders in this controller do.
                            loader.setClassLoader(SessaoController.cachingClassLoader);
                            box = loader.load();
                            box.setId(param.getValue().getId_pedido().toString());
                            RowExpedicaoFXMLController rc = loader.getController();
                            rc.carregar(param.getValue());
                            setarCorDelivery(param, box);
                            box.setCache(true);
                            box.setCacheHint(CacheHint.SPEED);
                            // Only orders whose origin is IFOOD and that have stored JSON get a
                            // double-click handler. It puts the formatted JSON in the session and
                            // opens the detail window.
                            if (param.getValue().getOrigem() != null && param.getValue().getOrigem().equalsIgnoreCase("IFOOD")) {
                                if (param.getValue().getJsonifood() != null) {
                                    box.setOnMouseClicked(new EventHandler<MouseEvent>() {
                                        @Override
                                        public void handle(MouseEvent event) {
                                            if (event.getClickCount() == 2) {
                                                SessaoController.jsonIfood = OUtils.beautyJSON(param.getValue().getJsonifood());
                                                Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/DetalhePedidoIfoodFXML.fxml"));
                                            }
                                        }
                                    });
                                }
                            }
                            // Both maps are filled only after a successful load. If the load
                            // throws, the failure is printed and nothing is cached for that order.
                            controllerMap.put(param.getValue().getId_pedido().toString(), rc);
                            boxMap.put(param.getValue().getId_pedido().toString(), box);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every call, not only when the box is built, so a cached row picks up
                    // the colour of a changed status.
                    setarCorDelivery(param, box);
                    return new SimpleObjectProperty(box);
                }
                : colSitu.getCellValueFactory());
    }

    /**
     * Returns null for a null order and for an order whose row has not been rendered yet. Callers
     * check for null before expanding a row.
     */
    private RowExpedicaoFXMLController getControllerFromRow(Pedido pedido) {
        if (pedido != null) {
            return controllerMap.get(pedido.getId_pedido().toString());
        } else {
            return null;
        }
    }

    /**
     * Receives several orders at once. recebimentoLote is set to true while the handler runs and
     * to null at the end. Each selected order outside Aguardando Conferência goes through
     * realizarConferencia, which changes only Entregue orders. Then an open caixa in the company
     * and a caixa on this terminal are required before the batch receiving window opens.
     */
    @FXML
    private void receberContas(ActionEvent event) {
        SessaoController.recebimentoLote = true;
        List<Pedido> pedidosSemConferencia = tblPedidos.getSelectionModel().getSelectedItems().stream().filter(p -> !p.getSitucao().equalsIgnoreCase("Aguardando Conferência")).collect(Collectors.toList());
        for (Pedido pedido : pedidosSemConferencia) {
            realizarConferencia(pedido);
            // loadTableExpedicao only queues its reload. The selection therefore still holds the
            // same Pedido objects when the filter below reads it, including those
            // realizarConferencia just changed in memory.
            loadTableExpedicao(false);
        }

        Caixa caixa = SessaoController.defaultDao.caixaService.getByIDCustomQuery("Select * from caixa where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao = 'Aberto' limit 1", new Caixa());
        if (caixa == null) {
            Mensagem.mesagemAlerta("Não existem caixas abertos na empresa.\nNão existem caixas abertos na empresa", _window);
        } else if (SessaoController.caixaCorrente.getId_caixa() == null) {
            Mensagem.mesagemAlerta("Somente terminais com perfil de caixa podem receber contas!", _window);
        } else {
            RecebimentosDeliveryController.rdv.pedidos = FXCollections.observableArrayList();
            // Because realizarConferencia changes the orders in place, an order that was Entregue
            // is now Aguardando Conferência and is included here. An order still in Produção is
            // left out.
            RecebimentosDeliveryController.rdv.pedidos.addAll(tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).stream().collect(Collectors.toList()));
            RecebimentosDeliveryController.expedicaoController = this;
            Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/RecebimentosDeliveryFXML.fxml"), _window, region);
        }
        SessaoController.recebimentoLote = null;
    }

    /**
     * Returns the counter screen to its client tab, interrupts and clears the counter's background
     * thread if one is running, then navigates home.
     */
    @FXML
    private void sairExpedicao(ActionEvent event) {
        balcaoController.pane.getSelectionModel().select(balcaoController.tabCliente);
        if (PedidoBalcaoController.th != null) {
            PedidoBalcaoController.th.interrupt();
            PedidoBalcaoController.th = null;
        }
        Modulo.toHome2();
        System.gc();

    }

    /**
     * The listener runs whenever the selected item changes. It collapses the row that lost the
     * selection, expands the one that gained it, and enables the action buttons for the new
     * order's status. When more than one order is selected, the batch receive button can also be
     * enabled.
     */
    public void registerListeners() {
        tblPedidos.getSelectionModel().selectedItemProperty().addListener((ChangeListener<Pedido>) (observable, oldValue, newValue) -> {
            if (null != oldValue) {
                RowExpedicaoFXMLController controller = getControllerFromRow(oldValue);
                if (controller != null) {
                    controller.getExpanded().set(false);
                }
            }
            if (null != newValue) {
                RowExpedicaoFXMLController controller = getControllerFromRow(newValue);
                if (controller != null) {
                    controller.getExpanded().set(true);
                }
                // Each case sets only the buttons it names, and any other button keeps its
                // previous state. For example, Produção leaves btnAcaoPreConta as it was.
                switch (newValue.getSitucao()) {
                    case "Produção":
                        btnAcaoFinalizar.setText("Aguardando Conferência");
                        btnAcaoPronto.setDisable(false);
                        btnAcaoEntregar.setDisable(true);
                        btnAnteciparCupom.setDisable(false);
                        btnAcaoEntregue.setDisable(true);
                        btnAcaoFinalizar.setDisable(true);
                        btnAcaoCancelar.setDisable(false);
                        btnAcaoAlterar.setDisable(false);
                        btnAcaoVer.setDisable(false);
                        break;
                    case "Aguardando Entrega":
                        btnAcaoFinalizar.setText("Aguardando Conferência");
                        // Pickup orders skip the dispatch step: "Entregue" is enabled directly and
                        // "Entregar" stays disabled. Delivery orders get the opposite.
                        if (newValue.getRetirada()) {
                            btnAcaoEntregar.setDisable(true);
                            btnAnteciparCupom.setDisable(false);
                            btnAcaoEntregue.setDisable(false);
                        } else {
                            btnAcaoEntregar.setDisable(false);
                            btnAnteciparCupom.setDisable(false);
                            btnAcaoEntregue.setDisable(true);
                        }
                        btnAcaoPronto.setDisable(true);

                        btnAcaoFinalizar.setDisable(true);
                        btnAcaoCancelar.setDisable(false);
                        btnAcaoAlterar.setDisable(false);
                        btnAcaoVer.setDisable(false);
                        break;
                    case "Saiu Entrega":
                        btnAcaoEntregue.setDisable(false);
                        btnAcaoFinalizar.setText("Aguardando Conferência");
                        btnAcaoPronto.setDisable(true);
                        btnAcaoEntregar.setDisable(true);
                        btnAnteciparCupom.setDisable(false);
                        btnAcaoFinalizar.setDisable(true);
                        btnAcaoCancelar.setDisable(false);
                        btnAcaoAlterar.setDisable(false);
                        btnAcaoVer.setDisable(false);
                        btnAcaoPreConta.setDisable(false);
                        break;
                    case "Entregue":
                        btnAcaoFinalizar.setDisable(false);
                        btnAcaoFinalizar.setText("Aguardando Conferência");
                        btnAcaoPronto.setDisable(true);
                        btnAcaoEntregar.setDisable(true);
                        btnAnteciparCupom.setDisable(false);
                        btnAcaoEntregue.setDisable(true);
                        btnAcaoCancelar.setDisable(true);
                        btnAcaoAlterar.setDisable(false);
                        btnAcaoVer.setDisable(false);
                        btnAcaoPreConta.setDisable(false);
                        break;
                    case "Aguardando Conferência":
                        btnAcaoFinalizar.setDisable(false);
                        // In this status the finish button is relabelled as receiving.
                        // aguardandoConferir looks at the first selected order's status to choose
                        // between conference and receiving.
                        btnAcaoFinalizar.setText("Receber Conta");
                        btnAcaoPronto.setDisable(true);
                        btnAcaoEntregar.setDisable(true);
                        btnAnteciparCupom.setDisable(false);
                        btnAcaoEntregue.setDisable(true);
                        btnAcaoCancelar.setDisable(true);
                        btnAcaoAlterar.setDisable(false);
                        btnAcaoVer.setDisable(false);
                        btnAcaoPreConta.setDisable(false);
                        break;
                    case "Finalizado":
                        btnAcaoFinalizar.setText("Aguardando Conferência");
                        btnAcaoPronto.setDisable(true);
                        btnAcaoEntregar.setDisable(true);
                        btnAnteciparCupom.setDisable(true);
                        btnAcaoPreConta.setDisable(false);
                        btnAcaoCancelar.setDisable(true);
                        btnAcaoFinalizar.setDisable(true);
                        btnAcaoVer.setDisable(false);
                        btnAcaoAlterar.setDisable(true);
                        btnAcaoPreConta.setDisable(false);
                        break;
                    case "Cancelado":
                        btnAcaoFinalizar.setText("Aguardando Conferência");
                        btnAcaoPronto.setDisable(true);
                        btnAcaoEntregar.setDisable(true);
                        btnAnteciparCupom.setDisable(true);
                        btnAcaoEntregue.setDisable(true);
                        btnAcaoCancelar.setDisable(true);
                        btnAcaoFinalizar.setDisable(true);
                        btnAcaoVer.setDisable(false);
                        btnAcaoPreConta.setDisable(true);
                        btnAcaoAlterar.setDisable(true);
                        break;

                    default:
                        break;
                }

                // If every selected order is Entregue or Aguardando Conferência, the list below is
                // empty. For example, one Entregue order plus one awaiting conference enables
                // Receber Conta. A selection that includes a Produção order leaves both buttons as
                // the switch set them.
                if (tblPedidos.getSelectionModel().getSelectedItems().size() > 1) {
                    List<Pedido> pedidosSemConferencia
                            = tblPedidos.getSelectionModel().getSelectedItems().stream().filter(f
                                    -> !f.getSitucao().equalsIgnoreCase(PedidoStatus.Aguardando_Conferencia.getStatus())
                            && !f.getSitucao().equalsIgnoreCase(PedidoStatus.Entregue.getStatus()))
                                    .collect(Collectors.toList());
                    if (pedidosSemConferencia.isEmpty()) {
                        btnAcaoFinalizar.setDisable(true);
                        btnReceberConta.setDisable(false);
                    }
                } else {
                    btnReceberConta.setDisable(true);
                }

            } else {
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAcaoEntregue.setDisable(true);
                btnAnteciparCupom.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoPreConta.setDisable(false);
                btnAcaoVer.setDisable(true);
                btnAcaoAlterar.setDisable(true);
            }
        });
    }

    /**
     * The selected indices are copied first, because writing to the items list changes the
     * selection. Each changed order is written back into its own slot so the table redraws it,
     * then the rows are refreshed and the same indices are selected again. Indices are positions,
     * so after a reload a different order can occupy the same index.
     */
    public void populaAcoes(List<Pedido> peds) {

        ObservableList<Integer> indices = FXCollections.observableArrayList(tblPedidos.getSelectionModel().getSelectedIndices());

        if (peds != null) {
            for (Pedido ped : peds) {
                tblPedidos.getItems().set(tblPedidos.getItems().indexOf(ped), ped);
            }
        }

        if (indices.size() == 1) {
            tblPedidos.refresh();
            // Refreshes the button states for a single selection, because setting items in the
            // list does not necessarily fire the selection listener.
            verificarSituacaoUnica(tblPedidos.getSelectionModel().getSelectedItem());
            tblPedidos.getSelectionModel().select(indices.get(0));
        } else {
            tblPedidos.refresh();
            for (Integer indice : indices) {
                tblPedidos.getSelectionModel().select(indice);
            }
        }

    }

    /**
     * The second call replaces the items set by the first, so the table ends up with a sorted copy
     * of pedidosFiltrados.
     */
    public void carregarTable() {
        setTableItens(tblPedidos, pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
    }

    /**
     * Colours the row by its status, and any unknown status gets a transparent background. The
     * base style sets modena's looked-up text colours to white, so row labels use light text on
     * every background.
     */
    public void setarCorDelivery(TableColumn.CellDataFeatures<Pedido, HBox> param, HBox vb) {
        if (situacaoToStyleMap.size() == 0) {
            situacaoToStyleMap.put("Produção", "-fx-background-color: #4CAF50;");
            situacaoToStyleMap.put("Aguardando Entrega", "-fx-background-color: #29B6F6;");
            situacaoToStyleMap.put("Saiu Entrega", "-fx-background-color: #009688;");
            situacaoToStyleMap.put("Entregue", "-fx-background-color: #303F9F;");
            situacaoToStyleMap.put("Aguardando Conferência", "-fx-background-color: #78909C;");
            situacaoToStyleMap.put("Finalizado", "-fx-background-color: #FF8A65;");
            situacaoToStyleMap.put("Cancelado", "-fx-background-color: #EF5350;");
        }

        String situacao = param.getValue().getSitucao();
        String baseStyle = "-fx-dark-text-color: #fff; -fx-mid-text-color: #fff; -fx-light-text-color: #fff; ";
        String style = situacaoToStyleMap.getOrDefault(situacao, "-fx-background-color: transparent;") + baseStyle;
        vb.setStyle(style);
    }

    /**
     * Shows a given list, sorted by setTableItens, without changing pedidos or pedidosFiltrados.
     * The next reload replaces it.
     */
    public void popularTabela(List<Pedido> itns) {
        ObservableList<Pedido> oItens = FXCollections.observableArrayList(itns);
        setTableItens(tblPedidos, oItens);
    }

    /**
     * Rebuilds pedidosFiltrados as a new list of the orders in pedidos that OUtils.matchesFilter
     * accepts against the phone field. It does not touch the table, so callers that need the
     * change on screen call setTableItens afterwards. Exceptions are printed, and pedidosFiltrados
     * keeps whatever was added before the failure.
     */
    private void updateFilteredData() {
        try {
            pedidosFiltrados = FXCollections.observableArrayList();
            pedidos.stream()
                    .filter(p -> {
                        return OUtils.matchesFilter(p, iptTelefone);
                    })
                    .forEach(p -> pedidosFiltrados.add(p));
            reapplyTableSortOrder();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing and re-adding the same sort columns makes the TableView sort its current items
     * again.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Pedido, ?>> sortOrder = new ArrayList<>(tblPedidos.getSortOrder());
        tblPedidos.getSortOrder().clear();
        tblPedidos.getSortOrder().addAll(sortOrder);
    }

    /**
     * Works on the single selected order. It first checks the database so that an order already
     * received elsewhere is refused. The confirmation shows numero_pedido when sequential
     * numbering is on and the order has one, and id_pedido otherwise. Users without cancelar_conta
     * must give a manager password whose encrypted form is among the administrator passwords.
     */
    @FXML
    private void cancelarPedido(ActionEvent event) {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido p = tblPedidos.getSelectionModel().getSelectedItem();
            if (!verificarPedidoFinalizado(p)) {
                Integer numPedido = p.getId_pedido();
                if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && p.getNumero_pedido() != null) {
                    numPedido = p.getNumero_pedido();
                }
                if (Mensagem.mensagemConfirm("Você deseja cancelar o pedido " + numPedido + "?")) {
                    motivosCancelamento = OUtils.carregaMotivosCancelamentoJSON();
                    // Keeps only reasons with a code above 800. Integer.parseInt throws on any
                    // code that is not numeric.
                    motivosCancelamento = motivosCancelamento.stream().filter(m -> Integer.parseInt(m.getCodigo()) > 800).collect(Collectors.toList());
                    motivosCancelamento.stream().sorted((c1, c2) -> c1.getMotivo().compareTo(c2.getMotivo()));
                    MotivoCancelamento mc = null;
                    if (!SessaoController.acessoCorrente.getCancelar_conta()) {
                        String senha = MetreMessage.dialogPassword("Digite a Senha de Gerente:", region);
                        if (SessaoController.senhasAdministradores.contains(CriptoUtils.criptografaSenha(senha))) {
                            cancelar(p);
                        } else if (senha != null) {
                            MetreMessage.dialogAlert("Senha inválida!", region, _window);
                        }
                    } else {
                        cancelar(p);
                    }
                }
            }

        }
    }

    /**
     * Builds audit text with the client, phone and address, the items re-read from the database,
     * and then the full order as JSON. Null fields are appended as "null". The loaded items are
     * also stored on p. If serialization fails, the text without the JSON is returned.
     */
    public String getDadosPedidoAuditoria(Pedido p) {
        StringBuilder sb = new StringBuilder();
        sb.append("Cliente: ").append(p.getNome()).append("\n");
        sb.append("Telefone: ").append(p.getNumero_telefone()).append("\n");
        sb.append("Endereço: ").append(p.getTipo_logradouro_entrega()).append(" ")
                .append(p.getLogradouro_entrega()).append(" ").append(p.getNumero_entrega()).append(" ")
                .append(p.getBairro_entrega()).append(" ").append(p.getComplemento_entrega()).append("\n");
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + p.getId_pedido(), new Pedido_item());
        sb.append("Produtos: ").append("\n");
        for (Pedido_item iten : itens) {
            sb.append(iten.getQuantidade()).append(" x ").append(iten.getProduto())
                    .append("(").append(iten.getMensagem()).append(")").append("\n");
        }
        p.setPedidoItemList(itens);
        try {
            sb.append(new Gson().toJson(p));
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Orders with num_pedido set came from the other database. They are refused with a message
     * that depends on the system type, and this check runs only when an order is selected. Users
     * without edita_pedido_delivery must give a password that matches an administrator's stored
     * senha, ignoring case. That administrator's profile access must then allow editing.
     */
    @FXML
    private void AlterarPedido(ActionEvent event) {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido pedido = tblPedidos.getSelectionModel().getSelectedItem();
            Pedido pedCheck = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
            if (SessaoController.tipoSistema.equals("Homologação") && pedCheck.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido já foi importado! Cancele-o ou receba-o na outra ponta!", null, null);
                return;
            }
            if (SessaoController.tipoSistema.equals("Produção") && pedCheck.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido não pode sofrer modificações, \npara altera-lo, cancelar nesta ponta e editar na origem", null, null);
                return;
            }
        }
        if (SessaoController.acessoCorrente.getEdita_pedido_delivery()) {
            carregaInformacoesAlteraPedido();
        } else {
            String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
            if (senha == null) {
                return;
            }
            try {
                // If no administrator matches the password, get(0) on the empty list throws
                // IndexOutOfBoundsException, which the catch below turns into a "not associated"
                // message.
                Usuario uu = SessaoController.usuariosAdministradores.stream().filter(u -> u.getSenha().equalsIgnoreCase(senha)).collect(Collectors.toList()).get(0);
                Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                if (aa.getEdita_pedido_delivery()) {
                    carregaInformacoesAlteraPedido();
                } else if (!aa.getCancelar_item_pedido()) {
                    Mensagem.mensagemAlerta("Este usuário não possui permissão para editar pedido delivery!");
                } else {
                    Mensagem.mensagemAlerta("Senha inválida!");
                }
            } catch (IndexOutOfBoundsException io) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders in Produção or Aguardando Entrega are loaded into the counter screen for editing:
     * items, customer, address, and pickup or delivery mode. Orders in Saiu Entrega, Entregue or
     * Aguardando Conferência can only change delivery person, in a separate window. The runLater
     * tasks run in the order they are queued, so the last one, which disables tabPedido and
     * enables the client controls again, decides the final state of those controls.
     */
    public void carregaInformacoesAlteraPedido() {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido pedido = tblPedidos.getSelectionModel().getSelectedItem();
            if (!verificarPedidoFinalizado(pedido)) {

                if (pedido.getSitucao().equals("Produção") || pedido.getSitucao().equals("Aguardando Entrega")) {
                    // The items are re-read from the database so that the counter screen edits the
                    // stored lines, not whatever the table row held.
                    pedido.setPedidoItemList(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido()));
                    ExpedicaoController.balcaoController.tipo = "delivery";
                    ExpedicaoController.balcaoController.pedidoCorrente = pedido;
                    Platform.runLater(() -> {
                        ExpedicaoController.balcaoController.alterandoDelivery = true;
                        ExpedicaoController.balcaoController.historicoAlteracaoDelivery = "";
                        // Keeps an unedited copy of the order for the counter screen. It is made
                        // before the items are flagged as altered below.
                        ExpedicaoController.balcaoController.pedidoSemAtelracao = gson.fromJson(gson.toJson(pedido), Pedido.class);
                        ExpedicaoController.balcaoController.tabPedido.setDisable(false);
                        ExpedicaoController.balcaoController.iptTelefone.setDisable(true);
                        ExpedicaoController.balcaoController.tblClientes.setDisable(true);
                        ExpedicaoController.balcaoController.btnPesquisarCliente.setDisable(true);
                        ExpedicaoController.balcaoController.btnNovoCliente.setDisable(true);
                        ExpedicaoController.balcaoController.btnConfirmarTelefone.setDisable(true);
                        ExpedicaoController.balcaoController.btnSairDelivery.setDisable(true);
                        ExpedicaoController.balcaoController.validaEntrega();
                    });
                    // Flags every item of the order as altered in the database before any edit is
                    // saved. The in-memory items are flagged the same way so the counter's list
                    // matches.
                    SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set alterado = 1 where id_pedido = " + pedido.getId_pedido());
                    for (Pedido_item i : pedido.getPedidoItemList()) {
                        i.setAlterado(true);
                    }
                    ExpedicaoController.balcaoController.balcaoView.itensPedido.addAll(pedido.getPedidoItemList());
                    ExpedicaoController.balcaoController.iptTelefone.setText(pedido.getNumero_telefone());
                    if (pedido.getRetirada()) {
                        ExpedicaoController.balcaoController.btnEntrega.selectedProperty().set(true);
                        Platform.runLater(() -> {
                            ExpedicaoController.balcaoController.validaRetirada();
                        });

                    } else {
                        ExpedicaoController.balcaoController.btnEntrega.selectedProperty().set(false);
                        Platform.runLater(() -> {
                            ExpedicaoController.balcaoController.validaEntrega();
                        });
                    }
                    ExpedicaoController.balcaoController.deliveryView.selecionarCliente(SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()));
                    ExpedicaoController.balcaoController.pane.getSelectionModel().select(ExpedicaoController.balcaoController.tabCliente);
                    ExpedicaoController.balcaoController.tblPedido.setItems(FXCollections.observableArrayList(pedido.getPedidoItemList()));
                    ExpedicaoController.balcaoController.tblPedido.refresh();
                    ExpedicaoController.balcaoController.balcaoView.calcularTotalPedido();
                    try {
                        // A null CEP is shown as empty text. Any exception while filling the
                        // address fields is ignored, and the remaining fields stay as they were.
                        ExpedicaoController.balcaoController.iptCep.setText(pedido.getCep_entrega() != null ? pedido.getCep_entrega() : "");
                        ExpedicaoController.balcaoController.iptLogradouro.setText(pedido.getLogradouro_entrega());
                        ExpedicaoController.balcaoController.iptNumero.setText(pedido.getNumero_entrega());
                        ExpedicaoController.balcaoController.iptBairro.setText(pedido.getBairro_entrega());
                        ExpedicaoController.balcaoController.iptCidade.setText(pedido.getCidade_entrega());
                        ExpedicaoController.balcaoController.iptUF.setText(pedido.getUf_entrega());
                        ExpedicaoController.balcaoController.iptComplemento.setText(pedido.getComplemento_entrega());
                        ExpedicaoController.balcaoController.iptReferencia.setText(pedido.getPonto_referencia());
                        ExpedicaoController.balcaoController.iptObservacao.setText(pedido.getObservacao());
                    } catch (Exception e) {
                    }
                } else if (pedido.getSitucao().equals("Saiu Entrega") || pedido.getSitucao().equals("Entregue") || pedido.getSitucao().equals("Aguardando Conferência")) {
                    AlteracaoEntregadorController.pedido = pedido;
                    AlteracaoEntregadorController.expedicaoController = this;
                    Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/AlteracaoEntregadorFXMl.fxml"), _window, region);
                }

                Platform.runLater(() -> {
                    ExpedicaoController.balcaoController.tabPedido.setDisable(true);
                    ExpedicaoController.balcaoController.iptTelefone.setDisable(false);
                    ExpedicaoController.balcaoController.tblClientes.setDisable(false);
                    ExpedicaoController.balcaoController.btnPesquisarCliente.setDisable(false);
                    ExpedicaoController.balcaoController.btnNovoCliente.setDisable(false);
                    ExpedicaoController.balcaoController.btnConfirmarTelefone.setDisable(false);
                    ExpedicaoController.balcaoController.btnSairDelivery.setDisable(false);

                });

            }

        }
    }

    /**
     * Prints copy "1" of the delivery receipt for the selected order. In Produção with an ECF
     * present, imprime_via_entregador_nao_fiscal decides between the fiscal printer and a
     * non-fiscal print. Elsewhere, a default printer of type "1" uses ComprovantesFactory, and any
     * other type uses RelatorioUtil.
     */
    @FXML
    private void preConta(ActionEvent event) {
        if (tblPedidos.getSelectionModel().getSelectedItem() != null) {
            Pedido pedido = tblPedidos.getSelectionModel().getSelectedItem();
            if (SessaoController.tipoSistema.equalsIgnoreCase("Produção") && SessaoController.ecf != null) {
                if (!SessaoController.parametroEmpresaLogado.getImprime_via_entregador_nao_fiscal()) {
                    FiscalUtil.imprimeRGEntregaDelivery(ComprovantesFactory.montaComprovanteEntregaDelivery(pedido, "1"));
                } else {
                    if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                        ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "1");
                    } else {
                        RelatorioUtil.imprimirComprovanteDelivery(pedido, "1");
                    }
                }
            } else {
                if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                    ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "1");
                } else {
                    RelatorioUtil.imprimirComprovanteDelivery(pedido, "1");
                }
            }
        }
    }

    /**
     * Expects an order to be selected. It loads that order's table by id_mesa and passes both to
     * the detail window through static fields.
     */
    @FXML
    private void VerConta(ActionEvent event) {
        Pedido p = tblPedidos.getSelectionModel().getSelectedItem();
        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(p.getId_mesa(), new Mesa());
        DetalheContaController.mesa = mesa;
        DetalheContaController.pedido = p;
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/DetalheContaFXML.fxml"), _window, region);
    }

    /**
     * Uses the current caixa's date, or today when there is no caixa or it has no date.
     * countDelivery returns a count per status, and each button shows "STATUS\n(n)" and is
     * disabled at 0. For example, [("Produção",3)] gives "PRODUÇÃO\n(3)" enabled and
     * "ENTREGUE\n(0)" disabled. If countDelivery returns null, all labels keep their old values.
     */
    public void carregarQuantidades() {
        Date dataCaixaCorrente = SessaoController.caixaCorrente == null ? new Date() : (SessaoController.caixaCorrente.getDt_caixa() == null ? new Date() : SessaoController.caixaCorrente.getDt_caixa());
        Map<String, Button> statusToButtonMap = new HashMap<>();
        statusToButtonMap.put("Entregue", btnEntregue);
        statusToButtonMap.put("Produção", btnProducao);
        statusToButtonMap.put("Agendados", btnAgendados);
        statusToButtonMap.put("Aguardando Entrega", btnAguardandoEntrega);
        statusToButtonMap.put("Saiu Entrega", btnSaiuEntrega);
        statusToButtonMap.put("Aguardando Conferência", btnConferencia);
        statusToButtonMap.put("Finalizado", btnFinalizado);
        statusToButtonMap.put("Cancelado", btnCancelado);

        List<ObjectValue> pedidoStatus = SessaoController.defaultDao.pedidoDao.countDelivery(dataCaixaCorrente);
        if (pedidoStatus == null) {
            return;
        }
        for (Map.Entry<String, Button> entry : statusToButtonMap.entrySet()) {
            String status = entry.getKey();
            Optional<ObjectValue> opt = pedidoStatus.stream().filter(p -> p.getKey().equalsIgnoreCase(status)).findFirst();
            Button button = entry.getValue();
            int quantidade = opt.isPresent() ? opt.get().getValue().intValue() : 0;
            updateButtonWithQuantity(button, status, quantidade);
        }
        // Finalizado is then relabelled with the count of closing receipts, which replaces the
        // status count set in the loop above.
        int qntFinalizado = qtdePedidosDeliveryFinalizados();
        btnFinalizado.setText("FINALIZADO\n(" + qntFinalizado + ")");
        validaButton(btnFinalizado, qntFinalizado);
    }

    private void updateButtonWithQuantity(Button button, String status, int quantity) {
        button.setText(status.toUpperCase() + "\n(" + quantity + ")");
        validaButton(button, quantity);
    }

    /**
     * A count of 0 disables the button, so an empty status cannot be opened.
     */
    public void validaButton(Button button, int qnt) {
        button.setDisable(qnt == 0);
    }

    /**
     * Counts the closing Recebimento entries of delivery orders across all caixas dated the
     * current caixa's date, falling back to today. It counts caixa_item rows, so an order with two
     * closing entries counts twice. Unlike carregarQuantidades, it reads caixaCorrente without a
     * null check.
     */
    public Integer qtdePedidosDeliveryFinalizados() {
        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }
        String sql = "select count(*) from caixa_item ci , pedido p\n"
                + "where ci.id_caixa in (select c.id_caixa from caixa c where c.dt_caixa = '"
                + Util.formataData(dataCaixaCorrente, "yyyy-MM-dd") + "')\n"
                + "and ci.tipo = 'Recebimento' and ci.recebimento_encerramento_conta=1 AND p.id_pedido = ci.id_pedido AND p.tipo_pedido = 'D'";
        return SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);
    }

    /**
     * Shows how every pesquisar* handler works. It stores the status for the refresh loop, creates
     * new lists, clears the phone field, queries by the caixa date, copies the result into the
     * filtered list and shows it sorted. Here the caixa date is passed as it is, even when null,
     * while the Conferência and Cancelado handlers use today instead.
     */
    @FXML
    public void pesquisarProducao(ActionEvent event) {

        SessaoController.statusSelecionadoExpedicao = "Produção";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        // Clearing a non-empty phone field fires its text listener, which refilters and shows the
        // new, still empty lists before the query fills them.
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Produção", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Produção");
    }

    @FXML
    public void pesquisarAgendados(ActionEvent event) {

        SessaoController.statusSelecionadoExpedicao = "Agendados";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Agendados", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Produção");
    }

    @FXML
    public void pesquisarAguardandoEntrega(ActionEvent event) {

        SessaoController.statusSelecionadoExpedicao = "Aguardando Entrega";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Aguardando Entrega", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Aguardando Entrega");

    }

    @FXML
    public void pesquisarEntregue(ActionEvent event) {

        SessaoController.statusSelecionadoExpedicao = "Entregue";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Entregue", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Entregue");
    }

    @FXML
    public void pesquisarSaiuEntrega(ActionEvent event) {

        SessaoController.statusSelecionadoExpedicao = "Saiu Entrega";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Saiu Entrega", SessaoController.caixaCorrente.getDt_caixa()));
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Saiu Entrega");
    }

    @FXML
    public void pesquisarConferencia(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Aguardando Conferência";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Aguardando Conferência", dataCaixaCorrente));
        pedidosFiltrados = FXCollections.observableArrayList();
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Aguardando Conferência");
    }

    /**
     * Sorts a copy by id_pedido and gives the table a new list, so the table never shares an
     * instance with pedidos or pedidosFiltrados. For ids [5,9,7], cbChegada checked gives [5,7,9]
     * (arrival order), and unchecked gives [9,7,5].
     */
    private void setTableItens(TableView tbl, ObservableList<Pedido> pedidosFiltrados) {
        ObservableList<Pedido> peds = FXCollections.observableArrayList(pedidosFiltrados);
        if (cbChegada.isSelected()) {
            peds.sort((o1, o2) -> {
                return o1.getId_pedido().compareTo(o2.getId_pedido());
            });
        } else {
            peds.sort((o1, o2) -> {
                return o2.getId_pedido().compareTo(o1.getId_pedido());
            });
        }
        tbl.setItems(FXCollections.observableArrayList(peds));
    }

    @FXML
    public void pesquisarCancelados(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Cancelado";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }
        pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Cancelado", dataCaixaCorrente));
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Cancelado");

    }

    /**
     * When this terminal has an open caixa, it keeps only the finalized delivery orders whose id
     * appears in a closing Recebimento entry of a caixa with that date. Without one, it queries
     * Finalizado with a null date. The date falls back to today when the caixa has none.
     */
    @FXML
    public void pesquisarFinalizados(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Finalizado";
        pedidos = FXCollections.observableArrayList();
        pedidosFiltrados = FXCollections.observableArrayList();
        limparC(event);
        Date dataCaixaCorrente = SessaoController.caixaCorrente.getDt_caixa();
        if (dataCaixaCorrente == null) {
            dataCaixaCorrente = new Date();
        }

        if (SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getId_caixa() != null) {
            String sql = "select * from caixa_item ci\n"
                    + "where ci.id_caixa in (select c.id_caixa from caixa c where c.dt_caixa = '"
                    + OUtils.formataDataSQL(dataCaixaCorrente) + "')\n"
                    + "and ci.tipo = 'Recebimento' and ci.recebimento_encerramento_conta=1";
            List<Caixa_item> itens = SessaoController.defaultDao.caixaItemService.customSelect(sql);

            pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDelivery("Finalizado").stream().filter(p -> itens.stream().map(i -> i.getId_pedido()).collect(Collectors.toList()).contains(p.getId_pedido())).collect(Collectors.toList()));
        } else {
            pedidos.addAll(SessaoController.defaultDao.pedidoDao.pesquisarDeliveryPorData("Finalizado", null));
        }
        pedidosFiltrados = FXCollections.observableArrayList();
        pedidosFiltrados.addAll(pedidos);
        setTableItens(tblPedidos, pedidosFiltrados);
        lblStatus.setText("Finalizado");

    }

    @FXML
    public void pesquisarTodos(ActionEvent event) {
        SessaoController.statusSelecionadoExpedicao = "Todos";
        atualizar(event);
        lblStatus.setText("Todos");

    }

    /**
     * Appends digit to the phone field, or sets the field to it when the field is empty, which
     * fires the filter listener.
     */
    public void registrarTeclado() {
        if (iptTelefone.getText().length() > 0) {
            iptTelefone.setText(iptTelefone.getText() + digit);
        } else {
            iptTelefone.setText(digit);
        }
    }

    /**
     * Clearing the text fires the phone listener when the field was not empty, which refilters the
     * table.
     */
    private void limparC(ActionEvent event) {
        iptTelefone.setText("");

    }

    @FXML
    private void localizarConta(ActionEvent event) {
        Bounds bounds = conteudo.getBoundsInLocal();
        Bounds screenBounds = conteudo.localToScreen(bounds);
        int x = (int) screenBounds.getMinX();
        int y = (int) screenBounds.getMinY();
        double w = conteudo.getWidth();
        double h = conteudo.getHeight() + 65;
        LocalizarContaController.expedicaoController = this;
        // Shows the dimming overlay before the window opens, and the window is given the same
        // overlay.
        region.setVisible(true);
        Modulo.novaJanelaAnchorDecorated(this.getClass().getResource("/fxml/LocalizarContaFXML.fxml"), _window, region);
    }

    @FXML
    private void pesquisaAvancada(ActionEvent event) {
        // Passes this controller and the overlay to the search window through static fields.
        PesquisaExpedicaoController.expedicao = this;
        PesquisaExpedicaoController.region = region;
        region.setVisible(true);
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/PesquisaExpedicaoFXML.fxml"), _window);

    }

    @FXML
    public void atualizar(ActionEvent event) {
        // Resets the stored status so the refresh loop does a full reload, then forces one now.
        SessaoController.statusSelecionadoExpedicao = "";
        loadTableExpedicao(true);
    }

    @FXML
    private void abreParametroDelivery(ActionEvent event) {
        Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/ConfiguracaoDeliveryFXML.fxml"), _window, region, false);
        // Re-applies the current items once the configuration window call returns.
        carregarTable();
    }

    /**
     * Opens the alphanumeric on-screen keyboard. An IOException is logged, and the screen carries
     * on.
     */
    private void abreTeclado(ActionEvent event) {
        try {
            OUtils.abreTecladoAlpha();
        } catch (IOException ex) {
            Logger.getLogger(ExpedicaoController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Refreshes now, then queues the reload on the FX thread. It selects the company's delivery
     * orders except Finalizado, Cancelado and Aguardando Aceite, newest first, and marks fully
     * paid ones as Finalizado. The table is reset only when the row count or the total value
     * changes, or when force is true. It ends by opening the scheduled-orders alert when needed.
     */
    public void loadTableExpedicao(Boolean force) {
        tblPedidos.refresh();
        Platform.runLater(() -> {
            try {
                if (pedidos == null) {
                    pedidos = FXCollections.observableArrayList();
                }
                // Always starts from a new list, whatever the null check above did, so listeners
                // on the old instance stop receiving changes.
                pedidos = FXCollections.observableArrayList();
                pedidos.setAll(SessaoController.defaultDao.pedidoService.customSelect("select * from pedido  "
                        + " where id_empresa = " + SessaoController.empresaLogada.getId_empresa()
                        + " and tipo_pedido = 'D' and situcao not in ('Finalizado'," + "'Cancelado'" + ",'Aguardando Aceite') order by id_pedido desc", new Pedido()));

                // Orders already fully paid are marked as finished and left out of the list
                for (Pedido p : pedidos.stream().collect(Collectors.toList())) {
                    try {
                        List<Pedido_recebimento> prs = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento pr where pr.status = 'Recebido' and pr.id_pedido = " + p.getId_pedido());
                        if (prs != null && !prs.isEmpty() && prs.size() > 0) {
                            BigDecimal total
                                    = prs.stream().map(t -> t.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                            // Compares the sums as doubles. For example, a total of 50.00 with
                            // receipts of 30.00 and 20.00 reaches 50.00 and is finalized, while
                            // 30.00 alone is not. A null total throws into the empty catch, and
                            // that order stays in the list.
                            if (total.doubleValue() >= p.getTotal_pedido().doubleValue()) {
                                SessaoController.defaultDao.pedidoService.execute("update pedido p set p.situcao = 'Finalizado' where p.id_pedido = " + p.getId_pedido());
                                pedidos.remove(p);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                Boolean tabelaVazia = tblPedidos.getItems() == null;
                BigDecimal valorOld = tblPedidos.getItems().stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal valornew = pedidos.stream().map(m -> m.getTotal_pedido()).reduce(BigDecimal.ZERO, BigDecimal::add);
                // Change detection: 4 rows summing 120.00 against 4 fetched orders summing 135.00
                // differ, so the table is reset. A status change with the same count and the same
                // sum is missed unless force is true. BigDecimal.equals also compares scale, so
                // 10.0 and 10.00 count as different.
                if ((tabelaVazia || (!tabelaVazia && tblPedidos.getItems().size() != pedidos.size()))
                        || !valorOld.equals(valornew) || force) {
                    setTableItens(tblPedidos, pedidos);
                    pedidosFiltrados = FXCollections.observableArrayList();
                    pedidosFiltrados.addAll(pedidos);
                    // Dropping the cached rows makes colSitu load fresh row FXML, so rows show the
                    // reloaded status and data. The controllers in controllerMap are replaced as
                    // the rows are rebuilt.
                    boxMap.clear();
                    tblPedidos.refresh();
                    try {
                        carregarQuantidades();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                Platform.runLater(() -> {
                    MetreMessage.dialogAlert("O sistema não conseguiu carregar os dados da expedição!\nClique na aba Cliente e clique novamente em expedição.",
                            region, _window);
                });

            }

            lblStatus.setText("Todos");

            // Picks scheduled orders that are not printed yet and are due within
            // tempo_aviso_pedido_agendado of now, but only while the scheduled window is not
            // already open. Each time the window opens, all such orders are gathered into
            // SessaoController.pedidosAgendados. The flag is set around the call that opens the
            // window so that another reload does not open it again meanwhile.
            pedidos.stream().filter(p -> p.getDt_agendamento() != null
                    && (p.getPedido_impresso() == null || !p.getPedido_impresso())
                    && OUtils.intervaloTempo(new Date(), p.getDt_agendamento()) <= SessaoController.parametroEmpresaLogado.getTempo_aviso_pedido_agendado()
                    && !SessaoController.janelapedidosAgendados)
                    .forEach(p -> {
                        List<Pedido> pedidosAgendados = pedidos.stream().filter(px -> px.getDt_agendamento() != null
                                && (px.getPedido_impresso() == null || !px.getPedido_impresso())
                                && OUtils.intervaloTempo(new Date(), px.getDt_agendamento()) <= SessaoController.parametroEmpresaLogado.getTempo_aviso_pedido_agendado())
                                .collect(Collectors.toList());
                        SessaoController.pedidosAgendados = pedidosAgendados;
                        SessaoController.janelapedidosAgendados = true;
                        Modulo.novaJanelaAnchorWait(MainApp.class.getResource("/fxml/PedidosAgendadosFXML.fxml"), true);
                        SessaoController.janelapedidosAgendados = false;
                    });
        });

    }

    /**
     * Applies the same status-to-button mapping as the selection listener, for use after
     * populaAcoes. It touches fewer buttons: btnAnteciparCupom is left alone. In Aguardando
     * Entrega it only enables Entregue or Entregar, without disabling the other.
     */
    public void verificarSituacaoUnica(Pedido newValue) {
        switch (newValue.getSitucao()) {
            case "Produção":
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(false);
                btnAcaoEntregar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoCancelar.setDisable(false);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                break;
            case "Aguardando Entrega":
                btnAcaoFinalizar.setText("Aguardando Conferência");

                if (newValue.getRetirada()) {
                    btnAcaoEntregue.setDisable(false);
                } else {
                    btnAcaoEntregar.setDisable(false);
                    btnAcaoFinalizar.setText("Aguardando Conferência");
                }
                btnAcaoPronto.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoCancelar.setDisable(false);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                break;
            case "Saiu Entrega":
                btnAcaoEntregue.setDisable(false);
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoCancelar.setDisable(false);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(false);
                break;
            case "Entregue":
                btnAcaoFinalizar.setDisable(false);
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(false);
                break;
            case "Aguardando Conferência":
                btnAcaoFinalizar.setDisable(false);
                btnAcaoFinalizar.setText("Receber Conta");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoAlterar.setDisable(false);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(false);
                break;
            case "Finalizado":
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoVer.setDisable(false);
                btnAcaoAlterar.setDisable(true);
                btnAcaoPreConta.setDisable(false);
                break;
            case "Cancelado":
                btnAcaoFinalizar.setText("Aguardando Conferência");
                btnAcaoPronto.setDisable(true);
                btnAcaoEntregar.setDisable(true);
                btnAcaoEntregue.setDisable(true);
                btnAcaoCancelar.setDisable(true);
                btnAcaoFinalizar.setDisable(true);
                btnAcaoVer.setDisable(false);
                btnAcaoPreConta.setDisable(true);
                btnAcaoAlterar.setDisable(true);
                break;

            default:
                break;
        }
    }

    @FXML
    private void SelecionarTabela(MouseEvent event) {

    }

    /**
     * Each selected order still open in the database becomes Aguardando Entrega, unsynced, with
     * its production end time set, and is merged. The integrations are told READY_PICKUP for
     * pickup orders and START_PREPARATION otherwise. The table and counts are then refreshed.
     */
    @FXML
    private void pronto(ActionEvent event) {

        for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
            if (!verificarPedidoFinalizado(p)) {
                p.setSitucao(PedidoStatus.Aguardando_Entrega.getStatus());
                p.setSincronizado(false);
                p.setDt_fim_producao(new Date());
                SessaoController.defaultDao.pedidoService.mergenoreturn(p);

                if (p.getRetirada()) {
                    atualizarStatusDosPedidos(p, Action.READY_PICKUP, null);
                } else {
                    atualizarStatusDosPedidos(p, Action.START_PREPARATION, null);
                }
            }
        }
        populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());

        carregarQuantidades();

    }

    /**
     * Reads the status from the database rather than the row, so an order received on another
     * terminal is caught. The alert shows numero_pedido when sequential numbering is on, and
     * id_pedido otherwise.
     */
    public Boolean verificarPedidoFinalizado(Pedido p) {
        String status = SessaoController.defaultDao.pedidoService.CustomQueryString("select situcao from pedido where id_pedido = " + p.getId_pedido());
        if (status.equals("Finalizado")) {
            String codigo = "";
            if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                codigo = p.getNumero_pedido().toString();
            } else {
                codigo = p.getId_pedido().toString();
            }
            MetreMessage.dialogAlert("O Pedido " + codigo + " já foi recebido!", region, _window);
            return true;
        }
        return false;
    }

    /**
     * The first selected order decides the path. If it is a pickup order, pickup orders become
     * Entregue and delivery orders in Aguardando Entrega become Saiu Entrega, and DISPATCH is sent
     * for each order not yet finalized. Otherwise, the delivery-person window is used when one is
     * required, or every selected order is dispatched directly, with the copies printed when
     * imprime_via_abrir_pedido_delivery is off.
     */
    @FXML
    private void SaiuParaEntrega(ActionEvent event) {
        if ((tblPedidos.getSelectionModel().getSelectedItems().get(0)).getRetirada()) {
            for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
                if (!verificarPedidoFinalizado(p)) {
                    if (p.getRetirada()) {
                        p.setSitucao(PedidoStatus.Entregue.getStatus());
                        p.setSincronizado(false);
                        p.setDt_retorno_entrega(new Date());
                        SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                    } else if (p.getSitucao().equals("Aguardando Entrega")) {
                        p.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                        p.setSincronizado(false);
                        p.setDt_retorno_entrega(new Date());
                        SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                    }
                    atualizarStatusDosPedidos(p, Action.DISPATCH, null);
                }
            }
            populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());
            carregarQuantidades();
        } else {
            if (SessaoController.parametroEmpresaLogado.getRequer_entregador_delivery()) {
                EntregadorController.expedicaoController = this;
                // Only orders in Aguardando Entrega are passed to the delivery-person window, and
                // DISPATCH is sent for those same orders once the window call returns.
                EntregadorController.pedidos = tblPedidos.getSelectionModel().getSelectedItems().stream().filter(p -> p.getSitucao().equals("Aguardando Entrega")).collect(Collectors.toList());
                StringBuilder sb = new StringBuilder();
                EntregadorController.pedidos.forEach(p -> {
                    Integer numPedido = p.getId_pedido();
                    if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                        numPedido = p.getNumero_pedido();
                    }
                    sb.append("Pedido ").append(numPedido).append(" - ").append("Cliente ").append(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + p.getId_cliente())).append("\n");
                });
                sb.append("_________________________\n");
                Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/EntregadorFXML.fxml"), _window, region, false);
                for (Pedido pedido : EntregadorController.pedidos) {
                    try {
                        atualizarStatusDosPedidos(pedido, Action.DISPATCH, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // In this branch every selected order is set to Saiu Entrega, whatever its current
                // status, and no finalized check is made.
                for (Pedido pedido : tblPedidos.getSelectionModel().getSelectedItems()) {
                    pedido.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                    pedido.setSincronizado(false);
                    pedido.setDt_saiu_entrega(new Date());
                    SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                    if (SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega()
                            || !SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                        try {
                            if (!SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                                imprimirViaCompleta(pedido);
                                imprimirViaSimples(pedido);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    atualizarStatusDosPedidos(pedido, Action.DISPATCH, null);
                }
            }

            carregarQuantidades();
            populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());
        }
    }

    /**
     * Prints the simple copy only when the local parameter allows it.
     */
    private void imprimirViaSimples(Pedido pedido) {
        if (imprimeSimplesDelivery) {
            RelatorioUtil.imprimeViaSimples(pedido);
        }
    }

    /**
     * Prints the complete copy only when the local parameter allows it. A default printer of type
     * "1" uses ComprovantesFactory, and any other type uses RelatorioUtil.
     */
    private void imprimirViaCompleta(Pedido pedido) {
        if (imprimeCompeltaDelivery) {
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                ComprovantesFactory.imprimeComprovanteEntregaDelivery(pedido, "");
            } else {
                RelatorioUtil.imprimirComprovanteDelivery(pedido, "");
            }
        }
    }

    /**
     * Delivery orders change only from Saiu Entrega, while pickup orders become Entregue from any
     * status. Every selected order that is not finalized is reported to the integrations with a
     * null action, even when its status did not change.
     */
    @FXML
    private void entregue(ActionEvent event) {
        for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
            if (!verificarPedidoFinalizado(p)) {
                if (!p.getRetirada()) {
                    if (p.getSitucao().equals("Saiu Entrega")) {
                        p.setSitucao(PedidoStatus.Entregue.getStatus());
                        p.setSincronizado(false);
                        p.setDt_retorno_entrega(new Date());
                        // Expects forma_pagamento to be non-null for delivery orders. For cash
                        // with troco_para above zero, the observação shows the change due: a total
                        // of 42.50 with troco_para 50.00 gives a change of 7.50. Cash without
                        // troco_para leaves the observação as it was, and any other payment
                        // overwrites it.
                        if (p.getForma_pagamento().equals("Dinheiro")) {
                            if (p.getTroco_para() != null && p.getTroco_para().doubleValue() > 0) {
                                p.setObservacao("Troco para " + OUtils.formataParaMoeda(p.getTroco_para()) + " e o troco é " + OUtils.formataParaMoeda(p.getTroco_para().subtract(p.getTotal_pedido())));
                            }
                        } else {
                            p.setObservacao("Levar maquina de cartão de crédito!");
                        }
                        SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                        if (p.getOrigem() != null) {
                            if (!p.getOrigem().equals("POPSALES")) {
                                if (p.getOrigem().equals("POPPEDIDOS")) {
                                }
                            }
                        }
                    }
                } else {
                    p.setSitucao(PedidoStatus.Entregue.getStatus());
                    p.setSincronizado(false);
                    p.setDt_retorno_entrega(new Date());
                    SessaoController.defaultDao.pedidoService.mergenoreturn(p);
                    if (p.getOrigem() != null) {
                        if (!p.getOrigem().equals("POPSALES")) {
                            if (p.getOrigem().equals("POPPEDIDOS")) {
                            }
                        }
                    }
                }
                atualizarStatusDosPedidos(p, null, null);
            }

        }

        carregarQuantidades();

        populaAcoes(tblPedidos.getSelectionModel().getSelectedItems());
    }

    /**
     * Backs the finish button. When the first selected order is Entregue, all selected orders go
     * through conference. Otherwise the first selected order in Aguardando Conferência is sent to
     * the counter's receiving flow. That flow runs only after the checks for an open caixa, the
     * caixa on this terminal, the imported-order rules and the contingency limit all pass.
     */
    @FXML
    private void aguardandoConferir(ActionEvent event) {
        List<Pedido> pedidosSelecionados = tblPedidos.getSelectionModel().getSelectedItems();
        if (pedidosSelecionados.get(0).getSitucao().equals("Entregue")) {
            for (Pedido p : tblPedidos.getSelectionModel().getSelectedItems()) {
                realizarConferencia(p);
            }

            carregarQuantidades();

            populaAcoes(pedidosSelecionados);
        } else {
            Caixa caixa = SessaoController.defaultDao.caixaService.getByIDCustomQuery("Select * from caixa where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and situacao = 'Aberto' limit 1", new Caixa());

            if (caixa == null) {
                Mensagem.mesagemAlerta("Faça a abertura do caixa.", _window);
            } else if (SessaoController.caixaCorrente.getId_caixa() == null) {
                Mensagem.mesagemAlerta("Somente terminais com perfil de caixa podem receber contas!", _window);
            } else {
                SessaoController.mesaCorrente = SessaoController.mesaTemporaria;
                // Throws if no selected order is in Aguardando Conferência. The items are marked
                // Registrado before the checks below, so they stay that way even when one of those
                // checks returns early.
                List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = "
                        + tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).get(0).getId_pedido(), new Pedido_item());
                itens.stream().forEach(p -> {
                    p.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(p);
                });
                SessaoController.pedidoCorrente = tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).get(0);
                Pedido pedCheck = SessaoController.defaultDao.pedidoService.getByID(SessaoController.pedidoCorrente.getId_pedido(), new Pedido());
                if (SessaoController.tipoSistema.equals("Homologação") && pedCheck.getNum_pedido() != null) {
                    MetreMessage.dialogAlert("Este pedido já foi importado! Cancele-o ou receba-o na outra ponta!", null, null);
                    return;
                }
                if (SessaoController.tipoSistema.equals("Produção") && SessaoController.empresaLogada.getDados_seguros()
                        && SessaoController.pedidoCorrente.getNum_pedido() != null) {
                    // In Produção with dados_seguros set, an order that came from the other
                    // database needs the current user to have an open caixa there. The query runs
                    // on the homologation connection.
                    Caixa anotherCaixa = caixaService.getByIDCustomQuery("select * from caixa where situacao = 'Aberto' and id_usuario = " + SessaoController.usuarioCorrente.getId_usuario(), new Caixa());
                    if (anotherCaixa == null) {
                        MetreMessage.dialogAlert("O usuário " + SessaoController.usuarioCorrente.getUsuario() + " não possui caixa aberto na outra ponta!", null, null);
                        return;
                    }
                }
                // verificaContingencias returns false when the contingency limit is reached.
                // Choosing to transmit opens the NFC-e window, and in that case the order is not
                // received in this call.
                if (SessaoController.tipoSistema.equals("Produção") && !FiscalUtil.verificaContingencias()) {
                    MetreMessage.dialogAlert("Você atingiu o limite máximo(" + SessaoController.parametroNFCE.getContingencia() + ") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", region, null);
                    if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, null)) {
                        NFCeEmitidasController.transmitir = true;
                        Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), null);
                    } else {
                        return;
                    }
                } else {
                    balcaoController.toReceber(tblPedidos.getSelectionModel().getSelectedItems().filtered(p -> p.getSitucao().equals("Aguardando Conferência")).get(0));
                }
            }

        }
    }

    /**
     * Needs NFC-e parameters and a selected delivery order, because pickup orders only get a
     * receipt when paid. The order is re-read from the database: without an nfce it is issued with
     * the next number from ultimaNFe, and otherwise its nota_saida is found by num_pedido and
     * reprinted.
     */
    @FXML
    private void emitirCupom(ActionEvent event) {
        if (SessaoController.parametroNFCE != null) {
            if (tblPedidos.getSelectionModel().getSelectedItem() == null || tblPedidos.getSelectionModel().getSelectedItem().getId_pedido() == null) {
                MetreMessage.dialogAlert("Selecione um pedido!", null, null);
            } else if (tblPedidos.getSelectionModel().getSelectedItem().getRetirada()) {
                MetreMessage.dialogAlert("Pedido de retirada somente emite cupom ao receber!", null, null);
            } else {
                Pedido p = SessaoController.defaultDao.pedidoService.getByID(tblPedidos.getSelectionModel().getSelectedItem().getId_pedido(), new Pedido());
                if (p.getNfce() == null) {
                    NFCEUtil.EmitirNFCe(tblPedidos.getSelectionModel().getSelectedItem(), SessaoController.parametroNFCE.getUltimaNFe().toString(), null, null, true, true, null);
                } else {
                    Nota_saida ns = SessaoController.defaultDao.notaSaidaService.getByIDCustomQuery("Select * from nota_saida ns where ns.num_pedido = " + p.getId_pedido(), new Nota_saida());
                    NFCEUtil.reimprimirNota(ns);
                }
            }
        } else {
            MetreMessage.dialogAlert("Você precisa de ter NFC-e configurada!", null, null);
        }
    }

    /**
     * Manual orders, with no origin and no comanda, take a free-text reason added to the
     * observação. Integrated orders pick a reason above 800, stored as JSON, and an empty choice
     * for IFOOD aborts. After the database cancel and reload, the order is cancelled at its
     * POPPEDIDOS store or IFOOD, reported with REQUEST_CANCEL, and optionally printed for the
     * kitchen.
     */
    private void cancelar(Pedido pedido) {
        motivosCancelamento = OUtils.carregaMotivosCancelamentoJSON();
        motivosCancelamento = motivosCancelamento.stream().filter(m -> Integer.parseInt(m.getCodigo()) > 800).collect(Collectors.toList());
        motivosCancelamento.stream().sorted((c1, c2) -> c1.getMotivo().compareTo(c2.getMotivo()));
        MotivoCancelamento mc = null;
        if (pedido.getOrigem() == null && pedido.getNumero_comanda() == null) {
            String motivo = MetreMessage.dialogText("Cancelar Pedido!!!", "Informe o motivo do cancelamento!", region);
            if (motivo == null) {
                return;
            }
            // String concatenation writes "null" for a missing observação. For example, "sem
            // cebola" and a reason of "desistiu" give "sem cebola\n\nCancelamento: desistiu".
            pedido.setMotivo_cancelamento_integrado(pedido.getObservacao() + "\n\nCancelamento: " + motivo);
        } else {
            String jsonMotivo = MetreMessage.dialogComboBox("Cancelar Pedido!!!", motivosCancelamento, region);
            if (jsonMotivo == null) {
                return;
            } else if (jsonMotivo.isEmpty() && pedido.getOrigem().equalsIgnoreCase("IFOOD")) {
                return;
            }
            mc = new Gson().fromJson(jsonMotivo, MotivoCancelamento.class);
            pedido.setMotivo_cancelamento_integrado(jsonMotivo);
        }
        SessaoController.defaultDao.pedidoDao.cancelarPedido(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()), pedido.getMotivo_cancelamento_integrado(), pedido);
        loadTableExpedicao(false);

        if (pedido.getDeliveredby() != null) {
            if (pedido.getOrigem() != null && pedido.getOrigem().equalsIgnoreCase("POPPEDIDOS")) {
                String loja = pedido.getDeliveredby();
                if (IntegracoesServices.pop.currentCompany.equalsIgnoreCase(loja)) {
                    // The store connection is chosen by comparing deliveredby with currentCompany.
                    // When no dark kitchen matches, SessaoController.wApp keeps whatever value it
                    // already had.
                    SessaoController.wApp = IntegracoesServices.pop.wapp;
                } else {
                    Optional<IntegracaoPopPedidosService> opt = IntegracoesServices.popDarkKitchen.stream()
                            .filter(px -> px.currentCompany.equalsIgnoreCase(loja)).findFirst();
                    if (opt.isPresent()) {
                        SessaoController.wApp = opt.get().wapp;
                    }
                }
                SessaoController.wApp.cancelarPedido(pedido);
            }
        }

        if (pedido.getOrigem() != null) {
            if (pedido.getOrigem().equalsIgnoreCase("Ifood")) {
                IntegracoesServices.cancelarIfood(pedido);
            }
        }
        atualizarStatusDosPedidos(pedido, Action.REQUEST_CANCEL, mc);
        if (SessaoController.parametroEmpresaLogado.getImprime_cancelamento_delivery_cozinha()) {
            RelatorioUtil.imprimirCancelamentoDeliveryCozinha(pedido, SessaoController.usuarioCorrente);
        }
    }

    /**
     * Changes only orders that are still open and in Entregue status. Their items are marked
     * Registrado one by one, skipping those already marked, before the order itself is merged as
     * Aguardando Conferência.
     */
    private void realizarConferencia(Pedido p) {
        if (!verificarPedidoFinalizado(p)) {
            if (p.getSitucao().equals("Entregue")) {
                p.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
                p.setSincronizado(false);
                p.setDt_retorno_entrega(new Date());
                // Points the session's current table at the temporary one before the items are
                // read for the fiscal receipt.
                SessaoController.mesaCorrente = SessaoController.mesaTemporaria;
                List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensByPedidoToCupomFiscal(p);
                itens.stream().forEach(pp -> {
                    if (!pp.getSituacao().equals("Registrado")) {
                        pp.setSituacao("Registrado");
                        SessaoController.defaultDao.pedidoItemService.mergenoreturn(pp);
                    }

                });
                SessaoController.defaultDao.pedidoService.mergenoreturn(p);
            }
        }
    }

    /**
     * Runs each status report on its own thread, so reports for several orders run at the same
     * time in no fixed order. The caller never sees a failure.
     */
    public void atualizarStatusDosPedidos(Pedido pedido, Action action, MotivoCancelamento mc) {

        new Thread(() -> {
            IntegracoesServices.status(pedido, action, mc, null);
        }).start();
    }

    public Label genLabel(String text) {
        Label label = new Label(text);
        label.setWrapText(true);
        label.setCache(true);
        label.setCacheHint(CacheHint.SPEED);
        return label;
    }

    /**
     * size is placed straight into the CSS as pixels, for example "14" gives "-fx-font-size:
     * 14px", and the text is also bold.
     */
    public Label genLabel(String text, String size) {
        Label label = new Label(text);
        label.setStyle("-fx-font-size: " + size + "px; -fx-font-weight:bold");
        label.setWrapText(true);
        label.setCache(true);
        label.setCacheHint(CacheHint.SPEED);
        return label;
    }

    @FXML
    private void Testaaaaaaaaaaaaaa(ActionEvent event) {

    }

    @FXML
    public void onSelectPedidos(Event event) {

    }

    /**
     * Each time the tab is selected, the pane is cleared and the schedule FXML is loaded at the
     * pane's current size. If the query returns null, the pane stays empty. The anchors pin
     * paneAgendamentos itself to the edges of its parent.
     */
    @FXML
    public void onSelectAgendamentos(Event event) {

        try {
            paneAgendamentos.getChildren().clear();

            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/AgendamentosFXML.fxml"));
            loader.setClassLoader(SessaoController.cachingClassLoader);

            AnchorPane card = (AnchorPane) loader.load();
            card.setPrefHeight(paneAgendamentos.getHeight());
            card.setMaxHeight(paneAgendamentos.getHeight());
            card.setMinHeight(paneAgendamentos.getHeight());
            card.setPrefWidth(paneAgendamentos.getWidth());
            card.setMaxWidth(paneAgendamentos.getWidth());
            card.setMinWidth(paneAgendamentos.getWidth());

            AgendamentosController controller = loader.getController();
            List<Pedido> pedidos = SessaoController.defaultDao.pedidoDao.pesquisarAgendamentos();
            if (pedidos == null) {
                return;
            }
            controller.loadData(pedidos, paneAgendamentos.getWidth());
            AnchorPane.setBottomAnchor(paneAgendamentos, 0d);
            AnchorPane.setLeftAnchor(paneAgendamentos, 0d);
            AnchorPane.setRightAnchor(paneAgendamentos, 0d);
            AnchorPane.setTopAnchor(paneAgendamentos, 0d);
            paneAgendamentos.getChildren().add(card);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads from the database only the table's orders that have a delivery person. For example,
     * ids 12 and 15 give "in ( 12,15 )". When no row has one, an empty list is passed and no query
     * runs.
     */
    @FXML
    public void onSelectEntregador(Event event) {
        try {
            paneEntregadores.getChildren().clear();

            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("/fxml/EntregasFXML.fxml"));
            loader.setClassLoader(SessaoController.cachingClassLoader);

            AnchorPane card = (AnchorPane) loader.load();
            card.setPrefHeight(paneEntregadores.getHeight());
            card.setMaxHeight(paneEntregadores.getHeight());
            card.setMinHeight(paneEntregadores.getHeight());
            card.setPrefWidth(paneEntregadores.getWidth());
            card.setMaxWidth(paneEntregadores.getWidth());
            card.setMinWidth(paneEntregadores.getWidth());

            EntregasController controller = loader.getController();
            List<Pedido> itens = new ArrayList<>();
            if (tblPedidos.getItems().stream().anyMatch(p -> p.getId_colaborador_entregador() != null)) {
                itens = SessaoController.defaultDao.pedidoService.customSelect("Select * From pedido where id_pedido in ( " + tblPedidos.getItems().stream().filter(p -> p.getId_colaborador_entregador() != null).map(m -> m.getId_pedido().toString()).collect(Collectors.joining(",")) + " )");
            }

            controller.loadData(itens, paneEntregadores.getWidth());
            AnchorPane.setBottomAnchor(paneEntregadores, 0d);
            AnchorPane.setLeftAnchor(paneEntregadores, 0d);
            AnchorPane.setRightAnchor(paneEntregadores, 0d);
            AnchorPane.setTopAnchor(paneEntregadores, 0d);
            paneEntregadores.getChildren().add(card);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other controllers use this screen's window as the owner of their dialogs. It returns
     * null if init could not read the scene.
     */
    public Window get_window() {
        return _window;
    }

}
