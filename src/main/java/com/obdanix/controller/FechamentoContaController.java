package com.obdanix.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.Pojo.NFCe.ParametrosNFCe;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.OFile;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Transferencia;
import com.obdanix.controller.external.CaixaAcrescimoController;
import com.obdanix.controller.external.CaixaDescontoController;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.pojo.SenhaBalcao;
import com.obdanix.view.FechamentoContaEstoqueAnother;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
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
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.ini4j.Ini;

/**
 * JavaFX controller for closing an order's bill; initialize registers this instance in
 * AppControllerController so other screens can reach it, and the action handlers guard each change
 * with the same chain of checks.
 */
public class FechamentoContaController implements Initializable {

    final static Logger logger = LogManager.getLogger(FechamentoContaController.class.getName());
    public static Thread threadLoading;

    public Mesa mesaReceber;
    public Pedido pedido;
    public Cliente cliente;
    public ObservableList<Pedido_item> itens = FXCollections.observableArrayList();
    Pedido_item pi = new Pedido_item();

    public String situacao = "";
    public Forma_quitacao forma;
    public static Resultado resultado;

    public static PedidoBalcaoController balcaoController;

    public ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
    public ObservableList<Transferencia> transferencias = FXCollections.observableArrayList();
    public ObservableList<Pedido_recebimento_pix> recebimentospix = FXCollections.observableArrayList();

    SenhaBalcao sb = new SenhaBalcao();

    FechamentoContaEstoqueAnother ffv;

    public Window window;
    private boolean spamming = false;

    boolean requequerCPFCPNJConsumidorFinal = false;
    public Map cgccpf;
    public Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

    @FXML
    private TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    private TableColumn<Pedido_item, VBox> colTotal;
    @FXML
    public TableView<Pedido_item> tblItens;
    @FXML
    private AnchorPane conteudo;
    @FXML
    public JFXButton btnCatraca;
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
    @FXML
    private TableView<Pedido_recebimento_pix> tblPixs;
    @FXML
    private HBox vBoxBotoes;
    @FXML
    private VBox gridEsquerda;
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
    @FXML
    public Text lblThread;
    public static Boolean recebimentoEmAndamento = false;
    @FXML
    private Text lblTotalDescontoCliente;
    private String id;
    @FXML
    private VBox boxContigencia;
    @FXML
    private VBox boxValidarXML;
    @FXML
    private JFXToggleButton cbContigencia;
    @FXML
    private JFXToggleButton cbValidacao;
    private Ini iniNFCE = null;
    public static Integer id_contas_receber;
    @FXML
    private VBox boxValidarTEF;
    @FXML
    private JFXToggleButton cbValidacaoTef;
    @FXML
    private HBox hBoxActions;
    @FXML
    private JFXButton btnPrint;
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
    public SimpleBooleanProperty visibleTable = new SimpleBooleanProperty(true);

    private HomeController home;
    public JFXButton btnCard;
    static Integer idPedidoRecebimentoRes = null;

    public void initialize(URL url, ResourceBundle rb) {
        this.id = UUID.randomUUID().toString();
        lblThread.setText("");
        AppControllerController.fechamentoContaController = this;
        region.setStyle("-fx-background-color: #00000099;");
        region.setVisible(false);

        // Without NFC-e parameters the identification bar is removed entirely. With them, only the
        // traveller note button depends on the local parameter.
        if (SessaoController.parametroNFCE == null) {
            cardItens.getChildren().remove(gridIdentificacao);
        } else {
            if (!SessaoController.parametrosLocais.getNotaViajante()) {
                gridIdentificacao.getChildren().remove(btnViajante);
            }
        }

        if (SessaoController.formas == null) {
            // Payment forms are loaded once per session and cached in SessaoController.formas.
            // Only forms marked for ECF use in the logged company are loaded, form 'B' is
            // excluded, and they are ordered by id.
            SessaoController.formas = SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where usado_ECF = 1 and id_empresa = " + SessaoController.empresaLogada.getId_empresa() + "" + " and forma not in ('B') order by id_forma_quitacao", new Forma_quitacao());
        }
        carregaEventoAtalhos();

        start();
        Platform.runLater(() -> {
            this.window = window;
        });
        gridEsquerda.getChildren().remove(gridMoedas);

        if (SessaoController.pedidoCorrente != null) {
            pedido = SessaoController.pedidoCorrente;

            // The couvert button is offered only when the current order carries a non-zero
            // couvert, and the service fee button only for orders of type "M".
            if (SessaoController.pedidoCorrente.getCouvert().doubleValue() == 0.0) {
                vBoxBotoes.getChildren().remove(btnCouvert);
            }

            if (pedido != null && !pedido.getTipo_pedido().equalsIgnoreCase("M")) {
                vBoxBotoes.getChildren().remove(btnTaxaServico);
            }
        }

        loadLabels();

        if (SessaoController.ecf != null) {
            // When an ECF is configured but not free, the screen is left at once: delivery ("D")
            // and counter ("B") orders go to a new counter order, all others go to the tables
            // module.
            if (!FiscalUtil.validaECFLivre()) {
                // This reads SessaoController.pedidoCorrente without a null check, unlike the
                // block above.
                if (SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("D") || SessaoController.pedidoCorrente.getTipo_pedido().equalsIgnoreCase("B")) {
                    balcaoController.novo("balcao");
                    Modulo.toBalcao(conteudo);
                } else {
                    Modulo.toMesa2();
                }
            }
        }

        if (SessaoController.tipoSistema.equals("Produ\u00e7\u00e3o")){
            if(SessaoController.parametroNFCE != null){
                // Looks up whether the configured last NFC-e number for this series was already
                // stored as a model 65 note; a non-null result means that number is taken.
                Integer notaJaExiste = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("select numero from nota_saida where modelo = '65' and serie = '" + SessaoController.parametroNFCE.getSerie() + "' and numero = '" + SessaoController.parametroNFCE.getUltimaNFe() + "'");

                try {
                    // The parameters are reloaded from the INI file after the lookup, so the
                    // adjustment below works on the values stored on disk, not on the copy held in
                    // the session.
                    SessaoController.parametroNFCE = new ParametrosNFCe(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));
                } catch (Exception e) {
                    System.err.println("Erro ao carregar os parametros de NFC-e!");
                }

                // Numeração já emitida: ajusta para o maior número gravado + 1
                if(notaJaExiste != null){
                    if(notaJaExiste >= 0){
                        // The numero column is cast to INT before max, so a text column still
                        // yields the numerically largest number, e.g. 99 and 100 give 100 rather
                        // than "99". This max covers every model in the series, not only model 65.
                        Integer ultimaNotaEmitida = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("SELECT max(CAST(numero AS INT))  FROM nota_saida WHERE serie = '" + SessaoController.parametroNFCE.getSerie() + "'");
                        // If the series has no stored notes, max returns null and
                        // ultimaNotaEmitida + 1 throws on unboxing; this is not inside the try
                        // below.
                        String msg = "A numera\u00e7\u00e3o da nota " + SessaoController.parametroNFCE.getUltimaNFe() + " com s\u00e9rie " + SessaoController.parametroNFCE.getSerie() + " j\u00e1 houve emiss\u00e3o!\n\nO sistema ir\u00e1 ajustar para  " + (ultimaNotaEmitida + 1);
                        logger.warn(msg);

                        try {
                            if (iniNFCE == null) {
                                iniNFCE = new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE));
                            }

                            try {
                                // Stores the current parameters first, then sets the new number
                                // and stores again, so the file ends holding ultimaNotaEmitida +
                                // 1, e.g. 150 when the highest stored number is 149.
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

                // The button and labels show the number after any adjustment above, so the
                // operator sees the number the next NFC-e will use.
                btnNFCe.setVisible(true);
                lblNumNFCE.setText(SessaoController.parametroNFCE.getUltimaNFe().toString());
                lblNumSerie.setText(SessaoController.parametroNFCE.getSerie().toString());
            }
        }

        // The cash register state is read from the database rather than the session, so a register
        // closed elsewhere is caught here. The session register is cleared and the user is sent to
        // the register screen.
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

        AppControllerController.notaSerieDController = null;
        AppControllerController.recebimentoClienteController = null;
        AppControllerController.recebimentoClienteView = null;

        try{
            // The turnstile button stays only when Catraca/habilitada is present and is not "0"; a
            // missing key or section lands in the catch and removes it as well.
            if(OFile.iniConfig.get("Catraca", "habilitada").equalsIgnoreCase("0")){
                vBoxInformacoesAdicionais.getChildren().remove(btnCatraca);
            }
        }catch (Exception e){
            vBoxInformacoesAdicionais.getChildren().remove(btnCatraca);
        }

        cbValidacao.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> _lambda$initialize$1(observable, oldValue, newValue));
        // The items card and the left grid are bound to opposite values of visibleTable, so
        // exactly one of them is visible at any time.
        cardItens.visibleProperty().bind(visibleTable);
        gridEsquerda.visibleProperty().bind(visibleTable.not());

    }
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

        AdiantamentoController.mesa = mesaReceber;
        AdiantamentoController.pedido = pedido;
        AdiantamentoController.fechamentoContaController = this;
        try {
            try {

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
     * Returns true, after showing an alert, only on the "Homologação" system when the order
     * already has a num_pedido. On every other system it returns false. Any exception, such as a
     * null pedido, is logged and treated as not located, so the action continues.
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
     * Every guarded action runs its checks in a fixed order and stops at the first that returns
     * true. Discount, surcharge and joining first block when validarDescontoAcrescimoTaxa applies,
     * then when the order is already received, then when it was located elsewhere.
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

        // When a password is required, a cancelled dialog (null) returns silently. Otherwise the
        // entered text is encrypted and compared with the cached administrator password hashes,
        // and the window opens only on a match.
        if (SessaoController.parametroEmpresaLogado.getRequer_senha_desconto_acrescimo()) {
            String pass = MetreMessage.dialogPassword("Informe a senha!", region);

            if (pass == null) {
                return;
            }

            if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                CaixaDescontoController.contaController = this;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaDescontoFXMl.fxml"), window, region);
            } else {
                // An empty password that does not match is rejected without an alert; only a
                // non-empty wrong password shows the message.
                if (!pass.isEmpty() && pass != null) {
                    MetreMessage.dialogAlert("A senha informada n\u00e3o confere!", region, window);
                }
            }
        } else {
            CaixaDescontoController.contaController = this;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaDescontoFXMl.fxml"), window, region);
        }
    }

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

        // The surcharge uses its own password flag, getRequer_senha_acrescimo, separate from the
        // discount flag.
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
            // Unlike the password branch, this opens the window without passing region.
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/CaixaAcrescimoFXML.fxml"), window);
        }
    }

}
