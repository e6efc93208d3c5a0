/*
 * Drives the counter (balcão) and delivery order screens from one JavaFX controller, and
 * initialize switches layout and behavior on the static tipo. The order being built lives in the
 * static pedidoCorrente. BalcaoView and DeliveryView receive this controller and edit the same
 * order, tables and lists. The delivery path runs client tab, Pedir, pedido tab,
 * pagarPedidoDelivery, then confirmarPedidoDelivery, which saves and prints on a worker thread.
 * The counter path runs pagamentoPedidoBalcao into parapedidoBalcao and toReceber, or one of the
 * quick cash receipts. Production printing groups items by printer destination and the configured
 * mode, and field listeners keep the totals in pedidoCorrente in step with the payment tab.
 */
package com.obdanix.controller;

import com.google.gson.reflect.TypeToken;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.enums.ModuloCorrente;
import com.rallato.integracao.IntegracaoAPI;
import com.rallato.integracao.IntegracaoPopPedidosService;
import com.rallato.integracao.ESincronizacao;
import com.rallato.rules.RulesUtil;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Estado;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.app.MainApp;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.external.ConsultaPorEnderecoController;
import com.obdanix.controller.external.ClienteEditarController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.TelefoneUtils;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.paf.util.BinaUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.Pedido_Impressao;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.view.BalcaoView;
import com.obdanix.view.DeliveryView;
import com.obdanix.view.FichaTecnicaView;
import com.obdanix.dao.PedidoDao;
import com.vdurmont.emoji.EmojiParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javax.swing.JOptionPane;
import org.sql2o.Sql2oException;

public class PedidoBalcaoController implements Initializable {

    /**
     * Regenerated with a random UUID on every initialize; since it is static, it holds the value
     * from the most recently initialized instance unless other code sets it.
     */
    public static String ID;
    /**
     * Any value other than "balcao" sends every check in this class down the delivery branch;
     * novo, resetComponentsDelivery, CancelarPedidoDelivery and receberRapido also overwrite it.
     */
    public static String tipo = "balcao"; // Recebe o tipo de pedido que o usuário acessou (delivery ou balcão);
    public DeliveryView deliveryView;
    public BalcaoView balcaoView;
    LoadingController lc = null;
    public static Thread th;
    /**
     * Caller-id listener thread. ativaComunicacaoBina creates it once and on later calls only
     * resumes it. interrompeThreadBina suspends it rather than ending it.
     */
    private Thread threadBina;
    /**
     * Polling thread for API integrations, created by ativarIntegracoes and suspended by
     * interrompeThreadIntegracoes.
     */
    private Thread threadIntegracoes;
    /**
     * The order on screen, shared statically with the views and with the controllers that receive
     * back-references from this class. Many methods replace this object instead of editing it:
     * insert results, getByID reloads and new Pedido() all do so. Code must therefore re-read this
     * field after such calls rather than keep an old reference.
     */
    public static Pedido pedidoCorrente;
    /**
     * These four maps are built in initialize on the homologação connection, separate from
     * SessaoController.defaultDao. localizarConta reads through three of them.
     */
    SqlMap<Mesa> mesaService = null;
    SqlMap<Pedido> pedidoService = null;
    SqlMap<Pedido_recebimento> pedidoRecebimentoService = null;
    SqlMap<Pedido_item> pedidoItemService = null;
    int existes = 0;
    public GridPane panel = new GridPane();
    /**
     * When true, the deferred block in init loads the order numbered pedidoAlterando instead of
     * looking for a pending counter order. carregarPedidoAlterando resets it to false.
     */
    public Boolean alterando = false;
    public Integer pedidoAlterando = null;
    public Boolean alterandoDelivery = false; //Verifica se estou alterando um pedido no delivery;
    /**
     * Copy of a delivery order as it was before editing. Pedir, finalizarPedidoRetirada and
     * AuditarAlteracaoPedidoDelivery compare it with pedidoCorrente to write entries into
     * historicoAlteracaoDelivery.
     */
    public static Pedido pedidoSemAtelracao;
    /**
     * Blocks a second confirmarPedidoDelivery while one is running. Each exit path of that method
     * sets it back to false, either directly or through its finally block.
     */
    private boolean spamming = false;
    /**
     * Change log for the delivery order being edited, one message per line.
     * auditoriaSegurancaEmAlteracao stores it in an Auditoria record and then empties it.
     */
    public static String historicoAlteracaoDelivery = "";
    /**
     * Gson target type that turns the JSON in a combo item's sabores_pizza field into its list of
     * sub-items for printing.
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

    // ATRIBUTOS COMUNS COM O DELIVERY
    @FXML
    public TabPane pane;

    //----------------------- Aba 1 ------------------------------------------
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


    //----------------------- Aba 2 ------------------------------------------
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

    //----------------------- Aba 3 ------------------------------------------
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

    //-----------------------------------------------------------------------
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
    /**
     * Guard for receberRapido. It is set before the worker thread starts and cleared when stock
     * validation fails or in the worker's finally block, so quick receipts cannot overlap.
     */
    Boolean isRunning = false;
    /**
     * Receipts already recorded for an order found by localizarConta. parapedidoBalcao re-points
     * them to the newly inserted order id and then empties the list.
     */
    List<Pedido_recebimento> anotherRecebimentos = new ArrayList<>();

    /**
     * The order of calls matters. init loads SessaoController.formasRapidas synchronously before
     * startComponents builds the quick-payment menu from it. Most of init's work is deferred with
     * Platform.runLater, so it runs after the tab layout below has been settled.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        System.out.println("INIT");
        ID = UUID.randomUUID().toString();
        panel.setFocusTraversable(false);
        // Semi-transparent overlay handed to dialogs and child windows as their backdrop; it stays
        // hidden until one of them shows it.
        region.setStyle("-fx-background-color: #00000099;");
        region.setVisible(false);
        init();
        startComponents();
        criaEventosKeys();
        MaskFieldUtil.maxField(iptLogradouro, 100);
        MaskFieldUtil.maxField(iptReferencia, 100);
        MaskFieldUtil.maxField(iptComplemento, 100);

        // These services bind to the homologação connection instead of the default DAO used almost
        // everywhere else in this class.
        mesaService = new SqlMap<>(new Mesa(), Conexao.getSql2oHomologacao());
        pedidoService = new SqlMap<>(new Pedido(), Conexao.getSql2oHomologacao());
        pedidoRecebimentoService = new SqlMap<>(new Pedido_recebimento(), Conexao.getSql2oHomologacao());
        pedidoItemService = new SqlMap<>(new Pedido_item(), Conexao.getSql2oHomologacao());

        // The locate-account shortcut is dropped in homologação mode or when the company does not
        // use dados_seguros_balcao.
        if (SessaoController.tipoSistema.equals("Homologação") || !SessaoController.empresaLogada.getDados_seguros_balcao()) {
            gridAtalhos.getChildren().removeAll(btnLocalizarConta);
        }

        if(!SessaoController.parametrosLocais.getFicha() || !SessaoController.parametroEmpresaLogado.getModulo_ficha()){
            gridAtalhos.getChildren().remove(btnCupomFicha);
        }

        // An empty shortcut bar is removed entirely. Otherwise it is put back at index 2 of
        // content if an earlier pass removed it, which needs content to already hold at least two
        // children.
        if(gridAtalhos.getChildren().isEmpty()){
            content.getChildren().remove(gridAtalhos);
        }else{
            if(!content.getChildren().contains(gridAtalhos)) {
                content.getChildren().add(2, gridAtalhos);
            }
        }

        // Cleared here; toReceber and parapedidoBalcao set it to this controller again right
        // before the checkout screen opens.
        FechamentoContaController.balcaoController = null;

        if (pedidoCorrente == null) {
            pedidoCorrente = new Pedido();
        }
        // Counter mode keeps only the pedido tab, plus histórico when the user may see it. The
        // client, delivery and payment tabs belong to the delivery flow.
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
            // Counter orders are paid through btnPagar or the quick-payment shortcuts, so the
            // delivery finalize button is removed.
            gridBotoesPedido.getChildren().removeAll(btnFinalizarPedido);
            pedidoCorrente.setTipo_pedido("B");
            // Deferred so focus is requested once the scene is actually on screen.
            Platform.runLater(() -> iptPesquisarProduto.requestFocus());
        } else {
            AppControllerController.DeliveryController = this;
            pane.getTabs().remove(tabHistorico);
            SessaoController.tipoPedido = "D";
            tabPedido.setText("PEDIDO");
            // Created once per controller. DeliveryView receives this instance and operates
            // directly on its fields.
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
            // Runs every time the delivery screen opens, so the client-table comparison and
            // possible resync happen before any phone lookup.
            validarCadastrosClientes();
            // Deferred so the listener is attached after FXML initialization completes; while
            // entrega programada is unchecked its date input stays disabled.
            Platform.runLater(() -> {
                cbEntregaProgramada.selectedProperty().addListener((ChangeListener<? super Boolean>) (observable, oldValue, newValue) -> aoAlterarInputDataProg(observable, oldValue, newValue));
            });
        }
        // The delivery-fee row belongs only to delivery orders and is re-inserted at index 1 of
        // vBoxLabels when it is missing.
        if(pedidoCorrente.getTipo_pedido().equals("B")){
            vBoxLabels.getChildren().remove(gridTaxaEntrega);
        }else{
            if(!vBoxLabels.getChildren().contains(gridTaxaEntrega)) {
                vBoxLabels.getChildren().add(1, gridTaxaEntrega);
            }
        }
        // Retail (varejo) mode uses gridVarejo in place of the shortcut bar; every other mode
        // drops gridVarejo.
        if(SessaoController.varejo){
            content.getChildren().remove(gridAtalhos);
        }else{
            content.getChildren().remove(gridVarejo);
        }
    }

    /**
     * Runs only when the company uses dados_seguros and both logged companies share the same
     * fantasy name. If the mydata schema holds more clients than chef, the chef client, phone,
     * bairro and region tables are emptied and refilled from mydata. For example, 120 in chef
     * against 125 in mydata triggers the copy, while equal counts or fewer in mydata do nothing.
     * Any exception ends in an error notice and is not rethrown.
     */
    public void validarCadastrosClientes(){
        if(SessaoController.empresaLogada.getDados_seguros() && SessaoController.empresaLogada.getNome_fantasia().equals(SessaoController.empresa2Logada.getNome_fantasia())){
            try{
                Integer qnt = SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(id_cliente) from chef.cliente");
                Integer qntm = SessaoController.defaultDao.clienteService.CustomQueryInteger("select count(id_cliente) from mydata.cliente");

                if(qntm > qnt){
                    SessaoController.windowsMensagens.warn("Atenção!!!","O sistema detectou uma diferença no cadastro de clientes!\n" +
                            "O sistema irá organizálos. Aguarde....");
                    // Foreign key checks are turned off first so parent and child tables can be
                    // emptied and refilled in any order; the last command turns them back on.
                    List<String> comandos = new ArrayList<>();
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
     * Builds the quick-payment menu, applies the field masks and hides features that the local and
     * company parameters do not enable. It ends by attaching the change listeners through
     * createListeners, which adds the delivery-only ones depending on tipo.
     */
    public void startComponents() {
        // formasRapidas is loaded by init, which initialize calls first. An empty list removes the
        // quick-payment button.
        if(SessaoController.formasRapidas.isEmpty()){
            gridBotoesPedido.getChildren().remove(btnMenuAcessosRapidos);
        }

        // Cleared so that a repeated call does not duplicate menu entries.
        btnMenuAcessosRapidos.getItems().clear();

        for(Forma_quitacao forma : SessaoController.formasRapidas){
            // Forms without a shortcut get no menu entry. Each entry shows the description
            // bottom-left and the shortcut top-right, and its action goes through
            // aoSelecionarFormaRapida.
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
                item.setOnAction(event -> aoSelecionarFormaRapida(forma, event));

                // This style replaces the one set a few lines above, because setStyle overwrites
                // rather than merges.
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
            // Empty-table placeholder loaded from FXML. A load failure is only logged, and the
            // table keeps its default placeholder.
            tblPedido.setPlaceholder(FXMLLoader.load(Objects.requireNonNull(MainApp.class.getResource("/fxml/EmptyTableFXML.fxml"))));
        } catch (IOException ex) {
            Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // When the company requires a manager password, these fields start read-only;
        // liberaAcrescimo or liberaDesconto unlocks them after a valid password.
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
     * Loads the quick-payment forms (usado_ECF = 1 and recebe_rapido = 1) only while the session
     * list is null, and makes sure balcaoView exists. It then defers the order setup to the FX
     * queue. CancelarPedidoDelivery and receberRapido call it again to repeat that setup.
     */
    public void init() {
        if(SessaoController.formasRapidas == null){
            SessaoController.formasRapidas = SessaoController.defaultDao.formasQuitacaoService.customSelect("select * from forma_quitacao where usado_ECF = 1 and recebe_rapido = 1",new Forma_quitacao());
        }
        if (balcaoView == null) {
            balcaoView = new BalcaoView(PedidoBalcaoController.this);
        }
        quadroProdutos.setFocusTraversable(false);
        // The deferred block loads the order to show, falls back to a blank order tied to the
        // temporary table, and replays loaded items into the view. It also sets the module, tabs
        // and focus for the current tipo.
        Platform.runLater(() -> {
            if (!alterando) {
                checarPedidoBalcaoAberto();
            } else {
                carregarPedidoAlterando();
            }

            // Any exception here, such as a null pedidoCorrente, counts the same as a missing id.
            boolean isNull = true;
            try {
                if (pedidoCorrente.getId_pedido() != null) {
                    isNull = false;
                }
            } catch (Exception e) {
                isNull = true;
            }

            if (isNull) {
                pedidoCorrente = new Pedido();
                System.out.println("TIPO PEDIDO " + tipo);
                pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            } else if (pedidoCorrente.getPedidoItemList() != null && !pedidoCorrente.getPedidoItemList().isEmpty() && !alterando) {
                    for (Pedido_item pi : pedidoCorrente.getPedidoItemList()) {
                        balcaoView.criarPedidoBalcao(pi);
                    }
                }

            // Delivery path: clears the client form, disables btnPedir, and starts or resumes the
            // caller-id listener.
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
                // In retail mode without an open cash register, the user is sent to the caixa
                // screen and the button label prompts to open it. Otherwise the label shows the
                // logged user.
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


    /**
     * Looks for counter orders still open on this terminal and company. If any exist, it warns
     * with the count ("Existe 2 ..." for two) and loads the first row returned, with its items.
     * The query has no ORDER BY, so the database decides which row comes first. itensPedido is
     * reset so init's loop can rebuild it from the loaded items.
     */
    public void checarPedidoBalcaoAberto() {
        if (tipo.equals("balcao")) {

            List<Pedido> pedidosAbertos = (List<Pedido>) SessaoController.defaultDao.pedidoService.customSelect(""
                    + "select * from pedido " +
                    " where tipo_pedido = 'B' and situcao = 'Aberto' and terminal = " + SessaoController.parametrosLocais.getTerminal() + " and id_empresa =" + SessaoController.empresaLogada.getId_empresa(), new Pedido());

            if (pedidosAbertos.size() > 0) {
                try {
                    Mensagem.mensagemAlerta("Existe " + pedidosAbertos.size() + " pedido balcão pendente!\nO sistema irá carregá-lo, caso não o deseje cancele-o.", region);
                    pedidoCorrente = pedidosAbertos.get(0);
                    pedidoCorrente.setPedidoItemList(
                            (List<Pedido_item>) SessaoController.defaultDao.pedidoItemService.customSelect(""
                                    + "select * from pedido_item where id_pedido =" + pedidoCorrente.getId_pedido(), new Pedido_item()));

                    balcaoView.itensPedido = FXCollections.observableArrayList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the order numbered pedidoAlterando with its items and recomputes the totals. It then
     * clears both editing flags so the next init goes back to checking for pending counter orders.
     */
    public void carregarPedidoAlterando() {
        pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoAlterando, new Pedido());

        try {
            pedidoCorrente.setPedidoItemList(
                    (List<Pedido_item>) SessaoController.defaultDao.pedidoItemService.customSelect(""
                            + "select * from pedido_item where id_pedido =" + pedidoCorrente.getId_pedido(), new Pedido_item()));

            balcaoView.calcularTotalPedido();
            System.out.println("VEIO " + tblPedido.getItems().size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        pedidoAlterando = null;
        alterando = false;
    }



    //----------------------------------------- Aba 1 --------------------------------------------//
    @FXML
    public void buscarTelefone(KeyEvent event) {
        // Only ENTER triggers the lookup. The phone is formatted first, so DeliveryView searches
        // the formatted text.
        if (event.getCode() == KeyCode.ENTER) {
            TelefoneUtils.formatFoneNumber(iptTelefone);
            deliveryView.buscarTelefoneView();
        }

    }

    @FXML
    public void buscarClientePorTabela(ActionEvent event) {
        // Static back-reference so the client window can hand its choice back to this controller.
        // The pizza, combo, recado, product-search and edit windows below use the same hand-off.
        ClienteController.balcaoController = this;
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/ClienteFXML.fxml"), iptNumero.getScene().getWindow(), region);
    }


    @FXML
    public void selecionarCliente(MouseEvent event) {
        selecionaCliente();
    }

    public void selecionaCliente() {
        // With nothing selected the click is ignored.
        if (tblClientes.getSelectionModel().getSelectedItem() != null) {
            deliveryView.selecionarCliente(tblClientes.getSelectionModel().getSelectedItem());
        }
    }

    @FXML
    public void novoCliente(ActionEvent event) {
        CadastroClienteController.balcaoController = this;
        Modulo.novaJanelaAnchorUNDecorated(getClass().getResource("/fxml/CadastroClienteFXML.fxml"), btnBuscarEndereco.getScene().getWindow(), region, false);
    }

    @FXML
    public void onEnterCEP(KeyEvent event) {
        // The lookup runs only on ENTER with exactly nine characters, as in a masked CEP like
        // 12345-678. A null result from the lookup surfaces as a NullPointerException and is
        // reported as an incorrect CEP. The number is passed empty so the user types it, which is
        // why focus moves to iptNumero.
        if (event.getCode() == KeyCode.ENTER && iptCep.getText().length() == 9) {
            try {
                Map<String, String> map = deliveryView.pesquisarEnderecoPorCep(iptCep.getText());
                System.out.println("ALTERNADO " + alterandoDelivery);
                deliveryView.carregarDadosEndereco(map.get("logradouro"), "", map.get("bairro"), map.get("cidade"), map.get("uf"), map.get("complemento"),iptCep.getText(),map.get("tipo"));
                iptNumero.requestFocus();
            } catch (NullPointerException ex) {
                LogUtils.error(ex);
                MetreMessage.dialogAlert("O CEP informado não está correto. Verifique e tente novamente!", region, iptPesquisarProduto.getScene().getWindow());
            }
        }
    }

    @FXML
    public void pesquisarPorNomeDaRua(ActionEvent event) {
        ConsultaPorEnderecoController.pedidoBalcaoController = this;
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ConsultaPorEnderecoFXML.fxml"), iptNumero.getScene().getWindow());
    }

    @FXML
    public void sairDelivery(ActionEvent event) {
        // Leaving delivery drops the editing flag, locks the payment tab, suspends the caller-id
        // thread and returns to the home screen.
        alterandoDelivery = false;
        pane.getSelectionModel().select(tabCliente);
        tabPagamento.setDisable(true);
        SessaoController.regionBalcao = null;
        interrompeThreadBina();
        Modulo.toHome2();
        System.gc();
    }


    @FXML
    public void Pedir(ActionEvent event) {

        // Pedir validates the selected client and the address, may update the client's address
        // record, fills the order header and delivery fields, and moves to the pedido tab. The
        // total is the sum of item totals plus acréscimo plus the delivery fee, with no discount.
        // For items of 30,00 and 5,00, acréscimo 0 and fee 6,00, the total is 41,00.
        if (tblClientes.getSelectionModel().getSelectedItem() == null) {
            MetreMessage.dialogAlert("Selecione ao menos um cliente!", region, iptTelefone.getScene().getWindow());
            return;
        }

        // validarCampos returns true when something is missing, so true means stop here.
        if (validarCampos()) return;

        // This may write the client record to the database before the order itself is saved
        // anywhere.
        VerificarNovoEnderecoCliente();

        pedidoCorrente.setDt_abertura(new Date());
        pedidoCorrente.setId_cliente(tblClientes.getSelectionModel().getSelectedItem().getId_cliente());

        // When editing an order that has an origem, the stored name is kept instead of the
        // selected client's name.
        if (!alterandoDelivery) {
            pedidoCorrente.setNome(tblClientes.getSelectionModel().getSelectedItem().getNome());
        } else {
            if (pedidoCorrente.getOrigem() == null) {
                pedidoCorrente.setNome(tblClientes.getSelectionModel().getSelectedItem().getNome());
            }
        }

        pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedidoCorrente.setSitucao(PedidoStatus.Aberto.getStatus());
        pedidoCorrente.setNumero_pessoas(1);

        try {
            // If reading the logged user throws, the waiter's user id is used instead.
            pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        } catch (Exception ex) {
            ex.printStackTrace();
            pedidoCorrente.setId_usuario(SessaoController.garconCorrente.getId_usuario());
        }


        // These blocks keep positive values and turn zero or negative ones into ZERO; a discount
        // of -2 becomes 0.
        if (pedidoCorrente.getTotal_pedido().doubleValue() > 0)
            pedidoCorrente.setTotal_pedido(pedidoCorrente.getTotal_pedido());
        else pedidoCorrente.setTotal_pedido(BigDecimal.ZERO);


        if (pedidoCorrente.getDesconto().doubleValue() > 0) pedidoCorrente.setDesconto(pedidoCorrente.getDesconto());
        else pedidoCorrente.setDesconto(BigDecimal.ZERO);

        if (pedidoCorrente.getTaxa_entrega().doubleValue() > 0)
            pedidoCorrente.setTaxa_entrega(pedidoCorrente.getTaxa_entrega());
        else pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);


        if (pedidoCorrente.getValor_recebido().doubleValue() > 0)
            pedidoCorrente.setValor_recebido(pedidoCorrente.getValor_recebido());
        else pedidoCorrente.setValor_recebido(BigDecimal.ZERO);


        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setNumero_telefone(iptTelefone.getText());
        // A selected btnEntrega means pickup (retirada); validaRetirada relabels the button
        // "Retirada".
        pedidoCorrente.setRetirada(btnEntrega.isSelected());
        pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());

        if (pedidoCorrente.getForma_pagamento() != null) {
            cbPagamentoFormaRecebimento.setValue(pedidoCorrente.getForma_pagamento());
        }

        // Pickup orders carry no fee and skip the address copy.
        if (pedidoCorrente.getRetirada()) {
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
        } else {
            try {
                // Fee text that cannot be parsed becomes zero.
                pedidoCorrente.setTaxa_entrega(OUtils.moneyToBigDecimal(iptTaxa));
            } catch (NumberFormatException ex) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            }

            if (pedidoCorrente.getTaxa_entrega() == null) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            }

            pedidoCorrente.setCep_entrega(iptCep.getText());
            pedidoCorrente.setLogradouro_entrega(iptLogradouro.getText());
            pedidoCorrente.setNumero_entrega(iptNumero.getText());
            pedidoCorrente.setTipo_logradouro_entrega(iptTipoLogradouro.getText());
            pedidoCorrente.setBairro_entrega(iptBairro.getText());
            pedidoCorrente.setCidade_entrega(iptCidade.getText());
            pedidoCorrente.setComplemento_entrega(iptComplemento.getText());


            try {
                // Any exception while comparing, such as a null field in the snapshot, just skips
                // the history entry.
                if (alterandoDelivery) {
                    if (!pedidoSemAtelracao.getLogradouro_entrega().equalsIgnoreCase(pedidoCorrente.getLogradouro_entrega())
                            ||
                            !pedidoSemAtelracao.getNumero_entrega().equalsIgnoreCase(pedidoCorrente.getNumero_entrega())
                            ||
                            !pedidoSemAtelracao.getBairro_entrega().equalsIgnoreCase(pedidoCorrente.getBairro_entrega())
                            ||
                            !pedidoSemAtelracao.getComplemento_entrega().equalsIgnoreCase(pedidoCorrente.getComplemento_entrega())) {

                        String msg = "Alterou o endereço de entrega de \n" + pedidoSemAtelracao.getEnderecoEntrega() + " para \n" + pedidoCorrente.getEnderecoEntrega();

                        // New messages are appended after a newline; the first message starts the
                        // log.
                        historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : (historicoAlteracaoDelivery + "\n" + msg);
                    }
                }
            } catch (Exception ex) {

            }

            pedidoCorrente.setUf_entrega(iptUF.getText());
            pedidoCorrente.setDistancia(iptDistancia.getText());

            // The distance in metres is stored only when the field has text.
            if (iptDistanciaMetros.getText().length() > 0) {
                pedidoCorrente.setDistancia_entrega_metros(Integer.parseInt(iptDistanciaMetros.getText()));
            }

            pedidoCorrente.setPonto_referencia(iptReferencia.getText());
            pedidoCorrente.setObservacao(textObservacoes.getText());
        }

        System.out.println("IS RETIRADA " + pedidoCorrente.getRetirada());
        // The total is rebuilt from the table's items, not taken from the stored total.
        BigDecimal totalProdutos = tblPedido.getItems().stream().map(Pedido_item::getTotal).reduce(BigDecimal.ZERO, BigDecimal::add);
        pedidoCorrente.setTotal_pedido(totalProdutos.add(pedidoCorrente.getAcrescimo()).add(pedidoCorrente.getTaxa_entrega()));


        tabPedido.setText("PEDIDO");
        tabPedido.setDisable(false);

        // A client with no credit shows zero.
        lblCreditoDisponivel.setText(OUtils.formataParaMoeda(tblClientes.getSelectionModel().getSelectedItem().getCredito() == null ? BigDecimal.ZERO : tblClientes.getSelectionModel().getSelectedItem().getCredito()));

        lblTotalEntrega.setText(OUtils.formataParaMoeda(pedidoCorrente.getTaxa_entrega()));
        lblTotal.setText(OUtils.formataParaMoeda(pedidoCorrente.getTotal_pedido()));

        pane.getSelectionModel().select(tabPedido);
    }

    /**
     * Returns true at the first missing field, checked in this order: logradouro, número and
     * bairro (delivery only), then telefone (always). After an address alert, validarEndereco
     * offers to fill the address from the client record.
     */
    public boolean validarCampos() {

        if (!pedidoCorrente.getRetirada()) {
            if (iptLogradouro.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o logradouro!", region, iptLogradouro.getScene().getWindow());
                iptLogradouro.requestFocus();
                validarEndereco();
                return true;

            } else if (iptNumero.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o Número!", region, iptLogradouro.getScene().getWindow());
                iptNumero.requestFocus();
                validarEndereco();
                return true;

            } else if (iptBairro.getText().isEmpty()) {
                MetreMessage.dialogAlert("Informe o Bairro!", region, iptBairro.getScene().getWindow());
                iptBairro.requestFocus();
                validarEndereco();
                return true;
            }

        }


        if (iptTelefone.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe o Telefone!", region, iptLogradouro.getScene().getWindow());
            iptTelefone.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Offers the selected client's registered address only when that record has a logradouro.
     * Bairro, cidade and estado are looked up by id, and any that is missing fills as an empty
     * string.
     */
    private void validarEndereco() {

        if (tblClientes.getSelectionModel().getSelectedItem() != null && tblClientes.getSelectionModel().getSelectedItem().getLogradouro() != null) {
            if (MetreMessage.dialogConfirm("Atenção!", "Deseja usar o endereço do cadastro?", region, iptLogradouro.getScene().getWindow())) {
                try {
                    Cliente cliente = (Cliente) tblClientes.getSelectionModel().getSelectedItem();
                    Bairro bairro = SessaoController.defaultDao.bairroService.getByID(cliente.getId_bairro(), new Bairro());
                    Cidade cidade = SessaoController.defaultDao.cidadeService.getByID(cliente.getId_cidade(), new Cidade());
                    Estado estado = SessaoController.defaultDao.estadoService.getByID(cliente.getId_estado(), new Estado());

                    deliveryView.carregarDadosEndereco(cliente.getLogradouro().toUpperCase(), cliente.getNumero(), ((bairro != null) ? bairro.getNome() : ""), ((cidade != null) ? cidade.getNome() : ""), ((estado != null) ? estado.getUf() : ""), cliente.getComplemento(), cliente.getCep(), cliente.getTipo_logradouro());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("Cliente não possui endereço!");
                }
            }
        }
    }

    /**
     * Compares the typed address, reference and observation with the client record, ignoring case.
     * When any of them differs on a delivery order and the user confirms, the record is updated in
     * the default database, and also on the homologação connection when dados_seguros is set. A
     * null field in the record throws inside the inner try, which ends the check without
     * prompting.
     */
    private void VerificarNovoEnderecoCliente() {
        try {
            Cliente cliente = (Cliente) tblClientes.getSelectionModel().getSelectedItem();

            String logradouro = iptLogradouro.getText();
            String numero = iptNumero.getText();
            String cep = iptCep.getText();
            String referencia = iptReferencia.getText();
            String complemento = iptComplemento.getText();
            String observacao = textObservacoes.getText();

            try {
                if (!(cliente.getLogradouro().equalsIgnoreCase(logradouro) && cliente.getObservacao().equalsIgnoreCase(observacao)
                        && cliente.getNumero().equalsIgnoreCase(numero)
                        && cliente.getComplemento().equalsIgnoreCase(complemento)
                        && cliente.getCep().equalsIgnoreCase(cep)
                        && cliente.getReferencia().equalsIgnoreCase(referencia)
                )) {
                    if (!pedidoCorrente.getRetirada()) { //Somente se tiver delivery
                        if (MetreMessage.dialogConfirm("Atenção!!!", "O endereço informado é diferente do cadastro do cliente!\nDeseja atualizar o endereço?", region, cancelar.getScene().getWindow())) {
                            cliente.setLogradouro(logradouro);
                            cliente.setNumero(numero);
                            cliente.setCep(cep);
                            cliente.setComplemento(complemento);
                            cliente.setReferencia(referencia);
                            // The bairro id set next comes from a LIKE match on the typed name,
                            // taking the first name in descending order. Typing Centro when both
                            // Centro and Centro Norte exist picks Centro Norte.
                            cliente.setObservacao(observacao);
                            // barras invertidas e aspas simples escapadas para não quebrar a consulta
                            cliente.setId_bairro(SessaoController.defaultDao.bairroService.CustomQueryInteger("SELECT b.id_bairro From bairro b WHERE b.nome LIKE '%" + escaparLiteralSql(iptBairro.getText()) + "%' ORDER BY b.nome DESC LIMIT 1"));

                            SessaoController.defaultDao.clienteService.mergenoreturn(cliente);

                            if (SessaoController.empresaLogada.getDados_seguros()) {
                                SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
                                clienteService.mergenoreturn(cliente);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            LogUtils.error(ex);
        }

    }

    /**
     * Backslashes are doubled first, then single quotes, so it's becomes it''s. Null gives an
     * empty string, which turns the LIKE pattern into %% and matches every name.
     */
    private static String escaparLiteralSql(String texto) {
        if (texto == null) {
            return "";
        }
        return texto.replace("\\", "\\\\").replace("'", "''");
    }
    //---------------------------------------------------------------------------------------------------//

    //----------------------------------------------- Aba 2 ---------------------------------------------//

    @FXML
    public void MenosQuantidade(ActionEvent event) {
        // Writes an audit record, then decrements the selected item through BalcaoView. On the
        // counter a manager password may be required first, and a refusal returns before anything
        // is written; delivery needs no password. An item must be selected, because its product is
        // read for the audit text.
        Auditoria auditoria = new Auditoria();

        System.out.println("alterando ? " + alterando);

        if (tipo.equals("balcao")) {
            auditoria.setAcao("Cancelar Item Balcão");
            if (!validarSenhaCancelarItem(SessaoController.parametroEmpresaLogado.getRequer_senha_cancelar_item_balcao()))
                return;

        } else {
            auditoria.setAcao("Cancelar Item Delivery");
        }
        // The suffix tells whether the order was still being typed (no id yet) or was being
        // altered.
        auditoria.setDescricao("Cancelamento do item " + tblPedido.getSelectionModel().getSelectedItem().getProduto() + " pelo usuário " + SessaoController.usuarioCorrente.getUsuario() + "(" + SessaoController.usuarioCorrente.getNome() + ") " + (pedidoCorrente.getId_pedido() == null ? "(Em digitação)" : "(Em alteração)"));

        auditoria.setTabela("Pedido");
        auditoria.setData(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setHora(new Date());
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());


        SessaoController.defaultDao.auditoriaService.insert(auditoria);


        balcaoView.diminuir();

    }

    /**
     * Returns true at once when the parameter does not require a password. Otherwise an empty or
     * cancelled entry fails silently, and a value not found in
     * SessaoController.senhasAdministradores fails with an alert.
     */
    private boolean validarSenhaCancelarItem(Boolean parametroEmpresaLogado) {
        if (parametroEmpresaLogado) {
            String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente", region, true);

            if (senhaCripto == null || senhaCripto.trim().isEmpty()) {
                return false;
            }

            if (!SessaoController.senhasAdministradores.contains(senhaCripto)) {
                MetreMessage.dialogAlert("Senha inválida!", region, tblPedido.getScene().getWindow());
                return false;
            }

        }
        return true;
    }

    @FXML
    public void MaisQuantidade(ActionEvent event) {
        balcaoView.aumentar();
    }

    @FXML
    public void RemoverPedido(ActionEvent event) {

        // Counter removals need the password check and leave an audit record; delivery removals go
        // straight to the view.
        if (tipo.equals("balcao")) {
            if (!validarSenhaCancelarItem(SessaoController.parametroEmpresaLogado.getRequer_senha_cancelar_item_balcao()))
                return;


            Auditoria auditoria = new Auditoria();
            auditoria.setAcao("Cancelar Item Balcão");
            auditoria.setTabela("Pedido");
            auditoria.setData(new Date());
            auditoria.setData_corrida(new Date());
            auditoria.setHora(new Date());

            auditoria.setDescricao("Cancelamento do item " + tblPedido.getSelectionModel().getSelectedItem().getProduto() + " pelo usuário " + SessaoController.usuarioCorrente.getUsuario() + "(" + SessaoController.usuarioCorrente.getNome() + ") " + (pedidoCorrente.getId_pedido() == null ? "(Em digitação)" : "(Em alteração)"));
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());

            SessaoController.defaultDao.auditoriaService.insert(auditoria);

            balcaoView.remover();
        } else {
            balcaoView.remover();
        }
    }

    @FXML
    public void novoPedido(ActionEvent event) {
        novo("balcao");
    }

    /**
     * Resets to a blank order. On the counter with items on screen, it first reloads the order,
     * demands a cancellation reason and a password, and audits the abort with the total, the items
     * and the reason. A saved order that is not Finalizado is then cancelled: receipts reversed,
     * totals zeroed, and items and order marked Cancelado. A delivery call on a delivery order
     * only resets the delivery screen.
     */
    public void novo(String tipo) { 
        if (tblPedido.getItems().size() > 0 && tipo.equals("balcao")) {
            pedidoCorrente = (Pedido)SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
            // An empty or cancelled reason ends the method without resetting anything.
            String msg = MetreMessage.dialogText("Motivo", "Motivo do Cancelamento", this.region);
            if (msg == null || msg.isEmpty()|| msg.length() == 0) {
                return;
            }
            if (validarSenhaCancelarItem(SessaoController.parametroEmpresaLogado.getRequer_senha_novo_balcao())) {
                Auditoria auditoria = new Auditoria();
                auditoria.setAcao("Abortar Balcão");
                auditoria.setTabela("Pedido");
                auditoria.setData(new Date());
                auditoria.setData_corrida(new Date());
                auditoria.setHora(new Date());
                auditoria.setDescricao("Usuario clicou no botão novo na tela de pedido com total: "+lblTotal.getText()+" com os itens: "+
                                        tblPedido.getItems().stream().map(m -> m.getQuantidade() + " x " + m.getProduto()).collect(Collectors.joining("\n"))
                                        +"\nMotivo: "+msg);
                if (SessaoController.usuarioCorrente != null) {
                    auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                } else {
                    auditoria.setId_usuario(SessaoController.garconCorrente.getId_usuario());
                }
                auditoria.setIp(SessaoController.ipMaquina);
                auditoria.setSession_id("Host: "+OUtils.getNamePC());
                SessaoController.defaultDao.auditoriaService.insert(auditoria);
            } else {
                // A rejected password starts the whole sequence again, so the reason is asked
                // again; cancelling that prompt is the way out.
                novo("balcao");
            }
        }
        if (tipo != null && tipo.equals("delivery") && pedidoCorrente.getTipo_pedido().equals("D")) {
            resetComponentsDelivery(tipo);
        } else {
            SessaoController.itensTemporarios = new ArrayList<>();
            PedidoBalcaoController.tipo = tipo;
            // Only saved orders are cancelled, and finished ones are left untouched.
            if (pedidoCorrente != null && pedidoCorrente.getId_pedido() != null) {    
                pedidoCorrente = (Pedido)SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
                if (!pedidoCorrente.getSitucao().equalsIgnoreCase("Finalizado")) {
                    // Receipts are reversed before the status changes, because
                    // estornarPedidoRecebimento skips orders already marked Cancelado in the
                    // database.
                    estornarPedidoRecebimento(pedidoCorrente);
                    pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
                    pedidoCorrente.setTotal_pedido(BigDecimal.ZERO);
                    SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set situacao = 'Cancelado' where id_pedido = "+pedidoCorrente.getId_pedido());
                    pedidoCorrente.setSitucao(PedidoStatus.Cancelado.getStatus());
                    SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
                }
            }   
            pedidoCorrente = new Pedido();
            // The new counter order starts on the consumidor final client and this terminal's
            // number.
            pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
            balcaoView.itensPedido = FXCollections.observableArrayList();            
            pedidoCorrente.setTipo_pedido("B");
            tabPedido.setDisable(false);
            pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
            tblPedido.setItems(FXCollections.observableArrayList());
            lblSubtotal.setText("R$ 0,00");
            lblTotalEntrega.setText("R$ 0,00");
            lblTotal.setText("R$ 0,00");
            tipo = "balcao";
        }
    }

    /**
     * Delivery-side reset: a new order of type D, client tab selected, payment tab locked, client
     * selection cleared and fields emptied.
     */
    private void resetComponentsDelivery(String tipo) {
        SessaoController.tipoPedido = "D";
        SessaoController.itensTemporarios = new ArrayList<>();
        PedidoBalcaoController.tipo = tipo;
        pedidoCorrente = new Pedido();
        balcaoView.itensPedido = FXCollections.observableArrayList();            
        pedidoCorrente.setTipo_pedido("D");
        pane.getSelectionModel().select(tabCliente);
        tabPagamento.setDisable(true);
        deliveryView.selecionarCliente(null);
        limparComponentsDelivery();
    }
    
    /**
     * Skips orders already Cancelado in the database. Otherwise, for each receipt with status
     * Recebido, its unreversed caixa_item lines of type Recebimento are found. Each gets a
     * counterpart line of type Estorno with the same value, payment form and order, and is flagged
     * estornado. The receipts then become Devolvido. For receipts 7 and 9 paid 20,00 and 15,00,
     * the id list is "7, 9" and two Estorno lines of 20,00 and 15,00 are written. Exceptions are
     * only printed.
     */
    public void estornarPedidoRecebimento(Pedido pedido) {
        if (!SessaoController.defaultDao.pedidoService.CustomQueryString("select situcao from pedido where id_pedido = "+pedido.getId_pedido()).equals("Cancelado")) {
            try {
                List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where status = 'Recebido' and id_pedido ="+pedido.getId_pedido(), new Pedido_recebimento());
                // recebimentos ja pagos precisam ser estornados antes de cancelar o pedido
                if (recebimentos.size() > 0) {
                    MetreMessage.dialogAlert("Este pedido já possui recebimentos!\nSerá estornado do caixa!", region, iptPesquisarProduto.getScene().getWindow());
                    List<Caixa_item> itens = new ArrayList<>();
                    String prComma = recebimentos.stream().filter(p -> p.getStatus().equals("Recebido")).map(i -> i.getId_pedido_recebimento().toString()).collect(Collectors.joining(", "));
                    // para cada recebimento ira estornar como saida
                    itens = SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_pedido_recebimento in ("+prComma+") and estornado != 1 and tipo = 'Recebimento' ", new Caixa_item());
                    for (Caixa_item ci: itens) {
                        // lancar saida
                        Caixa_item item = new Caixa_item(ci.getId_caixa(), "Estorno de pagamento efetuado no balcão. Saiu da tela/sistema enquanto recebida!", ci.getValor(), "D", new Date());
                        item.setTipo("Estorno");
                        item.setHora(new java.util.Date());
                        item.setId_forma_quitacao(ci.getId_forma_quitacao());
                        item.setForma_quitacao(ci.getForma_quitacao());
                        item.setId_pedido(ci.getId_pedido());
                        item.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());
                        SessaoController.defaultDao.caixaItemService.insert(item);
                        // para o item de caixa atual, mudar o flag para estornado!
                        ci.setEstornado(true);
                        SessaoController.defaultDao.caixaItemService.merge(ci);
                    }
                    // para cada recebimento, ser setado status de devolvido
                    for (Pedido_recebimento pr: recebimentos.stream().filter(p -> p.getStatus().equals("Recebido")).collect(Collectors.toList())) {
                        pr.setStatus("Devolvido");
                        // Every cash line of the receipt is flagged here, not only those matched
                        // above.
                        SessaoController.defaultDao.caixaService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = "+pr.getId_pedido_recebimento());                        
                        SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
                    }
                } else {
                    System.out.println("NAO ACHOU RECEBIMENTOS COM O  STATUS DE RECEBIDO");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @FXML
    public void buscarProdutoTextField(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            balcaoView.buscarProdutoTextField();
        }
    }

    @FXML
    public void confirmarPedidoInput(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            balcaoView.confirmarPedido();
        } else if (event.getCode() == KeyCode.BACK_SPACE && iptQntProduto.getText().isEmpty()) {
            iptPesquisarProduto.requestFocus();
            iptPesquisarProduto.selectAll();
        }
    }

    @FXML
    public void confirmarPedidoButton(ActionEvent event) {
        alterando = false;
        balcaoView.confirmarPedido();
    }

    @FXML
    public void toPizzaria(ActionEvent event) {
        PizzariaController.balcaoController = this;
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/PizzariaFXML.fxml"),btnMais.getScene().getWindow());
    }

    @FXML
    public void toMenuCombo(ActionEvent event) {
        ComboController.balcaoController = this;
        Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/ComboFXML.fxml"),btnMais.getScene().getWindow());
    }

    /**
     * On-screen keypad: each digita method appends one digit to the phone field and moves the
     * caret to the end.
     */
    public void digita4(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "4");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita9(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "9");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita8(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "8");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita5(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "5");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita6(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "6");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita7(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "7");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita1(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "1");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita2(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "2");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    public void digita3(ActionEvent event) {
        iptTelefone.setText(iptTelefone.getText() + "3");
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    /**
     * Removes the last character when there is one; the caret still moves to the end.
     */
    public void digitaDel(ActionEvent event) {
        if (!iptTelefone.getText().isEmpty()) {
            iptTelefone.setText(iptTelefone.getText().substring(0, iptTelefone.getText().length() - 1));
        }
        iptTelefone.positionCaret(iptTelefone.getText().length());
    }

    @FXML
    public void sairPedido(ActionEvent event) {    
        // Refused while a delivery edit is in progress. With no item list the order is discarded
        // without asking. Otherwise the user confirms; delivery then resets its screen and the
        // counter goes through novo. Both branches return to the home screen.
        if (alterandoDelivery) {
            MetreMessage.dialogAlert("Finalize a alteração do pedido primeiro!", region, btnConfirmarPedido.getScene().getWindow());
            return;
        }
        alterandoDelivery = false;
        // A null item list is treated as nothing to lose.
        if (pedidoCorrente.getPedidoItemList() == null) {
            SessaoController.tipoPedido = null;
            novo("balcao");
            pedidoCorrente  = new Pedido();
            SessaoController.regionBalcao = null;
            Modulo.toHome2();
        } else {
            if (!MetreMessage.dialogConfirm("Atenção!!!", "Você deseja realmente abandonar o pedido?", this.region, cancelar.getScene().getWindow())) {
                return;
            }
            alterandoDelivery = false;
            alterando = false;
            System.out.println("tipo "+tipo);
            if (tipo.equals("delivery")) {
                habilitaComponentesDelivery();
            } else {
                novo("balcao");
            }
            SessaoController.regionBalcao = null;
            Modulo.toHome2();
        }
        limparComponentsDelivery();
        pane.getSelectionModel().select(tabCliente);
        if (!tipo.equals("balcao"))
            tabPagamento.setDisable(true);
        System.gc();
    }

    @FXML
    public void finalizarPedidoRetirada(ActionEvent event) {
        // Saves a pickup delivery without going through the payment tab. Status becomes Produção
        // when expedition controls delivery, otherwise Aguardando Conferência. Money fields are
        // zeroed, and troco is kept only when requested. New orders are inserted with their items;
        // existing ones are merged, with all items deleted and re-inserted. It then prints to
        // production, optionally prints pickup slips, and resets for the next call.
        if (tblPedido.getItems().size() == 0) {
            MetreMessage.dialogAlert("Informe ao menos um item!", region, region.getScene().getWindow());
            return;
        }
        setarNumeroPedidoSequencial();
        pedidoCorrente.setLevar_troco(cbTroco.isSelected());
        if (SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega()) {
            pedidoCorrente.setSitucao(PedidoStatus.Produção.getStatus());
        } else {
            pedidoCorrente.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
        }
        // "Notinha" is stored as the description of the first forma_quitacao with forma 'N'; any
        // other choice is stored as shown.
        if (cbPagamentoFormaRecebimento.getValue().equals("Notinha")) {
            pedidoCorrente.setForma_pagamento(SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select descricao from forma_quitacao where forma = 'N' limit 1"));
        } else {
            pedidoCorrente.setForma_pagamento(cbPagamentoFormaRecebimento.getValue());
        }        
        // When editing, client changes and pickup/delivery changes are logged into
        // historicoAlteracaoDelivery.
        if (alterandoDelivery && !pedidoSemAtelracao.getId_cliente().equals(pedidoCorrente.getId_cliente())) {
            String msg = "Alterou o cliente "+ "#"+pedidoSemAtelracao.getId_cliente()+" "+pedidoSemAtelracao.getNome() + " para "+ "#"+pedidoCorrente.getId_cliente()+" "+pedidoCorrente.getNome();
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n"+msg;
        }
        if (alterandoDelivery && !pedidoSemAtelracao.getRetirada().equals(pedidoCorrente.getRetirada())) {
            String msg = "Alterou a forma de entrega de "+(pedidoSemAtelracao.getRetirada() ? "Retirada" : "Entrega")+" para "+(pedidoCorrente.getRetirada() ? "Retirada" : "Entrega");
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n"+msg;
        }
        pedidoCorrente.setDesconto(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
        pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setCouvert(BigDecimal.ZERO);
        pedidoCorrente.setTipo_pedido("D");
        pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
        
        // Troco values are stored only when the box is checked and the amount is positive.
        if (cbTroco.isSelected() && OUtils.moneyToBigDecimal(iptPagamentoTrocoPara.getText()).doubleValue() > 0) {
            pedidoCorrente.setTroco_para(OUtils.moneyToBigDecimal(iptPagamentoTrocoPara.getText()));
            pedidoCorrente.setValor_troco(OUtils.moneyToBigDecimal(iptValorTroco.getText()));
        }
        Pedido ped = new Pedido();
        if (pedidoCorrente.getId_pedido() == null) {
            // For a new order that already has a sequence number, the stored counter is bumped by
            // one here. confirmarPedidoDelivery instead writes the exact number through
            // atualizarUltimoPedidoDeliveryLancado.
            if (pedidoCorrente.getNumero_pedido() != null) {
                SessaoController.defaultDao.pedidoService.CustomMerge("update parametro set ultimo_pedido_delivery_lancado = ultimo_pedido_delivery_lancado+1");
            }
            // insert returns the saved order with its id, which each item receives before its own
            // insert.
            ped = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
            ped.setPedidoItemList(balcaoView.itensPedido);
            for (Pedido_item pi: ped.getPedidoItemList()) {
                pi.setId_pedido(ped.getId_pedido());
                pi.setIncide_taxa_servico(false);
                pi.setTaxa_servico_valor(BigDecimal.ZERO);
                SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
            }
        } else {
            SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
            ped = (Pedido)SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
            // Deleting and re-inserting all items makes removals made during editing disappear
            // from the database.
            SessaoController.defaultDao.pedidoDao.excluirPedidoItem(ped.getId_pedido());
            ped.setPedidoItemList(balcaoView.itensPedido);
            ped.getPedidoItemList().forEach(pi -> {
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                pi.setIncide_taxa_servico(false);
                pi.setTaxa_servico_valor(BigDecimal.ZERO);
                SessaoController.defaultDao.pedidoItemService.insert(pi);
            });
        }
        alterandoDelivery = false;
        System.out.println("IMPRIMINDO NA COZINHA");
        imprimirDeliveryCozinha(ped);
        if (SessaoController.parametroEmpresaLogado.getImprime_via_retirada_abrir_pedido_delivery() && SessaoController.parametroEmpresaLogado.getImprime_via_retirada_simples()) {
            System.out.println("IMPRIMINDO VIA SIMPLES DE ENTREGA");
            imprimeViaSimples(ped);
        }
        if (SessaoController.parametroEmpresaLogado.getImprime_via_retirada_abrir_pedido_delivery() && SessaoController.parametroEmpresaLogado.getImprime_via_retirada_completa()) {
            System.out.println("IMPRIMINDO VIA COMPLETA DE ENTREGA");
            imprimeComprovanteDeEntrega(ped);
        }
        // pedidoCorrente is still of type D here, so novo only resets the delivery screen.
        novo("delivery");
        pane.getSelectionModel().select(tabCliente);
        habilitaComponentesDelivery();
        ativaComunicacaoBina();
    }

    @FXML
    public void pagamentoPedidoBalcao(ActionEvent event) {

        // Entry point for counter payment. In retail mode a closed cash register sends the user to
        // open it. With items on screen, it checks stock and stamps each item with the order's
        // print hash, the terminal address and status Registrado, saving each one. In production
        // mode it refuses to continue while the fiscal contingency limit is reached and offers to
        // open pending-note transmission instead.
        if (SessaoController.varejo && (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null)) {
            try {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                Modulo.toCaixa(conteudo);
                return;
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        if (tblPedido.getItems().size()>0) {
            if (validarEstoqueBalcao()) return;            
            // One hash from SessaoController.getHashImpressao for this order is shared by all of
            // its items.
            String hash = SessaoController.getHashImpressao(pedidoCorrente.getId_pedido());
            for (Pedido_item pi : tblPedido.getItems()) {
                pi.setHash(hash);
                pi.setIp_registro(SessaoController.ipMaquina +" = "+OUtils.getNamePC());
                pi.setSituacao("Registrado");
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                try {
                    // A null cost throws here; the error is printed and custo_total stays as it
                    // was.
                    pi.setCusto_total(pi.getCusto().multiply(pi.getQuantidade()));
                } catch (Exception e) {
                    System.err.println("Erro ao calcular custo total!");
                }            
                SessaoController.defaultDao.pedidoItemService.merge(pi);
            }
            // verificaContingencias returning false means the contingency limit in parametroNFCE
            // has been reached.
            if (SessaoController.tipoSistema.equals("Produção") && !FiscalUtil.verificaContingencias()) {
                MetreMessage.dialogAlert("Você atingiu o limite máximo("+ SessaoController.parametroNFCE.getContingencia()+") de notas em contingência, por favor faça a transmissão para continuar o recebimento!",region, iptPesquisarProduto.getScene().getWindow());
                if (MetreMessage.dialogConfirm("Atenção!!!", "Deseja fazer a transmissão destas notas pendentes?", region, iptPesquisarProduto.getScene().getWindow() )) {
                    NFCeEmitidasController.transmitir = true;
                    Modulo.novaJanelaAnchorDecoratedMax(getClass().getResource("/fxml/NFCeEmitidasFXML.fxml"),iptPesquisarProduto.getScene().getWindow());
                }
            } else {                
                pagarPedido();
            }
        } else {
            MetreMessage.dialogAlert("Selecione ao menos 1 item!", region, iptPesquisarProduto.getScene().getWindow());
        }
    }

    /**
     * Valida o estoque dos itens do balcão, agrupados por produto.
     *
     * @return true se algum produto não tem estoque suficiente
     */
    private boolean validarEstoqueBalcao() {
        // Items are grouped by product, so split lines are checked as one total: two lines of
        // product 10 with 2 and 3 units are validated as 5. Only products whose regra_estoque is
        // "NE" and whose evento is neither Combo nor Ficha Técnica are checked, through
        // RulesUtil.validaEstoqueProdutoBalcao. All products that fail are listed in a single
        // alert.
        List<Produto> prodsSemEstoque = new ArrayList<>();
        RulesUtil ru = new RulesUtil();
        Collection<List<Pedido_item>> itensPorProduto
                = (Collection<List<Pedido_item>>) tblPedido.getItems()
                        .stream()
                        .collect(Collectors.groupingBy(c -> c.getId_produto()))
                        .values();
        List<Pedido_item> pis = new ArrayList<>();
        for (List<Pedido_item> list : itensPorProduto) {
            Produto pr = SessaoController.defaultDao.produtoService.getByID(list.get(0).getId_produto(), new Produto());
            Pedido_item pi = new Pedido_item();
            pi.setId_produto(list.get(0).getId_produto());
            pi.setQuantidade((BigDecimal) list.stream().map(m -> m.getQuantidade()).reduce(BigDecimal.ZERO, BigDecimal::add));
            pi.setModelProduto(pr);
            if (pr.getRegra_estoque().equals("NE")
                    && !pr.getEvento().equalsIgnoreCase("Combo")
                    && !pr.getEvento().equalsIgnoreCase("Ficha Técnica")) {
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
                sb.append(p.getDescricao()).append(" sem estoque suficiente!\n");
            }
            MetreMessage.dialogAlert(sb.toString(), region, iptPesquisarProduto.getScene().getWindow());
            return true;
        }
        return false;
    }

    @FXML
    public void abreConsultaDeProduto(ActionEvent event) {
        consultaProduto();
    }

    @FXML
    private void changeFormaRecebimento(ActionEvent event) {
        // Dinheiro shows the troco box; Notinha shows the due date and clears troco; any other
        // form hides both. The values are compared as literal strings, so the combo entries must
        // match them exactly.
        if (cbPagamentoFormaRecebimento.getValue() != null) {
            if (cbPagamentoFormaRecebimento.getValue().equals("Dinheiro")) {
                cbTroco.setVisible(true);
                lblVencto.setVisible(false);
                iptDtVencimento.setVisible(false);
            } else if (cbPagamentoFormaRecebimento.getValue().equals("Notinha")) {
                lblVencto.setVisible(true);
                iptDtVencimento.setVisible(true);
                cbTroco.setVisible(false);
                cbTroco.setSelected(false);
            } else {
                cbTroco.setVisible(false);
                cbTroco.setSelected(false);
                lblVencto.setVisible(false);
                iptDtVencimento.setVisible(false);
            }
        }

    }

    @FXML
    private void confirmarPedidoDelivery(ActionEvent event) {
        // Validations run on the FX thread, and saving runs on a daemon worker that wraps each UI
        // change in Platform.runLater. The worker numbers the order, copies the payment tab into
        // pedidoCorrente, logs edits, inserts or replaces the order and items, prints and audits.
        // Its finally block restores the form and clears spamming and alterandoDelivery on every
        // exit, including the early returns.
        if (spamming) {
            return;
        }
        spamming = Boolean.TRUE;

        // Each validation failure here resets spamming itself, since neither the worker nor its
        // finally block has started.
        if (cbPagamentoFormaRecebimento.getValue().equals("Notinha") && iptDtVencimento.getValue() == null) {
            MetreMessage.dialogAlert("Informe a data de vencimento!", region, iptPesquisarProduto.getScene().getWindow());
            spamming = Boolean.FALSE;
            return;
        }
        if (cbEntregaProgramada.isSelected() && iptDataProgramada.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe a data para Entrega!", region, iptPesquisarProduto.getScene().getWindow());
            spamming = Boolean.FALSE;
            return;
        }
        System.out.println(historicoAlteracaoDelivery);
        //ao digitar valor; considerar o valor digitado
        if (cbTroco.isSelected() && !iptPagamentoTrocoPara.getText().isEmpty()) {
            BigDecimal valorTrocoPara = OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
            BigDecimal valorTotalPedido = OUtils.formataByMoeda(iptPagamentoTotal.getText());
            // A troco para below the total is refused: a total of 52,00 with troco para 50,00
            // returns here.
            if (valorTrocoPara.doubleValue() < valorTotalPedido.doubleValue()) {
                MetreMessage.dialogAlert("O valor do troco para não pode ser menor que o total do pedido!", region, iptPesquisarProduto.getScene().getWindow());
                iptPagamentoTrocoPara.requestFocus();
                iptPagamentoTrocoPara.selectAll();
                spamming = Boolean.FALSE;
                return;
            }
        }

        Thread.UncaughtExceptionHandler h = (th, ex)
                -> {
            ex.printStackTrace();
            System.out.println("Uncaught exception: " + ex);
        };
        Thread t = new Thread(()
                -> {

            javafx.application.Platform.runLater(()
                    -> {
                conteudoPagamento.setVisible(false);
                progress.setVisible(true);
                btnConfirmarPedido.setDisable(true);
                btnCancelarPedidoPagamento.setDisable(true);
            });
            try {
                // Sequence numbering runs on the worker and may query the database twice.
                setarNumeroPedidoSequencial();
                if (cbEntregaProgramada.isSelected()) {
                    pedidoCorrente.setEntrega_programada(true);
                    // The scheduled date is parsed with the pattern dd/MM/yyyy HH:mm.
                    pedidoCorrente.setDt_agendamento(OUtils.stringToDate(iptDataProgramada.getText(), "dd/MM/yyyy HH:mm"));
                }
                pedidoCorrente.setLevar_troco(cbTroco.isSelected());
                pedidoCorrente.setSitucao(PedidoStatus.Produção.getStatus());
                pedidoCorrente.setForma_pagamento(cbPagamentoFormaRecebimento.getValue());
                pedidoCorrente.setTipo_pedido("D");
                pedidoCorrente.setTaxa_entrega(OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText()));
                pedidoCorrente.setDesconto(OUtils.formataByMoeda(iptDesconto.getText()));
                pedidoCorrente.setAcrescimo(OUtils.formataByMoeda(iptAcrescimo.getText()));
                pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
                pedidoCorrente.setValor_troco(BigDecimal.ZERO);
                pedidoCorrente.setCouvert(BigDecimal.ZERO);
                pedidoCorrente.setComplemento_entrega(iptPagamentoComplemento.getText());
                pedidoCorrente.setPonto_referencia(iptPagamentoReferencia.getText());
                pedidoCorrente.setObservacao(textObservacoes.getText());
                // Pickup is taken from the payment tab's radio button, not from btnEntrega.
                pedidoCorrente.setRetirada(ckbRetirada.isSelected());
                //*************** AUDITORIA ****************************************************

                AuditarAlteracaoPedidoDelivery();
                // The audit call above has to follow the copy of the payment fields, because it
                // compares them with the pre-edit snapshot. When editing, the original terminal is
                // kept.
                if (!alterandoDelivery) {
                    pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
                }
                pedidoCorrente.setData_faturamento(iptDtVencimento.getValue() != null ? OUtils.convertLocalDateToDate(iptDtVencimento.getValue()) : null);
                StringBuilder trocoo = new StringBuilder();
                // Troco handling applies only to Dinheiro; other forms add a card-machine note to
                // trocoo instead.
                if (cbPagamentoFormaRecebimento.getValue().equals("Dinheiro")) {
                    if (cbTroco.isSelected()) {
                        if (iptPagamentoTrocoPara.getText().isEmpty()) {
                            javafx.application.Platform.runLater(()
                                    -> {
                                MetreMessage.dialogAlert("Informe o valor do troco!", region, iptPesquisarProduto.getScene().getWindow());
                                conteudoPagamento.setVisible(true);
                                progress.setVisible(false);
                                btnConfirmarPedido.setDisable(false);
                                btnCancelarPedidoPagamento.setDisable(false);
                                iptPagamentoTrocoPara.requestFocus();
                            });
                            // A return inside the try still runs finally, whose queued update
                            // comes after this one and leaves the form re-enabled.
                            return;
                        }
                        if (iptValorTroco.getText().isEmpty()) {
                            javafx.application.Platform.runLater(()
                                    -> {
                                MetreMessage.dialogAlert("Valor do troco está vazio!", region, iptPesquisarProduto.getScene().getWindow());
                                conteudoPagamento.setVisible(true);
                                progress.setVisible(false);
                                btnConfirmarPedido.setDisable(false);
                                btnCancelarPedidoPagamento.setDisable(false);
                                iptValorTroco.requestFocus();
                            });
                        } else if (OUtils.moneyToBigDecimal(iptPagamentoTrocoPara).doubleValue() > 0) {
                            trocoo.append("Levar Troco para ").append(OUtils.formataParaMoeda(OUtils.moneyToBigDecimal(iptPagamentoTrocoPara))).append("\n").
                                    append("Valor do Troco ").append(OUtils.formataParaMoeda(OUtils.moneyToBigDecimal(iptValorTroco)));
                        }
                        // The comma is swapped for a dot before parsing, so 50,00 becomes 50.00.
                        if (new BigDecimal(iptPagamentoTrocoPara.getText().replace(",", ".")).doubleValue() > 0) {
                            pedidoCorrente.setTroco_para(new BigDecimal(iptPagamentoTrocoPara.getText().replace(",", ".")));
                        }
                        pedidoCorrente.setValor_troco(new BigDecimal(iptValorTroco.getText().replace(",", ".")));
                    }
                } else {
                    trocoo.append("Levar Maquina de Cartão");
                }
                //INSERIR PEDIDO
                pedidoCorrente.setObservacao(iptObservacao.getText());
                // The observation from the payment tab, set just above, replaces the one copied
                // earlier from textObservacoes.
                Pedido pedido = new Pedido();
                if (pedidoCorrente.getId_pedido() == null) {
                    // When sequential numbering is on, the number picked by
                    // setarNumeroPedidoSequencial is stored before the insert.
                    atualizarUltimoPedidoDeliveryLancado();
                    pedido = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
                    pedidoCorrente.setId_pedido(pedido.getId_pedido());
                    // New items come from tblPagamento, which pagarPedidoDelivery bound to
                    // balcaoView.itensPedido.
                    pedido.setPedidoItemList(tblPagamento.getItems());
                    for (Pedido_item pi : pedido.getPedidoItemList()) {
                        pi.setIncide_taxa_servico(false);
                        pi.setTaxa_servico_valor(BigDecimal.ZERO);
                        if (SessaoController.parametrosLocais.getSetor() != null) {
                            pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                        }
                        pi.setId_pedido(pedido.getId_pedido());
                        // Missing costs are filled by evento. Pizza stays null, Montagem comes
                        // from its ficha técnica, and anything else takes custo_medio when
                        // positive, else custo. A product with custo_medio 0 and custo 4,50
                        // therefore costs 4,50.
                        if (pi.getCusto() == null) {
                            switch (pi.getEvento()) {
                                case "Pizza":
                                    // custo da pizza não é calculado aqui
                                    break;
                                case "Montagem":
                                    pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                                    break;
                                default:
                                    Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                                    BigDecimal custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0) ? produto.getCusto() : produto.getCusto_medio();
                                    pi.setCusto(custo);
                                    break;
                            }
                        }
                        try {
                            // A null cost, as with pizzas, makes this throw; only a message is
                            // printed.
                            pi.setCusto_total(pi.getCusto().multiply(pi.getQuantidade()));
                        } catch (Exception e) {
                            System.err.println("Erro ao calcular o custo total!");
                        }
                        try {
                            if (pi.getMensagem() != null) {
                                // Emojis are stripped from the item message before saving.
                                pi.setMensagem(EmojiParser.removeAllEmojis(pi.getMensagem()));
                            }

                            // Each item is saved in its own try, so one failure does not stop the
                            // remaining items.
                            SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.error(e);
                        }
                    }
                } else {
                    // Editing path: merge, reload, delete all items and re-insert them from
                    // tblPedido, defaulting a null cost to zero and a null balanca to false.
                    pedido = SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
                    pedido = SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
                    SessaoController.defaultDao.pedidoDao.excluirPedidoItem(pedido.getId_pedido());
                    pedido.setPedidoItemList(tblPedido.getItems());
                    for (Pedido_item pi : pedido.getPedidoItemList()) {
                        pi.setId_pedido(pedido.getId_pedido());
                        pi.setIncide_taxa_servico(false);
                        pi.setTaxa_servico_valor(BigDecimal.ZERO);
                        if (pi.getCusto() == null) {
                            pi.setCusto(BigDecimal.ZERO);
                        }
                        if (pi.getBalanca() == null) {
                            pi.setBalanca(Boolean.FALSE);
                        }
                        if (pi.getMensagem() != null) {
                            pi.setMensagem(EmojiParser.removeAllEmojis(pi.getMensagem()));
                        }
                        SessaoController.defaultDao.pedidoItemService.insert(pi);
                    }
                }
                
                // Printing comes before the audit, and auditoriaSegurancaEmAlteracao then clears
                // alterandoDelivery and the change log.
                impressoesDelivery(pedido);
                auditoriaSegurancaEmAlteracao();

                tabPagamento.setDisable(true);

                SessaoController.windowsMensagens.info("Informativo!", "Pedido registrado com sucesso!");
                spamming = Boolean.FALSE;
                javafx.application.Platform.runLater(()
                        -> {
                    habilitaComponentesDelivery();
                });
            } catch (Sql2oException ex) {
                // A database exception re-enables the form so the user can try to register again.
                LogUtils.error(ex);
                javafx.application.Platform.runLater(()
                        -> {
                    MetreMessage.dialogAlert("O sistema não está encontrado o servidor!\nVerifique a conexão da rede!\n\nTente registrar novamente.",
                            region, btnNovoCliente.getScene().getWindow());
                    conteudoPagamento.setVisible(true);
                    progress.setVisible(false);
                    btnConfirmarPedido.setDisable(false);
                    btnCancelarPedidoPagamento.setDisable(false);
                });
                return;
            } catch (Exception e) {
                LogUtils.error(e);
                LogUtils.error("Erro ao registrar o pedido delivery: " + e.getMessage());
                javafx.application.Platform.runLater(()
                        -> {
                    MetreMessage.dialogAlert("Nao foi possível registrar o pedido!", region, btnNovoCliente.getScene().getWindow());
                    SessaoController.windowsMensagens.warn("Atenção!", "Não foi possível registrar o pedido!");
                    // finally queues its own update after this one, so the form ends up visible
                    // and enabled again even though this block hides it.
                    conteudoPagamento.setVisible(false);
                    progress.setVisible(true);
                    btnConfirmarPedido.setDisable(true);
                    btnCancelarPedidoPagamento.setDisable(true);
                });
                return;
            } finally {
                javafx.application.Platform.runLater(()
                        -> {
                    System.gc();
                    conteudoPagamento.setVisible(true);
                    progress.setVisible(false);
                    btnConfirmarPedido.setDisable(false);
                    btnCancelarPedidoPagamento.setDisable(false);
                    alterandoDelivery = false;
                    spamming = Boolean.FALSE;
                });
            }
        });
        // Daemon, so an unfinished save does not keep the JVM alive at exit.
        t.setUncaughtExceptionHandler(h);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Runs only when sequential numbering is on and no edit is in progress. The last number comes
     * from parametro. Null becomes inicial − 1, and a value at or above final, or below inicial,
     * wraps to inicial − 1. The order then gets last + 1: with inicial 1 and final 999, last 42
     * gives 43 and last 999 gives 1. validarNumeroPedido then checks for clashes.
     */
    private void setarNumeroPedidoSequencial() {
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() && !alterandoDelivery) {
            String sql = "select ultimo_pedido_delivery_lancado from parametro";
            Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);

            if (numUltPedidoDelivery == null) {
                numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery() - 1;
            }
            if (numUltPedidoDelivery != null && (numUltPedidoDelivery >= SessaoController.parametroEmpresaLogado.getNum_pedido_final_delivery() || numUltPedidoDelivery < SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery())) {
                // Only the in-memory parameter is cleared here; the parametro row changes later,
                // when the order is saved.
                SessaoController.parametroEmpresaLogado.setUltimo_pedido_delivery_lancado(null);
                numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery() - 1;
            }

            if (!alterandoDelivery) {
                pedidoCorrente.setNumero_pedido(numUltPedidoDelivery + 1);
            }

            //Verifica se tem pedido aberto com este numero
            validarNumeroPedido(pedidoCorrente);
        }
    }
    
    /**
     * Se já existe pedido delivery em aberto com o mesmo número, aberto dentro
     * da janela de horas consultada, usa o maior número dessa janela mais um.
     *
     * @param pedidoCorrente
     */
    private void validarNumeroPedido(Pedido pedidoCorrente) {
        // TIMESTAMPDIFF(HOUR, NOW() − 3h, dt_abertura) > 0 needs at least one whole hour between
        // the two, so only orders opened in roughly the last two hours count. At 12:00, an order
        // opened at 10:30 counts and one opened at 09:45 does not. On a clash, MAX is taken over
        // every order type and status in that window, so a duplicate 43 with a maximum of 57
        // becomes 58.
        Pedido p = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("SELECT * FROM pedido p "
                + "WHERE p.tipo_pedido = 'D' and p.situcao not in ('Finalizado', 'Cancelado') "
                + "and p.numero_pedido = '" + pedidoCorrente.getNumero_pedido() + "' "
                + "AND  TIMESTAMPDIFF(HOUR, DATE_SUB(NOW(), INTERVAL 3 HOUR), p.dt_abertura) > 0;", new Pedido());
        if (p != null && p.getId_pedido() != null) {
            String sql = "SELECT MAX(numero_pedido) FROM pedido p "
                    + "WHERE   TIMESTAMPDIFF(HOUR, DATE_SUB(NOW(), INTERVAL 3 HOUR), p.dt_abertura) > 0;";
            Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);
            pedidoCorrente.setNumero_pedido(numUltPedidoDelivery + 1);
        }
    }

    /**
     * Auditar alteracao de pedido delivery
     */
    private void AuditarAlteracaoPedidoDelivery() {
        // Each check logs one change, and only while editing. Money fields are compared through
        // doubleValue, so 10.0 and 10.00 count as equal, whereas BigDecimal.equals would treat
        // them as different because of scale.
        if (alterandoDelivery && !pedidoSemAtelracao.getRetirada().equals(pedidoCorrente.getRetirada())) {
            String msg = "Alterou a forma de entrega de " + (pedidoSemAtelracao.getRetirada() ? "Retirada" : "Entrega") + " para " + (pedidoCorrente.getRetirada() ? "Retirada" : "Entrega");
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && !pedidoSemAtelracao.getForma_pagamento().equalsIgnoreCase(pedidoCorrente.getForma_pagamento())) {
            String msg = "Alterou a forma de pagamento de " + pedidoSemAtelracao.getForma_pagamento() + " para " + pedidoCorrente.getForma_pagamento();
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && pedidoSemAtelracao.getTaxa_entrega().doubleValue() != pedidoCorrente.getTaxa_entrega().doubleValue()) {
            String msg = "Alterou a taxa de entrega de " + OUtils.formataParaMoeda(pedidoSemAtelracao.getTaxa_entrega()) + " para " + OUtils.formataParaMoeda(pedidoCorrente.getTaxa_entrega());
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && pedidoSemAtelracao.getDesconto().doubleValue() != pedidoCorrente.getDesconto().doubleValue()) {
            String msg = "Alterou o desconto de " + OUtils.formataParaMoeda(pedidoSemAtelracao.getDesconto()) + " para " + OUtils.formataParaMoeda(pedidoCorrente.getDesconto());
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
        if (alterandoDelivery && pedidoSemAtelracao.getAcrescimo().doubleValue() != pedidoCorrente.getAcrescimo().doubleValue()) {
            String msg = "Alterou o acrescimo de " + OUtils.formataParaMoeda(pedidoSemAtelracao.getAcrescimo()) + " para " + OUtils.formataParaMoeda(pedidoCorrente.getAcrescimo());
            historicoAlteracaoDelivery = historicoAlteracaoDelivery.isEmpty() ? msg : historicoAlteracaoDelivery + "\n" + msg;
        }
    }
	
	/**
	 * Writes one audit record only when editing and something was logged. Both the editing flag
	 * and the log are cleared in every case, which ends the edit.
	 */
	private void auditoriaSegurancaEmAlteracao() {
		System.out.println("FAZENDO AUDITORIA "+ alterandoDelivery);
		System.out.println("HISTORICO \u00c9STA LIMPO? "+historicoAlteracaoDelivery.isEmpty());

		if(alterandoDelivery && !historicoAlteracaoDelivery.isEmpty()) {
			Auditoria a = new Auditoria();
			a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
			a.setData(new Date());
			a.setHora(new Date());
			a.setData_corrida(new Date());
			a.setDescricao("O usuario "+SessaoController.usuarioCorrente.getUsuario()+" alterou o pedido "
					+ "[#"+pedidoCorrente.getId_pedido()+"] delivery \u00e1s "+OUtils.formataData(new Date(), "dd/MM/yyyy HH:mm:ss")+"\n" + "Segue as altera\u00e7\u00f5es\n" + historicoAlteracaoDelivery);
			a.setAcao("Altera\u00e7\u00e3o do Pedido Delivery");
			a.setIp(SessaoController.ipMaquina);
			SessaoController.defaultDao.auditoriaService.insertnoreturn(a);
		}

		alterandoDelivery = false;
		historicoAlteracaoDelivery = "";
	}
	
	/**
	 * Post-save printing for delivery. Notinha orders print a promissory note twice (1ª and 2ª
	 * via) on the expedition printer. The note is numbered by numero_pedido in sequential delivery
	 * mode, or by id otherwise, and shows the client name uppercased and optionally prefixed by
	 * the client code, as in (15) CLIENTE. Production printing, the promotion of items from Pedido
	 * to Registrado, the Saiu Entrega transition and the delivery slips follow.
	 */
	private void impressoesDelivery(Pedido pedido) {
		if(((String)cbPagamentoFormaRecebimento.getValue()).equals("Notinha")){
			Map m = new HashMap(); Cliente cliente = 
					SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
			m.put("vencimento", OUtils.getDateByLocalDate(iptDtVencimento.getValue()));
			if(pedido.getTipo_pedido().equalsIgnoreCase("D") && SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
				m.put("pedido", pedido.getNumero_pedido().toString());
			}else{m.put("pedido", pedido.getId_pedido().toString());}
			
			m.put("valor", pedido.getTotal_pedido());
			
			String nomeCliente = pedido.getNome().trim().toUpperCase();
			
			if(SessaoController.parametroEmpresaLogado.getImprime_codigo_cliente_entrega()){
				nomeCliente ="("+pedido.getId_cliente()+") "+nomeCliente;
			}
			
			m.put("cliente", nomeCliente);
			m.put("fone", pedido.getNumero_telefone());
			m.put("emitente", SessaoController.empresaLogada.getNome_fantasia());
			m.put("cnpj", SessaoController.empresaLogada.getCnpj());
			m.put("via", "1\u00aa");
			RelatorioUtil.imprimir(m, new ArrayList(), "COMPROVANTE_PROMISSORIA_DELIVERY.jasper", SessaoController.impressoraExpedicao.getImpressora());


			m.replace("via", "2\u00aa");
			RelatorioUtil.imprimir(m, new ArrayList(), "COMPROVANTE_PROMISSORIA_DELIVERY.jasper", SessaoController.impressoraExpedicao.getImpressora());

		}
		
		// Printing errors are caught so that the item status update and the delivery slips below
		// still run.
		try {


				imprimirDeliveryCozinha(pedido);
				System.out.println("IMPRIMIU NA COZINHA");

		} catch (Exception e) {

			e.printStackTrace();
			System.err.println("Erro ao imprimir::: " + e.getCause());
		}

		// This is an UPDATE issued through customSelect; its result list is discarded.
		SessaoController.defaultDao.pedidoItemService.customSelect(
				"update pedido_item set situacao = 'Registrado' where id_pedido = "
				+pedido.getId_pedido()
				+ " and situacao = 'Pedido'"
				, new Pedido_item()
				);


		// Without expedition control, a delivery (not a pickup) goes straight to Saiu Entrega with
		// the current time.
		if(!SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() && !pedidoCorrente.getRetirada()) {
			pedidoCorrente.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
			pedidoCorrente.setDt_saiu_entrega(new Date());
			SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
			System.out.println("IMPRIMINDO VIAS DE ENTREGA");
		}

		Boolean imprimeCompeltaDelivery = SessaoController.parametrosLocais.getViaCompletaDelivery();
		Boolean imprimeSimplesDelivery = SessaoController.parametrosLocais.getViaSimplesDelivery();
		
		// Slips print when expedition does not control delivery or when the company asks for them
		// on opening; each kind is gated by its local parameter.
		if(SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() == false || SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
			if(imprimeSimplesDelivery) {
				imprimeViaSimples(pedidoCorrente);
			}
			
			if(imprimeCompeltaDelivery) {
				imprimeComprovanteDeEntrega(pedidoCorrente);
			}
		}
		
	}
	
	
	/**
	 * Prepares the screen for the next delivery. It ends any edit, shows the payment form, resets
	 * the order and the fields, and re-enables the client controls. It also selects the first
	 * payment form and restarts the caller-id listener.
	 */
	public void habilitaComponentesDelivery() {
		alterandoDelivery = false; 
		
		conteudoPagamento.setVisible(true);
		progress.setVisible(false);
		
		resetComponentsDelivery("delivery");
		limparComponentsDelivery();

		pane.getSelectionModel().select(tabCliente);

		btnConfirmarPedido.setDisable(false);
		btnCancelarPedidoPagamento.setDisable(false);
		iptTelefone.setDisable(false);
		tblClientes.setDisable(false);
		btnPesquisarCliente.setDisable(false);
		btnNovoCliente.setDisable(false);
		btnConfirmarTelefone.setDisable(false);
		
		cbPagamentoFormaRecebimento.getSelectionModel().select(0);
		
		ativaComunicacaoBina();
		
		
	}

	/**
	 * Stores the current order's number as the last one issued, only in sequential mode.
	 */
	public void atualizarUltimoPedidoDeliveryLancado() {

		if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
			SessaoController.defaultDao.pedidoService.execute(
					"update parametro set ultimo_pedido_delivery_lancado = " + pedidoCorrente.getNumero_pedido()
					);
		}
	}

	
	/**
	 * Clears only the address and delivery-fee fields; the phone, tables and totals stay.
	 */
	public void limparComponentsCliente() {
		iptTipoLogradouro.clear();
		iptLogradouro.clear();
		iptNumero.clear();
		iptBairro.clear();
		iptCidade.clear();
		iptUF.clear();
		iptComplemento.clear();
		iptCep.clear();
		iptReferencia.clear();
		iptDistancia.clear();
		iptDistanciaMetros.clear();
		iptRegiao.clear();
		iptTaxa.clear();
	}

	/**
	 * Full reset of the delivery form. Setting the money fields' text fires the listeners attached
	 * in createListeners, which recompute pedidoCorrente's totals from the emptied fields.
	 */
	public void limparComponentsDelivery() {

		limparComponentsCliente();
		iptTelefone.clear();

		tblClientes.getItems().clear();
		textObservacoes.clear();
		tblViewPedidos.setRoot(null);

		tblReaproveitar.setItems(null);
		tblPedido.setItems(FXCollections.observableArrayList());
		tblPagamento.setItems(FXCollections.observableArrayList());

		lblSubtotal.setText("R$ 0,00");
		lblTotalEntrega.setText("R$ 0,00");

		iptAcrescimo.setText("R$ 0,00");
		iptAcrescimoPercentual.setText("0,00");

		lblTotal.setText("R$ 0,00");
		iptDesconto.setText("0,00");

		iptPagamentoCliente.clear();
		
		// Cleared in place, so every table bound to this list empties too.
		balcaoView.itensPedido.clear();
		
		
		cbTroco.setSelected(false);
		iptPagamentoTrocoPara.setText("");
		iptPagamentoReferencia.setText("");

		iptObservacao.setText("");
		
		txtCreditoCliente.setText("");
		iptValorTroco.setText("");
		
		// Unchecking fires the listener that disables the scheduled-date input.
		cbEntregaProgramada.setSelected(false);

		iptDataProgramada.setText("");
		btnEntrega.setSelected(false);

		iptTelefone.setText("");
	}

	/**
	 * Production printing for an order read from the database. Each item is stamped with the hash
	 * and status Registrado. Combos have their sub-items prepended to the message, sorted by
	 * product and with quantities cut to whole numbers, as in "2 x Suco". Printable items become
	 * Pedido_Impressao entries grouped by destination and are handed to the method for the
	 * configured mode; a delivery slip may follow.
	 */
	public void imprimirDeliveryIntegracao(Pedido pedidoCorrente) {

		try {

			Map map2 = new HashMap();

			List<Pedido_item> itensParaRegistrar = SessaoController.defaultDao.pedidoItemService.customSelect(
					"Select * from pedido_item where id_pedido = " + pedidoCorrente.getId_pedido());

			map2 = RelatorioUtil.criarParametrosDeImpressao(pedidoCorrente, map2);

			List<Pedido_Impressao> prods = new ArrayList<Pedido_Impressao>();

			List<List<Pedido_Impressao>> Lprods = new ArrayList();
			Collection<String> destinosSeparados = new HashSet<>();
			Produto produto = null;
			String hash = SessaoController.getHashImpressao(pedidoCorrente.getId_pedido());
			map2.put("pHash", hash);
			for (Pedido_item pi : itensParaRegistrar) {

				pi.setHash(hash);
				pi.setSituacao("Registrado");
				SessaoController.defaultDao.pedidoItemService.merge(pi);

				if (pi.getEvento().equals("Combo")) {
					List<Pedido_item> itensDoCombo = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
					itensDoCombo.sort(Comparator.comparing(Pedido_item::getProduto));
					pi.setMensagem(
							itensDoCombo.stream()
							.map(c -> c.getQuantidade().setScale(0, RoundingMode.DOWN) + " x " + c.getProduto())
							.collect(Collectors.joining("\n")) + "\n" + pi.getMensagem());
				}

				produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());

				if (!pi.getAlterado()) {

					String destino = produto.getImpressao_destino();

					if (destino == null || destino.equals("N\u00e3o Imprimir") || destino.equalsIgnoreCase("NAO IMPRIMIR") ) {
					} else {

						// The fifth argument is the grouping key: 1 in TJ and IS, the subgroup id
						// in AG and the family id in FA.
						if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));
						}else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
						}else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), produto.getId_familia(), produto.getImpressora_secundaria()));
						}else if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
							prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(),
									produto.getImpressao_destino(),
									pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));
						}
					}

					if(destino == null || destino.equals("N\u00e3o Imprimir") || destino.equalsIgnoreCase("NAO IMPRIMIR")){
					}else{
						destinosSeparados.add(produto.getImpressao_destino());
					}
					produto = null;
				}

			}

			List<Pedido_Impressao> produtosSeparados = null;
			// One list is built per destination. The set is a HashSet, so the order in which
			// printers are served is not fixed.
			for(String s : destinosSeparados) {
				produtosSeparados = new ArrayList<>();
				for(Pedido_Impressao prod: prods) {

					// Quantities that OUtils.isInteiro accepts are rescaled to zero decimals,
					// rounding up.
					if(OUtils.isInteiro(prod.getQuantidade())){
						prod.setQuantidade(prod.getQuantidade().setScale(0, RoundingMode.UP));
					}

					if(s.equals(prod.getDestino())) {
						produtosSeparados.add(prod);
					}
				}
				Lprods.add(produtosSeparados);

			}

			
			if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
				
				imprimirTudoJunto(Lprods, pedidoCorrente, map2);
				
			}else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG") ||
					 SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
				
				imprimirAgrupadoPorSugGrupoOuFamilia(Lprods, pedidoCorrente, map2);
				
			}else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
				
				imprimindoItensSeparados(Lprods, pedidoCorrente, map2);
				
			}else {
				System.out.println("CAIU EM NENHUM IF");
			}
			
			for (Pedido_item i : itensParaRegistrar) {
				if (OUtils.isInteiro(i.getQuantidade())) {
					i.setQuantidade(i.getQuantidade().setScale(0, RoundingMode.UP));
				}

			}

			// Read as (no expedition control and not a pickup) or print-on-open, because && binds
			// tighter than ||.
			if (SessaoController.parametroEmpresaLogado.getExpedicao_controla_entrega() == false && pedidoCorrente.getRetirada() == false || SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()==true) {
				imprimeComprovanteDeEntrega(pedidoCorrente);
				System.out.println("IMPRIMINDO VIAS DE ENTREGA");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Prints one item at a time. For each destination, the first printer whose origem matches it,
	 * ignoring case, is used. Type "1" gets a text slip with the quantity line and a tab-indented
	 * message; other types print the report, in the complete layout when
	 * imprime_via_producao_completa is set and the order is not a pickup. With
	 * impressao_replicada, each print is repeated on the secondary printer unless that is NAO
	 * IMPRIMIR. Any exception stops the loop and names the last destination tried in the error.
	 */
	private void imprimindoItensSeparados(List<List<Pedido_Impressao>> Lprods, Pedido pedidoCorrente1, Map map2) {
		System.out.println("IMPRIMINDO ITENS SEPARADOS");
		List<Pedido_Impressao> ptempo = null;
		String printerCur = "";
		Impressora impre = null;
		
	    try {
	    	for(List<Pedido_Impressao> lp : Lprods){ 
	    		ptempo = new ArrayList<>();
	    		printerCur = lp.get(0).getDestino();
	    		impre = new Impressora();
	    		for(Impressora imp :SessaoController.impressoras) {
	    			if(imp.getOrigem().equalsIgnoreCase(lp.get(0).getDestino())) {
	    				impre = imp;
	    				break;
	    			}
	    		}
	    		
	    		if(impre.getTipo().equals("1")) {
	    			System.out.println("\tIMPRIMINDO MODO TEXTO");
	    			for(Pedido_Impressao pp : lp) {
	    				StringBuilder sb = new StringBuilder();
						sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
						if (pp.getMensagem().length()>0) {
							sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
						}
						String numPedido = pedidoCorrente1.getId_pedido().toString();
						if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
							numPedido = pedidoCorrente1.getNumero_pedido().toString();
						}

						ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");
						
						if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
							if(!lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
								var impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
								ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
							}
						}
	    			}
	    		}else {
	    			System.out.println("\tIMPRIMINDO MODO GRAFICO");
	    			for(Pedido_Impressao pi : lp){
	    				ptempo = new ArrayList<>();
	    				ptempo.add(pi);
	    				
	    				if(SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && pedidoCorrente.getRetirada() == false){
	    					RelatorioUtil.imprimirDireto(map2, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
	    					
	    					if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
	    						if(!pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
	    							var impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
	    							RelatorioUtil.imprimirDireto(map2, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
	    						}
	    					}
	    				}else{
	    					RelatorioUtil.imprimirDireto(map2, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
	    					if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
	    						if(!pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
	    							var impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
	    							RelatorioUtil.imprimirDireto(map2, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
	    						}
	    					}
	    				}
	    			}
	    			ptempo.clear();
	    		}
	    		
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error(e);
			SessaoController.windowsMensagens.error("Aten\u00e7\u00e3o!!!", "A Impressora "+printerCur+" n\u00e3o est\u00e1 configurada!");
		}
	}

    /**
     * Prints once per subgroup (or per family in FA mode) within each destination. A kitchen list
     * with items in subgroups 3, 3 and 5 gives two prints.
     */
    private void imprimirAgrupadoPorSugGrupoOuFamilia(List<List<Pedido_Impressao>> listas, Pedido pedido, Map mapa) {
        System.out.println("IMPRIMINDO AGRUPADO POR SUBGRUPO");
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> itens : listas) {
                Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = itens.stream().collect(Collectors.groupingBy(s -> s.getSubgrupo())).values();
                for (List<Pedido_Impressao> grupo : pedidosAgrupadosPorSubGrupo) {
                    printerCur = grupo.get(0).getDestino();
                    pedidosAgrupadosPorSubGrupo = new ArrayList<List<Pedido_Impressao>>();
                    impre = new Impressora();
                    for (Impressora imp : SessaoController.impressoras) {
                        if (imp.getOrigem().equalsIgnoreCase(printerCur)) {
                            impre = imp;
                            break;
                        }
                    }
                    if (impre.getTipo().equals("1")) {
                        System.out.println("\tIMPRIMINDO MODO TEXTO");
                        StringBuilder sb = new StringBuilder();
                        grupo.forEach(pp -> {
                            sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                            if (pp.getMensagem().length() > 0) {
                                sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                            }
                        });
                        String numPedido = pedido.getId_pedido().toString();
                        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                            if (pedido.getNumero_pedido() != null) {
                                numPedido = pedido.getNumero_pedido().toString();
                            }
                        }
                        ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !grupo.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                            ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                        }
                    } else {
                        System.out.println("\tIMPRIMINDO MODO GRÁFICO");
                        if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                            RelatorioUtil.imprimirDireto(mapa, grupo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !grupo.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(grupo.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, grupo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            }
                        } else {
                            RelatorioUtil.imprimirDireto(mapa, grupo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !grupo.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(grupo.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, grupo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            }
                        }
                    }
                }
                pedidosAgrupadosPorSubGrupo.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SessaoController.windowsMensagens.error("Atenção!!!", "A Impressora " + printerCur + " não está configurada!");
        }
    }

    /**
     * Prints once per destination, with all of that destination's items together.
     */
    private void imprimirTudoJunto(List<List<Pedido_Impressao>> listas, Pedido pedido, Map mapa) {
        System.out.println("IMPRIMINDO TUDO JUNTO");
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> itens : listas) {
                printerCur = itens.get(0).getDestino();
                impre = new Impressora();
                if (!printerCur.equalsIgnoreCase("NÃO IMPRIMIR")) {
                    for (Impressora imp : SessaoController.impressoras) {
                        if (imp.getOrigem().equalsIgnoreCase(itens.get(0).getDestino())) {
                            impre = imp;
                            break;
                        }
                    }
                    if (impre.getTipo() != null && impre.getTipo().equals("1")) {
                        System.out.println("\tIMPRIMINDO MODO TEXTO");
                        StringBuilder sb = new StringBuilder();
                        itens.forEach(pp -> {
                            sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                            if (pp.getMensagem().length() > 0) {
                                sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                            }
                        });
                        String numPedido = pedido.getId_pedido().toString();
                        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                            if (pedido.getNumero_pedido() != null) {
                                numPedido = pedido.getNumero_pedido().toString();
                            } else {
                                numPedido = pedido.getId_pedido().toString();
                            }
                        }
                        ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");
                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !itens.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                            Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                            ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                        }
                    } else {
                        System.out.println("\tIMPRIMINDO MODO GRAFICO");
                        if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                            RelatorioUtil.imprimirDireto(mapa, itens, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !itens.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, itens, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                            }
                        } else {
                            RelatorioUtil.imprimirDireto(mapa, itens, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !itens.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(itens.get(0).getDestinoSecundario());
                                RelatorioUtil.imprimirDireto(mapa, itens, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs only when this terminal is set to print delivery orders in the kitchen.
     */
    public void imprimirDeliveryCozinha(Pedido pedidoCorrente) {
        if (SessaoController.parametrosLocais.getImprimirCozinhaDelivery()) {
            Map mapa = new HashMap<>();
            mapa = RelatorioUtil.criarParametrosDeImpressao(pedidoCorrente, mapa);
            imprimeItensNaProducao(mapa, pedidoCorrente);
        }
    }

    /**
     * Same flow as imprimirDeliveryIntegracao, but with the mode handling inline and each
     * destination's list sorted by product. Items come from tblPedido when it has rows, otherwise
     * from the database. Returns the items after whole quantities have been rescaled.
     */
    @SuppressWarnings({"Convert2streamapi", "unchecked"})
    private List<Pedido_item> imprimeItensNaProducao(Map params, Pedido pedidoCorrente) {
        List<Pedido_Impressao> prods = new ArrayList<>();
        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();
        // guarda todos os itens que foram registrados ao salvar o pedido-form
        List<Pedido_item> itensParaRegistrar = tblPedido.getItems().size() > 0 ? tblPedido.getItems() : SessaoController.defaultDao.pedidoItemService.customSelect("Select * from pedido_item where id_pedido = " + pedidoCorrente.getId_pedido(), new Pedido_item());
        // Sorting happens in place, so when the items come from tblPedido the table is reordered
        // too.
        itensParaRegistrar.sort(Comparator.comparing(Pedido_item::getProduto));
        Collection<String> destinosSeparados = new HashSet<>();
        Produto produto = null;
        // percorre a lista
        for (Pedido_item pi : itensParaRegistrar) {
            //antes de mandar pra producao atualiza o hash ja vindo do fluxo do pedido
            pi.setHash(params.getOrDefault("pHash", "").toString());
            pi.setSituacao("Registrado");
            SessaoController.defaultDao.pedidoItemService.merge(pi);
            //busca o produto associado ao item-pedido no banco
            produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
            //se o evento do item registrado for combo pega a lista de itens do combo e monta a msg com os sub-itens
            if (pi.getEvento().equals("Combo")) {
                List<Pedido_item> itensDoCombo = OUtils.gson.fromJson(pi.getSabores_pizza(), listType);
                itensDoCombo.sort(Comparator.comparing(Pedido_item::getProduto));
                // Unlike imprimirDeliveryIntegracao, the sub-item lines replace the message
                // instead of preceding it: sub-items 2 Suco and 1 X-Burger give "2 x Suco\n1 x
                // X-Burger\n".
                pi.setMensagem(itensDoCombo.stream().map(c -> c.getQuantidade().setScale(0, RoundingMode.DOWN) + " x " + c.getProduto()).collect(Collectors.joining("\n")) + "\n");
            }
            //valida se o item nao esta alterando
            if (!pi.getAlterado()) {
                // Items marked alterado are not printed.
                String destino = produto.getImpressao_destino();
                if (Objects.nonNull(destino) && !destino.equals("N\u00e3o Imprimir")
                        && !destino.equalsIgnoreCase("NAO IMPRIMIR")) {
                    //TJ=Todos em Junto
                    if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
                        //seta os itens na classe para impressao
                        prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));
                    } else {
                        //AG= Agrupa pelo campo de subgrupo do produto
                        if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
                            prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                        } else {
                            //FA= Agrupa pelo campo de familia do produto
                            if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                                prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), produto.getId_familia(), produto.getImpressora_secundaria()));
                            } else {
                                //IS= Imprimir Separado
                                if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
                                    prods.add(new Pedido_Impressao(produto.getDescricao(), pi.getQuantidade(), produto.getImpressao_destino(), pi.getMensagem().replace("||", ""), 1, produto.getImpressora_secundaria()));

                                }
                            }
                        }
                    }
                }
                //se a impressao destino esta diferente de nao imprimir e
                // diferente de nao imprimir adiciona em destinos separados por destino de impressao
                if (Objects.nonNull(destino) && !destino.equals("N\u00e3o Imprimir")
                        && !destino.equalsIgnoreCase("NAO IMPRIMIR")) {

                    destinosSeparados.add(produto.getImpressao_destino());
                }
                produto = null;
            }
        }
        List<Pedido_Impressao> produtosSeparados = null;
        for (String s : destinosSeparados) {
            produtosSeparados = new ArrayList<>();
            for (Pedido_Impressao prod : prods) {
                if (OUtils.isInteiro(prod.getQuantidade())) {
                    prod.setQuantidade(prod.getQuantidade().setScale(0, RoundingMode.UP));
                }
                if (s.equals(prod.getDestino())) {
                    produtosSeparados.add(prod);
                }
            }
            Lprods.add(produtosSeparados);
        }
        System.out.println("MODO DE AGRUPAMENTO " + SessaoController.parametroEmpresaLogado.getModo_impressao_pedido());
        //se o modo de impressao for TODOS JUNTOS
        if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {
            Impressora impre = null;
            String printerCur = "";
            try {
                //para cada lista de itens por destino
                for (List<Pedido_Impressao> lp : Lprods) {
                    printerCur = lp.get(0).getDestino();
                    impre = new Impressora();
                    lp.sort(Comparator.comparing(Pedido_Impressao::getProduto));
                    if (!printerCur.equalsIgnoreCase("N\u00c3O IMPRIMIR")) {
                        for (Impressora imp : SessaoController.impressoras) {
                            if (imp.getOrigem().equalsIgnoreCase(lp.get(0).getDestino())) {
                                impre = imp;
                                break;
                            }
                        }
                        //tipo "1" imprime como texto, os demais pelo relatorio
                        if (impre.getTipo() != null && impre.getTipo().equals("1")) {
                            StringBuilder sb = new StringBuilder();
                            lp.forEach(pp -> {
                                sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                                if (pp.getMensagem().length() > 0) {
                                    sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                                }
                            });
                            String numPedido = SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery() ? pedidoCorrente.getNumero_pedido().toString() : pedidoCorrente.getId_pedido().toString();
                            ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");

                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                            }
                        } else {
                            // The complete layout is used only when the parameter is set and the
                            // order is not a pickup.
                            boolean imprimeViaCompleta = SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada();
                            String tipoImpressao = imprimeViaCompleta ? Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name() : Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name();
                            RelatorioUtil.imprimirDireto(params, lp, impre.getImpressora(), tipoImpressao);

                            if (SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {
                                String destinoSecundario = lp.get(0).getDestinoSecundario();
                                if (!"NAO IMPRIMIR".equals(destinoSecundario)) {
                                    Impressora impres = OUtils.procurarImpressora(destinoSecundario);
                                    RelatorioUtil.imprimirDireto(params, lp, impres.getImpressora(), tipoImpressao);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//se o modo for por agrupador
            if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")
                    || SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
                Impressora impre = null;
                String printerCur = "";
                try {
                    for (List<Pedido_Impressao> lp : Lprods) {
                        Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo = lp.stream()
                                .collect(Collectors.groupingBy(p -> p.getSubgrupo())).values();
                        for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo) {
                            printerCur = lps.get(0).getDestino();
                            pedidosAgrupadosPorSubGrupo = new ArrayList<>();
                            impre = new Impressora();
                            for (Impressora imp : SessaoController.impressoras) {
                                if (imp.getOrigem().equalsIgnoreCase(printerCur)) {
                                    impre = imp;
                                    break;
                                }
                            }
                            if (impre.getTipo().equals("1")) {
                                StringBuilder sb = new StringBuilder();
                                lps.forEach(pp -> {
                                    sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                                    if (pp.getMensagem().length() > 0) {
                                        sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                                    }
                                });
                                String numPedido = pedidoCorrente.getId_pedido().toString();
                                if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                                    numPedido = pedidoCorrente.getNumero_pedido().toString();
                                }
                                ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");

                                if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                    Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                    ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                                }
                            } else {

                                if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                                    RelatorioUtil.imprimirDireto(params, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());

                                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                        Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
                                        RelatorioUtil.imprimirDireto(params, lps, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                                    }
                                } else {
                                    RelatorioUtil.imprimirDireto(params, lps, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());

                                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                        Impressora impres = OUtils.procurarImpressora(lps.get(0).getDestinoSecundario());
                                        RelatorioUtil.imprimirDireto(params, lps, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                                    }
                                }
                            }
                        }
                        pedidosAgrupadosPorSubGrupo.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SessaoController.windowsMensagens.error("Aten\u00e7\u00e3o!!!", "A Impressora " + printerCur + " n\u00e3o est\u00e1 configurada!");
                }
            } else {
                if (SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {
                    List<Pedido_Impressao> ptempo = null;
                    String printerCur = "";
                    Impressora impre = null;
                    try {
                        for (List<Pedido_Impressao> lp : Lprods) {
                            ptempo = new ArrayList<>();
                            printerCur = lp.get(0).getDestino();
                            impre = new Impressora();
                            for (Impressora imp : SessaoController.impressoras) {
                                if (imp.getOrigem().equalsIgnoreCase(lp.get(0).getDestino())) {
                                    impre = imp;
                                    break;
                                }
                            }
                            lp.sort(Comparator.comparing(Pedido_Impressao::getProduto));
                            if (impre.getTipo().equals("1")) {
                                for (Pedido_Impressao pp : lp) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(pp.getQuantidade()).append(" x ").append(pp.getProduto()).append("\n");
                                    if (pp.getMensagem().length() > 0) {
                                        sb.append("\t").append(pp.getMensagem().replace("||", "")).append("\n");
                                    }
                                    String numPedido = pedidoCorrente.getId_pedido().toString();
                                    if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                                        numPedido = pedidoCorrente.getNumero_pedido().toString();
                                    }
                                    ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impre.getImpressora(), "Delivery", "");

                                    if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                        Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());
                                        ComprovantesFactory.comprovantePedido(sb.toString(), numPedido, impres.getImpressora(), "Delivery", "");
                                    }
                                }
                            } else {
                                for (Pedido_Impressao pi : lp) {
                                    ptempo = new ArrayList<>();
                                    ptempo.add(pi);

                                    if (SessaoController.parametroEmpresaLogado.getImprime_via_producao_completa() && !pedidoCorrente.getRetirada()) {
                                        RelatorioUtil.imprimirDireto(params, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());

                                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                                            RelatorioUtil.imprimirDireto(params, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY_COMPLETO.name());
                                        }
                                    } else {
                                        RelatorioUtil.imprimirDireto(params, ptempo, impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                                        if (SessaoController.parametroEmpresaLogado.getImpressao_replicada() && !pi.getDestinoSecundario().equals("NAO IMPRIMIR")) {
                                            Impressora impres = OUtils.procurarImpressora(pi.getDestinoSecundario());
                                            RelatorioUtil.imprimirDireto(params, ptempo, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO_DELIVERY.name());
                                        }
                                    }
                                }
                                ptempo.clear();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(e);
                        SessaoController.windowsMensagens.error("Aten\u00e7\u00e3o!!!", "A Impressora " + printerCur + " n\u00e3o est\u00e1 configurada!");
                    }
                } else {
                    System.out.println("CAIU EM NENHUM IF");
                }
            }
        }
        for (Pedido_item i : itensParaRegistrar) {
            if (OUtils.isInteiro(i.getQuantidade())) {
                i.setQuantidade(i.getQuantidade().setScale(0, RoundingMode.UP));
            }
        }
        return itensParaRegistrar;
    }

    public void imprimeViaSimples(Pedido pedidoCorrente){
        RelatorioUtil.imprimeViaSimples(pedidoCorrente);
    }

    @FXML
    private void CancelarPedidoDelivery(ActionEvent event) {
        // Refused while editing. Otherwise, confirming drops the order. Either way, init runs
        // again, the form is cleared and novo resets the delivery screen.
        if (alterandoDelivery) {
            MetreMessage.dialogAlert("Finalize a altera\u00e7\u00e3o do pedido primeiro!", region, btnConfirmarPedido.getScene().getWindow());
            return;
        }
        if (alterandoDelivery) {
            tipo = "delivery";
            limparComponentsDelivery();
            alterandoDelivery = false;
            pane.getSelectionModel().select(tabCliente);
            tabPagamento.setDisable(true);
            habilitaComponentesDelivery();
        } else {
            if (MetreMessage.dialogConfirm("Aten\u00e7\u00e3o!!",
                    "Confirma o cancelamento do pedido?",
                    region,
                    iptPagamentoCliente.getScene().getWindow())) {
                pedidoCorrente = new Pedido();
            }
            init();
            tipo = "delivery";
            limparComponentsDelivery();
            alterandoDelivery = false;
            pane.getSelectionModel().select(tabCliente);
            tabPagamento.setDisable(true);
            novo("delivery");
        }
    }

    /**
     * Binds the order to the temporary table, saves the table, links FechamentoContaController
     * back to this controller and opens the checkout screen.
     */
    public void toReceber(Pedido pedido) {
        try {
            Mesa mesa = SessaoController.mesaTemporaria;
            mesa.setPedido_corrente(pedido.getId_pedido());
            SessaoController.mesaCorrente = mesa;
            SessaoController.defaultDao.mesaService.merge(mesa);
            FechamentoContaController.balcaoController = this;
            alterando = false;
            limparComponentsDelivery();
            Modulo.toFechamentoConta();
            pane.getSelectionModel().select(tabEntrega);
        } catch (IOException e) {
            LogUtils.error(e);
            Mensagem.mensagemException(e, iptPesquisarProduto.getScene());
        }
    }

    /**
     * The item-selection listener toggles the item buttons in every mode; the other listeners
     * exist only on the delivery screen.
     */
    public void createListeners() {
        tblPedido.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> aoAlterarIndiceItem(observable, oldValue, newValue));
        if (!tipo.equals("balcao")) {
            btnEntrega.selectedProperty().addListener((observable, oldValue, newValue) -> aoAlterarRetirada(observable, oldValue, newValue));
            iptPagamentoTrocoPara.focusedProperty().addListener((observable, oldValue, newValue) -> aoPerderFocoTrocoPara(observable, oldValue, newValue));
            // The troco inputs stay hidden until cbTroco is checked.
            iptPagamentoTrocoPara.setVisible(false);
            iptValorTroco.setVisible(false);
            cbTroco.selectedProperty().addListener((observable, oldValue, newValue) -> aoAlterarTrocoVisivel(observable, oldValue, newValue));
            iptPagamentoTaxaEntrega.textProperty().addListener((observable, oldValue, newValue) -> aoAlterarTaxaEntrega(observable, oldValue, newValue));
            iptAcrescimoPercentual.textProperty().addListener((observable, oldValue, newValue) -> aoAlterarAcrescimoPercentual(observable, oldValue, newValue));
            iptAcrescimo.textProperty().addListener((observable, oldValue, newValue) -> aoAlterarAcrescimo(observable, oldValue, newValue));
            iptDesconto.textProperty().addListener((observable, oldValue, newValue) -> aoAlterarDesconto(observable, oldValue, newValue));
            iptDescontoPercentual.textProperty().addListener((observable, oldValue, newValue) -> aoAlterarDescontoPercentual(observable, oldValue, newValue));
        }
    }



        /**
         * Switches the form to delivery. It enables the address, restores the payment tab at index
         * 2 and the pay button, and parses the fee, which becomes zero when unreadable. It then
         * reloads the client so DeliveryView refills the address.
         */
        public void validaEntrega () {
            btnEntrega.setText("Entrega");
            gridEndereco.setDisable(false);
            pedidoCorrente.setRetirada(false);
            pane.getTabs().add(2, tabPagamento);
            if (!gridBotoesPedido.getChildren().contains(btnPagar)) {
                gridBotoesPedido.getChildren().add(btnPagar);
            }

            gridBotoesPedido.getChildren().remove(btnFinalizarPedido);

            if (!iptTaxa.getText().isEmpty()) {
                try {
                    BigDecimal valorTxEntrega = OUtils.formataByMoeda(iptTaxa.getText());
                    pedidoCorrente.setTaxa_entrega(valorTxEntrega);
                } catch (Exception e) {
                    System.err.println("Sistema nao conseguiu converter o conteudo do campo de taxa de entrega para bigdecimal!!");
                    pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
                }

            }

            Cliente cliente = SessaoController.defaultDao.clienteDao.clientePorID(pedidoCorrente.getId_cliente());
            pedidoCorrente.setRetirada(Boolean.FALSE);
            deliveryView.selecionarCliente(cliente);




        }

        /**
         * Switches to pickup: no address, no fee and no payment tab, with the finalize button
         * replacing the pay button. JavaFX rejects adding a node already in the list with an
         * IllegalArgumentException, which is ignored here.
         */
        public void validaRetirada () {
            btnEntrega.setText("Retirada");
            btnBuscarEndereco.setDisable(true);
            pedidoCorrente.setRetirada(true);
            gridEndereco.setDisable(true);
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            pane.getTabs().remove(tabPagamento);
            gridBotoesPedido.getChildren().remove(btnPagar);
            try {
                gridBotoesPedido.getChildren().add(btnFinalizarPedido);
            } catch (IllegalArgumentException e) {
            }
            limparComponentsCliente();
        }
        @FXML private void pagamentoPedidoEmDinheiro(ActionEvent event){
            receberEmDinheiro();
        }

        /**
         * Derives the percentage from the amount as desconto × (100 ÷ total), with the ratio
         * rounded to 3 places. A discount of 5,00 on 40,00 gives 2.500 × 5 = 12,50. A zero total
         * divides by zero and only prints a message.
         */
        public void atualizaDesconto() {
            try {
                BigDecimal totalProdutos = tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal val = OUtils.formataByMoeda(iptDesconto.getText()).multiply(new BigDecimal(100).divide(totalProdutos, 3, RoundingMode.HALF_UP));
                iptDescontoPercentual.setText(OUtils.formataParaMoeda(val));
            } catch (Exception e) {
                System.out.println("erro ao atualizar desconto");
            }
        }

        /**
         * Derives the amount from the percentage. Dots are removed and the comma becomes a decimal
         * point, so 12,5 reads as 12.5, and a total of 40,00 × 12.5 ÷ 100 gives 5,00. Writing
         * iptDesconto fires aoAlterarDesconto, which recomputes the total. Unreadable text sets
         * the amount to 0,00.
         */
        public void atualizaDescontoReal() {
        try {
            BigDecimal val = new BigDecimal(iptDescontoPercentual.getText().replace(".", "").replace(",", ".").trim());
            BigDecimal totalProdutos = tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
            val = totalProdutos.multiply(val).divide(new BigDecimal(100), 3, RoundingMode.HALF_UP);
            iptDesconto.setText(OUtils.formataParaMoeda(val));
        } catch (Exception e) {
            iptDesconto.setText("0,00");
            System.out.println("erro ao atualizar desconto real");
        }

    }


        /**
         * Chooses the counter or delivery payment path by tipo; any exception is shown and logged.
         */
        private void pagarPedido() {
            try {
                System.out.println("PAGANDO " + tipo);
                if (tipo.equals("balcao")) {
                    parapedidoBalcao();
                } else {
                    pagarPedidoDelivery();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MetreMessage.dialogException(e, region, iptPesquisarProduto.getScene().getWindow());
                LogUtils.error(e);
            }

        }

        /**
         * Moves a delivery order to the payment tab. It requires a client, fixes the header
         * fields, binds tblPagamento to the item list and copies the delivery address. It then
         * shows the subtotal, client name and discount, and syncs the pickup/delivery radios.
         */
        private void pagarPedidoDelivery() {
            //************** DELIVERY
            if (pedidoCorrente.getId_cliente() == null) {
                MetreMessage.dialogAlert("Informe os dados do cliente!", null, null);
                pane.getSelectionModel().select(tabCliente);
                return;
            }
            balcaoView.calcularTotalPedido();
            //montando pedido
            pedidoCorrente.setTipo_pedido("D");
            pedidoCorrente.setDt_abertura(new Date());
            pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            try {
                pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
            } catch (Exception e) {
                // An unreadable terminal parameter falls back to terminal 1.
                pedidoCorrente.setTerminal(1);
            }
            tabPagamento.setDisable(false);
            pedidoCorrente.setPedidoItemList(new ArrayList(balcaoView.itensPedido));
            // tblPagamento shares its list with balcaoView, so later item changes show in both.
            tblPagamento.setItems(balcaoView.itensPedido);
            iptPagamentoLogradouro.setText(pedidoCorrente.getLogradouro_entrega());
            iptPagamentoTipoLogradouro.setText(pedidoCorrente.getTipo_logradouro_entrega());
            iptPagamentoNumero.setText(pedidoCorrente.getNumero_entrega());
            iptPagamentoCEP.setText(pedidoCorrente.getCep_entrega());
            iptPagamentoCidade.setText(pedidoCorrente.getCidade_entrega());
            iptPagamentoBairro.setText(pedidoCorrente.getBairro_entrega());
            iptPagamentoComplemento.setText(pedidoCorrente.getComplemento_entrega());
            iptPagamentoReferencia.setText(pedidoCorrente.getPonto_referencia());
            iptPagamentoComplemento.setText(pedidoCorrente.getComplemento_entrega());
            iptPagamentoReferencia.setText(pedidoCorrente.getPonto_referencia());
            iptPagamentoSubTotal.setText(OUtils.formataParaMoeda(pedidoCorrente.getPedidoItemList().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add)));
            iptPagamentoTaxaEntrega.setText(OUtils.formataParaMoeda(pedidoCorrente.getTaxa_entrega()));

            if (!alterandoDelivery) {
                iptPagamentoCliente.setText(SessaoController.defaultDao.clienteService.getByID(pedidoCorrente.getId_cliente(), new Cliente()).getNome());
            }else {
                // When editing, the order's stored name is shown instead of reloading the client.
                iptPagamentoCliente.setText(pedidoCorrente.getNome());
            }
            //PARTE DE CALCULOS
            PedidoDao.getDescontoProdutoByCliente(pedidoCorrente, new ArrayList(balcaoView.itensPedido));
            
            // Recomputed after PedidoDao.getDescontoProdutoByCliente, so the client discount is
            // included in the total shown.
            balcaoView.calcularTotalPedido();
            iptPagamentoTotal.setText(OUtils.formataParaMoeda(pedidoCorrente.getTotal_pedido()));
            iptDescontoCliente.setText(OUtils.formataParaMoeda(pedidoCorrente.getDesconto_cliente()));
            iptPagamentoTelefone.setText(iptTelefone.getText());

            ckbRetirada.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> sincronizaCkbRetirada(observable, oldValue, newValue));
            ckbEntrega.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> sincronizaCkbEntrega(observable, oldValue, newValue));

            // Setting the radios fires the two sincroniza listeners, which keep exactly one of
            // them selected.
            if (pedidoCorrente.getRetirada()) {
                ckbEntrega.setSelected(false);
                ckbRetirada.setSelected(true);
            } else {
                ckbEntrega.setSelected(true);
                ckbRetirada.setSelected(false);
            }

            pane.getSelectionModel().select(tabPagamento);
        }


        /**
         * Saves a counter order before checkout. It fills the header for the consumidor final and
         * adds a senha if missing. It then inserts the order with its items, or merges it and
         * re-inserts the items after computing their costs; Pizza and Montagem costs are also
         * written to produto.custo. Receipts found by localizarConta move to the saved order,
         * which is then sent to toReceber.
         */
        private void parapedidoBalcao(){
            System.out.println("SALVANDO O PEDIDO BALCAO");
            pedidoCorrente.setDt_abertura(new Date());
            pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            pedidoCorrente.setSitucao(PedidoStatus.Aberto.getStatus());
            pedidoCorrente.setNumero_pessoas(1);
            pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
            pedidoCorrente.setTipo_pedido("B");
            pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            if (pedidoCorrente.getDesconto() == null || pedidoCorrente.getDesconto().doubleValue() == 0) {
                pedidoCorrente.setDesconto(BigDecimal.ZERO);
            }
            pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
            if (pedidoCorrente.getValor_recebido().doubleValue() > 0) {
                pedidoCorrente.setValor_recebido(pedidoCorrente.getValor_recebido());
            } else {
                pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
            }
            pedidoCorrente.setValor_troco(BigDecimal.ZERO);
            pedidoCorrente.setCouvert(BigDecimal.ZERO);
            pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
            if (pedidoCorrente.getSenha() == null) {
                pedidoCorrente.setSenha(gerarSenha());
            }

            if (pedidoCorrente.getId_pedido() == null) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
                // insert returns a new object, which replaces pedidoCorrente.
                pedidoCorrente = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
                System.out.println("ID DO PEDIDO " + pedidoCorrente.getId_pedido());
                pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
                pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                    pi.setId_pedido(pedidoCorrente.getId_pedido());
                    pi.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.insert(pi);
                });
            } else {
                SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
                pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
                SessaoController.defaultDao.pedidoDao.excluirPedidoItem(pedidoCorrente.getId_pedido());
                pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
                pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                    pi.setId_pedido(pedidoCorrente.getId_pedido());
                    pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    switch (pi.getEvento()) {
                        case "Pizza":
                            pi.setCusto(FichaTecnicaView.calcularCustoPizza(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()).getTamanho_pizza()));
                            SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.custo = " + pi.getCusto() + " where id_produto = " + pi.getId_produto());
                            break;
                        case "Montagem":
                            pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                            SessaoController.defaultDao.produtoService.CustomMerge("update produto p set p.custo = " + pi.getCusto() + " where id_produto = " + pi.getId_produto());
                            break;
                        default:
                            Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                            BigDecimal custo = (produto.getCusto_medio() == null || produto.getCusto_medio().doubleValue() <= 0) ? produto.getCusto() : produto.getCusto_medio();
                            pi.setCusto(custo);
                            break;
                    }
                    if (pi.getBalanca() == null) {
                        pi.setBalanca(false);
                    }
                    if (SessaoController.parametrosLocais.getSetor() != null) {
                        pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                    }
                    pi.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.insert(pi);
                });
            }
            if (SessaoController.tipoSistema.equals("Produção") && SessaoController.empresaLogada.getDados_seguros()) {
                // In production with dados_seguros, the mydata order whose id equals num_pedido
                // (set by localizarConta) gets this order's id written into its num_pedido.
                SessaoController.defaultDao.pedidoService.CustomMerge("update mydata.pedido set num_pedido = " + pedidoCorrente.getId_pedido() + " where id_pedido = " + pedidoCorrente.getNum_pedido());
            }
            if (!anotherRecebimentos.isEmpty()) {
                for (Pedido_recebimento aa : anotherRecebimentos) {
                    aa.setId_pedido(pedidoCorrente.getId_pedido());
                    SessaoController.defaultDao.pedidoRecebimentoService.insert(aa);
                }
                anotherRecebimentos.clear();
            }
            pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
            SessaoController.pedidoCorrente = pedidoCorrente;
            FechamentoContaController.balcaoController = this;
            toReceber(SessaoController.pedidoCorrente);

        }

        /**
         * Each direct child of conteudo gets the general shortcut handler. The product-search
         * field gets the counter handler, which also covers Ctrl+M and ENTER search.
         */
        private void criaEventosKeys(){
            for (Node n : conteudo.getChildren()) {
                n.setOnKeyPressed(event -> trataTeclasRapidas(event));
            }
            iptPesquisarProduto.setOnKeyPressed(event -> trataTeclasBalcao(event));
        }

        @FXML
        private void recado (ActionEvent event) {

            RecadoFXMLController.balcaoController = this;
            RecadoFXMLController.region = region;
            RecadoFXMLController.itemDoRecado = tblPedido.getSelectionModel().getSelectedItem();
            Modulo.novaJanelaAnchorUNDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/RecadoFXML.fxml"), tblPedido.getScene().getWindow(), region, false);
        }
        public void teste() {
           tblPedido.refresh();
        }

        @FXML
        private void localizarConta(ActionEvent event) {
            // Finds the current user's latest open counter order through the homologação services.
            // Its items are copied with their ids cleared, and the order's id is moved to
            // num_pedido and then cleared, so the payment flow inserts a fresh order and fresh
            // items. Its received receipts wait in anotherRecebimentos.
            Pedido pedidoLocalizado = pedidoService.getByIDCustomQuery("select * from pedido  p where p.situcao = 'Aberto' and tipo_pedido = 'B' and id_usuario = " + SessaoController.usuarioCorrente.getId_usuario() + " order by p.id_pedido desc limit 1", new Pedido());
            anotherRecebimentos = pedidoRecebimentoService.customSelect("select * from pedido_recebimento  p where p.status = 'Recebido' and p.id_pedido = " + pedidoLocalizado.getId_pedido(), new Pedido_recebimento());
            try {
                if (pedidoLocalizado.getId_pedido() != null) {
                    balcaoView.itensPedido = FXCollections.observableArrayList();
                    balcaoView.itensPedido.addAll(pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + pedidoLocalizado.getId_pedido(), new Pedido_item()));
                    balcaoView.itensPedido.forEach(p -> p.setId_pedido_item(null));
                    pedidoLocalizado.setNum_pedido(pedidoLocalizado.getId_pedido());
                    pedidoLocalizado.setId_pedido(null);
                    PedidoBalcaoController.pedidoCorrente = pedidoLocalizado;
                    tblPedido.setItems(balcaoView.itensPedido);
                    pagamentoPedidoBalcao(event);
                } else {
                    MetreMessage.dialogAlert("Nenhum pedido encontrado!", region, iptPesquisarProduto.getScene().getWindow());
                }
            } catch (Exception e) {
                MetreMessage.dialogAlert("Nenhum pedido encontrado!", region, iptPesquisarProduto.getScene().getWindow());
            }

        }

    /**
     * Returns a random senha for type "A", a sequential one for any other type, and an empty
     * string when generation is off.
     */
    public String gerarSenha() {
        if (SessaoController.parametroEmpresaLogado.getGerar_senha_balcao()) {
            if (SessaoController.parametroEmpresaLogado.getTipo_senha_balcao().equals("A")) {
                return SessaoController.getProximaSenhaAleatoria();
            } else {
                return SessaoController.getProximaSenhaSequencial();
            }
        }
        return "";
    }

    @FXML
    private void carregarControllerHistorico(Event event) {
        Modulo.to(conteudoVBOX, "/fxml/HistoricoPedidosFXML.fxml");
    }

    @FXML
    private void selectPedidoBalcao(Event event) {
        // On the delivery screen, a tab change reapplies the pickup or delivery layout according
        // to btnEntrega.
        if (!tipo.equals("balcao")) {
            if (btnEntrega.isSelected()) {
                validaRetirada();
            } else {
                validaEntrega();
            }
        }
    }

    /**
     * Saves the counter order for the quick receipts. It works like parapedidoBalcao, but the
     * discount is zeroed and every item gets the print hash. For an order that already exists,
     * items without an id are inserted and the rest are merged; nothing is deleted.
     */
    private void receberSimples() {
        pedidoCorrente.setDt_abertura(new Date());
        pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedidoCorrente.setSitucao(PedidoStatus.Aberto.getStatus());
        pedidoCorrente.setNumero_pessoas(1);
        pedidoCorrente.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
        pedidoCorrente.setTipo_pedido("B");
        pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        pedidoCorrente.setDesconto(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
        pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
        pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
        pedidoCorrente.setValor_troco(BigDecimal.ZERO);
        pedidoCorrente.setCouvert(BigDecimal.ZERO);
        pedidoCorrente.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
        pedidoCorrente.setTerminal(Integer.parseInt(SessaoController.parametrosLocais.getTerminal()));
        if (pedidoCorrente.getSenha() == null) {
            pedidoCorrente.setSenha(gerarSenha());
        }
        // GERANDO UM HASH PARA IMPRESSAO
        String hash = SessaoController.getHashImpressao(pedidoCorrente.getId_pedido());

        // The hash was taken before the insert, so a new order's hash comes from a null id.
        if (pedidoCorrente.getId_pedido() == null) {
            pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            pedidoCorrente = SessaoController.defaultDao.pedidoService.insert(pedidoCorrente);
            pedidoCorrente.setPedidoItemList(tblPedido.getItems());
            pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                pi.setSituacao("Registrado");
                pi.setHash(hash);
                SessaoController.defaultDao.pedidoItemService.insert(pi);
            });
        } else {
            SessaoController.defaultDao.pedidoService.merge(pedidoCorrente);
            pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(pedidoCorrente.getId_pedido(), new Pedido());
            pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
            pedidoCorrente.getPedidoItemList().stream().forEach(pi -> {
                pi.setId_pedido(pedidoCorrente.getId_pedido());
                pi.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                pi.setSituacao("Registrado");
                pi.setHash(hash);
                calcularCusto(pi);
                if (pi.getBalanca() == null) pi.setBalanca(false);
                if (SessaoController.parametrosLocais.getSetor() != null) {
                    pi.setId_setor(SessaoController.parametrosLocais.getSetor());
                }
                if (pi.getId_pedido_item() == null) {
                    SessaoController.defaultDao.pedidoItemService.insertnoreturn(pi);
                } else {
                    SessaoController.defaultDao.pedidoItemService.mergenoreturn(pi);
                }
            });
        }
        pedidoCorrente.setPedidoItemList(balcaoView.itensPedido);
        SessaoController.pedidoCorrente = pedidoCorrente;
    }

    /**
     * Pizza cost comes from the product's size, and a failure is only logged. Montagem and Ficha
     * Técnica costs come from their ficha técnica. Anything else uses custo_medio when positive,
     * otherwise custo.
     */
    public void calcularCusto(Pedido_item pi) {
        switch (pi.getEvento()) {
            case "Pizza":
                try {
                    pi.setCusto(FichaTecnicaView.calcularCustoPizza(SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto()).getTamanho_pizza()));
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                break;
            case "Montagem":
                pi.setCusto(FichaTecnicaView.calcularCustoMontagem(pi));
                break;
            case "Ficha Técnica":
                pi.setCusto(FichaTecnicaView.calcularFichaTecnica(pi));
                break;
            default:
                Produto produto = SessaoController.defaultDao.produtoService.getByID(pi.getId_produto(), new Produto());
                BigDecimal custo = produto.getCusto_medio() != null && produto.getCusto_medio().doubleValue() > 0 ? produto.getCusto_medio() : produto.getCusto();
                pi.setCusto(custo);
        }
    }

    /**
     * Path for F12 and the cash button, counter only. It saves the order and receives its full
     * total in the default cash form, with zero troco, through FechamentoContaController. It then
     * frees the table, reloads the counter screen and resets. Errors are only logged.
     */
    private void receberEmDinheiro() {
        if (!balcaoView.itensPedido.isEmpty() && tipo.equals("balcao")) {
            receberSimples();
            Mesa mesa = SessaoController.mesaTemporaria;
            Forma_quitacao forma = SessaoController.defaultDao.formasQuitacaoDao.formaDinheiroDefault();
            BigDecimal totalRecebido = pedidoCorrente.getTotal_pedido();
            Cliente cliente = SessaoController.consumidorFinal;
            if (AppControllerController.fechamentoContaController == null) {
                AppControllerController.fechamentoContaController = new FechamentoContaController();
            }
            try {
                SessaoController.defaultDao.pedidoDao.Salvar(pedidoCorrente);
                AppControllerController.fechamentoContaController.pedido = pedidoCorrente;
                AppControllerController.fechamentoContaController.Receber(mesa, pedidoCorrente, forma, totalRecebido, BigDecimal.ZERO, "Recebimento TOTAL em Dinheiro", cliente.getNome(), cliente, null, null, null, null, null, null, "Completo", null, null);
                pedidoCorrente = new Pedido();
                AppControllerController.fechamentoContaController.liberaMesa(mesa);
                SessaoController.mesaCorrente = null;
                Modulo.toBalcao(conteudo);
                limparComponentsDelivery();
                novo("balcao");
                AppControllerController.fechamentoContaController = null;
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * Quick receipt with form fq. It needs an open cash register, no receipt already running and
     * items on screen, and checks stock first. The worker shows progress labels while it saves,
     * receives the full total and frees the table. Its finally block restores the screen, resets
     * the order and clears isRunning on the FX thread.
     */
    private void receberRapido(Forma_quitacao fq) {
        if (SessaoController.caixaCorrente == null || SessaoController.caixaCorrente.getId_caixa() == null) {
            try {
                Mensagem.mensagemAlerta("Você não tem caixa aberto. Faça a abertura primeiramente!");
                Modulo.toCaixa(conteudo);
                return;
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        if (isRunning) return;

        if (!balcaoView.itensPedido.isEmpty()) {
            isRunning = true;
            if (validarEstoqueBalcao()) {
                isRunning = false;
                return;
            }
            Thread.UncaughtExceptionHandler h = (th, ex) -> {
                ex.printStackTrace();
            };

            Thread t = new Thread(() -> {
                Platform.runLater(() -> {
                    borderBalcao.setVisible(false);
                    pgBalcao.setVisible(true);
                    lblRecebimentoBalcao.setVisible(true);
                });
                try {
                    Platform.runLater(() -> lblRecebimentoBalcao.setText("Recebendo conta"));
                    receberSimples();
                    Mesa mesa = SessaoController.mesaTemporaria;
                    BigDecimal totalRecebido = pedidoCorrente.getTotal_pedido();
                    Cliente cliente = SessaoController.consumidorFinal;
                    if (AppControllerController.fechamentoContaController == null) {
                        AppControllerController.fechamentoContaController = new FechamentoContaController();
                    }
                    SessaoController.defaultDao.pedidoDao.Salvar(pedidoCorrente);
                    AppControllerController.fechamentoContaController.pedido = pedidoCorrente;
                    Platform.runLater(() -> lblRecebimentoBalcao.setText("Imprimindo Pedido"));
                    AppControllerController.fechamentoContaController.Receber(mesa, pedidoCorrente, fq, totalRecebido, BigDecimal.ZERO, "Recebimento TOTAL em " + fq.getDescricao(), cliente.getNome(), cliente, null, null, null, null, null, null, "Completo", null, null);
                    Platform.runLater(() -> lblRecebimentoBalcao.setText("Finalizando Recebimento"));
                    pedidoCorrente = new Pedido();
                    AppControllerController.fechamentoContaController.liberaMesa(mesa);
                    SessaoController.mesaCorrente = null;
                    // init runs again so its deferred block checks for another pending counter
                    // order.
                    init();
                    tipo = "balcao";
                    pedidoCorrente = new Pedido();
                    pedidoCorrente.setTipo_pedido("B");
                    Platform.runLater(() -> {
                        tblPedido.getItems().clear();
                        novo("balcao");
                    });
                    AppControllerController.fechamentoContaController = null;
                } catch (Exception e) {
                    SessaoController.windowsMensagens.warn("Erro", e.getMessage());
                    LogUtils.error("Erro ao receber pedido atalho");
                    LogUtils.error(e);
                    e.printStackTrace();
                    Platform.runLater(() -> {
                        borderBalcao.setVisible(true);
                        pgBalcao.setVisible(false);
                    });
                } finally {
                    Platform.runLater(() -> {
                        borderBalcao.setVisible(true);
                        pgBalcao.setVisible(false);
                        lblRecebimentoBalcao.setVisible(false);
                        limparComponentsDelivery();
                        novo("balcao");
                        isRunning = false;
                    });
                }
            });
            // setDefaultUncaughtExceptionHandler installs h for every thread in the JVM, not only
            // for t.
            Thread.setDefaultUncaughtExceptionHandler(h);
            t.setDaemon(true);
            t.start();
        } else {
            MetreMessage.dialogAlert("Digite algum produto para poder receber!", region, iptPesquisarProduto.getScene().getWindow());
        }
    }

    @FXML
    private void consultarTaxasEntrega(ActionEvent event) {
    }

    @FXML
    private void abrirMapaNavegador(MouseEvent event) {
    }

    private void consultaProduto() {
        //seta variaveis para balcao
        ConsultaProdutoController.balcaoController = this;
        ConsultaProdutoController.homeController = null;
        Modulo.consultarProduto(tblPedido.getScene());
    }

    @FXML
    private void alterarCadastro(ActionEvent event) {
        if (tblClientes.getSelectionModel().getSelectedItem() != null) {
            ClienteEditarController.pedidoBalcaoController = this;
            ClienteEditarController.cliente = tblClientes.getSelectionModel().getSelectedItem();
            Modulo.novaJanelaAnchorDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/ClienteEditarFXML.fxml"), btnAlterarCadastro.getScene().getWindow(), region);
        } else {
            MetreMessage.dialogAlert("Consulte um cliente primeiramente!", region, iptPesquisarProduto.getScene().getWindow());
        }
    }

    @FXML
    private void emitirCupomDeFicha(ActionEvent event) {
        // Homologação opens the checkout window; other modes open the ficha download window.
        if (SessaoController.tipoSistema.equals("Homologação")) {
            Modulo.novaJanelaAnchorDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/CheckoutFichasFXML.fxml"), btnCupomFicha.getScene().getWindow(), region);
        } else {
            Modulo.novaJanelaAnchorDecorated(PedidoBalcaoController.this.getClass().getResource("/fxml/BaixarFichaFXML.fxml"), btnCupomFicha.getScene().getWindow(), region);
        }
    }

    /**
     * Prints the slip, then advances the status. Saiu Entrega becomes Entregue, with a troco or
     * card note added when there is no observation. Entregue then becomes Aguardando Conferência,
     * with its items set to Registrado. The second check sees the result of the first, so an order
     * in Saiu Entrega passes both steps in one call; orders in other statuses are only printed.
     */
    public void imprimeComprovanteDeEntrega(Pedido p) {
        imprimeViaEntrega(p);
        if (p.getSitucao().equals("Saiu Entrega")) {
            p.setSitucao(PedidoStatus.Entregue.getStatus());
            p.setDt_retorno_entrega(new Date());
            if (p.getForma_pagamento().equals("Dinheiro")) {
                // The troco note needs a positive troco_para and no existing observation.
                if (p.getTroco_para() != null && p.getObservacao() == null && p.getTroco_para().doubleValue() > 0) {
                    p.setObservacao("Troco para " + OUtils.formataParaMoeda(p.getTroco_para()) + " e o troco é " + OUtils.formataParaMoeda(p.getValor_troco()));
                }
            } else if (p.getForma_pagamento().equals("Cartão") && p.getObservacao() == null) {
                p.setObservacao("Levar maquina de cartão de crédito!");
            }
            SessaoController.defaultDao.pedidoService.merge(p);
        }

        if (p.getSitucao().equals("Entregue")) {
            p.setSitucao(PedidoStatus.Aguardando_Conferencia.getStatus());
            p.setDt_retorno_entrega(new Date());
            SessaoController.mesaCorrente = SessaoController.mesaTemporaria;
            List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.listaItensByPedidoToCupomFiscal(p);
            itens.stream().forEach(pp -> {
                if (!pp.getSituacao().equals("Registrado")) {
                    pp.setSituacao("Registrado");
                    SessaoController.defaultDao.pedidoItemService.merge(pp);
                }
            });

            SessaoController.defaultDao.pedidoService.merge(p);
        }
    }

    private void imprimeViaEntrega(Pedido pedido) {
        // Pickup orders with an origem get the simple layout: text when the default printer is
        // type "1", a report otherwise. All other orders use the standard delivery slip.
        if (pedido.getOrigem() != null && pedido.getRetirada()) {
            Map parametros = RelatorioUtil.getParametrosComprovanteEntrega(pedido, "1");
            List<Pedido_item> itens = RelatorioUtil.getItensToComprovanteEntrega(pedido);
            if (SessaoController.impressoraPadrao.getTipo().equals("1")) {
                ComprovantesFactory.ImprimirPedidoDeliveryCompleto(itens, pedido);
            } else {
                RelatorioUtil.imprimir(parametros, itens, "IMPRESSAO_PEDIDO_DELIVERY_SIMPLES.jasper");
            }
        } else {
            RelatorioUtil.imprimirComprovanteDelivery(pedido, "");
        }
    }

    @FXML
    private void checkFone(ActionEvent event) {
        // The lookup runs only when the phone field is not empty.
        if (iptTelefone.getText().length() > 0) {
            TelefoneUtils.formatFoneNumber(iptTelefone);
            deliveryView.buscarTelefoneView();
        }
    }

    @FXML
    private void onSelectCliente(Event event) {
        Platform.runLater(iptTelefone::requestFocus);
    }

    /**
     * Runs only when this terminal uses caller id. The first call starts a daemon thread that
     * reads from the configured address and port until interrupted. Each non-empty reply is split
     * on ':' and its second part goes into the phone field ("X:1234" gives 1234), followed by a
     * lookup and a switch to the client tab. Later calls resume the suspended thread.
     */
    private void ativaComunicacaoBina() {
        if (SessaoController.parametrosLocais.getUsaIdentificadorChamadas()) {
            try {
                if (threadBina == null) {
                    Task task = new Task<Void>() {
                        @Override
                        public Void call() {
                            BinaUtils bina = new BinaUtils(SessaoController.parametrosLocais.getIpIdentificador(), SessaoController.parametrosLocais.getPortaIdentificador());
                            while (!threadBina.isInterrupted()) {
                                String retorno = bina.escutarPorta();
                                if (retorno != null && !retorno.trim().isEmpty()) {
                                    Platform.runLater(() -> {
                                        iptTelefone.setText(retorno.split(":")[1].trim());
                                        TelefoneUtils.formatFoneNumber(iptTelefone);
                                        deliveryView.buscarTelefoneView();
                                        if (!tabCliente.isSelected()) {
                                            pane.getSelectionModel().select(tabCliente);
                                        }
                                    });
                                }
                            }
                            return null;
                        }
                    };
                    threadBina = new Thread(task);
                    threadBina.setName("Thread do Identificador de Chamadas (BINA)");
                    threadBina.setDaemon(true);
                    threadBina.start();
                } else {
                    threadBina.resume();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Suspends rather than interrupts, so ativaComunicacaoBina can resume the same thread.
     */
    public void interrompeThreadBina() {
        if (SessaoController.parametrosLocais.getUsaIdentificadorChamadas()) {
            threadBina.suspend();
        }
    }

    /**
     * Suspends the integration thread once for each enabled integration.
     */
    private void interrompeThreadIntegracoes() {
        if (integracoes != null) {
            for (IntegracaoAPI integracao : integracoes) {
                if (integracao.getIntegracaoConfig().getHabilitado()) {
                    threadIntegracoes.suspend();

                }
            }
        }
    }

    /**
     * The worker runs executaIntegracoes at start and whenever its countdown reaches zero. After
     * each run the countdown is set to intervalo / 2 = 30 and drops by one each second, so runs
     * are about 30 seconds apart. An interrupt during sleep raises InterruptedException and ends
     * the task. A second call resumes the thread and clears the field.
     */
    private void ativarIntegracoes() {
        try {
            System.out.println("ATIVANDO INTEGRACAO!");
            if (threadIntegracoes == null) {
                Task task = new Task<Void>() {
                    @Override
                    public Void call() throws Exception {
                        int seconds = 0;
                        int intervalo = 60;
                        System.out.println("THREAD INTERROMPIDA? " + threadIntegracoes.isInterrupted());
                        while (!threadIntegracoes.isInterrupted()) {
                            if (seconds == 0) {
                                executaIntegracoes(ESincronizacao.PEDIDO);
                                seconds = intervalo / 2;
                            }

                            Thread.sleep(1000);
                            seconds--;
                            if (seconds == 20) {
                                System.out.println("FALTANDO 20 SEGUNDOS PARA PROXIMA INTEGRACAO");
                                continue;
                            }

                            if (seconds == 10) {
                                System.out.println("FALTANDO 10 SEGUNDOS PARA PROXIMA INTEGRACAO");
                                continue;
                            }
                        }

                        return null;
                    }
                };
                threadIntegracoes = new Thread(task);
                threadIntegracoes.setName("Thread de Integrações via API");
                threadIntegracoes.setDaemon(true);
                threadIntegracoes.start();
            } else {
                JOptionPane.showMessageDialog(null, "CANCECLOU A THREAD!");
                threadIntegracoes.resume();
                threadIntegracoes = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validaIntegracaoPopPedidos() {
        try {
            IntegracaoPopPedidosService pop = new IntegracaoPopPedidosService();
            pop.carregaConfiguracoes();
            // Adds the POP_PEDIDOS service only when its configuration loads, is enabled and names
            // that API.
            if (!(pop == null || pop.getConfig() == null) && pop.getConfig().getHabilitado() && pop.getConfig().getApi().equals("POP_PEDIDOS")) {
                System.out.println("POP PEDIDOS INICIADO!");
                integracoes.add(pop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with a new empty one.
     */
    public void carregaIntegracoes() {
        integracoes = new ArrayList<>();
    }

    /**
     * For each registered integration, reloads its configuration and, when it is enabled and the
     * sync is PEDIDO, sends the unsynchronized orders. A ConnectException only prints its message.
     */
    public void executaIntegracoes(ESincronizacao sincronizacao) {
        carregaIntegracoes();
        System.out.println("RODANDO INTEGRACAO");
        if (integracoes.size() > 0) {
            for (IntegracaoAPI integracaoAPI : integracoes) {
                try {
                    integracaoAPI.carregaConfiguracoes();
                    if (integracaoAPI.getIntegracaoConfig() != null) {
                        if (integracaoAPI.getIntegracaoConfig().getHabilitado()) {
                            if (sincronizacao == ESincronizacao.PEDIDO) {
                                integracaoAPI.validaPedidosNaoSincronizados();
                            }
                        }
                    }
                } catch (ConnectException e) {
                    System.out.println(e.getMessage());
                } catch (Exception e) {
                    System.out.println("Erro ao efetuar a integração com a API: " + integracaoAPI.getClass().getName());
                    e.printStackTrace();
                }
            }
        } else {
            JOptionPane.showMessageDialog(null, "CANCECLOU A THREAD !");
        }
    }

    @FXML
    private void mudarDescontoReal(KeyEvent event) {
    }

    private void openWindow(MouseEvent event) {

    }

    @FXML
    public void abreOutrasFuncoes(ActionEvent ae) {
        try {
            Modulo.toFuncoes(AppControllerController.appControllerController.conteudo);
        } catch (IOException e) {
            // IOException is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @FXML
    public void abreMenuCaixa(ActionEvent ae) {
        // Only terminals of type CAIXA open the cash menu.
        if (!SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.CAIXA.toString())) {
            return;
        }
        try {
            Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
        } catch (IOException e) {
            LogUtils.error(e);
        }
    }

	@FXML
	private void liberaAcrescimo(){
		// Asks for the manager password only when the company requires it. A valid password
		// unlocks both acréscimo fields; an empty or unknown one keeps them read-only.
		if (SessaoController.parametroEmpresaLogado.getRequer_senha_acrescimo_delivery()){
			String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente",region,Boolean.TRUE);
			if (senhaCripto == null || senhaCripto.trim().isEmpty() ) {
				MetreMessage.dialogAlert("Senha Vazia!", region,tblPedido.getScene().getWindow());
        		iptAcrescimo.setEditable(Boolean.FALSE);
        		iptAcrescimoPercentual.setEditable(Boolean.FALSE);
			}else if (!SessaoController.senhasAdministradores.contains(senhaCripto)){
				MetreMessage.dialogAlert("Senha inválida!", region,tblPedido.getScene().getWindow());
        		iptAcrescimo.setEditable(Boolean.FALSE);
        		iptAcrescimoPercentual.setEditable(Boolean.FALSE);
        	}else{
        		iptAcrescimo.setEditable(Boolean.TRUE);
        		iptAcrescimoPercentual.setEditable(Boolean.TRUE);
        	}
        }
	}

	@FXML
	private void liberaDesconto(){
		// Same rule as liberaAcrescimo, applied to the two discount fields.
		if (SessaoController.parametroEmpresaLogado.getRequer_senha_desconto_delivery()){
			String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente",region,Boolean.TRUE);
			if (senhaCripto == null || senhaCripto.trim().isEmpty() ) {
				MetreMessage.dialogAlert("Senha Vazia!", region,tblPedido.getScene().getWindow());
				iptDesconto.setEditable(Boolean.FALSE);
				iptDescontoPercentual.setEditable(Boolean.FALSE);
        	}else if (!SessaoController.senhasAdministradores.contains(senhaCripto)) {
				MetreMessage.dialogAlert("Senha inválida!", region,tblPedido.getScene().getWindow());
				iptDesconto.setEditable(Boolean.FALSE);
				iptDescontoPercentual.setEditable(Boolean.FALSE);
        	}else{
				iptDesconto.setEditable(Boolean.TRUE);
				iptDescontoPercentual.setEditable(Boolean.TRUE);
        	}
        }
	}

	public Produto getProdutoPesquisado() {
		return produtoPesquisado;
	}

	public void setProdutoPesquisado(Produto produtoPesquisado) {
		this.produtoPesquisado = produtoPesquisado;
	}

	public List<IntegracaoAPI> getIntegracoes() {
		return integracoes;
	}

	public void setIntegracoes(List<IntegracaoAPI> integracoes) {
		this.integracoes = integracoes;
	}

	/**
	 * F2 starts a new order, F9 presses the pay button, Ctrl+M opens tables and F12 receives in
	 * cash. A key matching a quick-payment shortcut, resolved by KeyCode.getKeyCode from the
	 * shortcut's name, receives with that form when items exist. ENTER searches for the typed
	 * product and reports any failure as not found.
	 */
	private void trataTeclasBalcao(KeyEvent event) {
		if (event.getCode() == KeyCode.F2) {
			novo("balcao");
		}
		if(event.getCode() == KeyCode.F9){
			btnPagar.fire();
		}
		if (event.isControlDown() && event.getCode() == KeyCode.M){
			Modulo.toMesa2();
		}
		if(event.getCode() == KeyCode.F12){
			receberEmDinheiro();
		}
		if (tblPedido.getItems().size()>0 && 
				SessaoController.formasRapidas.stream().filter(p ->
					KeyCode.getKeyCode(p.getAtalho()).equals(event.getCode())
				).findFirst().isPresent()){
			Optional<Forma_quitacao> opt = SessaoController.formasRapidas.stream().filter(p ->
					p.getAtalho()!=null && KeyCode.getKeyCode(p.getAtalho()).equals(event.getCode())
			).findFirst();
			if(opt.isPresent()) {
				Forma_quitacao formasRapida = opt.get();
				if(tblPedido.getItems().size()>0) {
					if( event.getCode() == KeyCode.getKeyCode(formasRapida.getAtalho())) {
						receberRapido(formasRapida);
					}
				}else{
					MetreMessage.dialogAlert("Selecione ao menos 1 item!", region,iptPesquisarProduto.getScene().getWindow());
				}
			}
        }
		if (event.getCode() == KeyCode.ENTER) {
			try {
				balcaoView.buscarProdutoTextField();
			} catch (Exception e) {
				e.printStackTrace();
				MetreMessage.dialogAlert("Produto não encontrado!", region,iptPesquisarProduto.getScene().getWindow());
				iptPesquisarProduto.selectAll();
				iptPesquisarProduto.requestFocus();
			}
		}
	}

	/**
	 * Same F2, F9 and F12 handling as the counter handler.
	 */
	private void trataTeclasRapidas(KeyEvent event) {
		if (event.getCode() == KeyCode.F2) {
			novo("balcao");
		}
		if(event.getCode() == KeyCode.F9){
			btnPagar.fire();
		}
		if(event.getCode() == KeyCode.F12){
			receberEmDinheiro();
		}
		// Stops at the first key code that no quick payment form uses
		for (KeyCode c : KeyCode.values()) {
			// KeyCode.values() is walked in enum order. The final break ends the loop after the
			// first constant that some form uses, so at most one form is handled per key press.
			if(!SessaoController.formasRapidas.stream().anyMatch(p -> KeyCode.getKeyCode(p.getAtalho()).equals(c))) {
				break;
			}
			Forma_quitacao formasRapida = SessaoController.formasRapidas.stream().filter(p -> KeyCode.getKeyCode(p.getAtalho()).equals(c)).findFirst().get();
			if(formasRapida.getAtalho()==null) {
				continue;
			}
			if(tblPedido.getItems().size()>0) {
				if(c.equals(KeyCode.getKeyCode(formasRapida.getAtalho()))) {
					receberRapido(formasRapida);
				}
			}else{
				MetreMessage.dialogAlert("Selecione ao menos 1 item!", region,iptPesquisarProduto.getScene().getWindow());
			}
			break;
		}
	}

	/**
	 * Keeps the two radios mutually exclusive. The setSelected calls fire the other radio's
	 * listener, which sets the same values; setting a value a property already has fires nothing,
	 * so the chain stops.
	 */
	private void sincronizaCkbEntrega(ObservableValue observable, Boolean oldValue, Boolean newValue) {
		if(newValue) {
			ckbRetirada.setSelected(false);
			ckbEntrega.setSelected(true);
        }else {
        	ckbRetirada.setSelected(true);
        	ckbEntrega.setSelected(false);
        }
	}

	/**
	 * Mirror of sincronizaCkbEntrega for the pickup radio.
	 */
	private void sincronizaCkbRetirada(ObservableValue observable, Boolean oldValue, Boolean newValue) {
		if(newValue) {
        	ckbRetirada.setSelected(true);
        	ckbEntrega.setSelected(false);
        }else {
        	ckbRetirada.setSelected(false);
        	ckbEntrega.setSelected(true);
        }
	}

	/**
	 * A new percentage recomputes the amount, which in turn fires aoAlterarDesconto.
	 */
	private void aoAlterarDescontoPercentual(ObservableValue observable, String oldValue, String newValue) {
		if(newValue!=null) {
			atualizaDescontoReal();
		}else {
			pedidoCorrente.setDesconto( OUtils.formataByMoeda(iptDesconto.getText()));
		}
	}

	/**
	 * Text of up to three characters counts as no discount, so 5,00 is read and 5,0 is not. Total
	 * = products + acréscimo + fee − discount − client discount. For 40,00 + 0 + 6,00 − 50,00 the
	 * total would be −4,00, so the old text is put back, which fires this listener again with it.
	 */
	private void aoAlterarDesconto(ObservableValue observable, String oldValue, String newValue) {
		BigDecimal desconto = BigDecimal.ZERO;
	   	if(newValue!=null) {
	   		if(newValue.length()>3) {	   			
	   			desconto = OUtils.formataByMoeda(newValue);
	   		}
	   	}else {
	   		iptDesconto.setText("0,00");
	   	}
		BigDecimal acrescimo = OUtils.formataByMoeda(iptAcrescimo.getText());
		BigDecimal entrega = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());
		BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		BigDecimal valorTroco = OUtils.formataByMoeda(iptValorTroco.getText());
		BigDecimal trocoPara = OUtils.formataByMoeda( iptPagamentoTrocoPara.getText());
		BigDecimal totalPedido = totalProdutos.add(acrescimo).add(entrega).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente());
		// Block of logic for evitar numeros negativos
		if (totalPedido.doubleValue() < 0) {
			iptDesconto.setText(oldValue);;
			return;
		}
		// Block of logic to update values of pedido_object
		pedidoCorrente.setDesconto(desconto);
		pedidoCorrente.setAcrescimo(acrescimo);
		pedidoCorrente.setTaxa_entrega(entrega);
		pedidoCorrente.setValor_troco(valorTroco);
		pedidoCorrente.setTotal_pedido(totalPedido);
		// A positive troco para is stored. When it exceeds the stored troco, the troco becomes
		// troco para − total: 100,00 against 46,00 gives 54,00.
		if (trocoPara.doubleValue() > 0) {
			pedidoCorrente.setTroco_para(trocoPara);
		}

		if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
			pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
			iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
		}
		iptPagamentoTotal.setText(OUtils.formatToMoney(pedidoCorrente.getTotal_pedido()));
	}

	/**
	 * Text containing $ or a comma is read as money; anything else is read as a plain number such
	 * as 4.00. Total = acréscimo + products + fee − discount − client discount, and the troco is
	 * refreshed as in aoAlterarDesconto. A null value counts as zero.
	 */
	private void aoAlterarAcrescimo(ObservableValue observable, String oldValue, String newValue) {
	   	BigDecimal percentualDesconto = BigDecimal.ZERO;
	   	if(newValue!=null) {
		   	BigDecimal val = BigDecimal.ZERO;		   	
		   	if(newValue.contains("$") || newValue.contains(",")) {
		   		val = OUtils.formataByMoeda(newValue);
			}else {							  
		   		val = new BigDecimal(newValue);
			}
			BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);		   	
		   	if(totalProdutos!=null && totalProdutos.doubleValue()>0 && val!=null && val.doubleValue()>0) {
		   		percentualDesconto = val.multiply(new BigDecimal(100)).divide(totalProdutos,2,RoundingMode.DOWN);
		   	}
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal entrega = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setAcrescimo(val);
		   	pedidoCorrente.setTaxa_entrega(entrega);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(entrega).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));
			pedidoCorrente.setValor_troco(valorTroco);
			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
	   	}else {
	   		BigDecimal val = new BigDecimal(BigInteger.ZERO);
		   	BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal entrega = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setTaxa_entrega(entrega);
		   	pedidoCorrente.setAcrescimo(val);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(entrega).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));
			pedidoCorrente.setValor_troco(valorTroco);
			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
	   	}
	   	iptPagamentoTotal.setText(OUtils.formataParaMoeda( pedidoCorrente.getTotal_pedido()));
	}
	  
	/**
	 * Amount = products × percent ÷ 100, rounded down to 2 places: 40,00 at 10 gives 4.00.
	 * toString writes 4.00 with a dot, which aoAlterarAcrescimo then reads as a plain number.
	 */
	private void aoAlterarAcrescimoPercentual(ObservableValue observable, String oldValue, String newValue) {
	   	if(newValue!=null) {
	   		BigDecimal acrescimoPerc = OUtils.formataByMoeda(newValue);
	   		BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
	   		BigDecimal tot = totalProdutos.multiply(acrescimoPerc).divide(new BigDecimal(100),2, RoundingMode.DOWN);
	   		iptAcrescimo.setText(tot.toString());
	   	}
	}

	
	/**
	 * Total = fee + products + acréscimo − discount − client discount, followed by the same troco
	 * check as the other listeners. A null value counts as zero.
	 */
	private void aoAlterarTaxaEntrega(ObservableValue observable, String oldValue, String newValue) {
	   	if(newValue!=null){
	   		BigDecimal val = OUtils.formataByMoeda(iptPagamentoTaxaEntrega.getText());
		   	BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal acrescimo = OUtils.formataByMoeda(iptAcrescimo.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setAcrescimo(acrescimo);
		   	pedidoCorrente.setTaxa_entrega(val);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(acrescimo).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));
			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
			iptPagamentoTotal.setText(OUtils.formataParaMoeda( pedidoCorrente.getTotal_pedido()));
	   	}else {
	   		BigDecimal val = new BigDecimal(BigInteger.ZERO);
		   	BigDecimal totalProdutos =  tblPagamento.getItems().stream().map(m -> m.getTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
		   	BigDecimal desconto =  OUtils.formataByMoeda(iptDesconto.getText());
		   	BigDecimal acrescimo = OUtils.formataByMoeda(iptAcrescimo.getText());	   		
		   	BigDecimal valorTroco =  OUtils.formataByMoeda(iptValorTroco.getText());
		   	BigDecimal trocoPara =  OUtils.formataByMoeda(iptPagamentoTrocoPara.getText());
		   	// block of logic to update value of pedido_object
		   	pedidoCorrente.setDesconto(desconto);
		   	pedidoCorrente.setAcrescimo(acrescimo);
		   	pedidoCorrente.setTaxa_entrega(val);
		   	pedidoCorrente.setTotal_pedido(val.add(totalProdutos)
		   			.add(acrescimo).subtract(desconto).subtract(pedidoCorrente.getDesconto_cliente()));

			if (trocoPara.doubleValue() > 0) {
				pedidoCorrente.setTroco_para(trocoPara);
			}

			if (pedidoCorrente.getValor_troco() != null && pedidoCorrente.getTroco_para() != null &&
			pedidoCorrente.getValor_troco().doubleValue() < pedidoCorrente.getTroco_para().doubleValue()) {
				pedidoCorrente.setValor_troco(pedidoCorrente.getTroco_para().subtract(pedidoCorrente.getTotal_pedido()));
				iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
			}
	   	}
	}

	private void aoAlterarTrocoVisivel(ObservableValue observable, Boolean oldValue, Boolean newValue) {
	   	if(newValue) {
	   		iptPagamentoTrocoPara.setVisible(true);
	   		iptValorTroco.setVisible(true);
	   	}else {
	   		iptPagamentoTrocoPara.setVisible(false);
	   		iptValorTroco.setVisible(false);
	   	}
	}

	/**
	 * On leaving the field, a value above the total sets troco = typed − total, so 100,00 against
	 * 46,00 gives 54,00. A value not above the total leaves troco untouched.
	 */
	private void aoPerderFocoTrocoPara(ObservableValue observable, Boolean oldValue, Boolean newValue) {
	   	if(!newValue && iptPagamentoTrocoPara.getText().length()>0) {
	   		BigDecimal valorDigitado = new BigDecimal(iptPagamentoTrocoPara.getText().replace(",","."));
	   		if(valorDigitado.doubleValue()>pedidoCorrente.getTotal_pedido().doubleValue()) {			   		
		   		pedidoCorrente.setValor_troco(valorDigitado.subtract(pedidoCorrente.getTotal_pedido()));
		   		iptValorTroco.setText(OUtils.formataParaMoeda(pedidoCorrente.getValor_troco()));
	   		}
	   	}
	}

	/**
	 * A selected btnEntrega means pickup.
	 */
	private void aoAlterarRetirada(ObservableValue observable, Boolean oldValue, Boolean newValue) {
		if(newValue) {
			validaRetirada();
		}else {
			validaEntrega();	        	
		}
	}

	/**
	 * Index −1 means nothing is selected, which disables the item buttons.
	 */
	private void aoAlterarIndiceItem(ObservableValue observable, Number oldValue, Number newValue) {
		if(newValue.doubleValue() < 0){ 
			btnMenos.setDisable(true);
			btnMais.setDisable(true);
			btnDel.setDisable(true);
	    	btnRecado.setDisable(true);
		}else {
			btnMenos.setDisable(false);
			btnMais.setDisable(false);
			btnDel.setDisable(false);
	    	btnRecado.setDisable(false);
		}
		
	}

	/**
	 * Needs at least one item; clicks while a receipt is running are ignored.
	 */
	private void aoSelecionarFormaRapida(Forma_quitacao forma, ActionEvent event){
				if(tblPedido.getItems().size()>0 ) {
					if (!isRunning)	
						receberRapido(forma);
				}else{
					MetreMessage.dialogAlert("Selecione ao menos 1 item!", region,iptPesquisarProduto.getScene().getWindow());
				} 
	   } 
	  
	/**
	 * The scheduled-date input is enabled only while entrega programada is checked.
	 */
	private void aoAlterarInputDataProg(ObservableValue observable, Boolean oldValue, Boolean newValue){
		inputDataProg.setDisable(!newValue);
	}

}
