/*
 * JavaFX controller for the account-closing screen: it loads the current order of a table, counter
 * or delivery sale, shows its items, totals and receipts, and starts payments and reversals.
 * acaoRecebimento, reached from a form button or an F1–F8 key, hands the order, the table and this
 * controller to a payment dialog through static fields and sets recebimentoEmAndamento. Receber
 * builds a Pedido_recebimento and recebeMesa stores it and posts cash and card entries. Once the
 * order is paid, recebeMesa finalizes it, may emit an NFC-e, frees the table and may copy the sale
 * to a second database. Loading runs initialize, start, init, then loadLabels.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.Pojo.NFCe.ParametrosNFCe;
import com.obdanix.ECF.Pojo.NFCe.TipoEmissao;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_cartao;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.controller.external.CaixaAcrescimoController;
import com.obdanix.controller.external.CaixaDescontoController;
import com.obdanix.controller.external.CaixaCouvertController;
import com.obdanix.controller.external.CaixaTaxaEntregaController;
import com.obdanix.controller.external.CaixaTaxaServicoController;
import com.obdanix.controller.recebimento.AdministradoraCartaoController;
import com.obdanix.controller.recebimento.CaixaRecebimentoController;
import com.obdanix.controller.recebimento.ChequeController;
import com.obdanix.controller.recebimento.ColaboradorController;
import com.obdanix.controller.recebimento.CortesiaController;
import com.obdanix.controller.recebimento.NotinhaController;
import com.obdanix.controller.recebimento.RecebimentoCreditoController;
import com.obdanix.controller.recebimento.RecebimentoCustomController;
import com.obdanix.controller.recebimento.RecebimentoTEFController;
import com.obdanix.controller.recebimento.ShipayPixController;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.TefUtil;
import com.obdanix.paf.util.AppQuitacaoUtil;
import com.obdanix.paf.util.GavetaUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.WindowsMessage;
import com.obdanix.pojo.SenhaBalcao;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.view.FechamentoContaEstoqueAnother;
import com.obdanix.dao.PedidoDao;
import com.obdanix.service.AdiantamentoService;
import com.obdanix.service.ComprovantesGenerator;
import com.obdanix.service.PedidoService;
import com.obdanix.nfce.NFCEUtil;
import com.obdanix.test.StringUtils;
import com.rallato.ws.ErroDTO;
import com.rallato.pix.ShypayRefund;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.ClientMetre;
import com.rallato.controllers.components.ColunaProduto;
import com.rallato.controllers.components.ColunaTotal;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Date;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.ArrayList;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.awt.print.PrinterException;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.ContentDisplay;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.ini4j.Ini;
import kong.unirest.json.JSONObject;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import net.sf.jasperreports.engine.JRException;

/**
 * Most cross-screen state lives in static fields here and in SessaoController, so every instance
 * shares it. initialize publishes the live instance through
 * AppControllerController.fechamentoContaController so other screens can reach it.
 */
public class FechamentoContaController implements Initializable {

    final static Logger logger = LogManager.getLogger(FechamentoContaController.class.getName());
    /**
     * Static handle that recebeMesa resets to null once a receipt has been stored. Nothing in this
     * class starts a thread through it.
     */
    public static Thread threadLoading;

    /**
     * Table being closed. init copies it from SessaoController.mesaCorrente, and it is handed to
     * each payment dialog, to cancelarPedido and to finalizarConta.
     */
    public Mesa mesaReceber;
    /**
     * Working copy of the order. init and acaoRecebimento reload it from the database and
     * recebeMesa replaces it, so checks and totals see the stored situação and values rather than
     * an old object.
     */
    public Pedido pedido;
    /**
     * Client of the order, resolved in init. When the order has no id_cliente it falls back to
     * SessaoController.consumidorFinal, and the order takes that client's id.
     */
    public Cliente cliente;
    /**
     * Backs tblItens and the total calculations. init fills it with only the items whose quantity
     * is above zero, sorted by getProduto.
     */
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
    /**
     * Helper instance used to call ItensMontagensRegistradosCancelados in init.
     */
    Pedido_item pi = new Pedido_item();

    /**
     * Flag read by carregarDadosParaCliente after a client is chosen: "1" reopens the Notinha
     * dialog, "2" the cheque dialog, and any other value opens nothing. selecionarCliente clears
     * it and the cheque branch of acaoRecebimento sets "2".
     */
    public String situacao = "";
    /**
     * Last form picked through a payment button. Receber's "V" branch reads its plan of accounts
     * for the expense record.
     */
    public Forma_quitacao forma;
    /**
     * Nothing in this class assigns it. Receber's card branch serializes it into the receipt when
     * it is set, and stores a zero taxa_desagio when it is null.
     */
    public static Resultado resultado;
    /**
     * Counter-screen controller shared by all instances. finalizarPedido treats a non-null value
     * as a counter or delivery sale and clears it while navigating.
     */
    public static PedidoBalcaoController balcaoController;

    public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
    public ObservableList<Transferencia> transferencias = FXCollections.observableArrayList();
    public ObservableList<Pedido_recebimento_pix> recebimentospix = FXCollections.observableArrayList();

    SenhaBalcao sb = new SenhaBalcao();

    /**
     * Stock writer for the local database. start creates it, and lancarCaixa recreates it if it is
     * still null when an order closes.
     */
    FechamentoContaEstoqueAnother ffv;

    /**
     * Owner window passed to the dialogs this screen opens.
     */
    public Window window;
    /**
     * Debounce for onAtalhoPressionado. The first handled shortcut sets it to true, and the
     * handler checks it before anything else, so once it is set, later F-key presses on this
     * instance do nothing.
     */
    private boolean spamming = false;

    boolean requequerCPFCPNJConsumidorFinal = false;
    public Map cgccpf;
    /**
     * Parses adiantamento_json in lancarCaixa and estornarMovimentoCreditoContasReceber. Dates
     * inside that JSON must follow this pattern or fromJson fails on them.
     */
    public Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

    @FXML
    private TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    private TableColumn<Pedido_item, VBox> colTotal;
    /**
     * Item table of the order, bound to itens in init with ColunaProduto and ColunaTotal cells.
     */
    @FXML
    public TableView<Pedido_item> tblItens;
    @FXML
    private AnchorPane conteudo;
    @FXML
    public JFXButton btnCatraca;
    /**
     * Filled by carregarFormasRecebimento with one button per cached payment form. init disables
     * it when the order shows more received than its total.
     */
    @FXML
    private GridPane idGridMeiosPagamentos;
    @FXML
    private Button btnConta;
    @FXML
    private Button btnCliente;
    @FXML
    private Button btnAtendente;
    @FXML
    private Button btnTaxaEntrega;
    @FXML
    private Button btnAdiantamento;
    @FXML
    private Button btnViajante;
    @FXML
    private Button btnReceberPorItem;
    @FXML
    private Button btnIdentificado;
    @FXML
    private Button btnAlterarPedido;
    @FXML
    private Button btnTaxaServico;

    @FXML
    private Button btnCouvert;
    @FXML
    private Text lblTotalProdutos;
    @FXML
    private Text lblTotalDesconto;
    @FXML
    private Text lblTaxaServicoPercentual;
    @FXML
    private Text lblTotalAcrescimo;
    @FXML
    private Text lblQntPessoas;
    @FXML
    private Text lblTaxaServico;
    @FXML
    private Text lblTotalCouvert;
    @FXML
    private Text lblTotalJaRecebido;
    @FXML
    private Text lblTotalAReceber;
    @FXML
    private Text lblTotalContaSomada;
    @FXML
    private Text lblTaxaEntrega;
    /**
     * Receipts in status Recebido. Each row gets a reversal button from criarBotaoEstornar.
     */
    @FXML
    private TableView<Pedido_recebimento> tblRecebiveis;
    @FXML
    private TableColumn<Pedido_recebimento, VBox> colForma;
    @FXML
    private TableColumn<Pedido_recebimento, String> colValorRec;
    @FXML
    private TableColumn<Pedido_recebimento, Button> colAction;
    @FXML
    private TableColumn<Pedido_recebimento, String> colNome;
    @FXML
    private TableColumn<Pedido_recebimento_pix, String> colStatusPix;
    @FXML
    private TableColumn<Pedido_recebimento_pix, String> colValorPix;
    @FXML
    private TableColumn<Pedido_recebimento_pix, JFXButton> colActionPix;
    @FXML
    private HBox vBoxInformacoesAdicionais;
    @FXML
    private VBox gridTables;
    @FXML
    private VBox vBoxPix;
    @FXML
    private VBox cardItens;
    @FXML
    private HBox gridIdentificacao;
    @FXML
    private Label lblAtendente;
    @FXML
    private Label lblIdPedido;
    /**
     * PIX charges that are not expired and are still before their due time. init removes vBoxPix
     * when there are none.
     */
    @FXML
    private TableView<Pedido_recebimento_pix> tblPixs;
    @FXML
    private HBox vBoxBotoes;
    @FXML
    private VBox gridEsquerda;
    /**
     * Dark translucent overlay shown behind modal dialogs and messages. initialize styles and
     * hides it, and most dialog openers receive it.
     */
    @FXML
    public Region region;
    private VBox gridMoedas;
    @FXML
    private AnchorPane contentCentral;
    @FXML
    private Text lblTotalDescontoPromocional;
    @FXML
    private JFXButton btnNFCe;
    @FXML
    private JFXButton btnRecebimentos;
    @FXML
    private JFXButton btnItens;
    @FXML
    public Label lblNumNFCE;
    @FXML
    public Label lblNumSerie;
    @FXML
    public Label lblNumeroConta;
    @FXML
    public AnchorPane anchorThread;
    /**
     * Progress text such as "Emitindo NFC-e" or "Baixando Estoque", written through
     * Platform.runLater during a receipt.
     */
    @FXML
    public Text lblThread;
    /**
     * Shared flag set to true just before any payment dialog opens and reset by Receber.
     * onAtalhoPressionado ignores every shortcut while it is true.
     */
    public static Boolean recebimentoEmAndamento = false;
    @FXML
    private Text lblTotalDescontoCliente;
    /**
     * Random UUID per instance, exposed by getId.
     */
    private String id;
    @FXML
    private VBox boxContigencia;
    @FXML
    private VBox boxValidarXML;
    @FXML
    private JFXToggleButton cbContigencia;
    @FXML
    private JFXToggleButton cbValidacao;
    /**
     * Lazily loaded copy of the NFC-e ini file, read only by the numbering adjustment in
     * initialize.
     */
    private Ini iniNFCE = null;
    /**
     * Static receivable id that Receber attaches to APP-form receipts when the form does not
     * generate its own receivable.
     */
    public static Integer id_contas_receber;
    @FXML
    private VBox boxValidarTEF;
    @FXML
    private JFXToggleButton cbValidacaoTef;
    @FXML
    private HBox hBoxActions;
    @FXML
    private JFXButton btnPrint;
    /**
     * Container of the total rows. loadGridsLabels removes rows whose value is zero and re-inserts
     * them when the value becomes positive.
     */
    @FXML
    private VBox gridLabels;
    @FXML
    private HBox gridDescontoCliente;
    @FXML
    private HBox gridDescontoPromocional;
    @FXML
    private HBox gridAcrescimos;
    @FXML
    private HBox gridDescontos;
    @FXML
    private HBox gridTaxaServico;
    @FXML
    private HBox gridTaxaEntrega;
    @FXML
    private HBox gridCouvert;
    @FXML
    private HBox gridQntPessoas;
    /**
     * True shows the items card and false shows the left pane. initialize binds both visibility
     * properties to it, and selectItens and selectRecebimentos toggle it.
     */
    public SimpleBooleanProperty visibleTable = new SimpleBooleanProperty(true);

    private HomeController home;
    /**
     * Reference to the button that carregarFormasRecebimento creates for form "CC".
     */
    public JFXButton btnCard;

    /**
     * Id of the last pedido_recebimento inserted by recebeMesa or the atualizaPedidoRecebido
     * methods. Receber clears it first and passes it to registrarItensPagos when items were paid
     * individually, so it stays null when no receipt was stored.
     */
    static Integer idPedidoRecebimentoRes = null;

    /**
     * FXML entry point. It builds the screen for the session table and order, runs start to load
     * the order, adjusts buttons and the NFC-e numbering, and leaves for the register screen if
     * the register is already closed.
     */
    public void initialize(URL url, ResourceBundle rb) {
        this.id = UUID.randomUUID().toString();
        lblThread.setText("");
        // Registers this instance globally; other screens and dialogs reach the live closing
        // screen through this static field.
        AppControllerController.fechamentoContaController = this;
        region.setStyle("-fx-background-color: #00000099;");
        region.setVisible(false);

        // Without NFC-e parameters the whole identification bar is removed. With them, only the
        // traveler-receipt button is removed, and only when local parameters disable it.
        if (SessaoController.parametroNFCE == null) {
            cardItens.getChildren().remove(gridIdentificacao);
        } else {
            if (!SessaoController.parametrosLocais.getNotaViajante()) {
                gridIdentificacao.getChildren().remove(btnViajante);
            }
        }

        // Payment forms are cached in the session on first use: only forms flagged usado_ECF for
        // the logged company, excluding code 'B', in id order. Later openings reuse the list until
        // something resets SessaoController.formas.
        if (SessaoController.formas == null) {
            SessaoController.formas = SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where usado_ECF = 1 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + "" + " and forma not in ('B') order by id_forma_quitacao", new Forma_quitacao());
        }
        // Shortcut filters attach only to the children that conteudo has at this moment.
        carregaEventoAtalhos();

        // start runs init, which fills the items, receipts, labels and payment buttons before the
        // rest of this method adjusts them.
        start();
        Platform.runLater(() -> {
            this.window = window;
        });
        gridEsquerda.getChildren().remove(gridMoedas);

        // For a current order, the couvert button is removed when its couvert is zero, and the
        // service-fee button is removed when the order type is not "M".
        if (SessaoController.pedidoCorrente != null) {
            pedido = SessaoController.pedidoCorrente;

            if (SessaoController.pedidoCorrente.getCouvert().doubleValue() == 0.0) {
                vBoxBotoes.getChildren().remove(btnCouvert);
            }

            if (pedido != null && !pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                vBoxBotoes.getChildren().remove(btnTaxaServico);
            }
        }

        // Second label pass, run after the button removals above.
        loadLabels();

        // With a fiscal printer configured and FiscalUtil.validaECFLivre returning false, the
        // screen is abandoned. "D" and "B" orders reset the counter screen and go to it; other
        // orders go to the table map.
        if (SessaoController.ecf != null) {
            if (!FiscalUtil.validaECFLivre()) {
                if (SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("D") || SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("B")) {
                    balcaoController.novo("balcao");
                    Modulo.toBalcao(conteudo);
                } else {
                    Modulo.toMesa2();
                }
            }
        }

        // In the Produção system with NFC-e parameters, the next number is checked against
        // nota_saida for model 65 and the same series. The parameters are then reloaded from
        // INI_NFCE.
        if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o")){
            if(SessaoController.parametroNFCE != null){
                Integer notaJaExiste = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("select numero from nota_saida where modelo = '65' and serie = '" + SessaoController.parametroNFCE.getSerie() + "' and numero = '" + SessaoController.parametroNFCE.getUltimaNFe() + "'");

                try {
                    // A failed reload only prints an error and keeps the parameters already in the
                    // session.
                    SessaoController.parametroNFCE = new ParametrosNFCe(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
                } catch (Exception e) {
                    System.err.println("Erro ao carregar os parametros de NFC-e!");
                }

                // Numeração já emitida: ajusta para o maior número gravado + 1
                if(notaJaExiste != null){
                    // Any row found counts, whatever its number. For example, with numbers up to
                    // 120 stored for the series, the counter becomes 121. The ini is stored once
                    // before and once after setUltimaNFe, and failures are only printed.
                    if(notaJaExiste >= 0){
                        Integer ultimaNotaEmitida = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("SELECT max(CAST(numero AS INT))  FROM nota_saida WHERE serie = '" + SessaoController.parametroNFCE.getSerie() + "'");
                        String msg = "A numera\u00e7\u00e3o da nota " + SessaoController.parametroNFCE.getUltimaNFe() + " com s\u00e9rie " + SessaoController.parametroNFCE.getSerie() + " j\u00e1 houve emiss\u00e3o!\n\nO sistema ir\u00e1 ajustar para  " + (ultimaNotaEmitida + 1);
                        logger.warn(msg);

                        try {
                            if (iniNFCE == null) {
                                iniNFCE = new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE));
                            }

                            try {
                                SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
                                logger.info("Ajustando a numera\u00e7\u00e3o de NFC-e para " + (ultimaNotaEmitida + 1));
                                SessaoController.parametroNFCE.setUltimaNFe(ultimaNotaEmitida + 1);
                                SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
                            } catch (Exception e) {
                                System.out.println("Erro ao salvar o STORE NFCE;");
                            }
                        } catch (Exception e) {
                            System.err.println("Erro ao gravar o parametro de NFC-e!");
                        }
                    }
                }

                // Shows the number and series, adjusted if the step above changed them.
                btnNFCe.setVisible(true);
                lblNumNFCE.setText(SessaoController.parametroNFCE.getUltimaNFe().toString());
                lblNumSerie.setText(SessaoController.parametroNFCE.getSerie().toString());
            }
        }

        // The register state is read fresh from the database. If it is already "Fechado", the user
        // is warned, caixaCorrente is cleared and the register screen opens.
        String situacaoCaixa = SessaoController.defaultDao.caixaService.CustomQueryString("Select c.situacao From Caixa c where c.id_caixa = " +SessaoController.caixaCorrente.getId_caixa());

        if(situacaoCaixa.equalsIgnoreCase("Fechado")){
            try {
                Mensagem.mensagemAlerta("O seu caixa j\u00e1 foi fechado!", region);
                SessaoController.caixaCorrente = null;
                Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drops the references to other screens' controllers held in AppControllerController.
        AppControllerController.notaSerieDController = null;
        AppControllerController.recebimentoClienteController = null;
        AppControllerController.recebimentoClienteView = null;

        // The turnstile button stays only when [Catraca] habilitada can be read and is not "0".
        // Any exception while reading it, such as a missing entry, also removes it.
        try{
            if(OFile.iniConfig.get("Catraca", "habilitada").equalsIgnoreCase("0")){
                vBoxInformacoesAdicionais.getChildren().remove(btnCatraca);
            }
        }catch (Exception e){
            vBoxInformacoesAdicionais.getChildren().remove(btnCatraca);
        }

        // The listener is added after the loadLabels passes above have set the initial selection,
        // so that setup does not trigger the password prompt. Later loadLabels calls fire it only
        // when the stored XML-validation value differs from the toggle.
        cbValidacao.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> onValidacaoChanged(observable, oldValue, newValue));
        // Exactly one of the items card and the left pane is visible at a time, driven by
        // visibleTable.
        cardItens.visibleProperty().bind(visibleTable);
        gridEsquerda.visibleProperty().bind(visibleTable.not());

    }
    /**
     * Opens client selection in mode "1" after checking that the order is neither finalized nor
     * linked elsewhere. situacao is cleared so that carregarDadosParaCliente only assigns the
     * client and opens no payment dialog.
     */
    @FXML
    private void selecionarCliente(ActionEvent event) throws IOException {
        if (validarPedidoRecebido(pedido)) {
            return;
        }

        if (validarPedidoLocalizado()) {
            return;
        }

        ClienteController.type = "1";
        situacao = "";
        ClienteController.fechamentoContaController = this;
        Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/ClienteFXML.fxml"), window, region, true);
    }

    /**
     * Opens the advance-payment window for this table and order. The three checks stop it for a
     * finalized order, a secured counter order, or an order already linked elsewhere.
     */
    @FXML
    private void adiantarValores(ActionEvent event) {
        if(validarPedidoRecebido()){
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }

        if (validarPedidoLocalizado()) {
            return;
        }

        // Context goes through static fields, which are set before FXMLLoader.load creates the
        // dialog's controller.
        AdiantamentoController.mesa = mesaReceber;
        AdiantamentoController.pedido = pedido;
        AdiantamentoController.fechamentoContaController = this;
        try {
            try {

                // The window is modal to its owner, undecorated and owned by window. show returns
                // at once, so this method ends while the dialog is still open, and load errors are
                // only printed.
                Stage stage = new Stage();

                AnchorPane cena = (AnchorPane) FXMLLoader.load(getClass().getResource("/fxml/AdiantamentoFXML.fxml"));

                Scene cen = new Scene(cena);
                stage.setScene(cen);
                stage.setResizable(false);
                stage.initStyle(StageStyle.UNDECORATED);
                stage.initModality(Modality.WINDOW_MODAL);
                stage.initOwner(window);
                stage.show();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true, after an alert, only in the Homologação system when the order has num_pedido
     * set; in any other system it returns false at once. An exception, such as a null order,
     * prints a message and also returns false, so the caller goes on.
     */
    public boolean validarPedidoLocalizado() {
        try {
            if(!SessaoController.tipoSistema.equals("Homologa\u00e7\u00e3o")){
                return false;
            }

            if(pedido.getNum_pedido() != null){
                MetreMessage.dialogAlert("Este pedido j\u00e1 foi localizado. Encerre-o em outra ponta!", region, window);
                return true;
            }
        } catch (Exception e) {
            System.out.println("FALOU Q NAO PODE VALIDAR");
        }

        return false;
    }

    /**
     * Opens the account-grouping dialog. validarDescontoAcrescimoTaxa runs first, so that in
     * Produção an order with num_pedido is refused with an alert.
     */
    @FXML
    private void juntarContas(ActionEvent event) {
        if (validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologa\u00e7\u00e3o!", region, window);
            return;
        }

        if(validarPedidoRecebido()){
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }

        if (validarPedidoLocalizado()) {
            return;
        }

        AgruparContasController.fechamentoContaController = this;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AgruparContasFXML.fxml"), window, region);
    }

    @FXML
    private void VerRecebimentos(MouseEvent event) {
    }

    /**
     * When the company requires a password, the typed text is hashed with CriptoUtils and looked
     * up in senhasAdministradores. Cancel (null) returns silently, an empty entry does nothing,
     * and any other mismatch shows an alert. Without the requirement the discount dialog opens
     * directly.
     */
    @FXML
    private void concederDesconto(ActionEvent event) throws IOException {
        if (validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologa\u00e7\u00e3o!", region, window);
            return;
        }

        if(validarPedidoRecebido()){
            return;
        }

        if(validarPedidoRecebido(pedido)){
            return;
        }

        if (SessaoController.parametroEmpresaLogado.getRequer_senha_desconto_acrescimo()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);

            if (pass == null) {
                return;
            }

            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                CaixaDescontoController.contaController = this;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaDescontoFXMl.fxml"), window, region);
            } else {
                if (!pass.isEmpty() && pass != null) {
                    MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                }
            }
        } else {
            CaixaDescontoController.contaController = this;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaDescontoFXMl.fxml"), window, region);
        }
    }

    /**
     * Same password flow as concederDesconto, but governed by requer_senha_acrescimo. The branch
     * without a password opens the dialog without the overlay region.
     */
    @FXML
    private void concederAcrescimo(ActionEvent event) {
        if (validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologa\u00e7\u00e3o!", region, window);
            return;
        }

        if(validarPedidoRecebido()){
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }

        if (SessaoController.parametroEmpresaLogado.getRequer_senha_acrescimo()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);

            if (pass == null) {
                return;
            }

            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                CaixaAcrescimoController.contaController = this;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaAcrescimoFXML.fxml"), window, region);
            } else {
                if (!pass.isEmpty() && pass != null) {
                    MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                }
            }
        } else {
            CaixaAcrescimoController.contaController = this;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaAcrescimoFXML.fxml"), window);
        }
    }
    /**
     * Cancels the whole order after permission and reason checks. A user whose access lacks
     * cancelar_conta must type a password matching the stored senha of some administrator, and
     * that administrator's profile access must allow cancelling. validaMotivo then confirms, asks
     * the reason and cancels.
     */
    @FXML
    private void cancelarConta(ActionEvent event) {
        // Reloads the order so the link check sees num_pedido as stored.
        Pedido pedidoVerificado = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);

        if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Homologação")) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, window);
            return;
        }
        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }
        if (!SessaoController.acessoCorrente.getCancelar_conta()) {
            String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
            if (senha == null) {
                return;
            }
            try {
                // Compares the typed text with u.getSenha() directly, ignoring case, not with a
                // CriptoUtils hash. When no user matches, get(0) throws IndexOutOfBoundsException,
                // which the catch below handles.
                Usuario uu = SessaoController.usuariosAdministradores.stream().filter(u -> u.getSenha().equalsIgnoreCase(senha)).collect(Collectors.toList()).get(0);
                Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());

                if (!aa.getCancelar_conta()) {
                    if (!aa.getCancelar_conta()) {
                        Mensagem.mensagemAlerta("Este usuário não possui permissão para cancelar contas!");
                        return;
                    }
                    Mensagem.mensagemAlerta("Senha inválida!");
                    return;
                }
                if (validaMotivo()) {
                    return;
                }

            } catch (IndexOutOfBoundsException io) {
                Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                return;

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            if (!validaMotivo()) {
                return;
            }
        }
    }

    /**
     * Service-fee removal, guarded like the discount flow but by
     * requer_senha_remover_taxa_couvert, the same parameter Couvert uses.
     */
    @FXML
    private void TaxaDeServico(ActionEvent event) throws IOException {
        if (validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologação!", region, window);
            return;
        }
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }
        if (SessaoController.parametroEmpresaLogado.getRequer_senha_remover_taxa_couvert()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (pass == null) {
                return;
            }
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                toRemocaoTaxaServico();
            } else if (!pass.isEmpty() && pass != null) {
                MetreMessage.dialogAlert("A senha informada não confere!", region, window);
            }
        } else {
            toRemocaoTaxaServico();
        }
    }

    /**
     * Public entry that skips the password. It still rechecks the counter order, then hands this
     * controller and the order to the fee dialog.
     */
    public void toRemocaoTaxaServico() {
        if (validarPedidoRecebido()) {
            return;
        }
        CaixaTaxaServicoController.fechamentoContaController = this;
        CaixaTaxaServicoController.pedido = this.pedido;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaTaxaServicoFXML.fxml"), window, region);
    }

    /**
     * Delivery-fee dialog, owned by the window of btnTaxaEntrega's scene instead of window.
     */
    public void toRemocaoTaxaEntrega() {
        if (validarPedidoRecebido()) {
            return;
        }

        CaixaTaxaEntregaController.fechamentoContaController = this;
        CaixaTaxaEntregaController.pedido = this.pedido;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaTaxaEntregaFXML.fxml"), btnTaxaEntrega.getScene().getWindow(), region);
    }

    /**
     * Couvert adjustment, using the password flow shared with the service fee; the counter and
     * finalized checks run first.
     */
    @FXML
    private void Couvert(ActionEvent event) throws IOException {
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (SessaoController.parametroEmpresaLogado.getRequer_senha_remover_taxa_couvert()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (pass == null) {
                return;
            }
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                CaixaCouvertController.contaController = this;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaCouvertFXML.fxml"), window, region);
            } else if (!pass.isEmpty() && pass != null) {
                MetreMessage.dialogAlert("A senha informada não confere!", region, window);
            }
        } else {
            CaixaCouvertController.contaController = this;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaCouvertFXML.fxml"), window, region);
        }
    }

    /**
     * The delivery fee can change on "B" orders only when the company allows it, and on every "D"
     * order. For other types the button does nothing.
     */
    @FXML
    private void taxaDeEntrega(ActionEvent event) {
        if (SessaoController.parametroEmpresaLogado.getPermite_alterar_taxaentrega_balcao() && SessaoController.pedidoCorrente.getTipo_pedido().equals("B")) {
            toRemocaoTaxaEntrega();
        } else if (SessaoController.pedidoCorrente.getTipo_pedido().equals("D")) {
            toRemocaoTaxaEntrega();
        }
    }

    /**
     * Opens per-item receipt in a transparent window. Both RecebimentoItemController and
     * SessaoController get this controller before the window opens.
     */
    @FXML
    public void receberPorItens(ActionEvent event) {
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }

        Bounds bounds = contentCentral.getBoundsInLocal();
        Bounds screenBounds = contentCentral.localToScreen(bounds);
        // these coordinates are relative to the screen.
        int x = (int) screenBounds.getMinX();
        int y = (int) screenBounds.getMinY();
        int w = (int) contentCentral.getWidth();
        int h = (int) contentCentral.getHeight();
        RecebimentoItemController.fechamentoContaController = this;
        SessaoController.fechamentoContaController = this;
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/RecebimentoItemFXML.fxml"), btnAtendente.getScene().getWindow(), region);
    }

    /**
     * Opens the customer-data form and shares the overlay through
     * InformarDadosClienteController.region.
     */
    @FXML
    private void informarDadosCliente(ActionEvent event) {
        if (validarPedidoRecebido(pedido)) {
            return;
        }
        if (validarPedidoLocalizado()) {
            return;
        }
        InformarDadosClienteController.region = region;

        Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/InformarDadosClienteFXML.fxml"), window, region, false);
    }

    /**
     * Button handler for leaving the screen. After the two finalized-order checks, cancelar
     * decides where to go.
     */
    @FXML
    private void Cancelar(ActionEvent event) throws IOException {
        if (validarPedidoRecebido()) {
            return;
        }

        if (validarPedidoRecebido(pedido)) {
            return;
        }
        cancelar();
    }

    /**
     * Counter-sale check, active only when the company has dados_seguros_balcao. For a "B" order
     * it reloads the order. If the order is Finalizado, the session and counter screen are reset
     * and the user is sent back to the counter. In Homologação, a linked order shows an alert
     * instead. Both cases return true so the caller stops; every other case returns false.
     */
    private Boolean validarPedidoRecebido() {
        Boolean parar = false;
        if (!SessaoController.empresaLogada.getDados_seguros_balcao()) {
            return false;
        }
        if (pedido.getTipo_pedido().equals("B")) {
            Pedido pedidoVerificado = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);
            if (pedidoVerificado.getSitucao().equals("Finalizado")) {
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                balcaoController.balcaoView.itensPedido.clear();
                balcaoController.tblPedido.setItems(FXCollections.observableArrayList());
                balcaoController.novo("balcao");
                Modulo.toBalcao(conteudo);
                parar = true;
            } else if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Homologação")) {
                MetreMessage.dialogAlert("Esta conta já foi localizada!\nFinalize-a na outra ponta", region, window);
                parar = true;
            } else if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Homologação")) {
                MetreMessage.dialogAlert("Para alterar o pedido cancele do lado Produção e altere do lado homologação!", region, window);
                parar = true;
            }
        }
        return parar;
    }

    /**
     * True in Produção when the stored order has num_pedido. Callers then refuse discounts,
     * surcharges, fees and merges with an alert.
     */
    public Boolean validarDescontoAcrescimoTaxa() {
        Boolean parar = false;
        Pedido pedidoVerificado = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);
        if (pedidoVerificado.getNum_pedido() != null && SessaoController.tipoSistema.equals("Produção")) {
            return true;
        }
        return parar;
    }

    /**
     * Sums item totals. With comTaxa, only items whose product incides service fee count, with one
     * produtoDao lookup per item. For items of 10.00 and 5.50 where only the first incides, the
     * result is 10.00, or 15.50 without the filter. It is zero when itens is empty.
     */
    public BigDecimal TotalDosProdutos(Boolean comTaxa) {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        if (comTaxa) {
            List<Pedido_item> lst = itens.stream().filter(p -> SessaoController.defaultDao.produtoDao.isIncideTaxaServico(p.getId_produto())).collect(Collectors.toList());
            for (Pedido_item pi : lst) {
                total = total.add(pi.getTotal());
            }
        } else {
            for (Pedido_item pi : itens) {
                total = total.add(pi.getTotal());
            }
        }
        return total;
    }

    /**
     * Adds taxa_servico_valor of the items flagged incide_taxa_servico and rounds half-up to two
     * places: 1.234 + 0.555 = 1.789 becomes 1.79.
     */
    public BigDecimal TaxaServico() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        total = itens.stream().filter(p -> p.getIncide_taxa_servico()).map(m -> m.getTaxa_servico_valor()).reduce(BigDecimal.ZERO, BigDecimal::add);
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Lays one button per cached form into idGridMeiosPagamentos, filling columns 0 to 2 before
     * moving down a row: five forms land at (0,0), (1,0), (2,0), (0,1), (1,1). Each button's id is
     * the form code, and its label is the description plus the shortcut suffix.
     */
    public void carregarFormasRecebimento() {

        int row = 0;
        int coluna = 0;
        int qntidadeColunas = 2;

        JFXButton button = null;
        VBox vBox = null;
        Label lbl = null;
        for (Forma_quitacao f : SessaoController.formas) {
            button = new JFXButton();
            button.setId(f.getForma());
            button.setPrefSize(Double.MAX_VALUE, Double.MAX_VALUE);
            button.setStyle("-fx-background-color: #03A9F4;");
            vBox = new VBox(3, OUtils.classByForma(f.getForma()));
            lbl = new Label(f.getDescricao() + getAtalhoByForma(button, f));
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            lbl.setStyle("-fx-text-fill: white;");
            lbl.setAlignment(Pos.CENTER);
            vBox.getChildren().add(lbl);
            vBox.setAlignment(Pos.CENTER);
            button.setGraphic(vBox);
            button.setFocusTraversable(false);
            button.setMaxHeight(Double.MAX_VALUE);
            button.setMaxWidth(Double.MAX_VALUE);
            button.setAlignment(Pos.BOTTOM_CENTER);
            button.setOnAction(event -> onFormaSelecionada(f, event));
            if (f.getForma().equalsIgnoreCase("CC")) {
                btnCard = button;
            }
            idGridMeiosPagamentos.add(button, coluna, row);
            // Pre-increment: the row wraps after column 2, which gives three columns although
            // qntidadeColunas is 2.
            if (++coluna > qntidadeColunas) {
                coluna = 0;
                row++;
            }
        }
    }


    /**
     * Starts a receipt in the chosen form. After the three checks, the order is reloaded and
     * published as pedidoCorrente. The form code then picks the dialog; each branch stores the
     * order, table, form and this controller in that dialog's static fields and sets
     * recebimentoEmAndamento before opening it.
     */
    public void acaoRecebimento(Forma_quitacao f) {
        if (validarPedidoRecebido()) return;
        if (validarPedidoRecebido(pedido)) return;
        if (validarPedidoLocalizado()) return;
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        SessaoController.pedidoCorrente = pedido;

        switch (f.getForma()) {
            case "PIX":
                // Opens the ShipayPix dialog when that integration is configured and enabled; the
                // pixConfig test below runs regardless of this check.
                if (SessaoController.shipayConfig != null && SessaoController.shipayConfig.getHabilitado()) {
                    ShipayPixController.pedido = pedido;
                    ShipayPixController.fechamentoContaController = this;
                    ShipayPixController.formaQuitacao = f;
                    ShipayPixController.mesa = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ShipayPix.fxml"), window, region);
                }

                // pixConfig decides between the PIX dialog and the generic custom dialog.
                if (SessaoController.pixConfig.getHabilitado()) {
                    RecebimentoPixController.fechamentoContaController = this;
                    RecebimentoPixController.fechamentoContaController = this;
                    RecebimentoPixController.f = f;
                    RecebimentoPixController.pedido = pedido;
                    RecebimentoPixController.mesaReceber = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoPixFXML.fxml"), window, region);
                } else {
                    RecebimentoCustomController.fechamentoContaController = this;
                    RecebimentoCustomController.fechamentoContaController = this;
                    RecebimentoCustomController.f = f;
                    RecebimentoCustomController.pedido = pedido;
                    RecebimentoCustomController.mesaReceber = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchorTransparent(this.getClass().getResource("/fxml/RecebimentoCustomFXML.fxml"), window, region);
                }
                break;
            case "D":
                CaixaRecebimentoController.fechamentoContaController = this;
                CaixaRecebimentoController.f = f;
                CaixaRecebimentoController.mesaReceber = mesaReceber;
                CaixaRecebimentoController.pedido = pedido;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/CaixaRecebimentoFXML.fxml"), window, region);
                break;
            case "CD":
            case "CC":
                // Integrated TEF needs a TEF object, the Produção system, network access and ativo
                // set in the TEF ini. tipoTef then picks one of the two integrated dialogs by
                // name, and any other value falls back to the manual card-administrator dialog.
                if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable() && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class) && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class) && SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Cappta")) {

                    RecebimentoTEFController.fc = this;
                    RecebimentoTEFController.forma = f;
                    RecebimentoTEFController.pedido = pedido;
                    RecebimentoTEFController.mesa = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoTefFXML.fxml"), window, region);
                } else if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable() && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class) && SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Elgin")) {
                    RecebimentoTefAtivoController.fechamentoContaController = this;
                    RecebimentoTefAtivoController.f = f;
                    RecebimentoTefAtivoController.standAlone = false;
                    RecebimentoTefAtivoController.pedido = pedido;
                    RecebimentoTefAtivoController.mesaReceber = mesaReceber;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchorTransparentController(getClass().getResource("/fxml/RecebimentoTefAtivoFXML.fxml"), window, region);
                } else {
                    AdministradoraCartaoController.fechamentoContaController = this;
                    AdministradoraCartaoController.forma = f;
                    AdministradoraCartaoController.mesa = mesaReceber;
                    AdministradoraCartaoController.pedido = pedido;
                    // Outstanding amount: a total of 80.00 with 30.00 received pre-fills 50.00.
                    AdministradoraCartaoController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AdministradoraCartaoFXML.fxml"), window, region);
                }
                break;
            case "CO":
                CortesiaController.fechamentoContaController = this;
                CortesiaController.f = f;
                CortesiaController.mesaReceber = mesaReceber;
                CortesiaController.pedido = pedido;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CortesiaFXML.fxml"), window, region);
                break;
            case "CH":
                ChequeController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                ChequeController.valorPedido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                ChequeController.pedido = pedido;
                ChequeController.forma = f;
                // When the client on the order is named CONSUMIDOR FINAL, a real client is chosen
                // first. situacao and ClienteController.type become "2", and
                // carregarDadosParaCliente then opens the cheque dialog.
                if (SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()).getNome().equals("CONSUMIDOR FINAL")) {
                    this.situacao = "2";
                    ClienteController.type = "2";
                    ClienteController.fechamentoContaController = this;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ClienteFXML.fxml"), window, region);
                } else {
                    ChequeController.fechamentoContaController = this;
                    recebimentoEmAndamento = true;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), window, region);
                }
                break;
            case "CR":
                RecebimentoCreditoController.fechamentoContaController = this;
                RecebimentoCreditoController.forma_quitacao = f;
                RecebimentoCreditoController.mesa = mesaReceber;
                RecebimentoCreditoController.pedido = pedido;
                RecebimentoCreditoController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoCreditoFXML.fxml"), window, region);
                break;
            case "N":


                NotinhaController.forma = f;
                NotinhaController.setPedido(pedido);
                NotinhaController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                NotinhaController.fechamentoContaController = this;
                recebimentoEmAndamento = true;
                // When on-credit sales require a CPF and the client has none, the order is
                // switched back to the final consumer and saved, and no dialog opens.
                if (SessaoController.parametroEmpresaLogado.getObrigar_cpf_vendas_prazo() == true) {
                    if (cliente.getCgcpf() == null || cliente.getCgcpf().trim().isEmpty()) {
                        MetreMessage.dialogAlert("Informe o CPF no cadastro do Cliente para poder vender na forma À Prazo!", region, window);
                        pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                        return;
                    } else {
                        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), window, region);
                    }
                } else {
                    Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), window, region);
                }

                break;
            case "V":
                ColaboradorController.fechamentoContaController = this;
                ColaboradorController.valor = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
                ColaboradorController.forma = f;
                ColaboradorController.pedido = pedido;
                ColaboradorController.mesa = mesaReceber;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ValesProdutosColaboradoresFXML.fxml"), window, region);
                break;
            // Any other form code, the APP forms included, goes to the generic custom dialog.
            default:
                RecebimentoCustomController.fechamentoContaController = this;
                RecebimentoCustomController.fechamentoContaController = this;
                RecebimentoCustomController.f = f;
                RecebimentoCustomController.pedido = pedido;
                RecebimentoCustomController.mesaReceber = mesaReceber;
                recebimentoEmAndamento = true;
                Modulo.novaJanelaAnchorTransparent(this.getClass().getResource("/fxml/RecebimentoCustomFXML.fxml"), window, region);
                break;
        }
    }

    /**
     * Clears the per-order session state; mesaCorrente becomes an empty Mesa rather than null.
     */
    public void cleanSession() {
        SessaoController.mesaCorrente = new Mesa();
        SessaoController.mesaDestino = null;
        SessaoController.pedidoCorrente = null;
        SessaoController.pedido_temporario = null;
        SessaoController.itensTemporarios = null;
    }

    public void ReceberVale(Mesa mesa, Pedido pedido, Forma_quitacao forma, BigDecimal valor, String colaborador, Adiantamento adiantamento, String tipo) {
        Pedido_recebimento recebimento = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor, colaborador, "", forma.getId_forma_quitacao(), new Gson().toJson(adiantamento), SessaoController.empresaLogada);
    }

    /**
     * Posts one credit ("C") cash-register entry in the current register for a stored receipt,
     * with a history text chosen by order type. It marks the entry as closing when this receipt
     * completes the order. It reads the order back from the database, so callers must merge the
     * new valor_recebido first. Errors are logged, sent through ErroDTO and shown in a dialog
     * instead of being thrown.
     */
    public void lancarCaixa(Pedido_recebimento pr, String obs) {
        try {

            Caixa_item item = new Caixa_item();
            // The cost center is optional: any exception, such as no centroCusto in the session,
            // leaves it unset.
            try {
                item.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
            } catch (Exception ex) {
            }
            item.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            StringBuilder sb = new StringBuilder();
            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(pr.getId_pedido(), new Pedido());
            Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            // History prefix: "B" gives a counter text, "D" names the delivery client, and other
            // types give the table number. For example, a receipt on table 12 starts with
            // "Recebimento da conta/mesa 12 recebido na forma de", followed by the form
            // description and the formatted value.
            if (pedido.getTipo_pedido().equals("B")) {
                sb.append("Recebimento do Balcão ");
            } else if (pedido.getTipo_pedido().equals("D")) {
                sb.append("Recebimento do Delivery para o cliente ").append(pedido.getNome()).append(", ");
            } else {
                sb.append("Recebimento da conta/mesa ").append(mesa.getNumero_mesa()).append(" ");
            }
            sb.append("recebido na forma de ").append(SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao()).getDescricao()).append(" no valor de ").append(OUtils.formataParaMoeda(pr.getValor_recebido()));
            if (pr.getNome_cliente() != null && !pr.getNome_cliente().isEmpty()) {
                sb.append(" para o cliente ").append(pr.getNome_cliente());
            }

            item.setId_pedido(pedido.getId_pedido());
            // An observation, when given, is appended after " / ".
            if (obs != null && !obs.isEmpty()) {
                item.setHistorico(sb.toString() + " / " + obs);
            } else {
                item.setHistorico(sb.toString());
            }

            item.setValor(pr.getValor_recebido());
            item.setTipo_movimento("C");

            // With retroactive registers, the entry is dated on the register's own date; the time
            // is still the current one.
            if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo() == true) {
                item.setData(SessaoController.caixaCorrente.getDt_caixa());
            } else {
                item.setData(new Date());
            }

            item.setHora(new Date());
            item.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
            item.setForma_quitacao(fq.getDescricao());

            item.setId_plano_contas(fq.getId_plano_contas()); //adiantamento de colaborador usa o plano de contas definido nos parâmetros
            // Detection is textual: the status must be Recebido and adiantamento_json must contain
            // the quoted key "Colaborador".
            if (pr.getStatus().equalsIgnoreCase("Recebido") && pr.getAdiantamento_json() != null && pr.getAdiantamento_json().contains("\"Colaborador\"")) {
                item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_colaborador());
            }

            item.setId_pedido(pedido.getId_pedido());
            item.setId_cliente(pr.getId_cliente());

            item.setId_forma_quitacao(pr.getId_forma_quitacao());
            item.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            item.setTipo("Recebimento");
            item.setRecebimento_encerramento_conta(false);

            // An order can have one unreversed closing entry. This receipt is marked closing when
            // the stored order is fully received and no caixa_item of the order is already flagged
            // and not estornado. Marking it also deducts stock and computes cost, so through this
            // method stock is deducted once per unreversed closing entry.
            Boolean NaoHouveUmEncerramentoNoPedido = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from caixa_item c where c.id_pedido = " + pr.getId_pedido() + " and c.recebimento_encerramento_conta = 1 and c.estornado = 0") == 0;
            if (pedido.getValor_recebido().doubleValue() >= pedido.getTotal_pedido().doubleValue() && NaoHouveUmEncerramentoNoPedido) {
                item.setRecebimento_encerramento_conta(true);
                if (ffv == null) {
                    ffv = new FechamentoContaEstoqueAnother("local");
                }

                ffv.baixarEstoque(pedido);
                SessaoController.defaultDao.pedidoDao.calcularCusto(pedido.getId_pedido());
            }

            // An advance JSON with an id links the advance and the receipt both ways, merges both,
            // and adds the advance value to the colaborador's credito_atual in SQL.
            if (pr.getAdiantamento_json() != null) {
                Adiantamento ad = gson.fromJson(pr.getAdiantamento_json(), Adiantamento.class);

                if (ad.getId_adiantamento() != null) {
                    item.setId_adiantamento(ad.getId_adiantamento());
                    ad.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                    pr.setId_adiantamento(ad.getId_adiantamento());
                    SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
                    SessaoController.defaultDao.adiantamentoService.merge(ad);
                    SessaoController.defaultDao.colaboradorService.CustomMerge("UPDATE colaborador  SET credito_atual = (credito_atual + " + ad.getValor() + " ) WHERE id_colaborador  = " + ad.getId_colaborador());
                }
            }


            Caixa_item cic = SessaoController.defaultDao.caixaItemService.insert(item);
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.info("Erro ao lancarCaixa");
            LogUtils.error(ex);
            String saida = "";
            LogUtils.errorNotify(ex, "Lançamento de Caixa", saida);
            ErroDTO dto = new ErroDTO();
            dto.setErro(saida);
            dto.setCnpj(SessaoController.empresaLogada.getCnpj());
            dto.send();
            // The dialog is posted with Platform.runLater so it is shown on the FX application
            // thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MetreMessage.dialogException(ex, region, window);
                }
            });
        }
    }

    /**
     * Applies the current couvert when the order's opening time fits the couvert schedule and
     * weekday. The first pair of tests accepts a difference of 1 or 0 and the second a difference
     * of -1 or 0, so together only 0 passes. The order total then grows by couvert times people:
     * 10.00 for 3 people adds 30.00. The changes stay in memory.
     */
    public void calcularSeHouverCouvert() {
        //Verificar se houve cadastrado taxa de couvert e se a mesma pode ser aplicada no pedido com base no dia e hora da aberura do pedido

        if (SessaoController.couvertCorrente != null) {

            Date horaCorrente = pedido.getDt_abertura();
            Date horaInicio = SessaoController.couvertCorrente.getHora_inicio();
            Date horaFim = SessaoController.couvertCorrente.getHora_fim();

            if (
                    (
                            Util.getDiferenaEntreDate(horaCorrente, horaInicio) == 1
                            || Util.getDiferenaEntreDate(horaCorrente, horaInicio) == 0
                    )
                            &&
                            (
                                    Util.getDiferenaEntreDate(horaCorrente, horaInicio) == -1
                                    || Util.getDiferenaEntreDate(horaCorrente, horaInicio) == 0
                            )

                            &&

                            SessaoController.couvertCorrente.getDia().equals(DataUtil.DiaDaSemana(horaCorrente))
            ) {

                pedido.setCouvert(SessaoController.couvertCorrente.getValor());
                pedido.setTotal_pedido(pedido.getTotal_pedido().add(pedido.getCouvert().multiply(new BigDecimal(pedido.getNumero_pessoas().intValue()))));
            }

        }
    }
	
	
	/**
	 * Main loader, also rerun after a reversal and after choosing a client. It rebuilds the
	 * payment buttons, reloads the table's order, items, receipts and PIX charges, resolves the
	 * client, binds the table cells and refreshes the labels. Last, it blocks payment when more
	 * was received than the order total. Exceptions are logged and swallowed, which can leave the
	 * screen partly filled.
	 */
	public void init() {
		try {

			carregarFormasRecebimento();
			mesaReceber = SessaoController.mesaCorrente;
			// The order comes from the table's pedido_corrente, so SessaoController.mesaCorrente
			// must point at the table being closed.
			pedido = SessaoController.defaultDao.pedidoService.getByID(mesaReceber.getPedido_corrente(), new Pedido());
			recebimentos.clear();
			transferencias.clear();
			recebimentospix.clear();
			this.itens.clear();
			// Tables not yet "Recebendo" with an "M" or "B" order get their values pre-processed.
			// Otherwise the items and client product discounts are reloaded, the session order's
			// client id is kept, and this order replaces the session order.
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
				itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
				SessaoController.pedidoCorrente.setPedidoItemList(itens);
			}
			List<Pedido_item> itensDoPedido = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);

			// ItensMontagensRegistradosCancelados expands the items for assemblies and
			// cancellations; items with zero or negative quantity are then dropped.
			this.itens.addAll(pi.ItensMontagensRegistradosCancelados(itensDoPedido, this.pedido)
					.stream().filter(p -> p.getQuantidade().doubleValue() >0.00)
					.collect(Collectors.toList()));
			this.itens.sort(Comparator.comparing(Pedido_item::getProduto));
			// The couvert is reapplied only when the stored order already has a positive couvert,
			// and the order is then reloaded from the database.
			if (pedido.getCouvert() != null && pedido.getCouvert().doubleValue() > 0) {
				calcularSeHouverCouvert();
				pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
			}

			if (pedido.getId_cliente() != null) {
				cliente = SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
			} else {
				cliente = SessaoController.consumidorFinal;
				pedido.setId_cliente(cliente.getId_cliente());
			}

			this.tblItens.setItems(itens);
			// Custom cells render the product and total columns; the receipt columns below build
			// their cell values per row.
			this.colProduto.setCellFactory(column -> criarCelulaProduto(column));

			this.colTotal.setCellFactory(column -> criarCelulaTotal(column));

			this.tblItens.setItems(itens);

			this.colForma.setCellValueFactory(cellData -> descricaoRecebimento(cellData));

			this.colValorRec.setCellValueFactory(cellData -> valorRecebidoFormatado(cellData));

			this.colAction.setCellValueFactory(cellData -> criarBotaoEstornar(cellData));

			// Only receipts in status Recebido are shown; reversed ones, marked Devolvido, are
			// left out.
			this.recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService
					.customSelect("Select * from pedido_recebimento where id_pedido =" + this.pedido.getId_pedido() + " and status = 'Recebido'"));

			this.tblRecebiveis.setItems(this.recebimentos);
			
			
			// A PIX charge is listed while it is not expired and its data_vencimento is at least
			// one whole minute after NOW().
			this.recebimentospix.addAll(SessaoController.defaultDao.pedidoRecebimentoPixService
					.customSelect("Select * from pedido_recebimento_pix where status != 'expired' and id_pedido = " + this.pedido.getId_pedido() + " and TIMESTAMPDIFF(MINUTE,  NOW(), data_vencimento) > 0"));    

			///Pix Dinamico
			
			if (this.recebimentospix.size() > 0) {
				this.tblPixs.setItems(this.recebimentospix);
			} else {
				gridTables.getChildren().remove(vBoxPix);
			}

			this.colStatusPix.setCellValueFactory(cellData -> statusPix(cellData));

			this.colValorPix.setCellValueFactory(cellData -> valorPixFormatado(cellData));

			this.colActionPix.setCellValueFactory(cellData -> criarBotaoVerPix(cellData));
			

			this.lblAtendente.setText(SessaoController.usuarioCorrente.getNome());
			// A client without a name takes the order's name and is saved, so the client button
			// gets a label.
			if (cliente.getNome() == null && pedido.getNome() != null) {
				cliente.setNome(pedido.getNome());
				SessaoController.defaultDao.clienteService.merge(cliente);
			}
			// Client names longer than 21 characters are cut to their first 21.
			this.btnCliente.setText((cliente.getNome().length() > 21) ? cliente.getNome().substring(0, 21) : cliente.getNome());

			// Only table orders show a number.
			if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
				this.lblNumeroConta.setText(this.mesaReceber.getNumero_mesa());
			} else {
				this.lblNumeroConta.setText("");
			}
			this.lblIdPedido.setText("#" + this.pedido.getId_pedido().toString());

			loadLabels();

			// Stops here for an order that is already finalized; validarPedidoRecebido has already
			// scheduled the navigation away.
			if (validarPedidoRecebido(this.pedido)) {
				return;
			}

			// Both values are truncated to two places before comparing. For example, a total of
			// 50.00 with 60.00 received disables the payment grid and shows a warning, which stays
			// open until the user closes it and points to reversing the advance.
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
		// Collects the distinct id_caixa of every caixa_item of the session order, reversed
		// entries included.
		List<Caixa_item> cis = SessaoController.defaultDao.caixaItemService.customSelect("SELECT * FROM caixa_item c where c.id_pedido = " + SessaoController.pedidoCorrente.getId_pedido());
		Set<Integer> idCaixa = new HashSet<>();
		for(Caixa_item item: cis) {
			idCaixa.add(item.getId_caixa());
		}
		// No entries give false, and a single register equal to caixaCorrente gives false. A
		// single other register, or several registers, give true: {4} with register 4 is false,
		// and {4, 7} is true.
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

	/**
	 * Reverses one receipt from its row's trash button. It runs only when all the order's cash
	 * entries belong to the current register. After confirmation it marks the receipt Devolvido,
	 * writes an audit record and cancels TEF and PIX. It then removes receivables and bank and
	 * card movements, books the value out of the register, lowers the order's received value and
	 * reloads the screen.
	 */
	private void estornarPedidoRecebimento(final TableColumn.CellDataFeatures<Pedido_recebimento, Button> param, final Button button) {
		if(!validaRecebimentoCaixaDiferente()) {
			if (MetreMessage.dialogConfirm("Atenção!", "Você confirma o estorno deste recebimento?", this.region, this.window)) {
						
						// Disabled at once so a second click cannot start another reversal of the
						// same receipt.
						button.setDisable(true);

						SessaoController.defaultDao.pedidoRecebimentoService.CustomMerge(
								"update pedido_recebimento set status = 'Devolvido' where id_pedido_recebimento =  "
										+ param.getValue().getId_pedido_recebimento());

						// Reloaded after the status update, so the audit text and the TEF and PIX
						// steps use the stored values.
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
							// Only receipts with an acquirer go through TefUtil.cancelaTef. A
							// false or null answer returns here, before any register, order or
							// movement value is touched; an exception is only logged and the
							// reversal continues.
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

						// Bank movements are matched by the receipt id in id_movimento_cartao, the
						// value and the exact receipt timestamp.
						SessaoController.defaultDao.contasReceberService.CustomMergeNoException("delete from movimento_bancario "
								+ " where id_movimento_cartao = "+per.getId_pedido_recebimento()+" and valor = "+per.getValor_recebido()+" and dt_lancamento = '"+OUtils.formataDataTimeSQL(per.getDt_recebimento())+"'");
						
						// The receipt is unlinked before its receivable is deleted.
						if(per.getId_contas_receber()!=null) {
							SessaoController.defaultDao.contasReceberService.CustomMerge("update pedido_recebimento set id_contas_receber = null where id_pedido_recebimento = "+per.getId_pedido_recebimento());
							SessaoController.defaultDao.contasReceberService.CustomMerge("delete from contas_receber where id_contas_receber = "+per.getId_contas_receber());
						}
						AdiantamentoService.estornarAdiantamento(per);
						// The original cash entries are flagged estornado, so they no longer count
						// as the closing entry.
						SessaoController.defaultDao.caixaItemService.CustomMerge(
								"update caixa_item set estornado = 1 where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());

						// A debit ("D") entry of the same value, typed Estorno and using the
						// register-transfer plan of accounts, is passed to caixaDao.sangria with
						// the current register.
						Caixa_item ci = new Caixa_item(SessaoController.caixaCorrente.getId_caixa(),
								"Estorno de recebimento adiantado referente à conta " + SessaoController.mesaCorrente.getNumero_mesa() + " às "
										+ OUtils.formataDataTime(new Date()),
								param.getValue().getValor_recebido(), "D", new Date());
						try {
							ci.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
						} catch (Exception e) {
						}
						ci.setHora(new Date());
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
						// Order and table move in opposite directions: reversing 30.00 from an
						// order with 70.00 received leaves 40.00 received and adds 30.00 back to
						// the table's valor_total.
						pedido.setValor_recebido(pedido.getValor_recebido().subtract(param.getValue().getValor_recebido()));

						SessaoController.defaultDao.pedidoService.merge(pedido);
						Pedido ped = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
						SessaoController.pedidoCorrente = ped;
						SessaoController.mesaCorrente
								.setValor_total(SessaoController.mesaCorrente.getValor_total().add(param.getValue().getValor_recebido()));
						SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);
						// The receipt's card movement, result and paid-item rows are deleted last.
						SessaoController.defaultDao.movimentoCartaoService.CustomMerge(
								"delete from movimento_cartao where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());
						
						SessaoController.defaultDao.caixaItemService.CustomMerge(
								"delete from resultado where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());

						SessaoController.defaultDao.caixaItemService.CustomMerge(
								"delete from pedido_recebimento_item where id_pedido_recebimento = " + param.getValue().getId_pedido_recebimento());

						if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
							IntegracoesServices.garcomPop.autalizarValores(pedido);
						}

						// init rebuilds the whole screen from the database after the reversal.
						this.init();
						SessaoController.windowsMensagens.info("Atenção", "Recebimento estornado!");
					}
		}else {
			MetreMessage.dialogAlert("Este recebimento é de outro caixa, estorne no caixa correto",  this.region, this.window);
		}
		
	}
	
	/**
	 * Returns false, which stops the reversal, only when the receipt has a PIX order and either no
	 * PIX service is authenticated or a pending refund is not confirmed. A charge whose stored
	 * json is set, or a refund answer other than 200 or 422, returns true with no further step.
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
				// Codes 200 and 422 both copy the returned status onto the charge. For
				// refund_pending, Modulo.confirmarEstorno is then asked while the overlay is
				// shown.
				if (retorno.getCode().equals(200) || retorno.getCode().equals(422)) {
					SessaoController.defaultDao.pedidoRecebimentoPixService.CustomMerge("update pedido_recebimento_pix set status = '"+ retorno.getStatus()+ "' where order_id = '"+ per.getOrder_id_pix() + "'");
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

    /**
     * Recomputes the order total in memory and fills every amount label. Total = products +
     * service fee + delivery fee + surcharge + couvert - discount - client product discounts -
     * promotional discount. For example, 100.00 + 10.00 + 0 + 5.00 + 0 - 8.00 - 2.00 - 0 = 105.00,
     * and with 40.00 in receipts 65.00 remains. Receipts come from the recebimentos list, so it
     * must be loaded first.
     */
    public void loadLabels() {
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
        // Client product discounts are the plain sum of desconto_unitario over the items read from
        // the database.
        BigDecimal descProdClientes = itens.stream().map(Pedido_item::getDesconto_unitario).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal taxaServico = TaxaServico();
        BigDecimal taxaEntrega = pedido.getTaxa_entrega() != null ? pedido.getTaxa_entrega() : new BigDecimal(BigInteger.ZERO);
        BigDecimal valorCouvert = pedido.getCouvert() != null ? pedido.getCouvert() : new BigDecimal(BigInteger.ZERO);
        BigDecimal totalRecebido = recebimentos.stream().map(Pedido_recebimento::getValor_recebido).reduce(BigDecimal.ZERO, BigDecimal::add);

        TotalDosProdutos(false);
        // The new total is set on pedido only; nothing is merged here.
        pedido
                .setTotal_pedido(TotalDosProdutos(false)
                        .add(taxaServico).add(taxaEntrega)
                        .add(pedido.getAcrescimo()).add(valorCouvert)
                        .subtract(pedido.getDesconto())
                        .subtract(descProdClientes)
                        .subtract(pedido.getDesconto_promocional()));

        BigDecimal totalAReceber = pedido.getTotal_pedido().subtract(totalRecebido);

        lblTotalProdutos.setText(OUtils.formataParaMoeda(TotalDosProdutos(false)));
        lblTotalDesconto.setText(OUtils.formataParaMoeda(pedido.getDesconto()));
        lblTotalDescontoCliente.setText(OUtils.formataParaMoeda(descProdClientes));
        lblTotalDescontoPromocional.setText(OUtils.formataParaMoeda(pedido.getDesconto_promocional()));
        lblTotalAcrescimo.setText(OUtils.formataParaMoeda(pedido.getAcrescimo()));

        loadGridsLabels(descProdClientes, taxaServico, taxaEntrega, valorCouvert);

        lblTaxaServico.setText(OUtils.formataParaMoeda(taxaServico));
        lblTaxaServicoPercentual.setText("[" + pedido.getTaxa_servico() + "%]");
        lblTotalCouvert.setText(OUtils.formataParaMoeda(valorCouvert));
        lblTaxaEntrega.setText(OUtils.formataParaMoeda(taxaEntrega));
        lblQntPessoas.setText(pedido.getNumero_pessoas().toString());
        lblTotalAReceber.setText(OUtils.formataParaMoeda(totalAReceber));
        lblTotalContaSomada.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        lblTotalJaRecebido.setText(OUtils.formataParaMoeda(totalRecebido));

        // The delivery-fee button is enabled when a fee exists; this method does not disable it.
        if (taxaEntrega.doubleValue() > 0.0)
            btnTaxaEntrega.setDisable(false);

        // The TEF toggle appears only in Produção with a TEF object and network access. Its
        // listener writes the ativo flag into iniTef, and setSelected mirrors the value in the
        // ini.
        if (SessaoController.tef != null && SessaoController.tipoSistema.equals("Produção") && OUtils.netIsAvailable()) {
            boxValidarTEF.setVisible(true);
            cbValidacaoTef.selectedProperty().addListener(
                    (observable, oldValue, newValue)
                            -> onValidacaoTefAlterada(observable, oldValue, newValue));
            cbValidacaoTef.setSelected(SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class));
        } else {
            hBoxActions.getChildren().remove(boxValidarTEF);
        }

        // The NFC-e controls appear only in Produção with NFC-e parameters. The contingency toggle
        // is selected when tipoEmissao is CONTIGENCIAOFF, and its text is set on the FX thread.
        if (SessaoController.tipoSistema.equals("Produção")  && SessaoController.parametroNFCE != null) {
            btnNFCe.setVisible(true);
            boxContigencia.setVisible(true);
            boxValidarXML.setVisible(true);
            lblNumNFCE.setText(SessaoController.parametroNFCE.getUltimaNFe().toString());
            lblNumSerie.setText(SessaoController.parametroNFCE.getSerie().toString());
            cbValidacao.setSelected(SessaoController.parametroNFCE.getValidarXML());
            cbContigencia.setSelected(SessaoController.parametroNFCE.getTipoEmissao().equals(TipoEmissao.CONTIGENCIAOFF));
            Platform.runLater(() -> {
                if (cbContigencia.isSelected()) {
                    cbContigencia.setText("Ativado");
                } else {
                    cbContigencia.setText("Desativado");
                }
            });

        } else {
            hBoxActions.getChildren().remove(btnNFCe);
            hBoxActions.getChildren().remove(boxContigencia);
            hBoxActions.getChildren().remove(boxValidarXML);
        }
    }

    /**
     * Shows only the rows whose value is not zero. A removed row is re-added when its value turns
     * positive: the client discount at index 2, the others just before the last child, so the last
     * child stays last; with five children, gridTaxaServico goes in at index 4. Couvert and
     * promotional rows are only removed here, and re-adding at index 2 needs at least two
     * children.
     */
    private void loadGridsLabels(BigDecimal descProdClientes, BigDecimal taxaServico, BigDecimal taxaEntrega, BigDecimal valorCouvert) {
        if (descProdClientes.doubleValue() == 0) {
            gridLabels.getChildren().remove(gridDescontoCliente);
        }
        if (descProdClientes.doubleValue() > 0 && gridLabels.getChildren().contains(gridDescontoCliente) == false) {
            gridLabels.getChildren().add(2, gridDescontoCliente);
        }

        if (taxaServico.doubleValue() == 0)
            gridLabels.getChildren().remove(gridTaxaServico);
        else if (gridLabels.getChildren().contains(gridTaxaServico) == false && taxaServico.doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridTaxaServico);
        if (valorCouvert.doubleValue() == 0)
            gridLabels.getChildren().remove(gridCouvert);
        if (taxaEntrega.doubleValue() == 0)
            gridLabels.getChildren().remove(gridTaxaEntrega);
        else if (gridLabels.getChildren().contains(gridTaxaEntrega) == false && taxaEntrega.doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridTaxaEntrega);

        if (pedido.getDesconto_promocional().doubleValue() == 0)
            gridLabels.getChildren().remove(gridDescontoPromocional);

        if (pedido.getAcrescimo().doubleValue() == 0)
            gridLabels.getChildren().remove(gridAcrescimos);
        else if (gridLabels.getChildren().contains(gridAcrescimos) == false && pedido.getAcrescimo().doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridAcrescimos);

        if (pedido.getDesconto().doubleValue() == 0)
            gridLabels.getChildren().remove(gridDescontos);
        else if (gridLabels.getChildren().contains(gridDescontos) == false && pedido.getDesconto().doubleValue() > 0)
            gridLabels.getChildren().add(gridLabels.getChildren().size() - 1, gridDescontos);
    }

    /**
     * Reloads the Recebido receipts from the database, refreshes the table on the FX thread and
     * recomputes the labels. When tblRecebiveis was not injected, it returns before loadLabels.
     */
    public void loadLabelsRecebimentos() {
        recebimentos.clear();
        recebimentos.addAll(SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido =" + pedido.getId_pedido() + " and status = 'Recebido'"));
        if (tblRecebiveis != null) {
            tblRecebiveis.setItems(recebimentos);
            Platform.runLater(() -> {
                tblRecebiveis.refresh();
            });
        } else {
            return;
        }
        loadLabels();
    }

    /**
     * Clears the order session and leaves the screen. With a counter controller, a "D" order
     * returns to the counter and starts a new delivery order on the FX thread, and other orders
     * start a new counter order at once. Without one, the table map opens.
     */
    public void finalizarPedido() {
        try {
            SessaoController.mesaCorrente = null;
            SessaoController.itensTemporarios = null;
            SessaoController.mesaDestino = null;
            SessaoController.pedidoCorrente = null;
        } catch (Exception e) {
            LogUtils.info("Erro ao finalizar o pedido ");
            LogUtils.error(e);
        }
        if (balcaoController != null) {
            if (pedido.getTipo_pedido().equals("D")) {
                Platform.runLater(() -> {
                    balcaoController = null;
                    Modulo.toBalcao(conteudo);
                    SessaoController.recebimentoItemController = null;
                    AppControllerController.balcaoController.pedidoCorrente = new Pedido();
                    AppControllerController.balcaoController.pedidoCorrente.setTipo_pedido("D");
                    AppControllerController.DeliveryController.novo("delivery");
                });
            } else {
                balcaoController = null;
                Platform.runLater(() -> {
                    Modulo.toBalcao(conteudo);
                });
                SessaoController.recebimentoItemController = null;
                AppControllerController.balcaoController.pedidoCorrente = new Pedido();
                AppControllerController.balcaoController.pedidoCorrente.setTipo_pedido("B");
                AppControllerController.balcaoController.novo("balcao");
            }
        } else {
            Platform.runLater(() -> {
                Modulo.toMesa2();
            });
            SessaoController.recebimentoItemController = null;
        }
    }

    /**
     * Carrega os dados para o cliente selecionado
     */
    public void carregarDadosParaCliente(Cliente cliente) {
        // init runs first, so the session order is fresh; the chosen client is then stored on it
        // and merged. situacao "1" reopens the notinha dialog after the CPF rule, which is checked
        // against this.cliente as init resolved it; "2" reopens the cheque dialog. Both open on
        // the FX thread.
        init();
        SessaoController.pedidoCorrente.setId_cliente(cliente.getId_cliente());
        SessaoController.defaultDao.pedidoService.merge(SessaoController.pedidoCorrente);
        if (situacao.equals("1")) {
            NotinhaController.fechamentoContaController = this;
            Platform.runLater(() -> {
                if (SessaoController.parametroEmpresaLogado.getObrigar_cpf_vendas_prazo()) {
                    if (this.cliente.getCgcpf() == null || this.cliente.getCgcpf().trim().isEmpty()) {
                        MetreMessage.dialogAlert("Informe o CPF no cadastro do Cliente para poder vender na forma À Prazo!", region, window);
                        pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                        return;
                    }
                }
                Modulo.<NotinhaController>novaJanelaAnchor(getClass().getResource("/fxml/NotinhaFXML.fxml"), window, region);
            });

        } else if (situacao.equals("2")) {
            ChequeController.fechamentoContaController = this;
            Platform.runLater(() -> {
                Modulo.<ChequeController>novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), window, region);
            });
        }
        loadLabels();
    }

    /**
     * Without an open register id, the user is sent to open one. Otherwise init loads the order, a
     * missing type defaults to "M", and the buttons follow the type. "D" enables the delivery fee
     * and hides order editing. "M" hides editing and disables the fee. Other types show editing
     * and disable the fee unless counter fee changes are allowed.
     */
    private void start() {
        if (SessaoController.caixaCorrente.getId_caixa() != null) {
            init();
            if (pedido.getTipo_pedido() == null) {
                pedido.setTipo_pedido("M");
                btnAlterarPedido.setVisible(false);
            }
            if (pedido.getTipo_pedido().equals("D")) {
                btnTaxaEntrega.setDisable(false);
                btnAlterarPedido.setVisible(true);
                btnAlterarPedido.setVisible(false);
            } else if (pedido.getTipo_pedido().equals("M")) {
                btnAlterarPedido.setVisible(false);
                btnTaxaEntrega.setDisable(true);
            } else {
                btnAlterarPedido.setVisible(true);
                if (!SessaoController.parametroEmpresaLogado.getPermite_alterar_taxaentrega_balcao()) {
                    btnTaxaEntrega.setDisable(true);
                }
            }
        } else {
            try {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                Modulo.toCaixa(conteudo);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        // The stock writer is created even when no register is open.
        ffv = new FechamentoContaEstoqueAnother("local");
    }

    /**
     * Returns true when the stored order is Finalizado, after logging, freeing its table, alerting
     * and navigating away. Before that check, a Finalizado order whose stored total exceeds the
     * in-memory received value is reopened: a total of 90.00 with 60.00 received goes back to
     * Aberto with no closing date. Otherwise it returns false and schedules a reconciliation on
     * the FX thread.
     */
    private boolean validarPedidoRecebido(Pedido p) {
        Pedido px = SessaoController.defaultDao.pedidoService.getByID(p.getId_pedido(), new Pedido());

        if (px.getSitucao().equalsIgnoreCase("Finalizado")
                && px.getTotal_pedido().doubleValue() > p.getValor_recebido().doubleValue()) {
            px.setSitucao("Aberto");
            px.setDt_fechamento(null);
            SessaoController.defaultDao.pedidoService.merge(px);
        }

        if (px.getSitucao().equalsIgnoreCase("Finalizado")) {
            StringBuilder sb = new StringBuilder();
            sb.append("Pedido finalizado automaticamente...");
            sb.append("\nPedido: ").append(p.getId_pedido());
            sb.append("\nTotal Pedido: ").append(p.getTotal_pedido());
            sb.append("\nTotal Recebido: ").append(p.getValor_recebido());
            sb.append("\nSituação: ").append(p.getSitucao());
            sb.append("\nData Fechamento: ").append(Util.getDataHora(p.getDt_fechamento()));
            LogUtils.error(sb.toString());

            SessaoController.defaultDao.mesaDao.mesaByPedido(px.getId_pedido());
            SessaoController.defaultDao.mesaDao.liberarMesaSemPedido(px.getId_mesa());

            Platform.runLater(() -> {
                Mensagem.mensagemAlerta("Esta conta já foi recebida!");
                if (SessaoController.pedidoCorrente != null
                        && (SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("D")
                        || SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("B"))) {
                    Modulo.toBalcao(conteudo);
                } else {
                    Modulo.toMesa2();
                }
            });

            return true;
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Runs after false has been returned, so the caller's action starts first. It
                    // sums the Recebido receipts. It finalizes when, on an order not yet
                    // finalized, the in-memory received value equals the total, or nothing was
                    // received and the total equals the sum. For example, received 0, total 40.00
                    // and receipts of 40.00 finalize the order.
                    BigDecimal totalRecebido = SessaoController.defaultDao.pedidoRecebimentoService.CustomQueryBigdecimal("select sum(valor_recebido) valor from pedido_recebimento where id_pedido = " + p.getId_pedido() + " and status = 'Recebido'");
                    if ((p.getValor_recebido().doubleValue() != 0 && p.getValor_recebido() != null) || p.getTotal_pedido().doubleValue() != totalRecebido.doubleValue() || p.getSitucao().equals("Finalizado")) {
                        if (p.getValor_recebido().doubleValue() == p.getTotal_pedido().doubleValue() && !p.getSitucao().equals("Finalizado")) {
                            finalizarSituacaoConta(totalRecebido);
                        }
                    } else {
                        finalizarSituacaoConta(totalRecebido);
                    }
                }

                // Sets the received value to the receipt sum. If that equals the total, the order
                // is finalized and saved, an alert shows and the screen navigates away; otherwise
                // the corrected received value is only saved.
                private void finalizarSituacaoConta(BigDecimal totalRecebido) {
                    p.setValor_recebido(totalRecebido);
                    System.out.println("p.getValor_recebido().doubleValue() " + p.getValor_recebido().doubleValue());
                    System.out.println("p.getTotal_pedido() " + p.getTotal_pedido());
                    if (p.getValor_recebido().doubleValue() == p.getTotal_pedido().doubleValue()) {
                        p.setDt_fechamento(new Date());
                        p.setSitucao(PedidoStatus.Finalizado.getStatus());
                        p.setSincronizado(Boolean.TRUE);
                        SessaoController.defaultDao.pedidoService.merge(p);
                        Mensagem.mensagemAlerta("Esta conta já foi recebida!");
                        if (SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("D")
                                || SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("B")) {
                            Modulo.toBalcao(conteudo);
                        } else {
                            Modulo.toMesa2();
                        }
                    } else {
                        SessaoController.defaultDao.pedidoService.merge(p);
                    }
                }
            });

            return false;
        }
    }


    /**
     * Builds a Pedido_recebimento for one payment and stores it through recebeMesa. Every branch
     * records valor minus troco: 50.00 paid with 7.00 change records 43.00, and the order keeps
     * 7.00 as valor_troco. It returns null on an exception or when recebeMesa clears
     * SessaoController.work, and the built receipt otherwise. tipo_recebimento "Parcial" selects
     * the partial path in recebeMesa.
     */
    public Pedido_recebimento Receber(Mesa mesa, Pedido pedido, Forma_quitacao forma, BigDecimal valor, BigDecimal troco, String observacao, String nomeCliente, Cliente cliente, Bandeira bandeira, Administradora administradora, Cheque cheque, Administradora_tipo administradora_tipo, Contas_receber contas_receber, Adiantamento adiantamento, String tipo_recebimento, Object retornoTEF, Pedido_recebimento_pix pix) {
        idPedidoRecebimentoRes = null;
        try {
            pedido.setValor_troco(troco);
            Pedido_recebimento pr = new Pedido_recebimento();
            Resultado r;
            BigDecimal custoTotal = BigDecimal.ZERO;
            BigDecimal percentual = BigDecimal.ZERO;
            switch (forma.getForma()) {
                case "D":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");
                    break;
                case "CO":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");

                    r = new Resultado();
                    r.setId_plano_contas(forma.getId_plano_contas());

                    r.setData_competencia(new Date());
                    r.setData(new Date());
                    r.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                    r.setTipo("D");

                    break;
                case "CR":
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");

                    // Credit uses the advance's client, so adiantamento must be non-null here. The
                    // full valor, not net of change, leaves the credit: 100.00 of credit and 30.00
                    // paid leave 70.00. The payment is recorded as a type "P" advance linked to
                    // the order and the receipt.
                    cliente = SessaoController.defaultDao.clienteService.getByID(adiantamento.getId_cliente(), new Cliente());
                    //Antes de atualizar o crédito do cliente no banco de dados, imprime o comprovante com o crédito atual como segurança para o vendedor
                    ComprovantesGenerator.imprimirComprovanteCreditoCliente(cliente, cliente.getCredito(), pr);
                    cliente.setCredito(cliente.getCredito().subtract(valor));

                    Adiantamento adiantamento1 = new Adiantamento();
                    adiantamento1.setData(new Date());
                    adiantamento1.setValor(valor);
                    adiantamento1.setObservacao("Baixa referente ao recebimento da conta/mesa " + mesa.getNumero_mesa()
                            + "  do cliente " + cliente.getNome() + " no dia " + OUtils.formataData(new Date())
                            + " às " + OUtils.formataHora(new Date()));
                    adiantamento1.setTipo("P");
                    adiantamento1.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    adiantamento1.setId_usuario(SessaoController.usuarioCorrente.getId_empresa());
                    adiantamento1.setId_cliente(cliente.getId_cliente());
                    adiantamento1.setId_pedido(pedido.getId_pedido());
                    Adiantamento aa = SessaoController.defaultDao.adiantamentoService.insert(adiantamento1);

                    pr.setId_adiantamento(aa.getId_adiantamento());
                    pr.setNome_cliente(cliente.getNome());
                    pr.setAdiantamento_json(OUtils.gson.toJson(aa));
                    SessaoController.defaultDao.clienteService.merge(cliente);

                    break;
                case "CC":
                case "CD":

                    Movimento_cartao mc = new Movimento_cartao();
                    Administradora_tipo atipo = SessaoController.defaultDao.administradoraTipoService
                            .getByID(administradora_tipo.getId_administradora_tipo(), new Administradora_tipo());
                    Administradora_bandeira aBand = SessaoController.defaultDao.administradoraBandeiraService
                            .getByIDCustomQuery("select * from administradora_bandeira where id_administradora_tipo = "
                                    + atipo.getId_administradora_tipo() + " and id_bandeira = "
                                    + bandeira.getId_bandeira(), new Administradora_bandeira());

                    // Fee rules. With a matching administradora_bandeira row and a fee, valor_taxa
                    // = valor x taxa / 100, truncated to two places: 33.33 at 1.99 gives 0.66.
                    // With a row whose fee is null or the ZERO constant, taxa is 0 and the
                    // administradora_tipo fee is applied. In both cases the due date adds the
                    // row's prazo. Without a row, taxa and prazo come from the tipo, and
                    // valor_taxa stays unset.
                    if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                        if (aBand.getTaxa() != BigDecimal.ZERO && aBand.getTaxa() != null) {
                            mc.setTaxa(aBand.getTaxa());
                            mc.setValor_taxa(valor.multiply(aBand.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));

                        } else {
                            mc.setTaxa(BigDecimal.ZERO);
                            mc.setValor_taxa(valor.multiply(administradora_tipo.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
                        }
                        mc.setDt_vencimento(OUtils.addDia(new Date(), aBand.getPrazo()));

                    } else {
                        mc.setTaxa(atipo.getTaxa());
                        mc.setDt_vencimento(OUtils.addDia(new Date(), atipo.getPrazo()));

                    }

                    mc.setConciliado(false);
                    mc.setDocumento(pedido.getId_pedido().toString());
                    mc.setDt_lancamento(new Date());
                    mc.setSituacao("Aberto");
                    mc.setTipo(atipo.getTipo());
                    mc.setValor(valor);
                    mc.setValor_recebido(BigDecimal.ZERO);
                    mc.setId_administradora(atipo.getId_administradora());
                    mc.setId_bandeira(aBand.getId_bandeira());
                    mc.setId_pedido(pedido.getId_pedido());
                    mc.setValor(valor);



                    // The card movement is serialized into the receipt's contas_receber_json.
                    // gerarMovimentoCartao later turns it into a movimento_cartao row and clears
                    // the column.
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), bandeira.getId_bandeira(), administradora.getId_administradora(), cheque.getId_cheque(),
                            SessaoController.empresaLogada.getId_empresa(), atipo.getId_administradora_tipo(), null, cliente.getId_cliente(), new Gson().toJson(mc), "", resultado == null ? null : new Gson().toJson(resultado), retornoTEF);

                    pr.setId_administradora_bandeira(aBand.getId_administradora_bandeira());

                    // A TEF transaction replaces the manually chosen card ids with the ones it
                    // authorized, and its receipts and NSU are stored.
                    if (retornoTEF != null && retornoTEF instanceof Transacao_tef) {
                        Transacao_tef tt = (Transacao_tef) retornoTEF;
                        pr.setAdiquirente_tef(tt.getAdiquirente());
                        pr.setComprovante_tef_completo(tt.getComprovante_completo());
                        pr.setComprovante_tef_loja(tt.getComprovante_loja());
                        pr.setComprovante_tef_reduzido(tt.getComprovante_reduzido());
                        pr.setData_autorizacao(tt.getData_autorizacao());
                        pr.setNsu_tef(tt.getNsu_tef());
                        pr.setNsu_tef_tef(tt.getNsu_tef_tef());
                        pr.setNumero_autorizacao_tef(tt.getNumero_autorizacao());

                        pr.setId_bandeira(tt.getId_bandeira());
                        pr.setId_administradora(tt.getId_administradora());
                        pr.setId_administradora_bandeira(tt.getId_administradora_bandeira());
                        pr.setId_administradora_tipo(tt.getId_administradora_tipo());

                    }

                    if (aBand != null && aBand.getId_administradora_bandeira() != null) {
                        pr.setId_administradora_bandeira(aBand.getId_administradora_bandeira());
                        pr.setTaxa_desagio(aBand.getTaxa());
                    }

                    // Whatever was set above, taxa_desagio ends as resultado's valor, or zero when
                    // resultado is null.
                    if (resultado != null)
                        pr.setTaxa_desagio(resultado.getValor());
                    else
                        pr.setTaxa_desagio(BigDecimal.ZERO);

                    break;
                case "CH":
                    // Cheque receipts link the cheque and its receivable and keep the cheque as
                    // JSON.
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), cheque.getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), contas_receber.getId_contas_receber(), cliente.getId_cliente(), "", new Gson().toJson(cheque));
                    break;
                case "N":
                    // Notinha receipts take the client and name from the receivable, not from the
                    // cliente argument.
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), contas_receber.getId_contas_receber(), cliente.getId_cliente(), gson.toJson(contas_receber), "");
                    pr.setId_contas_receber(contas_receber.getId_contas_receber());
                    pr.setId_cliente(contas_receber.getId_cliente());
                    pr.setNome_cliente(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + pr.getId_cliente()));
                    break;
                case "APP":
                case "APP2":
                case "APP3":
                case "APP4":
                case "APP5":
                    /**
                     * Para as formas app que devem gerar um contas à receber
                     * como fiado o mesmo é gerado
                     */
                    if (forma.getGerar_contas_receber()) {
                        Contas_receber crr = AppQuitacaoUtil.gerarContasReceberApp(forma, valor, pedido);
                        pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), crr.getId_contas_receber(), cliente.getId_cliente(), new Gson().toJson(crr), "");
                        pr.setId_contas_receber(crr.getId_contas_receber());
                    } else {
                        pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), contas_receber.getId_contas_receber(), cliente.getId_cliente(), new Gson().toJson(contas_receber), "");

                        // Without its own receivable, an APP receipt links the static
                        // id_contas_receber when it is set.
                        if (id_contas_receber != null) {
                            pr.setId_contas_receber(id_contas_receber);
                        }
                    }
                    break;
                case "PX":
                case "PIX":
                    // No card ids are stored, and a null cliente falls back to client id 1. The
                    // PIX order id links the receipt to its charge for estornarPix.
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), null, null, new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), null, null, cliente == null ? 1 : cliente.getId_cliente(), null, "");


                    if (pix != null && pix.getOrder_id() != null) {
                        pr.setOrder_id_pix(pix.getOrder_id());
                    }

                    if (retornoTEF != null && retornoTEF instanceof Transacao_tef) {
                        Transacao_tef tt = (Transacao_tef) retornoTEF;
                        pr.setAdiquirente_tef(tt.getAdiquirente());
                        pr.setComprovante_tef_completo(tt.getComprovante_completo());
                        pr.setComprovante_tef_loja(tt.getComprovante_loja());
                        pr.setComprovante_tef_reduzido(tt.getComprovante_reduzido());
                        pr.setData_autorizacao(tt.getData_autorizacao());
                        pr.setNsu_tef(tt.getNsu_tef());
                        pr.setNsu_tef_tef(tt.getNsu_tef_tef());
                        pr.setNumero_autorizacao_tef(tt.getNumero_autorizacao());
                    }
                    break;
                case "V":
                    try {
                        /**
                         * Revisar isso aqui com pix
                         */
                        pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Gson().toJson(adiantamento), SessaoController.empresaLogada);
                        // Advances with por_conta "E" get a proportional expense. percentual =
                        // received x 100 / order total, and the expense = cost x percentual / 100:
                        // 30.00 of a 120.00 order gives 25.00%, so a cost of 48.00 gives 12.00.
                        // Orders with zero item cost get no expense.
                        if (adiantamento != null && adiantamento.getPor_conta().equals("E")) {
                            r = new Resultado();
                            r.setId_plano_contas(this.forma.getId_plano_contas());
                            r.setData_competencia(new Date());
                            r.setData(new Date());
                            r.setTipo("D");

                            custoTotal = pedido.getPedidoItemList().stream().map(p -> p.getCusto()).reduce(BigDecimal.ZERO, BigDecimal::add);
                            if (custoTotal.doubleValue() > 0) {
                                percentual = pr.getValor_recebido().multiply(new BigDecimal(100)).divide(pedido.getTotal_pedido(), 2, RoundingMode.HALF_UP);
                                r.setValor(custoTotal.multiply(percentual).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));

                                pr.setDespesa(new Gson().toJson(r));
                            }

                        }

                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                    break;
                default:
                    pr = new Pedido_recebimento(pedido.getId_pedido(), new Date(), valor.subtract(troco), nomeCliente, observacao, forma.getId_forma_quitacao(), new Bandeira().getId_bandeira(), new Administradora().getId_administradora(), new Cheque().getId_cheque(), SessaoController.empresaLogada.getId_empresa(), new Administradora_tipo().getId_administradora_tipo(), new Contas_receber().getId_contas_receber(), cliente.getId_cliente(), "", "");
            }
            pr.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            pr.setOrigem("PAF - " + SessaoController.ipMaquina);
            // work starts true. recebeMesa sets it to false when NFC-e emission fails on a partial
            // receipt that completes the order, and that makes this method return null.
            SessaoController.work = true;
            recebeMesa(tipo_recebimento, pr,pedido, mesa, valor.subtract(troco), observacao);
            // Items chosen for per-item payment are registered only when a receipt id was
            // produced; the selection is cleared either way.
            if (SessaoController.pagamentoDeItens.size() > 0 && idPedidoRecebimentoRes != null) {
                SessaoController.defaultDao.pedidoDao.registrarItensPagos(pedido, idPedidoRecebimentoRes);
            }

            SessaoController.pagamentoDeItens.clear();

            // Reset here, so shortcuts work again once the receipt is done.
            recebimentoEmAndamento = false;
            if (!SessaoController.work) {
                return null;
            }

            return pr;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
            return null;
        }
    }

    /**
     * Atualiza o pedido localmente, adicionando o recebimento feito. Isso
     * significa que ele irá reiniciar o objeto pedido.recebimentosList com os
     * recebimentos do banco e ao final adicionando o recebimento atual da lista
     */
    private void adicionaRecebimentoNoPedido(Pedido pedido, Pedido_recebimento pr) {
        // Only Recebido rows are read. pr is appended last; not yet inserted, it has no id, which
        // is how atualizaPedidoRecebidoTotalmente finds what to insert. The list is rebuilt on
        // each call, so calling twice still holds pr once.
        String query = "select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + pedido.getId_pedido();
        List<Pedido_recebimento> rec = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(query, new Pedido_recebimento());
        rec.add(pr);
        pedido.setRecebimentosList(rec);
    }

    /**
     * Stores one receipt and, when the receipt completes the order, closes the order. tipo
     * "Parcial" adds the value and closes only on reaching the total; any other tipo closes at
     * once. Closing may emit an NFC-e first, and when emission fails, receivables and advances are
     * undone and the order stays open. It ends by saving the order, updating the dispatch screen,
     * opening the cash drawer when configured and clearing threadLoading.
     */
    private void recebeMesa(String tipo, Pedido_recebimento pr, Pedido pedido, Mesa mesa, BigDecimal valor,
            String observacao) {
        // Reloaded and kept in this.pedido so every check below works on stored values.
        pedido = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
        this.pedido = pedido;
        idPedidoRecebimentoRes = null;
        if (validarPedidoLocalizado()) {
            return;
        }
        Pedido p3 = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), pedido);
        // An order already finalized and fully received is left alone and the table map opens;
        // nothing is stored.
        if (p3.getSitucao().equalsIgnoreCase("Finalizado")
                && p3.getValor_recebido().doubleValue() >= p3.getTotal_pedido().doubleValue()) {
            Modulo.toMesa2();
            return;
        }
        adicionaRecebimentoNoPedido(pedido, pr);
        if (tipo.equals("Parcial")) {
            // Example: a total of 100.00, 70.00 received and a new receipt of 40.00 give 110.00,
            // which reaches the total, so the change set below is 10.00.
            pedido.setValor_recebido(pedido.getValor_recebido().add(valor));
            if (pedido.getValor_recebido().doubleValue() >= pedido.getTotal_pedido().doubleValue()) {
                // A receipt naming a client replaces the final consumer on the order.
                if (pr.getId_cliente() != null
                        && pedido.getId_cliente() == SessaoController.consumidorFinal.getId_cliente()) {
                    pedido.setId_cliente(pr.getId_cliente());
                }
                // With active NFC-e in Produção, the fiscal note is emitted before anything is
                // finalized. recebimentosList, rebuilt just before the call, carries every receipt
                // to EmitirNFCe.
                if (SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
                    adicionaRecebimentoNoPedido(pedido, pr);

                    Platform.runLater(() -> lblThread.setText("Emitindo NFC-e"));

                    NFCEUtil.perguntarImpressao = true;

                    if (NFCEUtil.EmitirNFCe(pedido,SessaoController.parametroNFCE.getUltimaNFe().toString(), pedido.getRecebimentosList(),this,null,null,null)) {
                        // OK NFCE EMITIDA
                        
                        pedido.setValor_troco(pedido.getValor_recebido().subtract(pedido.getTotal_pedido()));
                        pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                        pedido.setSincronizado(Boolean.TRUE);
                        pedido.setDt_fechamento(new Date());
                        // atualizaPedidoRecebidoTotalmente inserts the pending receipt and posts
                        // its cash and card entries.
                        atualizaPedidoRecebidoTotalmente(pedido, pr, mesa, observacao);

                        String marca = SessaoController.parametroNFCE.getMarca();
                        String impressora = SessaoController.parametroNFCE.getImpressora();
                        if (marca != null && impressora != null) {
                            GavetaUtils.abrirGaveta2(impressora);
                        }

                    } else {
                        // ERROR A EMITIR A NFCE
                        System.out.println("NAO EMITIU A NFCE");
                        // Clearing work makes Receber return null.
                        SessaoController.work = false;
                        
                        estornarMovimentoCreditoContasReceber(pedido, pr); // funcao nao consegui emitir o fiscal
                        // e deleta os lançamentos feitos
                        // na conta a receber e mantem a
                        // mesa/pedido aberta.
                    }
                } else {
                    // Without NFC-e, the order is finalized and atualizaPedidoRecebidoParcialmente
                    // stores the receipt.
                    pedido.setValor_troco(pedido.getValor_recebido().subtract(pedido.getTotal_pedido()));
                    pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                    pedido.setSincronizado(Boolean.TRUE);
                    pedido.setDt_fechamento(new Date());
                    atualizaPedidoRecebidoParcialmente(pedido, pr, mesa, observacao);
                }

                if (balcaoController != null && AppControllerController.expedicaoController != null) {
                    AppControllerController.expedicaoController.atualizarStatusDosPedidos(pedido, null, null);
                }
            } else {
                // Finaliza somente a solicitação de Recebimento, mas não fecha o pedido ainda.
                mesa.setValor_total(mesa.getValor_total().subtract(valor));
                pr.setStatus("Recebido");

                if (pr.getValor_recebido().doubleValue() > 0) {
                    idPedidoRecebimentoRes = null;
                    Pedido_recebimento pr2 = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
                    // Receber uses this stored id for per-item payment.
                    idPedidoRecebimentoRes = pr2.getId_pedido_recebimento();
                    // Atualiza o valor total na aplicacao garcon_pop
                    if (SessaoController.integracoesServices != null)
                        if (IntegracoesServices.garcomPop != null)
                            if (IntegracoesServices.garcomPop.getHabilitado())
                                IntegracoesServices.garcomPop.autalizarValores(pedido);

                    if (pr2 != null && pr2.getId_pedido_recebimento() != null) {
                        // Card receipts get their movimento_cartao before the cash entry.
                        if (pr2.getId_administradora() != null) {
                            gerarMovimentoCartao(pr2);
                        }

                        lancarCaixa(pr2, observacao);
                    }
                }

                // Delivery orders that are not picked up store every received form, joined by
                // GROUP_CONCAT, as their payment text.
                if (pedido.getTipo_pedido().equals("D") && !pedido.getRetirada()) {
                    String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                            "SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = "
                                    + pedido.getId_pedido() + ")");
                    pedido.setForma_pagamento(fq);
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                }
            }
            SessaoController.defaultDao.mesaService.merge(mesa);
            this.pedido = SessaoController.defaultDao.pedidoService.merge(pedido);

            this.pedido = pedido;

            // A finalized order frees its table, prints fichas and leaves the screen; table orders
            // also print the release receipt. The sale is copied to the second database when the
            // conditions in encerrarConta2 hold.
            if (pedido.getSitucao().equals("Finalizado")) {
                System.out.println("PEDIDO FINALIZADO");
                if (pr.getId_cliente() != null) {
                    pedido.setId_cliente(pr.getId_cliente());
                    this.pedido = SessaoController.defaultDao.pedidoService.merge(pedido);

                }

                mesa.setSituacao("Livre");
                mesa.setNome(null);
                mesa.setValor_total(new BigDecimal(BigInteger.ZERO));
                mesa.setPedido_corrente(null);
                mesa.setComandas(null);
                SessaoController.defaultDao.mesaService.merge(mesa);
                SessaoController.defaultDao.mesaDao.liberarMesa(mesa);

                RelatorioUtil.imprimirFichas(pedido, "Multiplas");

                finalizarPedido();
                
                try {
                    if (pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                        RelatorioUtil.emitirComprovanteLiberacao((pedido));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(e);
                    LogUtils.error("Erro ao emitir o comprovante de liberação!");
                }

                encerrarConta2(mesa, pedido);
                System.gc();

            } else {
                loadLabelsRecebimentos();
            }
        } else {

            // Any tipo other than "Parcial" closes the order with this receipt.
            if (SessaoController.tipoSistema.equals("Produção") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {

                adicionaRecebimentoNoPedido(pedido, pr);
                
                // The final consumer is replaced only when the receipt carries both a client and a
                // receivable.
                if(pr.getId_cliente() != null && pr.getId_contas_receber() != null && pedido.getId_cliente() == SessaoController.consumidorFinal.getId_cliente()) {
                    pedido.setId_cliente(pr.getId_cliente());
                }

                // The offline label is set when the order is named "Auto Atendimento".
                NFCEUtil.setOffLabel(pedido.getNome() != null && pedido.getNome().equalsIgnoreCase("Auto Atendimento"));

                NFCEUtil.perguntarImpressao = true;
                if (NFCEUtil.EmitirNFCe(pedido,SessaoController.parametroNFCE.getUltimaNFe().toString(),pedido.getRecebimentosList(),this,null,null,null)) {
                    // OK NFCE EMITIDA
                    Integer idNFCe = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger(
                            "select id_nota_saida from nota_saida n where n.num_pedido = " + pedido.getId_pedido());
                    System.out.println(idNFCe);
                    pedido.setNfce(idNFCe);
                    pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                    pedido.setSincronizado(Boolean.FALSE);
                    pedido.setDt_fechamento(new Date());
                    pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    pedido.setData_faturamento(SessaoController.caixaCorrente.getDt_caixa());
                    pedido.setValor_recebido(pedido.getValor_recebido().add(valor));
                    SessaoController.defaultDao.pedidoService.merge(pedido);

                    atualizaPedidoRecebidoTotalmente(pedido, pr, mesa, observacao);
                    RelatorioUtil.imprimirFichas(pedido,
                            SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                                    "select descricao from forma_quitacao where id_forma_quitacao = "+ pr.getId_forma_quitacao()));

                    // Delivery orders with a non-empty address store the joined list of received
                    // forms.
                    if ((pedido.getLogradouro_entrega() != null && pedido.getTipo_pedido().equals("D"))
                            && !pedido.getLogradouro_entrega().isEmpty()) {
                        String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                                "SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = "
                                        + pedido.getId_pedido() + ")");
                        pedido.setForma_pagamento(fq);
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                    }

                } else {
                    // ERROR A EMITIR A NFCE
                    System.out.println("NAO EMITIU A NFCE");
                    estornarMovimentoCreditoContasReceber(pedido, pr); // funcao nao consegui emitir o fiscal e
                    // deleta os lançamentos feitos na conta a
                    // receber e mantem a mesa/pedido aberta.
                }

            } else {
                // Without NFC-e, the order is finalized the same way; the table is then freed
                // directly and the fichas are printed.
                System.out.println("PEDIDO FINALIZADO");
                pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                pedido.setSincronizado(Boolean.FALSE);
                pedido.setDt_fechamento(new Date());
                pedido.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                pedido.setData_faturamento(SessaoController.caixaCorrente.getDt_caixa());
                pedido.setValor_recebido(pedido.getValor_recebido().add(valor));
                SessaoController.defaultDao.pedidoService.merge(pedido);

                atualizaPedidoRecebidoTotalmente(pedido, pr, mesa, observacao);

                System.out.println("LIBERAR A MESA");
                mesa.setSituacao("Livre");
                mesa.setNome(null);
                mesa.setValor_total(new BigDecimal(BigInteger.ZERO));
                mesa.setPedido_corrente(null);
                mesa.setComandas(null);
                SessaoController.defaultDao.mesaService.merge(mesa);

                RelatorioUtil.imprimirFichas(pedido,
                        SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                                "select descricao from forma_quitacao where id_forma_quitacao = "+ pr.getId_forma_quitacao()));

                if ((pedido.getLogradouro_entrega() != null && pedido.getTipo_pedido().equals("D"))
                        && !pedido.getLogradouro_entrega().isEmpty()) {
                    String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString(
                            "SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = "
                                    + pedido.getId_pedido() + ")");
                    pedido.setForma_pagamento(fq);
                    SessaoController.defaultDao.pedidoService.merge(pedido);
                }

                if (!pedido.getSitucao().equals("Finalizado")) {
                    loadLabelsRecebimentos();
                }
            }

        }
        SessaoController.defaultDao.pedidoService.merge(pedido);

        if (balcaoController != null && AppControllerController.expedicaoController != null) {
            AppControllerController.expedicaoController.atualizarStatusDosPedidos(pedido, null, null);
        }

        // The drawer opens only when both marcaGaveta and impressoraGaveta are set under Terminal
        // in iniConfig.
        if (OFile.iniConfig.get("Terminal", "marcaGaveta") != null && OFile.iniConfig.get("Terminal", "impressoraGaveta") != null) {
            String marca = OFile.iniConfig.get("Terminal", "marcaGaveta");
            String impressora = OFile.iniConfig.get("Terminal", "impressoraGaveta");
            if (marca != null && impressora != null) {
                GavetaUtils.abrirGaveta2(impressora);
            }
        }

        threadLoading = null;
    }

    /**
     * Undoes what a failed NFC-e left behind: the latest receivable for the order and client, the
     * client's credit (recomputed from advances), the receipt's bank movements and any colaborador
     * advance. Errors are only printed.
     */
    private void estornarMovimentoCreditoContasReceber(Pedido pedido1, Pedido_recebimento pr) {
        /// DELETAR LANCAMENTOS DA CONTA A RECEBER
        try {

            SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
            "delete from contas_receber where id_pedido = '" +  pedido1.getId_pedido() + "' and id_cliente = " + pr.getId_cliente() + " order by id_contas_receber desc limit 1");
            
            SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
            "delete from adiantamento where id_pedido = '" +  pedido1.getId_pedido() + "' and id_cliente = " + pr.getId_cliente() + " and id_adiantamento not in (select a.id_adiantamento from adiantamento a) order by id_adiantamento desc limit 1 ");

            // The credit becomes the sum of type R advances minus the sum of type P ones, so
            // 150.00 minus 40.00 gives 110.00; ifnull turns a null difference into 0.
            SessaoController.defaultDao.contasReceberService.CustomMerge(
            "update cliente c set c.credito = ifnull(((select sum(a.valor) from adiantamento a where a.id_cliente = " + 
                "c.id_cliente and a.tipo = 'R')-(select sum(a.valor) from adiantamento a where a.id_cliente = c.id_cliente "+
                "and a.tipo = 'P')),0) where c.id_cliente = " + pr.getId_cliente());

            // With a receipt id, bank movements are matched by that id plus value and timestamp;
            // without one, value and timestamp alone select them.
            if (pr.getId_pedido_recebimento() != null) {
                SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
                        "delete from movimento_bancario  where id_movimento_cartao = "+ pr.getId_pedido_recebimento() + " and valor = " + pr.getValor_recebido() + " and dt_lancamento = '" + OUtils.formataDataTimeSQL(pr.getDt_recebimento()) + "'");
                        
            } else {
                SessaoController.defaultDao.contasReceberService.CustomMergeNoException(
                    "delete from movimento_bancario  where valor = " + pr.getValor_recebido() + " and dt_lancamento = '" + OUtils.formataDataTimeSQL(pr.getDt_recebimento()) + "'");
            }

            if (pr.getAdiantamento_json() != null) { // REVERTER O ADIANTAMENTO CASO TENHA USADO CREDITO COMO FORMA DE QUITACAO
                Adiantamento ad = gson.fromJson(pr.getAdiantamento_json(), Adiantamento.class);
                if (ad.getId_adiantamento() != null) {
                    // The colaborador's credito_atual drops by the advance value before the
                    // advance row is deleted.
                    SessaoController.defaultDao.colaboradorService.CustomMerge(
                    "UPDATE colaborador  SET credito_atual = (credito_atual - " + ad.getValor() + " ) WHERE id_colaborador  = " + ad.getId_colaborador());

                    SessaoController.defaultDao.adiantamentoService.delete(ad);
                }
            }

            // The warning is shown on the FX thread, owned by the window of btnAdiantamento's
            // scene.
            Platform.runLater(() -> MetreMessage.dialogAlert(
                    "Jogue fora todos os comprovantes gerados indevidamente e emita o Documento Fiscal novamente!", null,
                    btnAdiantamento.getScene().getWindow(), 5000));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text to the log file only when the company enables ativa_log_cupom.
     */
    private void gerarLogAuditoriaCupom(String texto) {
        if (SessaoController.parametroEmpresaLogado.getAtiva_log_cupom()) {
            LogUtils.errorOnlyFile(texto);
        }
    }

  /**
   * Copies a closed sale into the second database reached through Conexao.getSql2oHomologacao. In
   * Produção with dados_seguros and a linked order, it finalizes the matching order there, adding
   * the missing receipts, the register entries and the stock deduction. In Produção with
   * balcao_producao_seguro and an unlinked "B" order, it inserts a copy of the order, its items
   * and its receipts there. Otherwise it only prints a line.
   */
  public void encerrarConta2(Mesa mesa, Pedido pedido) {

    if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o") && SessaoController.empresaLogada.getDados_seguros() && pedido.getNum_pedido() != null) {

      FechamentoContaEstoqueAnother fce = new FechamentoContaEstoqueAnother("another");

      SqlMap<Mesa> mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_item> pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_recebimento> pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
      SqlMap<Usuario> usuarioService = new SqlMap<>(new Usuario(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa_item> caixaItemService = new SqlMap<>(new Caixa_item(), Conexao.getSql2oHomologacao());
      SqlMap<Forma_quitacao> formaService = new SqlMap<>(new Forma_quitacao(), Conexao.getSql2oHomologacao());
      SqlMap<Movimento_cartao> movimentoCartaoService = new SqlMap<>(new Movimento_cartao(), Conexao.getSql2oHomologacao());
      SqlMap<Resultado> resultadoService = new SqlMap<>(new Resultado(), Conexao.getSql2oHomologacao());

      // The current user needs an open register in the second database. Without one, the link in
      // mydata.pedido is cleared on the FX thread and the message asks for a manual receipt there.
      Caixa anotherCaixa = caixaService.getByIDCustomQuery("select * from caixa where situacao = 'Aberto' and id_usuario = "+SessaoController.usuarioCorrente.getId_usuario(), new Caixa());
      if(anotherCaixa==null){
        Platform.runLater(() -> {
          MetreMessage.dialogAlert("O usu\u00e1rio "+SessaoController.usuarioCorrente.getUsuario()
              +" n\u00e3o possui caixa aberto na outra ponta e voc\u00ea ter\u00e1 que receber manual!", null,null);
          LogUtils.error("O usu\u00e1rio "+SessaoController.usuarioCorrente.getUsuario()
              +" n\u00e3o possui caixa aberto na outra ponta e voc\u00ea ter\u00e1 que receber manual!");
          SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set num_pedido = null where id_pedido = " + pedido.getNum_pedido());
        });
        return;
      }

      // The other table is found by company and table number.
      Mesa anotherMesa = mesaService.getByIDCustomQuery("select * from mesa  where id_empresa = "
          + SessaoController.empresaLogada.getId_empresa()+" and numero_mesa = "+mesa.getNumero_mesa(), mesa);

      Pedido anotherPedido = null;
      // Table orders use that table's current order; other orders use num_pedido as the other
      // order's id.
      if (pedido.getTipo_pedido().equals("M"))
        anotherPedido = pedidoService.getByIDCustomQuery("select * from pedido p where p.id_pedido = " + anotherMesa.getPedido_corrente(), new Pedido());
      else {
        String ppi = pedido.getNum_pedido().toString();
        anotherPedido = pedidoService.getByIDCustomQuery("select * from pedido p where p.id_pedido = " + ppi, new Pedido());
      }
      // Nothing happens when the other order is missing or already finalized.
      if(anotherPedido==null || "Finalizado".equals(anotherPedido.getSitucao()))
        return;

      // The other order's total is aligned with this one before copying.
      if(!anotherPedido.getTotal_pedido().equals(pedido.getTotal_pedido())){
        anotherPedido.setTotal_pedido(pedido.getTotal_pedido());
        pedidoService.CustomMerge("update pedido p set p.total_pedido = " + pedido.getTotal_pedido() + " where p.id_pedido = " + anotherPedido.getId_pedido());
      }

      try {
        if (anotherCaixa.getId_caixa() == null) {
          MetreMessage.dialogAlert("O Sistema n\u00e3o localizou o caixa!", region,window);
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          return;
        }
        if (anotherPedido == null) {
          MetreMessage.dialogAlert("O Sistema n\u00e3o localizou o pedido na outra ponta!", region, window);
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          return;
        }
        // Both totals are truncated to two places, and the other order takes this order's total
        // when they differ.
        pedido.setTotal_pedido(pedido.getTotal_pedido().setScale(2, RoundingMode.DOWN));
        anotherPedido.setCpfcnpj(pedido.getCpfcnpj());
        anotherPedido.setTotal_pedido(anotherPedido.getTotal_pedido().setScale(2,RoundingMode.DOWN));
        if(pedido.getTotal_pedido().doubleValue()!=anotherPedido.getTotal_pedido().doubleValue()){
          anotherPedido.setTotal_pedido(pedido.getTotal_pedido());
        }

        if(pedido.getTotal_pedido().equals(anotherPedido.getTotal_pedido())) {
          if(anotherPedido.getSitucao().equals("Finalizado")){
            return ;
          }
          // Only receipts missing from the other order, as judged by Pedido_recebimento.equals,
          // are copied.
          List<Pedido_recebimento> rctos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + pedido.getId_pedido(), new Pedido_recebimento());
          List<Pedido_recebimento> rctosHomologacao = pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido = " + anotherMesa.getPedido_corrente(), new Pedido_recebimento());

          List<Pedido_recebimento> rctosOK = new ArrayList<>();
            for(Pedido_recebimento rcto : rctos){
              if(rctosHomologacao.indexOf(rcto)==-1){
                 rctosOK.add(rcto);
              }
            }
           int last = rctosOK.size();
           int counter = 1 ;
            // Each copy gets the other order's id and fresh ids, its receivable and card movement
            // in the second database, and a credit cash entry in the other register. Only the last
            // copy can be the closing entry: with three copies the counter runs 1, 2, 3 and only
            // the third may be flagged.
            for (Pedido_recebimento pr : rctosOK) {
              pr.getId_pedido_recebimento();
              pr.setId_pedido(anotherPedido.getId_pedido());
              pr.setId_pedido_recebimento(null);
              pr.setId_contas_receber(null);

              Pedido_recebimento pr2 = pedidoRecebimentoService.insert(pr);
              geraContasReceberJsonCorretoInvert(pr2);
              gerarMovimentoCartao(pr2, movimentoCartaoService, resultadoService);

              Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
              Caixa_item cii = new Caixa_item();
              cii.setId_caixa(anotherCaixa.getId_caixa());
              cii.setId_plano_contas(fq.getId_plano_contas());
              cii.setHistorico("Recebimento da conta/mesa " + anotherMesa.getNumero_mesa()
                  + " recebido na forma de " + fq.getDescricao() + " no valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()));
              cii.setValor(pr.getValor_recebido());
              cii.setTipo_movimento("C");
              cii.setForma_quitacao(fq.getDescricao());
              cii.setData(new Date());
              cii.setHora(new Date());
              cii.setId_forma_quitacao(pr.getId_forma_quitacao());
              cii.setId_pedido(anotherPedido.getId_pedido());
              cii.setId_pedido_recebimento(pr2.getId_pedido_recebimento());
              cii.setTipo("Recebimento");
              cii.setEstornado(false);
              try {
                cii.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
              } catch (Exception ex) {

              }
              Boolean NaoHouveUmEncerramentoNoPedido = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from caixa_item c where c.id_pedido = " + anotherPedido.getId_pedido() + " and c.recebimento_encerramento_conta = 1 and c.estornado = 0") == 0;
              if(counter==last && NaoHouveUmEncerramentoNoPedido){
                cii.setRecebimento_encerramento_conta(true);
              }else{
                cii.setRecebimento_encerramento_conta(false);
              }
              caixaItemService.insert(cii);
              counter++;
            }

          // The other order takes this order's received value and change and is finalized.
          anotherPedido.setValor_recebido(pedido.getValor_recebido());
          anotherPedido.setValor_troco(pedido.getValor_troco());
          anotherPedido.setDt_fechamento(new Date());
          anotherPedido.setSitucao(PedidoStatus.Finalizado.getStatus());
          anotherPedido.setSincronizado(Boolean.TRUE);
          pedidoService.merge(anotherPedido);

          // Orders with id_order_garcom set build a ClientMetre with an encerrar action for the
          // other order.
          if(anotherPedido.getId_order_garcom()!=null){
            ClientMetre clientMetre = new ClientMetre("{\"action\": \"encerrar\" , \"id_order\": " + anotherPedido.getId_pedido() + "}");
          }
          // The other table is freed, and stock is deducted through the writer bound to the second
          // database.
          anotherMesa.setSituacao("Livre");
          anotherMesa.setPedido_corrente(null);
          LogUtils.error("Libera\u00e7\u00e3o do pedido no recebimento outro "+anotherPedido.getId_pedido());
          anotherMesa.setValor_total(BigDecimal.ZERO);
          mesaService.merge(anotherMesa);

          Platform.runLater(() -> {
            if(lblThread!=null)
              lblThread.setText("Baixando Estoque");
          });

          fce.baixarEstoque(anotherPedido);

          return;
        }else{
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          MetreMessage.dialogAlert("O Pedido sofreu altera\u00e7\u00e3o.\nFa\u00e7a o procedimento manual!", region, window);
          return;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        LogUtils.error(ex);
        WindowsMessage wm = new WindowsMessage();
        wm.warn("Aten\u00e7\u00e3o", "O Sistema n\u00e3o localizou o caixa.\nVerifique-o posteriormente!");
        try {
          anotherPedido.setNum_pedido(null);
          pedidoService.merge(anotherPedido);
          return;
        }catch (Exception ex1){
          LogUtils.error(ex1);
          ex1.printStackTrace();
        }
      }

      return;
    }else if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o") && SessaoController.empresaLogada.getBalcao_producao_seguro() && pedido.getNum_pedido() == null && pedido.getTipo_pedido().equals("B")) {
      // Unlinked counter sale: a copy of the order goes to the table numbered 999999999 in the
      // second database, with num_pedido pointing back to this order and no coupon id.
      FechamentoContaEstoqueAnother fce = new FechamentoContaEstoqueAnother("another");

      SqlMap<Mesa> mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_item> pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());
      SqlMap<Pedido_recebimento> pedidoRecebimentoService2 = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
      SqlMap<Usuario> usuarioService = new SqlMap<>(new Usuario(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa> caixaService = new SqlMap<>(new Caixa(), Conexao.getSql2oHomologacao());
      SqlMap<Caixa_item> caixaItemService = new SqlMap<>(new Caixa_item(), Conexao.getSql2oHomologacao());
      SqlMap<Contas_receber> contaReceberService = new SqlMap<>(new Contas_receber(), Conexao.getSql2oHomologacao());
      SqlMap<Forma_quitacao> formaService = new SqlMap<>(new Forma_quitacao(), Conexao.getSql2oHomologacao());
      SqlMap<Movimento_cartao> movimentoCartaoService = new SqlMap<>(new Movimento_cartao(), Conexao.getSql2oHomologacao());
      SqlMap<Resultado> resultadoService = new SqlMap<>(new Resultado(), Conexao.getSql2oHomologacao());

      Caixa anotherCaixa = caixaService.getByIDCustomQuery("select * from caixa where situacao = 'Aberto' and id_usuario = "+SessaoController.usuarioCorrente.getId_usuario(), new Caixa());
      Pedido outroPedido = new Pedido().copiarPedido(pedido);
      Mesa mhom = mesaService.getByIDCustomQuery("Select * from mesa m where m.numero_mesa = '999999999'", mesa); // mesa de codigo 999999999 no outro sistema
      outroPedido.setId_mesa(mhom.getId_mesa());
      outroPedido.setId_pedido(null);
      outroPedido.setNum_pedido(pedido.getId_pedido());
      outroPedido.setId_cupom_fiscal(null);
      Pedido outroPedido2 = pedidoService.insert(outroPedido);
      // Items are copied with fresh ids under the new order.
      List<Pedido_item> itensDoPedido = SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedido.getId_pedido(), new Pedido_item());

      for (Pedido_item pedido_item : itensDoPedido) {
        pedido_item.setId_pedido_item(null);
        pedido_item.setId_pedido(outroPedido2.getId_pedido());
        pedido_item = pedidoItemService.insert(pedido_item);
      }

      // Every receipt is copied, whatever its status. Receivable JSON is rebuilt and card
      // movements are created there, and non-card receipts with JSON also get a contas_receber
      // row.
      List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("Select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido(), new Pedido_recebimento());

      for (Pedido_recebimento rec : recebimentos) {
        rec.setId_pedido(outroPedido2.getId_pedido());
        rec.setId_pedido_recebimento(null);
        Pedido_recebimento rec2 = pedidoRecebimentoService2.insert(rec);
        //gera no contas a receber
        geraContasReceberJsonCorreto(rec);
        gerarMovimentoCartao(rec2, movimentoCartaoService, resultadoService);

        if (rec2.getContas_receber_json() != null && !rec2.getContas_receber_json().trim().isEmpty() && rec2.getId_administradora() == null) {
          geraContasReceberJsonCorreto(rec2);
          contaReceberService.insert(OUtils.gson.fromJson(rec2.getContas_receber_json(), Contas_receber.class));
          pedidoRecebimentoService2.merge(rec2);
        }

        rec.setId_pedido_recebimento(rec2.getId_pedido_recebimento());
      }

      // Cash entries are created only for Recebido receipts, and the last one can be flagged as
      // closing; stock is then deducted on the copy.
      int last = Integer.parseInt(recebimentos.stream().filter(p-> p.getStatus().equals("Recebido")).count()+"");
      int counter = 1;
      for (Pedido_recebimento pr : recebimentos.stream().filter(p-> p.getStatus().equals("Recebido")).collect(Collectors.toList())) {
        pr.getId_pedido_recebimento();
        pr.setId_pedido(outroPedido.getId_pedido());

        Forma_quitacao fq = formaService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
        Caixa_item cii = new Caixa_item();
        cii.setId_caixa(anotherCaixa.getId_caixa());
        cii.setId_plano_contas(fq.getId_plano_contas());
        cii.setHistorico("Recebimento da conta/mesa " + mhom.getNumero_mesa()
            + " recebido na forma de " + fq.getDescricao() + " no valor de " + OUtils.formataParaMoeda(pr.getValor_recebido()));
        cii.setValor(pr.getValor_recebido());
        cii.setTipo_movimento("C");
        cii.setForma_quitacao(fq.getDescricao());
        cii.setData(new Date());
        cii.setHora(new Date());
        cii.setId_forma_quitacao(pr.getId_forma_quitacao());
        cii.setId_pedido(outroPedido.getId_pedido());
        cii.setId_pedido_recebimento(pr.getId_pedido_recebimento());
        cii.setTipo("Recebimento");
        cii.setEstornado(false);
        try {
          cii.setId_centro_custo(SessaoController.centroCusto.getId_centro_custo());
        }catch(Exception ex){

        }
        Boolean NaoHouveUmEncerramentoNoPedido = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from caixa_item c where c.id_pedido = " + pr.getId_pedido() + " and c.recebimento_encerramento_conta = 1 and c.estornado = 0") == 0;
        if(counter==last && NaoHouveUmEncerramentoNoPedido){
          cii.setRecebimento_encerramento_conta(true);
        }else{
          cii.setRecebimento_encerramento_conta(false);
        }
    caixaItemService.insert(cii);
    counter++;
  }
  fce.baixarEstoque(outroPedido2);
    }else{
      System.out.println("NOTHING");
    }
}

  /**
   * Frees the table only when the sum of the Recebido receipts equals the order total under
   * BigDecimal.equals, which also compares scale, so 50.00 and 50.000 differ. Freeing also clears
   * the session table and order.
   */
  public void liberaMesa(Mesa mesa) {
    BigDecimal valorRecebido = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("Select sum(valor_recebido) from pedido_recebimento where status = 'Recebido' and id_pedido = " + mesa.getPedido_corrente());
    BigDecimal valorTotal = SessaoController.defaultDao.pedidoService.CustomQueryBigdecimal("Select total_pedido from pedido where id_pedido = " + mesa.getPedido_corrente());
    if (valorTotal.equals(valorRecebido)) {
      mesa.setSituacao("Livre");
      mesa.setPedido_corrente(null);
      mesa.setComandas(null);
      mesa.setNome(null);
      mesa.setValor_total(BigDecimal.ZERO);
      SessaoController.defaultDao.mesaService.merge(mesa);
      SessaoController.mesaCorrente = null;
      SessaoController.pedidoCorrente = null;
    }
  }

  /**
   * Shortcut suffix for each button label, which has to match the keys onAtalhoPressionado
   * handles: D is F1, CC F2, CH F3, N F4, V F5, CR F6, CO F7, PIX F8, and other forms get none.
   */
  private String getAtalhoByForma(Button button, Forma_quitacao f) {
    switch(f.getForma()){
      case "D": return " - F1";
      case "CC": return " - F2";
      case "CH": return " - F3";
      case "N": return " - F4";
      case "V": return " - F5";
      case "CR": return " - F6";
      case "CO": return " - F7";
      case "PIX": return " - F8";
      default: return "";
    }
  }
        
    /**
     * Adds a KEY_PRESSED filter to each current child of conteudo. Filters run before the focused
     * control's own handlers, so the F-keys work wherever focus sits inside those children.
     */
    private void carregaEventoAtalhos() {
        for (Node n : conteudo.getChildren()){
            n.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                onAtalhoPressionado((KeyEvent) event);
            });
        }
    }

    
    /**
     * Sends the order back to the counter screen in edit mode, after the finalized checks and the
     * Produção link check.
     */
    @FXML
    private void alterarPedidoBalcao(ActionEvent event) {
        if(validarPedidoRecebido()) return;
        if(validarPedidoRecebido(pedido)) return;
        if(validarDescontoAcrescimoTaxa()) {
            MetreMessage.dialogAlert("Altere no homologação!", region, window);
            return;
        }
        PedidoBalcaoController.pedidoCorrente = pedido;
        AppControllerController.balcaoController.alterando = true;
        AppControllerController.balcaoController.pedidoAlterando = PedidoBalcaoController.pedidoCorrente.getId_pedido();
        Modulo.toBalcao(conteudo);
    }

    /**
     * Opens the turnstile window, decorated and owned by the scene's window.
     */
    @FXML
    private void abrirCatracaTopData(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/TopDataFXML.fxml"), conteudo.getScene().getWindow(), region);
    }

    /**
     * Leaving the screen. Without a session table nothing happens, and a table not numbered
     * 999999999 returns to the table map. For that table, a "D" order returns to the counter. A
     * "B" order, once confirmed, is audited, reversed by estornarPedido and replaced by a new
     * counter order; in Produção with dados_seguros_balcao, its link in mydata.pedido is cleared
     * first.
     */
    public void cancelar() {
       if(validarPedidoRecebido()) return;
        if(SessaoController.mesaCorrente == null) return;
        if(!SessaoController.mesaCorrente.getNumero_mesa().equals("999999999")){
            Modulo.toMesa2();
        } else {
            Pedido pedido = PedidoService.getPedido(SessaoController.mesaCorrente);
            if(pedido.getTipo_pedido().equals("D")) {
                SessaoController.mesaCorrente = null;
                Modulo.toBalcao(conteudo);
            } else {
                if(pedido.getTipo_pedido().equals("B")){
                    if(MetreMessage.dialogConfirm("Atenção!", "Deseja cancelar este pedido?", region, window)) {
                        if(SessaoController.empresaLogada.getDados_seguros_balcao() && SessaoController.tipoSistema.equals("Produção")){
                            if(pedido.getNum_pedido() != null){
                                SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set num_pedido = null where id_pedido = "+pedido.getNum_pedido()+"");
                            }
                        }
                        Auditoria auditoria = new Auditoria();
                        auditoria.setAcao("Cancelar Pedido Balcão");
                        auditoria.setTabela("Pedido");
                        auditoria.setData(new Date());
                        auditoria.setData_corrida(new Date());
                        auditoria.setHora(new Date());
                        auditoria.setDescricao("Cancelamento do pedido "+pedido.getId_pedido()+". Pela ação de sair da tela!");
                        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                        auditoria.setIp(SessaoController.ipMaquina);
                        auditoria.setSession_id("Host: "+OUtils.getNamePC());
                        SessaoController.defaultDao.auditoriaService.insertnoreturn(auditoria);
                        SessaoController.defaultDao.pedidoDao.estornarPedido(pedido);
                        SessaoController.mesaCorrente = null;
                        SessaoController.pedidoCorrente = null;
                        balcaoController.balcaoView.itensPedido.clear();
                        balcaoController.tblPedido.setItems(FXCollections.observableArrayList());
                        PedidoBalcaoController.pedidoCorrente.setTipo_pedido("B");
                        balcaoController.novo("balcao");
                        Modulo.toBalcao(conteudo);
                    }
                }
            }
        }
    }

    /**
     * Prints a kitchen ticket for "B" orders when the local ficha setting is off, the ficha module
     * is off, or ficha_imprimir_cozinha is on. Whole quantities lose their decimals, so 2.000
     * prints as 2. The ticket uses the order's senha when senhas are generated, and otherwise the
     * order id with "Simples".
     */
    private void validaSeImprimeSenha(Pedido pedido) {
        try {
            if(!pedido.getTipo_pedido().equals("B")) return;
            if(!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha() || SessaoController.parametroEmpresaLogado.getFicha_imprimir_cozinha()) {
                List<Pedido_item> itensPedido = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido.getId_pedido());
                for(Pedido_item pi : itensPedido) {
                    if(OUtils.isInteiro(pi.getQuantidade()))
                        pi.setQuantidade(pi.getQuantidade().setScale(0));
                }
                if(SessaoController.parametroEmpresaLogado.getGerar_senha_balcao()) {
                    Platform.runLater(() -> {
                        RelatorioUtil.imprimirCozinha(pedido.getSenha(), itensPedido, "", pedido);
                    });
                } else {
                    Platform.runLater(() -> {
                        RelatorioUtil.imprimirCozinha(pedido.getId_pedido().toString(), itensPedido, "Simples", pedido);
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }

    }

    /**
     * Called by recebeMesa when partial receipts reach the total without NFC-e. The order is
     * merged first, so lancarCaixa sees the final received value and flags the closing entry. Then
     * the receipt is inserted, integrations and delivery text are updated, and card and cash
     * entries are posted. Finalized table orders in Produção are copied, the table is freed, the
     * session cleared and the kitchen ticket checked.
     */
    private void atualizaPedidoRecebidoParcialmente(Pedido pedido, Pedido_recebimento pr, Mesa mesa, String observacao) {
        idPedidoRecebimentoRes = null;
        SessaoController.defaultDao.pedidoService.merge(pedido);
        pr.setStatus("Recebido");
        Pedido_recebimento recebimento = SessaoController.defaultDao.pedidoRecebimentoService.insert(pr);
        idPedidoRecebimentoRes = recebimento.getId_pedido_recebimento();
        try {
            if(SessaoController.integracoesServices != null){
                if(IntegracoesServices.garcomPop != null){
                    if(IntegracoesServices.garcomPop.getHabilitado()){
                        IntegracoesServices.garcomPop.autalizarValores(pedido);
                    }
                }
            }
        } catch (Exception ge){
            ge.printStackTrace();
        }
        if(pedido.getTipo_pedido().equals("D") && !pedido.getRetirada()) {
            String fq = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("SELECT GROUP_CONCAT(descricao) FROM forma_quitacao WHERE id_forma_quitacao IN (SELECT id_forma_quitacao FROM pedido_recebimento WHERE status = 'Recebido' AND id_pedido = " + pedido.getId_pedido() + ")");
            pedido.setForma_pagamento(fq);
            SessaoController.defaultDao.pedidoService.merge(pedido);
        }
        if(recebimento != null && recebimento.getId_pedido_recebimento() != null){
            if(recebimento.getId_administradora() != null) {
                gerarMovimentoCartao(recebimento);
            }
            lancarCaixa(recebimento, observacao);
            if(SessaoController.empresaLogada.getDados_seguros() && SessaoController.tipoSistema.equals("Produção") && pedido.getTipo_pedido().equals("M") && pedido.getSitucao().equals("Finalizado") && (pedido.getTotal_pedido().equals(pedido.getValor_recebido()))){
                encerrarConta2(mesa, pedido);
            }
            liberaMesa(mesa);
            cleanSession();
            validaSeImprimeSenha(pedido);
        }
    }

    /**
     * Turns the card movement serialized by Receber into a movimento_cartao row linked to the
     * receipt and adds its Resultado with the fee. It then clears contas_receber_json and despesa
     * so the movement is not converted again. The JSON must hold a Movimento_cartao.
     */
    private void gerarMovimentoCartao(Pedido_recebimento recebimento) throws JsonSyntaxException {
        if (recebimento.getId_administradora() != null) {
            Movimento_cartao mc = OUtils.gson.fromJson(recebimento.getContas_receber_json(), Movimento_cartao.class);
            mc.setId_pedido_recebimento(recebimento.getId_pedido_recebimento());
            Movimento_cartao crPersist = SessaoController.defaultDao.movimentoCartaoService.insert(mc);
            Administradora_bandeira ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("Select * from administradora_bandeira where id_administradora = "+recebimento.getId_administradora()+" and id_bandeira = "+recebimento.getId_bandeira()+" and id_administradora_tipo = "+recebimento.getId_administradora_tipo(), new Administradora_bandeira());
            Administradora_tipo adminTipo = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("Select * from administradora_tipo where id_administradora_tipo = "+recebimento.getId_administradora_tipo(), new Administradora_tipo());
            Resultado resultado = new Resultado(crPersist, ab, adminTipo, SessaoController.parametroEmpresaLogado, mc.getValor_taxa());
            SessaoController.defaultDao.resultadoService.insert(resultado);
            SessaoController.defaultDao.resultadoService.CustomMerge("update pedido_recebimento set contas_receber_json = null, despesa = null where id_pedido_recebimento = " + recebimento.getId_pedido_recebimento());
        }
    }

    /**
     * Second-database variant: the movement is rebuilt from the administrator, brand, type and
     * administrator-brand rows read there, not from the JSON.
     */
    private void gerarMovimentoCartao(Pedido_recebimento recebimento, SqlMap<Movimento_cartao> movimentoCartaoService, SqlMap<Resultado> resultadoService) throws JsonSyntaxException {
        if (recebimento.getId_administradora() != null) {
            SqlMap<Administradora_tipo> atService = new SqlMap<>(new Administradora_tipo(), Conexao.getSql2oHomologacao());
            SqlMap<Administradora_bandeira> abService = new SqlMap<>(new Administradora_bandeira(), Conexao.getSql2oHomologacao());
            SqlMap<Bandeira> bandService = new SqlMap<>(new Bandeira(), Conexao.getSql2oHomologacao());
            SqlMap<Administradora> adminService = new SqlMap<>(new Administradora(), Conexao.getSql2oHomologacao());

            Administradora_bandeira ab = abService.getByIDCustomQuery("Select * from administradora_bandeira  where id_administradora_bandeira = "+recebimento.getId_administradora_bandeira(), new Administradora_bandeira());
            Administradora_tipo at = atService.getByIDCustomQuery("Select * from administradora_tipo  where id_administradora_tipo = "+recebimento.getId_administradora_tipo(), new Administradora_tipo());
            Bandeira band = bandService.getByIDCustomQuery("Select * from bandeira  where id_bandeira = "+recebimento.getId_bandeira(), new Bandeira());
            Administradora admin = adminService.getByIDCustomQuery("Select * from administradora  where id_administradora = "+recebimento.getId_administradora(), new Administradora());

            Movimento_cartao mc = new Movimento_cartao(admin, band, at, ab, recebimento.getValor_recebido(), SessaoController.parametroEmpresaLogado, recebimento);
            mc.setId_pedido_recebimento(recebimento.getId_pedido_recebimento());
            Movimento_cartao crPersist = movimentoCartaoService.insert(mc);

            Resultado resultado = new Resultado(crPersist, ab, at, SessaoController.parametroEmpresaLogado, mc.getValor_taxa());
            resultadoService.insert(resultado);
            resultadoService.CustomMerge("update pedido_recebimento set contas_receber_json = null, despesa = null where id_pedido_recebimento = " + recebimento.getId_pedido_recebimento());
        }
    }

    /**
     * For non-card receipts with receivable JSON, rewrites it as a receivable with num_docto
     * "order-receipt" (order 512 and receipt 9031 give "512-9031"), zero received and id_conta set
     * to the order, then merges the receipt locally. Empty or "{}" JSON is skipped.
     */
    private void geraContasReceberJsonCorreto(Pedido_recebimento recebimento) throws JsonSyntaxException {
        if (recebimento.getContas_receber_json() != null && recebimento.getId_administradora() == null) {
            if(recebimento.getContas_receber_json().isEmpty() || recebimento.getContas_receber_json().equals("{}")) return;
            JSONObject o = new JSONObject(recebimento.getContas_receber_json());
            try {
                // A 12-character dt_documento holds only a date in MMM dd, yyyy and is rewritten
                // with a time part. A parse failure is printed and the original value is kept.
                if (o.get("dt_documento").toString().length() == 12) {
                    Date d = new SimpleDateFormat("MMM dd, yyyy").parse((String) o.get("dt_documento"));
                    o.put("dt_documento", new SimpleDateFormat("MMM d, yyyy HH:mm:ss a").format(d));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Contas_receber cr = OUtils.gson.fromJson(o.toString(), Contas_receber.class);
            cr.setNum_docto(recebimento.getId_pedido()+"-"+recebimento.getId_pedido_recebimento());
            cr.setValor_recebido(BigDecimal.ZERO);
            cr.setId_conta(recebimento.getId_pedido());
            recebimento.setContas_receber_json(OUtils.gson.toJson(cr));
            SessaoController.defaultDao.pedidoRecebimentoService.mergenoreturn(recebimento);
        }
    }
    /**
     * Second-database variant: inserts the receivable there with a fresh id and stores the JSON
     * with that id on the copied receipt. Errors are only printed.
     */
    private void geraContasReceberJsonCorretoInvert(Pedido_recebimento recebimento) throws JsonSyntaxException {
        try {
            SqlMap<Pedido_recebimento> pedidoRecebimentoService;
            SqlMap<Contas_receber> contasReceberService;
            pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
            contasReceberService = new SqlMap<>(new Contas_receber(), Conexao.getSql2oHomologacao());

            if (recebimento.getContas_receber_json() != null && (!recebimento.getContas_receber_json().isEmpty()) && recebimento.getId_administradora() == null) {
                Contas_receber cr = OUtils.gson.fromJson(recebimento.getContas_receber_json(), Contas_receber.class);
                cr.setId_contas_receber(null);
                cr.setNum_docto(recebimento.getId_pedido()+"-"+recebimento.getId_pedido_recebimento());
                cr.setValor_recebido(BigDecimal.ZERO);
                cr.setId_conta(recebimento.getId_pedido());
                cr = contasReceberService.insert(cr);
                recebimento.setContas_receber_json(OUtils.gson.toJson(cr));
                pedidoRecebimentoService.mergenoreturn(recebimento);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes an order whose receipts are in recebimentosList. Receipts without an id are inserted
     * and get cash, card and integration updates; stored ones on "B" orders get card and cash
     * entries only when no caixa_item exists for them yet. Then the release receipt prints and the
     * sale is copied when dados_seguros applies ("B" orders only with dados_seguros_balcao). Last,
     * the table is freed and the kitchen ticket checked.
     */
    private void atualizaPedidoRecebidoTotalmente(Pedido pedido, Pedido_recebimento pr, Mesa mesa, String observacao) {
        idPedidoRecebimentoRes = null;
        SessaoController.defaultDao.pedidoService.merge(pedido);
        pedido.getRecebimentosList().forEach(p -> {
            if(p.getId_pedido_recebimento() == null) {
                pr.setStatus("Recebido");
                Pedido_recebimento recebimento;
                // Inserted before lancarCaixa because the cash entry stores the receipt id.
                recebimento = SessaoController.defaultDao.pedidoRecebimentoService.insert(p);
                idPedidoRecebimentoRes = recebimento.getId_pedido_recebimento();
                if(recebimento != null && recebimento.getId_pedido_recebimento() != null){
                    lancarCaixa(recebimento, observacao);
                }
                if (p.getId_administradora() != null) {
                    gerarMovimentoCartao(recebimento);
                }
                if(SessaoController.integracoesServices != null){
                    if(IntegracoesServices.garcomPop != null){
                        if(IntegracoesServices.garcomPop.getHabilitado()){
                            IntegracoesServices.garcomPop.autalizarValores(pedido);
                        }
                    }
                }
                recebimento = null;
            } else {
                Integer isLancado = SessaoController.defaultDao.caixaItemService.CustomQueryInteger("select COUNT(*) From Caixa_item where  id_pedido_recebimento = "+p.getId_pedido_recebimento());
                if(pedido.getTipo_pedido().equals("B") && isLancado == 0) {
                    if (p.getId_administradora() != null) {
                        gerarMovimentoCartao(p);
                    }
                    lancarCaixa(p, observacao);
                }
            }
        });
        RelatorioUtil.emitirComprovanteLiberacao(pedido);
        if(SessaoController.empresaLogada.getDados_seguros() && SessaoController.tipoSistema.equals("Produção")) {
            if (SessaoController.empresaLogada.getDados_seguros_balcao()) {
                encerrarConta2(mesa, pedido);
            } else if (!pedido.getTipo_pedido().equals("B")) {
                encerrarConta2(mesa, pedido);
            }
        }
        liberaMesa(mesa);
        validaSeImprimeSenha(pedido);
    }

    /**
     * Adds the advance value read from the JSON to the colaborador's credito_atual and saves it.
     */
    private void atualizarCreditoAdiantamentoCliente(String json) {
        Adiantamento ad = gson.fromJson(json, Adiantamento.class);
        Colaborador colab = SessaoController.defaultDao.colaboradorService.getByID(ad.getId_colaborador(), new Colaborador());
        colab.setCredito_atual(colab.getCredito_atual().add(ad.getValor()));
        SessaoController.defaultDao.colaboradorService.merge(colab);
    }

    /**
     * Returns false when the user declines or gives no reason; otherwise it cancels the order with
     * the reason and returns true. Counter orders first reset the counter screen to a new order.
     */
    private Boolean validaMotivo() {
        if(!MetreMessage.dialogConfirm("Atenção!", "APÓS O CANCELAMENTO A CONTA NÃO PODERÁ SER REABERTA\n\nVocê confirma o cancelamento?", region, window)) {
            return false;
        } else {
            String motivo = MetreMessage.dialogText("Atenção", "Informe o motivo!", region);
            if(motivo == null || motivo.isEmpty()) return false;
            if(pedido.getTipo_pedido().equalsIgnoreCase("B")){
                balcaoController.balcaoView.itensPedido.clear();
                balcaoController.tblPedido.setItems(FXCollections.observableArrayList());
                PedidoBalcaoController.pedidoCorrente.setTipo_pedido("B");
                balcaoController.novo("balcao");
                SessaoController.defaultDao.pedidoDao.cancelarPedido(mesaReceber, motivo, pedido);
            } else {
                SessaoController.defaultDao.pedidoDao.cancelarPedido(mesaReceber, motivo, pedido);
            }
        }
        return true;
    }

    public String getId() {
        return id;
    }

    /**
     * Switches NFC-e emission between CONTIGENCIAOFF and NORMAL. Users with nfce_contingencia
     * change it directly; others need an administrator password, and a mismatch flips the toggle
     * back and reapplies the previous mode. The mode is then stored in the NFC-e ini file, and
     * failures are only printed.
     */
    @FXML
    private void actionContigencia(ActionEvent event) {
        Boolean newValue = cbContigencia.isSelected();

        if (SessaoController.acessoCorrente.getNfce_contingencia()) {
            if (newValue) {
                cbContigencia.setText("Ativo");
                SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);

            } else {
                cbContigencia.setText("Desativado");
                SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.NORMAL);

            }
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (SessaoController.senhasAdministradores.contains(CriptoUtils.criptografaSenha(pass))) {
                if (newValue) {
                    cbContigencia.setText("Ativo");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);

                } else {
                    cbContigencia.setText("Desativado");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.NORMAL);
                }
            } else {
                MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                cbContigencia.setSelected(!newValue);
                if (cbContigencia.isSelected()) {
                    cbContigencia.setText("Ativo");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.CONTIGENCIAOFF);
                } else {
                    cbContigencia.setText("Desativado");
                    SessaoController.parametroNFCE.setTipoEmissao(TipoEmissao.NORMAL);
                }
            }
        }

        try {
            SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
        } catch (Exception e) {
            System.out.println("Erro ao salvar o STORE NFCE;");
        }
    }

    /**
     * An order with a positive total but no items, or with items summing to zero, is treated as
     * couvert only. Its total becomes zero, it is finalized, the table is closed and a release
     * receipt prints. Otherwise the bill prints with assembly and cancellation handling. The test
     * groups as (total > 0 and no items) or (items zero and total > 0).
     */
    @FXML
    private void imprimirFechamento() {
        Integer qntdProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryInteger("select count(*) from pedido_item where id_pedido = " + pedido.getId_pedido());
        BigDecimal totalProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("select sum(total) total from pedido_item where id_pedido = " + pedido.getId_pedido());
        try {
            if (pedido.getTotal_pedido().doubleValue() > 0.00 && qntdProdutos.intValue() == 0 || (totalProdutos.doubleValue() == 0.00 && pedido.getTotal_pedido().doubleValue() > 0.00)) {
                System.out.println("2");
                MetreMessage.dialogAlert("Este pedido tem somente couvert.\nSer\u00e1 liberado a mesa e o pedido encerrado sem valores!", region, null);
                pedido.setTotal_pedido(BigDecimal.ZERO);
                LogUtils.info("Zero o total do pedido no fechamento de conta pq n\u00e3o houve nenhum lan\u00e7amento na conta");
                pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
                pedido.setDt_fechamento(new Date());
                SessaoController.defaultDao.mesaDao.finalizarConta(mesaReceber);
                SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                RelatorioUtil.emitirComprovanteLiberacao(pedido);
                if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.atualizarStatus(pedido);
                }
                Modulo.toMesa2();
            } else {
                SessaoController.defaultDao.pedidoDao.imprimirConta(pedido, mesaReceber, new Pedido_item().ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido), pedido));
            }
        } catch (JRException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the items card; the two button styles make the pair look like one segmented control.
     */
    @FXML
    public void selectItens(ActionEvent ae) {
        btnItens.setStyle("-fx-background-color:  rgba(255,255,255,.4); -fx-background-radius: 50 0 0 50");
        btnRecebimentos.setStyle("-fx-background-color:  transparent; -fx-background-radius:  0 50 50 0");
        visibleTable.setValue(true);
    }

    /**
     * Shows the receipts pane.
     */
    @FXML
    public void selectRecebimentos(ActionEvent ae) {
        btnRecebimentos.setStyle("-fx-background-color:  rgba(255,255,255,.4); -fx-background-radius:  0 50 50 0");
        btnItens.setStyle("-fx-background-color:  transparent; -fx-background-radius: 50 0 0 50");
        visibleTable.setValue(false);
    }

    /**
     * Hands the order to the traveler-receipt window through SessaoController.pedidoViajante.
     */
    @FXML
    public void cupomViajante(ActionEvent ae) {
        SessaoController.pedidoViajante = pedido;
        Modulo.novaJanelaAnchorTransparent(this.getClass().getResource("/fxml/CupomViajante.fxml"), conteudo.getScene().getWindow(), region);
    }

    /**
     * ATALHOS F1 A F8: INICIA O RECEBIMENTO COM A FORMA DE QUITACAO CORRESPONDENTE
     */
    private void onAtalhoPressionado(KeyEvent event) {
        // Maps F1 to F8 to the form codes D, CC, CH, N, V, CR, CO and PIX while no receipt is in
        // progress. A code missing from the cached forms makes the lookup throw; only the F3 and
        // F6 branches catch that, and they just print a line.
        if (spamming) return;
        if (event.getCode().equals(KeyCode.F1) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("D")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F2) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CC")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F3) && !recebimentoEmAndamento) {
            spamming = true;

            try {
                acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CH")).findFirst().get());
            } catch (Exception e) {
                System.out.println("A\u00c7\u00c3O F6 NAO HABILITADA");
            }

        }

        if (event.getCode().equals(KeyCode.F4) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("N")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F5) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("V")).collect(Collectors.toList()).get(0));
        }

        if (event.getCode().equals(KeyCode.F6) && !recebimentoEmAndamento) {
            spamming = true;
            try {
                acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CR")).collect(Collectors.toList()).get(0));
            } catch (Exception e) {
                System.out.println("A\u00c7\u00c3O F6 NAO HABILITADA");
            }
        }

        if (event.getCode().equals(KeyCode.F7) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("CO")).collect(Collectors.toList()).get(0));
        }


        if (event.getCode().equals(KeyCode.F8) && !recebimentoEmAndamento) {
            spamming = true;
            acaoRecebimento(SessaoController.formas.stream().filter(f -> f.getForma().equals("PIX")).collect(Collectors.toList()).get(0));
        }
    }

    /**
     * Opens the NFC-e configuration only for a non-empty password matching an administrator hash;
     * a mismatch does nothing.
     */
    @FXML
    public void abrirConfiguracaoNFCE(ActionEvent ae) {
        String pass = MetreMessage.dialogPassword("Informe a senha!", region);
        if (StringUtils.isNotEmpty(pass)) {
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/ConfigNFCE.fxml"), window, region, false);
            }
        }
    }

    /**
     * True means the client is not acceptable. In Produção with active NFC-e, that is a client
     * without an id or with a name under two characters, so "A" fails; in every other case the
     * result is false.
     */
    public boolean validarCliente(Cliente cliente, Forma_quitacao forma) {
        if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o") && SessaoController.parametroNFCE != null && SessaoController.parametroNFCE.getAtivo()) {
            return cliente.getId_cliente() == null || cliente.getNome().length() < 2;
        } else {
            return false;
        }
    }

    /**
     * Writes ativo into the in-memory iniTef and relabels the toggle; this method does not store
     * the ini.
     */
    private void onValidacaoTefAlterada(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (newValue) {
            cbValidacaoTef.setText("Ativo");
            SessaoController.iniTef.put("Configuracao", "ativo", true);
        } else {
            cbValidacaoTef.setText("Desativado");
            SessaoController.iniTef.put("Configuracao", "ativo", false);
        }
    }

    /**
     * CRIA UMA BUTTON PARA ADD NA TABLECELL
     */
    private ObservableValue criarBotaoVerPix(TableColumn.CellDataFeatures param) {
        // Eye button for each PIX charge, enabled only while the charge's status is pending in any
        // letter case; it resumes that charge.
        JFXButton button = new JFXButton("");
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView ff = new FontAwesomeIconView(FontAwesomeIcon.EYE);
        ff.setFill(Paint.valueOf("#FFF"));

        button.setGraphic(ff);
        button.setStyle("-fx-background-color:  #48a5ea");

        button.setOnAction(evt -> abrirPagamentoPix(param, (ActionEvent) evt));
        if (!((Pedido_recebimento_pix) param.getValue()).getStatus().equalsIgnoreCase("pending")) {
            button.setDisable(true);
        }
        return new SimpleObjectProperty(button);
    }

    /**
     * Resumes an existing charge: the charge, its value and the PIX form looked up by code go to
     * ShipayPixController, and a receipt is marked as in progress.
     */
    private void abrirPagamentoPix(TableColumn.CellDataFeatures param, ActionEvent event) {

        ShipayPixController.pedido = pedido;
        ShipayPixController.prp = (Pedido_recebimento_pix) param.getValue();
        ShipayPixController.valorReceber = ((Pedido_recebimento_pix) param.getValue()).getValor();
        ShipayPixController.formaQuitacao = SessaoController.defaultDao.formasQuitacaoDao.getFormaQuitacaoByForma("PIX");
        ShipayPixController.fechamentoContaController = this;
        recebimentoEmAndamento = true;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ShipayPix.fxml"), window, region);
    }

    /**
     * Formatted value of a PIX charge row.
     */
    private static ObservableValue valorPixFormatado(TableColumn.CellDataFeatures param) {
        return new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_recebimento_pix) param.getValue()).getValor()));
    }

    /**
     * Raw status text of a PIX charge row.
     */
    private static ObservableValue statusPix(TableColumn.CellDataFeatures param) {
        return new SimpleStringProperty(((Pedido_recebimento_pix) param.getValue()).getStatus());
    }

    /**
     * CRIA UMA BUTTON PARA ADD NA TABLECELL
     */
    private ObservableValue criarBotaoEstornar(TableColumn.CellDataFeatures param) {
        // Red trash button for a receipt row; a new button is built each time the cell value is
        // requested.
        JFXButton button = new JFXButton("");
        button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        FontAwesomeIconView ff = new FontAwesomeIconView(FontAwesomeIcon.TRASH);
        ff.setFill(Paint.valueOf("#fff"));

        button.setGraphic(ff);
        button.setStyle("-fx-background-color:  #F44336");

        button.setOnAction(evt -> estornarComTratamento(param, button, (ActionEvent) evt));

        return new SimpleObjectProperty(button);
    }

    /**
     * Any exception in the reversal is printed and shown in a dialog instead of reaching the FX
     * event thread.
     */
    private void estornarComTratamento(TableColumn.CellDataFeatures param, JFXButton button, ActionEvent event) {
        try {
            estornarPedidoRecebimento(param, button);
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogException(e, region, window);
        }
    }

    /**
     * Formatted received value of a receipt row.
     */
    private static ObservableValue valorRecebidoFormatado(TableColumn.CellDataFeatures param) {
        return new SimpleStringProperty(OUtils.formataParaMoeda(((Pedido_recebimento) param.getValue()).getValor_recebido()));
    }

    /**
     * RETORNA A OBSEVABLE QUE SERÁ ADICIONADA A LINHA DA TABLEVIEW
     */
    private static ObservableValue descricaoRecebimento(TableColumn.CellDataFeatures param) {
        // Runs two queries per row. Shows the form description in bold, then the payer name and
        // "Caixa: " with the receiving user's name, each only when present.
        String forma = SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select descricao from forma_quitacao where id_forma_quitacao =" + ((Pedido_recebimento) param.getValue()).getId_forma_quitacao());
        String nomePagador = ((Pedido_recebimento) param.getValue()).getNome_cliente();
        String nomeResponsavelRecebimento = SessaoController.defaultDao.usuarioService.CustomQueryString("select u.nome from usuario u where u.id_usuario = " + ((Pedido_recebimento) param.getValue()).getId_usuario());
        VBox saida = new VBox();
        Label formaL = new Label(forma);
        formaL.setStyle("-fx-font-weight: bold;");
        saida.getChildren().add(formaL);
        if (nomePagador != null && !nomePagador.isEmpty()) {
            Label nome = new Label(nomePagador);
            nome.setStyle("-fx-opacity: 0.8; -fx-font-size: 10px;");
            saida.getChildren().add(nome);
        }
        if (nomeResponsavelRecebimento != null && !nomeResponsavelRecebimento.isEmpty()) {
            Label nome = new Label("Caixa: " + nomeResponsavelRecebimento);
            nome.setStyle("-fx-opacity: 0.8; -fx-font-size: 10px;");
            saida.getChildren().add(nome);
        }
        return new SimpleObjectProperty(saida);
    }


    /**
     * Cell factory for the total column.
     */
    private static TableCell criarCelulaTotal(TableColumn column) {
        return new ColunaTotal();
    }

    /**
     * Cell factory for the product column.
     */
    private static TableCell criarCelulaProduto(TableColumn column) {
        return new ColunaProduto();
    }

    /**
     * Records the chosen form and starts the receipt. Forms with requer_senha first need an
     * administrator password: an empty entry returns silently and a mismatch shows an alert.
     */
    private void onFormaSelecionada(Forma_quitacao f, ActionEvent event) {
        this.forma = f;
        if (f.getRequer_senha()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (pass.isEmpty() || pass == null) {
                return;
            }
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) < 0) {
                MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                return;
            }
            acaoRecebimento(f);
        } else {
            acaoRecebimento(f);
        }
    }

    /**
     * ATIVAR A VALIDACAO DO XML EXIGE SENHA DE ADMINISTRADOR
     */
    private void onValidacaoChanged(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        // Enabling XML validation needs an administrator password; disabling does not. On a
        // mismatch, setSelected(!newValue) re-enters this listener with false, which saves the
        // disabled state; this call then continues and saves it again.
        if (newValue) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);
            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                cbValidacao.setText("Ativo");
                SessaoController.parametroNFCE.setValidarXML(true);
            } else {
                MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                cbValidacao.setSelected(!newValue);
                if (cbValidacao.isSelected()) {
                    cbValidacao.setText("Ativo");
                    SessaoController.parametroNFCE.setValidarXML(true);
                } else {
                    cbValidacao.setText("Desativado");
                    SessaoController.parametroNFCE.setValidarXML(false);
                }
            }
        } else {
            cbValidacao.setText("Desativado");
            SessaoController.parametroNFCE.setValidarXML(false);
        }
        try {
            SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
        } catch (Exception e) {
            System.out.println("Erro ao salvar o STORE NFCE;");
        }
    }

}
