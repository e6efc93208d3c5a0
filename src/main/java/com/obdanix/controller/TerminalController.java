/*
 * Drives a JavaFX settings screen for a sales terminal. It copies values from the shared INI store
 * `OFile.iniConfig` into form controls, lets the user edit them, and writes every control back
 * when Save is pressed. Order matters in `initialize`: field masks come first, then the
 * available-product list is queried, and only then is the INI data loaded, because loading moves
 * saved "main screen" products out of that list. Optional tabs, home-menu buttons and the product
 * filter are set up last, since they depend on values that were just loaded. Booleans go through
 * `trataBoolean` as "1"/"0" in both directions. Besides the form, the screen hosts an embedded web
 * widget that grows on hover, a background listener that tests the call identifier, and a one-shot
 * socket test for the turnstile.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Setor;
import com.obdanix.Util.BinaUtils;
import com.obdanix.Util.EMarcaImpressora;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.conexao.Sessao;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebErrorEvent;
import javafx.scene.web.WebView;
import javafx.util.Duration;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

/**
 * Holds the form state for one visit to the settings screen. Loading happens once in `initialize`,
 * saving happens in `gravaDadosConfig`, and `cancelar` discards changes by clearing the host panel
 * without touching the INI store.
 */
public class TerminalController implements Initializable {

    /**
     * Products that can still be picked: sellable items of the logged company, excluding Pizza,
     * Combo and Montagem events, minus those already in `produtosSelecionados`. `tb_produtos`
     * shows this list through filtered and sorted views, so changes here appear in the table.
     */
    ObservableList<Produto> observableProdutos;
    /**
     * Products chosen for the main screen, kept in insertion order, which is the order saved to
     * `produtos_em_tela`. This is a plain `ArrayList`, so `tb_produtosPrincipais` only sees
     * changes when `listaProdutosSelecionados` copies it again.
     */
    List<Produto> produtosSelecionados = new ArrayList<>();
    /**
     * Makes the two protocol radio buttons mutually exclusive once `trataFormatoCampos` attaches
     * them.
     */
    ToggleGroup grupo = new ToggleGroup();
    private int max = 0;
    private int percentual = 0;

    @FXML
    private Button btn_salvar;
    @FXML
    private Button btn_cancelar;
    @FXML
    private ComboBox<String> cbx_tipoTerminal;
    @FXML
    private TextField txt_numTerminal;
    @FXML
    private CheckBox chx_telaFullScrean;
    @FXML
    private CheckBox chx_mostraTotMesa;
    @FXML
    private CheckBox chx_deliveryGoogleMaps;
    @FXML
    private CheckBox chx_bloqueriaDeliveryRegioes;
    @FXML
    private CheckBox chx_trabalhaAmbientes;
    @FXML
    private CheckBox chx_notaViajante;
    @FXML
    private CheckBox chx_delivery;
    @FXML
    private CheckBox chx_balcao;
    @FXML
    private CheckBox chx_pizzaria;
    @FXML
    private CheckBox chx_combo;
    @FXML
    private TextField txt_limiteCreditoCliente;
    @FXML
    private CheckBox chx_requerNomeAbrirMesa;
    /**
     * The saved value is only the lowercased first letter of the chosen item: "Comanda" becomes
     * "c" and "Mesa" becomes "m". `carregaComandaMensa` reads it back the same way.
     */
    @FXML
    private ComboBox<String> cbx_mesaComanda;
    @FXML
    private TextField txt_maximoItensDigitacao;
    @FXML
    private CheckBox chx_chequeGeraTroco;
    @FXML
    private CheckBox chx_trataChequeIgualDinheiro;
    @FXML
    private TextField txt_limiteDiferencaCaixa;
    @FXML
    private CheckBox chx_requerSenhaGarcon;
    @FXML
    private CheckBox chx_requerSenhaGerente;
    @FXML
    private CheckBox chx_requerSenhaCaixa;
    @FXML
    private CheckBox chx_requerSenhaRegistrarPedido;
    @FXML
    private CheckBox chx_requerSenhaRemoverTaxaServico;
    @FXML
    private CheckBox chx_requerSenhaReabrirConta;
    @FXML
    private TextField txt_empresa;
    @FXML
    private TextField txt_nomeBanco;
    @FXML
    private TextField txt_ipServidor;
    @FXML
    private TextField txt_porta;
    @FXML
    private TextField txt_empresaReferencia;
    @FXML
    private TextField txt_nomeBancoReferencia;
    @FXML
    private TextField txt_ipServidorReferencia;
    @FXML
    private TextField txt_portaReferencia;
    @FXML
    private CheckBox chx_requerNumPessoasFecharMesa;
    @FXML
    private TableView<Produto> tb_produtosPrincipais;
    @FXML
    private TableView<Produto> tb_produtos;
    @FXML
    private TableColumn<Produto, String> colCodigo;
    @FXML
    private TableColumn<Produto, String> colDescricao;
    @FXML
    private TableColumn<Produto, String> colCodigoProdSelecionado;
    @FXML
    private TableColumn<Produto, String> colDescProdSelecionado;
    @FXML
    private AnchorPane pnl_conteudo;
    /**
     * Disabled for every profile whose description is not exactly "Administrador".
     */
    @FXML
    private Tab abaConfiguracoes;
    @FXML
    private CheckBox chx_controlaPCMultaJuros;
    @FXML
    private CheckBox cb_obrigarfecharContasDeliveryCaixa;
    @FXML
    private CheckBox cb_obrigarfecharMesasCaixa;
    @FXML
    private CheckBox chx_utilizaPesagem;
    /**
     * Saved by index rather than by text, so 0 means the first item added in
     * `carregaTipoFechamento` and 1 the second. Reordering those items changes what stored values
     * mean.
     */
    @FXML
    private ComboBox<String> cbx_tipoFechamento;
    /**
     * Visible only while "Comanda" is selected. Its state is saved only in that case; "Mesa"
     * always stores "0".
     */
    @FXML
    private ToggleButton btn_pedeNumMesa;
    @FXML
    private TextField txt_filtroProdutos;
    @FXML
    private CheckBox chx_efetuaPagamentoFornec;
    @FXML
    private CheckBox chx_efetuaValesFunc;
    @FXML
    private CheckBox chx_recebeCreditoCliente;
    @FXML
    private CheckBox chx_efetuaConferenciaContas;
    @FXML
    private CheckBox cbMultiEmpresas;
    @FXML
    private TextField txt_url;
    @FXML
    private CheckBox cbCarregaImagensProdutos;
    @FXML
    private CheckBox chx_imprimeTesteImpressao;
    /**
     * Lists active sectors. The saved value is the chosen sector's `id_setor`, or "1" when nothing
     * is selected.
     */
    @FXML
    private ComboBox<Setor> cbTerminal;
    @FXML
    private CheckBox chx_recebimentoClientes;
    @FXML
    private TabPane abas;
    @FXML
    private Tab abaTerminal;
    /**
     * Controls whether the micro-terminal tab is present in `abas`; see `trataMicroTerminal`.
     */
    @FXML
    private CheckBox chMicroTerminal;
    @FXML
    private Tab abaMesa;
    @FXML
    private Tab abaCaixa;
    @FXML
    private Tab abaAutorizacoes;
    @FXML
    private Tab abaMicroTerminal;
    /**
     * When selected, MicroTerminal/protocolo is saved as "1"; otherwise `chProtocolo0` is implied
     * and "0" is saved.
     */
    @FXML
    private RadioButton chProtocolo1;
    @FXML
    private RadioButton chProtocolo0;
    @FXML
    private TextField iptConexao;
    /**
     * Also receives the embedded widget's load errors, set by the engine's error handler in
     * `initialize`.
     */
    @FXML
    private TextArea iptTextoRetornado;
    /**
     * Forced off by `trataTipoTerminalSelecionado` for any terminal type other than Caixa, Toten
     * or Autopagamento, overriding the loaded value.
     */
    @FXML
    private CheckBox chx_utilizaVendaRapida;
    @FXML
    private CheckBox chxRedirecionaMesasAposFechamento;
    @FXML
    private CheckBox chx_requerSenhaCustom;
    @FXML
    private CheckBox chx_somenteGarcons;
    @FXML
    private TextField txt_url_porta;
    @FXML
    private JFXComboBox<String> cbx_tipoFechamento_producao;
    @FXML
    private CheckBox chImpressoesDestinadas;
    @FXML
    private CheckBox cbRequerNumeroPessoasAbrir;
    @FXML
    private CheckBox ckTerminalService;
    @FXML
    private JFXTextField iptIpIdentificador;
    @FXML
    private JFXTextField iptPortaIdentificador;
    @FXML
    private JFXTextArea iptLogIdentificador;
    @FXML
    private Tab abaIdentificador;
    /**
     * Controls whether the call-identifier tab is present and whether its IP and port are loaded
     * at start.
     */
    @FXML
    private CheckBox chx_usaIdentificadorChamada;
    @FXML
    private JFXButton btnTestarComunicacaoIdentificador;
    @FXML
    private CheckBox ckImpressaoControleBalcao;
    /**
     * Unlike most controls, a change here is written to the INI store at once by a listener set in
     * `startArquivosImpressao`.
     */
    @FXML
    private ComboBox<String> cbViaEntregador;
    @FXML
    private CheckBox chx_ficha;
    @FXML
    private CheckBox chx_autoatendimento;
    /**
     * Written to the INI store on every change by the listener in `startOrdemImpressaoDelivery`.
     */
    @FXML
    private ComboBox<String> cbOrdemImpressaoDelivery;
    @FXML
    private JFXCheckBox cbViaSimplesDespachoDelivery;
    @FXML
    private JFXCheckBox cbViaCompletaDespachoDelivery;
    @FXML
    private JFXCheckBox cbViaSimplesPOP;
    @FXML
    private JFXCheckBox cbViaCompletaDelivery;
    @FXML
    private JFXCheckBox cbViaSimplesDelivery;
    @FXML
    private JFXCheckBox cbImprimirCozinhaDelivery;
    @FXML
    private CheckBox chxQrCode;
    @FXML
    private CheckBox ckHabilitarCatraca;
    @FXML
    private ComboBox<String> cbMarcaCatraca;
    @FXML
    private TextField iptIpCatraca;
    @FXML
    private TextField iptPortaCatraca;
    @FXML
    private TextField iptZeroEsquerdaCartao;
    /**
     * Holds "T" or "A", saved as text under Caixa/tipoVendaECF.
     */
    @FXML
    private JFXComboBox<String> cbx_arredonda_trunca;
    @FXML
    private JFXToggleButton chDeliveryPopPedidos;
    @FXML
    private JFXToggleButton chDeliveryIfood;

    @FXML
    private JFXToggleButton chJimiRobo;
    @FXML
    private JFXToggleButton chGarcomDigital;
    @FXML
    private JFXToggleButton chGarcomDigitalBuscarPedidos;
    @FXML
    private JFXToggleButton chGarcomDigitalBuscarAcoes;
    @FXML
    private JFXToggleButton chGarcomDigitalImprimirAcoes;
    @FXML
    private JFXToggleButton chDeliveryDireto;
    @FXML
    private JFXToggleButton chGarcomSomenteImprimirAcoes;
    @FXML
    private JFXToggleButton chAnotaAi;
    @FXML
    private JFXToggleButton chFecharContaAutomatico;
    @FXML
    private JFXToggleButton chChameiChegou;
    @FXML
    private JFXComboBox<String> cbMarcaGaveta;
    @FXML
    private JFXComboBox<String> cbImpressoraGaveta;
    @FXML
    private CheckBox chDeliveryPop3;
    @FXML
    private CheckBox ckSlowPC;
    @FXML
    private CheckBox ckTecladoVirtualMesa;
    /**
     * Starts at the collapsed size and is resized by `animateSize` on mouse enter and exit.
     */
    @FXML
    private WebView ifoodWebView;
    /**
     * Both IDs are placed inside single quotes in the `startIfoodWidget` script call, so they must
     * not contain a single quote or the generated JavaScript breaks.
     */
    private static final String WIDGET_ID = "YOUR_WIDGET_ID";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    /**
     * Collapsed preferred size of the web view, in pixels.
     */
    private static final double MINI_W = 128;
    private static final double MINI_H = 128;
    /**
     * Expanded preferred size reached on hover.
     */
    private static final double FULL_W = 1024;
    private static final double FULL_H = 1024;
    /**
     * Length of each hover resize animation.
     */
    private static final Duration DURATION = Duration.millis(180);
    /**
     * Set after the widget start script has run once, so later load completions, such as
     * navigation inside the view, do not start it again.
     */
    public boolean widgetIniciado = false;

    /**
     * Builds the screen in dependency order. Masks and default "0,00" texts come first so loaded
     * values can overwrite them. The product query must precede `carregaDados`, and the tab and
     * home-menu handling must follow it because they read the freshly loaded checkbox and combo
     * values.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        trataFormatoCampos();

        // The company id from the session is concatenated into the SQL text. Only products with
        // `vende = 1` whose event is not Pizza, Combo or Montagem are offered.
        String sql = "select * from produto p "
                + "           where p.vende = 1 "
                + "              and p.evento not in ('Pizza','Combo','Montagem') "
                + "            and id_empresa = " + Sessao.empresaLogada.getId_empresa();
        // Must happen before `carregaDados`: `carregaPrincipaisProdutos` pulls the saved
        // main-screen products out of this list.
        this.observableProdutos = FXCollections.observableArrayList(Sessao.defaultDAO.produtoService.customSelect(sql, new Produto()));
        // Runs before the data is loaded, so a non-admin still gets the configuration tab filled
        // but cannot open it.
        validaPermissaoAbaConfiguracao();
        carregaDados();
        // Called after loading so the saved `microTerminal` flag decides whether the tab is shown.
        trataMicroTerminal();
        trataIdentificador();
        // Reads the terminal type that `getDadosTerminal` selected and rebuilds the home menu
        // buttons to match.
        trataTipoTerminalSelecionado();
        // Replaces the items that `listaProdutos` gave `tb_produtos` with a filterable, sorted
        // view over the same list.
        addFiltroNaTabela();
        startArquivosImpressao();
        startOrdemImpressaoDelivery();
        startCatraca();

        ObservableList<String> impressoras = FXCollections.observableArrayList();
        // With null flavor and attributes, the lookup returns every print service the platform
        // knows. Their names fill the drawer printer choice.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService printService : printServices) {
            impressoras.add(printService.getName());
        }
        cbImpressoraGaveta.setItems(impressoras);
        cbMarcaGaveta.getItems().clear();
        // Offers the enum constant names, which are the exact strings saved under
        // Terminal/marcaGaveta.
        for (EMarcaImpressora marca : EMarcaImpressora.values()) {
            cbMarcaGaveta.getItems().add(marca.name());
        }
        // -------------- WEBVIEW ----------------
        WebEngine eng = ifoodWebView.getEngine();
        // JavaScript is required because the widget is started by a script call once the page has
        // loaded.
        ifoodWebView.setContextMenuEnabled(true);
        eng.setJavaScriptEnabled(true);
        eng.setOnError(new EventHandler<WebErrorEvent>() {
            @Override
            public void handle(WebErrorEvent event) {
                iptTextoRetornado.setText("Erro ao carregar o widget iFood: " + event.getMessage());
            }
        });
        // Evita que links (window.open) abram popup separado.
        eng.setCreatePopupHandler(popupConfig -> {
            // This engine is never attached to a view. As soon as the popup is given a real
            // address, anything other than null, empty or about:blank, the listener cancels its
            // load, so nothing opens while the engine still satisfies the popup request.
            WebEngine phantom = new WebEngine();
            phantom.locationProperty().addListener((observable, oldUrl, newUrl) -> {
                System.out.println(newUrl);
                if (newUrl != null && !newUrl.isEmpty() && !"about:blank".equals(newUrl)) {
                    System.out.println(newUrl);
                    phantom.getLoadWorker().cancel();
                }
            });
            return phantom; // deixa o WebView registrar o popup, mas ele não vai abrir
        });

        // Fires on every load-state change. Only the first SUCCEEDED triggers the start script,
        // because the page must define `startIfoodWidget` before it can be called.
        eng.getLoadWorker().stateProperty().addListener((observable, oldState, state) -> {
            System.out.println("state " + state);
            if (state == Worker.State.SUCCEEDED && !widgetIniciado) {
                JSObject win = (JSObject) eng.executeScript("window");
                eng.executeScript("startIfoodWidget('" + WIDGET_ID + "','" + MERCHANT_ID + "');");
                widgetIniciado = true;
            }
        });
        // The page is read from the classpath. If the resource is missing, `getResource` returns
        // null and the call throws, ending `initialize` at this point.
        eng.load(getClass().getResource("/html/ifood-widget.html").toExternalForm());

        // Starts collapsed; entering the view expands it to 1024x1024 and leaving shrinks it back
        // to 128x128.
        ifoodWebView.setPrefSize(MINI_W, MINI_H);
        ifoodWebView.setOnMouseEntered(e -> animateSize(ifoodWebView, FULL_W, FULL_H));
        ifoodWebView.setOnMouseExited(e -> animateSize(ifoodWebView, MINI_W, MINI_H));
    }

    /**
     * Animates from the node's current preferred size, not from a fixed start, so a hover change
     * during a running animation continues from the size reached. Example: leaving at 600x600
     * eases from 600 down to 128 over the same 180 ms.
     */
    private void animateSize(WebView node, double w, double h) {
        Timeline tl = new Timeline(
                new KeyFrame(Duration.ZERO,
                        new KeyValue(node.prefWidthProperty(), node.getPrefWidth()),
                        new KeyValue(node.prefHeightProperty(), node.getPrefHeight())
                ),
                new KeyFrame(DURATION,
                        new KeyValue(node.prefWidthProperty(), w, Interpolator.EASE_OUT),
                        new KeyValue(node.prefHeightProperty(), h, Interpolator.EASE_OUT)
                )
        );
        tl.play();
    }

    /**
     * Save button handler; all the work and error handling is in `gravaDadosConfig`.
     */
    @FXML
    private void salvar(ActionEvent event) {
        gravaDadosConfig();
    }

    /**
     * Maps a missing INI value to an empty string so callers can call `trim` or `equals` on it
     * safely.
     */
    public String ifStringNULL(String texto) {
        if (texto == null) {
            return "";
        }
        return texto;
    }

    /**
     * A null value gives 0. Any other text goes through `Integer.parseInt`, so "" or "abc" throws
     * `NumberFormatException`.
     */
    public int ifIntegerNULL(String texto) {
        if (texto == null) {
            return 0;
        }
        return Integer.parseInt(texto);
    }

    /**
     * Loads each tab in turn inside one try block. The first exception stops the remaining
     * loaders, leaving those tabs at their control defaults, and shows a single alert.
     */
    private void carregaDados() {
        try {
            getDadosTerminal();
            getDadosMesaComanda();
            getDadosCaixa();
            getDadosAutorizacoes();
            getDadosMicroTerminal();
            getDadosIdentificadorChamada();
            getDadosConfiguracoes();
        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("Erro ao carregar os dados no arquivo CONFIG.INI", null, null);
        }
    }

    /**
     * Appends the four fixed types, plus two types that depend on company parameters. Nothing is
     * cleared first, so this must run only once per screen. A saved type not in the list leaves no
     * match; `trataTipoTerminalSelecionado` then falls back to "Caixa" when the value is null.
     */
    private void carregaTipoTerminal(String tipo) {
        cbx_tipoTerminal.getItems().addAll("Caixa", "Garçon", "Toten", "Autopagamento");
        if (Sessao.parametroEmpresaLogado.getTrabalha_delivery()) {
            cbx_tipoTerminal.getItems().add("Expedição Entregadores");
        }
        if (Sessao.parametroEmpresaLogado.getModulo_ficha()) {
            cbx_tipoTerminal.getItems().add("Terminal de Fichas");
        }
        cbx_tipoTerminal.getSelectionModel().select(tipo);
    }

    /**
     * Only "c" selects "Comanda" and shows the table-number toggle. Any other value, including the
     * "" passed for a missing key, selects "Mesa" and hides it.
     */
    private void carregaComandaMensa(String texto) {
        cbx_mesaComanda.getItems().clear();
        cbx_mesaComanda.getItems().addAll("Comanda", "Mesa");
        if (texto.equals("c")) {
            cbx_mesaComanda.getSelectionModel().select("Comanda");
            btn_pedeNumMesa.setVisible(true);
        } else {
            cbx_mesaComanda.getSelectionModel().select("Mesa");
            btn_pedeNumMesa.setVisible(false);
        }
    }

    /**
     * Moves one product between the available and selected lists by adding it to the destination
     * and removing it from the source by `equals`. It then refreshes both tables, clears the
     * filter text and rebuilds the filtered view, so the moved item is not hidden by an old
     * filter.
     */
    public void move(Produto produto, List<Produto> listaOrigem, List<Produto> listaDestino) {
        listaDestino.add(produto);
        listaOrigem.remove(produto);
        listaProdutos();
        listaProdutosSelecionados();
        txt_filtroProdutos.setText(null);
        addFiltroNaTabela();
    }

    /**
     * Moves the selected main-screen product back to the available list, or alerts when no row is
     * selected.
     */
    private void removeUm(ActionEvent event) {
        if (tb_produtosPrincipais.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("Selecione uma linha pra remover", null, null);
        } else {
            move(tb_produtosPrincipais.getSelectionModel().getSelectedItem(), produtosSelecionados, observableProdutos);
        }
    }

    /**
     * Adds the selected available product to the main-screen list, refusing once 12 are already
     * chosen.
     */
    private void addUm(ActionEvent event) {
        if (tb_produtos.getSelectionModel().getSelectedItem() != null) {
            if (produtosSelecionados.size() >= 12) {
                MetreMessage.dialogAlert("Maximo de produtos na tela principal é 12!", null, null);
            } else {
                move(tb_produtos.getSelectionModel().getSelectedItem(), observableProdutos, produtosSelecionados);
            }
        } else {
            MetreMessage.dialogAlert("Selecione uma linha pra Adicionar", null, null);
        }
    }

    /**
     * Binds the columns to the `referencia` and `descricao` properties. The rows are a live view
     * sorted by description, so every product must have a non-null description or the comparator
     * throws.
     */
    private void listaProdutos() {
        colCodigo.setCellValueFactory(new PropertyValueFactory<>("referencia"));
        colDescricao.setCellValueFactory(new PropertyValueFactory<>("descricao"));
        tb_produtos.setItems(observableProdutos.sorted((Produto c1, Produto c2) -> c1.getDescricao().compareTo(c2.getDescricao())));
        tb_produtos.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    private void listaProdutosSelecionados() {
        // A new observable copy is needed each time because `produtosSelecionados` is a plain list
        // whose changes the table cannot observe.
        ObservableList<Produto> prodSelecionados = FXCollections.observableArrayList(produtosSelecionados);
        colCodigoProdSelecionado.setCellValueFactory(new PropertyValueFactory<>("referencia"));
        colDescProdSelecionado.setCellValueFactory(new PropertyValueFactory<>("descricao"));
        tb_produtosPrincipais.setItems(prodSelecionados);
        tb_produtosPrincipais.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    }

    /**
     * Restores the saved main-screen products. Example: "12, 35" splits into "12" and "35" after
     * trimming, and each product whose reference equals a token is appended in that order and then
     * removed from the available list. Tokens with no match are skipped, and a reference shared by
     * several products moves all of them.
     */
    private void carregaPrincipaisProdutos() {
        try {
            String retorno = ifStringNULL(OFile.iniConfig.get("Terminal", "produtos_em_tela"));
            if (!retorno.trim().isEmpty()) {
                String[] vetor = retorno.split(",");
                for (int i = 0; i < vetor.length; i++) {
                    String texto = vetor[i].trim();
                    observableProdutos.stream().filter(c -> c.getReferencia().equals(texto))
                            .forEach(c -> produtosSelecionados.add(c));
                    observableProdutos.removeAll(produtosSelecionados);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("Erro ao carregar os produtos principais!", null, null);
        } finally {
            // Refreshes the selected table even after an error, so whatever was moved before the
            // failure is shown.
            listaProdutosSelecionados();
        }
    }

    /**
     * A double click moves the clicked main-screen product back to the available list.
     */
    @FXML
    private void doubleClickTbProdutosPrincipais(MouseEvent event) {
        if (event.getClickCount() > 1 && tb_produtosPrincipais.getSelectionModel().getSelectedItem() != null) {
            move(tb_produtosPrincipais.getSelectionModel().getSelectedItem(), produtosSelecionados, observableProdutos);
        }
    }

    /**
     * A double click adds the product, with a cap of 20 main-screen products on this path.
     */
    @FXML
    private void dobleClickTbProdutos(MouseEvent event) {
        if (event.getClickCount() > 1 && tb_produtos.getSelectionModel().getSelectedItem() != null) {
            if (produtosSelecionados.size() >= 20) {
                MetreMessage.dialogAlert("Maximo de produtos na tela principal é 20!", null, null);
            } else {
                move(tb_produtos.getSelectionModel().getSelectedItem(), observableProdutos, produtosSelecionados);
            }
        }
    }

    /**
     * Closes the screen by emptying the host panel. Unsaved edits are dropped and the INI store is
     * left untouched, except for the print-order choices whose listeners already wrote their
     * values.
     */
    @FXML
    private void cancelar(ActionEvent event) {
        pnl_conteudo.getChildren().clear();
    }

    /**
     * The comparison is exact and case-sensitive; any other profile description disables the tab.
     */
    private void validaPermissaoAbaConfiguracao() {
        if (Sessao.perfil.getDescricao().equals("Administrador")) {
            abaConfiguracoes.setDisable(false);
        } else {
            abaConfiguracoes.setDisable(true);
        }
    }

    /**
     * Only the exact text "1" is true. Null, "0", "true" and " 1" are all false.
     */
    public static boolean trataBoolean(String bol) {
        if (bol == null) {
            return false;
        } else {
            if (bol.equals("1")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Inverse of the String overload: true gives "1" and false gives "0", so a value saved and
     * then loaded keeps its state.
     */
    public static String trataBoolean(boolean bol) {
        if (bol == false) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * Fills the three choice combos and selects their saved values. Both closing types are stored
     * as an index: a missing key selects 0, while non-numeric text makes `parseInt` throw into
     * `carregaDados`. The rounding choice is stored as text and defaults to index 0, "T".
     */
    private void carregaTipoFechamento() {
        cbx_tipoFechamento.getItems().clear();
        cbx_tipoFechamento.getItems().addAll("Fechamento Cego", "Fechamento Conferido");

        cbx_tipoFechamento_producao.getItems().clear();
        cbx_tipoFechamento_producao.getItems().addAll("Fechamento Cego", "Fechamento Conferido");

        cbx_arredonda_trunca.getItems().clear();
        cbx_arredonda_trunca.getItems().addAll("T", "A");
        if (OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento") == null) {
            cbx_tipoFechamento.getSelectionModel().select(0);
        } else {
            cbx_tipoFechamento.getSelectionModel().select(Integer.parseInt(OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento")));
        }
        if (OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento_producao") == null) {
            cbx_tipoFechamento_producao.getSelectionModel().select(0);
        } else {
            cbx_tipoFechamento_producao.getSelectionModel().select(Integer.parseInt(OFile.iniConfig.get("Mesa/Comanda", "tipo_fechamento_producao")));
        }

        if (OFile.iniConfig.get("Caixa", "tipoVendaECF") == null) {
            cbx_arredonda_trunca.getSelectionModel().select(0);
        } else {
            cbx_arredonda_trunca.getSelectionModel().select(OFile.iniConfig.get("Caixa", "tipoVendaECF"));
        }
    }

    /**
     * Groups the protocol radios and applies the `MaskFieldUtil` input rules, with length limits
     * of 255, 8, 2 and 4. The monetary fields get "0,00" first, which `getDadosMesaComanda` later
     * overwrites with saved values when present.
     */
    private void trataFormatoCampos() {
        chProtocolo0.setToggleGroup(this.grupo);
        chProtocolo1.setToggleGroup(this.grupo);

        MaskFieldUtil.onlyDigitsValue(txt_numTerminal);
        MaskFieldUtil.maxField(txt_url, 255);
        MaskFieldUtil.numericField(txt_maximoItensDigitacao);
        MaskFieldUtil.maxField(txt_maximoItensDigitacao, 8);
        MaskFieldUtil.numericField(txt_empresa);
        MaskFieldUtil.maxField(txt_empresa, 2);
        MaskFieldUtil.numericField(txt_empresaReferencia);
        MaskFieldUtil.numericField(iptZeroEsquerdaCartao);
        MaskFieldUtil.maxField(txt_empresaReferencia, 2);
        MaskFieldUtil.numericField(txt_porta);
        MaskFieldUtil.maxField(txt_porta, 4);
        MaskFieldUtil.numericField(txt_portaReferencia);
        MaskFieldUtil.maxField(txt_portaReferencia, 4);
        txt_limiteCreditoCliente.setText("0,00");
        MaskFieldUtil.monetaryField(txt_limiteCreditoCliente);
        txt_limiteDiferencaCaixa.setText("0,00");
        MaskFieldUtil.monetaryField(txt_limiteDiferencaCaixa);
    }

    /**
     * Runs when the mesa/comanda combo changes. It needs a selected item, which
     * `carregaComandaMensa` always provides.
     */
    @FXML
    private void trataParametroNumMesaByComanda(ActionEvent event) {
        btn_pedeNumMesa.setVisible(cbx_mesaComanda.getSelectionModel().getSelectedItem().equals("Comanda"));
    }

    /**
     * Wraps the available list in a `FilteredList` and installs a predicate from the filter text.
     * Null or empty text shows everything; otherwise matching is a case-insensitive substring test
     * on the description. Example: "LAR" keeps "Suco de Laranja". Because the filtered list wraps
     * `observableProdutos`, later moves show up without rebuilding.
     */
    private void addFiltroNaTabela() {
        FilteredList<Produto> produtosFiltrados = new FilteredList<>(observableProdutos, p -> true);
        txt_filtroProdutos.textProperty().addListener((observable, oldValue, newValue) -> {
            produtosFiltrados.setPredicate(p -> {
                // Dispara o filtro cada vez que mudar o valor no textField!
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }
                // Verifica se tem algum valor na lista que coincide com o filtro inserido!
                String lowerCaseFilter = newValue.toLowerCase();
                if (p.getDescricao().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                } else if (p.getDescricao().toLowerCase().contains(lowerCaseFilter)) {
                    return true;
                }
                return false;
            });
        });
        filtrar(produtosFiltrados);
    }

    /**
     * Takes the raw-typed `FilteredList` built in `addFiltroNaTabela`. The outer `sorted` view
     * orders rows by description and becomes the table's items, replacing any earlier view.
     */
    private void filtrar(FilteredList produtosFiltrados) {
        SortedList<Produto> produtosOrdenados = new SortedList<>(produtosFiltrados);
        produtosOrdenados.comparatorProperty().bind(tb_produtos.comparatorProperty());
        tb_produtos.setItems(produtosOrdenados.sorted((Produto c1, Produto c2) -> c1.getDescricao().compareTo(c2.getDescricao())));
    }

    /**
     * Copies every control into its INI section and key. It calls `store`, `salvaINI` and
     * `carregaINI` only after all puts succeed. An exception midway leaves the earlier puts in
     * memory but not stored, shows an alert, and keeps the screen open.
     */
    private void gravaDadosConfig() {
        try {
            // Null text falls back to terminal "1"; an empty string is stored as it is.
            OFile.iniConfig.put("Terminal", "terminal", txt_numTerminal.getText() == null ? "1" : txt_numTerminal.getText());
            OFile.iniConfig.put("Terminal", "tipoECF", cbx_tipoTerminal.getValue());
            OFile.iniConfig.put("Terminal", "fullscreen", chx_telaFullScrean.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "mostrar_total_mesa", chx_mostraTotMesa.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "delivery_google_maps", chx_deliveryGoogleMaps.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "bloquear_delivery_regioes_nao_cadastradas", chx_bloqueriaDeliveryRegioes.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "trabalha_ambientes", chx_trabalhaAmbientes.isSelected() == true ? "1" : "0");

            // `List.toString` gives "[12, 35]", and removing the brackets leaves "12, 35", which
            // `carregaPrincipaisProdutos` splits on commas and trims. An empty selection stores
            // "". References containing commas or brackets would not survive the round trip.
            OFile.iniConfig.put("Terminal", "produtos_em_tela",
                    produtosSelecionados.stream()
                            .map(Produto::getReferencia)
                            .collect(Collectors.toList())
                            .toString()
                            .replace("[", "")
                            .replace("]", "")
            );
            OFile.iniConfig.put("Terminal", "imprimeTesteImpressaoLogin", (chx_imprimeTesteImpressao.isSelected() == true ? "1" : "0"));
            OFile.iniConfig.put("Terminal", "microTerminal", chMicroTerminal.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "identificadorChamadas", chx_usaIdentificadorChamada.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "impressaoControleBalcao", (ckImpressaoControleBalcao.isSelected() == true ? "1" : "0"));
            OFile.iniConfig.put("Terminal", "utilizaVendaRapida", chx_utilizaVendaRapida.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "ImpressoesDestinadas", chImpressoesDestinadas.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "terminalService", ckTerminalService.isSelected() == true ? "1" : "0");

            OFile.iniConfig.put("Terminal", "delivery_pop_pedidos", chDeliveryPopPedidos.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "delivery_ifood", chDeliveryIfood.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "garcom_digital", chGarcomDigital.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "garcom_digital_buscar_pedidos", chGarcomDigitalBuscarPedidos.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "garcom_digital_buscar_acoes", chGarcomDigitalBuscarAcoes.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "garcom_digital_imprimir_acoes", chGarcomDigitalImprimirAcoes.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "garcom_digital_somente_imprimir_acoes", chGarcomSomenteImprimirAcoes.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "garcom_digital_fechar_conta_automatico", chFecharContaAutomatico.isSelected() == true ? "1" : "0");

            OFile.iniConfig.put("Terminal", "anotaai", chAnotaAi.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "delivery_chamei_chegou", chChameiChegou.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "delivery_direto", chDeliveryDireto.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Terminal", "marcaGaveta", cbMarcaGaveta.getSelectionModel().getSelectedItem());
            OFile.iniConfig.put("Terminal", "impressoraGaveta", cbImpressoraGaveta.getSelectionModel().getSelectedItem());

            OFile.iniConfig.put("Terminal", "jimi_robo", chJimiRobo.isSelected() == true ? "1" : "0");

            OFile.iniConfig.put("Mesa/Comanda", "requer_nome_abrir_mesa", chx_requerNomeAbrirMesa.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "requer_numero_pessoas_fechar_mesa", chx_requerNumPessoasFecharMesa.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "solicitarNumeroPessoasAbrir", (cbRequerNumeroPessoasAbrir.isSelected() == true ? "1" : "0"));
            OFile.iniConfig.put("Mesa/Comanda", "maximo_itens_digitacao", txt_maximoItensDigitacao.getText());
            // Stores only the first letter, lowercased ("c" or "m"), matching what
            // `carregaComandaMensa` expects. A selection must exist.
            OFile.iniConfig.put("Mesa/Comanda", "mesa_comanda", cbx_mesaComanda.getSelectionModel().getSelectedItem().substring(0, 1).toLowerCase());
            OFile.iniConfig.put("Mesa/Comanda", "limite_credito_ao_cadastrar_frente", txt_limiteCreditoCliente.getText());
            OFile.iniConfig.put("Mesa/Comanda", "utilizaPesagem", chx_utilizaPesagem.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "delivery", chx_delivery.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "balcao", chx_balcao.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "pizzaria", chx_pizzaria.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "combo", chx_combo.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "ficha", chx_ficha.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "autoatendimento", chx_autoatendimento.isSelected() == true ? "1" : "0");
            // The closing types are stored as integers (selected index), not as text.
            OFile.iniConfig.put("Mesa/Comanda", "tipo_fechamento", cbx_tipoFechamento.getSelectionModel().getSelectedIndex());
            OFile.iniConfig.put("Mesa/Comanda", "tipo_fechamento_producao", cbx_tipoFechamento_producao.getSelectionModel().getSelectedIndex());
            // The table-number prompt only applies to Comanda mode, so Mesa mode always stores "0"
            // whatever the hidden toggle shows.
            if (cbx_mesaComanda.getSelectionModel().getSelectedItem().equals("Comanda")) {
                OFile.iniConfig.put("Mesa/Comanda", "pedeNumMesa", (btn_pedeNumMesa.isSelected() == true ? "1" : "0"));
            } else {
                OFile.iniConfig.put("Mesa/Comanda", "pedeNumMesa", "0");
            }
            OFile.iniConfig.put("Mesa/Comanda", "redireciona_mesas_apos_fechamento", chxRedirecionaMesasAposFechamento.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "slowPC", ckSlowPC.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Mesa/Comanda", "tecladoVirtualoMesa", (ckTecladoVirtualMesa.isSelected() == true ? "1" : "0"));

            OFile.iniConfig.put("Caixa", "diferenca_permitida_fechamento_caixa", txt_limiteDiferencaCaixa.getText());
            OFile.iniConfig.put("Caixa", "cheque_gera_troco", chx_chequeGeraTroco.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "tratar_cheque_igual_dinheiro", chx_trataChequeIgualDinheiro.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "controla_plano_contas_multa_juros", chx_controlaPCMultaJuros.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "obrigatorio_fechar_contas_delivery", cb_obrigarfecharContasDeliveryCaixa.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "obrigatorio_fechar_mesas", cb_obrigarfecharMesasCaixa.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "pagamentos_fornecedores", chx_efetuaPagamentoFornec.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "recebimentos_clientes", chx_recebimentoClientes.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "nota_viajante", chx_notaViajante.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "vales_funcionarios", chx_efetuaValesFunc.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "recebe_Adiantamento_Cliente", chx_recebeCreditoCliente.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "efetua_conferencia_contas", chx_efetuaConferenciaContas.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Caixa", "tipoVendaECF", cbx_arredonda_trunca.getSelectionModel().getSelectedItem());

            OFile.iniConfig.put("Autorizacoes", "requerSenhaGarcon", chx_requerSenhaGarcon.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "requerSenhaGerente", chx_requerSenhaGerente.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "requerSenhaCaixa", chx_requerSenhaCaixa.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "requerSenhaCustom", chx_requerSenhaCustom.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "somenteGarconSelecao", chx_somenteGarcons.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "requerSenhaRegistrarPedido", chx_requerSenhaRegistrarPedido.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "requerSenhaRemoverTaxaServico", chx_requerSenhaRemoverTaxaServico.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Autorizacoes", "senha_reabrir_conta", chx_requerSenhaReabrirConta.isSelected() == true ? "1" : "0");

            OFile.iniConfig.put("Configuracoes", "empresaPrincipal", txt_empresa.getText());
            OFile.iniConfig.put("Configuracoes", "nomeBanco", txt_nomeBanco.getText());
            OFile.iniConfig.put("Configuracoes", "ip_server", txt_ipServidor.getText());
            OFile.iniConfig.put("Configuracoes", "port_server", txt_porta.getText());
            OFile.iniConfig.put("Configuracoes", "multi_filiais", cbMultiEmpresas.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Configuracoes", "url_sg", txt_url.getText());
            OFile.iniConfig.put("Configuracoes", "port_sg", txt_url_porta.getText());
            OFile.iniConfig.put("Configuracoes", "carregar_imagens_produtos", cbCarregaImagensProdutos.isSelected() == true ? "1" : "0");
            // Uses the sector id as text, falling back to "1" when no sector is selected.
            OFile.iniConfig.put("Configuracoes", "setor", cbTerminal.getValue() == null ? "1" : cbTerminal.getValue().getId_setor() + "");

            // "1" means `chProtocolo1` is selected; "0" means the other radio is.
            OFile.iniConfig.put("MicroTerminal", "protocolo", trataBoolean(chProtocolo1.isSelected()));
            OFile.iniConfig.put("MicroTerminal", "ipConexao", iptConexao.getText() == null ? "" : iptConexao.getText().trim());

            // Blank-safe: null text stores "", other text is trimmed before saving.
            OFile.iniConfig.put("IdentificadorChamada", "ip", iptIpIdentificador.getText() == null ? "" : iptIpIdentificador.getText().trim());
            OFile.iniConfig.put("IdentificadorChamada", "porta", iptPortaIdentificador.getText() == null ? "" : iptPortaIdentificador.getText().trim());

            // Empty reference fields are replaced by fixed defaults rather than stored empty.
            OFile.iniConfig.put("Configuracoes", "empresaReferencia", (txt_empresaReferencia.getText().isEmpty() ? "1" : txt_empresaReferencia.getText()));
            OFile.iniConfig.put("Configuracoes", "bancoReferencia", (txt_nomeBancoReferencia.getText().isEmpty() ? "mydata" : txt_nomeBancoReferencia.getText()));
            OFile.iniConfig.put("Configuracoes", "ipServidorReferencia", (txt_ipServidorReferencia.getText().isEmpty() ? "servidor" : txt_ipServidorReferencia.getText()));
            OFile.iniConfig.put("Configuracoes", "port_serverReferencia", (txt_portaReferencia.getText().isEmpty() ? "3307" : txt_portaReferencia.getText()));

            //CATRACA
            OFile.iniConfig.put("Catraca", "habilitada", ckHabilitarCatraca.isSelected() == true ? "1" : "0");
            OFile.iniConfig.put("Catraca", "marca", cbMarcaCatraca.getSelectionModel().getSelectedItem());
            OFile.iniConfig.put("Catraca", "ip", iptIpCatraca.getText());
            OFile.iniConfig.put("Catraca", "porta", iptPortaCatraca.getText());
            OFile.iniConfig.put("Catraca", "zero", iptZeroEsquerdaCartao.getText());

        // The delivery print vias are saved as "1"/"0". `viaEntregador` and
        // `ordemImpressaoDelivery` are not written here because their change listeners already did
        // it.
        OFile.iniConfig.put("Impressoes", "viaSimplesDelivery", trataBoolean(cbViaSimplesDelivery.isSelected()));
        OFile.iniConfig.put("Impressoes", "viaCompletaDelivery", trataBoolean(cbViaCompletaDelivery.isSelected()));
        OFile.iniConfig.put("Impressoes", "viaSimplesPop", trataBoolean(cbViaSimplesPOP.isSelected()));
        OFile.iniConfig.put("Impressoes", "viaCompletaDespachoDelivery", trataBoolean(cbViaCompletaDespachoDelivery.isSelected()));
        OFile.iniConfig.put("Impressoes", "viaSimplesDespachoDelivery", trataBoolean(cbViaSimplesDespachoDelivery.isSelected()));
        OFile.iniConfig.put("Impressoes", "imprimirCozinhaDelivery", trataBoolean(cbImprimirCozinhaDelivery.isSelected()));
        // Reached only when every put above succeeded: the store is persisted, then `salvaINI` and
        // `carregaINI` run, in that order.
        OFile.iniConfig.store();
        OFile.salvaINI();
        OFile.carregaINI();
        MetreMessage.dialogInformacao("Parametros salvos com sucesso!", null, null);
        // Closes the screen after a successful save by emptying the host panel.
        pnl_conteudo.getChildren().clear();
        } catch (Exception e) {
            LogUtils.error(e);
            MetreMessage.dialogAlert("Erro ao Gravar os dados no arquivo CONFIG.INI", null, null);
        }
    }

    /**
     * The button only prints a message to standard output.
     */
    @FXML
    private void testarLeitura(ActionEvent event) {
        System.out.println("Método não implementado!");
    }

    /**
     * Handler for the terminal-type combo; it re-runs the home-menu adjustment for the new value.
     */
    @FXML
    private void trataTipoTerminal(ActionEvent event) {
        trataTipoTerminalSelecionado();
    }

    /**
     * Rebuilds the home menu for the chosen terminal type. All five buttons are removed first
     * because JavaFX rejects a node added twice to the same children list. Caixa, Toten and
     * Autopagamento re-add all five in a fixed order. Any other type, for example "Garçon", gets
     * only Terminal, Impressoras and Balança, and has quick sale unchecked. Re-added buttons go to
     * the end of the shared `vBox`.
     */
    private void trataTipoTerminalSelecionado() {
        Sessao.home.vBox.getChildren().remove(Sessao.home.btnECF);
        Sessao.home.vBox.getChildren().remove(Sessao.home.btnTerminal);
        Sessao.home.vBox.getChildren().remove(Sessao.home.btnImpressoras);
        Sessao.home.vBox.getChildren().remove(Sessao.home.btnBalanca);
        Sessao.home.vBox.getChildren().remove(Sessao.home.btnRecebimento);

        // A missing or unmatched saved type leaves the value null, so "Caixa" is assumed.
        if (cbx_tipoTerminal.getValue() == null) {
            cbx_tipoTerminal.setValue("Caixa");
        }

        if (cbx_tipoTerminal.getValue().equalsIgnoreCase("Caixa") || cbx_tipoTerminal.getValue().equalsIgnoreCase("Toten") || cbx_tipoTerminal.getValue().equalsIgnoreCase("Autopagamento")) {
            Sessao.home.vBox.getChildren().add(Sessao.home.btnECF);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnTerminal);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnImpressoras);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnBalanca);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnRecebimento);
        } else {
            Sessao.home.vBox.getChildren().remove(Sessao.home.btnECF);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnTerminal);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnImpressoras);
            Sessao.home.vBox.getChildren().add(Sessao.home.btnBalanca);
            Sessao.home.vBox.getChildren().remove(Sessao.home.btnRecebimento);
            chx_utilizaVendaRapida.setSelected(false);
        }
    }

    /**
     * Checkbox handler; shows or hides the micro-terminal tab to match the new state.
     */
    @FXML
    private void trataAbaMicroTerminal(ActionEvent event) {
        trataMicroTerminal();
    }

    /**
     * Removes the tab first so it is never present twice, then inserts it as the fifth tab when
     * enabled. `abas` must hold at least four tabs at that moment or the insert throws.
     */
    private void trataMicroTerminal() {
        abas.getTabs().remove(abaMicroTerminal);
        if (chMicroTerminal.isSelected()) {
            abas.getTabs().add(4, abaMicroTerminal);
        }
    }

    /**
     * Checkbox handler; shows or hides the call-identifier tab to match the new state.
     */
    @FXML
    private void trataAbaIdentificador() {
        trataIdentificador();
    }

    /**
     * Same pattern as `trataMicroTerminal`, but the tab is inserted as the sixth tab. This needs
     * at least five tabs present, which depends on whether the micro-terminal tab is shown.
     */
    private void trataIdentificador() {
        abas.getTabs().remove(abaIdentificador);
        if (chx_usaIdentificadorChamada.isSelected()) {
            abas.getTabs().add(5, abaIdentificador);
        }
    }

    /**
     * Loads the Terminal section. The terminal number defaults to "1" and each flag is false when
     * its key is missing. `carregaPrincipaisProdutos` runs before `listaProdutos`, so the
     * available table already excludes the main-screen products.
     */
    private void getDadosTerminal() {
        txt_numTerminal.setText(OFile.iniConfig.get("Terminal", "terminal") == null ? "1" : OFile.iniConfig.get("Terminal", "terminal"));
        carregaTipoTerminal(OFile.iniConfig.get("Terminal", "tipoECF"));
        chx_telaFullScrean.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "fullscreen")));
        chx_mostraTotMesa.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "mostrar_total_mesa")));
        chx_deliveryGoogleMaps.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "delivery_google_maps")));
        chx_bloqueriaDeliveryRegioes.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "bloquear_delivery_regioes_nao_cadastradas")));
        chx_trabalhaAmbientes.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "trabalha_ambientes")));
        chx_imprimeTesteImpressao.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "imprimeTesteImpressaoLogin")));
        chMicroTerminal.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "microTerminal")));
        chx_usaIdentificadorChamada.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "identificadorChamadas")));
        ckImpressaoControleBalcao.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "impressaoControleBalcao")));
        chImpressoesDestinadas.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "ImpressoesDestinadas")));
        chx_utilizaVendaRapida.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "utilizaVendaRapida")));
        ckTerminalService.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "terminalService")));

        chDeliveryPopPedidos.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "delivery_pop_pedidos")));
        chDeliveryIfood.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "delivery_ifood")));
        chGarcomDigital.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "garcom_digital")));
        chAnotaAi.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "anotaai")));
        chChameiChegou.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "delivery_chamei_chegou")));
        chGarcomDigitalBuscarPedidos.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "garcom_digital_buscar_pedidos")));
        chGarcomDigitalBuscarAcoes.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "garcom_digital_buscar_acoes")));
        chGarcomDigitalImprimirAcoes.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "garcom_digital_imprimir_acoes")));
        chFecharContaAutomatico.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "garcom_digital_fechar_conta_automatico")));
        chGarcomSomenteImprimirAcoes.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "garcom_digital_somente_imprimir_acoes")));
        chDeliveryDireto.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "delivery_direto")));
        chJimiRobo.setSelected(trataBoolean(OFile.iniConfig.get("Terminal", "jimi_robo")));

        cbMarcaGaveta.getSelectionModel().select(OFile.iniConfig.get("Terminal", "marcaGaveta"));
        cbImpressoraGaveta.getSelectionModel().select(OFile.iniConfig.get("Terminal", "impressoraGaveta"));

        carregaPrincipaisProdutos();
        listaProdutos();
    }

    /**
     * Loads the Mesa/Comanda section, defaulting the item limit to "20" and the credit limit to
     * "0,00". `carregaComandaMensa` receives "" for a missing key, which selects Mesa. The
     * table-number toggle is set even when it is hidden.
     */
    private void getDadosMesaComanda() {
        chx_requerNomeAbrirMesa.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "requer_nome_abrir_mesa")));
        cbRequerNumeroPessoasAbrir.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "solicitarNumeroPessoasAbrir")));
        chx_requerNumPessoasFecharMesa.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "requer_numero_pessoas_fechar_mesa")));
        String maxItens = OFile.iniConfig.get("Mesa/Comanda", "maximo_itens_digitacao");
        txt_maximoItensDigitacao.setText(maxItens == null ? "20" : maxItens);
        carregaComandaMensa(ifStringNULL(OFile.iniConfig.get("Mesa/Comanda", "mesa_comanda")));
        String limite = OFile.iniConfig.get("Mesa/Comanda", "limite_credito_ao_cadastrar_frente");
        txt_limiteCreditoCliente.setText(limite == null ? "0,00" : limite);
        chx_utilizaPesagem.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "utilizaPesagem")));
        chx_delivery.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "delivery")));
        chx_balcao.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "balcao")));
        chx_pizzaria.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "pizzaria")));
        chx_combo.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "combo")));
        chx_ficha.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "ficha")));
        chx_autoatendimento.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "autoatendimento")));
        carregaTipoFechamento();
        btn_pedeNumMesa.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "pedeNumMesa")));
        // The allowed cash difference lives in the Caixa section but is loaded here, next to the
        // other text fields.
        String diferenca = OFile.iniConfig.get("Caixa", "diferenca_permitida_fechamento_caixa");
        txt_limiteDiferencaCaixa.setText(diferenca == null ? "0,00" : diferenca);
        chxRedirecionaMesasAposFechamento.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "redireciona_mesas_apos_fechamento")));
        ckSlowPC.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "slowPC")));
        ckTecladoVirtualMesa.setSelected(trataBoolean(OFile.iniConfig.get("Mesa/Comanda", "tecladoVirtualoMesa")));
    }

    /**
     * Loads the Caixa flags; each missing key leaves its checkbox unchecked.
     */
    private void getDadosCaixa() {
        chx_chequeGeraTroco.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "cheque_gera_troco")));
        chx_trataChequeIgualDinheiro.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "tratar_cheque_igual_dinheiro")));
        chx_controlaPCMultaJuros.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "controla_plano_contas_multa_juros")));
        cb_obrigarfecharContasDeliveryCaixa.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "obrigatorio_fechar_contas_delivery")));
        cb_obrigarfecharMesasCaixa.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "obrigatorio_fechar_mesas")));
        chx_efetuaPagamentoFornec.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "pagamentos_fornecedores")));
        chx_recebimentoClientes.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "recebimentos_clientes")));
        chx_notaViajante.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "nota_viajante")));
        chx_efetuaValesFunc.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "vales_funcionarios")));
        chx_recebeCreditoCliente.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "recebe_Adiantamento_Cliente")));
        chx_efetuaConferenciaContas.setSelected(trataBoolean(OFile.iniConfig.get("Caixa", "efetua_conferencia_contas")));
    }

    /**
     * Loads the Autorizacoes flags. `requerSenhaCustom` is read twice with the same result.
     */
    private void getDadosAutorizacoes() {
        chx_requerSenhaGarcon.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaGarcon")));
        chx_requerSenhaCaixa.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaCaixa")));
        chx_requerSenhaGerente.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaGerente")));
        chx_requerSenhaCustom.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaCustom")));
        chx_somenteGarcons.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "somenteGarconSelecao")));
        chx_requerSenhaCustom.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaCustom")));
        chx_requerSenhaRegistrarPedido.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaRegistrarPedido")));
        chx_requerSenhaRemoverTaxaServico.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "requerSenhaRemoverTaxaServico")));
        chx_requerSenhaReabrirConta.setSelected(trataBoolean(OFile.iniConfig.get("Autorizacoes", "senha_reabrir_conta")));
    }

    /**
     * Exactly one protocol radio ends up selected: "1" selects `chProtocolo1`, and anything else,
     * including a missing key, selects `chProtocolo0`.
     */
    private void getDadosMicroTerminal() {
        if (trataBoolean(OFile.iniConfig.get("MicroTerminal", "protocolo"))) {
            chProtocolo1.setSelected(true);
        } else {
            chProtocolo0.setSelected(true);
        }
        iptConexao.setText(OFile.iniConfig.get("MicroTerminal", "ipConexao"));
    }

    /**
     * Loads the Configuracoes section and the sector list. The saved sector id is concatenated
     * into the query. Without a saved id, the sector marked `principal = 1` is chosen.
     */
    private void getDadosConfiguracoes() {
        txt_empresa.setText(OFile.iniConfig.get("Configuracoes", "empresaPrincipal"));
        txt_empresaReferencia.setText(OFile.iniConfig.get("Configuracoes", "empresaReferencia"));
        txt_nomeBanco.setText(OFile.iniConfig.get("Configuracoes", "nomeBanco"));
        txt_nomeBancoReferencia.setText(OFile.iniConfig.get("Configuracoes", "bancoReferencia"));
        txt_ipServidor.setText(OFile.iniConfig.get("Configuracoes", "ip_server"));
        txt_ipServidorReferencia.setText(OFile.iniConfig.get("Configuracoes", "ipServidorReferencia"));
        txt_porta.setText(OFile.iniConfig.get("Configuracoes", "port_server"));
        txt_portaReferencia.setText(OFile.iniConfig.get("Configuracoes", "port_serverReferencia"));
        cbMultiEmpresas.setSelected(trataBoolean(OFile.iniConfig.get("Configuracoes", "multi_filiais")));
        txt_url.setText(ifStringNULL(OFile.iniConfig.get("Configuracoes", "url_sg")));
        txt_url_porta.setText(ifStringNULL(OFile.iniConfig.get("Configuracoes", "port_sg")));
        cbCarregaImagensProdutos.setSelected(trataBoolean(OFile.iniConfig.get("Configuracoes", "carregar_imagens_produtos")));
        ObservableList<Setor> setores = FXCollections.observableArrayList();
        setores.addAll(Sessao.defaultDAO.SetorService.customSelect("select * from setor where inativo = 0", new Setor()));
        cbTerminal.setItems(setores);
        if (OFile.iniConfig.get("Configuracoes", "setor") == null) {
            cbTerminal.setValue(Sessao.defaultDAO.SetorService.Select("select * from setor where principal = 1", new Setor()));
        } else {
            cbTerminal.setValue(Sessao.defaultDAO.SetorService.Select("select * from setor where id_setor = " + OFile.iniConfig.get("Configuracoes", "setor"), new Setor()));
        }
    }

    /**
     * IP and port are only filled when the identifier flag is on, so with the flag off the fields
     * keep their defaults and saving writes them as blank.
     */
    private void getDadosIdentificadorChamada() {
        if (TerminalController.trataBoolean(OFile.iniConfig.get("Terminal", "identificadorChamadas"))) {
            this.iptIpIdentificador.setText(OFile.iniConfig.get("IdentificadorChamada", "ip", String.class));
            this.iptPortaIdentificador.setText(OFile.iniConfig.get("IdentificadorChamada", "porta", String.class));
        }
    }
    /**
     * Background reader for the call identifier; null whenever no test is running.
     */
    private Thread threadBina;
    /**
     * Loop flag for the reader thread. Clearing it ends the `while` loop after the current
     * `escutarPorta` call returns.
     */
    private boolean runningThread = false;

    /**
     * Requires a non-blank IP and port, otherwise it alerts on the screen's window. The first
     * click creates and starts the daemon reader. Every click then goes through
     * `trataBtnTestarComunicacaoIdentificador`, which flips between running and stopped.
     */
    @FXML
    private void testarComunicacaoIdentificadorChamadas(ActionEvent event) {
        if (this.iptIpIdentificador.getText() != null && !this.iptIpIdentificador.getText().trim().isEmpty()) {
            if (this.iptPortaIdentificador.getText() != null && !this.iptPortaIdentificador.getText().trim().isEmpty()) {
                BinaUtils bina = new BinaUtils(this.iptIpIdentificador.getText().trim(), this.iptPortaIdentificador.getText().trim());
                if (this.threadBina == null) {
                    Task<Void> task = new Task<Void>() {
                        @Override
                        public Void call() throws Exception {
                            while (runningThread) {
                                String retorno = bina.escutarPorta();
                                // Blank reads are ignored; each non-blank result is appended to
                                // the log as its own line.
                                if (!retorno.trim().isEmpty()) {
                                    iptLogIdentificador.appendText(retorno + "\n");
                                }
                            }
                            return null;
                        }
                    };
                    this.threadBina = new Thread(task);
                    this.threadBina.setName("Thread do Identificador de Chamadas");
                    // A daemon thread, so an open test does not keep the application alive at
                    // exit.
                    this.threadBina.setDaemon(true);
                    this.threadBina.start();
                }
                this.trataBtnTestarComunicacaoIdentificador(bina);
            } else {
                MetreMessage.dialogAlert("Informe a Porta de Comunicação com o Identificador de Chamadas!", null, this.iptIpIdentificador.getScene().getWindow());
            }
        } else {
            MetreMessage.dialogAlert("Informe o Seu IP Local que está conectado com o Identificador de Chamadas!", null, this.iptIpIdentificador.getScene().getWindow());
        }
    }

    /**
     * Toggles the test state. Stopping clears the flag, disconnects, interrupts the thread and
     * forgets it so the next start creates a new one. Starting only sets the flag. The button's
     * first style class is replaced, so it must already have at least one.
     */
    private void trataBtnTestarComunicacaoIdentificador(BinaUtils bina) {
        if (this.runningThread) {
            this.runningThread = false;
            bina.disconectarPorta();
            this.threadBina.interrupt();
            this.threadBina = null;
            this.btnTestarComunicacaoIdentificador.setText("Iniciar Comunicação");
            this.btnTestarComunicacaoIdentificador.getStyleClass().set(0, "btn-default");
            System.out.println("Parei a comunicação com o Identificador de Chamadas!");
        } else {
            this.runningThread = true;
            this.btnTestarComunicacaoIdentificador.setText("Parar Comunicação");
            this.btnTestarComunicacaoIdentificador.getStyleClass().set(0, "btn-danger");
            System.out.println("Startei a comunicação com o Identificador de Chamadas!");
        }
    }

    /**
     * Loads the print options. The delivery-person via defaults to "Padrão" when the key is
     * missing or does not match an item. Each checkbox is read in its own try block, so one
     * failure does not reset the others.
     */
    public void startArquivosImpressao() {
        cbViaEntregador.getItems().addAll("Padrão", "Personalizada", "Personalizada2", "Personalizada3");
        try {
            cbViaEntregador.getSelectionModel().select(OFile.iniConfig.get("Impressoes", "viaEntregador", String.class));
            cbViaEntregador.getSelectionModel().select(OFile.iniConfig.get("Impressoes", "viaEntregador", String.class));
            if (cbViaEntregador.getSelectionModel().getSelectedItem() == null) {
                cbViaEntregador.getSelectionModel().select("Padrão");
            }
        } catch (Exception e) {
            cbViaEntregador.getSelectionModel().select("Padrão");
        }
        // Writes the new choice into the in-memory INI store on every change; it reaches disk only
        // when the store is later persisted.
        cbViaEntregador.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            OFile.iniConfig.put("Impressoes", "viaEntregador", newValue);
        });

        try {
            Boolean b1 = TerminalController.trataBoolean(OFile.iniConfig.get("Impressoes", "imprimirCozinhaDelivery"));
            cbImprimirCozinhaDelivery.setSelected(b1);
        } catch (Exception e) {
            cbImprimirCozinhaDelivery.setSelected(false);
        }
        try {
            Boolean b2 = TerminalController.trataBoolean(OFile.iniConfig.get("Impressoes", "viaSimplesDelivery"));
        cbViaSimplesDelivery.setSelected(b2);
        } catch (Exception e) {
            cbViaSimplesDelivery.setSelected(false);
        }

        try {
            Boolean b3 = TerminalController.trataBoolean(OFile.iniConfig.get("Impressoes", "viaCompletaDelivery"));
            cbViaCompletaDelivery.setSelected(b3);
        } catch (Exception e) {
            cbViaCompletaDelivery.setSelected(false);
        }
        try {
            Boolean val = TerminalController.trataBoolean(OFile.iniConfig.get("Impressoes", "viaSimplesPop"));
            cbViaSimplesPOP.setSelected(val);
        } catch (Exception e) {
            cbViaSimplesPOP.setSelected(false);
        }
        try {
            cbViaCompletaDespachoDelivery.setSelected(TerminalController.trataBoolean(OFile.iniConfig.get("Impressoes", "viaCompletaDespachoDelivery")));
        } catch (Exception e) {
            cbViaCompletaDespachoDelivery.setSelected(false);
        }

        // When this key cannot be read, the checkbox stays unchecked but true is written to the
        // store and persisted at once through `storeFast`.
        try {
            Boolean value = TerminalController.trataBoolean(OFile.iniConfig.get("Impressoes", "viaSimplesDespachoDelivery"));
            cbViaSimplesDespachoDelivery.setSelected(value);
        } catch (Exception e) {
            cbViaSimplesDespachoDelivery.setSelected(false);
            OFile.iniConfig.put("Impressoes", "viaSimplesDespachoDelivery", true);
            storeFast();
        }
    }

    /**
     * Persists the INI store only, without `salvaINI` or `carregaINI`. Failures are printed and
     * otherwise ignored.
     */
    private void storeFast() {
        try {
            OFile.iniConfig.store();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three delivery print orders and selects the saved one. Like the via choice, every
     * later change is written to the in-memory store immediately.
     */
    public void startOrdemImpressaoDelivery() {
        cbOrdemImpressaoDelivery.getItems().addAll("Natural", "Alfabética", "Código");
        try {
            cbOrdemImpressaoDelivery.getSelectionModel().select(OFile.iniConfig.get("Impressoes", "ordemImpressaoDelivery", String.class));
            cbOrdemImpressaoDelivery.getSelectionModel().select(OFile.iniConfig.get("Impressoes", "ordemImpressaoDelivery", String.class));
            if (cbOrdemImpressaoDelivery.getSelectionModel().getSelectedItem() == null) {
                cbOrdemImpressaoDelivery.getSelectionModel().select("Padrão");
            }
        } catch (Exception e) {
            cbOrdemImpressaoDelivery.getSelectionModel().select("Padrão");
        }
        cbOrdemImpressaoDelivery.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            OFile.iniConfig.put("Impressoes", "ordemImpressaoDelivery", newValue);
        });
    }

// CATRACA
    public void startCatraca() {
        cbMarcaCatraca.getItems().addAll("TopData", "Galileo");
        try {
            ckHabilitarCatraca.setSelected(TerminalController.trataBoolean(OFile.iniConfig.get("Catraca", "habilitada")));
        } catch (Exception e) {
            ckHabilitarCatraca.setSelected(false);
        }
        try {
            cbMarcaCatraca.getSelectionModel().select(OFile.iniConfig.get("Catraca", "marca"));
        } catch (Exception e) {
            cbMarcaCatraca.getSelectionModel().select("TopData");
        }
        try {
            iptIpCatraca.setText(OFile.iniConfig.get("Catraca", "ip"));
        } catch (Exception e) {
        }

        try {
            iptPortaCatraca.setText(OFile.iniConfig.get("Catraca", "porta"));
        } catch (Exception e) {
        }
        try {
            iptZeroEsquerdaCartao.setText(OFile.iniConfig.get("Catraca", "zero"));
        } catch (Exception e) {
            iptZeroEsquerdaCartao.setText("0");
        }
    }
    /**
     * Opens a socket to the typed IP and port, sends one fixed command line ending in a newline,
     * and reads one reply line. A reply other than "EI!" is shown in a dialog. A null reply
     * (connection closed) shows nothing. An unparsable port or a connection failure is caught and
     * reported in a dialog.
     */
    @FXML
    private void testarCatraca(ActionEvent event) {
        try {
            Socket clienteSocket = new Socket(iptIpCatraca.getText(), Integer.parseInt(iptPortaCatraca.getText()));
            BufferedReader responsavelReceberDados = new BufferedReader(new InputStreamReader(clienteSocket.getInputStream()));// RESPONSÁVEL EM RECEBER DADOS
            DataOutputStream responsavelEnviarDados = new DataOutputStream(clienteSocket.getOutputStream());// RESPONSÁVEL EM ENVIAR DADOS
            responsavelEnviarDados.writeBytes("SIER;STCSI;2" + '\n');
            String respostaDoServidor = responsavelReceberDados.readLine();
            try {
                if (respostaDoServidor != null) {
                    respostaDoServidor.split(";");
                    if (!respostaDoServidor.equals("EI!")) {
                        JOptionPane.showMessageDialog(null, "Retorno da Balança!\n" + respostaDoServidor);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + ex.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Não foi possível comunicar com a catraca! \n\n" + e.getMessage());
        }
    }

    /**
     * Plain accessors; within this class, `max` and `percentual` change only through `setMax` and
     * `setPercentual`.
     */
    public int getMax() {
        return max;
    }

    public int getPercentual() {
        return percentual;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setPercentual(int percentual) {
        this.percentual = percentual;
    }

}
