package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.enums.ModuloCorrente;
import com.rallato.pix.ShipayService;
import com.rallato.pixv2.DadosEnvioPix;
import com.rallato.pixv2.QRCodePix;
import com.rallato.rules.RulesUtil;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.interfaces.Impressoes;
import com.rallato.controllers.components.ColunaProduto;
import com.rallato.controllers.components.ColunaTotal;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Configuracao_promocao;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.model.Unidade;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.app.MainApp;
import com.obdanix.animations.FadeInUpTransition;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Validacoes;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.Balanca;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.pojo.ProdutosPromocao;
import com.obdanix.pojo.Impressora;
import com.obdanix.view.HomeView;
import com.obdanix.service.PedidoService;
import com.obdanix.service.UsuarioService;
import com.obdanix.controller.external.InfoController;
import com.obdanix.controller.external.GruposProdutosController;
import com.obdanix.conexao.Conexao;
import com.obdanix.components.Atalhos;
import com.obdanix.factory.LabelFactory;
import com.obdanix.dao.PedidoDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.awt.HeadlessException;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.beans.value.ObservableValue;

import org.sql2o.Sql2oException;
import net.sf.jasperreports.engine.JRException;

/**
 * Screen controller for the main sales room view.
 */
public class HomeController implements Initializable {

    SqlMap<Pedido> pedidoService;
    RulesUtil ru = new RulesUtil();
    IntegracoesServices is;
    /**
     * Set to false in init() before init("0") runs, and read right after it: when false,
     * gridCenter is taken out of gridRigth.
     */
    private Boolean mostraActions;
    public Boolean situacaoPedindo = false;
    public Grupo_atendimento grupo;
    public HomeView homeView;
    public HBox hboxMenus;
    @FXML
    private Label lblCouvert2;
    /**
     * Grid of group buttons built once by carregarGrupos and shown inside quadroProdutos;
     * validaGridGrupoAtendimento enables or disables each of its children according to the current
     * table and order state.
     */
    public GridPane panel = new GridPane();

    /**
     * Rows shown in idTableProduto, which is bound to this list in init(String). It mixes lines
     * loaded from the database with pending "Pedido" lines that exist only here until
     * registrarConta persists them. Product totals, the service fee and the order total on screen
     * are all summed from this list, so anything removed from it also disappears from those
     * totals.
     */
    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
    public static final String LABEL_IMPRIMIR = "Imprimir Conta";
    public static final String LABEL_REABRIR = "Reabrir Conta";

    public static AppControllerController appControllerController;
    /**
     * Static handle to this controller, set in init(); other screens use it to call back into the
     * sales screen.
     */
    public static HomeController homeC;

    /**
     * Guard against a second registration while registrarConta is running. registrarPedidoAtalho
     * sets it just before calling registrarConta and resets it in its finally block, so it is
     * false again on every exit path.
     */
    private boolean spamming = false;

    /*
     *-------------------------------------------------------------------------------------------------------
     * FXML
     *-------------------------------------------------------------------------------------------------------
     */
    @FXML
    public AnchorPane ancRight;
    @FXML
    public VBox gridShort;

    @FXML
    public TableView<Pedido_item> idTableProduto;
    @FXML
    public TableColumn<Pedido_item, VBox> colProd;
    @FXML
    public TableColumn<Pedido_item, VBox> colTotal;
    @FXML
    public TextField iptProduto;
    @FXML
    public TextField iptQntProd;
    @FXML
    private AnchorPane gridRigth;
    @FXML
    private AnchorPane gridCenter;
    @FXML
    public VBox gridTop;
    @FXML
    public VBox gridLabels;
    @FXML
    public VBox gridComands;
    @FXML
    public VBox gridComands2;
    @FXML
    public VBox boxLeft;
    @FXML
    public VBox vboxRight;
    @FXML
    public Region region;

    // BTNs
    @FXML
    public Button btnAgrupar;
    @FXML
    public Button btnDiminuirPessoa;
    @FXML
    public Button btnAddPessoa;
    @FXML
    public Button btnRecadoDirecionado;
    @FXML
    public Button btnAutoAtendimento;
    @FXML
    public Button btnMais;
    @FXML
    public Button btnRecado;
    @FXML
    public Button btnMenos;
    @FXML
    public Button btnOK;
    @FXML
    public Button btnReceber;
    @FXML
    public Button btnMesa;
    @FXML
    public Button btnGarcon;
    @FXML
    public Button btnTransferirItens;
    @FXML
    public Button btnPesagem;
    @FXML
    public Button btnCaixa;
    @FXML
    public Button btnBuscarProduto;
    @FXML
    public Button btnPessoa;
    @FXML
    public Button btnRegistrar;
    @FXML
    public Button btnFecharConta;
    @FXML
    public Button btnConsultarConta;
    @FXML
    public Button btnCombo;
    @FXML
    public Button btnPizzaria;
    @FXML
    public Button btnbalcao;
    @FXML
    public Button btnDelivery;
    @FXML
    public Button btnCancelar;
    @FXML
    public Button btnTrocarUsuario;

    // Hboxs
    @FXML
    public HBox hBoxPessoas;
    @FXML
    public HBox gridActionsConta;
    @FXML
    public HBox gridDescPromocional;
    @FXML
    public HBox gridRecebidos;
    @FXML
    public HBox gridTotal;
    @FXML
    public HBox gridRestante;
    @FXML
    public HBox gridDesconto;
    @FXML
    public HBox gridDescCliente;
    @FXML
    public HBox gridAcrescimo;
    @FXML
    public HBox gridTaxaServicos;
    @FXML
    public HBox gridCouvert;
    @FXML
    public HBox gridComands3;
    @FXML
    public HBox gridComands4;
    @FXML
    public HBox gridModulos;

    @FXML
    public Label lblAtalhoTrocarUsuario;
    @FXML
    public Label lblPreFechamento;
    @FXML
    public Label lblNumeroPessoas;
    @FXML
    public Label lblCaixaBtn;
    @FXML
    public Label lblDataCaixa;

    @FXML
    public Text lblTaxaServico11;
    @FXML
    public Text lblDescontoCliente;
    @FXML
    public Text lblTaxaServico111;
    @FXML
    public Text lblDesconto;
    @FXML
    public Text lblTaxaServico1111;
    @FXML
    public Text lblAcrescimo;
    @FXML
    public Text lblTaxaServico1;
    @FXML
    public Text lblDescontoPromocional;
    @FXML
    public Text lblTotalRecebido;
    @FXML
    public Text lblRestante;
    @FXML
    public Text lblValorCouvert;
    @FXML
    public Text lblCouvert;
    @FXML
    public Text lblValorTaxa;
    @FXML
    public Text lblTaxaServico;
    @FXML
    public Text lblTotalProduto;
    @FXML
    public Text lblTotal;

    @FXML
    private JFXButton btnFichas, btnPrePago;
    /*-------------------------------------------------------------------------------------------------------
     * FINAL BLOCK OF FXML ______________________________________________________________________________
     -------------------------------------------------------------------------------------------------------
     */

    @FXML
    private ScrollPane quadroProdutos;

    /**
     * Runs once when the FXML loads, and the order of steps matters. carregarDadosController wires
     * the table listeners and removes buttons before HomeView is built. init() then loads the
     * current order into itensData. The totals panel is filled last, after the items exist. The
     * controller is published to SessaoController.homeController only at the very end, so other
     * screens see it fully set up.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Reuses the session's integration service when one exists; otherwise this controller
        // creates its own instance and starts the integration thread.
        if (SessaoController.integracoesServices == null) {
            is = new IntegracoesServices();
            IntegracoesServices.iniciarThreadIntegracoes();
        } else {
            is = SessaoController.integracoesServices;
        }
        carregarDadosController();

        // #00000099 is black with alpha 0x99 (153 of 255). This overlay region is handed to every
        // dialog opened from this screen.
        region.setStyle("-fx-background-color: #00000099;");
        homeView = new HomeView(this);

        registraAtalhos();
        init();

        try {
            // Shows the empty-table FXML whenever itensData is empty. A load failure is only
            // logged, and the table keeps its default placeholder.
            idTableProduto.setPlaceholder(FXMLLoader.<Node>load(Objects.requireNonNull(MainApp.class.getResource("/fxml/EmptyTableFXML.fxml"))));
        } catch (IOException ex) {
            Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
        }

        loadLabels();
        SessaoController.homeController = this;

    }

    /**
     * On a CAIXA terminal running in "PRODUÇÃO", counts sold products (vende = 1) whose NCM code
     * has no row in the ibpt table. If any exist, it opens the NCM correction window modally over
     * the overlay. The whole check is deferred with Platform.runLater, so it runs after the
     * current event handling.
     */
    private void verificarNCMS() {
        Platform.runLater(() -> {
            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())
                    && SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO")
                    && SessaoController.defaultDao.produtoService.CustomQueryInteger("select count(*) from produto p where p.id_ncm in(select n.id_ncm from ncm n where n.codigo not in(select i.codigo from ibpt i )) and p.vende = 1") > 0) {
                Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/CorrecaoNCMFXML.fxml"), iptProduto.getScene().getWindow(), region, true);
            }
        });
    }

    /**
     * Rewrites caixa_corrente on every user row to the id of that user's open caixa, then reloads
     * usuarioCorrente so the session sees the new value. A user with no open caixa gets null,
     * because the scalar subquery returns no row. The user with id 1 is excluded inside the
     * subquery, so that user also gets null. Any failure is printed and shown as a warning,
     * leaving usuarioCorrente as it was.
     */
    public void validarCaixasAbertosUsuarios() {
        try {
            String sql = "update usuario u set u.caixa_corrente  = "
                    + "(select c.id_caixa from caixa c where c.situacao = 'Aberto' and u.id_usuario = c.id_usuario and  c.id_usuario != 1)";
            SessaoController.defaultDao.usuarioService.CustomMerge(sql);
            SessaoController.usuarioCorrente = SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(), new Usuario());
        } catch (Exception e) {
            e.printStackTrace();
            SessaoController.windowsMensagens.warn("Atenção", "Erro ao validar caixas e seus respectivos usuários!");
        }
    }

    /**
     * Wires the table, removes the buttons the configuration does not allow, loads on-screen
     * products and group buttons, and prepares terminal-specific state. For a CAIXA terminal it
     * refreshes caixa ownership and resolves the user's open caixa, its cost center and the
     * payment-service login. It also rejects a caixa that is open on another terminal. It ends by
     * registering the scene accelerators.
     */
    private void carregarDadosController() {
        AppControllerController.homeController = this;
        // Every row selection change calls selecionarTabela(1) through aoAlterarItemPedido, so the
        // +, -, message and cancel buttons follow the situation of the selected line.
        idTableProduto.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> aoAlterarItemPedido(observable, oldValue, newValue));
        // Both columns render through the custom cells ColunaProduto and ColunaTotal, one new cell
        // per call of the factory.
        colProd.setCellFactory(column -> criarCelulaProduto(column));
        colTotal.setCellFactory(column -> criarCelulaTotal(column));

        if (!SessaoController.parametroEmpresaLogado.getUtiliza_recado_direcionado()) {
            gridComands.getChildren().remove(btnRecadoDirecionado);
        }
        if (!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha()) {
            gridComands.getChildren().remove(btnFichas);
        }

        if (SessaoController.parametrosLocais == null) {
            SessaoController.carregarParametros();
        }

        // On-screen products are loaded only while SessaoController.produtos is still null, and
        // only if the local parameter produtos_em_tela is non-blank. A database error leaves an
        // empty list and shows an alert later on the FX thread.
        if (SessaoController.produtos == null) {
            SessaoController.produtos = new ArrayList<>();
            if (SessaoController.parametrosLocais.getProdutos_em_tela() != null && !SessaoController.parametrosLocais.getProdutos_em_tela().trim().isEmpty()) {
                try {
                    SessaoController.produtos = SessaoController.defaultDao.produtoDao.listarProdutosByParametro();
                } catch (Sql2oException e) {
                    Platform.runLater(()-> {
                        LogUtils.error(e);
                        MetreMessage.dialogAlert("Não foi possível carregar os produtos em tela.\nVerifique a configuração!", region, iptProduto.getScene().getWindow());
                    });
                }
            }
        }

        carregarGrupos();

        // A TERMINAL device loses the cashier-only controls: balcão, receive, group accounts,
        // caixa, user switching and self-service. Transferring items stays only when the company
        // allows waiters to transfer.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
            gridComands4.getChildren().removeAll(btnbalcao);
            boxLeft.getChildren().removeAll(hboxMenus, btnReceber);
            gridComands.getChildren().removeAll(btnAgrupar);
            gridComands3.getChildren().remove(btnCaixa);
            btnReceber.setVisible(false);
            btnReceber.setDisable(true);

            gridComands2.getChildren().remove(btnTrocarUsuario);
            gridComands2.getChildren().remove(btnAutoAtendimento);

            if (!SessaoController.parametroEmpresaLogado.getTerminal_garcon_transfere_item()) {
                gridComands.getChildren().remove(btnTransferirItens);
            }

        } else if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) { // se for caixa então

            // Refreshes caixa_corrente for all users first, so usuarioCorrente.getCaixa_corrente()
            // below reflects the caixa currently open in the database.
            validarCaixasAbertosUsuarios();

            if (SessaoController.usuarioCorrente.getCaixa_corrente() != null) { // Se o usuário tiver um caixa em seu nome, ele irá definir como caixa atual no processamento.
                SessaoController.caixaCorrente = SessaoController.defaultDao.caixaService.getByID(SessaoController.usuarioCorrente.getCaixa_corrente(), new Caixa());

                //Autenticação do usuário do caixa na API da Shipay
                if (SessaoController.shipayConfig != null && SessaoController.shipayConfig.getHabilitado()) {
                    // The payment service is created and authenticated with the caixa's terminal
                    // and id only when its configuration exists and is enabled.
                    SessaoController.shipayService = new ShipayService(SessaoController.shipayConfig);
                    SessaoController.shipayService.auth(SessaoController.caixaCorrente.getTerminal(), SessaoController.caixaCorrente.getId_caixa());
                }


                // Captura o centro de custo correto.
                if (SessaoController.caixaCorrente.getPeriodo().contains("Manhã")) {
                    // The cost center follows the caixa's period text. A period containing "Manhã"
                    // picks the morning id, one containing "Tarde" picks the afternoon id, and
                    // anything else picks the night id.
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo ="
                            + SessaoController.parametroEmpresaLogado.getId_centro_custo_matutino(), new Centro_Custo());
                } else if (SessaoController.caixaCorrente.getPeriodo().contains("Tarde")) {
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo ="
                            + SessaoController.parametroEmpresaLogado.getId_centro_custo_vespertino(), new Centro_Custo());

                } else {
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo ="
                            + SessaoController.parametroEmpresaLogado.getId_centro_custo_noturno(), new Centro_Custo());

                }

                //------------------------------------------------------------------------------------//Verificação para validar o caixa com o terminal que esta logado.
                if (SessaoController.caixaCorrente.getTerminal() == null) {
                    // A caixa with no terminal recorded is assigned this terminal in memory, so
                    // the mismatch check below passes for it.
                    SessaoController.caixaCorrente.setTerminal(SessaoController.parametrosLocais.getTerminal());
                }

                // A caixa opened by this user on another terminal ends the session here. On the FX
                // thread the alert is shown, the caixa is dropped, the login screen opens and this
                // window closes.
                if (!SessaoController.caixaCorrente.getTerminal().equals(SessaoController.parametrosLocais.getTerminal())) {
                    Platform.runLater(() -> {
                        MetreMessage.dialogAlert("O usuário " + SessaoController.usuarioCorrente.getUsuario()
                                + " possui um caixa aberto no terminal " + SessaoController.caixaCorrente.getTerminal() + ".\n"
                                + "Utilize outro usuário neste terminal!", region, iptProduto.getScene().getWindow());
                        SessaoController.caixaCorrente = null;
                        AppControllerController.splashController.startLogin(new Stage());
                        Modulo.fecharJanela(btnMesa.getScene().getWindow());
                    });
                }
                //-------------------------------------------------------------------------------------//

                try {
                    // If the caixa date cannot be formatted, the caixa link is discarded. The
                    // user's caixa_corrente is set to null and saved, and the session has no
                    // current caixa.
                    OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()); // verifica se a data do caixa é válida
                } catch (Exception e) {
                    LogUtils.error(e);
                    SessaoController.usuarioCorrente.setCaixa_corrente(null);
                    SessaoController.caixaCorrente = null;
                    SessaoController.defaultDao.usuarioService.mergenoreturn(SessaoController.usuarioCorrente);
                }

            }


            // The self-service button stays only when the local parameter enables self-service.
            if (!SessaoController.parametrosLocais.getAutoatendimento()) {
                gridComands2.getChildren().remove(btnAutoAtendimento);
            }

        }
        registrarEventosListener();
    }

    /**
     * Sets up the view for the current order. It loads the order through init("0"), drops the
     * action area, then removes the buttons for features that are disabled. In retail mode
     * (varejo), the balcão button is fired later on the FX thread, so the screen moves straight on
     * to counter sales.
     */
    private void init() {
        mostraActions = false;

        region.setVisible(false);
        try {
            homeC = this;
            init("0");
        } catch (Exception e) {
            LogUtils.error(e);
        }

        if (mostraActions) {
            gridRigth.getChildren().add(gridCenter);
        } else {
            gridRigth.getChildren().remove(gridCenter);
        }

        if (!SessaoController.parametroEmpresaLogado.getTrabalha_quantidade_pessoas()) {
            gridActionsConta.getChildren().remove(hBoxPessoas);
        }


        // The balcão button needs both the local flag and a CAIXA terminal. The delivery, weighing
        // and ficha buttons each need both the local flag and the company flag.
        if (!SessaoController.parametrosLocais.getBalcao() || !SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            gridComands4.getChildren().remove(btnbalcao);
        }
        if (!SessaoController.parametrosLocais.getDelivery() || !SessaoController.parametroEmpresaLogado.getTrabalha_delivery()) {
            gridComands4.getChildren().remove(btnDelivery);
        }
        if (!SessaoController.parametrosLocais.getBalanca() || !SessaoController.parametroEmpresaLogado.getTrabalha_balanca()) {
            gridComands4.getChildren().remove(btnPesagem);
        }
        if (!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha()) {
            gridComands2.getChildren().remove(btnFichas);
        }
        
        Platform.runLater(()->{
            if(SessaoController.varejo){
                btnbalcao.fire();
            }
        });
    }

    /**
     * Clears every scene accelerator installed by registrarEventosListener. Callers use it before
     * leaving for another screen, so the F-key handlers of this screen stop firing. Any failure,
     * such as a missing scene, is ignored.
     */
    public void removerListener() {
        idTableProduto.getSelectionModel().selectedItemProperty().removeListener((observable, oldValue, newValue) -> aoTrocarPedidoItemSelecionado(observable, oldValue, newValue));
        try {
            AppControllerController.appControllerController.conteudo.getScene().getAccelerators().clear();

        } catch (Exception e) {

        }
    }

    /**
     * Reloads the current table and order into the screen and resets both inputs; the type
     * argument is not read. On CAIXA terminals, btnReceber's visibility is bound to btnRegistrar
     * being disabled. Receive is therefore visible only while nothing is waiting to be registered.
     */
    public void init(String type) {
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            btnReceber.visibleProperty().bind(btnRegistrar.disableProperty());
        }
        btnRegistrar.setDisable(true);
        carregaDadosMesaCorrente();
        idTableProduto.setItems(itensData);

        iptProduto.setText("");
        iptQntProd.setText("");
        Platform.runLater(() -> iptProduto.requestFocus());
        // atualiza o status da tela ao alterar a fase de atendimento
        validaGridGrupoAtendimento();
        // carrega o produto ao usar a pesquisa
        if (SessaoController.produto_temporario != null) {
            carregarProdutoDaPesquisa();
        }
        // For a table whose number is not 999999999, the fee row is shown with the order's
        // percentage when it is above zero, inserted at index 1 of gridLabels, and removed
        // otherwise. With no current table, the company's default percentage is written to the fee
        // label.
        if (SessaoController.mesaCorrente != null) {
            if (!SessaoController.mesaCorrente.getNumero_mesa().equals("999999999")) {
                if (SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                    lblTaxaServico.setText("Taxa de Serviços: [" + SessaoController.pedidoCorrente.getTaxa_servico() + "%]");

                    if (!SessaoController.pedidoCorrente.getCouvert_removido()) {
                        lblValorCouvert.setText(OUtils.formataParaMoeda(SessaoController.pedidoCorrente.getCouvert()));
                    }

                    if (!gridLabels.getChildren().contains(gridTaxaServicos)) {
                        gridLabels.getChildren().add(1, gridTaxaServicos);
                    }
                } else {
                    gridLabels.getChildren().remove(gridTaxaServicos);
                }
            }
        } else {
            lblTaxaServico.setText("Taxa de Serviços: [" + SessaoController.parametroEmpresaLogado.getTaxa_servico() + "%]");
        }

        btnCancelar.setDisable(true); // desativa o botão cancelar antes do botão Vender ser pressionado
        // listener
        idTableProduto.selectionModelProperty().addListener((observable, oldValue, newValue) -> atualizarBotoesSelecao(observable, oldValue, newValue));
        // Strips a leading + or - from the product field, since those keys act as quantity
        // shortcuts in atalhoProduto.
        iptProduto.textProperty().addListener((observable, oldValue, newValue) -> filtrarSinaisQuantidade(observable, oldValue, newValue));

        try {
            // Couvert row: when a couvert rule is active, its day, hours and value are shown and
            // the row is inserted at index 2. When the order's couvert is zero, the row is
            // removed. Any exception in this block is swallowed, leaving the couvert row as it
            // was.
            if (SessaoController.couvertCorrente != null) {
                lblCouvert2.setText("[" + SessaoController.couvertCorrente.getDia() + " - "
                        + SessaoController.couvertCorrente.getHora_inicio() + " às " + SessaoController.couvertCorrente.getHora_fim()
                        + " (" + OUtils.formataParaMoeda(SessaoController.couvertCorrente.getValor()) + ")]");
                if (!gridLabels.getChildren().contains(gridCouvert)) {
                    gridLabels.getChildren().add(2, gridCouvert);
                }
            } else if (SessaoController.pedidoCorrente.getCouvert().signum() > 0) {
                lblCouvert2.setText("[" + SessaoController.couvertCorrente.getDia() + " - " + SessaoController.couvertCorrente.getHora_inicio() + " às " + SessaoController.couvertCorrente.getHora_fim() + " (" + OUtils.formataParaMoeda(SessaoController.couvertCorrente.getValor()) + ")]");
                if (!gridLabels.getChildren().contains(gridCouvert)) {
                    gridLabels.getChildren().add(2, gridCouvert);
                }

            } else if (SessaoController.pedidoCorrente.getCouvert().signum() == 0) {
                gridLabels.getChildren().remove(gridCouvert);
            }
        } catch (Exception e) {

        }

        btnMenos.setDisable(true);
        registrarEventosListener();
        // Marks the hall module (SALAO) as the current module in the session.
        SessaoController.moduloCorrente = ModuloCorrente.SALAO;
    }

    /**
     * valida o status do grupo atendimento ao alterar a mesa ou o pedido.
     *
     * @throws HeadlessException
     */
    public void validaGridGrupoAtendimento() throws HeadlessException {
        // Group buttons are disabled while there is no table, no order, or the order is in
        // "Recebendo". If the order's situation is null, the comparison throws. The handler then
        // warns, clears the session table and order and returns to the tables screen; later
        // iterations see no table and just disable.
        for (Node n : panel.getChildren()) {
            try {
                n.setDisable((SessaoController.mesaCorrente == null || SessaoController.pedidoCorrente == null || SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")));
            } catch (NullPointerException e) {
                e.printStackTrace();
                LogUtils.error(e);
                SessaoController.windowsMensagens.warn("Atenção", "Essa mesa não tem pedido associado o sistema a encerrará!");
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                Modulo.toMesa2();
            }
        }
    }


    /**
     * Rebuilds the totals panel. removeLabels takes out every optional row and refreshes the
     * products total, then adicionaLabels adds back only the rows whose values are non-zero.
     */
    public void loadLabels()
    {
        removeLabels();
        adicionaLabels();
    }

    /**
     * Appends rows to gridLabels in a fixed order: fee, client discount, promotional discount,
     * discount, surcharge, couvert, total, received, remaining. The rows must have been removed
     * first, as loadLabels does, because adding a node that is already a child makes JavaFX throw.
     * Does nothing without a current order.
     */
    public void adicionaLabels()
    {
        if (SessaoController.pedidoCorrente != null) {
            if (SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                gridLabels.getChildren().add(gridTaxaServicos);
                lblTaxaServico.setText("Taxa de Serviços: [" + SessaoController.pedidoCorrente.getTaxa_servico() + "%]");
                lblValorTaxa.setText(OUtils.formataParaMoeda(calcularTaxaServico()));
            }
            BigDecimal totalPedido = calcularTotalPedido();
            // The client discount is computed only when the company enables per-client product
            // discounts; otherwise it is zero.
            BigDecimal totalDescontoCliente = SessaoController.parametroEmpresaLogado.getDesconto_produto_cliente() ? SessaoController.defaultDao.pedidoDao.calculaDescontoPorCliente() : BigDecimal.ZERO;
            BigDecimal totalDescontoPromocional = SessaoController.pedidoCorrente.getDesconto_promocional();
            BigDecimal totalDesconto = SessaoController.pedidoCorrente.getDesconto();
            BigDecimal totalAcrescimo = SessaoController.pedidoCorrente.getAcrescimo();
            BigDecimal totalCouvert = SessaoController.pedidoCorrente.getCouvert();
            BigDecimal totalRecebido = SessaoController.pedidoCorrente.getValor_recebido();
            if (totalDescontoCliente.doubleValue() > 0) {
                gridLabels.getChildren().add(gridDescCliente);
                lblDescontoCliente.setText(OUtils.formataParaMoeda(totalDescontoCliente));
            }
            if (totalDescontoPromocional.doubleValue() > 0) {
                gridLabels.getChildren().add(gridDescPromocional);
                lblDescontoPromocional.setText(OUtils.formataParaMoeda(totalDescontoPromocional));
            }
            if (totalDesconto.doubleValue() > 0) {
                gridLabels.getChildren().add(gridDesconto);
                lblDesconto.setText(OUtils.formataParaMoeda(totalDesconto));
            }
            if (totalAcrescimo.doubleValue() > 0) {
                gridLabels.getChildren().add(gridAcrescimo);
                lblAcrescimo.setText(OUtils.formataParaMoeda(totalAcrescimo));
            }
            if (!SessaoController.pedidoCorrente.getCouvert_removido()) {
                if (totalCouvert.doubleValue() > 0) {
                    gridLabels.getChildren().add(gridCouvert);
                    lblValorCouvert.setText(OUtils.formataParaMoeda(totalCouvert));
                }
                else if (gridLabels.getChildren().contains(gridCouvert)) {
                    gridLabels.getChildren().remove(gridCouvert);
                }
            }
            // A positive total is also written to the current table's valor_total through
            // validarTotalNaMesaEPedido.
            if (totalPedido.doubleValue() > 0) {
                gridLabels.getChildren().add(gridTotal);
                lblTotal.setText(OUtils.formataParaMoeda(totalPedido));
                validarTotalNaMesaEPedido(totalPedido);

            }
            if (totalRecebido.doubleValue() > 0) {
                gridLabels.getChildren().add(gridRecebidos);
                lblTotalRecebido.setText(OUtils.formataParaMoeda(totalRecebido));
            }
            // Partial payment example: with total 120.00 and 50.00 received, the remaining row
            // shows 70.00. The table's valor_total is overwritten with 70.00 right after being set
            // to 120.00 above.
            if (totalRecebido.doubleValue() > 0 && totalRecebido.doubleValue() < totalPedido.doubleValue()) {
                gridLabels.getChildren().add(gridRestante);
                lblRestante.setText(OUtils.formataParaMoeda(totalPedido.subtract(totalRecebido)));
                validarTotalNaMesaEPedido(totalPedido.subtract(totalRecebido));
            }
        }
    }

    /**
     * Besides removing the optional rows, refreshes lblTotalProduto from the sum of itensData.
     * Unless tipoVendaECF is "A", that sum is truncated to cents, so 10.019 shows as 10.01.
     */
    public void removeLabels()
    {
        BigDecimal totalProdutos = itensData.stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        if(!SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
            totalProdutos = totalProdutos.setScale(2,RoundingMode.DOWN);
        }
        lblTotalProduto.setText(OUtils.formataParaMoeda(totalProdutos));
        if (gridLabels.getChildren().contains(gridTaxaServicos)) {
            gridLabels.getChildren().remove(gridTaxaServicos);
        }
        if (gridLabels.getChildren().contains(gridDescCliente)) {
            gridLabels.getChildren().remove(gridDescCliente);
        }
        if (gridLabels.getChildren().contains(gridDescPromocional)) {
            gridLabels.getChildren().remove(gridDescPromocional);
        }
        if (gridLabels.getChildren().contains(gridDesconto)) {
            gridLabels.getChildren().remove(gridDesconto);
        }
        if (gridLabels.getChildren().contains(gridAcrescimo)) {
            gridLabels.getChildren().remove(gridAcrescimo);
        }
        if (gridLabels.getChildren().contains(gridCouvert)) {
            gridLabels.getChildren().remove(gridCouvert);
        }
        if (gridLabels.getChildren().contains(gridTotal)) {
            gridLabels.getChildren().remove(gridTotal);
        }
        if (gridLabels.getChildren().contains(gridRecebidos)) {
            gridLabels.getChildren().remove(gridRecebidos);
        }
        if (gridLabels.getChildren().contains(gridRestante)) {
            gridLabels.getChildren().remove(gridRestante);
        }
    }

    /**
     * Reloads the current order from the database and sets every button for its state. Steps in
     * order: couvert update, reopening a finalized order that is not fully paid, optional value
     * reprocessing, item load and grouping, totals, state-specific buttons, restoring parked
     * lines, client association, waiter button, and auto-finalizing an order already paid in full.
     * Any exception clears the screen and is logged.
     */
    public void carregaDadosMesaCorrente()
    {
        try {
            if (SessaoController.pedidoCorrente == null) {
                clearButtons();

                desabilitarBotoesSelecaoProduto();
                return;
            }
            // Couvert is recalculated before anything else, unless it was removed from this order.
            if (!SessaoController.pedidoCorrente.getCouvert_removido()) {
                SessaoController.defaultDao.pedidoDao.setarValorCouvertFechamentoConta(SessaoController.pedidoCorrente);
            }
            btnRegistrar.setDisable(true);
            btnMenos.setDisable(true);
            btnCancelar.setDisable(true);
            if (SessaoController.mesaCorrente != null && SessaoController.pedidoCorrente != null) {
                if (SessaoController.pedidoCorrente.getSitucao().equals("Finalizado")) {
                    // A "Finalizado" order whose total still exceeds what was received (for
                    // example 80.00 against 50.00) goes back to "Aberto" with no closing date, and
                    // is saved.
                    if (SessaoController.pedidoCorrente.getTotal_pedido().doubleValue() > SessaoController.pedidoCorrente.getValor_recebido().doubleValue()) {
                        SessaoController.pedidoCorrente.setSitucao("Aberto");
                        SessaoController.pedidoCorrente.setDt_fechamento(null);
                        SessaoController.defaultDao.pedidoService.merge(SessaoController.pedidoCorrente);
                    }
                }
                // Order values are reprocessed when any of three parameters asks for it:
                // reprocessing on this screen, quick sale, or not redirecting to tables after
                // closing.
                if (SessaoController.parametroEmpresaLogado.getReprocessa_conta_home() || SessaoController.parametrosLocais.getUtilizaVendaRapida() || !SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
                    SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
                }
                // A table marked "Livre" is dropped from the session and the screen is cleared.
                if (SessaoController.mesaCorrente == null || SessaoController.mesaCorrente.getSituacao().equals("Livre")) {
                    SessaoController.mesaCorrente = null;
                    clearButtons();

                    desabilitarBotoesSelecaoProduto();
                }
                habilitarBotoesSelecaoProduto();
                String numeroMesa = "Mesa/Conta";
                // The label falls back to "Mesa/Conta" when the table was dropped just above.
                try{
                    numeroMesa = SessaoController.mesaCorrente.getNumero_mesa();
                }catch (Exception ignored){}

                btnMesa.setText(numeroMesa);
                itensData.clear();
                // Rows are rebuilt from the database each time. agruparProdutos then reshapes them
                // before the totals are computed from them.
                itensData.addAll(PedidoService.itensPedido(SessaoController.pedidoCorrente.getId_pedido()));

                agruparProdutos();

                loadLabels();
                lblNumeroPessoas.setText(SessaoController.pedidoCorrente.getNumero_pessoas().toString());

                // In "Recebendo", which fecharContaComanda sets, item entry is locked and the
                // label reads "Reabrir Conta". The close button is rewired to
                // fechaContaReabrirConta, which then reopens the account.
                if (SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")) {
                    desabilitarBotoesSelecaoProduto();

                    lblPreFechamento.setText("Reabrir Conta");
                    btnFecharConta.setDisable(false);
                    btnReceber.setDisable(false);
                    btnBuscarProduto.setDisable(true);
                    btnPessoa.setDisable(true);
                    btnAddPessoa.setDisable(true);
                    btnDiminuirPessoa.setDisable(true);
                    btnPizzaria.setDisable(true);
                    btnCombo.setDisable(true);
                    btnMenos.setDisable(true);
                    btnFecharConta.setOnAction(actionEvent -> fechaContaReabrirConta());
                }
                else {
                    lblPreFechamento.setText("Imprimir Conta");
                    btnBuscarProduto.setDisable(false);
                    btnPessoa.setDisable(false);
                    btnAddPessoa.setDisable(false);
                    btnDiminuirPessoa.setDisable(false);
                    btnPizzaria.setDisable(false);
                    btnCombo.setDisable(false);
                    btnMenos.setDisable(false);

                    validaGridGrupoAtendimento();
                }
                panel.setDisable(false);
                // Pending lines parked in itensTemporarios before visiting another screen (pizza,
                // combo, caixa, transfer) come back here. Registered rows are hidden so only
                // pending ones show, the parked list is emptied, and registration is enabled.
                if (SessaoController.itensTemporarios != null && !SessaoController.itensTemporarios.isEmpty()) {
                    itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                    itensData.addAll(SessaoController.itensTemporarios);
                    SessaoController.itensTemporarios.clear();
                    btnRegistrar.setDisable(false);
                }
                // When the company requires a client, an order still on the final consumer with an
                // unnamed table opens the client association window. If the table is still unnamed
                // afterwards, the account is closed through fecharConta.
                if (SessaoController.pedidoCorrente.getId_cliente().equals(SessaoController.consumidorFinal.getId_cliente())
                        && SessaoController.parametroEmpresaLogado.getRequer_cliente_em_conta()
                        && (SessaoController.mesaCorrente.getNome() == null || SessaoController.mesaCorrente.getNome().isEmpty() || SessaoController.mesaCorrente.getNome().isEmpty())
                ) {
                    AssociarClienteController.region = region;
                    try {
                        Modulo.novaJanelaAnchorUNDecoratedTransparent(this.getClass().getResource("/fxml/AssociarClienteFXML.fxml"), iptProduto.getScene().getWindow(), region, false);
                        if (SessaoController.mesaCorrente.getNome() == null || SessaoController.mesaCorrente.getNome().isEmpty())
                            fecharConta(new ActionEvent());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                clearButtons();

                desabilitarBotoesSelecaoProduto();
                removeLabels();
            }
            // The waiter button gets a style class by sex, "F" or any other value, and shows at
            // most the first 10 characters of the name; a 14-character name is cut to its first
            // 10.
            if (SessaoController.garconCorrente != null) {
                if (SessaoController.garconCorrente.getSexo() != null) {
                    if (SessaoController.garconCorrente.getSexo().equals("F")) {
                        btnGarcon.getStyleClass().add("garconete");
                        btnGarcon.getStyleClass().remove("garcon-2");
                    }
                    else {
                        btnGarcon.getStyleClass().remove("garconete");
                        btnGarcon.getStyleClass().add("garcon-2");
                    }
                }
                btnGarcon.setText(SessaoController.garconCorrente.getNome().length() > 10 ? SessaoController.garconCorrente.getNome().substring(0, 10) : SessaoController.garconCorrente.getNome());
            }else{
                btnGarcon.setText(SessaoController.garconCorrente.getNome().length() > 10 ? SessaoController.garconCorrente.getNome().substring(0, 10) : SessaoController.garconCorrente.getNome());
            }
            if (SessaoController.pedidoCorrente != null) {
                // Receive is enabled only for a positive order total.
                btnReceber.setDisable(SessaoController.pedidoCorrente.getTotal_pedido().doubleValue() <= 0);
                // Both values are truncated to cents before comparing, so a total of 50.009
                // against 50.00 received counts as fully paid.
                BigDecimal totalPedido = SessaoController.pedidoCorrente.getTotal_pedido().setScale(2, RoundingMode.DOWN);
                BigDecimal valorRecebido = SessaoController.pedidoCorrente.getValor_recebido().setScale(2, RoundingMode.DOWN);
                // Order already fully paid: finalize it and free the table
                if (totalPedido.doubleValue() > 0 && totalPedido.doubleValue() <= valorRecebido.doubleValue()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Pedido finalizado automaticamente...");
                    sb.append("\nConta: ").append(SessaoController.mesaCorrente.getNumero_mesa());
                    sb.append("\nPedido: ").append(SessaoController.pedidoCorrente.getId_pedido());
                    sb.append("\nTotal Pedido: ").append(totalPedido);
                    sb.append("\nTotal Recebido: ").append(valorRecebido);
                    sb.append("\nSituação: ").append(SessaoController.pedidoCorrente.getSitucao());
                    sb.append("\nData Fechamento: ").append(Util.getDataHora(SessaoController.pedidoCorrente.getDt_fechamento()));

                    // The auto-finalization is first written to the error log with table, order,
                    // totals and prior state. Then the order is closed, the table freed with zero
                    // total, both saved, the session cleared, and the tables screen shown.
                    LogUtils.error(sb.toString());

                    MetreMessage.dialogAlert("Este pedido já foi recebido!", region, iptProduto.getScene().getWindow());

                    SessaoController.pedidoCorrente.setDt_fechamento(new Date());
                    SessaoController.pedidoCorrente.setSitucao(PedidoStatus.Finalizado.getStatus());
                    SessaoController.mesaCorrente.setPedido_corrente(null);
                    SessaoController.mesaCorrente.setSituacao("Livre");
                    SessaoController.mesaCorrente.setValor_total(BigDecimal.ZERO);

                    SessaoController.defaultDao.pedidoService.mergenoreturn(SessaoController.pedidoCorrente);
                    SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);

                    SessaoController.mesaCorrente = null;
                    SessaoController.pedidoCorrente = null;

                    Modulo.toMesa2();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            clearButtons();

            LogUtils.error(ex);
        }
    }

    /**
     * Writes valor straight into the mesa row of the current table, so mesaCorrente must be set
     * before calling.
     */
    public void validarTotalNaMesaEPedido(BigDecimal valor)
    {
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = " + valor +" where id_mesa = "+ SessaoController.mesaCorrente.getId_mesa());
    }

    /**
     * Shared by the close button, F10 and the "Recebendo" rewiring: an order in "Recebendo" is
     * reopened, and any other order is closed.
     */
    private void fechaContaReabrirConta()
    {
        if (SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")) {
            reabrirConta();
        }
        else {
            fecharContaComanda();
        }
    }

    /**
     * When the company lets only the cashier reopen accounts, a non-CAIXA terminal just gets an
     * alert.
     */
    private void reabrirConta()
    {
        if (SessaoController.parametroEmpresaLogado.getSomente_caixa_reabrir_conta() && !SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            MetreMessage.dialogAlert("Vá até o caixa para reabrir a conta!", region, iptProduto.getScene().getWindow());
        }
        else {
            reabrirContaFuncao();
        }
    }

    /**
     * Reopens the table through mesaDao and marks it "Aberta" in memory. Without a fiscal printer
     * (ecf null) this always proceeds; with one, it proceeds only when FiscalUtil.validaECFLivre()
     * allows. Depending on the redirect parameter, the screen either returns to tables or stays
     * and reloads the order the reopened table points to. An enabled garcomPop integration is sent
     * the new status.
     */
    private void reabrirContaFuncao()
    {
        if (SessaoController.ecf == null) {
            if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
                SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                Modulo.toMesa2();
            }
            else {
                Mesa mesa = SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                SessaoController.pedidoCorrente = SessaoController.defaultDao.mesaDao.retornaPedidoDaMesa(mesa.getPedido_corrente());
                habilitarBotoesSelecaoProduto();
                lblPreFechamento.setText("Imprimir Conta");
            }
            if (SessaoController.integracoesServices != null) {
                if (IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.atualizarStatus(SessaoController.pedidoCorrente);
                }
            }
        }
        else if (FiscalUtil.validaECFLivre()) {
            if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
                SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                Modulo.toMesa2();
            }
            else {
                Mesa mesa = SessaoController.defaultDao.mesaDao.reabrirMesa(SessaoController.mesaCorrente);
                SessaoController.mesaCorrente.setSituacao("Aberta");
                SessaoController.pedidoCorrente = SessaoController.defaultDao.mesaDao.retornaPedidoDaMesa(mesa.getPedido_corrente());
                habilitarBotoesSelecaoProduto();
                lblPreFechamento.setText("Imprimir Conta");
            }
            if (SessaoController.integracoesServices != null) {
                if (IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
                    IntegracoesServices.garcomPop.atualizarStatus(SessaoController.pedidoCorrente);
                }
            }
        }

    }

    /**
     * Empties the item list, disables every order action and resets the table button label. Used
     * whenever there is no usable order on screen.
     */
    public void clearButtons()
    {
        itensData.clear();
        btnRegistrar.setDisable(true);
        btnCancelar.setDisable(true);
        btnBuscarProduto.setDisable(true);
        btnPessoa.setDisable(true);
        btnAddPessoa.setDisable(true);
        btnDiminuirPessoa.setDisable(true);
        btnPizzaria.setDisable(true);
        btnCombo.setDisable(true);
        btnMesa.setText("Mesa/Conta");
        desabilitarBotoesSelecaoProduto();

        validaGridGrupoAtendimento();
    }


    /**
     * Turns the product picked in the search (produto_temporario) into a staged line of quantity 1
     * for the current table. It fills both inputs and moves focus to the quantity, so Enter
     * launches the line through lancaItem.
     */
    private void carregarProdutoDaPesquisa() {
        Produto produto = SessaoController.produto_temporario;
        Pedido_item item = new Pedido_item(produto.getId_produto(), BigDecimal.ONE, SessaoController.mesaCorrente, SessaoController.garconCorrente,
           SessaoController.mesaCorrente.getPedido_corrente(), produto);

        if (SessaoController.parametrosLocais.getSetor() != null) {
            item.setId_setor(SessaoController.parametrosLocais.getSetor());
        }


        // Tables numbered inside the company's no-fee range, inclusive at both ends, carry no
        // service fee and also zero the order's percentage. With a range of 900 to 999, table 950
        // is exempt and table 1000 is not. A non-numeric table number makes parseInt throw.
        if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa()
           && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
            SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            item.setIncide_taxa_servico(false);
            item.setTaxa_servico_valor(BigDecimal.ZERO);
        } else {
            item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
            if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                // Fee value = line total × percentage / 100, at the configured scale and rounding.
                // A 25.00 line at 10% gives 2.50.
                item.setTaxa_servico_valor(item.getTotal()
                   .multiply(SessaoController.pedidoCorrente.getTaxa_servico())
                   .divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico, ControllerUtils.arredondamentoTaxaServico));
            } else {
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }
        }


        // The line is only staged here; it reaches itensData when lancaItem accepts the quantity.
        SessaoController.pedido_temporario = item;
        iptProduto.setText(produto.getDescricao());
        iptQntProd.setText(item.getQuantidade().toString());
        // Focus and select-all are deferred with runLater, so the next digit typed replaces the
        // default 1.
        Platform.runLater(() -> {
            iptQntProd.requestFocus();
            iptQntProd.selectAll();
        });
    }

    /**
     * Disables item entry and the account actions, then moves keyboard focus to the close button,
     * which is made focus-traversable for this.
     */
    private void desabilitarBotoesSelecaoProduto() {
        iptProduto.setDisable(true);
        iptQntProd.setDisable(true);
        btnOK.setDisable(true);
        btnFecharConta.setDisable(true);
        btnConsultarConta.setDisable(true);
        btnTransferirItens.setDisable(true);
        btnAgrupar.setDisable(true);
        try {
            btnReceber.setDisable(true);
        } catch (RuntimeException e) {
            LogUtils.error(e);
        }
        btnPizzaria.setDisable(true);
        btnCombo.setDisable(true);
        validaGridGrupoAtendimento();

        btnFecharConta.setFocusTraversable(true);
        btnFecharConta.requestFocus();
    }

    /**
     * Mirror of desabilitarBotoesSelecaoProduto: enables entry and account actions and returns
     * focus to the product field.
     */
    private void habilitarBotoesSelecaoProduto() {
        iptProduto.setDisable(false);
        iptQntProd.setDisable(false);
        btnOK.setDisable(false);
        btnFecharConta.setDisable(false);
        btnConsultarConta.setDisable(false);
        btnTransferirItens.setDisable(false);
        btnAgrupar.setDisable(false);
        try {
            btnReceber.setDisable(false);
        } catch (RuntimeException e) {
            LogUtils.error(e);
        }
        btnPizzaria.setDisable(false);
        btnCombo.setDisable(false);
        validaGridGrupoAtendimento();

        btnFecharConta.setFocusTraversable(false);
        iptProduto.requestFocus();
    }

    /**
     * Clicks clear the selection while the order is in "Recebendo". Without an order the situation
     * check throws, and the catch clears the selection as well.
     */
    @FXML
    private void clicouNaTabela(MouseEvent event) {
        try {
            if (!SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")) {
                selecionarTabela(event.getClickCount());
            } else {
                idTableProduto.getSelectionModel().clearSelection();
            }
        } catch (Exception e) {
            idTableProduto.getSelectionModel().clearSelection();
        }

    }

    /**
     * A single click enables the line buttons by the line's situation. Pending "Pedido" lines
     * allow +, -, message and cancel. "Registrado" lines allow only -, and not during "Recebendo".
     * Cancelled and other lines allow none. A double click opens an info window with product,
     * quantity, unit and total price, time and message. With no selection, the line buttons are
     * disabled.
     */
    public void selecionarTabela(Integer qntCliques) {
        if (idTableProduto.getSelectionModel().getSelectedItem() != null && qntCliques == 1) {
            Pedido_item pi = idTableProduto.getSelectionModel().getSelectedItem();
            BigDecimal totalCancelado = new BigDecimal(BigInteger.ZERO);
            BigDecimal totalPedido = new BigDecimal(BigInteger.ZERO);

            for (Pedido_item pedidoItem : itensData) {
                if (pedidoItem.getId_produto().equals(pi.getId_produto()) && pedidoItem.getQuantidade().doubleValue() < 0) {
                    totalCancelado = totalCancelado.add(pedidoItem.getQuantidade());
                }

                if (pedidoItem.getId_produto().equals(pi.getId_produto()) && pedidoItem.getQuantidade().doubleValue() > 0) {
                    totalPedido = totalPedido.add(pedidoItem.getQuantidade());
                }
            }


            switch (pi.getSituacao()) {
                case "Pedido":
                    btnMais.setDisable(false);
                    btnMenos.setDisable(false);
                    btnRecado.setDisable(false);
                    btnCancelar.setDisable(false);
                    break;
                case "Registrado":
                    btnMais.setDisable(true);
                    btnMenos.setDisable(SessaoController.pedidoCorrente.getSitucao().equals("Recebendo"));
                    btnRecado.setDisable(true);
                    btnCancelar.setDisable(true);
                    break;
                case "Cancelado":
                    btnMenos.setDisable(true);
                    btnMais.setDisable(true);
                    btnRecado.setDisable(true);
                    break;
                default:
                    btnMenos.setDisable(true);
                    btnMais.setDisable(true);
                    btnRecado.setDisable(true);
                    btnCancelar.setDisable(true);
                    break;
            }
        } else if (idTableProduto.getSelectionModel().getSelectedItem() != null && qntCliques == 2) {
            Pedido_item pi = itensData.get(idTableProduto.getSelectionModel().getSelectedIndex());
            GridPane pane = new GridPane();
            pane.setHgap(4.0);
            pane.setVgap(6.0);
            pane.add(LabelFactory.getBlackLabel("Produto: ", 15), 0, 0);
            pane.add(LabelFactory.getBlackLabel(SessaoController.defaultDao.produtoDao.getDescricao(pi.getId_produto()), 15), 1, 0);
            pane.add(LabelFactory.getBlackLabel("Quantidade: ", 15), 0, 1);
            pane.add(LabelFactory.getBlackLabel(pi.getQuantidade().toString(), 15), 1, 1);
            pane.add(LabelFactory.getBlackLabel("Preço Unit: ", 15), 0, 2);
            pane.add(LabelFactory.getBlackLabel(OUtils.formataParaMoeda(SessaoController.defaultDao.produtoDao.getPreco(pi.getId_produto())), 15), 1, 2);
            pane.add(LabelFactory.getBlackLabel("Preço Total: ", 15), 0, 3);
            pane.add(LabelFactory.getBlackLabel(OUtils.formataParaMoeda(pi.getTotal()), 15), 1, 3);
            pane.add(LabelFactory.getBlackLabel("Hora: ", 15), 0, 4);
            pane.add(LabelFactory.getBlackLabel(OUtils.formataDataTime(pi.getDt_pedido()), 15), 1, 4);
            pane.add(LabelFactory.getBlackLabel("Recado: ", 15), 0, 5);
            String mensagem = pi.getMensagem();
            // Long messages are split after 30 characters: a 45-character message shows as its
            // first 30 characters, a line break, then the other 15.
            if (mensagem.length() >= 30) {
                mensagem = pi.getMensagem().substring(0, 30)
                   .concat("\n").concat(pi.getMensagem().substring(30));
            }
            pane.add(LabelFactory.getBlackLabel(mensagem, 15), 1, 5);

            // The info grid is handed to the window through a static field set just before it
            // opens.
            InfoController.node = pane;
            Modulo.novaJanelaAnchor(getClass().getResource("/fxml/InfoFXML.fxml"), iptProduto.getScene().getWindow());
        } else {
            btnRecado.setDisable(true);
            btnMais.setDisable(true);
            btnMenos.setDisable(true);
        }
    }

    @FXML
    private void lancarItemBtn(ActionEvent event) {
        lancaItem();
    }

    /**
     * Key handler for the quantity field. Enter launches the staged line; Backspace on an empty
     * field returns to the product field. The F-keys repeat the screen shortcuts, Esc clears the
     * quantity, keypad +/- change the selected line, and the arrow keys move the table selection.
     */
    @FXML
    private void confirmarQuantidade(KeyEvent event) {
        switch (event.getCode()) {
            case ENTER:
                if (lancaItem()) return;
                break;
            case BACK_SPACE:
                if (iptQntProd.getText().isEmpty()) {
                    iptProduto.requestFocus();
                    iptProduto.selectAll();
                }
                break;
            case F1:
                registrarPedidoAtalho();
                break;
            case F10:
                if (!btnFecharConta.isDisable()) {
                    fechaContaReabrirConta();
                }
                break;
            case F6:
                if (!btnConsultarConta.isDisable()) {
                    consultarConta();
                }
                break;
            case F9:
                if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) return;
                if (!btnReceber.isDisable()) {
                    // When the company forces closing before receiving, F9 receives only a table
                    // already in "Recebendo".
                    if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                        if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo")) {
                            receberConta();
                        } else {
                            MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
                        }
                    } else {
                        receberConta();
                    }
                }

                break;
            case ESCAPE:
                iptQntProd.setText("");
                break;
            case ADD:
                // Keypad + adds a unit only for a pending "Pedido" line, then strips any + that
                // reached the product field.
                Pedido_item pi = idTableProduto.getSelectionModel().getSelectedItem();
                if (pi.getSituacao().equals("Pedido"))
                    adicionarQuantidade();
                iptProduto.setText(iptProduto.getText().replace("+", ""));

                break;
            case SUBTRACT:
                diminuirQuantidade();
                iptProduto.setText(iptProduto.getText().replace("-", ""));
                break;
            case UP: {
                // Up and Down move the selection one row within the table bounds and scroll to it.
                int indice = idTableProduto.getSelectionModel().getSelectedIndex();
                if (indice > 0) {
                    idTableProduto.getSelectionModel().select(indice - 1);
                    idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
                }
            }
            break;
            case DOWN: {
                int indice = idTableProduto.getSelectionModel().getSelectedIndex();
                if (indice < idTableProduto.getItems().size() - 1) {
                    idTableProduto.getSelectionModel().select(indice + 1);
                    idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
                }
            }
            break;
        }
    }

    /**
     * Validates the typed quantity and moves the staged SessaoController.pedido_temporario into
     * itensData. It requires a staged product, then parses the quantity (comma as decimal point)
     * and re-reads the product's stock and scale fields. It rejects zero or negative values,
     * checks stock, and enforces whole numbers for non-fractional products. It then applies the
     * per-entry maximum and the scale tare, computes the total, adds the line and resets the
     * inputs. Parse errors show an alert; a NullPointerException opens the product search.
     */
    public boolean lancaItem() {
        try {


            // A staged line with a product id must exist before anything is parsed.
            if (iptQntProd.getText() == null || SessaoController.pedido_temporario == null || SessaoController.pedido_temporario.getId_produto() == null) {
                MetreMessage.dialogAlert("Informe o produto primeiramente!", region, iptProduto.getScene().getWindow());
                return false;
            }
            // "1,5" becomes "1.5" before parsing. Text that is still not a number throws
            // NumberFormatException, which is caught at the end with an alert.
            String qntidade = iptQntProd.getText().replace(",", ".");
            BigDecimal qnt = new BigDecimal(qntidade);


            // Re-reads the product by id with only the columns this method needs: event, scale
            // flags, tare, fraction flag, unit, stock rule, stock, promotional flag, capture mode
            // and sold flag.
            Produto pp = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select id_produto, evento,descricao,balanca,tara_balanca,permite_venda_fracionada,id_unidade_saida,regra_estoque, estoque, promocional, modo_captura_balanca, vende from produto where id_produto = " + SessaoController.pedido_temporario.getId_produto(), new Produto());

            if (qnt.doubleValue() <= 0) {
                MetreMessage.dialogAlert("A quantidade não pode ser zerada!", region, iptProduto.getScene().getWindow());
                iptQntProd.requestFocus();
                iptQntProd.selectAll();
            } else if (!ru.validaEstoqueProduto(pp, qnt, itensData, iptQntProd.getScene().getWindow(), region)) {
                // estoque nao permite o lancamento
            } else {

                if (pp.getPermite_venda_fracionada()) {
                    String intValue = new BigDecimal(new BigDecimal(qntidade).intValue()).setScale(3).toString();
                    if (!Objects.equals(intValue, qntidade)) {
                        iptQntProd.setText(intValue);
                        iptQntProd.requestFocus();
                    }
                } else {
                    // Non-fractional products need a whole number: 2.5 is refused. 3 passes, and
                    // the field is rewritten to "3.00" (the integer part at two decimals) because
                    // the typed text differed.
                    if (!OUtils.isInteiro(new BigDecimal(qntidade))) {
                        MetreMessage.dialogAlert("Informe uma quantidade inteira!", region, iptProduto.getScene().getWindow());
                        iptQntProd.selectAll();
                        iptQntProd.requestFocus();
                        return false;
                    }

                    String intValue = new BigDecimal(new BigDecimal(qntidade).intValue()).setScale(2).toString();
                    try {
                        if (new BigDecimal(intValue).intValue() < 0) {
                            MetreMessage.dialogAlert("Informe uma quantidade válida!", region, iptProduto.getScene().getWindow());
                            iptQntProd.requestFocus();
                            iptQntProd.selectAll();
                            return false;
                        }

                        if (!Objects.equals(intValue, qntidade)) {
                            iptQntProd.setText(intValue);
                            iptQntProd.requestFocus();
                            Platform.runLater(() -> iptQntProd.selectAll());

                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        MetreMessage.dialogAlert("Informe uma quantidade válida!", region, iptProduto.getScene().getWindow());
                        iptQntProd.requestFocus();
                        iptQntProd.selectAll();
                        return false;
                    }
                }


                // Validacoes.ENumericoLong gates the rest; when it rejects the text, the quantity
                // field is cleared with an alert.
                if (Validacoes.ENumericoLong(qntidade)) {
                    // The entry passes when a positive maximum is set and the integer part is
                    // within it, or when the product's capture mode is "V". A maximum of 0 takes
                    // the unlimited branch below; any other case shows the maximum in an alert.
                    // With a maximum of 50, typing 60 is refused.
                    if ((SessaoController.parametrosLocais.getMaximo_itens_digitacao() > 0 && new BigDecimal(qntidade).intValue() <= SessaoController.parametrosLocais.getMaximo_itens_digitacao())
                       || pp.getModo_captura_balanca().equals("V")) {
                        BigDecimal qtdeReal = new BigDecimal(qntidade);
                        // Tare is subtracted from the typed quantity, so 0.750 with a tare of
                        // 0.050 leaves 0.700. A tare larger than the quantity gives a negative
                        // result and is refused.
                        if (pp.getTara_balanca() != null && pp.getTara_balanca().doubleValue() > 0) {
                            qtdeReal = qtdeReal.subtract(pp.getTara_balanca());
                        }
                        if (qtdeReal.doubleValue() < 0) {
                            MetreMessage.dialogAlert("O valor da tara está abatendo negativo.\nO Sistema não aceita negativo!", region, iptProduto.getScene().getWindow());
                        } else {
                            SessaoController.pedido_temporario.setQuantidade(qtdeReal);
                            BigDecimal preco = SessaoController.pedido_temporario.getPreco();
                            // Total = price × quantity (quantity at 4 decimals, HALF_UP), rounded
                            // to cents with HALF_DOWN: 39.90 × 0.7000 = 27.93.
                            BigDecimal quantidade = qtdeReal.setScale(4, RoundingMode.HALF_UP);
                            SessaoController.pedido_temporario.setTotal(preco.multiply(quantidade).setScale(2, RoundingMode.HALF_DOWN));
                            SessaoController.pedido_temporario.setEvento(pp.getEvento());
                            // Cost is the average cost when it is present and positive; otherwise
                            // the plain cost.
                            BigDecimal custo = (pp.getCusto_medio() != null && !(pp.getCusto_medio().doubleValue() <= 0)) ? pp.getCusto_medio() : pp.getCusto();
                            SessaoController.pedido_temporario.setCusto(custo);
                            if (pp.getBalanca())
                                SessaoController.pedido_temporario.setBalanca(true);
                            SessaoController.pedido_temporario.setDt_pedido(new Date());
                            SessaoController.pedido_temporario.setProduto(pp.getDescricao());
                            // Registered rows are removed from itensData before adding. The list
                            // then holds only lines not yet persisted, which is what
                            // registrarConta passes whole to registrarItens2.
                            itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                            itensData.add(SessaoController.pedido_temporario);
                            removeLabels();
                            idTableProduto.scrollTo(SessaoController.pedido_temporario);
                            idTableProduto.getSelectionModel().selectLast();
                            btnRecado.setDisable(false);
                            btnMenos.setDisable(false);
                            btnMais.setDisable(false);
                            btnCancelar.setDisable(false);
                            btnRegistrar.setDisable(itensData.size() <= 0);
                            // Clearing the staged line makes a second Enter ask for a product
                            // again instead of adding the same line twice.
                            SessaoController.pedido_temporario = null;
                            OUtils.limparCamposTexto(iptProduto, iptQntProd);
                            iptProduto.requestFocus();
                        }
                    } else if (SessaoController.parametrosLocais.getMaximo_itens_digitacao() == 0) {
                        // esta tratadao no caso em que a digitacao será liberado


                        SessaoController.pedido_temporario.setQuantidade(new BigDecimal(qntidade));
                        // In the unlimited branch, the total is price × quantity with no rounding,
                        // and no tare is applied.
                        SessaoController.pedido_temporario.setTotal(SessaoController.pedido_temporario.getQuantidade().multiply(SessaoController.pedido_temporario.getPreco()));
                        SessaoController.pedido_temporario.setDt_pedido(new Date());
                        SessaoController.pedido_temporario.setEvento(pp.getEvento());
                        BigDecimal custo = (pp.getCusto_medio() != null && !(pp.getCusto_medio().doubleValue() <= 0)) ? pp.getCusto_medio() : pp.getCusto();
                        SessaoController.pedido_temporario.setCusto(custo);
                        itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                        itensData.add(SessaoController.pedido_temporario);
                        removeLabels();
                        idTableProduto.scrollTo(SessaoController.pedido_temporario);
                        idTableProduto.getSelectionModel().selectLast();
                        btnRecado.setDisable(false);
                        btnMenos.setDisable(false);
                        btnMais.setDisable(false);
                        btnCancelar.setDisable(false);
                        btnRegistrar.setDisable(itensData.size() <= 0);
                        SessaoController.pedido_temporario = null;
                        OUtils.limparCamposTexto(iptProduto, iptQntProd);
                        iptProduto.requestFocus();
                    } else {
                        MetreMessage.dialogAlert("Quantidade máxima permitida é " + SessaoController.parametrosLocais.getMaximo_itens_digitacao() + " !", region, iptProduto.getScene().getWindow());
                    }


                } else {
                    MetreMessage.dialogAlert("Digite a quantidade!", region, iptProduto.getScene().getWindow());
                    OUtils.limparCamposTexto(iptQntProd);
                }
            }
        } catch (NumberFormatException nfe) {
            MetreMessage.dialogAlert("Digite uma quantidade válida!", region, iptProduto.getScene().getWindow());
        } catch (NullPointerException e) {
            // Any NullPointerException above opens the product search instead of showing an error.
            e.printStackTrace();
            buscaProdutos();
        }
        return false;
    }

	/**
	 * Goes to the waiter selection screen once no pending lines remain. A CAIXA terminal that the
	 * company bars from changing the responsible waiter is stopped with an alert.
	 */
	@FXML
	private void goGarcon(ActionEvent event) {
		if (obrigaRegistrarPedido()) {
			if (TipoTerminal.CAIXA.toString().equals(SessaoController.parametrosLocais.getTipoECF())) {
				if (SessaoController.parametroEmpresaLogado.getTerminal_caixa_nao_altera_garcon()) {
					MetreMessage.dialogAlert("Este terminal não pode alterar responsável!", region,
							iptProduto.getScene().getWindow());
					return;
				}
			}
			Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
			removerListener();
		}
	}

	/**
	 * Returns false with an alert when any line is still pending (situation "Pedido", compared
	 * case-insensitively); callers continue only on true.
	 */
	public Boolean obrigaRegistrarPedido() {
		boolean pode = itensData.stream().anyMatch(p -> p.getSituacao().equalsIgnoreCase("Pedido"));
		if (pode) {
			MetreMessage.dialogAlert("Por favor registre o pedido primeiro!", region, iptProduto.getScene().getWindow());
			return false;
		}
		return true;
	}

	/**
	 * Clears the weighing redirect flag before going back to the tables screen.
	 */
	@FXML
	private void goMesa(ActionEvent event) {
		if (obrigaRegistrarPedido()) {
			SessaoController.goToPesagem = false;
			Modulo.toMesa2();
			removerListener();
		}
	}

	private void sairSistema(ActionEvent event) {
		MainApp.palco.close();
	}

	@FXML
	private void abreMenuCaixa(ActionEvent event) {
		abrirMenuCaixa();
	}

	/**
	 * Works only on CAIXA terminals. Pending lines are parked in itensTemporarios so
	 * carregaDadosMesaCorrente can restore them on return; then the caixa module opens and this
	 * screen's accelerators are cleared.
	 */
	public void abrirMenuCaixa() {
		if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
			return;
		}
		try {
			SessaoController.itensTemporarios = new ArrayList<>();
			SessaoController.itensTemporarios
					.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
			Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
			removerListener();
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}

	@FXML
	private void adicionarQuantidade(ActionEvent event) {
		adicionarQuantidade();
	}

	/**
	 * The + action appends a new line of quantity 1 copied from the selected one, rather than
	 * raising the selected line's quantity, so each press adds another row. Orders that have a
	 * num_pedido refuse any change.
	 */
	public void adicionarQuantidade() {
		if (idTableProduto.getSelectionModel().getSelectedItem() != null) {
			if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
				MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada!", region,
						iptProduto.getScene().getWindow());
				return;
			}
			Pedido_item item = idTableProduto.getSelectionModel().getSelectedItem();
			Pedido_item novoPedido = new Pedido_item();
			novoPedido.setId_setor(item.getId_setor());
			novoPedido.setAgrupador(item.getAgrupador());
			novoPedido.setBalanca(item.getBalanca());
			novoPedido.setCusto(item.getCusto());
			novoPedido.setDt_pedido(new Date());
			novoPedido.setEvento(item.getEvento());
			novoPedido.setGarcon(item.getGarcon());
			novoPedido.setId_pedido(item.getId_pedido());
			novoPedido.setId_produto(item.getId_produto());
			novoPedido.setId_usuario(item.getId_usuario());
			novoPedido.setMensagem(item.getMensagem());
			novoPedido.setPreco(item.getPreco());
			novoPedido.setProduto(item.getProduto());
			novoPedido.setQuantidade(BigDecimal.ONE);
			novoPedido.setSabores_pizza(item.getSabores_pizza());
			novoPedido.setSituacao(item.getSituacao());
			// Total is the unit price × 1, so a 12.50 unit price copies as a 12.50 line whatever
			// the source quantity was.
			novoPedido.setTotal(item.getPreco().multiply(BigDecimal.ONE));
			novoPedido.setTransferido(false);
			novoPedido.setItem_promocional(item.getItem_promocional());
			// accounts in this range are exempt from the service fee
			if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado
					.getConta_inicio_sem_taxa().intValue()
					&& Integer.parseInt(
							SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado
									.getConta_fim_sem_taxa().intValue()) {
				SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
				novoPedido.setIncide_taxa_servico(false);
				novoPedido.setTaxa_servico_valor(BigDecimal.ZERO);
			} else {
				// The fee flag is read fresh from the product instead of being copied from the
				// source line.
				novoPedido.setIncide_taxa_servico(
						SessaoController.defaultDao.produtoDao.isIncideTaxaServico(novoPedido.getId_produto()));
				if (novoPedido.getIncide_taxa_servico()
						&& SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
					novoPedido.setTaxa_servico_valor(
							novoPedido.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(
									new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(),
									ControllerUtils.arredondamentoTaxaServico));
				} else {
					novoPedido.setTaxa_servico_valor(BigDecimal.ZERO);
				}
			}
			itensData.add(novoPedido);
			removeLabels();
			idTableProduto.scrollTo(novoPedido);
		}
	}

	@FXML
	private void diminuiQuantidade(ActionEvent event) {
		diminuirQuantidade();

	}

	/**
	 * Orders with a num_pedido refuse changes; otherwise the work is delegated to
	 * cancelarItemNoRestrict.
	 */
	public void diminuirQuantidade() {
		if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
			MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada!", region,
					iptProduto.getScene().getWindow());
			return;
		}
		cancelarItemNoRestrict();
	}

	/**
	 * Removes one unit from the selected line, and only while quantidadeRestante for that product
	 * is positive. Pending lines change in memory: above 1 the quantity drops by one and the total
	 * is recomputed; at exactly 1 the line is removed; a quantity such as 0.5 matches neither
	 * case. Registered lines need a CAIXA terminal or the company's waiter-cancel permission. They
	 * also need the user's cancel right or an administrator password before diminuirItemRegistrado
	 * writes the cancellation.
	 */
	public void cancelarItemNoRestrict() {
		Pedido_item pi = idTableProduto.getSelectionModel().getSelectedItem();
		int sizeAntes = idTableProduto.getItems().size();
		if (pi != null) {
			if (quantidadeRestante(pi).doubleValue() > 0) {
				if (pi.getSituacao().equals("Pedido")) {
					if (pi.getQuantidade().doubleValue() > 1) {
						// Example: 3 × 4.50 becomes quantity 2 with total 9.00.
						pi.setQuantidade(pi.getQuantidade().subtract(BigDecimal.ONE));
						pi.setTotal(pi.getPreco().multiply(pi.getQuantidade()));
					} else if (pi.getQuantidade().doubleValue() == 1) {
						itensData.remove(pi);
						removeLabels();
						btnMenos.setDisable(true);
						btnMais.setDisable(true);
						btnCancelar.setDisable(true);
					}
				} else if (pi.getSituacao().equals("Registrado")) {
					if ((SessaoController.parametroEmpresaLogado.getTerminal_garcon_cancela_item())
							|| (SessaoController.parametrosLocais.getTipoECF()
									.equals(TipoTerminal.CAIXA.toString()))) {
						if (SessaoController.acessoCorrente.getCancelar_item_pedido()) {
							if (MetreMessage.dialogConfirm("Exclusão", "Confirma a exclusão do " + pi.getProduto(), region,
									iptProduto.getScene().getWindow())) {
								pi.setResponsavel_cancelamento(SessaoController.garconCorrente.getNome());
								diminuirItemRegistrado(pi);
								carregaDadosMesaCorrente();
								idTableProduto.getSelectionModel().clearSelection();
							}
						} else {
							// the current user lacks permission; ask for an administrator's password
							String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
							// Cancelling the password dialog returns null and aborts.
							if (senha == null) {
								return;
							}
							try {
								// The first administrator whose stored password equals the typed
								// text is used. No match throws IndexOutOfBoundsException, which
								// is reported below as an unknown password.
								Usuario uu = SessaoController.usuariosAdministradores.stream()
										.filter(u -> senha.equals(u.getSenha())).collect(Collectors.toList())
										.get(0);
								Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(),
										new Perfil());
								Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(),
										new Acesso());
								Boolean podeCancelarItem = aa.getCancelar_item_pedido();
								if (podeCancelarItem) {
									// Backslashes and single quotes are doubled before the
									// password goes into the SQL literal. The name falls back to
									// the login when it is null.
									String responsavel = SessaoController.defaultDao.usuarioService
											.CustomQueryString("select ifnull(nome,usuario) from usuario where senha = '"
													+ senha.replace("\\", "\\\\").replace("'", "''") + "' limit 1");
									if (MetreMessage.dialogConfirm("Exclusão", "Você confirma a exclusão do " + pi.getProduto(),
											region, iptProduto.getScene().getWindow())) {
										pi.setResponsavel_cancelamento(responsavel);
										diminuirItemRegistrado(pi);
										carregaDadosMesaCorrente();
										idTableProduto.getSelectionModel().clearSelection();
									}
								} else {
									Mensagem.mensagemAlerta("Este usuário não possui permissão para cancelar itens!");
								}
							} catch (IndexOutOfBoundsException io) {
								Mensagem.mensagemAlerta(
										"A senha digitada não está associada a nenhum usuário com permissões administrativas!");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						MetreMessage.dialogAlert("Vá até o caixa para fazer o cancelamento!", region,
								iptProduto.getScene().getWindow());
					}
				}
			}
		}
		// After any change, the selection moves to the only row when exactly one remains, or to
		// the last row when the row count changed.
		idTableProduto.refresh();
		int sizeDepois = idTableProduto.getItems().size();
		if (sizeDepois == 1) {
			idTableProduto.getSelectionModel().selectFirst();
		} else {
			if (sizeAntes != sizeDepois) {
				idTableProduto.getSelectionModel().selectLast();
			}
		}
	}

	/**
	 * Finds the database lines that share the selected line's product and message. It nets each
	 * cancellation or transfer against the line it came from, then lets the user pick which
	 * positive line and how many units to cancel. cancelamentoDoIten writes the negative line, and
	 * the screen is reloaded at the end.
	 */
	private void diminuirItemRegistrado(Pedido_item pi) {
		BigDecimal qntCancelar;

		List<Pedido_item> itnsNaoCanceladosNaoTransferidos;

		Pedido_item pedido_item_cancelar;
		List<Pedido_item> itnsUser;
		// Messages are compared with spaces, tabs, newlines and single quotes stripped on both
		// sides, so "sem gelo" matches "semgelo". The product name is escaped for the SQL literal.
		String sql = "select * from pedido_item where id_pedido = " + SessaoController.pedidoCorrente.getId_pedido()
				+ " and produto = '" + pi.getProduto().replace("\\", "\\\\").replace("'", "''")
				+ "' and REPLACE(REPLACE(REPLACE(REPLACE(mensagem, ' ', ''), '\\t', ''), '\\n', ''),\"'\",\"\") = '"
				+ pi.getMensagem().trim().replace(" ", "").replace("\n", "").replace("\t", "").replace("'", "") + "'";
		itnsNaoCanceladosNaoTransferidos = SessaoController.defaultDao.pedidoItemService.customSelect(sql, pi);
		// Lines are grouped by product, then by situation. "Cancelado" and "Transferido" groups
		// count as negatives; all others count as positives.
		Collection<List<Pedido_item>> agrupamentos = itnsNaoCanceladosNaoTransferidos.stream()
				.collect(Collectors.groupingBy(Pedido_item::getProduto)).values();
		List<Pedido_item> itensNegativos = new ArrayList<>();
		List<Pedido_item> itensPositivos = new ArrayList<>();
		for (List<Pedido_item> list : agrupamentos) {
			Collection<List<Pedido_item>> agrupamentosPorTipo = list.stream()
					.collect(Collectors.groupingBy(Pedido_item::getSituacao)).values();
			for (List<Pedido_item> list1 : agrupamentosPorTipo) {
				if (list1.get(0).getSituacao().equals("Cancelado")
						|| list1.get(0).getSituacao().equals("Transferido")) {
					itensNegativos.addAll(list1);
				} else {
					itensPositivos.addAll(list1);
				}
			}
		}
		itnsUser = new ArrayList<>();
		// net out cancelled/transferred quantities against the item they came from
		for (Pedido_item R : itensPositivos) {
			for (Pedido_item in : itensNegativos) {
				// A negative line's solicitante holds the id of the line it reduces. A positive
				// line with id 10 and quantity 3, plus a cancellation with solicitante "10" and
				// quantity -1, nets to 2, and the total is recomputed.
				if (R.getId_pedido_item().equals(Integer.parseInt(in.getSolicitante()))) {
					R.setQuantidade(R.getQuantidade().add(in.getQuantidade()));
					R.setTotal(R.getQuantidade().multiply(R.getPreco()));
				}
			}
		}
		// Only lines with quantity left are offered, so fully cancelled lines drop out.
		itnsUser.addAll(itensPositivos.stream().filter(p -> p.getQuantidade().doubleValue() > 0)
				.collect(Collectors.toList()));
		pedido_item_cancelar = new Pedido_item();
		// With several candidates, a selection window opens at the right panel's screen position
		// and size. A blank item is placed in itemSelecionado first, so returning without a choice
		// leaves either null or an item without product id, and both abort below. With exactly one
		// candidate it is taken directly; with none, nothing is cancelled.
		if (itnsUser.size() > 1) {
			SelecionarPedidoItemController.itemSelecionado = pedido_item_cancelar;
			SelecionarPedidoItemController.itns = FXCollections.observableArrayList();
			SelecionarPedidoItemController.itns.addAll(itnsUser);
			SelecionarPedidoItemController.homeController = this;
			Bounds bounds = gridRigth.getBoundsInLocal();
			Bounds screenBounds = gridRigth.localToScreen(bounds);
			int x = (int) screenBounds.getMinX();
			int y = (int) screenBounds.getMinY();
			Modulo.novaJanelaAnchorWait(getClass().getResource("/fxml/SelecionarPedidoItemFXML.fxml"),
					iptProduto.getScene().getWindow(), x, y, ancRight.getWidth(), ancRight.getHeight());
			if (SelecionarPedidoItemController.itemSelecionado == null) {
				return;
			}
		} else {
			SelecionarPedidoItemController.itemSelecionado = itnsUser.stream().findFirst().orElse(null);
		}
		if ((SelecionarPedidoItemController.itemSelecionado == null)
				|| (SelecionarPedidoItemController.itemSelecionado.getId_produto() == null)) {
			return;
		}

		// Plain items ask how many units to cancel. Scale, "Pizza" and "Montagem" items are
		// cancelled for their whole remaining quantity.
		if ((!SelecionarPedidoItemController.itemSelecionado.getBalanca())
				&& (!SelecionarPedidoItemController.itemSelecionado.getEvento().equals("Pizza"))
				&& (!SelecionarPedidoItemController.itemSelecionado.getEvento().equals("Montagem"))) {
			qntCancelar = new BigDecimal(BigInteger.ZERO);
			pedido_item_cancelar = new Pedido_item(SelecionarPedidoItemController.itemSelecionado.getId_produto(),
					qntCancelar, SessaoController.mesaCorrente, SessaoController.garconCorrente, pi.getId_pedido(),
					SessaoController.defaultDao.produtoService
							.getByID(SelecionarPedidoItemController.itemSelecionado.getId_produto(), new Produto()));
			// A line with quantity 1 cancels 1. Above 1, a number is asked; 0 or less aborts, and
			// a value up to the line's quantity is used as given.
			if (SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue() == 1) {
				qntCancelar = BigDecimal.ONE;
			} else if (SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue() > 1) {
				BigDecimal R = null;
				if (SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue() > 1) {
					R = MetreMessage.dialogNumber("Quantos deseja excluir?", region);
					if (R.doubleValue() <= 0) {
						return;
					}
				} else {
					R = new BigDecimal("1.00");
				}
				if (R.doubleValue() <= SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue()) {
					qntCancelar = R;
				} else if (R.doubleValue() > SelecionarPedidoItemController.itemSelecionado.getQuantidade()
						.doubleValue()) {
					qntCancelar = SelecionarPedidoItemController.itemSelecionado.getQuantidade();
					if (MetreMessage.dialogConfirm("Exclusão", "Você esta removendo " + qntCancelar + " " + pi.getProduto()
							+ ". \n Você tem certeza?", region, iptProduto.getScene().getWindow())) {
						return;
					}
					R = MetreMessage.dialogNumber("Quantos deseja excluir?", region);
					if (R.doubleValue() <= 0) {
						return;
					}
					if (R.doubleValue() > SelecionarPedidoItemController.itemSelecionado.getQuantidade().doubleValue()) {
						qntCancelar = SelecionarPedidoItemController.itemSelecionado.getQuantidade();
					} else {
						qntCancelar = R;
					}
				}
			}
			// The in-memory line keeps its reduced quantity and takes over the responsible person
			// recorded on pi, which is then cleared.
			SelecionarPedidoItemController.itemSelecionado.setQuantidade(
					SelecionarPedidoItemController.itemSelecionado.getQuantidade().subtract(qntCancelar));
			SelecionarPedidoItemController.itemSelecionado.setResponsavel_cancelamento(pi.getResponsavel_cancelamento());
			pi.setResponsavel_cancelamento(null);
			pedido_item_cancelar.setId_usuario(SelecionarPedidoItemController.itemSelecionado.getId_usuario());
			SelecionarPedidoItemController.itemSelecionado
					.setId_usuario(SelecionarPedidoItemController.itemSelecionado.getId_usuario());
			// Nothing is written when the chosen quantity is zero.
			if (qntCancelar.doubleValue() > 0) {
				cancelamentoDoIten(qntCancelar, pedido_item_cancelar,
						SelecionarPedidoItemController.itemSelecionado);
			}
		} else {
			pedido_item_cancelar = new Pedido_item(SelecionarPedidoItemController.itemSelecionado.getId_produto(),
					SelecionarPedidoItemController.itemSelecionado.getQuantidade(), SessaoController.mesaCorrente,
					SessaoController.garconCorrente, idTableProduto.getSelectionModel().getSelectedItem().getId_pedido(),
					SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()));
			if (SelecionarPedidoItemController.itemSelecionado.getBalanca()) {
				pedido_item_cancelar.setBalanca(true);
			}
			// The remaining quantity is the stored quantity minus what was already cancelled.
			SelecionarPedidoItemController.itemSelecionado.setQuantidade(SelecionarPedidoItemController.itemSelecionado
					.getQuantidade().subtract(SelecionarPedidoItemController.itemSelecionado.getQuantidade_cancelada()));
			cancelamentoDoIten(SelecionarPedidoItemController.itemSelecionado.getQuantidade(),
					pedido_item_cancelar, SelecionarPedidoItemController.itemSelecionado);
		}
		carregaDadosMesaCorrente();
	}

    /**
     * Writes a cancellation as a new line with negative quantity that points back to the cancelled
     * line through solicitante and cancelamento_origem. Before writing, it re-checks the database.
     * The order total minus this line's total may not fall below the amount already received. A
     * motive may be required. The cancelled line must still have at least qntCancelar units that
     * were neither cancelled nor transferred. It then persists the line and optionally prints
     * tickets and control copies.
     */
    public void cancelamentoDoIten(BigDecimal qntCancelar, Pedido_item pedido_item_cancelar, Pedido_item pi) {

        Pedido pedido = SessaoController.defaultDao.pedidoDao.pedidoPorID(pi.getId_pedido());
        // With a total of 100.00, 80.00 received and a 30.00 line, 70.00 is below 80.00, so the
        // cancellation is blocked. The whole line total is used here, whatever qntCancelar is.
        if (pedido.getTotal_pedido().subtract(pi.getTotal()).doubleValue() < pedido.getValor_recebido().doubleValue()) {
            MetreMessage.dialogAlert("Não é possível cancelar este item pois o total do pedido será menor que o valor recebido!", region, iptProduto.getScene().getWindow());
            return;
        }
        String motivo = "";
        try {
            if (SessaoController.parametroEmpresaLogado.getCancelar_item_requer_motivo()) {
                motivo = MetreMessage.dialogText("Atenção", "Motivo do cancelamento!", region);
                // When the company requires a motive, an empty or dismissed motive aborts without
                // changes.
                if (motivo == null || motivo.isEmpty()) {
                    return;
                }
            }
            //QUANTIDADE AINDA DISPONIVEL (SEM O JA CANCELADO OU TRANSFERIDO)
            Pedido_item pbacno = SessaoController.defaultDao.pedidoItemService.getByID(pi.getId_pedido_item(), new Pedido_item());
            // Re-reading the line catches changes from other sessions. Quantity 3 with 1 cancelled
            // and 0 transferred leaves 2 available; asking for 3 then reports a cancellation from
            // another session and reloads the screen.
            BigDecimal qntDisponivel = pbacno.getQuantidade().subtract(pbacno.getQuantidade_cancelada()).subtract(pbacno.getQnt_transferida());
            if (qntDisponivel.doubleValue() == 0) {
                init();
                MetreMessage.dialogAlert("Este item já foi cancelado!", region, iptProduto.getScene().getWindow());
                return;
            }
            if (qntDisponivel.doubleValue() < qntCancelar.doubleValue()) {
                MetreMessage.dialogAlert("Este item teve cancelamento em outra sessão!", region, iptProduto.getScene().getWindow());
                init();
                return;
            }

            // From here on qntCancelar is negative (2 becomes -2), so total = price × -2 subtracts
            // from the order.
            qntCancelar = qntCancelar.negate();
            pedido_item_cancelar.setQuantidade(qntCancelar);
            // Records this machine's IP and name, keeping the "[GARÇOM DIGITAL]" marker when the
            // cancelled line carried it.
            pedido_item_cancelar.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + (pi.getIp_registro().contains("[GARÇOM DIGITAL]") ? " [GARÇOM DIGITAL] " : ""));
            pedido_item_cancelar.setId_order_item_garcom(pi.getId_order_item_garcom());
            pedido_item_cancelar.setMotivo_cancelamento(motivo);
            pedido_item_cancelar.setDt_pedido(new Date());

            Produto prod = SessaoController.defaultDao.produtoService.getByID(pedido_item_cancelar.getId_produto(), new Produto());
            pedido_item_cancelar.setEvento(prod.getEvento());

            //VERIFICA SE FOR BALANCA, PEGA O VALOR COM BASE NA TABELA
            if (pi.getBalanca()) {
                // Scale lines copy the stored total of the cancelled row, negated, instead of
                // recomputing price × weight, so the full weighed amount is reversed.
                pedido_item_cancelar.setTotal(SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal("Select total from pedido_item where id_pedido_item = " + pi.getId_pedido_item()).negate());
            } else {
                pedido_item_cancelar.setTotal(pi.getPreco().multiply(qntCancelar));
            }
            pedido_item_cancelar.setId_usuario(pi.getId_usuario());
            pedido_item_cancelar.setSolicitante(pi.getId_pedido_item().toString());
            pedido_item_cancelar.setMensagem(pi.getMensagem());
            pedido_item_cancelar.setSabores_pizza(pi.getSabores_pizza());
            pedido_item_cancelar.setTransferido(pi.getTransferido());
            pedido_item_cancelar.setTransferencia_origem(pi.getTransferencia_origem());
            pedido_item_cancelar.setTransferencia_destino(pi.getTransferencia_destino());
            pedido_item_cancelar.setPreco(pi.getPreco());
            pedido_item_cancelar.setCancelamento_origem(pi.getId_pedido_item()); //Guarda o id do item que originou o cancelamento.
            pedido_item_cancelar.setBalanca(pi.getBalanca());
            pedido_item_cancelar.setSabores_pizza(pi.getSabores_pizza());
            pedido_item_cancelar.setResponsavel_cancelamento(pi.getResponsavel_cancelamento());
            if (pi.getId_order_item_garcom() != null) {
                pedido_item_cancelar.setId_order_item_garcom(pi.getId_order_item_garcom());
            }
            pedido_item_cancelar.setItem_promocional(pi.getItem_promocional());
            pi.setResponsavel_cancelamento(null);
            //Calculo da taxa; contas na faixa sem taxa ficam com taxa zerada
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                //taxa 0%
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                pedido_item_cancelar.setIncide_taxa_servico(false);
                pedido_item_cancelar.setTaxa_servico_valor(BigDecimal.ZERO);
            } else {
                pedido_item_cancelar.setIncide_taxa_servico(pi.getIncide_taxa_servico());
                if (pedido_item_cancelar.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                    pedido_item_cancelar.setTaxa_servico_valor(pedido_item_cancelar.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    pedido_item_cancelar.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            }

            if (pedido_item_cancelar.getBalanca()) {
                //GRAVA O ITEM ORIGINAL
                SessaoController.defaultDao.pedidoItemService.mergenoreturn(pi);
            }

            if (SessaoController.parametroEmpresaLogado.getImprimir_ao_cancelar()) {
                // qntCancelar is negated back, so the ticket prints a positive quantity.
                imprimirAoCancelar(pi, qntCancelar.negate());
            }
            // Registered rows are dropped from itensData before the cancellation line is added, so
            // they are not passed again to registrarContaCancelamento.
            itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
            itensData.add(pedido_item_cancelar);
            removeLabels();
            idTableProduto.scrollTo(pedido_item_cancelar);
            btnRegistrar.setDisable(false);

            registrarContaCancelamento();
            // The control copy goes to the product's print destination. Type "1", marked thermal
            // in the code, gets a text ticket; other types get a report.
            if (SessaoController.parametroEmpresaLogado.getImprimir_via_controle_cancelamento()) {
                Produto pro = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                Impressora impre = OUtils.procurarImpressora(pro.getImpressao_destino());
                if ("1".equals(impre.getTipo())) {//TERMICA
                    ComprovantesFactory.comprovanteCancelamentoItem(pro.getDescricao(), qntCancelar.toString(), pedido_item_cancelar.getMotivo_cancelamento(), impre.getImpressora());
                } else {
                    RelatorioUtil.imprimirComprovanteCancelamento(pedido_item_cancelar, SessaoController.pedidoCorrente, SessaoController.mesaCorrente, SessaoController.garconCorrente);
                }
            }
            btnRegistrar.setDisable(true);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    /**
     * Prints a one-item cancellation ticket to the product's destination. When replicated printing
     * is on and a secondary destination other than "NAO IMPRIMIR" exists, it prints there too. The
     * map carries the report parameters used when the printer is not thermal. Any failure only
     * prints a console message.
     */
    public void imprimirAoCancelar(Pedido_item pi, BigDecimal qntCancelar) {
        try {
            Produto prod = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            Pedido_Impressao lpi = new Pedido_Impressao(prod.getDescricao(), qntCancelar, prod.getImpressao_destino(), "", null, prod.getImpressora_secundaria());
            List<Pedido_Impressao> lPRODS = new ArrayList<>();
            lPRODS.add(lpi);

            Map parametros = new HashMap();//PARAMETROS CASO A IMPRESSORA SEJA LASER
            parametros.put("pMesa", SessaoController.mesaCorrente.getNumero_mesa());
            parametros.put("pComanda", "");
            parametros.put("pAtendente", SessaoController.garconCorrente.getNome());

            for (Pedido_Impressao lp : lPRODS) {
                Impressora impre = OUtils.procurarImpressora(lp.getDestino());
                imprimirComprovanteCancelamento(impre, lPRODS, parametros);
                //IMPRIMI EM IMPRESSORA SECUNDARIA
                if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && lp.getDestinoSecundario() != null && !lp.getDestinoSecundario().equalsIgnoreCase("NAO IMPRIMIR")) {
                    Impressora impreDuplic = OUtils.procurarImpressora(lp.getDestinoSecundario());
                    imprimirComprovanteCancelamento(impreDuplic, lPRODS, parametros);
                }
            }

        } catch (Exception e) {
            System.out.println("ERRO AO IMPRIMIR O PEDIDO CANCELADO");
        }
    }

    /**
     * Thermal printers (type "1") get a text block with the quantity padded to 6 columns and the
     * name to 25, e.g. "2      Suco". Other printers print the IMPRESSAO_PEDIDO_CANCELADO report.
     */
    private void imprimirComprovanteCancelamento(Impressora impre, List<Pedido_Impressao> lPRODS, Map parametros) {
        if ("1".equals(impre.getTipo())) {//TERMICA
            String format = "%1$-6s %2$-25s\n";
            StringBuilder sb = new StringBuilder();
            sb.append("------------------------------------------").append("\n");
            sb.append("----------CANCELAMENTO DE ITEM----------\n");
            sb.append("------------------------------------------").append("\n");
            lPRODS.forEach(pp -> {
                sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
                if (pp.getMensagem().length() > 0) {
                    sb.append(" ").append(pp.getMensagem()).append("\n");
                }
            });
            sb.append("------------------------------------------").append("\n");
            ComprovantesFactory.comprovantePedido(sb.toString(), SessaoController.mesaCorrente.getNumero_mesa(), impre.getImpressora(), "Conta", SessaoController.mesaCorrente.getNumero_mesa());
        } else {
            RelatorioUtil.imprimirDireto(parametros, lPRODS, impre.getImpressora(), "IMPRESSAO_PEDIDO_CANCELADO");
        }
    }

    /**
     * Quantidade restante do produto: total pedido somado ao total cancelado
     */
    public BigDecimal quantidadeRestante(Pedido_item pi) {
        // Sums all positive and all negative quantities of itensData lines for the same product:
        // +3, +2 and -1 give 4. cancelarItemNoRestrict refuses removals once this is not positive.
        BigDecimal totalCancelado = new BigDecimal(BigInteger.ZERO);
        BigDecimal totalPedido = new BigDecimal(BigInteger.ZERO);
        for (Pedido_item pii2 : itensData) {
            if (pii2.getId_produto().equals(pi.getId_produto()) && pii2.getQuantidade().doubleValue() < 0) {
                totalCancelado = totalCancelado.add(pii2.getQuantidade());
            }
            if (pii2.getId_produto().equals(pi.getId_produto()) && pii2.getQuantidade().doubleValue() > 0) {
                totalPedido = totalPedido.add(pii2.getQuantidade());
            }
        }
        return totalPedido.add(totalCancelado);
    }

    /**
     * Button path to receiving. When the company forces closing first, values are reprocessed and
     * only a table in "Recebendo" proceeds. In "Produção", if FiscalUtil.verificaContingencias()
     * returns false, the contingency limit alert is shown and the user may open the NFC-e list to
     * transmit instead of receiving.
     */
    @FXML
    private void receberConta(ActionEvent event) {
        try {
            if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
                if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo")) { //SE JA ESTIVER EM RECEBENDO, RECEBE A CONTA
                    //VERIFICA O LIMITE DE NOTAS EM CONTINGENCIA
                    if (SessaoController.tipoSistema.equals("Produção") && FiscalUtil.verificaContingencias() == false) {
                        MetreMessage.dialogAlert("Você atingiu o limite máximo(" + SessaoController.parametroNFCE.getContingencia() + ") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", region, iptProduto.getScene().getWindow());
                        if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, iptProduto.getScene().getWindow())) {
                            NFCeEmitidasController.transmitir = true;
                            Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), iptProduto.getScene().getWindow());
                        }
                    } else {
                        receberConta();
                    }
                } else {
                    MetreMessage.dialogAlert("Feche a conta primeiramente!", region, iptProduto.getScene().getWindow());
                }
            } else {
                //VERIFICA O LIMITE DE NOTAS EM CONTINGENCIA
                if (SessaoController.tipoSistema.equals("Produção") && FiscalUtil.verificaContingencias() == false) {
                    MetreMessage.dialogAlert("Você atingiu o limite máximo(" + SessaoController.parametroNFCE.getContingencia() + ") de notas em contingência, por favor faça a transmissão para continuar o recebimento!", region, iptProduto.getScene().getWindow());
                    if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, iptProduto.getScene().getWindow())) {
                        NFCeEmitidasController.transmitir = true;
                        Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), iptProduto.getScene().getWindow());
                    }
                } else {
                    receberConta();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recebimento da conta
     */
    public void receberConta() {
        // Opens the payment screen for the current order, on CAIXA terminals only. In
        // "Homologação", an order with a num_pedido is refused and the tables screen shown. In
        // production, too many notes in contingency force the transmission window open first, and
        // then the flow continues. Pending lines block the move through validaPedidoPendente.
        try {
            if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
                return;
            }
            if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else {
                if (SessaoController.parametroNFCE != null && SessaoController.tipoSistema.equalsIgnoreCase("Produção") && SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
                    // Counts contingency notes across the whole nota_saida table, not only this
                    // caixa's.
                    int qntNotasPendentes = SessaoController.defaultDao.caixaService.CustomQueryInteger("select COUNT(*)  from nota_saida n where n.situacao = 'Em Contigência'");
                    // The limit is the contingency parameter parsed as an integer; with a limit of
                    // 5, six pending notes force the transmission window.
                    if (qntNotasPendentes > Integer.parseInt(SessaoController.parametroNFCE.getContingencia())) {
                        MetreMessage.dialogAlert("Você tem " + qntNotasPendentes + " NFC-e(s) aguardando transmissão!\n\nApós 24 Horas da emissão e se não forem transmitidas está passível a multas pela receita federal e não resposabilizadas pela Fornecedor Exemplo.", region, iptProduto.getScene().getWindow());
                        SessaoController.forcaTransmitirNFce = true;
                        NFCeEmitidasController.transmitir = true;
                        Modulo.novaJanelaAnchorDecoratedMax(this.getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"), iptProduto.getScene().getWindow());
                    }
                }
            }
            try {
                // validaPedidoPendente appends to itensTemporarios, so the list is replaced first;
                // otherwise lines parked earlier would count as pending.
                SessaoController.itensTemporarios = new ArrayList<>();
                if (validaPedidoPendente() == false) {
                    removerListener();
                    Modulo.toFechamentoConta();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.error(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a fiscal printer attached, the account closes only when FiscalUtil.validaECFLivre()
     * allows.
     */
    @FXML
    private void fecharConta(ActionEvent event) {
        if (SessaoController.ecf == null) {
            fecharContaComanda();
        } else {
            if (FiscalUtil.validaECFLivre()) {
                fecharContaComanda();
            }
        }
    }

    /**
     * Closes the account for payment. It refuses pending lines, and in "Homologação" it refuses
     * orders with a num_pedido. It reads the current table's order from the database and sets the
     * number of people (asked, or kept with a default of 1). Then it recalculates couvert, marks
     * the order "Recebendo", saves it, reprocesses values and runs fechamentoMesa. A missing
     * report file is shown as an error, and the garcomPop integration gets the new status.
     */
    public void fecharContaComanda() {
        if (verificaPedidoPendente()) {
            return;
        }
        if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        Mesa mesa = SessaoController.mesaCorrente;//pega a mesa corrente
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
        //pergunta qual o numero de pessoas
        BigDecimal numPessoas;
        if (SessaoController.parametrosLocais.getRequer_numero_pessoas_fechar_mesa()) {//caso o parametro fique ativado vai requerer o numero de pessoas
            numPessoas = Mensagem.mensagemInformacaoNumber("Nº de Pessoas!", p.getNumero_pessoas(), btnBuscarProduto.getScene(), region);//verifica o numero de pessoas na mesa
        } else {//caso não, usa o numero do pedido ou 1
            if (p.getNumero_pessoas() == null) {
                numPessoas = new BigDecimal(BigInteger.ONE);
            } else {
                numPessoas = new BigDecimal(p.getNumero_pessoas());
            }
        }
        // intValueExact throws ArithmeticException for a fractional answer such as 2.5.
        p.setNumero_pessoas(numPessoas.intValueExact());//salva as pessoas dentro dele
        SessaoController.defaultDao.pedidoDao.setarValorCouvertFechamentoConta(p);
        p.setSitucao(PedidoStatus.Recebendo.getStatus());//situacao do pedido muda para recebendo
        SessaoController.defaultDao.pedidoService.mergenoreturn(p);
        try {
            SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, p);
            fechamentoMesa(SessaoController.pedidoCorrente, SessaoController.mesaCorrente);
        } catch (IOException e) {
            e.printStackTrace();
            Mensagem.mensagemErro("Não foi encontrado o arquivo do relatorio de fechamento de conta!");
            LogUtils.error(e);
        }
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
            IntegracoesServices.garcomPop.atualizarStatus(p);
        }
    }

    /**
     * Verifica se tem pedido nao registrado na mesa
     */
    public boolean verificaPedidoPendente() {
        // Same test as obrigaRegistrarPedido with the opposite result: true, plus an alert, when
        // any "Pedido" line exists.
        if (itensData.filtered(p -> (p.getSituacao().equals("Pedido"))).size() > 0) {
            MetreMessage.dialogAlert("Pedido Pendente!!!\nRegistre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
            return true;
        }
        return false;
    }

	/**
	 * Chooses how to close from the order total and its items. A positive total with items prints
	 * the bill and closes the table. A positive total with no items, or items summing to zero, is
	 * a couvert-only account, which is freed with zero total. A zero total with money received is
	 * refused. All zeros finalize the order and free the table. Afterwards it returns to tables or
	 * reloads the order, as configured.
	 */
	public void fechamentoMesa(Pedido pedido, Mesa mesa) throws IOException {
		// A separate SqlMap on the homologation connection; here it is only passed to
		// validarSituacaoPedido.
		SqlMap<Pedido> pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
		Integer qntdProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryInteger(
				"select count(*) from pedido_item where id_pedido = " + pedido.getId_pedido());
		BigDecimal totalProdutos = SessaoController.defaultDao.pedidoItemService.CustomQueryBigdecimal(
				"select sum(total) total from pedido_item where id_pedido = " + pedido.getId_pedido());
		// The PIX QR code file is created first, before any branch below prints.
		criarQrCodeComprovante(pedido);

		// The count and the sum cover every pedido_item row of the order, cancellation rows
		// included.
		if (pedido.getTotal_pedido().doubleValue() > 0.0 && qntdProdutos.intValue() > 0) {
			processamentoFecharConta(pedido, mesa);
			pedido.setSitucao(PedidoStatus.Recebendo.getStatus());
		} else if (pedido.getTotal_pedido().doubleValue() > 0.0 && qntdProdutos.intValue() == 0
				|| totalProdutos.doubleValue() == 0.0 && pedido.getTotal_pedido().doubleValue() > 0.0) {
			// Conta somente com couvert: libera a mesa sem valores
			System.out.println("2");
			if (validarSituacaoPedido(pedido, pedidoService)) {
				return;
			}
			MetreMessage.dialogAlert(
					"Este pedido tem somente couvert.\nSerá liberado a mesa e o pedido encerrado sem valores!",
					region, iptProduto.getScene().getWindow());
			// The couvert-only order is saved as finalized with zero total, the table is freed and
			// a liberation receipt is printed. This happens only when nothing was paid in advance.
			pedido.setTotal_pedido(BigDecimal.ZERO);
			LogUtils.info("Zero o total do pedido no fechamento de conta pq não houve nenhum lançamento na conta");
			pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
			pedido.setDt_fechamento(new Date());
			SessaoController.defaultDao.mesaDao.finalizarConta(mesa);
			SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
			RelatorioUtil.emitirComprovanteLiberacao(pedido);
			if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
					&& IntegracoesServices.garcomPop.getHabilitado()) {
				IntegracoesServices.garcomPop.atualizarStatus(pedido);
			}
			Modulo.toMesa2();
		} else {
			// Example: all items cancelled after 20.00 was received gives a total of 0 with 20.00
			// received. That account is refused until the receipts are reversed.
			if (pedido.getTotal_pedido().doubleValue() <= 0.0 && pedido.getValor_recebido().doubleValue() > 0.0) {
				MetreMessage.dialogAlert(
						"A conta possui total zerado.\nPorém foram recebidos alguns valores!\n\nProvavelmente você cancelou o itens!\nAdicione outros e cancele os recebimentos \npara que possa estar encerrando-a!",
						region, iptProduto.getScene().getWindow());
				return;
			}
			if (pedido.getTotal_pedido().doubleValue() == 0.0 && pedido.getValor_recebido().doubleValue() == 0.0
					&& totalProdutos.doubleValue() == 0.0) {
				if (validarSituacaoPedido(pedido, pedidoService)) {
					return;
				}
				// Same liberation for an order with nothing at all, but the session table and
				// order are also cleared.
				pedido.setTotal_pedido(BigDecimal.ZERO);
				LogUtils.info("Pedido " + pedido.getId_pedido()
						+ " finalizado pois não houve lançamentos e foi pedido o pre-fechamento");
				pedido.setDt_fechamento(new Date());
				pedido.setSitucao(PedidoStatus.Finalizado.getStatus());
				SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
				SessaoController.defaultDao.mesaDao.finalizarConta(mesa);
				SessaoController.pedidoCorrente = null;
				SessaoController.mesaCorrente = null;
				RelatorioUtil.emitirComprovanteLiberacao(pedido);
				if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null
						&& IntegracoesServices.garcomPop.getHabilitado()) {
					IntegracoesServices.garcomPop.atualizarStatus(pedido);
				}
				Modulo.toMesa2();
			}
		}

		if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
			Modulo.toMesa2();
		} else {
			lblPreFechamento.setText("Reabrir Conta");
			carregaDadosMesaCorrente();
		}
		validaGridGrupoAtendimento();
	}

	/**
	 * Runs when PIX is enabled and the company prints the QR code at pre-closing. It builds a PIX
	 * payload for the amount still due, rounded HALF_UP to cents, and saves it as PIX_<order
	 * id>.png in the system folder. The File is kept in SessaoController.qrCode. A total of 120.00
	 * with 50.00 received encodes 70.00. An IllegalArgumentException from the payload is shown as
	 * an alert.
	 */
	private static void criarQrCodeComprovante(Pedido pedido) {
		if (SessaoController.pixConfig != null && SessaoController.pixConfig.getHabilitado()
				&& SessaoController.parametroEmpresaLogado.getImprime_qrcode_prefechamento()) {
			try {
				DadosEnvioPix dados = new DadosEnvioPix(SessaoController.pixConfig.getNome(),
						SessaoController.pixConfig.getChave(),
						pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).setScale(2, RoundingMode.HALF_UP),
						SessaoController.pixConfig.getCidade(),
						"ID " + SessaoController.pedidoCorrente.getId_pedido().toString());
				QRCodePix qr = new QRCodePix(dados);
				qr.save(Paths.get(ControllerUtils.DIR_SISTEMA + "PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png"));
				SessaoController.qrCode = new File(
						ControllerUtils.DIR_SISTEMA + "PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png");
			} catch (IllegalArgumentException ex) {
				MetreMessage.dialogAlert(ex.getMessage(), null, null);
			}
		}
	}

	/**
	 * Retorna true quando o pedido possui valores adiantados e o fechamento deve
	 * ser interrompido.
	 */
	private boolean validarSituacaoPedido(Pedido pedido, SqlMap<Pedido> pedidoService1) {
		// Money already received stops the close with an alert. Otherwise, when num_pedido is set,
		// an update clearing num_pedido runs through the given SqlMap, and false lets the caller
		// go on.
		if (pedido.getValor_recebido().doubleValue() > 0.0) {
			MetreMessage.dialogAlert("Este pedido tem valores adiantados.\nEstorne-os primeiramente!", region,
					iptProduto.getScene().getWindow());
			return true;
		}
		if (pedido.getNum_pedido() != null) {
			pedidoService1.CustomMerge(
					"update pedido p set p.num_pedido = null where p.id_pedido = " + pedido.getNum_pedido());
		}
		return false;
	}

	/**
	 * Prints the bill on a daemon thread, so the FX thread does not wait on the printer and the
	 * thread never keeps the application alive; print errors are only printed. The table is closed
	 * at once without waiting for the print. The screen then goes to tables, or stays with entry
	 * locked and "Reabrir Conta" shown.
	 */
	private void processamentoFecharConta(Pedido p, Mesa mesa) {
		Thread t = new Thread(() -> {
			try {
				SessaoController.defaultDao.pedidoDao.imprimirConta(p, mesa, itensData);
			} catch (JRException | IOException | PrinterException e) {
				e.printStackTrace();
			}
		});
		t.setName("Impressao Fechamento Conta");
		t.setDaemon(true);
		t.start();
		SessaoController.defaultDao.mesaDao.fecharConta(mesa);
		if (SessaoController.parametrosLocais.getRedirecionaMesasAposFechamento()) {
			Modulo.toMesa2();
		} else {
			lblPreFechamento.setText("Reabrir Conta");
			desabilitarBotoesSelecaoProduto();
		}
		removerListener();
	}

	@FXML
	private void consultarConta(ActionEvent event) throws PrinterException, IOException {
		consultarConta();
	}

	/**
	 * Opens the account query window over the right panel, at gridRigth's screen position with
	 * ancRight's size. Errors are printed only.
	 */
	public void consultarConta() {
		try {
			System.out.println(1234);
			Bounds bounds = gridRigth.getBoundsInLocal();
			Bounds screenBounds = gridRigth.localToScreen(bounds);
			int x = (int) screenBounds.getMinX();
			int y = (int) screenBounds.getMinY();
			Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultarContaFXML.fxml"),
					iptProduto.getScene().getWindow(), x, y, ancRight.getWidth(), ancRight.getHeight(), region);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Key handler for the product field. Enter resolves the text: an order with a num_pedido is
	 * refused. Text that Util.isNaN does not flag goes to the description search. Otherwise, a
	 * value that starts with the scale prefix and is at least 8 characters long is read as a scale
	 * label; anything else is read as an internal code. The other keys repeat the screen
	 * shortcuts. Esc leaves to tables only when nothing is waiting to be registered.
	 */
	@FXML
	private void atalhoProduto(KeyEvent event) {

		switch (event.getCode()) {

		case ENTER:
			if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
				MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada.", region,
						iptProduto.getScene().getWindow());
				Modulo.toMesa2();
				return;
			}
			if (SessaoController.tipoSistema.equals("Homologação")
					&& SessaoController.pedidoCorrente.getNum_pedido() != null) {
				MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region,
						iptProduto.getScene().getWindow());
				Modulo.toMesa2();
				return;
			}
			String valor = iptProduto.getText().trim();

			if (valor == null) {
				buscaProdutos();
				return;
			}

			try {
				if (!Util.isNaN(valor)) {
					buscaProdutos(iptProduto.getText());
					return;
				}
				// A missing scale prefix defaults to "2" and is stored in the session's company
				// parameters.
				if (SessaoController.parametroEmpresaLogado.getDv_balanca() == null) {
					SessaoController.parametroEmpresaLogado.setDv_balanca("2");
				}
				// With prefix "2": "20123456789" (11 characters) is a scale label, "215" is too
				// short and is looked up as a code, and "7891" does not start with the prefix.
				if (!valor.startsWith(SessaoController.parametroEmpresaLogado.getDv_balanca())
						|| valor.length() < 8) {
					consultaProdutoPorCodigo();
				} else {
					criarPedidoPorConsultaCodigoBarras();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MetreMessage.dialogAlert("Produto não encontrado!", region, iptProduto.getScene().getWindow());
				iptProduto.selectAll();
			}
			break;

		case F1:
			if (!btnRegistrar.isDisable()) {
				registrarPedidoAtalho();
			}
			break;

		case ESCAPE:
			if (btnRegistrar.isDisable()) {
				SessaoController.pedidoCorrente = null;
				SessaoController.mesaCorrente = null;
				Modulo.toMesa2();
			}
			break;

		case DOWN:
			int indice2 = idTableProduto.getSelectionModel().getSelectedIndex();
			if (indice2 < idTableProduto.getItems().size() - 1) {
				idTableProduto.getSelectionModel().select(indice2 + 1);
				idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
			}
			break;
		case UP:
			int indice = idTableProduto.getSelectionModel().getSelectedIndex();
			if (indice > 0) {
				idTableProduto.getSelectionModel().select(indice - 1);
				idTableProduto.scrollTo(idTableProduto.getSelectionModel().getSelectedIndex());
			}
			break;
		case F10:
			if (!btnFecharConta.isDisable()) {
				fechaContaReabrirConta();
			}
			break;
		case F6:
			if (!btnConsultarConta.isDisable()) {
				consultarConta();
			}
			break;
		case F12:
			if (!btnCaixa.isDisable()) {
				abrirMenuCaixa();
			}
			break;
		case ADD:
			adicionarQuantidade();
			iptProduto.setText(iptProduto.getText().replace("+", ""));
			break;
		case SUBTRACT:
			diminuirQuantidade();
			iptProduto.setText(iptProduto.getText().replace("-", ""));
			break;
		case F9:
			if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
				if (!btnReceber.isDisable()) {
					if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
						if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo"))
							receberConta();
						else
							MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region,
									iptProduto.getScene().getWindow());
					} else
						receberConta();
				}
			}
			break;
		default:
			break;

		}

		// Ctrl+R and Ctrl+T are checked after the switch, since R and T fall into its default
		// branch.
		if (event.isControlDown() && event.getCode() == KeyCode.R) {
			if (!btnRecado.isDisable()) {
				darRecado();
			}
		} else if (event.isControlDown() && event.getCode() == KeyCode.T) {
			abreJanelaTransferencias(new ActionEvent());
		}
	}

	/**
	 * Parses a scale label: one prefix character, then digitosCodigo characters of internal code,
	 * then the weight or quantity field. It looks up the product and its unit, fills the inputs
	 * and creates the line with the parsed quantity.
	 */
	public void criarPedidoPorConsultaCodigoBarras() throws NumberFormatException {

		Integer digitosCodigo = SessaoController.parametroEmpresaLogado.getQuantidade_digito_codigo_balanca();
		Integer digitosPeso = SessaoController.parametroEmpresaLogado.getQuantidade_digito_peso_balanca();
		BigDecimal quantidade = BigDecimal.ZERO;

		// Etiqueta de balança: dígito inicial, código do produto e peso/quantidade
		int posicaoFimCodigo = digitosCodigo + 1;
		// With 4 code digits and 5 weight digits, the code is characters 1 to 4 and the field is
		// characters 5 to 9: "2123401250" gives code "1234" and field "01250".
		int posicaoFimPeso = posicaoFimCodigo + digitosPeso;

		String codBarra = iptProduto.getText();
		String codigo = codBarra.substring(1, posicaoFimCodigo);
		// parseInt drops leading zeros, so "0123" looks up internal code "123".
		int cod = Integer.parseInt(codigo);
		Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(String.valueOf(cod));
		Unidade und = SessaoController.defaultDao.unidadeService.getByID(produto.getId_unidade_saida(), new Unidade());

		// Kg or gr units, or fractional products, read the whole field through formataQtdeBalanca.
		// In capture form "0" that value is the quantity. Otherwise it is divided by the unit
		// price at the configured decimals, truncated when tipoVendaECF is "T" and HALF_UP
		// otherwise: 12.500 over 25.00 gives 0.500.
		if (und.getNome().equalsIgnoreCase("Kg") || und.getNome().equalsIgnoreCase("gr")
				|| produto.getPermite_venda_fracionada()) {
			String qnt = codBarra.substring(posicaoFimCodigo, posicaoFimPeso);
			quantidade = formataQtdeBalanca(produto, qnt);
			iptProduto.setText(String.valueOf(cod));

			if (SessaoController.parametroEmpresaLogado.getForma_captura_balanca().equals("0")) {
				iptQntProd.setText(quantidade.toString());
			} else {
				BigDecimal preco = produto.getPreco();
				quantidade = quantidade.divide(preco,
						SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca(),
						SessaoController.parametrosLocais.getTipoVendaECF().equalsIgnoreCase("T") ? RoundingMode.DOWN
								: RoundingMode.HALF_UP);
				iptQntProd.setText(quantidade.toString());
			}

		} else {
			// Other products skip the first character of the field; with the layout above, "01250"
			// yields "1250", i.e. 1250 units.
			String qnt = codBarra.substring(posicaoFimCodigo + 1, posicaoFimPeso);
			int qntInteiro = Integer.parseInt(qnt);
			iptQntProd.setText(String.valueOf(qntInteiro));
			quantidade = new BigDecimal(qntInteiro);

		}

		consultaProdutoPorCodigoBalanca(produto, quantidade);

	}

	/*****
	 * Como a forma de capturar é por CASAS DECIMAIS, então é necessário
	 * acrescentar um . no tamanho dela
	 *******/
	private BigDecimal formataQtdeBalanca(Produto prod, String qnt) {

		// For fractional products, a decimal point is inserted before the last N characters, where
		// N is the configured scale decimals: "01250" with 3 gives 1.250 and with 2 gives 12.50.
		// Other products parse the field as a whole number.
		if (prod.getPermite_venda_fracionada()) {
			String inteiro = qnt.substring(0,
					qnt.length() - SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca());
			String decimais = qnt.substring(inteiro.length());
			return new BigDecimal(inteiro + "." + decimais);
		} else {
			return new BigDecimal(Integer.parseInt(qnt));
		}

	}

	/**
	 * Looks up the trimmed text as an internal code. An unknown code, or a NullPointerException
	 * while creating the line, shows an alert and clears the field. An empty field opens the
	 * product search instead.
	 */
	private void consultaProdutoPorCodigo() throws NumberFormatException {
		if (!iptProduto.getText().isEmpty()) {
			String codigo = iptProduto.getText().trim();
			Produto produto = SessaoController.defaultDao.produtoDao.getByCodigoInterno(codigo);
			if (produto != null) {
				try {
					criarPedido(produto);
				} catch (NullPointerException e) {
					LogUtils.error(e);
					MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
					iptProduto.setText("");
				}
			} else {
				MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
				iptProduto.setText("");
			}
		} else {
			buscaProdutos();
		}

	}

	/**
	 * Creates the line with the label's quantity. A missing product, or a NullPointerException
	 * while creating the line, shows "Produto não encontrado" and clears the field.
	 */
	private void consultaProdutoPorCodigoBalanca(Produto produto, BigDecimal qnt) throws NumberFormatException {

		if (produto != null) {
			try {
				criarPedido(produto, qnt);
			} catch (NullPointerException e) {
				LogUtils.error(e);
				MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
				iptProduto.setText("");
			}
		} else {
			MetreMessage.dialogAlert("Produto não encontrado", region, iptProduto.getScene().getWindow());
			iptProduto.setText("");
		}

	}

    /**
     * Stages a line of quantity 1 for the product, applying its service fee outside the no-fee
     * range. Scale products read the weight from the configured scale; if that fails the weight is
     * typed by hand, and a null reading cancels. Scale products are then launched immediately.
     * Fractional products wait for a typed quantity, and others default to 1. The line is kept in
     * SessaoController.pedido_temporario for lancaItem.
     */
    public void criarPedido(Produto produto) {
        // produto do pedido
        String tipoInputQnt = "";
        if (produto != null) {
            SessaoController.pedido_temporario = new Pedido_item();
            Pedido_item item = new Pedido_item(produto, BigDecimal.ONE, SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente());

            // This is the negated no-fee test: a table below the range start or above its end gets
            // the product's fee.
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
                if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0.0) {
                    item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    item.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            } else {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }

            //Produto que tenha associação com balança;
            if (produto.getBalanca()) {
                tipoInputQnt = "FRACIONADA";
                try {
                    // The scale connection is closed right after a single reading.
                    Balanca balanca = new Balanca(SessaoController.iniBalancas, produto.getBalanca_pesagem());
                    String peso = balanca.getPesoBalcao(produto, "B", region);
                    balanca.close();
                    item.setBalanca(true);
                    // A null reading cancels the entry: both fields are cleared and focus returns
                    // to the product field.
                    if (peso == null) {
                        iptProduto.setText("");
                        iptQntProd.setText("");
                        Platform.runLater(() -> iptProduto.requestFocus());
                        return;
                    }
                    item.setQuantidade(new BigDecimal(peso));
                } catch (Exception e) {
                    LogUtils.error(e);
                    //Problema de comunicacao, pede um peso manual.
                    item.setBalanca(true);
                    MetreMessage.dialogAlert("Balança mal configurada ou problemas nos cabos!", region, iptProduto.getScene().getWindow());
                    // On a scale error the weight is typed by hand and passed through
                    // OUtils.trataPesoGramatura.
                    item.setQuantidade(OUtils.trataPesoGramatura(Mensagem.mensagemInformacaoNumber("Informe o peso manualmente!", iptProduto.getScene(), region)));
                }

            } else if (produto.getPermite_venda_fracionada()) {
                tipoInputQnt = "FRACIONADA";
                item.setBalanca(true);
            } else {
                tipoInputQnt = "NORMAL";
                item.setBalanca(false);
            }

            // caso o custo médio seja nulo ou não positivo, usa o custo do produto
            BigDecimal custo = (produto.getCusto_medio() != null && !(produto.getCusto_medio().doubleValue() <= 0)) ? produto.getCusto_medio() : produto.getCusto();
            item.setCusto(custo);

            iptProduto.setText(produto.getDescricao());
            if (tipoInputQnt.equals("FRACIONADA")) {
                // Fractional input is normalized by trataSeProdutoBalanca, so a raw reading of
                // 1250 with 3 configured decimals shows as 1.250.
                iptQntProd.setText(trataSeProdutoBalanca(produto, item.getQuantidade()).toString());
            } else {
                iptQntProd.setText("1");
            }

            SessaoController.pedido_temporario = item;
            iptQntProd.requestFocus();
            Platform.runLater(() -> {
                iptQntProd.selectAll();
            });
            btnOK.setDisable(false);

            // Only scale products are launched without Enter; fractional ones wait for the user.
            if (tipoInputQnt.equals("FRACIONADA")) {
                if (produto.getBalanca()) {
                    lancarItemBtn(new ActionEvent());
                }
            }
        }

    }

    /**
     * Variant used by scale labels. It builds the line with the given quantity, rounding DOWN when
     * tipoVendaECF is "T" and HALF_UP otherwise, and reads the scale only when that quantity is 0.
     * It marks the line as a scale line and fires btnOK, so lancarItemBtn launches it at once
     * through lancaItem.
     */
    public void criarPedido(Produto produto, BigDecimal qnt) {
        // produto do pedido
        if (produto != null) {
            SessaoController.pedido_temporario = new Pedido_item();
            Pedido_item item = new Pedido_item(produto, qnt, SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente(), SessaoController.parametrosLocais.getTipoVendaECF().equals("T") ? RoundingMode.DOWN : RoundingMode.HALF_UP);
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
                if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0.0) {
                    item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                } else {
                    item.setTaxa_servico_valor(BigDecimal.ZERO);
                }
            } else {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }
            //Produto que tenha associação com balança
            if (produto.getBalanca()) {
                if (qnt.doubleValue() == 0) {
                    try {
                        Balanca balanca = new Balanca(SessaoController.iniBalancas, produto.getBalanca_pesagem());
                        String peso = balanca.getPesoBalcao(produto, "B", region);
                        item.setBalanca(true);
                        item.setQuantidade(new BigDecimal(peso));
                    } catch (Exception e) {
                        LogUtils.error(e);
                        //Problema de comunicacao, pede um peso manual.
                        item.setBalanca(true);
                        MetreMessage.dialogAlert("Balança mal configurada ou problemas nos cabos!", region, iptProduto.getScene().getWindow());
                        item.setBalanca(true);
                        item.setQuantidade(OUtils.trataPesoGramatura(Mensagem.mensagemInformacaoNumber("Informe o peso manualmente!", iptProduto.getScene(), region)));
                    }
                }
            }

            iptProduto.setText(produto.getDescricao());
            SessaoController.pedido_temporario = item;
            item.setBalanca(true);
            iptQntProd.setText(item.getQuantidade().toString());
            iptQntProd.requestFocus();
            Platform.runLater(() -> {
                iptQntProd.selectAll();
            });
            btnOK.setDisable(false);
            btnOK.fire();
        }

    }

    /**
     * Adds a product picked from a list directly as a pending line of quantity 1. Fractional
     * products instead go through carregarProdutoPesquisado, so a quantity can be typed. The
     * product is re-read by id before the line is built, and registration is enabled.
     */
    public void lancarDiretamenteNaTabela(Produto produto) {
        if (produto != null) {
            if (produto.getPermite_venda_fracionada()) {
                carregarProdutoPesquisado(SessaoController.defaultDao.produtoService.getByID(produto.getId_produto(), new Produto()));
            } else {
                BigDecimal qntTemp = BigDecimal.ONE;
                if (produto.getPermite_venda_fracionada()) {
                    qntTemp = MetreMessage.dialogTextDecimal("Informe a quantidade", null);
                    if (qntTemp == null && qntTemp.doubleValue() == 0) {
                        return;
                    }
                }
                produto = SessaoController.defaultDao.produtoService.getByID(produto.getId_produto(), new Produto());
                Pedido_item item = new Pedido_item(produto, qntTemp, SessaoController.mesaCorrente, SessaoController.garconCorrente, SessaoController.mesaCorrente.getPedido_corrente());
                item.setItem_promocional(produto.getPromocional());
                if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) < SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() || Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) > SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                    item.setIncide_taxa_servico(produto.getIncide_taxa_servico());
                    if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0.0) {
                        item.setTaxa_servico_valor(item.getTotal().multiply(SessaoController.pedidoCorrente.getTaxa_servico()).divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico.intValue(), ControllerUtils.arredondamentoTaxaServico));
                    } else {
                        item.setTaxa_servico_valor(BigDecimal.ZERO);
                    }
                } else {
                    SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                    item.setIncide_taxa_servico(false);
                    item.setTaxa_servico_valor(BigDecimal.ZERO);

                }
                item.setItem_promocional(produto.getPromocional());
                item.setDt_pedido(new Date());
                item.setEvento(produto.getEvento());
                // caso o custo médio seja nulo ou não positivo, usa o custo do produto
                BigDecimal custo = (produto.getCusto_medio() != null && !(produto.getCusto_medio().doubleValue() <= 0)) ? produto.getCusto_medio() : produto.getCusto();
                item.setCusto(custo);

                itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
                itensData.add(item);
                removeLabels();
                idTableProduto.scrollTo(item);
                idTableProduto.getSelectionModel().selectLast();
                btnRecado.setDisable(false);
                btnMenos.setDisable(false);
                btnMais.setDisable(false);
                btnCancelar.setDisable(false);
                btnRegistrar.setDisable(false);//ativa botão de gravacao
            }
        }
    }

    /**
     * Persists all lines in itensData as one batch identified by a print hash, sends them to
     * integrations and prints scale receipts. It then reloads the batch from the database, prints
     * it to kitchen destinations, and either reloads the order (quick sale) or returns to tables.
     * The hash must be set on every line before registrarItens2, so the reload query can find the
     * batch.
     */
    private void registrarConta() {

        // With order passwords enabled, a new password is generated and saved with the order; a
        // no-fee table also has its fee zeroed here.
        if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
            SessaoController.pedidoCorrente.setSenha(OUtils.gerarSenha());
            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue() && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            }
            SessaoController.defaultDao.pedidoService.mergenoreturn(SessaoController.pedidoCorrente);
        }

        if (SessaoController.parametrosLocais.getSetor() != null) {
            itensData.forEach(p -> p.setId_setor(SessaoController.parametrosLocais.getSetor()));
        }

        String hash = SessaoController.getHashImpressao(SessaoController.pedidoCorrente.getId_pedido());
        for (Pedido_item pi : itensData) {
            pi.setHash(hash);
            // With tipoVendaECF "T", each total is truncated to cents: 3 × 3.333 = 9.999 becomes
            // 9.99.
            if (SessaoController.parametrosLocais.getTipoVendaECF().equals("T")) {
                BigDecimal total = (pi.getQuantidade().multiply(pi.getPreco()));
                pi.setTotal(total.setScale(2, RoundingMode.DOWN));
            }
            Produto promo = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select promocional, preco_fixo from produto where id_produto =" + pi.getId_produto(), new Produto());
            pi.setItem_promocional(promo.getPromocional());
            pi.setPreco_fixo(promo.getPreco_fixo());
            // Fixed-price products keep the weighed quantity in quantidade_balanca and in the
            // message, then charge one unit at the unit price: 0.750 captured becomes quantity 1
            // with total equal to the price.
            if (promo.getPreco_fixo()) {
                pi.setQuantidade_balanca(pi.getQuantidade());
                pi.setMensagem("Peso capturado " + pi.getQuantidade_balanca());
                pi.setTotal(pi.getPreco());
                pi.setQuantidade(BigDecimal.ONE);
            }
        }

        List<Pedido_item> itensTwo = SessaoController.defaultDao.pedidoDao.registrarItens2(itensData);

        //LANÇAR NO GARÇOM POP OS ITENS.
        if (SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()) {
            IntegracoesServices.garcomPop.addItem(itensTwo);
        }

        //Imprime o comprovante de peso dos itens de balança.
        if (SessaoController.parametroEmpresaLogado.getImprime_comprovante_balanca()) {
            for (Pedido_item pi : itensTwo) {
                if (pi.getBalanca()) {
                    imprimePesoBalanca(pi);
                }
            }
        }
        itensData.clear();
        // The batch is reloaded by hash and set to "Pedido" in memory only, because
        // imprimirCozinha prints just lines in that situation.
        itensData.addAll(SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where hash = '" + hash + "' and id_pedido = " + SessaoController.pedidoCorrente.getId_pedido(), new Pedido_item()));
        for (Pedido_item i : itensData) {
            i.setSituacao("Pedido");
        }

        imprimirCozinha(itensData, "Registro");
        // On a waiter terminal, the logged-in user becomes the current waiter again for the next
        // order; both branches clear the accelerators.
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
            SessaoController.garconCorrente = SessaoController.usuarioCorrente;
            removerListener();
        } else {
            removerListener();
        }
        itensData.clear();
        System.gc();

        // Quick sale keeps the same table on screen; otherwise the session table and order are
        // cleared and the tables screen opens.
        if (SessaoController.parametrosLocais.getUtilizaVendaRapida()) {
            carregaDadosMesaCorrente();
        } else {
            SessaoController.mesaCorrente = null;
            SessaoController.pedidoCorrente = null;
            Modulo.toMesa2();
        }
        spamming = false;
    }

    /**
     * Persists itensData through registrarItens. cancelamentoDoIten calls it right after replacing
     * the registered rows with the new cancellation line.
     */
    private void registrarContaCancelamento() throws IOException {
        SessaoController.defaultDao.pedidoDao.registrarItens(itensData);
        System.gc();
    }

    /**
     * Builds kitchen print jobs and dispatches them by the company's print mode. A line counts
     * when it is "Pedido", has quantity above -1, and has a hash found in pedido_item. Products
     * whose destination is "Não Imprimir" or "NAO IMPRIMIR" are skipped. Jobs are split into one
     * list per destination, then printed all together (TJ), grouped (AG, FA) or one item per
     * ticket (IS). Any other mode prints nothing.
     */
    public void imprimirCozinha(List<Pedido_item> itensOrigem, String tipo) {
        System.out.println("IMPRIMIR ITENS");
        String mesa = SessaoController.mesaCorrente.getNumero_mesa();
        String comanda = "";
        String hash = "";
        if (itensOrigem.size() > 0) {
            itensOrigem.get(0).getHash();
        }
        if (comanda.equals(mesa)) {
            comanda = "";
        }
        // For registrations on terminals set to "c" that ask for it, the table number is requested
        // until the answer is neither empty nor "-1".
        if (tipo.equals("Registro") && SessaoController.parametrosLocais.getMesa_comanda().equals("c") && SessaoController.parametrosLocais.getPedeNumeroMesa()) {
            comanda = MetreMessage.dialogNumber("Informe o nº da mesa!", region).toString();
            while (comanda == null || comanda.isEmpty() || comanda.equals("-1")) {
                comanda = MetreMessage.dialogNumber("Informe o nº da mesa!", region).toString();
            }
        }

        List<Pedido_Impressao> prods = new ArrayList<>();
        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
        List<Pedido_item> itensParaRegistrar = itensOrigem.stream().filter(p -> (p.getSituacao().equals("Pedido") && p.getQuantidade().doubleValue() > -1 && SessaoController.defaultDao.pedidoItemService.CustomQueryInteger("Select count(pi.id_pedido_item) qnt from pedido_item pi where pi.hash = '" + p.getHash() + "'") > 0)).collect(Collectors.toList());
        Collection<String> destinosSeparados = new HashSet<>();
        Produto produto = null;

        for (Pedido_item pi : itensParaRegistrar) {
            produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select descricao, impressao_destino, id_grupo, id_familia, impressora_secundaria, id_subgrupo, evento from produto where id_produto = " + pi.getId_produto(), new Produto());
            String impressaoDestino = produto.getImpressao_destino();
            System.out.println("IMPRESSORA DESTINO " + impressaoDestino);
            if (!impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.isEmpty() && impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {//pra poder suprimir a impressão de nao permitidos e vazios.
                String descricao = produto.getDescricao();
                // The fifth argument differs by mode: 1 in TJ and the default, the subgroup id in
                // AG, and the family id in FA.
                switch (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido()) {
                    case "TJ":
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                        break;
                    case "AG":
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                        break;
                    case "FA":
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_familia(), produto.getImpressora_secundaria()));
                        break;
                    default:
                        prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                        break;
                }
            }
            if (!impressaoDestino.equalsIgnoreCase("Não Imprimir") && (impressaoDestino != null) && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {
                destinosSeparados.add(impressaoDestino);
            }
            produto = null;
        }

        List<Pedido_Impressao> produtosSeparados = null;

        // One list per distinct destination. HashSet has no fixed order, so destinations may print
        // in any order.
        for (String s : destinosSeparados) {
            produtosSeparados = new ArrayList<>();
            for (Pedido_Impressao prod : prods) {
                if (s.equals(prod.getDestino())) {
                    produtosSeparados.add(prod);
                }
            }
            Lprods.add(produtosSeparados);
        }

        // itns is the table's own list, itensData, and supplies the order id and time for the
        // report parameters.
        List<Pedido_item> itns = idTableProduto.getItems();

        switch (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido()) {
            case "TJ":
                imprimirTudoJunto(Lprods, mesa, comanda, itns, hash);
                break;
            case "AG":
            case "FA":
                imprimirItensAgrupados(Lprods, mesa, comanda, itns, hash);
                break;
            case "IS":
                imprimirItensSeparados(Lprods, mesa, comanda, itns, hash);
                break;
        }

        prods.clear();
        Lprods.clear();
        itensParaRegistrar.clear();
        destinosSeparados.clear();
        mesa = null;
        comanda = null;
    }

	/**
	 * Prints one ticket per destination with all its lines. Thermal printers (type "1") get
	 * formatted text, plus a copy on the first line's secondary destination when replicated
	 * printing is on. Other printers get the IMPRESSAO_PEDIDO report with order, table, waiter,
	 * client and hash parameters, plus copies grouped by secondary destination. The password
	 * ticket prints after each destination. Any failure stops the loop and names the current
	 * printer in an alert.
	 */
	private void imprimirTudoJunto(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns, String hash) {
		Map parametros;
		Impressora impre = null;
		String printerCur = "";
		try {
			for (List<Pedido_Impressao> lp : Lprods) {
				printerCur = lp.get(0).getDestino();
				impre = OUtils.procurarImpressora(printerCur);
				if ("1".equals(impre.getTipo())) {
					String format = "%1$-6s %2$-25s\n";
					StringBuilder sb = new StringBuilder();
					lp.forEach(pp -> {
						sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
						if (pp.getMensagem().length() > 0) {
							sb.append(" ").append(pp.getMensagem()).append("\n");
						}
					});

					ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
					// The copy for the whole ticket uses only the first line's secondary
					// destination.
					if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
						Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
						ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Mesa", comanda);
					}

				} else {
					// imprimir relatórios
					parametros = new HashMap();
					parametros.put("pedido", itns.get(0).getId_pedido().toString());
					parametros.put("pMesa", mesa);
					parametros.put("pComanda", comanda);
					parametros.put("hora_registro", itns.get(0).getDt_pedido());
					parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
					String cliente = SessaoController.pedidoCorrente.getNome() == null ? "" : SessaoController.pedidoCorrente.getNome();
					parametros.put("pConsumidor", cliente);
					parametros.put("pHash", hash);
					if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
						parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
					}

					if (impre.getImpressora() == null || impre.getImpressora().isEmpty()) {
						LogUtils.error("CHEGOU NULO NA IMPRESSORA (CADASTRO PRODUTO : " + printerCur + ") (REFERENCIA IMPRESSORAS : " + impre.getImpressora() + ") ");
					}

					if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
						parametros.put("senha", "Senha: " + SessaoController.pedidoCorrente.getSenha());
					}
					addHeigthParam(parametros);
					for (Pedido_Impressao pi : lp) {
						// Whole quantities print without decimals: 2.000 becomes 2.
						if (OUtils.isInteiro(pi.getQuantidade())) {
							pi.setQuantidade(pi.getQuantidade().setScale(0));
						}
					}
					RelatorioUtil.imprimirDireto(parametros, lp, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

					if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
						// Copies are grouped by each line's secondary destination, skipping "NAO
						// IMPRIMIR", and reuse the same parameters.
						List<Pedido_Impressao> lp2 = lp.stream().filter(pi -> !pi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
						Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
						for (List<Pedido_Impressao> list : col) {
							Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
							RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
						}

					}
				}
				imprimirSenha(itns);

			}
		} catch (Exception e) {
			LogUtils.error(e);
			MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptProduto.getScene().getWindow());
		}
	}

	/**
	 * Works like imprimirTudoJunto, but splits each destination's lines by their getSubgrupo key,
	 * so each group gets its own ticket. The password ticket prints once at the end when any
	 * destination existed.
	 */
	private void imprimirItensAgrupados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns, String hash) {
		Map parametros = null;
		Impressora impre = null;
		String printerCur = "";
		try {
			for (List<Pedido_Impressao> lp : Lprods) {

				// Grouping key is getSubgrupo of each print line.
				Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = lp.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();
				
				for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
					
					printerCur = lps.get(0).getDestino();
					pedidosAgrupadosPorSubGrupo = new ArrayList<List<Pedido_Impressao>>();
					impre = OUtils.procurarImpressora(printerCur);
					
					if ("1".equals(impre.getTipo())) {
						String format = "%1$-6s %2$-25s\n";
						StringBuilder sb = new StringBuilder();
						lps.forEach(pp -> {
							sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
							if (pp.getMensagem().length() > 0) {
								sb.append(pp.getMensagem()).append("\n");
							}
						});
	
						ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
							Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
							ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Conta", comanda);
						}
	
					} else {
						// imprimir relatórios
						parametros = new HashMap();
						parametros.put("pedido", SessaoController.pedidoCorrente.getId_pedido().toString());
						parametros.put("pMesa", mesa);
						parametros.put("pComanda", comanda);
						parametros.put("hora_registro", itns.get(0).getDt_pedido());
						parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
						String cliente = SessaoController.pedidoCorrente.getNome() == null ? "" : SessaoController.pedidoCorrente.getNome();
						parametros.put("pConsumidor", cliente);
						parametros.put("pHash", hash);
						if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
							parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\n Config: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
						}
						if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
							parametros.put("senha", "Senha: " + SessaoController.pedidoCorrente.getSenha());
						}
						addHeigthParam(parametros);
						for (Pedido_Impressao pi : lps) {
							if (OUtils.isInteiro(pi.getQuantidade())) {
								pi.setQuantidade(pi.getQuantidade().setScale(0));
							}
						}
						RelatorioUtil.imprimirDireto(parametros, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
	
						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
							List<Pedido_Impressao> lp2 = lps.stream().filter(pi -> !pi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
							Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
							for (List<Pedido_Impressao> list : col) {
								Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
								RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
							}
	
						}
					}
					parametros = null;
				}
				
				pedidosAgrupadosPorSubGrupo.clear();

			}
			if (Lprods.size() > 0) {
				imprimirSenha(itns);
			}

		} catch (Exception e) {
			LogUtils.error(e);
			MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptProduto.getScene().getWindow());
		}
	}

	/**
	 * Prints one ticket per line. Thermal printers get a text ticket per item, plus a copy on the
	 * destination's secondary printer when replicated printing is on. Other printers get a report
	 * with a single-item list. The password ticket prints once at the end.
	 */
	private void imprimirItensSeparados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, List<Pedido_item> itns, String hash) {
		List<Pedido_Impressao> ptempo = null;
		Map parametros = new HashMap();
		Impressora impre = null;
		String printerCur = "";
		try {
			for (List<Pedido_Impressao> lp : Lprods) {
				ptempo = new ArrayList();
				printerCur = lp.get(0).getDestino();
				impre = OUtils.procurarImpressora(printerCur);
				if ("1".equals(impre.getTipo())) {
					String format = "%1$-6s %2$-25s\n";
					for (Pedido_Impressao pp : lp) {
						StringBuilder sb = new StringBuilder();
						sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));
						if (pp.getMensagem().length() > 0) {
							sb.append(pp.getMensagem()).append("\n");
						}
						
						ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta", comanda);
						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
							Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
							ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Conta", comanda);
						}
					}

				} else {
					for (Pedido_Impressao pi : lp) {
						ptempo = new ArrayList();
						ptempo.add(pi);
						parametros = new HashMap();
						// In this mode the order id parameter comes from the table's
						// pedido_corrente.
						parametros.put("pedido", SessaoController.mesaCorrente.getPedido_corrente().toString());
						parametros.put("pMesa", mesa);
						parametros.put("pComanda", comanda);
						parametros.put("pHash", hash);
						parametros.put("pAtendente", SessaoController.garconCorrente.getNome());
						parametros.put("hora_registro", itns.get(0).getDt_pedido());
						String cliente = SessaoController.pedidoCorrente.getNome() == null ? "" : SessaoController.pedidoCorrente.getNome();
						parametros.put("pConsumidor", cliente);
						if (SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()) {
							parametros.put("impressora", "Cadastro: " + impre.getImpressora() + "\nConfig: " + impre.getOrigem() + "\nImpressora: " + impre.getImpressora());
						}
						if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
							parametros.put("senha", "Senha: " + SessaoController.pedidoCorrente.getSenha());
						}
						addHeigthParam(parametros);
						for (Pedido_Impressao pii : ptempo) {
							if (OUtils.isInteiro(pii.getQuantidade())) {
								pii.setQuantidade(pii.getQuantidade().setScale(0));
							}

						}
						RelatorioUtil.imprimirDireto(parametros, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

						if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
							List<Pedido_Impressao> lp2 = ptempo.stream().filter(ppi -> !ppi.getDestinoSecundario().equals("NAO IMPRIMIR")).collect(Collectors.toList());
							Collection<List<Pedido_Impressao>> col = lp2.stream().collect(Collectors.groupingBy(p -> p.getDestinoSecundario())).values();
							for (List<Pedido_Impressao> list : col) {
								Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());
								RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
							}
						}
					}

				}
				ptempo.clear();
			}
			if (Lprods.size() > 0) {
				imprimirSenha(itns);
			}
		} catch (Exception e) {
			LogUtils.error(e);
			MetreMessage.dialogAlert("A Impressora " + printerCur + " não está configurada!", region, iptProduto.getScene().getWindow());
		}
	}

	/**
	 * Builds the "heigth" report parameter as one newline per configured top line, so 3 gives
	 * three newlines.
	 */
	private static void addHeigthParam(Map parametros) {
		StringBuilder heigth = new StringBuilder("");
		for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao().intValue(); i++) {
			heigth = heigth.append("\n");
		}

		parametros.put("heigth", heigth.toString());
	}

	/**
	 * When order passwords are enabled, prints the password ticket on the default printer with
	 * company name, phone and current total. From 15 items on, JasperReports' IS_IGNORE_PAGINATION
	 * is set, so the detailed list is not split across pages.
	 */
	private void imprimirSenha(List<Pedido_item> itns) {
		if (SessaoController.parametroEmpresaLogado.getGerar_senha_pedido_mesa()) {
			Map parametros = new HashMap();
			parametros.put("pSenha", "Sua senha é " + SessaoController.pedidoCorrente.getSenha());
			parametros.put("empresa_nome", SessaoController.empresaLogada.getNome_fantasia());
			parametros.put("fone", SessaoController.empresaLogada.getTelefone());
			parametros.put("total", calcularTotalPedido());
			if (itns.size() >= 15) {
				parametros.put("IS_IGNORE_PAGINATION", true);
			}
			// The SENHA_PEDIDO_DETALHADO report receives all table lines as its data.
			RelatorioUtil.imprimirDireto(parametros, itns, SessaoController.impressoraPadrao.getImpressora(), "SENHA_PEDIDO_DETALHADO");

		}

	}

	/**
	 * Returns true, listing the products in an alert, when any product fails the counter stock
	 * check. Quantities are summed per product across all rows, so 2 and 3 of the same product are
	 * checked as 5. Only products with stock rule "NE" whose event is neither "Combo" nor "Ficha
	 * Técnica" are checked.
	 */
	private boolean validarEstoqueBalcao() {
		List<Produto> prodsSemEstoque = new ArrayList();
		RulesUtil ru = new RulesUtil();
		Collection<List<Pedido_item>> itensPorProduto = idTableProduto.getItems().stream().collect(Collectors.groupingBy(c -> c.getId_produto())).values();
		List<Pedido_item> pis = new ArrayList();
		for (List<Pedido_item> list : itensPorProduto) {
			Produto pr = SessaoController.defaultDao.produtoService.getByID(list.get(0).getId_produto(), new Produto());
			Pedido_item pi = new Pedido_item();
			pi.setId_produto(list.get(0).getId_produto());
			pi.setQuantidade(list.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add));
			pi.setModelProduto(pr);
			if (pr.getRegra_estoque().equals("NE") && !pr.getEvento().equalsIgnoreCase("Combo") && !pr.getEvento().equalsIgnoreCase("Ficha Técnica")) {
				pis.add(pi);
			}
		}

		for (Pedido_item pi : pis) {
			if (!ru.validaEstoqueProdutoBalcao(pi.getModelProduto(), pi.getQuantidade())) {
				prodsSemEstoque.add(pi.getModelProduto());
			}
		}

		if (prodsSemEstoque.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("ATENÇÃO!!!\n\n");
			for (Produto p : prodsSemEstoque) {
				sb.append(p.getDescricao() + " sem estoque suficiente!\n");
			}
			MetreMessage.dialogAlert(sb.toString(), this.region, iptProduto.getScene().getWindow());
			return true;
		}

		return false;

	}

	/**
	 * Installs F1, F6, F9, F12 and Ctrl shortcuts on the scene holding conteudo, later on the FX
	 * thread. Accelerators live in a map keyed by key combination, so a repeated call replaces
	 * earlier handlers instead of adding more. removerListener clears them all when leaving. F9
	 * does nothing on TERMINAL devices.
	 */
	private void registrarEventosListener() {
		Platform.runLater(() -> {
			try {

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F1, new KeyCombination.Modifier[] {}), () -> {
					if (!btnRegistrar.isDisable()) {
						registrarPedidoAtalho();
					}
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F6, new KeyCombination.Modifier[] {}), () -> {
					if (!btnConsultarConta.isDisable()) {
						consultarConta();
					}
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F9, new KeyCombination.Modifier[] {}), () -> {
					if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) {
						return;
					}
					if (!btnReceber.isDisable()) {
						if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
							if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo")) {
								receberConta();
							} else {
								MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
							}
						} else {
							receberConta();
						}
					}
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(new KeyCodeCombination(KeyCode.F12, new KeyCombination.Modifier[] {}), () -> {
					if (!btnCaixa.isDisable()) {
						abrirMenuCaixa();
					}
				});

				// Ctrl+P searches products when a table is open; otherwise it returns to tables.
				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlP, () -> {
					if (SessaoController.mesaCorrente != null) {
						buscaProdutos();
					} else {
						Modulo.toMesa2();
						removerListener();
					}

				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlM, () -> {
					Modulo.toMesa2();
					removerListener();
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlG, () -> {
					Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
					removerListener();
				});

				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlG, () -> {
					Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
					removerListener();
				});
				
				// Ctrl+A groups accounts when the button is enabled, and clears the shortcuts in
				// either case.
				AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlA, () -> {
					ActionEvent event = new ActionEvent();
					if (!btnAgrupar.isDisable()) {
						juntarContas(event);
					}

					removerListener();
				});

			} catch (Exception e) {
				LogUtils.error(e);
			}
		});
	}

    public void requerFocusPrincipal() {
        iptProduto.requestFocus();
    }

    @FXML
    private void cancelarPedido(ActionEvent event) {
        cancelaPedido();
    }

    /**
     * Builds the group buttons once, only while panel has no children. Buttons fill row by row in
     * 4 columns, so five groups take (0,0) to (3,0) and then (0,1). The group list comes from the
     * session and is loaded on first use. Each button opens that group's product window, and each
     * one resizes itself when the scroll pane width changes.
     */
    public void carregarGrupos() {

        if (panel == null) {
            panel = new GridPane();
            panel.setFocusTraversable(false);
        }

        if (panel.getChildren().isEmpty()) {

            int colCorrente = 0;
            int rowCorrente = 0;
            int numColunas = 4;

            panel.getChildren().clear();
            panel.setVgap(2);
            panel.setHgap(2);
            panel.setMinHeight(474);
            panel.setMinWidth(800);

            if (SessaoController.grupoAtendimento == null) {
                SessaoController.grupoAtendimento = SessaoController.defaultDao.grupoDao.listarGrupos();
            }
            panel.setFocusTraversable(false);
            for (Grupo_atendimento g : SessaoController.grupoAtendimento) {

                JFXButton button = new JFXButton(g.getDescricao_grupo());
                button.setPrefSize(btnPizzaria.getPrefWidth(), btnPizzaria.getPrefHeight());
                button.setMinHeight(btnPizzaria.getMinHeight() + 10);
                button.heightProperty().add(btnPizzaria.heightProperty().get());
                // Each button adds its own listener to the scroll pane width.
                quadroProdutos.widthProperty().addListener((observable, oldValue, newValue) -> ajustarTamanhoBotao(button, numColunas, observable, oldValue, newValue));
                button.getStyleClass().add("c" + g.getClasse());
                button.setStyle("-fx-font-weight: bold; -fx-font-size:15px; -fx-background-color: white; -fx-text-fill: #03a9f4;");
                button.setAlignment(Pos.BOTTOM_CENTER);
                button.setFocusTraversable(false);
                button.setOnAction((ActionEvent event) -> abrirJanelaProdutosDoGrupo(g, event));

                panel.add(button, colCorrente, rowCorrente);
                if (++colCorrente >= numColunas) {
                    colCorrente = 0;
                    rowCorrente++;
                }
            }
            panel.getColumnConstraints().stream().map((cc) -> {
                cc.setPercentWidth(25);
                return cc;
            }).forEach((cc) -> {
                cc.setHgrow(Priority.ALWAYS);
            });
            panel.getRowConstraints().stream().map((rc) -> {
                rc.setPercentHeight(20);
                return rc;
            }).forEach((rc) -> {
                rc.setVgrow(Priority.ALWAYS);
            });
            quadroProdutos.setFocusTraversable(false);
            panel.setStyle("-fx-background-color:transparent");
            panel.setFocusTraversable(false);
            // When the scroll pane loses focus, focus goes back to the product field, keeping
            // keyboard entry there.
            quadroProdutos.focusedProperty().addListener((observable, oldValue, newValue) -> refocusIptProduto(observable, oldValue, newValue));
            quadroProdutos.setContent(panel);
        }
    }

    /**
     * Service fee of the current lines. It is zero with no table, and also zero when a null flag
     * or value throws NullPointerException, which is logged.
     */
    public BigDecimal calcularTaxaServico() {
        if (SessaoController.mesaCorrente == null) {
            return new BigDecimal(BigInteger.ZERO);
        }
        try {
            return calcularTaxaProdutos();
        } catch (NullPointerException e) {
            LogUtils.error(e);
            return new BigDecimal(BigInteger.ZERO);
        }
    }

    @FXML
    private void registrarPedido(ActionEvent event) throws IOException {
        registrarPedidoAtalho();
    }

    /**
     * Order total = products + fee + couvert + surcharge − discount − client discount −
     * promotional discount, to cents: HALF_UP when tipoVendaECF is "A", truncated otherwise.
     * Example: 100.00 + 10.00 + 15.00 + 0 − 5.00 − 0 − 0 = 120.00. Zero when no table is current.
     */
    public BigDecimal calcularTotalPedido() {
        if (SessaoController.mesaCorrente != null) {
            BigDecimal totalProdutos = calcularTotalProdutos();
            Pedido ped = SessaoController.pedidoCorrente;
            PedidoDao.getDescontoPromocionalByPedido(ped);

            BigDecimal totalDescontoCliente = PedidoDao.calculaDescontoPorCliente();
            // Also writes the client discount into its label as a side effect.
            lblDescontoCliente.setText(OUtils.formataParaMoeda(totalDescontoCliente));
            if (SessaoController.couvertCorrente != null && !SessaoController.pedidoCorrente.getCouvert_removido()) {

                // Couvert = rule value × people, e.g. 7.50 × 2 = 15.00. It is saved to the order
                // every time the total is computed while a couvert rule is active and not removed.
                ped.setCouvert(SessaoController.couvertCorrente.getValor().multiply(new BigDecimal(ped.getNumero_pessoas().intValue())));
                SessaoController.defaultDao.pedidoService.merge(ped);
            }
            if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                return totalProdutos.add(calcularTaxaServico())
                        .add(ped.getAcrescimo())
                        .add(ped.getCouvert())
                        .subtract(ped.getDesconto())
                        .subtract(totalDescontoCliente)
                        .subtract(ped.getDesconto_promocional())
                        .setScale(2, RoundingMode.HALF_UP);
            } else {
                return totalProdutos.add(calcularTaxaServico())
                        .add(ped.getCouvert())
                        .add(ped.getAcrescimo())
                        .subtract(ped.getDesconto())
                        .subtract(totalDescontoCliente)
                        .subtract(ped.getDesconto_promocional())
                        .setScale(2, RoundingMode.DOWN);
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * Plain sum of line totals, negative cancellation lines included; zero for an empty list.
     */
    public BigDecimal calcularTotalProdutos() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        if (itensData.size() > 0) {
            total = (BigDecimal) itensData.stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        return total;
    }

    /**
     * Sum of the fee values of lines that carry the fee, rounded HALF_UP to cents: 1.255 + 0.500
     * gives 1.76.
     */
    public BigDecimal calcularTaxaProdutos() {
        BigDecimal total = new BigDecimal(BigInteger.ZERO);
        if (itensData.size() > 0) {
            total = itensData.stream()
                    .filter(p -> p.getIncide_taxa_servico())
                    .map(m -> m.getTaxa_servico_valor())
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .setScale(2, RoundingMode.HALF_UP);

        }
        return total;
    }

    /**
     * Adds one unit of a product straight to itensData when the stock check passes. The fee here
     * uses 3 decimals rounded down: 12.00 at 10% gives 1.200. Scale products take the scale weight
     * as quantity and recompute the total, e.g. 0.350 × 40.00 = 14.00. Registered rows are removed
     * from the list first, as in lancaItem.
     */
    public void processaPedido(Produto p) {

        if (ru.validaEstoqueProduto(p, BigDecimal.ONE, itensData, iptQntProd.getScene().getWindow(), region)) {
            Pedido_item item = new Pedido_item((Produto) p, BigDecimal.ONE,
                    SessaoController.mesaCorrente, SessaoController.garconCorrente,
                    SessaoController.mesaCorrente.getPedido_corrente());

            item.setIncide_taxa_servico(p.getIncide_taxa_servico());

            if (Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa().intValue()
                    && Integer.parseInt(SessaoController.mesaCorrente.getNumero_mesa()) <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa().intValue()) {
                SessaoController.pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                item.setIncide_taxa_servico(false);
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            } else if (item.getIncide_taxa_servico() && SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                item.setTaxa_servico_valor(
                        item.getTotal()
                                .multiply(SessaoController.pedidoCorrente.getTaxa_servico())
                                .divide(new BigDecimal(100), 3, RoundingMode.DOWN)
                );
            } else {
                item.setTaxa_servico_valor(BigDecimal.ZERO);
            }
            item.setDt_pedido(new Date());
            item.setEvento(p.getEvento());
            item.setProduto(p.getDescricao());
            BigDecimal custo = ((p.getCusto_medio() != null && !(p.getCusto_medio().doubleValue() <= 0)) ? p.getCusto_medio() : p.getCusto());
            item.setCusto(p.getCusto());
            if (p.getBalanca()) {
                Balanca balanca = new Balanca(SessaoController.iniBalancas, p.getBalanca_pesagem());
                balanca.close();
                String peso = "1";

                peso = balanca.getPesoBalcao(p, "B", region);

                item.setBalanca(true);

                item.setQuantidade(new BigDecimal(peso));
                // Uses the int rounding constants: HALF_UP for tipoVendaECF "A", DOWN otherwise.
                int iArrendondar;
                if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
                    iArrendondar = BigDecimal.ROUND_HALF_UP;
                } else {
                    iArrendondar = BigDecimal.ROUND_DOWN;
                }
                item.setTotal(item.getQuantidade().multiply(item.getPreco()).setScale(2, iArrendondar));

            }

            itensData.removeAll(itensData.filtered(pe -> pe.getSituacao().equals("Registrado")).stream().collect(Collectors.toList()));
            itensData.add(item);

            removeLabels();
            idTableProduto.scrollTo(item);
            idTableProduto.setItems(itensData);
            idTableProduto.getSelectionModel().selectLast();
            btnRecado.setDisable(true);
            btnMenos.setDisable(false);
            btnMais.setDisable(false);
            btnCancelar.setDisable(false);
            btnRegistrar.setDisable(itensData.size() > 0 ? false : true);

        }
    }

    /**
     * Reshapes itensData through Pedido_item.ItensMontagensRegistradosCancelados. It keeps only
     * "Registrado" or "Pedido" lines with a positive total, sorted by id_pedido_item. A line
     * without an id makes the sort throw; the catch only logs, so the filtered list stays
     * unsorted.
     */
    public void agruparProdutos() {
        try {
            Pedido_item pros = new Pedido_item();
            List<Pedido_item> itns = pros.ItensMontagensRegistradosCancelados(itensData,
                    SessaoController.pedidoCorrente);

            //Limpo a JtableList
            itensData.clear();
            //Pego da lista de itens montagens apenas os produtos registrados e populo a lista jTableList
            //pois, nesta etapa temos de enviar e imprimir apenas os itens dos produtos da conta
            itensData.addAll(itns.stream().filter((p) -> (p.getSituacao().equals("Registrado") || p.getSituacao().equals("Pedido")) && p.getTotal().doubleValue() > 0).collect(Collectors.toList()));
            itensData.sort(Comparator.comparingInt(Pedido_item::getId_pedido_item));
            idTableProduto.setItems(itensData);

            itns.clear();

        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * Refreshes the products, fee, total and couvert labels. Products are truncated to cents
     * unless tipoVendaECF is "A". The fee is truncated to cents. Couvert shows zero when it was
     * removed or is null.
     */
    public void processarTotalList() {
        BigDecimal taxa = BigDecimal.ZERO, totalProdutos = BigDecimal.ZERO;

        if (SessaoController.parametrosLocais.getTipoVendaECF().equals("A")) {
            totalProdutos = calcularTotalProdutos();
        } else {
            totalProdutos = calcularTotalProdutos().setScale(2, RoundingMode.DOWN);
        }

        if (taxa.doubleValue() > 0) {
            taxa = calcularTaxaProdutos();
        } else {
            taxa = calcularTaxaProdutos().setScale(2, RoundingMode.DOWN);
        }

        lblTotalProduto.setText(OUtils.formataParaMoeda(totalProdutos));
        lblValorTaxa.setText(OUtils.formataParaMoeda(taxa));
        lblTotal.setText(OUtils.formataParaMoeda(calcularTotalPedido()));

        if (SessaoController.pedidoCorrente != null && !SessaoController.pedidoCorrente.getCouvert_removido()) {
            if (SessaoController.pedidoCorrente.getCouvert() != null) {

                lblValorCouvert.setText(OUtils.formataParaMoeda(SessaoController.pedidoCorrente.getCouvert()));
            } else {
                lblValorCouvert.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
            }
        } else {
            lblValorCouvert.setText(OUtils.formataParaMoeda(BigDecimal.ZERO));
        }
    }

    /**
     * Opens the transfer screen when the order has no num_pedido and has registered lines. The
     * waiter must also be Administrador or Gerente, hold the transfer right, or supply an
     * administrator password that has it. That password is encrypted before being compared with
     * the stored administrator passwords, and the first match's access is checked.
     */
    @FXML
    private void abreJanelaTransferencias(ActionEvent event) {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        } else if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
            // Localizado em outra ponta e em homologação
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        if (((List<Pedido_item>) itensData.stream().filter((p1) -> (p1.getSituacao().equals("Registrado"))).collect(Collectors.toList())).isEmpty()) {
            MetreMessage.dialogAlert("Você não tem itens nesta conta para transferir!", region,
                    iptProduto.getScene().getWindow());
        } else {
            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                // Localizado em outra ponta
                MetreMessage.dialogAlert("Esta conta não pode sofrer transferências.\nEsta conta foi localizada.", region,
                        iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            }

            String perfilCorrente = UsuarioService.perfilUsuario(SessaoController.garconCorrente.getId_perfil());
            Acesso acesso = SessaoController.defaultDao.acessoService.getByIDCustomQuery("select * from acesso where id_acesso = (select id_acesso from perfil where id_perfil = " + SessaoController.garconCorrente.getId_perfil() + ")", new Acesso());
            // Profile names are compared case-insensitively.
            if (perfilCorrente.equalsIgnoreCase("Administrador") || perfilCorrente.equalsIgnoreCase("Gerente") || acesso.getTransfere_item()) {
                abreTelaTransferencia();
            } else {

                String senha = MetreMessage.dialogPassword("Informe a senha com permissão", region, true);
                if (senha == null) {
                    return;
                } else {
                    try {
                        String senhaCriptografada = CriptoUtils.criptografaSenha(senha);
                        Usuario uu = SessaoController.usuariosAdministradores.stream().filter((u) -> (senhaCriptografada.equals(u.getSenha()))).collect(Collectors.toList()).get(0);
                        Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                        Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                        if (aa.getTransfere_item()) {
                            abreTelaTransferencia();
                        } else {
                            Mensagem.mensagemAlerta("Senha inválida ou não possui permissão para transferir itens!\"");
                        }
                    } catch (IndexOutOfBoundsException io) {
                        io.printStackTrace();
                        Mensagem.mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Parks pending lines in itensTemporarios and opens the transfer module. With a fiscal
     * printer, this happens only when FiscalUtil.validaECFLivre() allows.
     */
    private void abreTelaTransferencia() {
        if (SessaoController.ecf == null) {
            try {
                SessaoController.itensTemporarios = new ArrayList<>();
                SessaoController.itensTemporarios.addAll(itensData.filtered((p) -> p.getSituacao().equals("Pedido")));
                Modulo.toTransferencia(AppControllerController.appControllerController.conteudo);
            } catch (IOException ex) {
                Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                if (FiscalUtil.validaECFLivre()) {

                    SessaoController.itensTemporarios = new ArrayList<>();
                    SessaoController.itensTemporarios.addAll(itensData.filtered((p) -> p.getSituacao().equals("Pedido")));
                    Modulo.toTransferencia(AppControllerController.appControllerController.conteudo);

                }
            } catch (IOException ex) {
                Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A product without an id clears the field. Otherwise criarPedido stages the line and focus
     * moves to the quantity with its text selected.
     */
    public void carregarProdutoPesquisado(Produto produto) {
        if (produto.getId_produto() != null) {
            iptProduto.setText(produto.getReferencia());
            criarPedido(produto);
            iptQntProd.requestFocus();
            Platform.runLater(() -> {
                iptQntProd.selectAll();
            });
        } else {
            iptProduto.clear();
            iptProduto.requestFocus();
        }
    }

    /**
     * Entry point for registering, used by the button, F1 and the accelerators. Checks run in
     * order: num_pedido set, homologation lock, order already "Finalizado" in the database,
     * counter stock, and the optional waiter password. The spamming flag blocks a second run while
     * registrarConta is active.
     */
    private void registrarPedidoAtalho() {
        try {

            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\nEsta conta foi localizada.", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else if (SessaoController.tipoSistema.equals("Homologação") && SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else if (SessaoController.defaultDao.pedidoService.CustomQueryString("select situcao from pedido where id_pedido = " + SessaoController.pedidoCorrente.getId_pedido()).equals("Finalizado")) {
                MetreMessage.dialogAlert("Esta conta já foi encerrada!", region, iptProduto.getScene().getWindow());
                Modulo.toMesa2();
                return;
            } else {
                if (validarEstoqueBalcao()) {
                    return;
                }
                if (SessaoController.parametrosLocais.getRequerSenhaRegistrarPedido()) {
                    String senha = MetreMessage.dialogPassword("Informe a senha!", region);
                    // An empty password, a cancelled dialog or a mismatch with the waiter's stored
                    // encrypted password stops registration.
                    if (senha == null || senha.isEmpty()
                            || !CriptoUtils.criptografaSenha(senha).equals(SessaoController.garconCorrente.getSenha())) {
                        MetreMessage.dialogAlert("A senha informada não confere!", region, iptProduto.getScene().getWindow());
                        return;
                    }

                }
                if (spamming)
                    return;
                spamming = true;
                registrarConta();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            spamming = false;
        }
    }
    /**
     * Attaches tratarAtalhos as the key handler of each current child of conteudo; any error, such
     * as conteudo not yet set, is only printed.
     */
    private void registraAtalhos() {
        try {
            for (Node n : AppControllerController.appControllerController.conteudo.getChildren()) {
                // The key handler is attached only to the nodes present at this moment. Children
                // added later do not get it.
                n.setOnKeyPressed((KeyEvent event) -> tratarAtalhos(event));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the selected line only while it is still pending; registered lines are never touched
     * here. Orders with a num_pedido are refused. When the table becomes empty, every line button
     * and the register button are disabled.
     */
    public void cancelaPedido() {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer transferências.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        if ((idTableProduto.getSelectionModel().getSelectedItem() != null) && (idTableProduto.getSelectionModel().getSelectedItem().getSituacao().equals("Pedido"))) {
            itensData.remove(idTableProduto.getSelectionModel().getSelectedIndex());
            removeLabels();
            idTableProduto.setItems(itensData);
            idTableProduto.getSelectionModel().clearSelection();
            btnCancelar.setDisable(true);
            btnMenos.setDisable(true);
            btnMais.setDisable(true);
            idTableProduto.getSelectionModel().selectLast();
        }

        if (idTableProduto.getItems().size() == 0) {
            btnCancelar.setDisable(true);
            btnMenos.setDisable(true);
            btnMais.setDisable(true);
            btnRegistrar.setDisable(true);
        }

    }

    private void sairSistema(MouseEvent event) {
        System.exit(0);
    }

    @FXML
    private void enviarRecado(ActionEvent event) {
        darRecado();
    }

    /**
     * Hands the selected line, this controller and the overlay to the message window through
     * static fields, then opens it.
     */
    public void darRecado() {
        RecadoFXMLController.itemDoRecado = idTableProduto.getSelectionModel().getSelectedItem();
        RecadoFXMLController.homeController = this;
        RecadoFXMLController.region = region;
        Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/RecadoFXML.fxml"), iptProduto.getScene().getWindow(), region, false);

    }

    /**
     * Opens the counter-sale module with a fresh order. In retail mode it goes straight there;
     * otherwise a caixa must be open and no line may be pending. Accelerators are cleared first,
     * so this screen's shortcuts no longer fire there.
     */
    @FXML
    private void abrirPedidoBalcao(ActionEvent event) {

        if (SessaoController.varejo) {
            AppControllerController.appControllerController.conteudo.getScene().getAccelerators().clear();
            PedidoBalcaoController.tipo = "balcao";
            PedidoBalcaoController.pedidoCorrente = new Pedido();
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);

        } else {
            if (existeCaixaAberto()) {
                SessaoController.itensTemporarios = new ArrayList<>();
                SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
                if (SessaoController.itensTemporarios.size() > 0) {
                    MetreMessage.dialogAlert("Pedido Pendente. Registre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
                } else {
                    AppControllerController.appControllerController.conteudo.getScene().getAccelerators().clear();
                    PedidoBalcaoController.tipo = "balcao";
                    PedidoBalcaoController.pedidoCorrente = new Pedido();
                    Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
                }
            }
        }
    }

    @FXML
    private void buscarProdutos(ActionEvent event) {
        buscaProdutos();
    }

    /**
     * Parks pending lines, re-reads the current table by the number shown on btnMesa, and opens
     * the pizza module, unless the order has a num_pedido.
     */
    @FXML
    private void AbrePizza(ActionEvent event) {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        SessaoController.itensTemporarios = new ArrayList<>();
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        PizzariaController.homeController = this;
        SessaoController.mesaCorrente = SessaoController.defaultDao.mesaDao.mesaPorNumero(btnMesa.getText());
        Modulo.toPizzaria(AppControllerController.appControllerController.conteudo);
    }

    /**
     * Forces the table to redraw its cells.
     */
    public void teste() {
        idTableProduto.refresh();
    }

    /**
     * Parks pending lines and opens the combo module, unless the order has a num_pedido.
     */
    @FXML
    private void goCombo(ActionEvent event) {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        SessaoController.itensTemporarios = new ArrayList<>();
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        ComboController.homeController = this;
        Modulo.toCombo(AppControllerController.appControllerController.conteudo);
    }

    /**
     * Refused while lines are pending. The cashier goes straight to delivery. Elsewhere, without a
     * current waiter, goToDelivery records the destination and the waiter screen opens first.
     */
    @FXML
    private void toDelivery(ActionEvent event) throws IOException {
        SessaoController.itensTemporarios = new ArrayList<>();
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        if (SessaoController.itensTemporarios.size() > 0) {
            MetreMessage.dialogAlert("Pedido Pendente. Registre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
            return;
        }
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.getDescicao())) {
            PedidoBalcaoController.tipo = "delivery";
            Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
        } else {
            if (SessaoController.garconCorrente == null) {
                SessaoController.goToDelivery = true;
                Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
                removerListener();
            } else {
                PedidoBalcaoController.tipo = "delivery";
                Modulo.toBalcao(AppControllerController.appControllerController.conteudo);
            }
        }

    }

    /**
     * Weighing needs a current waiter; without one, goToPesagem is set and the waiter screen
     * opens.
     */
    @FXML
    private void toPesagem(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
            if (SessaoController.garconCorrente != null) {
                Modulo.toPesagem(AppControllerController.appControllerController.conteudo);
            } else {
                MetreMessage.dialogAlert("Não foi Selecionado um garçom, para fazer a pesagem de produtos!", region, btnPesagem.getScene().getWindow());
                SessaoController.goToPesagem = true;
                Modulo.toGarcom(AppControllerController.appControllerController.conteudo);
            }
        }
    }

    /**
     * Administrador, Gerente or profiles with the other-functions right go straight in; others
     * need a superior's password through validaSenhaByPefilUsuario.
     */
    @FXML
    private void toFuncoes(ActionEvent event) throws IOException {
        if (obrigaRegistrarPedido()) {
            String perfilCorrente = UsuarioService.perfilUsuario(SessaoController.garconCorrente.getId_perfil());
            Acesso acesso = SessaoController.defaultDao.acessoService.getByIDCustomQuery("select * from acesso where id_acesso = (select id_acesso from perfil where id_perfil = " + SessaoController.garconCorrente.getId_perfil() + ")", new Acesso());
            if (perfilCorrente.equalsIgnoreCase("Administrador") || perfilCorrente.equalsIgnoreCase("Gerente") || acesso.getAcessar_outras_funcoes()) {
                Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
            } else if (validaSenhaByPefilUsuario(perfilCorrente)) {
                Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
            }

        }
    }

    /**
     * After confirmation, opens the login window, closes this window, clears the current caixa and
     * removes the shortcuts.
     */
    @FXML
    private void trocarUsuario(ActionEvent event) {
        try {

            if (Mensagem.mensagemConfirm("Deseja realmente trocar de usuário?")) {
                AppControllerController.splashController.startLogin(new Stage());
                Modulo.fecharJanela(btnMesa.getScene().getWindow());
                SessaoController.caixaCorrente = null;
                removerListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the product search for the current order unless it has a num_pedido; the window
     * reaches this controller through the static homeController.
     */
    private void buscaProdutos() {
        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                    + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        ConsultaProdutoController.homeController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptProduto.getScene().getWindow());
        AppControllerController.consultaProdutoController.init();
    }

    /**
     * Same search window, pre-filled with the typed text and filtered at once.
     */
    private void buscaProdutos(String descricao) {
        ConsultaProdutoController.homeController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/ConsultaProdutoFXML.fxml"), iptProduto.getScene().getWindow());
        AppControllerController.consultaProdutoController.init();
        AppControllerController.consultaProdutoController.iptPesquisa.setText(descricao);
        AppControllerController.consultaProdutoController.updateFilteredData();
    }

    /**
     * Returns true, with the user's name on the caixa button, when a caixa with an id is current.
     * Otherwise it alerts, opens the caixa module and returns false.
     */
    private boolean existeCaixaAberto() {
        if (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null) {
            try {
                MetreMessage.dialogAlert("Você não tem caixa aberto. Faça a abertura primeiramente!", region, iptProduto.getScene().getWindow());
                Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
                removerListener();
                lblCaixaBtn.setText("Abrir Caixa!");
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } else {
            lblCaixaBtn.setText(SessaoController.usuarioCorrente.getNome());
            return true;
        }
        return false;
    }

    /**
     * Adds qnt people, or subtracts them for "diminuir". Then it recalculates couvert when the
     * order has a couvert rule (8.00 per person × 3 = 24.00), saves the order, reprocesses values,
     * copies the new total to the table and reloads the screen with a fade on the count.
     */
    private void informarPessoas(String tipo, Integer qnt) {
        if (SessaoController.mesaCorrente != null) {
            Integer numPessoa = qnt;
            if ("diminuir".equals(tipo)) {
                numPessoa = -qnt;
            }
            SessaoController.pedidoCorrente.setNumero_pessoas(SessaoController.pedidoCorrente.getNumero_pessoas() + numPessoa);

            if (SessaoController.pedidoCorrente.getId_couvert() != null) {
                SessaoController.pedidoCorrente.setCouvert(SessaoController.pedidoCorrente.getValor_couvert_pessoa().multiply(new BigDecimal(SessaoController.pedidoCorrente.getNumero_pessoas())));
            }

            SessaoController.defaultDao.pedidoService.mergenoreturn(SessaoController.pedidoCorrente);
            SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(SessaoController.mesaCorrente, SessaoController.pedidoCorrente);
            SessaoController.mesaCorrente.setValor_total(SessaoController.pedidoCorrente.getTotal_pedido());
            SessaoController.defaultDao.mesaService.mergenoreturn(SessaoController.mesaCorrente);
            init("");
            new FadeInUpTransition(lblNumeroPessoas).play();
        }
    }

    @FXML
    private void addPessoa(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                        + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
                return;
            }
            informarPessoas("add", 1);
        }
    }

    @FXML
    private void subrtrairPessoa(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
            if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
                MetreMessage.dialogAlert("Esta conta não pode sofrer mudanças.\n"
                        + "Esta conta foi localizada.", region, iptProduto.getScene().getWindow());
                return;
            }
            // The count never goes below 1 through this button.
            if (SessaoController.pedidoCorrente.getNumero_pessoas() > 1) {
                informarPessoas("diminuir", 1);
            } else {
                MetreMessage.dialogAlert("O mínimo é 1 pessoa!", region, iptProduto.getScene().getWindow());
            }
        }
    }

    /**
     * Prints a weighing receipt only when the product is marked for direct scale printing. A
     * thermal default printer gets a fixed-width text ticket (25, 7, 8 and 8 columns) followed by
     * 8 blank lines and a paper cut. Other printers get the IMPRESSAO_BALANCA report with gross =
     * net + tare, e.g. 0.700 + 0.050 = 0.750. Failures show an error and are logged.
     */
    private void imprimePesoBalanca(Pedido_item item) {
        if (!SessaoController.defaultDao.produtoDao.isBalancaDirect(item.getId_produto())) {
            return;
        }
        try {
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {

                StringBuilder sb = new StringBuilder();
                sb.append("==========================================");
                sb.append(SessaoController.empresaLogada.getNome_fantasia()).append("\n");
                sb.append("Comanda: ").append(SessaoController.mesaCorrente.getNumero_mesa()).append("\n");
                sb.append("------------------------------------------");
                sb.append("Produto                     Kg    Preco   Total").append("\n");
                sb.append("------------------------------------------");
                sb.append(Util.completaComEspacos(item.getProduto(), 25, 'D'));
                sb.append(Util.completaComEspacos(item.getQuantidade().toString(), 7, 'E'));
                sb.append(Util.completaComEspacos(Util.formataNumero(item.getPreco()), 8, 'E'));
                sb.append(Util.completaComEspacos(Util.formataNumero(item.getTotal()), 8, 'E')).append("\n");
                sb.append("==========================================");
                sb.append(Util.completaComEspacos(Util.getDataHora(new Date()), 34, 'E'));
                for (int i = 0; i < 8; i++) {
                    sb.append("\n");
                }
                RelatorioUtil.printDestination(OUtils.removeAcentos(sb.toString()), SessaoController.impressoraPadrao.getImpressora());
                RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());

            } else {
                Map parametros = new HashMap();
                parametros.put("nomeEmpresa", SessaoController.empresaLogada.getNome_fantasia());
                parametros.put("numeroComanda", SessaoController.mesaCorrente.getNumero_mesa());
                // Tare is read fresh from the product for the report.
                BigDecimal tara = SessaoController.defaultDao.produtoService.CustomQueryBigdecimal("select tara_balanca from produto where id_produto = " + item.getId_produto());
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
                RelatorioUtil.imprimirDestino(parametros, SessaoController.impressoraPadrao.getImpressora(), Impressoes.IMPRESSAO_BALANCA.getPath());
            }
        } catch (Exception e) {
            Mensagem.mensagemErro("Erro ao imprimir a pesagem da balança!");
            LogUtils.error(e);
        }

    }

    @FXML
    private void enviarRecadoDirecionado(ActionEvent event) {
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/RecadoDirecionadoFXML.fxml"), iptProduto.getScene().getWindow());
    }

    @FXML
    private void informarPessoas(ActionEvent event) {
        if (obrigaRegistrarPedido()) {
        }
    }

    /**
     * Converts raw scale readings to kilos, only when the product has a scale and the value is
     * above 100. Whole numbers are divided by 100 or 1000 for 2 or 3 configured decimals, so 1250
     * becomes 12.50 or 1.250. A non-whole value above 100 triggers the 100 kg alert and is
     * returned unchanged. Values up to 100 pass through unchanged.
     */
    private BigDecimal trataSeProdutoBalanca(Produto pp, BigDecimal peso) {
        if (pp.getBalanca_pesagem() != null && (peso.doubleValue() > 100)) {
            if (peso.doubleValue() > 1 && OUtils.isInteiro(peso)) {
                Integer decimais = SessaoController.parametroEmpresaLogado.getQuantidade_casas_decimais_balanca();
                if (decimais != null) {
                    if (decimais == 2) {
                        peso = peso.divide(new BigDecimal(100), decimais, RoundingMode.HALF_UP);
                    }
                    if (decimais == 3) {
                        peso = peso.divide(new BigDecimal(1000), decimais, RoundingMode.HALF_UP);
                    }
                }
            } else {
                MetreMessage.dialogAlert("Informe um Peso inferior a 100Kg!", region, iptProduto.getScene().getWindow());
            }
        }
        return peso;
    }

    /**
     * Opens the account grouping window when the order has no num_pedido and no pending lines.
     * itensTemporarios is reset first because validaPedidoPendente appends to it.
     */
    @FXML
    private void juntarContas(ActionEvent event) {

        if (SessaoController.pedidoCorrente.getNum_pedido() != null) {
            MetreMessage.dialogAlert("Esta conta não pode ser agrupada!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }
        if ((SessaoController.tipoSistema.equals("Homologação")) && (SessaoController.pedidoCorrente.getNum_pedido() != null)) {
            MetreMessage.dialogAlert("Este pedido já foi localizado. Encerre-o em outra ponta!", region, iptProduto.getScene().getWindow());
            Modulo.toMesa2();
            return;
        }

        //fazendo inialização das Tolists, para não carregar null;
        SessaoController.itensTemporarios = new ArrayList<>();

        if (validaPedidoPendente()) {
            return;
        }
        AgruparContasController.fechamentoContaController = null;
        AgruparContasController.homeController = this;
        Modulo.novaJanelaAnchor(this.getClass().getResource("/fxml/AgruparContasFXML.fxml"), iptProduto.getScene().getWindow());

    }






    /**
     * Appends pending lines to itensTemporarios and returns true when the list is non-empty.
     * Callers must reset the list beforehand, or lines parked earlier count as pending too.
     */
    public boolean validaPedidoPendente() {
        SessaoController.itensTemporarios.addAll(itensData.filtered(p -> p.getSituacao().equals("Pedido")));
        if (SessaoController.itensTemporarios.size() > 0) {
            MetreMessage.dialogAlert("Pedido Pendente!!!\nRegistre-o ou remova-o para prosseguir!", region, iptProduto.getScene().getWindow());
            return true;
        }
        return false;
    }


    /**
     * Key handler: Ctrl+M returns to tables. F1 and F10 need btnFecharConta enabled, and F6 needs
     * btnConsultarConta. F9 receives on CAIXA only, following the forced-closing rule.
     */
    @FXML
    private void onReabrirContaAtalhoBtn(KeyEvent event) {
        if (event.getCode() == KeyCode.M && event.isControlDown()) {
            Modulo.toMesa2();
        }
        switch (event.getCode()) {
            case F1:
                if (btnFecharConta.isDisable()) return;

                registrarPedidoAtalho();
                break;
            case F10:
                if (btnFecharConta.isDisable()) return;
                fechaContaReabrirConta();
                break;
            case F6:
                if (btnConsultarConta.isDisable()) return;
                consultarConta();
                break;
            case F9:
                if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) return;
                if (btnReceber.isDisable()) return;
                if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                    if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo"))
                        receberConta();
                    else
                        MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
                    return;
                }
                receberConta();
                break;
        }
    }

    /**
     * Opens the ficha checkout window over the overlay.
     */
    @FXML
    private void queimarFichas(ActionEvent event) {
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CheckoutFichasFXML.fxml"),iptProduto.getScene().getWindow(),region);
    }




    /**
     * Asks for confirmation, then a password. The encrypted password must be in
     * SessaoController.senhasAdministradores. Declining, an empty password or a mismatch returns
     * false.
     */
    private Boolean validaSenhaByPefilUsuario(String perfilCorrente) {
        if (MetreMessage.dialogConfirm("Acesso negado!", "O perfil de " + perfilCorrente + " não tem permissão!\nInforme a senha de superior!", region, iptProduto.getScene().getWindow())) {
            String pass = MetreMessage.dialogPassword("Informe a senha!!", region);
            if (!pass.isEmpty()) {
                pass = CriptoUtils.criptografaSenha(pass);
                if (SessaoController.senhasAdministradores.contains(pass))
                    return true;
                else
                    MetreMessage.dialogAlert("A senha não confere!", region, iptQntProd.getScene().getWindow());
            }
        }
        return false;
    }

    @FXML
    private void goPrePago(ActionEvent event) {
        Modulo.toPrePago(AppControllerController.appControllerController.conteudo);
    }

    /**
     * Re-prices the current order's lines for products in today's promotion configuration
     * (sequence = sequenciaByDia − 1) whose promotional quantity is 0. Updates run in order, and
     * later ones overwrite earlier ones. Today's lines before the start hour get the regular price
     * (preco2 when set, else preco). Lines from the start hour on get the promotional price,
     * bounded by the end hour on the promotion's final weekday. On that day, lines after the end
     * hour get the regular price again. Missing products or hours skip everything.
     */
    private void reprocessaPromocao() {
        final Pedido pedido = SessaoController.pedidoCorrente;
        if (pedido == null) return;
        Configuracao_promocao promo = SessaoController.defaultDao.configuracaoPromocaoService.getByIDCustomQuery("Select * from configuracao_promocao c where c.sequencia = " + (OUtils.sequenciaByDia().intValue() - 1), new Configuracao_promocao());
        if (promo.getProdutos() == null || promo.getProdutos().isEmpty() || promo.getHora_inicio() == null || promo.getHora_fim() == null) {
            return;
        }
        // The configuration stores its products as a JSON array, parsed with Gson.
        List<ProdutosPromocao> produtos = new Gson().fromJson(promo.getProdutos(), new TypeToken<List<ProdutosPromocao>>() {
        }.getType());
        for (ProdutosPromocao produto : produtos) {
            if (produto.getQuantidadePromocional().doubleValue() == 0.0) {
                Produto p = SessaoController.defaultDao.produtoService.getByID(produto.getId(), new Produto());
                // items ordered today before the promotion starts keep the regular price
                if (p.getPreco2() != null) {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco2() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido < '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "'");
                } else {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido < '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "'");
                }

                if (OUtils.DiaDaSemana(new Date()).equalsIgnoreCase(promo.getDia_final())) {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + produto.getPrecoPromocional() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and pi.dt_pedido between '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "' and '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_fim())) + "'");
                } else {
                    SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + produto.getPrecoPromocional() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and pi.dt_pedido >= '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_inicio())) + "'");
                }

                // on the last day of the promotion, items ordered after it ends go back to the regular price
                if (OUtils.DiaDaSemana(new Date()).equalsIgnoreCase(promo.getDia_final())) {
                    if (p.getPreco2() != null) {
                        SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco2() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido > '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_fim())) + "'");
                    } else {
                        SessaoController.defaultDao.pedidoItemService.execute("update pedido_item pi set pi.preco = " + p.getPreco() + " where pi.id_produto = " + p.getId_produto() + " and pi.id_pedido = " + pedido.getId_pedido() + " and date(pi.dt_pedido) = '" + OUtils.formataDataSQL(new Date()) + "' and pi.dt_pedido > '" + OUtils.formataDataTimeSQL(OUtils.addHoraEmData(new Date(), promo.getHora_fim())) + "'");
                    }
                }
            }
        }

    }

    /**
     * Loads the TEF settings. When [Configuracao] ativo is true and no TEF instance exists, only
     * an alert is shown. Otherwise the main window is minimized and the self-service module opens.
     */
    @FXML
    private void goAutoatendimento(ActionEvent event) {
        SessaoController.carregarTEF();
        // ativo must exist and read as true; missing TEF settings count as inactive.
        boolean ativo = SessaoController.iniTef != null && SessaoController.iniTef.get("Configuracao", "ativo") != null && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class);
        if (ativo) {
            if (SessaoController.tef == null) {
                MetreMessage.dialogAlert("TEF não localizado!\nVerifique as configurações",region,btnAgrupar.getScene().getWindow());
            } else {
                ((Stage) btnbalcao.getScene().getWindow()).setIconified(true);
                Modulo.AbreModuloAutoAtendimento();
            }
        } else {
            ((Stage) btnbalcao.getScene().getWindow()).setIconified(true);
            Modulo.AbreModuloAutoAtendimento();
        }

    }

    private void refocusIptProduto(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        if (!newValue)
            Platform.runLater(() -> iptProduto.requestFocus());
    }

    /**
     * Sets the chosen group as current and opens its product window over vboxRight, widened 75 px
     * to the left and 60 px taller. A panel at x 900 and 300 wide opens at x 825 and 375 wide.
     */
    private void abrirJanelaProdutosDoGrupo(Grupo_atendimento g, ActionEvent event) {
        if (AppControllerController.gruposAtendimento == null)
            AppControllerController.gruposAtendimento = new HashMap<>();
        SessaoController.grupoCorrente = g;
        GruposProdutosController.homeController = this;

        Bounds bounds = vboxRight.getBoundsInLocal();
        Bounds screenBounds = vboxRight.localToScreen(bounds);
        int x = (int) screenBounds.getMinX();
        int y = (int) screenBounds.getMinY();
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/GruposProdutosFXML.fxml"), btnOK.getScene().getWindow(), x - 75, y, vboxRight.getWidth() + (double) 75, vboxRight.getHeight() + 60);
    }

    /**
     * Sizes each group button to the scroll pane width divided by the column count, minus 13 px,
     * and 130 px high: a width of 800 gives 187 px.
     */
    private static void ajustarTamanhoBotao(JFXButton button, int numColunas, ObservableValue observable, Number oldValue, Number newValue) {
        button.setPrefSize(newValue.doubleValue() / numColunas - 13, 130);
        button.setMinSize(newValue.doubleValue() / numColunas - 13, 130);
        button.setMaxSize(newValue.doubleValue() / numColunas - 13, 130);
    }

    /**
     * Key handler on conteudo's children. F1 registers. Ctrl+R opens the message window, Ctrl+T
     * transfers, Ctrl+F6 opens the account query, Ctrl+F9 receives (not on TERMINAL) and Ctrl+F12
     * opens the caixa. Esc only prints.
     */
    private void tratarAtalhos(KeyEvent event) {

        if (event.getCode() == KeyCode.F1) {
            if (!btnRegistrar.isDisable()) registrarPedidoAtalho();
        } else if (event.isControlDown() && event.getCode() == KeyCode.R) {
            darRecado();
        } else if (event.isControlDown() && event.getCode() == KeyCode.T) {
            abreJanelaTransferencias(new ActionEvent());
        } else if (event.isControlDown() && event.getCode() == KeyCode.F6) {
            if (!btnConsultarConta.isDisable()) consultarConta();
        } else if (event.isControlDown() && event.getCode() == KeyCode.F9) {
            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TERMINAL.toString())) return;
            if (!btnReceber.isDisable()) {
                if (SessaoController.parametroEmpresaLogado.getForcar_fechamento_conta_receber()) {
                    if (SessaoController.mesaCorrente.getSituacao().equals("Recebendo"))
                        receberConta();
                    else
                        MetreMessage.dialogAlert("Faça o fechamento da conta primeiramente!", region, iptProduto.getScene().getWindow());
                } else
                    receberConta();
            }
        } else if (event.isControlDown() && event.getCode() == KeyCode.F12) {
            if (!btnCaixa.isDisable()) abrirMenuCaixa();
        } else if (event.getCode() == KeyCode.ESCAPE) {
            System.out.println("esc");
        }
    }

    private void fechaContaAoAcionar(ActionEvent event) {
        fechaContaReabrirConta();
    }

    /**
     * Removes every + or - from the product field when the new text starts with one, so "+12"
     * becomes "12". setText fires this listener again with the clean text, which has nothing left
     * to strip.
     */
    private void filtrarSinaisQuantidade(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        if (newValue.startsWith("+")) {
            iptProduto.setText(iptProduto.getText().replace("+", ""));
        }
        if (newValue.startsWith("-")) {
            iptProduto.setText(iptProduto.getText().replace("-", ""));
        }
    }

    /**
     * Same state rules as selecionarTabela for the -, + and cancel buttons, keyed on the selected
     * line's situation; with no selection all three are disabled.
     */
    private void atualizarBotoesSelecao(ObservableValue observable, TableView.TableViewSelectionModel oldValue, TableView.TableViewSelectionModel newValue) {
        if (newValue.getSelectedItem() != null) {
            if (((Pedido_item) newValue.getSelectedItem()).getSituacao().equals("Pedido")) {
                btnMenos.setDisable(false);
                btnMais.setDisable(false);
                btnCancelar.setDisable(false);
            } else if (((Pedido_item) newValue.getSelectedItem()).getSituacao().equals("Registrado")) {
                btnMenos.setDisable(false);
                btnMais.setDisable(true);
                btnCancelar.setDisable(true);
            } else {
                btnMenos.setDisable(true);
                btnMais.setDisable(true);
                btnCancelar.setDisable(true);
            }
        } else {
            btnMenos.setDisable(true);
            btnMais.setDisable(true);
            btnCancelar.setDisable(true);
        }
    }

    private void aoTrocarPedidoItemSelecionado(ObservableValue<? extends Pedido_item> observable, Pedido_item oldValue, Pedido_item newValue) {
        selecionarTabela(1);
    }

    private static TableCell criarCelulaTotal(TableColumn column) {
        return new ColunaTotal();
    }

    private static TableCell criarCelulaProduto(TableColumn column) {
        return new ColunaProduto();
    }

    private void aoAlterarItemPedido(ObservableValue<? extends Pedido_item> observable, Pedido_item oldValue, Pedido_item newValue) {
        selecionarTabela(1);
    }

}
