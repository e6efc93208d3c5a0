/*
 * JavaFX screen for the current cash session (the caixa): it shows that session's movements,
 * per-payment-method totals and an expected total, and it opens the dialogs for cash operations.
 * State is shared through static fields of SessaoController, such as caixaCorrente,
 * parametrosLocais, defaultDao, ecf, acessoCorrente and the administrator password lists, and this
 * instance stores itself in static fields of other controllers. Loading runs initialize, then
 * refresh, then carregarColunasTabela, then carregaCaixaItens, then calcularTotalizadores. A
 * double-click on a row sends the item to a cancel or change handler; these write reversal rows,
 * call ProcessaValoresDoCaixa and then call refresh.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Acesso;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Colaborador;
import com.obdanix.ECF.model.Cupom_fiscal;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Perfil;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.ECF.model.enums.CaixaItemStatus;
import com.obdanix.components.Atalhos;
import com.obdanix.controller.exceptions.ExceptionCupomFiscal;
import com.obdanix.controller.external.PagamentoController;
import com.obdanix.paf.util.FiscalUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.pojo.TipoTerminal;
import com.obdanix.service.CaixaService;
import com.obdanix.view.EstoqueView;

import static com.obdanix.paf.util.Mensagem.mensagemAlerta;
import static com.obdanix.paf.util.Mensagem.mesagemAlerta;
import static com.obdanix.paf.util.Modulo.novaJanelaAnchorDecorated;
import static com.obdanix.paf.util.Modulo.novaJanelaAnchorTransparent;
import static com.obdanix.paf.util.Modulo.toBalcao;
import static com.obdanix.paf.util.Modulo.toCaixa;
import static com.obdanix.paf.util.Modulo.toMesa2;
import static com.obdanix.paf.util.OUtils.formataData;
import static com.obdanix.paf.util.OUtils.formataDataTime;
import static com.obdanix.paf.util.OUtils.formataHora;
import static com.obdanix.paf.util.OUtils.formataParaMoeda;
import static com.obdanix.paf.util.OUtils.formatToMoney;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.Screen;

public class CaixaConferidoController implements Initializable {

    /**
     * Used by pagamento on each of its three paths that open the payment window.
     */
    private static final String PAGAMENTO_FXML = "/fxml/PagamentoFXML.fxml";
    /**
     * Inline style given to every label and value that calcularTotalizadores adds to
     * gridTotalizadores.
     */
    private final static String menuFont = "-fx-text-fill: #757575";

    @FXML
    private Button btnAbrir, btnFechar, btnSangria, btnSuprimento;
    @FXML
    private Label lblTotalEntradas, lblTotalSaidas, lblSaldo, lblResponsavel, lblSituacaoCaixa;
    @FXML
    private TableView<Caixa_item> tblMovimentoCaixa;
    @FXML
    private StackPane placeholder;
    @FXML
    private TableColumn<Caixa_item, String> colDataHora;
    @FXML
    private TableColumn<Caixa_item, Label> colHistorico;
    @FXML
    private TableColumn<Caixa_item, HBox> colTipo;
    @FXML
    private TableColumn<Caixa_item, String> colValor;
    @FXML
    private TableColumn<Caixa_item, String> coltpo;

    @FXML
    private Button btnSair1;
    @FXML
    private AnchorPane conteudo;

    Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
    /**
     * Master list holding every movement of the current caixa. carregaCaixaItens fills it and
     * carregarColunasTabela clears it. The table shows itensCaixaFiltrados, not this list.
     */
    private final ObservableList<Caixa_item> itensCaixa = FXCollections.observableArrayList();
    /**
     * The list bound to the table once carregaCaixaItens has run. updateFilteredData rebuilds it
     * from itensCaixa using the text in iptFiltro.
     */
    ObservableList<Caixa_item> itensCaixaFiltrados = FXCollections.observableArrayList();
    /**
     * Holds the groups from the last calcularTotalizadores call, one list per id_forma_quitacao.
     * Items whose id_forma_quitacao is null are left out.
     */
    Collection<List<Caixa_item>> itensPorFormaRecebimento = new ArrayList<>();

    /**
     * Net cash balance. It is reset to zero in initialize and set only when calcularTotalizadores
     * finds a group labelled "Dinheiro" in any letter case. If there is no such group, it keeps
     * its previous value.
     */
    public BigDecimal saldoDinheiro;
    @FXML
    private TableColumn<Caixa_item, String> colForma;
    @FXML
    private Button btnPagamento;
    @FXML
    public GridPane gridTotalizadores;
    @FXML
    private Button btnCancelarCupom;
    @FXML
    public Button btnVale;
    @FXML
    private Label lblDataAbertura;
    @FXML
    private Button btnDeposito;
    @FXML
    private Button btnMenuFiscal;
    @FXML
    private Button btnConferenciaContas;
    @FXML
    private VBox gridLateral;
    @FXML
    private HBox idGridHorizontal;
    @FXML
    private Button btnRecebimentoClientes;
    @FXML
    private TextField iptFiltro;

    @FXML
    private Label lblTotalPresumido;
    @FXML
    private AnchorPane vBoxValorPresumido;
    @FXML
    private HBox hBox;
    @FXML
    private Button btnTransferencias;
    @FXML
    private Button btnTroco;
    @FXML
    private HBox gridAcoes;
    @FXML
    private Label lblCancelarCupom;
    @FXML
    public Region region;
    @FXML
    public JFXButton btnLiberacaoConferencia;

    /**
     * Checks the session caixa against the database, gives several dialog controllers a reference
     * to this instance, and loads the data through refresh. It then hides or removes buttons
     * according to the local and company parameters and the ecf state. Steps that disable buttons
     * come after refresh, so they override what refresh enabled.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Reads situacao from the database instead of the object in memory. A caixa already marked
        // "Fechado" in storage is then caught before the screen is used.
        if (SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getId_caixa() != null) {
            String situacaoCaixa = SessaoController.defaultDao.caixaService
                    .CustomQueryString("Select c.situacao From Caixa c where c.id_caixa = " + SessaoController.caixaCorrente.getId_caixa());
            if (situacaoCaixa.equalsIgnoreCase("Fechado")) {
                try {
                    Mensagem.mensagemAlerta("O seu caixa já foi fechado!", region);
                    // caixaCorrente is cleared before navigating away. When refresh runs later in
                    // this method, it builds an empty Caixa with no id, so only btnAbrir is
                    // enabled.
                    SessaoController.caixaCorrente = null;
                    toCaixa(AppControllerController.appControllerController.conteudo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The placeholder is bound to the opposite of the table's visibility. It appears whenever
        // the table is hidden, as in the blind closing mode below.
        placeholder.visibleProperty().bind(tblMovimentoCaixa.visibleProperty().not());
        // Stores this instance in static fields of the sangria, suprimento, opening, payment, app
        // and fund-transfer controllers. The windows those controllers open can then reach this
        // screen.
        SangriaController.caixaConferidoController = this;
        SuprimentoController.caixaConferidoController = this;
        AbrirCaixaController.caixaConferidoController = this;
        PagamentoController.caixaConferidoController = this;
        AppControllerController.caixaConferidoController = this;
        TransferenciaFundosController.caixaConferidoController = this;
        // Set before refresh, because refresh leads to calcularTotalizadores, which may overwrite
        // it with the cash balance.
        saldoDinheiro = BigDecimal.ZERO;
        lblResponsavel.setText(SessaoController.usuarioCorrente.getNome());
        refresh();
        // Runs after refresh. For any caixa that has an id, including one in the "Fechado" state,
        // the close button ends up enabled.
        if (SessaoController.caixaCorrente != null && SessaoController.caixaCorrente.getId_caixa() != null) {
            btnFechar.setDisable(false);
        }
        // Deferred to a later UI pulse, so the accelerator is only registered once the main
        // content node belongs to a scene. It maps Atalhos.ctrlM to toMesa2.
        Platform.runLater(() -> {
            colTipo.getStyleClass().add("colunm-center");
            AppControllerController.appControllerController.conteudo.getScene().getAccelerators().put(Atalhos.ctrlM, () -> toMesa2());
        });

        // When SessaoController.ecf is null, the cancel action works on accounts and the fiscal
        // menu is hidden. Otherwise the troco button is taken out of the side panel.
        if (SessaoController.ecf == null) {
            lblCancelarCupom.setText("Cancelar Conta");
            btnMenuFiscal.setVisible(false);
        } else {
            gridLateral.getChildren().removeAll(btnTroco);
            lblCancelarCupom.setText("Cancelar Cupom");
        }

        // setVisible(false) keeps the button's slot in the layout. The remove calls below take the
        // button out of idGridHorizontal entirely.
        if (!SessaoController.parametrosLocais.getEfetuaConferenciaContas()) {
            btnConferenciaContas.setVisible(false);
        }
        if (!SessaoController.parametrosLocais.getEfetuaPagamentosFornecedor()) {
            idGridHorizontal.getChildren().remove(btnPagamento);
        }
        if (!SessaoController.parametrosLocais.getEfetuaRecebimentoClientes()) {
            idGridHorizontal.getChildren().remove(btnRecebimentoClientes);
        }
        if (!SessaoController.parametrosLocais.getEfetuaValesFuncionarios()) {
            idGridHorizontal.getChildren().remove(btnVale);
        }
        if (!SessaoController.parametrosLocais.getRecebeAdiantamentoClientes()) {
            idGridHorizontal.getChildren().remove(btnDeposito);
        }

        //fechamento cego (tipofechamento = 0): oculta movimentos e totais até a liberação pelo gerente
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("0")) {
            // The release button lets a manager show the hidden parts again later.
            // liberarConferencia makes the table, the entries and exits labels, and the totals
            // grid visible again.
            btnLiberacaoConferencia.setDisable(false);
            tblMovimentoCaixa.setVisible(false);
            lblTotalEntradas.setVisible(false);
            lblTotalSaidas.setVisible(false);
            lblSaldo.setVisible(false);
            gridTotalizadores.setVisible(false);
        }

        // With an ecf configured, FiscalUtil.validaECFLivre returning false disables the open,
        // close, sangria, troco and suprimento buttons. This comes after refresh, so it wins over
        // the "Aberto" case there.
        if (SessaoController.ecf != null) {
            if (!FiscalUtil.validaECFLivre()) {
                btnAbrir.setDisable(true);
                btnFechar.setDisable(true);
                btnSangria.setDisable(true);
                btnTroco.setDisable(true);
                btnSuprimento.setDisable(true);
            }
        } else {
            // Without an ecf, the company flag getFaz_sangria_suprimento decides whether the
            // suprimento and sangria buttons stay. Each one is removed only if the side panel
            // still contains it.
            if (!SessaoController.parametroEmpresaLogado.getFaz_sangria_suprimento()) {
                if (gridLateral.getChildren().contains(btnSuprimento)) {
                    gridLateral.getChildren().remove(btnSuprimento);
                }
                if (gridLateral.getChildren().contains(btnSangria)) {
                    gridLateral.getChildren().remove(btnSangria);
                }
            }
        }

    }

    /**
     * Opens the caixa opening dialog in a transparent window owned by this screen's window.
     * AbrirCaixaController already holds this instance from initialize.
     */
    @FXML
    private void abrirCaixa(ActionEvent event) throws IOException {
        novaJanelaAnchorTransparent(getClass().getResource("/fxml/AbrirCaixaFXML.fxml"), lblResponsavel.getScene().getWindow(), true, true);
    }

    /**
     * Proceeds only when validarContasAbertas passes. A tipoFechamento of "1" swaps the content
     * area for the checked closing screen; any other value, such as "0", opens the blind closing
     * dialog. Exceptions while loading are printed and the screen stays as it is.
     */
    @FXML
    private void fecharCaixa(ActionEvent event) throws IOException {
        if (validarContasAbertas()) {
            try {
                if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {
                    Modulo.to(conteudo, "/fxml/FechamentoCaixaConferidoFXML.fxml");
                } else {
                    novaJanelaAnchorDecorated(getClass().getResource("/fxml/FechamentoCaixaCegoFXML.fxml"), conteudo.getScene().getWindow(), this.region);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false and shows an alert at the first check that fails; each check runs only if its
     * local parameter is on. qntas is still 0 whenever the delivery check is reached, since any
     * positive mesa count has already returned. For example, 0 open mesas and 2 open deliveries
     * gives the message "2 pedido(s) delivery".
     */
    public Boolean validarContasAbertas() {
        Integer qntas = 0;
        if (SessaoController.parametrosLocais.getObrigaFecharMesas()) {
            // Counts active mesas of the logged company whose situacao is "Aberta" or "Recebendo".
            qntas = SessaoController.defaultDao.mesaService
                    .CustomQueryInteger("select count(*) qnt from mesa where situacao  in ('Aberta','Recebendo') and inativo = 0 and id_empresa = " + SessaoController.empresaLogada.getId_empresa());
            if (qntas > 0) {
                mesagemAlerta("Você tem " + qntas + " conta(s) aberta(s).\nEncerre-as primeiramente.", btnSair1.getScene().getWindow());
                return false;
            }
        }

        //verifica pedidos delivery em aberto
        if (SessaoController.parametrosLocais.getObrigaFecharContasDelivery()) {
            // Counts the company's delivery pedidos (tipo_pedido 'D') whose situcao is not
            // "Cancelado", "Finalizado" or "Agrupado". situcao is the column name as the query
            // uses it.
            qntas += SessaoController.defaultDao.pedidoService.
                    CustomQueryInteger("SELECT COUNT(*) FROM pedido p WHERE p.tipo_pedido = 'D' AND situcao NOT IN ('Cancelado','Finalizado','Agrupado') and id_empresa = " + SessaoController.empresaLogada.getId_empresa());
            if (qntas > 0) {
                mesagemAlerta("Você tem " + qntas + " pedido(s) delivery aberto(s).\nEncerre-os primeiramente.", btnSair1.getScene().getWindow());
                return false;
            }
        }
        return true;
    }

    /**
     * A user with getLiberar_sangria_deposito opens the sangria window at once. Any other user
     * must enter a manager password, which is hashed with CriptoUtils.criptografaSenha and looked
     * up in senhasAdministradores. In both cases, with an ecf present, the window opens only if
     * validaECFLivre returns true, and nothing is shown otherwise.
     */
    @FXML
    private void sangria(ActionEvent event) throws IOException {
        if (SessaoController.acessoCorrente.getLiberar_sangria_deposito()) {
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    novaJanelaAnchorDecorated(getClass().getResource("/fxml/SangriaFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
                }
            } else {
                novaJanelaAnchorDecorated(getClass().getResource("/fxml/SangriaFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
            }
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            // An empty entry cancels without any message.
            if (pass.isEmpty()) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);
            if (!SessaoController.senhasAdministradores.contains(pass)) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }

            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    novaJanelaAnchorDecorated(getClass().getResource("/fxml/SangriaFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
                }
            } else {
                novaJanelaAnchorDecorated(getClass().getResource("/fxml/SangriaFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
            }
        }
    }

    /**
     * Same permission, password and ecf rules as sangria, but it opens the suprimento window.
     */
    @FXML
    private void suprimento(ActionEvent event) throws IOException {

        if (SessaoController.acessoCorrente.getLiberar_sangria_deposito()) {
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    novaJanelaAnchorDecorated(getClass().getResource("/fxml/SuprimentoFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
                }
            } else {
                novaJanelaAnchorDecorated(getClass().getResource("/fxml/SuprimentoFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
            }
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass.isEmpty()) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);
            if (!SessaoController.senhasAdministradores.contains(pass)) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    novaJanelaAnchorDecorated(getClass().getResource("/fxml/SuprimentoFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
                }
            } else {
                novaJanelaAnchorDecorated(getClass().getResource("/fxml/SuprimentoFXML.fxml"), btnAbrir.getScene().getWindow(), this.region);
            }
        }

    }

    /**
     * Where the exit goes depends on the terminal. A TOTEN tipoECF goes to the totem screen,
     * SessaoController.varejo goes to the counter screen inside conteudo, and anything else goes
     * to the home screen.
     */
    @FXML
    private void sairCaixa(ActionEvent event) throws IOException {
        if (SessaoController.parametrosLocais.getTipoECF().equals(TipoTerminal.TOTEN.toString())) {
            Modulo.toToten();
        } else {
            if (SessaoController.varejo) {
                toBalcao(conteudo);
            } else {
                Modulo.toHome2();
            }
        }
    }

    /**
     * Reloads the caixa, picks the cost centre, runs ProcessaValoresDoCaixa and sets the buttons
     * and labels from situacao. Any exception is logged, and carregarColunasTabela runs after the
     * try, so the table is reloaded even when the reload fails.
     */
    public void refresh() {
        try {
            // A null caixa is replaced by an empty one so the id checks below can run. With no id,
            // only btnAbrir is enabled.
            if (SessaoController.caixaCorrente == null) {
                SessaoController.caixaCorrente = new Caixa();
            }
            if (SessaoController.caixaCorrente.getId_caixa() != null) {

                // Replaces the session object with a fresh copy read by id. Other screens reading
                // SessaoController.caixaCorrente see this copy from now on.
                SessaoController.caixaCorrente = SessaoController.defaultDao.caixaService.getByID(SessaoController.caixaCorrente.getId_caixa(), new Caixa());
                // The período text is matched by substring. "Manhã" selects the morning cost
                // centre, "Tarde" the afternoon one, and anything else the night one.
                // SessaoController.centroCusto is then passed to the Caixa_item builders used by
                // the cancel handlers.
                if (SessaoController.caixaCorrente.getPeriodo().contains("Manhã")) {
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_matutino(), new Centro_Custo());
                } else if (SessaoController.caixaCorrente.getPeriodo().contains("Tarde")) {
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_vespertino(), new Centro_Custo());
                } else {
                    SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_noturno(), new Centro_Custo());
                }
                // Runs before the switch reads total_entradas, total_saidas and saldo from the
                // same caixa object.
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

                // "Aberto" enables every operation button and fills all labels. "Fechado" enables
                // only opening and shows the totals. Any other situacao only enables opening.
                switch (SessaoController.caixaCorrente.getSituacao()) {
                    case "Aberto":
                        btnAbrir.setDisable(true);
                        btnFechar.setDisable(false);
                        btnSangria.setDisable(false);
                        btnTroco.setDisable(false);
                        btnSuprimento.setDisable(false);
                        btnSuprimento.setDisable(false);
                        btnCancelarCupom.setDisable(false);
                        btnPagamento.setDisable(false);
                        btnRecebimentoClientes.setDisable(false);
                        btnVale.setDisable(false);
                        btnDeposito.setDisable(false);
                        btnTransferencias.setDisable(false);

                        BigDecimal totalRecebido = new BigDecimal(0);
                        // Sum of total_pedido over every pedido row whose situcao is not
                        // "Finalizado", "Cancelado" or "Agrupado"; ifnull turns an empty set into
                        // 0.
                        BigDecimal valorPrevistoContasAbertas = SessaoController.defaultDao.pedidoService
                                .CustomQueryBigdecimal("select ifnull(sum(p.total_pedido),0) total from pedido p where p.situcao not in ('Finalizado','Cancelado','Agrupado')");
                        // A failure in this block is swallowed. totalRecebido then stays 0, and
                        // the expected total below still shows the open-accounts sum.
                        try {
                            lblSituacaoCaixa.setText(SessaoController.caixaCorrente.getSituacao());
                            lblResponsavel.setText(SessaoController.defaultDao.usuarioService
                                    .CustomQueryString("Select usuario from usuario where id_usuario = " + SessaoController.caixaCorrente.getId_usuario()));
                            lblTotalEntradas.setText(formataParaMoeda(SessaoController.caixaCorrente.getTotal_entradas()));
                            lblTotalSaidas.setText(formataParaMoeda(SessaoController.caixaCorrente.getTotal_saidas()));
                            lblSaldo.setText(formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
                            lblDataAbertura.setText(formataData(SessaoController.caixaCorrente.getDt_caixa()));

                            // Sums the non-reversed "Recebimento" movements of this caixa only.
                            totalRecebido = SessaoController.defaultDao.caixaService
                                    .CustomQueryBigdecimal("select ifnull(sum(c.valor),0) total from caixa_item c where c.id_caixa = " + SessaoController.caixaCorrente.getId_caixa() + " and c.tipo_movimento = 'Recebimento' and c.estornado = 0;");
                        } catch (Exception e) {
                        }
                        // Expected cash equals open accounts plus what has been received. For
                        // example, 150.00 open plus 320.50 received shows 470.50.
                        BigDecimal previstoCaixa = valorPrevistoContasAbertas.add(totalRecebido);
                        lblTotalPresumido.setText(formatToMoney(previstoCaixa));
                        break;
                    case "Fechado":
                        btnAbrir.setDisable(false);
                        lblSituacaoCaixa.setText(SessaoController.caixaCorrente.getSituacao());

                        lblResponsavel.setText(SessaoController.defaultDao.usuarioService
                                .CustomQueryString("Select usuario from usuario where id_usuario = " + SessaoController.caixaCorrente.getId_usuario()));
                        lblTotalEntradas.setText(formataParaMoeda(SessaoController.caixaCorrente.getTotal_entradas()));
                        lblTotalSaidas.setText(formataParaMoeda(SessaoController.caixaCorrente.getTotal_saidas()));
                        lblSaldo.setText(formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
                        break;
                    default:
                        btnAbrir.setDisable(false);
                        break;
                }
            } else {
                btnAbrir.setDisable(false);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        carregarColunasTabela();
    }

    /**
     * Sets every cell value factory, replacing any set on an earlier call, and then reloads the
     * items. Clearing itensCaixa first also empties the filtered list through the listener added
     * in carregaCaixaItens.
     */
    public void carregarColunasTabela() {
        itensCaixa.clear();
        // Shows the date formatted by formataData, a space, and then getHora() in its own string
        // form.
        colDataHora.setCellValueFactory((TableColumn.CellDataFeatures<Caixa_item, String> cellData) -> new SimpleStringProperty(formataData(cellData.getValue().getData()) + " " + cellData.getValue().getHora()));
        // Each row gets a wrapping Label whose tooltip repeats the full history text, so long
        // histories can still be read.
        colHistorico.setCellValueFactory((TableColumn.CellDataFeatures<Caixa_item, Label> cellData) -> {
            Label label = new Label(cellData.getValue().getHistorico());
            label.setWrapText(true);
            label.setTooltip(new Tooltip(cellData.getValue().getHistorico()));
            return new SimpleObjectProperty(label);
        });
        // For tipo_movimento "C" the cell shows a green up arrow; any other value gets a red down
        // arrow. The raw code follows the arrow, and new icon nodes are built for each cell.
        colTipo.setCellValueFactory((TableColumn.CellDataFeatures<Caixa_item, HBox> cellData) -> {
            HBox vb = new HBox();
            FontAwesomeIconView UP = new FontAwesomeIconView(FontAwesomeIcon.ARROW_UP);
            UP.setFill(Paint.valueOf("4CAF50"));
            FontAwesomeIconView DOWN = new FontAwesomeIconView(FontAwesomeIcon.ARROW_DOWN);
            DOWN.setFill(Paint.valueOf("F44336"));
            if (cellData.getValue().getTipo_movimento().equals("C")) {
                vb.getChildren().add(UP);
            } else {
                vb.getChildren().add(DOWN);
            }
            vb.getChildren().add(new Label(cellData.getValue().getTipo_movimento()));

            vb.setSpacing(5);
            return new SimpleObjectProperty(vb);
        });
        coltpo.setCellValueFactory(new PropertyValueFactory<>("tipo"));
        // "C" values get the prefix "+ " and every other value gets "- ". For example, a credit of
        // 10 shows as "+ " followed by formataParaMoeda(10).
        colValor.setCellValueFactory((TableColumn.CellDataFeatures<Caixa_item, String> cellData) -> new SimpleStringProperty((cellData.getValue().getTipo_movimento().equals("C") ? "+ " : "- ") + formataParaMoeda(cellData.getValue().getValor())));

        colForma.setCellValueFactory((TableColumn.CellDataFeatures<Caixa_item, String> cellData) -> {
            //para cartão, busca se é de crédito ou débito; as demais formas são exibidas como estão
            String formaQuitacao;
            //recebimento de conta/pedido: o tipo do cartão vem da administradora do pedido_recebimento
            if (cellData.getValue().getId_pedido_recebimento() != null) {
                // The card type comes from the administradora_tipo of the pedido_recebimento, with
                // 'C' giving Crédito and 'D' giving Débito. For example, tipo 'D' shows "Cartão de
                // Débito". The query runs whenever JavaFX asks this cell for its value.
                if (cellData.getValue().getForma_quitacao().equals("Cartão")) {
                    formaQuitacao = "Cartão de " + (SessaoController.defaultDao.formasQuitacaoService
                            .CustomQueryString("select (select case ati.tipo when  'C' then 'Crédito' when  'D' then 'Débito' end as tipo  from administradora_tipo ati where ati.id_administradora_tipo = pr.id_administradora_tipo) as tipo from pedido_recebimento pr where pr.id_pedido_recebimento = " + cellData.getValue().getId_pedido_recebimento()));
                } else {
                    formaQuitacao = cellData.getValue().getForma_quitacao();
                }
            } else if (cellData.getValue().getId_recebimento() != null && cellData.getValue().getId_contas_receber() != null) {
                // Receivable payments are shown with forma_quitacao unchanged, including "Cartão",
                // and no lookup is made.
                formaQuitacao = cellData.getValue().getForma_quitacao().equals("Cartão") ? "Cartão" : cellData.getValue().getForma_quitacao();
            } else {
                // Other card movements find their type through the movimento_cartao row that
                // shares the item's id_adiantamento. This also runs one query per cell evaluation.
                formaQuitacao = cellData.getValue().getForma_quitacao().equals("Cartão")
                        ? "Cartão de " + (SessaoController.defaultDao.formasQuitacaoService
                                .CustomQueryString(" SELECT case mc.tipo when  'C' then 'Crédito' when  'D' then 'Débito' end as tipo FROM movimento_cartao mc WHERE mc.id_adiantamento  = (SELECT c.id_adiantamento FROM caixa_item c WHERE c.id_caixa_item = " + cellData.getValue().getId_caixa_item() + ")"))
                        : cellData.getValue().getForma_quitacao();
            }
            return new SimpleStringProperty(formaQuitacao);
        });

        carregaCaixaItens();
    }

    /**
     * Turns the grid child count into a row. Each forma adds two children, so the counts 0, 2 and
     * 4 give rows 0, 1 and 2.
     */
    public Integer montaLinhaGrid(int linha) {
        if (linha == 0) {
            return 0;
        } else {
            return linha / 2;
        }
    }

    /**
     * Reads the caixa items again through caixaDao, apart from the table list. It groups them by
     * id_forma_quitacao and writes one label and net value pair per group into gridTotalizadores.
     * It also updates saldoDinheiro.
     */
    public void calcularTotalizadores() {
        List<Caixa_item> itensDoCaixa = SessaoController.defaultDao.caixaDao.listarItensDoCaixa(SessaoController.caixaCorrente.getId_caixa());

        // Items without a payment method are dropped. The groups come in the order of the map
        // returned by groupingBy, which is not sorted.
        itensPorFormaRecebimento = itensDoCaixa.stream().filter(i -> i.getId_forma_quitacao() != null)
                .collect(Collectors.groupingBy(p -> p.getId_forma_quitacao())).values();

        // The grid is emptied first so repeated refreshes do not stack rows.
        gridTotalizadores.getChildren().clear();
        int linha = 0;
        for (List<Caixa_item> list : itensPorFormaRecebimento) {
            Label label = new Label(),
                    value = new Label();
            label.setStyle(menuFont);
            value.setStyle(menuFont);
            linha = gridTotalizadores.getChildren().size();
            label.setText(list.get(0).getForma_quitacao());
            // Credits are matched by id_forma_quitacao, which every item in the group shares, and
            // debits by the forma_quitacao text; both take only their "C" or "D" items. For
            // example, a Dinheiro group of C 100, C 50 and D 30 shows 120.00.
            BigDecimal valorCredito = list.stream().filter(p -> p.getId_forma_quitacao().equals(list.get(0).getId_forma_quitacao())
                    && "C".equals(p.getTipo_movimento()))
                    .map(m -> m.getValor())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal valorDebito = list.stream().filter(p -> p.getForma_quitacao().equals(list.get(0).getForma_quitacao())
                    && "D".equals(p.getTipo_movimento()))
                    .map(m -> m.getValor())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            value.setText(formataParaMoeda(valorCredito.subtract(valorDebito)));

            gridTotalizadores.add(label, 0, montaLinhaGrid(linha));
            gridTotalizadores.add(value, 1, montaLinhaGrid(linha));
            // The net value is kept in saldoDinheiro only for the group labelled "Dinheiro".
            if (label.getText().equalsIgnoreCase("Dinheiro")) {
                saldoDinheiro = valorCredito.subtract(valorDebito);
            }
        }
    }

    /**
     * A user with getLiberar_sangria_deposito opens the payment window directly. After a manager
     * password, it opens only if no ecf is configured or validaECFLivre returns true.
     */
    @FXML
    private void pagamento(ActionEvent event) {
        if (SessaoController.acessoCorrente.getLiberar_sangria_deposito()) {
            novaJanelaAnchorDecorated(getClass().getResource(PAGAMENTO_FXML), lblResponsavel.getScene().getWindow(), this.region);
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass.isEmpty()) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);
            if (!SessaoController.senhasAdministradores.contains(pass)) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
            if (SessaoController.ecf != null) {
                if (FiscalUtil.validaECFLivre()) {
                    novaJanelaAnchorDecorated(getClass().getResource(PAGAMENTO_FXML), lblResponsavel.getScene().getWindow(), this.region);
                }
            } else {
                novaJanelaAnchorDecorated(getClass().getResource(PAGAMENTO_FXML), lblResponsavel.getScene().getWindow(), this.region);
            }
        }
    }

    /**
     * Opens the flow transfer window owned by this screen's window, without the region argument
     * the other dialogs pass.
     */
    private void transferirValores(ActionEvent event) {
        novaJanelaAnchorDecorated(getClass().getResource("/fxml/TransferenciaFluxoFXML.fxml"), lblResponsavel.getScene().getWindow());
    }

    /**
     * Asks for confirmation first and always ends with refresh unless it returns early. With an
     * ecf, it looks up the last coupon emitted by that printer's serial number and
     * getNumUltimoCupom. If found, it reverses that coupon's account with estornaConta and cancels
     * on the printer only if that returned true; if none is found, it cancels on the printer at
     * once. Without an ecf, it runs account cancellation, by permission or with a manager
     * password.
     */
    @FXML
    private void cancelarCupom(ActionEvent event) {
        if (!MetreMessage.dialogConfirm("Atenção!!!", "Confirma o cancelamento?", this.region, btnSair1.getScene().getWindow())) {
            return;
        }
        if (SessaoController.ecf != null) {
            FiscalUtil fu = new FiscalUtil();
            String ultimoCooImpressora = SessaoController.ecf.getNumUltimoCupom();
            Cupom_fiscal cupom = fu.retornaUltimoCupomEmitidoByECF(SessaoController.ecf.getNumeroSerie(), ultimoCooImpressora);

            if (cupom != null) {

                //estorna a conta do cupom antes de cancelá-lo na impressora
                if (estornaConta(cupom.getId_pedido(), "",cupom.getCcf())) {
                    cancelaComVerificacoes(fu);
                }

            } else {
                cancelaComVerificacoes(fu);
            }

        } else {
            if (SessaoController.acessoCorrente.getCancelar_conta()) {
                toCancelarConta();
            } else {
                MetreMessage.dialogAlert("Seu usuário não tem permissão para cancelar contas!", this.region, btnSair1.getScene().getWindow());
                String pass = MetreMessage.dialogPassword("Informe a senha!!", this.region);
                // A null password returns before refresh. An empty one falls through to the
                // "Informe uma senha" alert.
                if (pass == null) {
                    return;
                }
                if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
                    toCancelarConta();
                } else {
                    if (!pass.isEmpty() && pass != null) {
                        MetreMessage.dialogAlert("A senha informada não confere!", this.region, btnAbrir.getScene().getWindow());
                    } else {
                        MetreMessage.dialogAlert("Informe uma senha de gerente!", this.region, btnAbrir.getScene().getWindow());
                    }
                }

            }
        }

        refresh();
    }

    /**
     * FiscalUtil.cancelaUltimoCupom returns a map whose "retorno" entry says whether it succeeded.
     * Errors are shown in an alert and leave cancelado false. Only on success are the caixa
     * movements reversed, using the same map.
     */
    public void cancelaComVerificacoes(FiscalUtil fu) {
        Boolean cancelado = false;
        Map m = new HashMap();
        try {
            m = fu.cancelaUltimoCupom();
            cancelado = (Boolean) m.get("retorno");

        } catch (ExceptionCupomFiscal e) {
            MetreMessage.dialogAlert(e.getMessage(), this.region, btnSair1.getScene().getWindow());
        } catch (Exception e) {
            MetreMessage.dialogAlert(e.getMessage(), this.region, btnSair1.getScene().getWindow());
        }
        if (cancelado) {
            estornarMovimentoCaixa(m);
            MetreMessage.dialogInformacao("Cupom Fiscal Cancelado com sucesso!", this.region, btnSair1.getScene().getWindow());
        }
    }

    /**
     * Works on the pedido whose id is under the "pedido" key of the map. Each pedido_recebimento
     * in the "Recebido" state gets a "D" movement of type Cancelamento in the current caixa, then
     * is marked "Devolvido". Amounts paid by a "CR" forma go back to the client's credit, with an
     * "R" Adiantamento. The pedido is zeroed and cancelled, the caixa totals are recomputed, and
     * an Auditoria row is written.
     */
    public void estornarMovimentoCaixa(Map m) {
        Pedido pedidoEncerrado = SessaoController.defaultDao.pedidoService.getByID((Integer) m.get("pedido"), new Pedido());

        List<Pedido_recebimento> recebimentos = SessaoController.defaultDao.pedidoRecebimentoService.customSelect("select * from pedido_recebimento where id_pedido = " + pedidoEncerrado.getId_pedido() + " and status = 'Recebido'", new Pedido_recebimento());

        Mesa mesa = SessaoController.defaultDao.mesaService.getByIDCustomQuery("select * from mesa  where id_mesa in (select id_mesa from pedido where id_pedido = " + pedidoEncerrado.getId_pedido() + " ) and id_empresa =" + SessaoController.empresaLogada.getId_empresa(), new Mesa());

        for (Pedido_recebimento pr : recebimentos) {
            Caixa_item ci = new Caixa_item();
            ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
            ci.setId_plano_contas(fq.getId_plano_contas());
            ci.setHistorico("Cancelamento referente à conta " + mesa.getNumero_mesa());
            ci.setValor(pr.getValor_recebido());
            ci.setTipo_movimento("D");
            ci.setTipo("Cancelamento");
            ci.setData(new Date());
            ci.setHora(new Date());
            ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
            ci.setForma_quitacao(fq.getDescricao());
            ci.setId_forma_quitacao(fq.getId_forma_quitacao());
            ci.setId_pedido(pedidoEncerrado.getId_pedido());
            // The insert comes before the update. The new row carries the same
            // id_pedido_recebimento, so the update flags it as estornado as well as the original
            // movement.
            SessaoController.defaultDao.caixaItemService.insert(ci);
            SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
        }
        // A second loop runs after every reversal movement exists, so status changes and credit
        // returns follow the caixa rows.
        for (Pedido_recebimento pr : recebimentos) {
            pr.setStatus("Devolvido");
            SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());
            // Only store-credit payments ("CR") tied to a client add the received value back to
            // cliente.credito.
            if (fq.getForma().equals("CR") && pr.getId_cliente() != null) {
                Cliente cliente = SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(), new Cliente());
                SessaoController.defaultDao.clienteService.CustomMerge("update cliente set credito = credito +" + pr.getValor_recebido() + " where id_cliente = " + pr.getId_cliente());

                Adiantamento adiantamento = new Adiantamento();
                adiantamento.setData(new Date());
                adiantamento.setValor(pr.getValor_recebido());
                adiantamento.setObservacao("Estorno de conta e o valor de " + formataParaMoeda(pr.getValor_recebido()) + " retornou ao saldo retornou para a conta do cliente " + cliente.getNome());
                adiantamento.setTipo("R");
                adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                adiantamento.setId_cliente(cliente.getId_cliente());
                adiantamento.setOrigem("C");
                adiantamento.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
            }
        }

        pedidoEncerrado.setSitucao(PedidoStatus.Cancelado.getStatus());
        pedidoEncerrado.setValor_recebido(BigDecimal.ZERO);
        pedidoEncerrado.setTotal_pedido(BigDecimal.ZERO);
        pedidoEncerrado.setObservacao("");
        SessaoController.defaultDao.pedidoService.merge(pedidoEncerrado);

        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

        Auditoria auditoria = new Auditoria();
        auditoria.setAcao("Cancelamento de Conta");
        auditoria.setDescricao("Cancelamento de Conta " + mesa.getNumero_mesa() + " - Pedido " + pedidoEncerrado.getId_pedido());
        auditoria.setData(new Date());
        auditoria.setData_corrida(new Date());
        auditoria.setHora(new Date());
        auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        auditoria.setIp(SessaoController.ipMaquina);
        auditoria.setSession_id("Host: " + OUtils.getNamePC());
        SessaoController.defaultDao.auditoriaService.insert(auditoria);
    }

    /**
     * Gives CancelamentoContaController this instance and warns that the last received account is
     * the one cancelled, then opens that window.
     */
    private void toCancelarConta() {
        CancelamentoContaController.caixaConferidoController = this;
        MetreMessage.dialogAlert("O Sistema cancelará a ultima conta recebida!", this.region, btnAbrir.getScene().getWindow());
        Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/CancelamentoContaFXML.fxml"), btnAbrir.getScene().getWindow());
    }

    /**
     * Opens the employee voucher window in a transparent window over this screen.
     */
    @FXML
    private void EmitirVale(ActionEvent event) {

        novaJanelaAnchorTransparent(getClass().getResource("/fxml/ValesMonetariosFuncionarioFXML.fxml"),
                lblResponsavel.getScene().getWindow(), this.region);

    }

    /**
     * Passes this instance to DepositarCreditoController before opening its window.
     */
    @FXML
    private void depositarCredito(ActionEvent event) {
        DepositarCreditoController.caixaConferidoController = this;
        novaJanelaAnchorDecorated(getClass().getResource("/fxml/DepositarCreditoFXML.fxml"), lblResponsavel.getScene().getWindow(), this.region);
    }

    @FXML
    private void conferirContas(ActionEvent event) throws IOException {
        Modulo.toConferenciasCaixa(conteudo);
    }

    @FXML
    private void abrirMenuFiscal(ActionEvent event) {
        Modulo.toMenuFiscal();
    }

    /**
     * Responds only to double-clicks on a selected row, and the order of the checks decides the
     * handler. Items already reversed only get an alert. A credit with a pedido_recebimento goes
     * to changing the payment method, and a credit with neither pedido_recebimento nor
     * contas_receber goes to cancelling client credit. A debit is handled according to its tipo. A
     * credit with both contas_receber and recebimento is sent to the management system, and one
     * with contas_receber but no recebimento gets no response.
     */
    @FXML
    private void selecionarRegistro(MouseEvent event) {
        if (event.getClickCount() == 2) {
            if (tblMovimentoCaixa.getSelectionModel().getSelectedItem() != null) {
                Caixa_item ci = tblMovimentoCaixa.getSelectionModel().getSelectedItem();
                if (ci.getEstornado()) {
                    MetreMessage.dialogAlert("Movimento já estornado!", this.region, btnAbrir.getScene().getWindow());
                } else if (ci.getId_pedido_recebimento() != null && ci.getTipo_movimento().equals("C") && !ci.getEstornado()) {
                    alterarFormaRecebimentoDeConta(ci);
                } else if (ci.getTipo_movimento().equals("C") && ci.getId_pedido_recebimento() == null && !ci.getEstornado() && ci.getId_contas_receber() == null) {
                    cancelarRecebimentoDeCreditoDeCliente(ci);
                } else if (ci.getTipo_movimento().equals("D")) {
                    // tipo is compared with the descriptions in CaixaItemStatus. Only supplier
                    // payments and advances can be cancelled; other debits get an alert.
                    if (ci.getTipo().equals(CaixaItemStatus.PAGAMENTO.getDescricao())) {
                        cancelarPagamentoFornecedor(ci);
                    } else if (ci.getTipo().equals(CaixaItemStatus.ADIANTAMENTO.getDescricao())) {
                        cancelarAdiantamentoValeCliente(ci);
                    } else {
                        MetreMessage.dialogAlert("Contas de débito não podem ser alteradas!", this.region, btnAbrir.getScene().getWindow());
                    }
                } else if (ci.getId_contas_receber() != null && ci.getId_recebimento() != null && !ci.getEstornado()) {
                    MetreMessage.dialogAlert("Por favor, estorne este movimento no Sistema Gerencial!", this.region, btnAbrir.getScene().getWindow());
                }
            }
        }
    }

    /**
     * After confirmation, it loads the advance, subtracts its value from the colaborador's
     * credito_atual and marks it baixado. It flags the movement as reversed, inserts the counter
     * movement from Caixa_item.cancelarAdiantamento and recomputes the caixa. A new "R" advance
     * records the returned credit, an Auditoria row is written, and the screen refreshes.
     */
    private void cancelarAdiantamentoValeCliente(Caixa_item ci) {
        if (ci.getEstornado() != null && ci.getEstornado().equals(true)) {
            MetreMessage.dialogAlert("O adiantamento já foi cancelado!", this.region, btnSair1.getScene().getWindow());
        }
        if (MetreMessage.dialogConfirm("Atenção", "Confirma o cancelamento do adiantamento do colaborador?", this.region, btnSair1.getScene().getWindow())) {
            Adiantamento ad = SessaoController.defaultDao.adiantamentoService.getByID(ci.getId_adiantamento(), new Adiantamento());
            SessaoController.defaultDao.colaboradorService.CustomMerge("UPDATE colaborador  SET credito_atual = (credito_atual - " + ad.getValor() + " ) WHERE id_colaborador  = " + ad.getId_colaborador());
            ad.setBaixado(true);
            SessaoController.defaultDao.adiantamentoService.merge(ad);
            ci.setId_adiantamento(null);
            ci.setRecebimento_json(null);
            ci.setRecebimento_json_processado("S");
            ci.setEstornado(Boolean.TRUE);
            SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);

            // cancelarAdiantamento receives the item after its advance link has been cleared and
            // estornado has been set.
            SessaoController.defaultDao.caixaItemService.insert(new Caixa_item().
                    cancelarAdiantamento(ci, SessaoController.centroCusto));

            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

            Adiantamento adiantamento = new Adiantamento();
            adiantamento.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_adiantamento_cliente());
            adiantamento.setData(new Date());
            adiantamento.setValor(ad.getValor());
            adiantamento.setOrigem("C");
            adiantamento.setBaixado(true);
            adiantamento.setObservacao("Retorno de crédito do vale após o caixa " + SessaoController.usuarioCorrente.getNome() + " fazer estorno no recebimento, referente ao adiantamento " + ad.getId_adiantamento() + "!");
            adiantamento.setTipo("R");
            adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            adiantamento.setId_colaborador(ad.getId_colaborador());
            SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
            Auditoria a = new Auditoria();
            a.setAcao("Estorno de Adiantamento");
            a.setData(new Date());
            a.setData_corrida(new Date());
            a.setHora(new Date());
            a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            a.setIp(SessaoController.ipMaquina);
            a.setDescricao("O usuário " + SessaoController.usuarioCorrente.getNome() + "(" + SessaoController.usuarioCorrente.getUsuario() + ") fez o estorno de " + formatToMoney(ad.getValor()) + " do colaborador " + SessaoController.defaultDao.colaboradorService.getByID(ad.getId_colaborador(), new Colaborador()).getNome() + "  na hora " + formataDataTime(new Date()) + " pelo IP " + OUtils.getIPV4() + "(" + OUtils.getNamePC() + ")");
            SessaoController.defaultDao.auditoriaService.insertnoreturn(a);
            refresh();
        }

    }

    /**
     * After confirmation, it flags the payment movement as reversed and clears its
     * recebimento_json. It inserts the counter movement built by Caixa_item.cancelarPagamento with
     * the current cost centre, recomputes the caixa and refreshes.
     */
    private void cancelarPagamentoFornecedor(Caixa_item ci) {
        if (ci.getEstornado() != null && ci.getEstornado().equals(true)) {
            MetreMessage.dialogAlert("O pagamento já foi cancelado!", this.region, btnSair1.getScene().getWindow());
        }
        if (MetreMessage.dialogConfirm("Atenção", "Confirma o cancelamento do pagamento?", this.region, btnSair1.getScene().getWindow())) {
            ci.setRecebimento_json(null);
            ci.setRecebimento_json_processado("S");
            ci.setEstornado(Boolean.TRUE);

            SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);
            SessaoController.defaultDao.caixaItemService.insert(new Caixa_item().
                    cancelarPagamento(ci, SessaoController.centroCusto));
            SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
            refresh();
        }
    }

    /**
     * Acts only when tipo matches the RECEBIMENTO description and the item has an id_adiantamento;
     * otherwise nothing happens. It flags the item, sets the entry advance as baixado and creates
     * a matching "P" exit advance. The saved exit is passed to
     * Caixa_item.cancelarAdiantamentoDeCliente for the counter movement. It then lowers the
     * client's credit by the item value and recomputes the caixa.
     */
    private void cancelarRecebimentoDeCreditoDeCliente(Caixa_item ci) {
        if (ci.getTipo().equals(CaixaItemStatus.RECEBIMENTO.getDescricao()) && ci.getId_adiantamento() != null) {
            if (ci.getEstornado() != null && ci.getEstornado().equals(true)) {
                MetreMessage.dialogAlert("O recebimento já foi cancelado!", this.region, btnSair1.getScene().getWindow());
            }
            if (MetreMessage.dialogConfirm("Atenção", "Confirma o cancelamento do adiantamento do cliente?", this.region, btnSair1.getScene().getWindow())) {
                ci.setEstornado(Boolean.TRUE);
                SessaoController.defaultDao.caixaItemService.mergenoreturn(ci);
                SessaoController.defaultDao.adiantamentoService.CustomMerge("update adiantamento set baixado = 1 where id_adiantamento = " + ci.getId_adiantamento());

                Adiantamento adiantamentoEntrada = SessaoController.defaultDao.adiantamentoService.getByID(ci.getId_adiantamento(), new Adiantamento());
                Adiantamento adiantamentoSaida = new Adiantamento();
                adiantamentoSaida.setId_recebimento(adiantamentoEntrada.getId_recebimento());
                adiantamentoSaida.setData(new Date());
                adiantamentoSaida.setValor(adiantamentoEntrada.getValor());
                adiantamentoSaida.setOrigem("C");
                adiantamentoSaida.setObservacao("Cancelamento do adiantamento de valor de cliente. Referente á: " + ci.getHistorico() + "");
                adiantamentoSaida.setTipo("P");
                adiantamentoSaida.setId_empresa(adiantamentoEntrada.getId_empresa());
                adiantamentoSaida.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                adiantamentoSaida.setId_cliente(adiantamentoEntrada.getId_cliente());
                // The returned Adiantamento, not adiantamentoSaida, is passed to the counter
                // movement below.
                Adiantamento retorno = SessaoController.defaultDao.adiantamentoService.insert(adiantamentoSaida);

                SessaoController.defaultDao.caixaItemService.insert(new Caixa_item().cancelarAdiantamentoDeCliente(ci, SessaoController.centroCusto, retorno));

                SessaoController.defaultDao.clienteService.CustomMerge("update cliente set credito = credito - " + ci.getValor() + " where id_cliente = " + adiantamentoEntrada.getId_cliente());

                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);

                // After the totals are recomputed, the recebimento rows lose their link to this
                // advance and the card movements tied to it are deleted. Both statements run
                // through movimentoCartaoService.
                SessaoController.defaultDao.movimentoCartaoService.CustomMerge("update recebimento set id_adiantamento = null where id_adiantamento = "+ci.getId_adiantamento() );
                SessaoController.defaultDao.movimentoCartaoService.CustomMerge("delete from movimento_cartao where id_adiantamento = "+ci.getId_adiantamento());

                refresh();
            }

        }
    }

    /**
     * A user with getAlterar_forma_recebida goes straight on. Otherwise the user's password must
     * match an administrator whose Perfil leads to an Acesso that allows the change.
     * dialogPassword is called with true here, and its result is compared with getSenha directly,
     * without CriptoUtils.
     */
    private void alterarFormaRecebimentoDeConta(Caixa_item ci) {
        if (SessaoController.acessoCorrente.getAlterar_forma_recebida()) {
            toAlterarForma(ci);
        } else {
            MetreMessage.dialogAlert("Seu usuário não tem permissão para alterar forma!", this.region, btnAbrir.getScene().getWindow());
            String pass = MetreMessage.dialogPassword("Informe a senha com permissão", this.region, true);
            if (pass == null || pass.isEmpty() || pass == null) {
                return;
            }
            try {
                // The first administrator whose password matches is used. When none matches,
                // get(0) throws IndexOutOfBoundsException, which the catch below turns into a
                // message.
                Usuario uu = SessaoController.usuariosAdministradores.stream().filter(u -> u.getSenha().equalsIgnoreCase(pass)).collect(Collectors.toList()).get(0);
                Perfil p = SessaoController.defaultDao.perfilService.getByID(uu.getId_perfil(), new Perfil());
                Acesso aa = SessaoController.defaultDao.acessoService.getByID(p.getId_acesso(), new Acesso());
                if (aa.getAlterar_forma_recebida()) {
                    toAlterarForma(ci);
                } else {
                    if (!aa.getAlterar_forma_recebida()) {
                        mensagemAlerta("Este usuário não possui permissão para alterar registro recebido!");
                    } else {
                        mensagemAlerta("Senha inválida!");
                    }

                }
            } catch (IndexOutOfBoundsException io) {
                mensagemAlerta("A senha digitada não está associada a nenhum usuário com permissões administrativas!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The item, its pedido_recebimento and this instance are placed in static fields of
     * CaixaAlteracaoRecebimentoController before the window opens.
     */
    private void toAlterarForma(Caixa_item ci) {
        CaixaAlteracaoRecebimentoController.caixa_item = ci;
        CaixaAlteracaoRecebimentoController.pedido_recebimento = SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento());
        CaixaAlteracaoRecebimentoController.caixaConferidoController = this;
        novaJanelaAnchorDecorated(getClass().getResource("/fxml/CaixaAlteracaoRecebimentoFXML.fxml"), btnCancelarCupom.getScene().getWindow(), this.region, "Alteração de Conta");
    }

    /**
     * Makes this instance the one stored in AppControllerController, then opens the client receipt
     * window. Errors are logged.
     */
    @FXML
    private void receberClientes(ActionEvent event) {
        try {
            AppControllerController.caixaConferidoController = this;
            Modulo.novaJanelaAnchorDecorated(getClass().getResource("/fxml/RecebimentoClienteFXML.fxml"), btnRecebimentoClientes.getScene().getWindow(), this.region);
        } catch (Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * Rebuilds the filtered list from the master list and then applies the table's sort order
     * again. Rows added this way are then ordered like the rest.
     */
    private void updateFilteredData() {
        itensCaixaFiltrados.clear();
        itensCaixa.stream().filter(c -> matchesFilter(c)).forEach(c -> itensCaixaFiltrados.add(c));
        reapplyTableSortOrder();
    }

    /**
     * A row matches when the filter appears, ignoring case, in the date and time, history, forma,
     * value, formatted date or formatted time; a null or empty filter matches every row. For
     * example, "dinh" matches forma "Dinheiro". The value is matched through BigDecimal.toString,
     * so 12.50 matches "12.5" but not "12,50".
     */
    private boolean matchesFilter(Caixa_item item) {
        String filterString = iptFiltro.getText();
        if (filterString == null || filterString.isEmpty()) {
            // No filter --> Add all.
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();
        if (item.getDataHora().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (item.getHistorico().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (item.getForma_quitacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (item.getForma_quitacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (item.getValor().toString().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (formataData(item.getData()).toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        if (formataHora(item.getHora()).toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        return false; // Does not match.
    }

    /**
     * Copying, clearing and restoring the sort columns makes the TableView sort its items again.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Caixa_item, ?>> sortOrder = new ArrayList<>(tblMovimentoCaixa.getSortOrder());
        tblMovimentoCaixa.getSortOrder().clear();
        tblMovimentoCaixa.getSortOrder().addAll(sortOrder);
    }

    /**
     * Passes this instance in TransferenciaFundosController.ccc and opens the fund transfer
     * window. Users without getLiberar_transferencia_fundos need a manager password, hashed with
     * CriptoUtils. No ecf check is made here.
     */
    @FXML
    private void transferirFundos(ActionEvent event) {
        if (SessaoController.acessoCorrente.getLiberar_transferencia_fundos()) {
            TransferenciaFundosController.ccc = this;
            novaJanelaAnchorDecorated(getClass().getResource("/fxml/TransferenciaFundosFXML.fxml"), iptFiltro.getScene().getWindow(), this.region);
        } else {
            String pass = MetreMessage.dialogPassword("Informe a senha de gerente!!", null);
            if (pass.isEmpty()) {
                return;
            }
            pass = CriptoUtils.criptografaSenha(pass);
            if (!SessaoController.senhasAdministradores.contains(pass)) {
                MetreMessage.dialogAlert("A senha não confere!", null, null);
                return;
            }
            TransferenciaFundosController.ccc = this;
            novaJanelaAnchorDecorated(getClass().getResource("/fxml/TransferenciaFundosFXML.fxml"),
                    iptFiltro.getScene().getWindow(), this.region);
        }

    }

    /**
     * SE EXECUTADO COM SUCESSO RETORNA TRUE CASO CONTRÁRIO FALSE
     *
     * @param id_pedido
     * @return true se a conta foi estornada
     */
    public boolean estornaConta(Integer id_pedido, String motivo, String cupom) {
        // Loads the pedido, and if it has an id, reverses its caixa movements and its stock,
        // zeroes and cancels the pedido, and frees its mesa. It saves both and returns true. Any
        // exception is printed and gives false, and cancelarCupom then does not cancel the coupon
        // on the printer.
        boolean retorno = false;
        try {
            Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(id_pedido, new Pedido());
            if (pedido.getId_pedido() != null) {
                Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
                estornarCaixa(mesa, pedido,cupom);
                // Stock is reversed before the pedido is saved as cancelled, so estornarEstoque
                // sees the pedido as it was loaded.
                estornarEstoque(pedido);
                pedido.setValor_recebido(BigDecimal.ZERO);
                pedido.setTotal_pedido(BigDecimal.ZERO);
                pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
                mesa.setSituacao("Livre");
                mesa.setPedido_corrente(null);
                LogUtils.error("Liberação do pedido no estorno " + pedido.getId_pedido());
                mesa.setValor_total(BigDecimal.ZERO);

                SessaoController.defaultDao.pedidoService.merge(pedido);
                SessaoController.defaultDao.mesaService.merge(mesa);
                retorno = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retorno;
    }

    /**
     * Static, so it uses only SessaoController state. For each "Recebido" pedido_recebimento, it
     * first flags the existing movements as reversed and then inserts an "Estorno" debit using the
     * company's plano de contas for reversals. Because of that order, the new row is not flagged.
     * Store-credit payments ("CR") return to the client with an "R" Adiantamento.
     */
    public static void estornarCaixa(Mesa mesa, Pedido pedido,String cupom) {
        String sql = "select * from pedido_recebimento where id_pedido = " + pedido.getId_pedido() + " and status = 'Recebido'";
        for (Pedido_recebimento pr : SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sql)) {
            if (!"Devolvido".equals(pr.getStatus())) {
                System.out.println("VAI ESTORNOAR ESSE RECEBIMENTO "+ pr.getId_pedido_recebimento() );
                SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item set estornado = 1 where id_pedido_recebimento = " + pr.getId_pedido_recebimento());
                Caixa_item ci = new Caixa_item();
                ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao());

                ci.setHistorico("Estorno da conta/pedido " + mesa.getNumero_mesa() + "/" + pedido.getId_pedido() + " pelo motivo: Cancelamento do ultimo docto de nº " + cupom);
                ci.setValor(pr.getValor_recebido());
                ci.setTipo_movimento("D");
                ci.setData(new Date());
                ci.setHora(new Date());
                ci.setId_pedido(pedido.getId_pedido());
                ci.setForma_quitacao(fq.getDescricao());
                ci.setId_forma_quitacao(pr.getId_forma_quitacao());

                ci.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                ci.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_estorno_recebimentos());

                ci.setTipo("Estorno");
                SessaoController.defaultDao.caixaItemService.insert(ci);
                pr.setStatus("Devolvido");
                if (fq.getForma().equals("CR") && pr.getId_cliente() != null) {
                    Cliente cliente = SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(), new Cliente());
                    SessaoController.defaultDao.clienteService.CustomMerge("update cliente set credito = credito +" + pr.getValor_recebido() + " where id_cliente = " + pr.getId_cliente());

                    Adiantamento adiantamento = new Adiantamento();
                    adiantamento.setData(new Date());
                    adiantamento.setValor(pr.getValor_recebido());
                    adiantamento.setObservacao("Estorno de conta e o valor de " + formataParaMoeda(pr.getValor_recebido()) + " retornou ao saldo retornou para a conta do cliente " + cliente.getNome());
                    adiantamento.setTipo("R");
                    adiantamento.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                    adiantamento.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                    adiantamento.setId_cliente(cliente.getId_cliente());
                    adiantamento.setOrigem("C");
                    adiantamento.setId_pedido_recebimento(pr.getId_pedido_recebimento());
                    SessaoController.defaultDao.adiantamentoService.insert(adiantamento);
                }
                SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
            }
        }
        // The totals are recomputed before the final update. That update then flags every other
        // movement of this pedido whose tipo is not "Estorno".
        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(SessaoController.caixaCorrente);
        SessaoController.defaultDao.caixaItemService.CustomMerge("update caixa_item ci set ci.estornado = 1 where ci.tipo != 'Estorno' and id_pedido = " + pedido.getId_pedido());
    }

    /**
     * Creates one Estoque header of tipo "Estorno de Conta". It loads the pedido's items and
     * narrows them with Pedido_item.ItensMontagensRegistradosCancelados, then has EstoqueView
     * reverse each of them against that header.
     */
    private void estornarEstoque(Pedido pedido) {
        EstoqueView estoqueView = new EstoqueView();
        Estoque es = new Estoque();
        es.setDt_estoque(new Date());
        es.setDt_processamento(new Date());
        es.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        es.setStatus(true);
        es.setTipo("Estorno de Conta");
        Estoque estRet = SessaoController.defaultDao.estoqueService.insert(es);
        Pedido_item pi = new Pedido_item();
        String sql = "select * from pedido_item where id_pedido = " + pedido.getId_pedido();
        List<Pedido_item> pedidos = pi.ItensMontagensRegistradosCancelados(SessaoController.defaultDao.pedidoItemService.customSelect(sql, new Pedido_item()), pedido);

        for (Pedido_item ped : pedidos) {
            estoqueView.estornarEstoque(estRet, ped, pedido);
        }
    }

    /**
     * Gives TrocoController this instance and opens the troco window.
     */
    @FXML
    private void troco(ActionEvent event) {
        TrocoController.caixaConferidoController = this;
        novaJanelaAnchorDecorated(getClass().getResource("/fxml/TrocoFXML.fxml"), iptFiltro.getScene().getWindow(), this.region);
    }

    /**
     * The password from dialogPassword(…, TRUE) is compared directly with senhasAdministradores. A
     * null or blank entry does nothing, and a wrong one shows an alert.
     */
    @FXML
    private void liberarConferencia(ActionEvent event) {
        String senhaCripto = MetreMessage.dialogPassword("Informe a senha do Gerente", region, Boolean.TRUE);
            if (senhaCripto != null && !senhaCripto.trim().isEmpty()) {
                if (SessaoController.senhasAdministradores.contains(senhaCripto)){
                    tblMovimentoCaixa.setVisible(true);
                    lblTotalEntradas.setVisible(true);
                    lblTotalSaidas.setVisible(true);
                    gridTotalizadores.setVisible(true);
                } else {
                    MetreMessage.dialogAlert("Senha inválida!", region, btnLiberacaoConferencia.getScene().getWindow());
                }
            }

    }

    /**
     * Does nothing when the caixa has no id. The table first shows the master list, then the
     * totals are computed, and then the table switches to the filtered copy. The listeners added
     * here call updateFilteredData when the master list or the filter text changes.
     */
    public void carregaCaixaItens() {
        if (SessaoController.caixaCorrente.getId_caixa() != null) {
            itensCaixa.clear();
            itensCaixa.addAll(CaixaService.itensCaixa(SessaoController.caixaCorrente));
            tblMovimentoCaixa.setItems(itensCaixa);
            tblMovimentoCaixa.refresh();

            calcularTotalizadores();
            itensCaixaFiltrados.clear();
            itensCaixaFiltrados.addAll(itensCaixa);
            // Keeps the filtered list in step with the master list. For example,
            // itensCaixa.clear() in carregarColunasTabela empties the visible table until new
            // items arrive.
            itensCaixa.addListener((ListChangeListener<Caixa_item>) (c) -> {
                updateFilteredData();
            });
            tblMovimentoCaixa.setItems(itensCaixaFiltrados);

            iptFiltro.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                updateFilteredData();
            });
        }
    }

    /**
     * Opens the pre-paid credit deposit window in a transparent window over this screen.
     */
    @FXML
    private void toPrePago(ActionEvent event) {
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/DepositoCreditoPrePagoFXML.fxml"),
                btnAbrir.getScene().getWindow(), this.region);
    }
}
