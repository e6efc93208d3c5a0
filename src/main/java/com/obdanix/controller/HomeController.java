package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.enums.ModuloCorrente;
import com.rallato.pix.ShipayService;
import com.rallato.rules.RulesUtil;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Grupo_atendimento;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.app.MainApp;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.view.HomeView;

import java.awt.HeadlessException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.sql2o.Sql2oException;

/**
 * Screen controller for the main sales room view.
 */
public class HomeController implements Initializable {

    SqlMap<Pedido> pedidoService;
    RulesUtil ru = new RulesUtil();
    IntegracoesServices is;
    private Boolean mostraActions;
    public Boolean situacaoPedindo = false;
    public Grupo_atendimento grupo;
    public HomeView homeView;
    public HBox hboxMenus;
    private Label lblCouvert2;
    public GridPane panel = new GridPane();

    public ObservableList<Pedido_item> itensData = FXCollections.observableArrayList();
    public static final String LABEL_IMPRIMIR = "Imprimir Conta";
    public static final String LABEL_REABRIR = "Reabrir Conta";

    public static AppControllerController appControllerController;
    public static HomeController homeC;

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

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // An existing integration service is reused. The integration thread is started only when
        // none exists yet, which avoids a second thread.
        if (SessaoController.integracoesServices == null) {
            is = new IntegracoesServices();
            IntegracoesServices.iniciarThreadIntegracoes();
        } else {
            is = SessaoController.integracoesServices;
        }
        // This runs before init(), so the buttons removed by terminal type are already gone before
        // init's own removals. Removing a node that is no longer present does nothing.
        carregarDadosController();

        region.setStyle("-fx-background-color: #00000099;");
        homeView = new HomeView(this);

        registraAtalhos();
        init();

        try {
            idTableProduto.setPlaceholder(FXMLLoader.<Node>load(Objects.requireNonNull(MainApp.class.getResource("/fxml/EmptyTableFXML.fxml"))));
        } catch (IOException ex) {
            Logger.getLogger(HomeController.class.getName()).log(Level.SEVERE, null, ex);
        }

        loadLabels();
        // The controller is published to the session only after its setup has finished.
        SessaoController.homeController = this;

    }

    private void verificarNCMS() {
        Platform.runLater(() -> {
            // This runs on the FX thread and only on a CAIXA terminal in "PRODUÇÃO". It counts
            // sellable products whose NCM code has no ibpt row. Any count above zero opens the
            // correction window.
            if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())
                    && SessaoController.tipoSistema.equalsIgnoreCase("PRODUÇÃO")
                    && SessaoController.defaultDao.produtoService.CustomQueryInteger("select count(*) from produto p where p.id_ncm in(select n.id_ncm from ncm n where n.codigo not in(select i.codigo from ibpt i )) and p.vende = 1") > 0) {
                Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/CorrecaoNCMFXML.fxml"), iptProduto.getScene().getWindow(), region, true);
            }
        });
    }

    public void validarCaixasAbertosUsuarios() {
        try {
            // Every user's caixa_corrente is rewritten, and set to null when the user has no open
            // caixa. Caixas of id_usuario 1 are never linked. If one user has more than one open
            // caixa, the subquery returns several rows and the database rejects the update.
            String sql = "update usuario u set u.caixa_corrente  = "
                    + "(select c.id_caixa from caixa c where c.situacao = 'Aberto' and u.id_usuario = c.id_usuario and  c.id_usuario != 1)";
            SessaoController.defaultDao.usuarioService.CustomMerge(sql);
            // The current user is reloaded so that caixa_corrente reflects the update just run,
            // not the value loaded at login.
            SessaoController.usuarioCorrente = SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(), new Usuario());
        } catch (Exception e) {
            e.printStackTrace();
            SessaoController.windowsMensagens.warn("Atenção", "Erro ao validar caixas e seus respectivos usuários!");
        }
    }

    private void carregarDadosController() {
        AppControllerController.homeController = this;
        idTableProduto.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> _lambda$carregarDadosController$1(observable, oldValue, newValue));
        colProd.setCellFactory(column -> _lambda$carregarDadosController$2(column));
        colTotal.setCellFactory(column -> _lambda$carregarDadosController$3(column));

        if (!SessaoController.parametroEmpresaLogado.getUtiliza_recado_direcionado()) {
            gridComands.getChildren().remove(btnRecadoDirecionado);
        }
        if (!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha()) {
            gridComands.getChildren().remove(btnFichas);
        }

        if (SessaoController.parametrosLocais == null) {
            SessaoController.carregarParametros();
        }

        if (SessaoController.produtos == null) {
            // An empty list is stored first, so later code sees a non-null list even when no
            // products are configured or the query fails.
            SessaoController.produtos = new ArrayList<>();
            if (SessaoController.parametrosLocais.getProdutos_em_tela() != null && !SessaoController.parametrosLocais.getProdutos_em_tela().trim().isEmpty()) {
                try {
                    SessaoController.produtos = SessaoController.defaultDao.produtoDao.listarProdutosByParametro();
                } catch (Sql2oException e) {
                    // The alert is deferred because the scene may not exist yet during initialize,
                    // and the alert needs its window.
                    Platform.runLater(()-> {
                        LogUtils.error(e);
                        MetreMessage.dialogAlert("Não foi possível carregar os produtos em tela.\nVerifique a configuração!", region, iptProduto.getScene().getWindow());
                    });
                }
            }
        }

        carregarGrupos();

        // A TERMINAL loses the balcão, caixa, grouping, receiving, user switch and self-service
        // controls. Item transfer stays only if the company allows it for waiters.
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

            // Users' open caixas are synced before caixa_corrente is read below.
            validarCaixasAbertosUsuarios();

            if (SessaoController.usuarioCorrente.getCaixa_corrente() != null) { // Se o usuário tiver um caixa em seu nome, ele irá definir como caixa atual no processamento.
                SessaoController.caixaCorrente = SessaoController.defaultDao.caixaService.getByID(SessaoController.usuarioCorrente.getCaixa_corrente(), new Caixa());

                //Autenticação do usuário do caixa na API da Shipay
                if (SessaoController.shipayConfig != null && SessaoController.shipayConfig.getHabilitado()) {
                    // A new Shipay service is created and authenticated for each caixa loaded
                    // here, using that caixa's terminal and id.
                    SessaoController.shipayService = new ShipayService(SessaoController.shipayConfig);
                    SessaoController.shipayService.auth(SessaoController.caixaCorrente.getTerminal(), SessaoController.caixaCorrente.getId_caixa());
                }


                // Captura o centro de custo correto.
                if (SessaoController.caixaCorrente.getPeriodo().contains("Manhã")) {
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
                    SessaoController.caixaCorrente.setTerminal(SessaoController.parametrosLocais.getTerminal());
                }

                // The caixa belongs to another terminal. The alert, clearing caixaCorrente,
                // opening a new login and closing this window are all queued on the FX thread. The
                // rest of this method still runs with the caixa set until then.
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
                    // The parse only checks that the date is valid. On failure the user is
                    // unlinked from the caixa and the change is persisted, so the next login does
                    // not pick up the same caixa.
                    OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()); // verifica se a data do caixa é válida
                } catch (Exception e) {
                    LogUtils.error(e);
                    SessaoController.usuarioCorrente.setCaixa_corrente(null);
                    SessaoController.caixaCorrente = null;
                    SessaoController.defaultDao.usuarioService.mergenoreturn(SessaoController.usuarioCorrente);
                }

            }


            // Self-service is removed on a CAIXA terminal only when the local parameter disables
            // it.
            if (!SessaoController.parametrosLocais.getAutoatendimento()) {
                gridComands2.getChildren().remove(btnAutoAtendimento);
            }

        }
        registrarEventosListener();
    }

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


        // Balcão is kept only when it is enabled locally and the terminal is a CAIXA.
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
        
        // The fire is deferred until after the screen is built, so the balcão action runs against
        // a live scene.
        Platform.runLater(()->{
            if(SessaoController.varejo){
                btnbalcao.fire();
            }
        });
    }

    public void removerListener() {
        idTableProduto.getSelectionModel().selectedItemProperty().removeListener((observable, oldValue, newValue) -> _lambda$removerListener$7(observable, oldValue, newValue));
        try {
            // Clearing the accelerators drops every shortcut on the scene, not only the ones this
            // screen registered. Failures are ignored.
            AppControllerController.appControllerController.conteudo.getScene().getAccelerators().clear();

        } catch (Exception e) {

        }
    }

    public void init(String type) {
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            // Binding ties Receber's visibility to Registrar's disabled state, so Receber shows
            // only while Registrar is disabled. A bound visibleProperty cannot be set directly, so
            // any later setVisible on btnReceber in a CAIXA terminal throws.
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
        if (SessaoController.mesaCorrente != null) {
            // A table with this number skips the service-fee and couvert label block entirely.
            if (!SessaoController.mesaCorrente.getNumero_mesa().equals("999999999")) {
                if (SessaoController.pedidoCorrente.getTaxa_servico().doubleValue() > 0) {
                    lblTaxaServico.setText("Taxa de Serviços: [" + SessaoController.pedidoCorrente.getTaxa_servico() + "%]");

                    if (!SessaoController.pedidoCorrente.getCouvert_removido()) {
                        lblValorCouvert.setText(OUtils.formataParaMoeda(SessaoController.pedidoCorrente.getCouvert()));
                    }

                    if (!gridLabels.getChildren().contains(gridTaxaServicos)) {
                        // The contains check prevents a duplicate child, which JavaFX rejects.
                        // Index 1 places the fee row right after the first label row.
                        gridLabels.getChildren().add(1, gridTaxaServicos);
                    }
                } else {
                    // With a zero fee the row is hidden, and removing it when absent does nothing.
                    gridLabels.getChildren().remove(gridTaxaServicos);
                }
            }
        } else {
            // With no table selected, the company's default fee percentage is shown instead of the
            // order's.
            lblTaxaServico.setText("Taxa de Serviços: [" + SessaoController.parametroEmpresaLogado.getTaxa_servico() + "%]");
        }

        // Cancel stays disabled until a sale is started.
        btnCancelar.setDisable(true); // desativa o botão cancelar antes do botão Vender ser pressionado
        // listener
        idTableProduto.selectionModelProperty().addListener((observable, oldValue, newValue) -> _lambda$init$9(observable, oldValue, newValue));
        iptProduto.textProperty().addListener((observable, oldValue, newValue) -> _lambda$init$10(observable, oldValue, newValue));

        try {
            if (SessaoController.couvertCorrente != null) {
                lblCouvert2.setText("[" + SessaoController.couvertCorrente.getDia() + " - "
                        + SessaoController.couvertCorrente.getHora_inicio() + " às " + SessaoController.couvertCorrente.getHora_fim()
                        + " (" + OUtils.formataParaMoeda(SessaoController.couvertCorrente.getValor()) + ")]");
                if (!gridLabels.getChildren().contains(gridCouvert)) {
                    // Index 2 keeps the couvert row below the service-fee row. It assumes at least
                    // two rows are already present.
                    gridLabels.getChildren().add(2, gridCouvert);
                }
            } else if (SessaoController.pedidoCorrente.getCouvert() > 0d) {
                lblCouvert2.setText("[" + SessaoController.couvertCorrente.getDia() + " - " + SessaoController.couvertCorrente.getHora_inicio() + " às " + SessaoController.couvertCorrente.getHora_fim() + " (" + OUtils.formataParaMoeda(SessaoController.couvertCorrente.getValor()) + ")]");
                if (!gridLabels.getChildren().contains(gridCouvert)) {
                    gridLabels.getChildren().add(2, gridCouvert);
                }

            } else if (SessaoController.pedidoCorrente.getCouvert() == 0d) {
                // A zero couvert on the order hides the couvert row.
                gridLabels.getChildren().remove(gridCouvert);
            }
        } catch (Exception e) {

        }

        btnMenos.setDisable(true);
        registrarEventosListener();
        // The session module is marked as the sales room after every reload of this screen.
        SessaoController.moduloCorrente = ModuloCorrente.SALAO;
    }

    /**
     * valida o status do grupo atendimento ao alterar a mesa ou o pedido.
     *
     * @throws HeadlessException
     */
    public void validaGridGrupoAtendimento() throws HeadlessException {
        for (Node n : panel.getChildren()) {
            try {
                // Group-service buttons are disabled when there is no table, no order, or the
                // order is in "Recebendo". A null situation throws here, and the catch resets the
                // table and order and returns to the table screen.
                n.setDisable((SessaoController.mesaCorrente == null || SessaoController.pedidoCorrente == null || SessaoController.pedidoCorrente.getSitucao().equals("Recebendo")));
            } catch (NullPointerException e) {
                e.printStackTrace();
                LogUtils.error(e);
                // The table and order are cleared before navigating, so the table screen starts
                // with no selection.
                SessaoController.windowsMensagens.warn("Atenção", "Essa mesa não tem pedido associado o sistema a encerrará!");
                SessaoController.mesaCorrente = null;
                SessaoController.pedidoCorrente = null;
                Modulo.toMesa2();
            }
        }
    }

}
