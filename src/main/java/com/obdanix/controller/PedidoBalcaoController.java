package com.obdanix.controller;

import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.enums.ModuloCorrente;
import com.rallato.integracao.IntegracaoAPI;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.app.MainApp;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * JavaFX controller shared by the counter (balcao) and delivery screens; the static field tipo,
 * read during initialize, decides which tabs, buttons and order type the instance gets.
 */
public class PedidoBalcaoController implements Initializable {

    /**
     * Overwritten with a fresh random UUID on every initialize, so it identifies the most recently
     * loaded screen rather than one fixed instance.
     */
    public static String ID;
    public static String tipo = "balcao"; // Recebe o tipo de pedido que o usuário acessou (delivery ou balcão);
    public DeliveryView deliveryView;
    public BalcaoView balcaoView;
    LoadingController lc = null;
    public static Thread th;
    private Thread threadBina;
    private Thread threadIntegracoes;
    /**
     * Static, so the order in progress outlives the controller; initialize creates one only when
     * none exists, and init may replace it once its check runs.
     */
    public static Pedido pedidoCorrente;
    SqlMap<Mesa> mesaService = null;
    SqlMap<Pedido> pedidoService = null;
    SqlMap<Pedido_recebimento> pedidoRecebimentoService = null;
    SqlMap<Pedido_item> pedidoItemService = null;
    int existes = 0;
    public GridPane panel = new GridPane();
    public Boolean alterando = false;
    public Integer pedidoAlterando = null;
    public Boolean alterandoDelivery = false; //Verifica se estou alterando um pedido no delivery;
    public static Pedido pedidoSemAtelracao;
    private boolean spamming = false;
    public static String historicoAlteracaoDelivery = "";
    /**
     * Captures the generic ArrayList<Pedido_item> type so a JSON library can deserialize an item
     * list; a plain ArrayList.class would lose the element type.
     */
    private final Type listType = new TypeToken<ArrayList<Pedido_item>>() {
    }.getType();
    public Produto produtoPesquisado;
    /***
     * LISTA DOS APPS CADASTRADOS
     */
    public List<IntegracaoAPI> integracoes = new ArrayList<>();




    /**** Variáveis grids Balcão****/
    @FXML
    public AnchorPane conteudo;
    @FXML
    public TabPane pane;
    @FXML
    public Tab tabCliente;
    @FXML
    public TextField iptTelefone;

    @FXML
    public TableView<Cliente> tblClientes;
    @FXML
    public TableColumn<Cliente, ?> colCodigo;
    @FXML
    public TableColumn<Cliente, ?> colNome;

    @FXML
    public TableView<Pedido_item> tblPedido;
    @FXML
    public TableColumn<Pedido_item, String> colQuantidade;
    @FXML
    public TableColumn<Pedido_item, VBox> colProduto;
    @FXML
    public TableColumn<Pedido_item, String> colPreco;
    @FXML
    public TableColumn<Pedido_item, String> colTotal;

    @FXML
    public HBox gridEndereco;
    @FXML
    public TextField iptCep;
    @FXML
    public TextField iptLogradouro;
    @FXML
    public Button btnBuscarEndereco;
    @FXML
    public TextField iptNumero;
    @FXML
    public TextField iptBairro;
    @FXML
    public TextField iptCidade;
    @FXML
    public TextField iptUF;
    @FXML
    public TextField iptComplemento;
    @FXML
    public ToggleButton btnEntrega;
    @FXML
    public TextArea textObservacoes;
    @FXML
    public StackPane inputDataProg;

    @FXML
    public TreeTableView<String> tblViewPedidos;
    @FXML
    public TreeTableColumn<String, String> tColProd;
    @FXML
    public Button btnPedir;

    @FXML
    public Tab tabPedido;

    @FXML
    public Button btnMenos;
    @FXML
    public Button btnMais;
    @FXML
    public Button btnDel;

    @FXML
    public Label lblSubtotal;

    @FXML
    public Label lblCaixaBtn;
    @FXML
    public Label lblTotalEntrega;
    @FXML
    public Label lblTotal;

    @FXML
    public JFXButton btnNovoPedido;
    @FXML
    public JFXButton btnSairDelivery;
    @FXML
    public JFXButton cancelar;
    @FXML
    public JFXButton btnCaixa;
    @FXML
    public JFXButton btnOutrasFuncoes;
    @FXML
    public JFXTextField iptPesquisarProduto;
    @FXML
    public JFXTextField iptQntProduto;
    @FXML
    public ScrollPane quadroProdutos;

    @FXML
    public HBox gridAtalhos;
    @FXML
    public HBox gridVarejo;
    @FXML
    public Button btnToPizza;
    /**** Fim das Variáveis grids Balcão****/



    /**** Variáveis Tab Entrega ****/
    @FXML
    public Tab tabEntrega;
    @FXML
    public TextField iptDistancia;
    @FXML
    public TextField iptRegiao;
    @FXML
    public TextField iptTaxa;
    @FXML
    public TextField iptDistanciaMetros;
    /**** Variáveis Tab Entrega ****/


    @FXML
    public Tab tabPagamento;
    @FXML
    public HBox gridBotoesPedido;
    @FXML
    public JFXButton btnFinalizarPedido;
    @FXML
    public JFXButton btnPagar;
    @FXML
    public TextField iptReferencia;

    @FXML
    public TableView<Pedido_item> tblPagamento;
    @FXML
    public TextField iptPagamentoSubTotal;
    @FXML
    public TextField iptPagamentoTaxaEntrega;
    @FXML
    public TextField iptDescontoPercentual;
    @FXML
    public TextField iptPagamentoTotal;

    @FXML
    public TextField iptPagamentoLogradouro;
    @FXML
    public TextField iptPagamentoNumero;
    @FXML
    public TextField iptPagamentoCEP;
    @FXML
    public TextField iptPagamentoCidade;
    @FXML
    public TextField iptPagamentoBairro;
    @FXML
    public TextField iptPagamentoComplemento;
    @FXML
    public TextField iptPagamentoReferencia;

    @FXML
    public CheckBox cbTroco;
    @FXML
    public JFXTextField iptPagamentoTrocoPara;

    @FXML
    public ComboBox<String> cbPagamentoFormaRecebimento;

    @FXML
    public TableColumn<Pedido_item, String> colPagamentoProduto;
    @FXML
    public TableColumn<Pedido_item, String> colPagamentoQuantidade;
    @FXML
    public TableColumn<Pedido_item, String> colPagamentoPreco;
    @FXML
    public AnchorPane conteudoExpedicao;
    @FXML
    public Button btnConfirmarPedido;
    @FXML
    public TextField iptPagamentoCliente;
    @FXML
    public TextField iptPagamentoTelefone;
    @FXML
    public CheckBox cbEntregaProgramada;
    @FXML
    public JFXCheckBox ckCredito;
    @FXML
    public Label lblDataProgramada;
    public JFXDatePicker iptDataEntrega;
    @FXML
    public Label lblCBEntregaProgramada;
    @FXML
    public TextArea iptObservacao;
    @FXML
    private Button btnRecado;

    @FXML
    private Button btnMenuCombo;
    @FXML
    public VBox content;
    @FXML
    private Button btnLocalizarConta;
    @FXML
    private AnchorPane conteudoVBOX;
    @FXML
    private Tab tabHistorico;
    @FXML
    private Button btnPagarEmDinheiro;
    @FXML
    public Region region;
    @FXML
    public Button btnAlterarCadastro;
    @FXML
    private MenuButton btnMenuAcessosRapidos;
    @FXML
    private Label lblVencto;
    @FXML
    private DatePicker iptDtVencimento;
    @FXML
    public TextField iptAcrescimo;
    @FXML
    public TextField iptDesconto;
    @FXML
    public TextField iptDescontoCliente;
    @FXML
    private Button btnCupomFicha;
    @FXML
    private JFXRadioButton ckbEntrega;
    @FXML
    private JFXRadioButton ckbRetirada;
    @FXML
    public AnchorPane teclado;
    @FXML
    private JFXTextField iptValorTroco;
    @FXML
    public JFXTextField iptTipoLogradouro;
    @FXML
    public JFXTextField iptPagamentoTipoLogradouro;
    @FXML
    private AnchorPane progress;
    @FXML
    private AnchorPane conteudoPagamento;
    @FXML
    private JFXButton btnCancelarPedidoPagamento;
    @FXML
    private ProgressIndicator pgBalcao;
    @FXML
    private BorderPane borderBalcao;
    @FXML
    private Label lblRecebimentoBalcao;

    @FXML
    public JFXButton btnPesquisarCliente;
    @FXML
    public JFXButton btnNovoCliente;
    @FXML
    public JFXButton btnConfirmarTelefone;
    @FXML
    public Label lblCreditoDisponivel;
    @FXML
    public TextArea txtCreditoCliente;
    @FXML
    public TableView<Pedido> tblReaproveitar;
    @FXML
    public TableColumn<Pedido, JFXButton> colReaproveitar;
    @FXML
    private VBox vBoxLabels;
    @FXML
    public HBox gridTaxaEntrega;
    @FXML
    public HBox cbEntregaProgramadaC;
    @FXML
    public TextField iptAcrescimoPercentual;
    @FXML
    public JFXTextField iptDataProgramada;
    Boolean isRunning = false;
    List<Pedido_recebimento> anotherRecebimentos = new ArrayList<>();

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("INIT");
        // Set before anything else so the identifier exists even if a later step of initialize
        // throws.
        ID = UUID.randomUUID().toString();
        panel.setFocusTraversable(false);
        // Semi-transparent dark overlay; it stays hidden until a modal is open, and the
        // quick-payment action shows it only while its dialog is up.
        region.setStyle("-fx-background-color: #00000099;");
        region.setVisible(false);
        // init runs first because startComponents and the quick-payment items rely on
        // SessaoController.formasRapidas, which init loads when it is still null.
        init();
        startComponents();
        criaEventosKeys();
        MaskFieldUtil.maxField(iptLogradouro, 100);
        MaskFieldUtil.maxField(iptReferencia, 100);
        MaskFieldUtil.maxField(iptComplemento, 100);

        // All four services use the same Conexao.getSql2oHomologacao() connection source.
        mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
        pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
        pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
        pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());

        // The account-lookup shortcut is dropped in the homologation system type and when the
        // company lacks dados_seguros_balcao.
        if (SessaoController.tipoSistema.equals("Homologação") || !SessaoController.empresaLogada.getDados_seguros_balcao()) {
            gridAtalhos.getChildren().removeAll(btnLocalizarConta);
        }

        if(!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha()){
            gridAtalhos.getChildren().remove(btnCupomFicha);
        }

        // An empty shortcut bar is taken out of the layout; otherwise it goes back at index 2,
        // which assumes content already holds at least two children.
        if(gridAtalhos.getChildren().isEmpty()){
            content.getChildren().remove(gridAtalhos);
        }else{
            if(!content.getChildren().contains(gridAtalhos)) {
                content.getChildren().add(2, gridAtalhos);
            }
        }

        // Cleared so that a closing screen opened later does not point at a controller from an
        // earlier load; the quick-payment action sets it again just before opening.
        FechamentoContaController.balcaoController = null;

        // Guards the setTipo_pedido calls below; a repeated null check in the delivery branch has
        // no further effect because this one already ran.
        if (pedidoCorrente == null) {
            pedidoCorrente = new Pedido();
        }
        // Counter mode shows only the order tab (plus history when the access allows it) and needs
        // no client, delivery or payment tab.
        if (tipo.equals("balcao")) {
            AppControllerController.balcaoController = this;
            pane.getTabs().remove(tabCliente);
            pane.getTabs().remove(tabEntrega);
            pane.getTabs().remove(tabPagamento);

            if(!SessaoController.acessoCorrente.getVisualiza_historico_balcao()) {
                pane.getTabs().remove(tabHistorico);
            }
            tabPedido.setDisable(false);
            pane.getSelectionModel().select(tabPedido);
            gridBotoesPedido.getChildren().removeAll(btnFinalizarPedido);
            pedidoCorrente.setTipo_pedido("B");
            Platform.runLater(() -> iptPesquisarProduto.requestFocus());
        } else {
            // Delivery mode starts on the client tab with payment disabled; the order is tagged
            // "D" here and again in init.
            AppControllerController.DeliveryController = this;
            pane.getTabs().remove(tabHistorico);
            SessaoController.tipoPedido = "D";
            tabPedido.setText("PEDIDO");
            if (deliveryView == null) {
                deliveryView = new DeliveryView(this);
            }
            gridBotoesPedido.getChildren().remove(btnPagarEmDinheiro);
            gridBotoesPedido.getChildren().remove(btnMenuAcessosRapidos);
            gridBotoesPedido.getChildren().removeAll(btnNovoPedido, cancelar);
            if (pedidoCorrente == null) {
                pedidoCorrente = new Pedido();
            }
            pedidoCorrente.setTipo_pedido("D");
            Platform.runLater(() -> iptTelefone.requestFocus());
            pane.getSelectionModel().select(tabCliente);
            tabPagamento.setDisable(true);
            validarCadastrosClientes();
            // Deferred so the listener is attached after FXML initialization completes; while
            // entrega programada is unchecked its label stays disabled.
            Platform.runLater(() -> {
                cbEntregaProgramada.selectedProperty().addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> {
                    if (!newValue) {
                        Modulo.disableNode(lblCBEntregaProgramada);
                    } else {
                        Modulo.disableNodes(false, lblCBEntregaProgramada);
                    }
                });
            });
        }
        // The delivery fee row appears only for delivery orders and is re-inserted at index 1 when
        // missing, so switching modes does not add it twice.
        if(pedidoCorrente.getTipo_pedido().equals("B")){
            vBoxLabels.getChildren().remove(gridTaxaEntrega);
        }else{
            if(!vBoxLabels.getChildren().contains(gridTaxaEntrega)) {
                vBoxLabels.getChildren().add(1, gridTaxaEntrega);
            }
        }
        // Retail mode shows the retail bar instead of the shortcut bar; this runs last, so it can
        // take out a shortcut bar that was just put back above.
        if(SessaoController.varejo){
            content.getChildren().remove(gridAtalhos);
        }else{
            content.getChildren().remove(gridVarejo);
        }
    }

    /**
     * Runs only when dados_seguros is on and both logged companies share the same trade name. If
     * mydata.cliente has more rows than chef.cliente, the chef client, phone, neighbourhood and
     * region tables are wiped and copied in full from mydata.
     */
    public void validarCadastrosClientes(){
        if(SessaoController.empresaLogada.getDados_seguros() && SessaoController.empresaLogada.getNome_fantasia().equals(SessaoController.empresa2Logada.getNome_fantasia())){
            try{
                Integer qnt = SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(id_cliente) from chef.cliente");
                Integer qntm = SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(id_cliente) from mydata.cliente");

                // Compares row counts only, so with equal counts a mismatch in content is not
                // detected; a null count would throw on unboxing and fall into the catch.
                if(qntm > qnt){
                    SessaoController.windowsMensagens.warn("Atenção!!!","O sistema detectou uma diferença no cadastro de clientes!\n" +
                            "O sistema irá organizálos. Aguarde....");
                    List<String> comandos = new ArrayList<>();
                    // Key checks are turned off so the deletes and inserts can run in any order
                    // despite links between the tables; the last command turns them back on.
                    comandos.add("set foreign_key_checks = 0;");
                    comandos.add("delete from chef.telefone;");
                    comandos.add("delete from chef.cliente;");
                    comandos.add("delete from chef.bairro;");
                    comandos.add("delete from chef.regiao;");
                    comandos.add("delete from chef.regiao_bairro;");
                    comandos.add("insert into chef.cliente  select * from mydata.cliente;");
                    comandos.add("insert into chef.telefone  select * from mydata.telefone;");
                    comandos.add("insert into chef.bairro  select * from mydata.bairro;");
                    comandos.add("insert into chef.regiao  select * from mydata.regiao;");
                    comandos.add("insert into chef.regiao_bairro  select * from mydata.regiao_bairro;");
                    comandos.add("set foreign_key_checks = 1;");
                    SessaoController.defaultDao.clienteService.execute(comandos);
                    SessaoController.windowsMensagens.info("Informação!!!","O sistema organizou todos os cadastros!!!");
                }

            }catch (Exception e){
                SessaoController.windowsMensagens.error("Atenção!!!","O sistema não conseguiu organizar os cadastros!\n" +
                        "Entre em contato com o suporte Exemplo!");
            }
        }

    }

    /**
     * Builds the quick-payment menu from SessaoController.formasRapidas, applies field masks,
     * hides modules that are not enabled and locks surcharge and discount fields that need a
     * password.
     */
    public void startComponents() {
        // Throws NullPointerException if formasRapidas is null, which is why init must run first.
        if(SessaoController.formasRapidas.isEmpty()){
            gridBotoesPedido.getChildren().remove(btnMenuAcessosRapidos);
        }

        // Cleared before filling so a repeated call does not add duplicate menu items.
        btnMenuAcessosRapidos.getItems().clear();

        for(Forma_quitacao forma : SessaoController.formasRapidas){
            // Only payment forms with a non-null shortcut get a menu item; an empty shortcut still
            // gets an item, just without the shortcut label.
            if(forma.getAtalho() != null) {
                HBox box = new HBox();
                HBox box2 = new HBox();
                HBox box3 = new HBox();
                Label descricao = new Label(forma.getDescricao().toUpperCase());
                descricao.setStyle("-fx-text-fill:white; -fx-font-size:15px;");
                box2.getChildren().add(descricao);

                if(forma != null && forma.getAtalho() != null && !forma.getAtalho().isEmpty()) {
                    Label atalho = new Label(forma.getAtalho());
                    atalho.setStyle("-fx-text-fill:white; -fx-font-size:12px; -fx-font-weight: bold;");
                    box3.getChildren().add(atalho);
                }
                box2.setAlignment(Pos.BOTTOM_LEFT);
                box3.setAlignment(Pos.TOP_RIGHT);
                box.getChildren().addAll(box2, box3);
                box.setStyle("-fx-background-color:  #4CAF50; -fx-pref-width: 162px;");

                MenuItem item = new MenuItem("", box);
                item.setStyle("-fx-background-color:  #4CAF50; -fx-pref-width: 162px;");
                item.setOnAction(event -> {
                    try {
                        Mesa m = null;

                        // A missing order or one whose total is exactly 0 is rejected before any
                        // dialog or transaction starts.
                        if(pedidoCorrente == null || Utilitarios.valorTotalPedido(pedidoCorrente) == 0d){
                            MetreMessage.dialogAlert("Informe ao menos um produto!",region, item.getParentPopup().getScene().getWindow());
                            return;
                        }

                        Boolean fiscal = true;
                        Boolean teclado = false;
                        FXMLLoader loader = new FXMLLoader();

                        // A non-fiscal terminal always uses the plain closing screen with
                        // fiscal=false; a fiscal payment form with pbm_fiscal first asks for the
                        // fiscal password.
                        if (!SessaoController.parametrosLocais.getFiscal()) {
                            fiscal = false;
                            loader = new FXMLLoader(MainApp.class.getResource("/fxml/FechamentoConta.fxml"));
                        } else {
                            if (forma == null) {
                                throw new Exception("Erro ao fazer fechamento de pedido");
                            }
                            if (forma.getFiscal()) {
                                if(SessaoController.parametrosLocais.getPbm_fiscal()) {
                                    loader = new FXMLLoader(MainApp.class.getResource("/fxml/ConfirmaSenhaFiscal.fxml"));
                                }else{
                                    loader = new FXMLLoader(MainApp.class.getResource("/fxml/FechamentoConta.fxml"));
                                    if (SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getTeclado_fiscal()) {
                                        teclado = true;
                                    }
                                }
                            } else {
                                loader = new FXMLLoader(MainApp.class.getResource("/fxml/FechamentoConta.fxml"));
                                if (SessaoController.usuarioCorrente != null && SessaoController.usuarioCorrente.getTeclado_fiscal()) {
                                    teclado = true;
                                }
                            }
                        }



                        FechamentoContaController.fechamentoCorrente = new FechamentoContaController(forma, m, "balcao", pedidoService, mesaService,
                                null, null, pedidoCorrente,fiscal,teclado);


                        loader.setController(FechamentoContaController.fechamentoCorrente);


                        // The transaction starts before the ECF status check and loader.load(); if
                        // either throws, the catch only reports the message.
                        pedidoRecebimentoService.startTransaction();

                        ECFController.verifyStatusECF(null, region, item.getParentPopup().getScene().getWindow());

                        // Set before ataulizarDadosPedidoCorrente and before the FXML load so the
                        // closing screen can reach this controller.
                        FechamentoContaController.balcaoController = PedidoBalcaoController.this;
                        FechamentoContaController.fechamentoCorrente.ataulizarDadosPedidoCorrente();


                        Parent modal = null;

                        modal = loader.load();

                        Scene scene = new Scene(modal);
                        Stage stage = new Stage();
                        region.setVisible(true);
                        stage.initOwner(MainApp.windowPrincipal);
                        stage.setScene(scene);
                        stage.initModality(Modality.APPLICATION_MODAL);
                        // The size limits follow the fiscal terminal flag, giving 512x894 when
                        // fiscal and 496x964 otherwise.
                        stage.setMaxHeight(SessaoController.parametrosLocais.getFiscal() ? 512.0d : 496d);
                        stage.setMaxWidth(SessaoController.parametrosLocais.getFiscal() ? 894.0d : 964d);

                        // Blocks until the modal closes; the overlay is hidden only on the normal
                        // path, so an exception after region.setVisible(true) leaves it visible.
                        stage.showAndWait();
                        region.setVisible(false);
                    } catch (Exception e) {
                        MetreMessage.processException(e.getMessage(),region, item.getParentPopup().getScene().getWindow());
                    }
                });

                item.setStyle("-fx-font-size:15px; -fx-padding:0px; -fx-border-color:transparent; -fx-background-color: #4CAF50;");
                btnMenuAcessosRapidos.getItems().add(item);
            }
        }


        MaskFieldUtil.monetaryField(iptPagamentoTrocoPara);
        MaskFieldUtil.monetaryField(iptValorTroco);
        MaskFieldUtil.foneField(iptPagamentoTelefone);
        if (!SessaoController.parametrosLocais.getPizzaria() || !SessaoController.parametroEmpresaLogado.getTrabalha_pizzaria()) {
            gridAtalhos.getChildren().remove(btnToPizza);
        }
        if (!SessaoController.parametrosLocais.getCombo() || !SessaoController.parametroEmpresaLogado.getTrabalha_combo()) {
            gridAtalhos.getChildren().remove(btnMenuCombo);
        }
        pane.setFocusTraversable(false);
        try {
            // The placeholder view is loaded once; a missing resource throws NullPointerException
            // from requireNonNull, which this IOException catch does not handle.
            tblPedido.setPlaceholder(FXMLLoader.load(Objects.requireNonNull(MainApp.class.getResource("/fxml/EmptyTableFXML.fxml"))));
        } catch (IOException ex) {
            Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
        }
        if(SessaoController.parametroEmpresaLogado.getRequer_senha_acrescimo_delivery()){
            iptAcrescimo.setEditable(false);
            iptAcrescimoPercentual.setEditable(false);
        }
        if(SessaoController.parametroEmpresaLogado.getRequer_senha_desconto_delivery()){
            iptDesconto.setEditable(false);
            iptDescontoPercentual.setEditable(false);
        }
        createListeners();
    }

    /**
     * Loads the quick-payment forms only when they are still null, so an empty list is kept and
     * never loaded again.
     */
    public void init() {
        if(SessaoController.formasRapidas == null){
            SessaoController.formasRapidas = SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where usado_ECF = 1 and recebe_rapido = 1",new Forma_quitacao());
        }
        if (balcaoView == null) {
            balcaoView = new BalcaoView(PedidoBalcaoController.this);
        }
        quadroProdutos.setFocusTraversable(false);
        // Deferred so the open-order check or order loading runs after the scene is built, and can
        // use getScene() in dialogs.
        Platform.runLater(() -> {
            if (!alterando) {
                checarPedidoBalcaoAberto();
            } else {
                carregarPedidoAlterando();
            }

            // Any exception while reading the id, such as a null pedidoCorrente, is treated the
            // same as a missing id.
            boolean isNull = true;
            try {
                if (pedidoCorrente.getId_pedido() != null) {
                    isNull = false;
                }
            } catch (Exception e) {
                isNull = true;
            }

            // With no saved order, a fresh one is bound to the session's temporary table; with a
            // saved order that has items, each item is redrawn in the view, except when an order
            // is being edited.
            if (isNull) {
                pedidoCorrente = new Pedido();
                System.out.println("TIPO PEDIDO " + tipo);
                pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            } else if (pedidoCorrente.getPedidoItemList() != null && !pedidoCorrente.getPedidoItemList().isEmpty() && !alterando) {
                    for (Pedido_item pi : pedidoCorrente.getPedidoItemList()) {
                        balcaoView.criarPedidoBalcao(pi);
                    }
                }

            // The module is chosen from the static tipo, not from pedidoCorrente's type, and both
            // branches set the order type again.
            if (!tipo.equals("balcao")) {
                System.out.println("DELIVERY");
                SessaoController.moduloCorrente = ModuloCorrente.DELIVERY;
                pane.getSelectionModel().select(tabCliente);
                tabPagamento.setDisable(true);
                limparComponentsDelivery();
                btnPedir.setDisable(true);
                Platform.runLater(() -> iptTelefone.requestFocus());
                pedidoCorrente.setTipo_pedido("D");
                ativaComunicacaoBina();
            } else {
                System.out.println("BALCAO");
                SessaoController.moduloCorrente = ModuloCorrente.BALCAO;
                SessaoController.regionBalcao = region;
                tabPedido.setDisable(false);
                Platform.runLater(() -> iptPesquisarProduto.requestFocus());
                pedidoCorrente.setTipo_pedido("B");
                // In retail mode an open cash register is required; without one the screen jumps
                // to the register and the button reads "Abrir Caixa".
                if (SessaoController.varejo && (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null)) {
                    try {
                        MetreMessage.dialogAlert("Faça a abertura do caixa!", region, iptQntProduto.getScene().getWindow());
                        Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lblCaixaBtn.setText("Abrir Caixa");
                } else {
                    lblCaixaBtn.setText(SessaoController.usuarioCorrente.getUsuario());
                }
                if(SessaoController.varejo){
                    cancelar.setVisible(false);
                }
            }
        });
    }

}
