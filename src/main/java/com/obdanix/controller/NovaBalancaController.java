/*
 * Runs a JavaFX weighing screen. The user picks a product from shortcut buttons built from the
 * scale products and gives an account number, either typed or read from an NFC card. The weight
 * comes from a scale thread or is typed in, and it becomes an order item saved to that account's
 * current order. A second "rapid" path registers a product by internal code or scale barcode with
 * a typed quantity and sends the item to its print destinations. When an attendance group is set
 * in Balanca-Configuracao.ini, a modal with that group's products opens after each weighing, and
 * the order is finalized only when the modal closes. The handlers share mutable state through
 * fields: produtoCorrente, comanda, the static item and itemShortcut, and itensComanda.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.jfoenix.controls.JFXButton;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.app.MainApp;
import com.obdanix.components.GrupoAtendimentoBalancaCard;
import com.obdanix.components.ProdutoCard;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.paf.util.balanca.SerialComm;
import com.obdanix.paf.util.balanca.ServicePrinterBalanca;
import com.obdanix.paf.util.balanca.ThreadBalanca;
import com.obdanix.pojo.Pedido_Impressao;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.ini4j.Ini;

/**
 * Several fields are public static (situacaoBalanca, item, itemShortcut, thread), so every
 * instance of this screen and any other class share them, while the rest belongs to one screen
 * instance.
 */
public class NovaBalancaController implements Initializable {

    /**
     * produtoCorrente is the product chosen on a shortcut button and priced by each weighing.
     * produtoAdicional is the product found by the rapid-entry lookup, and it is set back to null
     * after each rapid registration.
     */
    public Produto produtoCorrente, produtoAdicional;
    /**
     * Each weighed item is appended here, and registrarPedidoBalanca then passes the whole list to
     * pedidoDao.registrarItens together with comanda.
     */
    public ObservableList<Pedido_item> itensComanda = FXCollections.observableArrayList();

    /**
     * Backing list of the history table; carregarHistoricoUltimosPedidos clears and refills it.
     */
    public ObservableList<Pedido_item> itensHistorico = FXCollections.observableArrayList();
    /**
     * Account resolved by CriarPedido and read later by registrarPedidoBalanca and the text
     * receipt; listaDestinoImpressao sets it back to null.
     */
    Mesa comanda = new Mesa();
    /**
     * Passed unchanged to ThreadBalanca in initialize; this class never assigns any other value to
     * it.
     */
    SerialComm serial = null;
    /**
     * Loaded by loadIni and handed to every group card built in criarCard, so loadIni must run
     * before criarCard.
     */
    public Ini iniGrupo;

    /**
     * Pairs each connection state with its display text; the screen stores only that text in
     * situacaoBalanca and compares strings rather than enum constants.
     */
    public enum BalancaSituacao {
        CONECTADA("Conectada"),
        DESCONECTADA("Desconectada");
        private String tipo;

        BalancaSituacao(String tipo) {
            this.tipo = tipo;
        }

        @Override
        public String toString() {
            return getTipo();
        }

        public String getTipo() {
            return this.tipo;
        }
    }

    /**
     * Text of the current scale mode, set in initialize from the balancaFisica ini key;
     * gravarPedido compares it with CONECTADA.toString(), which returns the same text as getTipo.
     */
    public static String situacaoBalanca = BalancaSituacao.DESCONECTADA.getTipo();

    /**
     * Last item built by CriarPedido; finalizarPedido passes it to imprimePesoBalanca, so it must
     * be assigned before finalizing.
     */
    public static Pedido_item item;
    /**
     * This class only reads it: if it is non-null when the group modal closes, it gets the
     * account's current order id and joins itensComanda before the order is finalized.
     */
    public static Pedido_item itemShortcut = null;

    /**
     * When true, registrarPedidoBalanca forwards each registered order to check.notificar.
     */
    public Boolean checkoutAberto = false;
    CheckoutBalancaController check;

    /**
     * Scale-reading thread, started only when the physical scale is enabled and shut down by sair;
     * being static, a new screen replaces the reference.
     */
    public static ThreadBalanca thread;

    //Input FLOAT
    @FXML
    public TextField iptComanda, iptPeso, iptTotal;
    //Basket - GRID
    public GridPane gridProdutos;

    @FXML
    public AnchorPane conteudo;
    @FXML
    public Label lblProdutoAtual;
    @FXML
    public VBox gridRight;
    @FXML
    public VBox gridProdutosAutoAtendimento;

    /**
     * Right-hand panel, disabled in initialize and enabled only by a shortcut button's action, so
     * nothing can be weighed before a product is chosen.
     */
    @FXML
    public AnchorPane rightLigth;

    /**
     * Settings panel whose preferred width openConfig animates to 350 and closeConfig back to 0.
     */
    @FXML
    public AnchorPane paneConfig;

    @FXML
    private TableView<Pedido_item> btlHistorico;
    @FXML
    private TableColumn<Pedido_item, String> colComanda;
    @FXML
    public TableColumn<Pedido_item, String> colProduto;
    @FXML
    public TableColumn<Pedido_item, String> colQnt;
    @FXML
    public TableColumn<Pedido_item, String> colTotal;
    @FXML
    public Label lblProdutoAtual1;
    @FXML
    public Label groupName;

    //Rapido
    @FXML
    private TextField iptContaRapida;
    @FXML
    private TextField iptProdutoRapido;
    @FXML
    private TextField iptQntRapida;
    @FXML
    private Button btnConfirmarLancamentoRapido;

    @FXML
    public HBox hBoxConta;

    @FXML
    public Region region;

    @FXML
    private Button btnInformarAbrirComanda;

    /**
     * Pending panel shown after a weight is typed by hand and hidden again by finalizarPedido.
     */
    @FXML
    private HBox gridPendente;

    /**
     * NFC polling thread, created on the first call to ativaVerificacaoCartaoNFC and interrupted
     * by sair and abrirTelaCheckout.
     */
    public Thread threadNFC;
    
    /**
     * Created inside a runLater in initialize because it needs the window, and used only by
     * listaDestinoImpressao.
     */
    private ServicePrinterBalanca  servicePrinterBalanca;

    /**
     * Holds the shortcut rows. mudarCorProdutoSelecionado casts every child to HBox, so only rows
     * built by criarLinha belong here.
     */
    @FXML
    private VBox gridScroll;
    @FXML
    private VBox contentGrupos;
    /**
     * Its visibility is bound to adicionalOpened in initialize.
     */
    @FXML
    private VBox modalAdicional;
    /**
     * Every group card built by criarCard; the same list is passed to each card.
     */
    private List<GrupoAtendimentoBalancaCard> listaGrupos = new ArrayList<>();
    /**
     * Group read from the ini by loadIni. When it has an id, CriarPedido opens the group modal and
     * postpones finalizarPedido until the modal closes.
     */
    public Grupo_atendimento grupoAtendimentoCorrente = null;
    private List<Produto> produtosDoGrupo = new ArrayList<>();
    /**
     * True while the group modal is shown. The change to false is what makes a pending weighing
     * finish, through the listener added in CriarPedido.
     */
    public BooleanProperty adicionalOpened = new SimpleBooleanProperty(false);
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("NOVAI MPLEEEEEEEEEEEEE 2222222222222222E22222222222222222222222222222222222222");
        // Stays disabled until a product is picked, because the weighing path reads
        // produtoCorrente.
        rightLigth.setDisable(true);
        modalAdicional.visibleProperty().bind(adicionalOpened);

        // A failure to load the empty-table placeholder is only logged; the screen keeps working.
        try {
            btlHistorico.setPlaceholder(FXMLLoader.load(MainApp.class.getResource("/fxml/EmptyTableFXML.fxml")));
        } catch (IOException ex) {
            Logger.getLogger(BalancaController.class.getName()).log(Level.SEVERE, null, ex);
        }

        // With balancaFisica equal to "1", the screen runs in connected mode: the weight comes
        // from ThreadBalanca and gravarPedido waits for a stable reading.
        if (SessaoController.iniBalancas.get("Balancas1", "balancaFisica").equals("1")) {
            situacaoBalanca = BalancaSituacao.CONECTADA.getTipo();
            // Deferred with runLater, so the thread starts and the mask is applied after
            // initialize has returned, still on the FX thread.
            Platform.runLater(() -> {

                thread = new ThreadBalanca(this, serial);
                thread.setDaemon(true);
                thread.start();
                MaskFieldUtil.numericField(iptComanda, SessaoController.parametroEmpresaLogado.getNum_digitos_conta());
            });
        } else {
            situacaoBalanca = BalancaSituacao.DESCONECTADA.getTipo();
        }
        // startColuns already ends by loading the history, so the history query runs twice while
        // the screen opens.
        startColuns();
        carregarHistoricoUltimosPedidos();

        // getScene() is null until the loaded root is attached to a scene, which has not happened
        // yet while initialize runs, so the printer service and the shortcut buttons are built one
        // pulse later.
        Platform.runLater(() -> {
            criarCardAtalhoProdutos();
            servicePrinterBalanca = new ServicePrinterBalanca(region, iptComanda.getScene().getWindow());
            
        });
        ativaVerificacaoCartaoNFC();
        
        // Must come before criarCard, which passes iniGrupo to each card.
        loadIni();
        criarCard();

    }

    /**
     * Leaves the screen: it stops NFC polling, clears the session's weighing flag, table and
     * order, shuts down the scale thread if there is one, and returns home.
     */
    @FXML
    private void sair(ActionEvent event) {
        threadNFC.interrupt();
        System.out.println("Suspendi a verificação de cartão");
        SessaoController.goToPesagem = false;
        SessaoController.mesaCorrente = null;
        SessaoController.pedidoCorrente = null;
        if (thread != null) {
            thread.shutdown();
        }
        Modulo.toHome2();
    }

    /**
     * Slides the settings panel open by animating its preferred width to 350 over 300 ms.
     */
    @FXML
    private void openConfig(ActionEvent ae) {
        Timeline timeline = new Timeline();
        KeyValue keyValue = new KeyValue(paneConfig.prefWidthProperty(), 350);
        KeyFrame keyFrame = new KeyFrame(Duration.millis(300), keyValue);
        timeline.getKeyFrames().add(keyFrame);
        timeline.play();
    }

    /**
     * Slides the panel shut, then reloads the ini so grupoAtendimentoCorrente and the group
     * product grid match the file's current grupo key.
     */
    @FXML
    private void closeConfig(ActionEvent ae) {
        Timeline timeline = new Timeline();
        KeyValue keyValue = new KeyValue(paneConfig.prefWidthProperty(), 0);
        KeyFrame keyFrame = new KeyFrame(Duration.millis(300), keyValue);
        timeline.getKeyFrames().add(keyFrame);
        timeline.play();

        loadIni();
    }

    /**
     * Enter in the weight field runs the same flow as the dialog button; the boolean result only
     * ends the handler early.
     */
    @FXML
    private void CapturaPesoInput(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (gravarPedido()) {
                return;
            }
        }
    }

    @FXML
    private void abreDialog(ActionEvent event) {
        if (gravarPedido()) {
            return;
        }
    }

    /**
     * Escapes backslashes and then single quotes before placing the number inside the quoted
     * literal; for example "12" becomes numero_mesa = '12'. It returns true only when a row with
     * an id exists and is inactive or has the situation "Bloqueada" in any letter case, and false
     * for an unknown account.
     */
    public Boolean comandaBloqueada(String numero) {
        String numeroEscapado = numero == null ? null : numero.replace("\\", "\\\\").replace("'", "''");
        Mesa m = (Mesa) SessaoController.defaultDao.mesaService.getByIDCustomQuery("Select * from mesa where numero_mesa = '" + numeroEscapado + "'", new Mesa());
        if (m != null && m.getId_mesa()!=null && (m.getInativo() || m.getSituacao().equalsIgnoreCase("Bloqueada"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the user cancels an account or weight prompt and false in every other
     * case, including when a warning was shown, so callers treat true only as "stop".
     */
    private boolean gravarPedido() {

        // With no account typed, the user is asked for one. An answer of "0" is turned into an
        // empty field and counts as a cancel.
        if (iptComanda.getText().isEmpty()) {
            iptComanda.setText(MetreMessage.dialogTextDecimal("Informe a comanda!", region).toString());
            if(iptComanda.getText() !=null && iptComanda.getText().equalsIgnoreCase("0")){
                iptComanda.setText("");
            }
            if (iptComanda.getText().isEmpty()) {
                return true;
            }
        }
        // A zero or negative account gets one more prompt, and again an answer of "0" is treated
        // as a cancel.
        if (Integer.parseInt(iptComanda.getText()) <= 0) {
            iptComanda.setText(MetreMessage.dialogTextDecimal("Informe uma comanda válida!", region).toString());
            if(iptComanda.getText() !=null && iptComanda.getText().equalsIgnoreCase("0")){
                iptComanda.setText("");
            }
            if (iptComanda.getText().isEmpty()) {
                return true;
            }
        }
        
        // A blocked account stops the flow after an alert and leaves the typed number in place.
        if (comandaBloqueada(iptComanda.getText())) {
            MetreMessage.dialogAlert("A comanda esta bloqueada!", region, null);
            return false;
        }

        // In connected mode the weighing waits until the scale has put a nonzero, stable reading
        // in iptPeso.
        if (SessaoController.iniBalancas.get("Balancas1", "balancaFisica").equals("1")
                && (iptPeso.getText().isEmpty() || iptPeso.getText().equals("0.000") || iptPeso.getText().equals("Estabilizando"))) {
            SessaoController.windowsMensagens.warn("Atenção", "Aguarde o peso estabilizar!");
            return false;
        }
        // The connected branch always returns false; the manual branch returns true only when the
        // weight prompt is cancelled.
        if (situacaoBalanca.equals(BalancaSituacao.CONECTADA.toString())) {
            capturarComBalancaConectada();
        } else if (capturarComBalancaDesconectada()) {
            return true;
        }
        return false;
    }

    /**
     * Manual weighing takes two passes. While iptPeso holds "0.000", "0" or a negative value, the
     * first pass prompts for the weight and shows the total and the pending panel. The next call
     * finds a nonzero weight and goes on to CriarPedido.
     */
    private boolean capturarComBalancaDesconectada() {
        if (iptPeso.getText().equals("0.000") || iptPeso.getText().equals("0") || iptPeso.getText().contains("-")) {
            BigDecimal peso = MetreMessage.dialogTextDecimal("Informe o peso em gramas.", region, iptComanda.getScene());
            if (peso == null) {
                return true;
            }
            // Values above 5 are taken as grams and converted to kilograms. For example, 350
            // becomes 0.3500 and 2.5 stays 2.5000. With a price of 40.00, the shown total is then
            // 0.35 × 40 = 14.00.
            peso = peso.setScale(4, RoundingMode.HALF_UP);
            if (peso.doubleValue() > 5) {
                peso = peso.divide(new BigDecimal(1000), 4, RoundingMode.HALF_UP);
            }
            iptPeso.setText(peso.toString());
            iptTotal.setText(OUtils.formataParaMoeda(peso.multiply(produtoCorrente.getPreco())));
            gridPendente.setVisible(true);
        } else {
            CriarPedido(produtoCorrente, new BigDecimal(iptPeso.getText()), iptComanda.getText());
        }
        return false;
    }

    /**
     * Hands the scale reading to CriarPedido for the current product and account, then refreshes
     * the history on the FX thread.
     */
    private void capturarComBalancaConectada() {
        if (iptComanda.getText() != null && Integer.parseInt(iptComanda.getText()) <= 0) {
            SessaoController.windowsMensagens.warn("Atenção", "Coloque o peso sobre a balança!");
            return;
        }
        if (iptPeso.getText().equals("0.000") || iptPeso.getText().equals("0")) {
            SessaoController.windowsMensagens.warn("Atenção", "Informe uma comanda válida!");
            return;
        }
        CriarPedido(produtoCorrente, new BigDecimal(iptPeso.getText()), iptComanda.getText());
        registrarPedidoBalanca();
        System.out.println("MULTIPESAGEM"+SessaoController.parametroEmpresaLogado.getMultipesagem_comanda());
        // When multipesagem_comanda is on, the account number stays in the field so the next
        // weighing goes to the same account.
        if(SessaoController.parametroEmpresaLogado.getMultipesagem_comanda()==false){
            iptComanda.setText("");
        }
            
        Platform.runLater(() -> {
            iptComanda.requestFocus();
            iptComanda.selectAll();
            carregarHistoricoUltimosPedidos();
        });
    }

    /**
     * Only interrupts the NFC polling thread.
     */
    @FXML
    private void abrirTelaCheckout(ActionEvent event) {
        
        threadNFC.interrupt();
    }

    /**
     * Asks for an account number and, if it is positive, puts it in the rapid field and validates
     * it. A null dialog result makes toString throw NullPointerException, which is swallowed, so
     * cancelling does nothing.
     */
    @FXML
    private void abreDialogComandaRapido(ActionEvent event) {
        try {
            String numeroComanda = MetreMessage.dialogNumber("Informe a comanda!", region, iptComanda.getScene()).toString();
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            if (new BigDecimal(numeroComanda).doubleValue() > 0) {
                iptContaRapida.setText(numeroComanda);
                enterContaRapida();
            } else {
                return;
            }
        } catch (NullPointerException ex) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts any integer except zero and then moves focus to the product field; a zero or
     * non-numeric value is cleared after an alert, and focus stays on the account field.
     */
    private void enterContaRapida() {
        Integer conta = null;

        try {
            conta = Integer.parseInt(iptContaRapida.getText());
            if (conta == 0) {
                MetreMessage.dialogAlert("A Conta não pode ter o número zero!", region, iptComanda.getScene().getWindow());
                iptContaRapida.setText("");
                iptContaRapida.requestFocus();
            } else {
                iptProdutoRapido.requestFocus();
            }

        } catch (Exception e) {
            MetreMessage.dialogAlert("Informe um número válido!", region, iptComanda.getScene().getWindow());
            iptContaRapida.setText("");
            iptContaRapida.requestFocus();
        }

    }

    @FXML
    private void onEnterContaRapida(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (iptContaRapida.getText().length() > 0) {
                System.out.println(iptComanda.getText());
                enterContaRapida();
            }
        }
    }

    /**
     * Clears the product and produtoAdicional first, because enterProdutoRapido looks a product up
     * only while produtoAdicional is null.
     */
    @FXML
    private void abreDialogProduto(ActionEvent event) {
        iptProdutoRapido.clear();
        produtoAdicional = null;
        try {
            String codigo = MetreMessage.dialogNumber("Informe o código!", region, iptComanda.getScene()).toString();
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            if (new BigDecimal(codigo).doubleValue() > 0) {
                iptProdutoRapido.setText(codigo);
                enterProdutoRapido();
            } else {
                return;
            }
        } catch (NullPointerException ex) {

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Backspace on an empty product field drops the chosen product and returns to the account
     * field; Enter looks the typed code up.
     */
    @FXML
    private void onEnterProdutoRapido(KeyEvent event) {
        if (event.getCode() == KeyCode.BACK_SPACE && iptProdutoRapido.getText().isEmpty()) {
            produtoAdicional = null;
            iptContaRapida.requestFocus();
            iptContaRapida.selectAll();
        }
        if (event.getCode() == KeyCode.ENTER) {
            enterProdutoRapido();
        }
    }

    /**
     * Backspace on an empty quantity field returns to the product field; Enter tries to register
     * the rapid item.
     */
    @FXML
    private void onEnterQntRapida(KeyEvent event) {
        if (event.getCode() == KeyCode.BACK_SPACE && iptQntRapida.getText().isEmpty()) {
            iptProdutoRapido.requestFocus();
            iptProdutoRapido.selectAll();
        }
        if (event.getCode() == KeyCode.ENTER) {
            System.out.println(iptComanda.getText());
            enterQntRapida();
        }
    }

    /**
     * Only proceeds once a product has been looked up; criarPedidoAdicional repeats the field
     * checks itself and shows a message for each one that fails.
     */
    private void enterQntRapida() {
        if (produtoAdicional != null && iptQntRapida.getText() != null && iptContaRapida.getText() != null) {
            try {
                criarPedidoAdicional();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers one rapid item on the account typed in iptContaRapida. It validates the fields,
     * resolves or creates the account and its order, builds and inserts the item, adds the item to
     * the order total and then prints it. Any exception ends in an error notification.
     */
    public void criarPedidoAdicional() {
        try {
            if (iptContaRapida.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o nº da conta!", region, iptComanda.getScene().getWindow());
                iptContaRapida.requestFocus();
                return;
            }
            if (produtoAdicional == null) {
                MetreMessage.dialogAlert("Informe o produto!", region, iptComanda.getScene().getWindow());
                iptProdutoRapido.requestFocus();
                iptProdutoRapido.clear();
                return;
            }
            if (iptQntRapida.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe a quantidade!", region, iptComanda.getScene().getWindow());
                iptQntRapida.requestFocus();
                iptQntRapida.selectAll();
                return;
            }
            // The quantity is parsed once here only as a check; it is parsed again below when it
            // is used.
            try {
                new BigDecimal(iptQntRapida.getText());
            } catch (Exception ee) {
                MetreMessage.dialogAlert("Informe uma quantidade válida!", region, iptComanda.getScene().getWindow());
                iptQntRapida.requestFocus();
                iptQntRapida.clear();
                return;
            }
            if (produtoAdicional.getId_produto() != null && iptQntRapida.getText() != null && !iptContaRapida.getText().isEmpty()) {
                // parseInt normalises the number, so "007" is looked up as "7", and an account
                // missing from the database is created on the spot.
                Mesa comanda = SessaoController.defaultDao.mesaDao.mesaPorNumero(Integer.parseInt(iptContaRapida.getText()) + "");
                System.out.println("Mesa: " + comanda);
                if (comanda == null) {
                    comanda = SessaoController.defaultDao.mesaDao.criarMesa(comanda, Integer.parseInt(iptContaRapida.getText()) + "");
                }
                System.out.println("Mesa: " + comanda);
                if (comanda.getInativo()) {
                    MessageBalanca("A Comanda " + comanda.getNumero_mesa() + " está desativada!");
                    comanda = new Mesa();
                    iptComanda.setText("");
                    iptComanda.requestFocus();
                    return;
                }

                try {

                    // "Recebendo" marks an account that is being paid; items cannot be added until
                    // it is reopened at the till.
                    if (comanda.getSituacao().equals("Recebendo")) {
                        MessageBalanca("A Conta de número " + iptContaRapida.getText() + " encontra-se fechada!\n"
                                + "Vá ao caixa para reabrí-la!");
                        iptComanda.setText("");
                        iptPeso.setText("0.000");
                        iptTotal.setText("R$ 0,00");
                        iptComanda.requestFocus();
                        return;
                    }

                } catch (NullPointerException e) {
                    comanda = new Mesa();
                    comanda.setInativo(false);
                    comanda = SessaoController.defaultDao.mesaDao.criarMesa(comanda, Integer.parseInt(iptContaRapida.getText()) + "");
                    System.out.println("Mesa: " + comanda);
                    System.out.println("Mesa: " + comanda);
                    if (comanda.getInativo()) {
                        MessageBalanca("A Comanda " + comanda.getNumero_mesa() + " está desativada!");
                        comanda = new Mesa();
                        iptComanda.setText("");
                        iptComanda.requestFocus();
                        return;
                    }
                }

                try {
                    // An account without a current order gets one opened with the value 1 and a
                    // label naming this screen and the machine IP.
                    if (comanda.getPedido_corrente() == null) {
                        comanda = SessaoController.defaultDao.mesaDao.abrirMesa(Integer.parseInt(iptContaRapida.getText()) + "", 1, "", "Desktop-PAF Nova Balança - "
                                + SessaoController.ipMaquina);
                        System.out.println("Mesa: " + comanda);
                        if (comanda.getInativo()) {
                            MessageBalanca("A Comanda " + comanda.getNumero_mesa() + " está desativada!");
                            comanda = new Mesa();
                            iptComanda.setText("");
                            iptComanda.requestFocus();
                            return;
                        }
                    }
                } catch (NullPointerException e) {
                    comanda = SessaoController.defaultDao.mesaDao.abrirMesa(Integer.parseInt(iptContaRapida.getText()) + "", 1, "", "Desktop-PAF Nova Balança "
                            + SessaoController.ipMaquina);
                    System.out.println("Mesa: " + comanda);
                    if (comanda.getInativo()) {
                        MessageBalanca("A Comanda " + comanda.getNumero_mesa() + " está desativada!");
                        comanda = new Mesa();
                        iptComanda.setText("");
                        iptComanda.requestFocus();
                        return;
                    }
                }
                BigDecimal qnt = new BigDecimal(iptQntRapida.getText());

                // A product with no tare is treated as having zero tare.
                BigDecimal tara = produtoAdicional.getTara_balanca() == null ? BigDecimal.ZERO : produtoAdicional.getTara_balanca();

                Pedido_item item = new Pedido_item();
                if (SessaoController.parametrosLocais.getSetor() != null) {
                    item.setId_setor(SessaoController.parametrosLocais.getSetor());
                }
                // Rapid items are marked as not weighed and are saved as "Registrado", unlike
                // weighed items, which start as "Pedido".
                item.setBalanca(false);
                item.setDt_pedido(new Date());
                item.setEvento(produtoAdicional.getEvento());
                // Uses the user's name, or the login when the name is null.
                item.setGarcon(SessaoController.garconCorrente.getNome() != null ? SessaoController.garconCorrente.getNome() : SessaoController.garconCorrente.getUsuario());
                item.setId_pedido(comanda.getPedido_corrente());
                item.setId_produto(produtoAdicional.getId_produto());
                item.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                item.setNome_produto(produtoAdicional.getDescricao());
                item.setPreco(produtoAdicional.getPreco());
                item.setProduto(produtoAdicional.getDescricao());
                // The tare is taken off unless the quantity is below it. With a tare of 0.5, a
                // quantity of 3 gives 2.5, but 0.2 stays 0.2 instead of going negative.
                item.setQuantidade((qnt.subtract(tara)));
                if (qnt.doubleValue() < tara.doubleValue()) {
                    item.setQuantidade(qnt);
                }
                item.setSituacao("Registrado");
                item.setTransferido(false);

                // Uses custo_medio when it is positive and custo otherwise.
                BigDecimal custo = produtoAdicional.getCusto_medio() != null && produtoAdicional.getCusto_medio().doubleValue() > 0 ? produtoAdicional.getCusto_medio() : produtoAdicional.getCusto();
                if (custo.doubleValue() > 0) {
                    custo = custo.multiply(item.getQuantidade());
                }
                item.setCusto(custo);
                item.setCusto_total(custo.multiply(item.getQuantidade()));

                item.setTotal(item.getQuantidade().multiply(item.getPreco()));

                // The service fee is the total times the company rate divided by 100, cut down to
                // 3 decimals. For example, a total of 20.00 at a rate of 10 gives 2.000.
                if (produtoAdicional.getIncide_taxa_servico()) {
                    item.setTaxa_servico_valor(item.getTotal()
                            .multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())
                            .divide(new BigDecimal(100), 3, RoundingMode.DOWN));
                    item.setIncide_taxa_servico(true);
                } else {
                    item.setTaxa_servico_valor(BigDecimal.ZERO);
                    item.setIncide_taxa_servico(Boolean.FALSE);
                }
                item.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
                item = (Pedido_item) SessaoController.defaultDao.pedidoItemService.insert(item);

                // The order total grows by the item total plus its fee, the account mirrors the
                // new total, and a "Livre" account becomes "Aberta".
                Pedido peddd = (Pedido) SessaoController.defaultDao.pedidoService.getByID(comanda.getPedido_corrente(), new Pedido());
                peddd.setTotal_pedido(peddd.getTotal_pedido().add(item.getTotal().add(item.getTaxa_servico_valor())));
                SessaoController.defaultDao.pedidoService.merge(peddd);
                comanda.setValor_total(peddd.getTotal_pedido());
                if (comanda.getSituacao().equals("Livre")) {
                    comanda.setSituacao("Aberta");
                }
                SessaoController.defaultDao.mesaService.merge(comanda);

                System.out.println("Mesa: " + comanda);
                produtoAdicional = new Produto();
                List<Pedido_item> itns = new ArrayList<>();
                itns.add(item);
                // Sends only the new item to the print destinations, using the rapid account
                // number as the label.
                this.listaDestinoImpressao(itns, "Registro", iptContaRapida.getText());
                Notifications.create().title("Informação!").text("Item adicionado!").showInformation();
                produtoAdicional = null;
                iptQntRapida.setText("");
                iptContaRapida.setText("");
                iptProdutoRapido.setText("");
                iptContaRapida.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Notifications.create().title("Erro!").text("Não conseguiu registrar o pedido!").showError();
        }
    }
    
    /**
     * Groups items by print destination and calls the printer service for the company's print
     * mode. Products whose destination is null, empty or "Não Imprimir"/"NAO IMPRIMIR" are left
     * out.
     */
    public void listaDestinoImpressao(List<Pedido_item> itensOrigem, String tipo, String mesa) {
        // With the comanda-style account setting and pedeNumeroMesa both on, a registration first
        // asks for the account number to print; a non-positive answer cancels the printing.
        if (tipo.equals("Registro") && (SessaoController.parametrosLocais.getMesa_comanda().equals("c") && SessaoController.parametrosLocais.getPedeNumeroMesa())) {
            mesa = MetreMessage.dialogNumber("Informe a conta!", region, iptComanda.getScene()).toString();
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            if (!(new BigDecimal(mesa).doubleValue() > 0)) {
                return;
            } 
        }
        List<Pedido_Impressao> prods = new ArrayList<>();
        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
        Collection<String> destinosSeparados = new HashSet<>();
        Produto produto = null;
        for (Pedido_item pi : itensOrigem) {
            produto = (Produto) SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            String impressaoDestino = produto.getImpressao_destino();
            if (impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.isEmpty() && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                // The fifth argument groups items inside a destination: subgroup id in mode AG,
                // family id in mode FA, and 1 in mode TJ and in any other mode.
                if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_familia(), produto.getImpressora_secundaria()));
                } else {
                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                }
            }
            // An empty destination string passes this check but was excluded above, so it produces
            // an empty group list.
            if (impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                destinosSeparados.add(impressaoDestino);
            }
            produto = null;
        }
        List<Pedido_Impressao> produtosSeparados = null;
        // Builds one list per distinct destination. The set is a HashSet, so the order of the
        // lists is not fixed.
        for (String s : destinosSeparados) {
            produtosSeparados = new ArrayList<>();
            for (Pedido_Impressao prod : prods) {
                if (s.equals(prod.getDestino())) {
                    produtosSeparados.add(prod);
                }
            }
            Lprods.add(produtosSeparados);
        }
        // Modes AG and FA both use grouped printing and IS prints items separately; a mode outside
        // TJ, AG, FA and IS prints nothing.
        if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
            servicePrinterBalanca.imprimirTudoJunto(Lprods, mesa, mesa, itensOrigem);
        } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
            servicePrinterBalanca.imprimirItensAgrupados(Lprods, mesa, mesa, itensOrigem);
        } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
            servicePrinterBalanca.imprimirItensAgrupados(Lprods, mesa, mesa, itensOrigem);
        } else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
            servicePrinterBalanca.imprimirItensSeparados(Lprods, mesa, mesa, itensOrigem);
        }
        // Besides clearing the local lists, this nulls the shared comanda field.
        prods.clear();
        Lprods.clear();
        destinosSeparados.clear();
        mesa = null;
        comanda = null;
    }

    /**
     * An empty field counts as 1, and the quantity never goes below 1.
     */
    @FXML
    private void subtrairRapido(MouseEvent event) {
        if (iptQntRapida.getText().isEmpty()) {
            iptQntRapida.setText("1");
        }
        Integer qnt = Integer.parseInt(iptQntRapida.getText());
        if (qnt > 1) {
            Integer result = qnt - 1;
            iptQntRapida.setText(result.toString());
        }

    }

    /**
     * An empty field counts as 1, so the first click shows 2.
     */
    @FXML
    private void addRapido(MouseEvent event) {
        if (iptQntRapida.getText().isEmpty()) {
            iptQntRapida.setText("1");
        }
        Integer qnt = Integer.parseInt(iptQntRapida.getText());
        Integer result = qnt + 1;
        iptQntRapida.setText(result.toString());
    }

    @FXML
    private void confirmarLancamentoRapido(ActionEvent event) {
        enterQntRapida();
    }

    /**
     * Lays the scale products out as rows of at most 4 buttons. restando counts the products not
     * yet placed in a finished row. With 10 products, rows close after 4 (6 left), after 8 (2
     * left) and then when the last row holds 2. With 3 products a single row of 3 is added. No
     * products gives no rows.
     */
    public void criarCardAtalhoProdutos() {
        List<Produto> produtosBalanca = SessaoController.defaultDao.produtoDao.listarBalancas();

        HBox linhar = criarLinha(new HBox(), 0);
        // idd never changes, so every row gets the id "0id".
        Integer idd = 0;
        int itensAdd = 0;
        int restando = produtosBalanca.size();
        for (Produto p : produtosBalanca) {
            Button b = criarButton(p);
            linhar.getChildren().add(b);
            itensAdd++;
            if (produtosBalanca.size() <= 4 && linhar.getChildren().size() == produtosBalanca.size()) {
                gridScroll.getChildren().add(linhar);
                linhar = criarLinha(new HBox(), idd);
            }
            if (produtosBalanca.size() > 4) {

                if (restando <= 4) {
                    if (linhar.getChildren().size() == restando) {
                        gridScroll.getChildren().add(linhar);
                        linhar = criarLinha(new HBox(), idd);
                        restando = restando - 4;
                    }
                } else {
                    if (linhar.getChildren().size() == 4) {
                        gridScroll.getChildren().add(linhar);
                        linhar = criarLinha(new HBox(), idd);
                        restando = restando - 4;
                    }
                }

            }

        }
    }

    /**
     * The HBox passed in is replaced by a new one; only the id argument is used.
     */
    private HBox criarLinha(HBox linhar, Integer id) {
        linhar = new HBox();
        linhar.setId(id + "id");
        linhar.setAlignment(Pos.CENTER);
        linhar.setPrefSize(800, 150);
        linhar.setMaxHeight(150);
        linhar.setSpacing(5);
        return linhar;
    }

    /**
     * The button text holds the description but only the graphic is shown.
     * mudarCorProdutoSelecionado finds the selected button by comparing that text, and it reads
     * the star as the first child of the first child of the graphic, so the order of children in
     * the final addAll must stay as it is.
     */
    private Button criarButton(Produto p) {
        Button button = new JFXButton(p.getDescricao());
        button.setAlignment(Pos.CENTER);
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        System.out.println("WIDHT: " + gridScroll.getWidth());
        // Width is a third of gridScroll's width at the time of the call.
        button.setPrefSize(gridScroll.getWidth() / 3, Double.MAX_VALUE);
        button.widthProperty().add(new SimpleDoubleProperty(gridScroll.getWidth() / 4));
        button.setFocusTraversable(false);
        button.setStyle("-fx-font-size: 13px; -fx-background-color:" + "#00B5FA");
        button.wrapTextProperty().setValue(true);
        button.setFocusTraversable(false);
        button.setWrapText(true);
        // Choosing a product stores it with its id copied into nombre, enables the right panel,
        // highlights the button and moves focus to the account field.
        button.setOnAction((ActionEvent event) -> {
            produtoCorrente = p;
            produtoCorrente.setNombre(p.getId_produto().toString());
            rightLigth.setDisable(false);
            mudarCorProdutoSelecionado();
            lblProdutoAtual.setText(p.getDescricao());
            iptComanda.requestFocus();
        });
        VBox conteudo = new VBox();
        conteudo.setAlignment(Pos.CENTER);
        VBox.setVgrow(button, Priority.NEVER);
        Label preco = new Label(OUtils.formataParaMoeda(p.getPreco()));
        preco.setStyle("-fx-font-size:10px;-fx-text-fill:white;-fx-padding:0px 10px 0px 10px;");
        VBox hPreco = new VBox(preco);
        hPreco.setAlignment(Pos.TOP_RIGHT);
        Label descricao = new Label(p.getDescricao());
        descricao.setStyle("-fx-font-size:13px;-fx-text-fill:white;-fx-font-weight: bold; ");
        descricao.setWrapText(true);
        VBox hDescricao = new VBox(descricao);
        hDescricao.setAlignment(Pos.CENTER);
        hDescricao.setPrefHeight(70);
        VBox.setVgrow(conteudo, Priority.ALWAYS);
        // Assumes every scale product has a tare value, since toString is called on it directly.
        Label tara = new Label("Tara: " + p.getTara_balanca().toString());
        tara.setStyle("-fx-font-size:10px;-fx-text-fill:white;-fx-padding:0px 10px 0px 10px;");
        VBox hTara = new VBox(tara);
        hTara.setAlignment(Pos.BOTTOM_RIGHT);
        HBox icon = new HBox();
        FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.STAR);
        check.setFill(Paint.valueOf("FFF"));
        check.setVisible(false);
        icon.getChildren().add(check);
        icon.setAlignment(Pos.CENTER);
        conteudo.getChildren().addAll(icon, hPreco, hDescricao, hTara);
        button.setGraphic(conteudo);
        return button;
        
    }

    /**
     * Saves itensComanda on comanda through pedidoDao, and notifies the open checkout if there is
     * one. On any exception it shows an error and returns null, which imprimePesoBalanca then
     * receives as the order.
     */
    private Pedido registrarPedidoBalanca() {
        try {
            Pedido p = SessaoController.defaultDao.pedidoDao.registrarItens(itensComanda, comanda);
            new WindowsMessage().info("Informação", "Pedido Registrado!");
            if (checkoutAberto) {
                check.notificar(p);
            }
            return p;
        } catch (Exception e) {
            new WindowsMessage().error("Erro", "Pedido não registrado!");
        }
        return null;
    }

    /**
     * Builds a weighed item for the product and account. The account number is normalised with
     * parseInt, so "0012" becomes "12", and a non-numeric value throws.
     */
    public void CriarPedido(Produto produto, BigDecimal qnt, String numeroComanda) {
        numeroComanda = Integer.parseInt(numeroComanda) + "";
        // Weights below 0.01 are rejected, including 0 and negative values.
        if (qnt.doubleValue() < 0.01) {
            MetreMessage.dialogAlert("O Valor é necessário ser maior que zero!", region, iptComanda.getScene().getWindow());
            iptComanda.requestFocus();
            return;
        }

        comanda = SessaoController.defaultDao.mesaDao.mesaPorNumero(numeroComanda);
        if (comanda == null) {
            comanda = SessaoController.defaultDao.mesaDao.criarMesa(comanda, numeroComanda);
        }
        // With automatic registration on, the weight, total and history table are cleared at this
        // point, before the account checks below.
        if (SessaoController.parametroEmpresaLogado.getRegistra_pesagem_automaticamente()) {
            iptPeso.setText("0.000");
            iptTotal.setText("R$ 0,00");
            itensHistorico.clear();
            btlHistorico.setItems(itensHistorico);
        }
        if (comanda.getInativo()) {
            MessageBalanca("A Comanda " + comanda.getNumero_mesa() + " está desativada!");
            resetCampos();
            return;
        }

        if (comanda.getSituacao().equals("Recebendo")) {
            MetreMessage.dialogAlert("A Conta de número " + iptComanda.getText() + " encontra-se fechada!\n"
                    + "Vá ao caixa para reabrí-la!", region, iptComanda.getScene().getWindow());
            resetCampos();
            return;
        }

        try {
            // Opens an order when the account has none. A NullPointerException from the check, for
            // example a null account from criarMesa, also goes straight to abrirMesa.
            if (comanda.getPedido_corrente() == null) {
                comanda = SessaoController.defaultDao.mesaDao.abrirMesa(numeroComanda, 1, "", "Desktop-PAF Nova Balança - "
                        + SessaoController.ipMaquina);
            }
        } catch (NullPointerException e) {
            comanda = SessaoController.defaultDao.mesaDao.abrirMesa(numeroComanda, 1, "", "Desktop-PAF Nova Balança - "
                    + SessaoController.ipMaquina);

        }
        item = new Pedido_item();
        if (SessaoController.parametrosLocais.getSetor() != null) {
            item.setId_setor(SessaoController.parametrosLocais.getSetor());
        }

        BigDecimal tara = produto.getTara_balanca() == null ? BigDecimal.ZERO : produto.getTara_balanca();

        item.setBalanca(true);
        item.setDt_pedido(new Date());
        item.setEvento(produto.getEvento());
        item.setGarcon(SessaoController.garconCorrente.getNome() != null ? SessaoController.garconCorrente.getNome() : SessaoController.garconCorrente.getUsuario());
        item.setId_pedido(comanda.getPedido_corrente());
        item.setId_produto(produto.getId_produto());
        item.setId_usuario(SessaoController.garconCorrente.getId_usuario());
        item.setNome_produto(produto.getDescricao());
        item.setPreco(produto.getPreco());
        item.setProduto(produto.getDescricao());
        // The tare is subtracted unless the weight is below it, in which case the raw weight is
        // kept, as in criarPedidoAdicional.
        item.setQuantidade(qnt.subtract(tara));
        if (qnt.doubleValue() < tara.doubleValue()) {
            item.setQuantidade(qnt);
        }
        item.setSituacao("Pedido");
        item.setTransferido(false);

        BigDecimal custo = BigDecimal.ZERO;
        try {
            custo = produto.getCusto_medio() != null && produto.getCusto_medio().doubleValue() > 0 ? produto.getCusto_medio() : produto.getCusto();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (custo.doubleValue() > 0) {
            custo = custo.multiply(item.getQuantidade());
        }
        item.setCusto(custo);
        item.setCusto_total(custo.multiply(item.getQuantidade()));

        // Rounds to 2 decimals, half-even when tipoVendaECF is "A" and toward zero otherwise. For
        // example, 0.347 kg × 39.90 = 13.8453 becomes 13.85 with "A" and 13.84 otherwise.
        item.setTotal(item.getPreco().multiply(item.getQuantidade()).setScale(2, SessaoController.parametrosLocais.getTipoVendaECF().equals("A") ? RoundingMode.HALF_EVEN : RoundingMode.DOWN));

        if (produto.getIncide_taxa_servico()) {
            item.setTaxa_servico_valor(item.getTotal()
                    .multiply(SessaoController.parametroEmpresaLogado.getTaxa_servico())
                    .divide(new BigDecimal(100), 3, RoundingMode.DOWN));
            item.setIncide_taxa_servico(true);
        } else {
            item.setTaxa_servico_valor(BigDecimal.ZERO);
            item.setIncide_taxa_servico(false);
        }
        item.setPreco_fixo(produto.getPreco_fixo());
        // A fixed-price product keeps the net weight only in quantidade_balanca and in the
        // message, and it is charged once: 0.420 kg of a 25.00 item gives a quantity of 1 and a
        // total of 25.00. The service fee above was already computed from the weight-based total.
        if (produto.getPreco_fixo()) {
            item.setQuantidade_balanca(item.getQuantidade());
            item.setMensagem("Peso capturado " + item.getQuantidade_balanca());
            item.setTotal(item.getPreco());
            item.setQuantidade(BigDecimal.ONE);
        }

        itensComanda.add(item);

        // With a group configured, the modal opens and the order stays pending. The listener is
        // added after set(true), so only the later change to false reaches it; it removes itself
        // so it runs once for this weighing, attaches any itemShortcut to the current order and
        // finalizes.
        if (grupoAtendimentoCorrente != null && grupoAtendimentoCorrente.getId_grupo_atendimento() != null) {  
            adicionalOpened.set(true);
            adicionalOpened.addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> obs, Boolean wasOpened, Boolean isNowOpened) {
                    if (!isNowOpened) {
                        // finaliza uma única vez por pedido
                        adicionalOpened.removeListener(this);
                        if (itemShortcut != null) {
                            itemShortcut.setId_pedido(comanda.getPedido_corrente());
                            itensComanda.add(itemShortcut);
                        }
                        finalizarPedido();
                    }
                }
            });
        } else {
            finalizarPedido();
        }

    }

    /**
     * Expects at least one entry in itensComanda, because get(0) throws on an empty list; both
     * callers add an item first.
     */
    private void finalizarPedido() {
        itensComanda.get(0).getHash();
        Pedido ped = registrarPedidoBalanca();
        if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_balanca()) {
            // The receipt uses the static item from the last CriarPedido call and the order
            // returned by registrarPedidoBalanca.
            imprimePesoBalanca(item, ped);
        }
        gridPendente.setVisible(false);
        iptPeso.setText("0.000");
        iptTotal.setText("R$ 0,00");
        if (!SessaoController.parametroEmpresaLogado.getMultipesagem_comanda()) {
            iptComanda.setText("");
        }
        iptComanda.requestFocus();
        iptComanda.selectAll();
        carregarHistoricoUltimosPedidos();
    }

    private void resetCampos() {
        iptComanda.setText("");
        iptPeso.setText("0.000");
        iptTotal.setText("R$ 0,00");
        iptComanda.requestFocus();
    }

    /**
     * Printer type "1" gets a plain-text receipt sent straight to the printer, followed by 8 line
     * feeds before the cut. Any other type fills a report with the IMPRESSAO_BALANCA layout. Any
     * failure shows an alert and is logged.
     */
    private void imprimePesoBalanca(Pedido_item item, Pedido p) {
        try {
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                StringBuilder sb = new StringBuilder();

                sb.append("==========================================");
                sb.append(SessaoController.empresaLogada.getNome_fantasia()).append("\n");
                sb.append("Comanda: ").append(comanda.getNumero_mesa()).append("\n");
                sb.append("------------------------------------------");
                sb.append("Produto                     Kg    Preço   Total").append("\n");
                sb.append("------------------------------------------");
                // The columns are padded to 25, 7, 8 and 8 characters to line up under the header,
                // and the date and time are padded to 34.
                sb.append(Util.completaComEspacos(item.getProduto(), 25, 'D'));
                sb.append(Util.completaComEspacos(item.getQuantidade().toString(), 7, 'E'));
                sb.append(Util.completaComEspacos(Util.formataNumero(item.getPreco()), 8, 'E'));
                sb.append(Util.completaComEspacos(Util.formataNumero(item.getTotal()), 8, 'E')).append("\n");
                sb.append("==========================================");
                sb.append(Util.completaComEspacos(Util.getDataHora(new Date()), 34, 'E'));

                for (int i = 0; i < 8; i++) {
                    sb.append("\n");
                }
                RelatorioUtil.printDestination(sb.toString(), SessaoController.impressoraPadrao.getImpressora());
                RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
            } else {

                Map parametros = new HashMap<>();
                // The tare is read again from the database, so the gross weight is net plus tare;
                // a net 0.350 with a tare of 0.050 prints a gross of 0.400.
                BigDecimal tara = (BigDecimal) SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select tara_balanca from produto where id_produto = " + item.getId_produto());

                parametros.put("nomeEmpresa", SessaoController.empresaLogada.getNome_fantasia());
                parametros.put("numeroComanda", comanda.getNumero_mesa());
                parametros.put("produto", item.getProduto());
                parametros.put("bruto", item.getQuantidade().add(tara));
                parametros.put("tara", tara);
                parametros.put("liquido", item.getQuantidade());
                parametros.put("preco", item.getPreco());
                parametros.put("total", item.getTotal());
                parametros.put("total", item.getTotal());
                parametros.put("idPedido", item.getId_pedido().toString());
                parametros.put("idPedidoItem", item.getId_pedido_item().toString());
                parametros.put("dtRegistro", item.getDt_pedido());
                parametros.put("imprimeDetalhado", SessaoController.parametroEmpresaLogado.getImprime_peso_detalhado());

                RelatorioUtil.imprimirDestino(parametros,
                        SessaoController.impressoraPadrao.getImpressora(),
                        Impressoes.IMPRESSAO_BALANCA.getPath());
            }
        } catch (Exception e) {
            MetreMessage.dialogAlert("Erro ao imprimir a pesagem da balança!", region, iptComanda.getScene().getWindow());
            System.out.println("IS FOCUSES: " + iptComanda.isFocused());
            iptComanda.getScene().getWindow().requestFocus();
            LogUtils.error(e);
        }
    }

    /**
     * Marks the button whose text equals the current product's description with a visible star and
     * a darker colour, and resets every other button. Two products with the same description are
     * both marked.
     */
    public void mudarCorProdutoSelecionado() {
        gridScroll.getChildren().forEach((linha) -> {
            HBox line = (HBox) linha;
            line.getChildren().stream()
                    .filter((n) -> (n instanceof Button))
                    .map((n) -> (Button) n)
                    .forEach((b) -> {
                        if (b.getText().equals(produtoCorrente.getDescricao())) {
                            VBox icon = (VBox) b.getGraphic();
                            HBox hicon = (HBox) icon.getChildren().get(0);
                            FontAwesomeIconView star = (FontAwesomeIconView) hicon.getChildren().get(0);
                            star.setVisible(true);
                            b.setStyle("-fx-background-color: #186ba0");
                            // This return only ends the lambda for this button; the loop goes on
                            // to the remaining buttons.
                            return;

                        } else {
                            VBox icon = (VBox) b.getGraphic();
                            HBox hicon = (HBox) icon.getChildren().get(0);
                            FontAwesomeIconView star = (FontAwesomeIconView) hicon.getChildren().get(0);
                            star.setVisible(false);
                            b.setStyle("-fx-background-color: #00B5FA");
                        }
                    });
        });
    }

    /**
     * Looks a product up only while produtoAdicional is null, so once a product is chosen, Enter
     * does nothing until the field is emptied or the product is cleared.
     */
    private void enterProdutoRapido() throws NumberFormatException {
        if (iptProdutoRapido.getText().isEmpty()) {
            produtoAdicional = null;
        }
        if (produtoAdicional == null) {
            // When dv_balanca is missing, "2" is written into the session's company parameters and
            // used as the barcode prefix from then on.
            if (SessaoController.parametroEmpresaLogado.getDv_balanca() == null) {
                SessaoController.parametroEmpresaLogado.setDv_balanca("2");
            }
            if (iptProdutoRapido.getText() == null) {
                consultaProdutoPorCodigo();

            } else if (iptProdutoRapido.getText().startsWith(SessaoController.parametroEmpresaLogado.getDv_balanca())
                    && iptProdutoRapido.getText().length() >= 9) {
                criarPedidoPorConsultaCodigoBarras();
            } else {
                try {
                    consultaProdutoPorCodigo();
                } catch (Exception e) {
                    MetreMessage.dialogAlert("Produto não encontrado!", region, iptComanda.getScene().getWindow());
                    iptProdutoRapido.selectAll();
                }
            }
        }
    }

    /**
     * With text, it looks the product up by internal code and, when found, shows the description
     * with a quantity of 1. With an empty field, it opens the product search window after pointing
     * the search controller's static references at this controller only.
     */
    private void consultaProdutoPorCodigo() throws NumberFormatException {
        if (!iptProdutoRapido.getText().isEmpty()) {
            String codigo = iptProdutoRapido.getText();
            produtoAdicional = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codigo);
            if (produtoAdicional == null) {
                MetreMessage.dialogAlert("Produto não encontrado!", region, iptComanda.getScene().getWindow());
                iptProdutoRapido.setText("");
            } else {
                iptProdutoRapido.setText(produtoAdicional.getDescricao());
                iptQntRapida.setText("1");
                iptQntRapida.requestFocus();
                iptQntRapida.selectAll();
            }
        } else {
            ConsultaProdutoController.novabalancaController = this;
            ConsultaProdutoController.balcaoController = null;
            ConsultaProdutoController.homeController = null;
            Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptProdutoRapido.getScene().getWindow());
            AppControllerController.consultaProdutoController.init();
        }
    }

    /**
     * Sets the product from outside this class and moves focus to the quantity field; it does not
     * fill in a quantity.
     */
    public void setProdutoAdicional(Produto produto) {
        produtoAdicional = produto;
        iptProdutoRapido.setText(produtoAdicional.getDescricao());
        iptQntRapida.requestFocus();

    }

    /**
     * Loads up to 50 scale items with the situation 'Registrado' from orders opened since
     * yesterday, newest first. The account number is aliased to observacao so colComanda can show
     * it. The query uses MySQL's date_sub and curdate.
     */
    public void carregarHistoricoUltimosPedidos() {
        itensHistorico.clear();
        itensHistorico.addAll(SessaoController.defaultDao.pedidoItemService.customSelect("Select "
                + "m.numero_mesa observacao, pi.produto, pi.quantidade, pi.total from pedido_item pi, pedido p, mesa m " + " where pi.id_pedido = p.id_pedido and pi.balanca =1 "
                + "and pi.situacao = 'Registrado' AND p.dt_abertura >= date_sub(curdate(),INTERVAL 1 DAY) and m.id_mesa = p.id_mesa order by pi.id_pedido_item desc limit 50",
                new Pedido_item()));
        System.out.println("SIZE: "+itensHistorico.size());
        btlHistorico.setItems(itensHistorico);
        btlHistorico.getSelectionModel().selectFirst();

    }

    /**
     * colComanda reads observacao, which the history query fills with the account number rather
     * than a note.
     */
    public void startColuns() {
        colComanda.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, String> param) -> new SimpleStringProperty(param.getValue().getObservacao()));
        colProduto.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, String> param) -> new SimpleStringProperty(param.getValue().getProduto()));
        colQnt.setCellValueFactory(new PropertyValueFactory<>("quantidade"));
        colTotal.setCellValueFactory((TableColumn.CellDataFeatures<Pedido_item, String> param) -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getTotal())));
        carregarHistoricoUltimosPedidos();
    }

    /**
     * Reads the product code and quantity from a scale barcode. With
     * quantidade_digito_codigo_balanca = 4, the barcode "212340250" gives the code "1234" and the
     * rest "0250".
     */
    public void criarPedidoPorConsultaCodigoBarras() throws NumberFormatException {
        String codBarra = iptProdutoRapido.getText();
        String codigo = codBarra.substring(
                1,
                SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca() + 1);

        Integer cod = Integer.parseInt(codigo);
        Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(cod.toString());
        Unidade und = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());
        BigDecimal quantidade = new BigDecimal(BigInteger.ZERO);
        // For Kg or gr units, or for products sold in fractions, a decimal point is placed after
        // the first digit of the rest, so "0250" becomes 0.250.
        if (und.getNome().equalsIgnoreCase("Kg") || und.getNome().equalsIgnoreCase("gr") || produto.getPermite_venda_fracionada()) {
            String qnt = codBarra.substring(SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca()
                    + 1, codBarra.length());
            qnt = qnt.substring(0, 1) + "." + qnt.substring(1, qnt.length());
            quantidade = new BigDecimal(qnt, MathContext.DECIMAL128);
            iptProdutoRapido.setText(cod.toString());
            // Capture mode "0" uses the value as the quantity. Otherwise the value is treated as a
            // price and turned into a quantity: 0.250 × 100 ÷ 10.00 = 2.50.
            if (SessaoController.parametroEmpresaLogado.getForma_captura_balanca().equals("0")) {
                iptQntRapida.setText(quantidade.toString());
            } else {
                BigDecimal preco = produto.getPreco();
                quantidade = quantidade.multiply(new BigDecimal(100)).divide(preco, 2, RoundingMode.HALF_UP);
                iptQntRapida.setText(quantidade.toString());
            }

        } else {

            // Other units read the rest as a whole number, so "0250" becomes 250.
            String qnt = codBarra.substring(SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca()
                    + 1, codBarra.length());
            Integer qntInteiro = Integer.parseInt(qnt);
            iptQntRapida.setText(qntInteiro.toString());
            quantidade = new BigDecimal(qntInteiro);
        }

    }

    /**
     * Queues the alert on the FX thread, so it can be called from any thread; the alert appears
     * after the caller returns.
     */
    public void MessageBalanca(String msg) {
        Platform.runLater(() -> {
            MetreMessage.dialogAlert(msg, region, iptComanda.getScene().getWindow());
        });
    }

    /**
     * On the first call, starts a daemon thread that polls for a card number every 1000 ms. Each
     * number read triggers an account lookup on the FX thread, and a known account's number is put
     * in iptComanda. Later calls resume the existing thread.
     */
    private void ativaVerificacaoCartaoNFC() {
        if (threadNFC == null) {
            Task task = new Task<Void>() {
                @Override
                public Void call() throws Exception {
                    while (true) {
                        Integer numero = CardNfcUtils.readCardNumber();
                        if (numero != null) {
                            Platform.runLater(() -> {
                                System.out.println("Número RF ID: " + numero);

                                Mesa mesa = SessaoController.defaultDao.mesaDao.mesaPorNumero(numero.toString());
                                if (mesa != null) {
                                    iptComanda.requestFocus();
                                    iptComanda.selectAll();
                                    iptComanda.setText(mesa.getNumero_mesa());

                                }
                            });

                        }
                        // Interrupting the thread during this sleep throws InterruptedException,
                        // which ends call() and stops the polling.
                        Thread.sleep(1000);
                    }
                }
            };
            threadNFC = new Thread(task);
            threadNFC.setName("Thread de Cartões NFC");
            threadNFC.setDaemon(true);
            threadNFC.start();

            System.out.println("Startei a verificação de cartão!");
        } else {
            System.out.println("Retornei a verificação de cartão!");
            threadNFC.resume();
        }
    }
//Grupos de atendimento
    public void criarCard() {
        // Builds one group card per session group, two per row, with a final row for an odd last
        // card: 5 groups give rows of 2, 2 and 1.
        List<HBox> rows = new ArrayList<>();
        List<GrupoAtendimentoBalancaCard> linha = new ArrayList<>();
        int qntCards = 0;
        for (Grupo_atendimento gas : SessaoController.grupoAtendimento) {
            GrupoAtendimentoBalancaCard card = new GrupoAtendimentoBalancaCard(gas, listaGrupos, iniGrupo, this);
            listaGrupos.add(card);
            linha.add(card);
            qntCards++;
            if (qntCards == 2) {
                HBox row = new HBox();
                row.setSpacing(5);
                row.getChildren().addAll(linha);
                rows.add(row);
                qntCards = 0;
                linha = new ArrayList<>();
            }
        }

        if (!linha.isEmpty()) {
            HBox row = new HBox();
            row.getChildren().addAll(linha);
            row.setSpacing(5);
            rows.add(row);
        }
        contentGrupos.getChildren().addAll(rows);
    }

    /**
     * Calls Util.verificaSeExiste on the ini path before opening it. If grupo in the Geral section
     * is missing or cannot be read, grupoAtendimentoCorrente and the product grid keep their
     * previous values.
     */
    public void loadIni() {
        Util.verificaSeExiste(ControllerUtils.DIR_SISTEMA + "Balanca-Configuracao.ini");
        File ini = new File(ControllerUtils.DIR_SISTEMA + "Balanca-Configuracao.ini");
        try {
            if (ini.exists()) {
                iniGrupo = new Ini(ini);
                Integer idGrupo = null;
                try {
                    idGrupo = (Integer) iniGrupo.get("Geral", "grupo", Integer.class);
                    if (idGrupo != null) {
                        grupoAtendimentoCorrente = (Grupo_atendimento) SessaoController.defaultDao.grupoAtendimentoService.getByID(idGrupo, new Grupo_atendimento());
                        loadProdutos();
                    }
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always clears the grid, and refills it only when a group with an id is set, three
     * ProdutoCards per row: 7 products give rows of 3, 3 and 1.
     */
    public void loadProdutos() {
        gridProdutosAutoAtendimento.getChildren().clear();
        if (grupoAtendimentoCorrente != null && grupoAtendimentoCorrente.getId_grupo_atendimento() != null) {
            groupName.setText(grupoAtendimentoCorrente.getDescricao_grupo());

            //Adicionando Produtos ao card
            produtosDoGrupo = SessaoController.defaultDao.produtoDao.listarProdutos(grupoAtendimentoCorrente);
            List<HBox> rows = new ArrayList<>();
            List<ProdutoCard> linha = new ArrayList<>();
            int qntCards = 0;
            for (Produto produto : produtosDoGrupo) {
                ProdutoCard card = new ProdutoCard(produto, this);
                
                linha.add(card);
                qntCards++;
                if (qntCards == 3) {
                    HBox row = new HBox();
                    row.setSpacing(5);
                    row.getChildren().addAll(linha);
                    rows.add(row);
                    qntCards = 0;
                    linha = new ArrayList<>();
                }
            }

            if (!linha.isEmpty()) {
                HBox row = new HBox();
                row.getChildren().addAll(linha);
                row.setSpacing(5);
                rows.add(row);
            }
            gridProdutosAutoAtendimento.getChildren().addAll(rows);
        }

    }

    /**
     * Setting the flag to false fires the listener added in CriarPedido, which finalizes the
     * pending weighing.
     */
    @FXML
    public void closeNovaBalanca(ActionEvent ae) {
        adicionalOpened.set(false);
    }

    /**
     * Switches balancaFisica in the session ini between 1 and 0 after the user confirms, then
     * leaves the screen, because initialize reads that key only when the screen opens.
     */
    @FXML
    private void desativarBalanca() {
        if(SessaoController.iniBalancas.get("Balancas1", "balancaFisica").equals("1")){
            if(MetreMessage.dialogConfirm("Desativar Balança", "Deseja desativar a balança conectada?", null, null,"Sim", "Não")){
                SessaoController.iniBalancas.put("Balancas1", "balancaFisica", 0);
                MetreMessage.dialogAlert("Por Favor, Entre novamente na tela de Self Service", null, null);
                Modulo.toHome2();
            }
        }else{
            if(MetreMessage.dialogConfirm("Ativar Balança", "Deseja ativar a balança conectada?", null, null,"Sim", "Não")){
                SessaoController.iniBalancas.put("Balancas1", "balancaFisica", 1);
                MetreMessage.dialogAlert("Por Favor, Entre novamente na tela de Self Service", null, null);
                Modulo.toHome2();
            }
        }
    }
}
