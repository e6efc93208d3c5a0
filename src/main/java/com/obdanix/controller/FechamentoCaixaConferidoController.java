/*
 * Runs the JavaFX screen where an operator counts and closes a cash register session (caixa).
 * initialize loads the open caixa and the latest livro caixa. It fills a filterable movement
 * table, builds one conference row per payment form with an editable counted-value field, and
 * builds credit and debit trees plus a totals table from received pedido_recebimento rows. Typing
 * counted values updates the overall difference label, and that label's listener enables or
 * disables confirmation. confirmarFechamento then writes financial records, moves cash to the
 * livro caixa, closes the caixa, prints a report, clears the session caixa and triggers e-mails,
 * backup and navigation.
 */
package com.obdanix.controller;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Historico_cheque;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.dao.ResultadoDao;
import com.obdanix.paf.util.EmailUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.CaixaPagamentoAdiantamento;
import com.obdanix.pojo.ConferenciaCaixa;
import com.obdanix.pojo.ConferenciaFechamentoCaixa;
import com.obdanix.pojo.EmailCaixa;
import com.obdanix.pojo.EmailPojo;
import com.obdanix.pojo.Operadora;
import com.obdanix.pojo.OperadoraBandeira;
import com.obdanix.service.CaixaService;
import com.obdanix.service.EmailService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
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
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class FechamentoCaixaConferidoController implements Initializable {

    /**
     * The operator's caixa, reloaded by id from usuarioLogado's caixa_corrente.
     * confirmarFechamento marks it closed and writes the cash transfer and the fechamento rows
     * against it.
     */
    Caixa caixaFechado;
    /**
     * The most recent livro caixa, found through ultimoLivroCaixa. The counted cash and any sobra
     * or quebra are posted here, and its entry and balance totals are updated in memory and
     * merged.
     */
    Caixa livroCaixa;
    /**
     * Taken from the session in initialize. Its caixa_corrente id selects the caixa and the card
     * receipts, and it is set to null once the caixa is closed.
     */
    Usuario usuarioLogado;

    /**
     * One row per payment form, each holding the system total, an editable counted field and the
     * difference. The rows feed the totals labels, the saved fechamento rows and the printed
     * closing report.
     */
    ObservableList<ConferenciaCaixa> itensConferencia = FXCollections.observableArrayList();
    /**
     * Every caixa_item of the current caixa as loaded. The table shows a filtered copy, so this
     * list is the source that copy is rebuilt from.
     */
    ObservableList<Caixa_item> itensCaixa = FXCollections.observableArrayList();
    /**
     * What tblMovimento actually displays. updateFilteredData rebuilds it from itensCaixa whenever
     * the filter text or the source list changes.
     */
    ObservableList<Caixa_item> itensCaixaFiltrados = FXCollections.observableArrayList();
    /**
     * Replaced with a new list in montarTableTotaisCartoes, which then holds one Débito row and
     * one Crédito row.
     */
    ObservableList<Operadora> totaisCartoes = FXCollections.observableArrayList();

    /**
     * Net cash computed by geraFinanceiroByFormaQuitacao. It is a field because the forEach lambda
     * there reassigns it, and a local variable could not be reassigned inside a lambda. It must be
     * computed before confirmarFechamento writes the transfer items.
     */
    BigDecimal totalDinheiro;
    /**
     * Filled by montarTreeTableCredito. It is reused by montarTableTotaisCartoes and by the
     * totalCredito figure of the closing report, so the tree must be built first.
     */
    private List<Pedido_recebimento> recebimentosCartaoCredito;
    /**
     * Filled by montarTreeTableDebito. It is reused by montarTableTotaisCartoes and by the
     * totalDebito figure of the closing report, so the tree must be built first.
     */
    private List<Pedido_recebimento> recebimentosCartaoDebito;

    @FXML
    private Button btnCancelar;

    @FXML
    private Button btnConfirmar;

    @FXML
    private TableColumn<Caixa_item, String> colData;

    @FXML
    private TableColumn<Caixa_item, String> colHistorico;

    @FXML
    private TableColumn<Caixa_item, BigDecimal> colValor;

    @FXML
    private TableColumn<Caixa_item, String> colTipo;

    @FXML
    private TableColumn<Caixa_item, String> colForma;
    @FXML
    private TableView<Caixa_item> tblMovimento;

    @FXML
    private Label lblResponsavel;

    @FXML
    private Label lblDataCaixa;

    @FXML
    private TableView<ConferenciaCaixa> tblConferencia;

    @FXML
    private TableColumn<ConferenciaCaixa, String> colConferenciaForma;

    @FXML
    private TableColumn<ConferenciaCaixa, TextField> colConferenciaCaixa;

    /**
     * Each cell displays the TextField stored in its row, so the operator types the counted amount
     * directly in the table.
     */
    @FXML
    private TableColumn<ConferenciaCaixa, TextField> colConferenciaConferido;

    @FXML
    private TableColumn<ConferenciaCaixa, BigDecimal> colConferenciaDiferenca;

    @FXML
    private Label lblSaldoCaixa;

    @FXML
    private Label lblSaldoConferido;

    @FXML
    private Label lblPgtFornecedor;

    @FXML
    private Label lblDiferenca;

    @FXML
    private TextField iptFiltro;

    @FXML
    private Label lblDiferencaPermitida;

    @FXML
    private Label lblTrocoAbertura;

    @FXML
    private AnchorPane conteudo;

    @FXML
    private VBox vboxMovimento;

    @FXML
    private TreeTableView<Operadora> tblCartaoDebito;

    @FXML
    private TreeTableColumn<Operadora, String> colAdministradoraDebito;

    @FXML
    private TreeTableColumn<Operadora, String> colTotalDebito;

    @FXML
    private TreeTableView<Operadora> tblCartaoCredito;

    @FXML
    private TreeTableColumn<Operadora, String> colTotalCredito;

    @FXML
    private TreeTableColumn<Operadora, String> colAdministradoraCredito;

    @FXML
    private TableView<Operadora> tblTotais;

    @FXML
    private TableColumn<Operadora, String> colTotaisCartaoTipo;

    @FXML
    private TableColumn<Operadora, String> colTotaisCartaoTotal;

    @FXML
    private AnchorPane anchLoading;

    @FXML
    private Region region;

    LoadingController lc = null;
    /**
     * Appended to the final success message shown by confirmarFechamento.
     */
    String situacaoEmail = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The order matters. The credit and debit tree builders fill the receipt lists that
        // montarTableTotaisCartoes sums. Any exception stops the remaining steps and is only
        // printed, which leaves the screen partly filled.
        try {
            usuarioLogado = SessaoController.usuarioCorrente;
            // Reads the caixa by the user's current caixa id. The labels in preProcessaTela and
            // the item queries read SessaoController.caixaCorrente directly instead.
            caixaFechado = SessaoController.defaultDao.caixaService.getByID(usuarioLogado.getCaixa_corrente(), new Caixa());
            // ultimoLivroCaixa supplies the id of the livro caixa that will receive the closing
            // cash.
            livroCaixa = SessaoController.defaultDao.caixaService.getByID(SessaoController.defaultDao.caixaDao.ultimoLivroCaixa(), new Caixa());
            preProcessaTela();
            carregarColunas();
            carregarTabelaCoferencia();
            montarTreeTableCredito();
            montarTreeTableDebito();
            montarTableTotaisCartoes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header labels from the session caixa and the local parameters. The difference and
     * counted balance start at zero, and the supplier payment total comes from calculaPagamentos.
     */
    public void preProcessaTela() {
        lblResponsavel.setText(CaixaService.responsavelCaixa(SessaoController.caixaCorrente));
        lblDataCaixa.setText(OUtils.formataData(SessaoController.caixaCorrente.getDt_caixa()));
        lblSaldoCaixa.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getSaldo()));
        lblDiferencaPermitida.setText(OUtils.formataParaMoeda(SessaoController.parametrosLocais.getDiferenca_permitida_fechamento_caixa()));
        lblDiferenca.setText(OUtils.formataParaMoeda(new BigDecimal(BigInteger.ZERO)));
        lblSaldoConferido.setText(OUtils.formataParaMoeda(new BigDecimal(BigInteger.ZERO)));
        lblTrocoAbertura.setText(OUtils.formataParaMoeda(SessaoController.caixaCorrente.getTroco_abertura()));
        lblPgtFornecedor.setText(OUtils.formataParaMoeda(calculaPagamentos()));
        // Re-checks the confirm button each time the difference text changes. The button stays
        // enabled while the allowed difference is greater than or equal to the parsed difference.
        // With an allowance of 5.00, a difference of 10.00 disables it, while 3.00 or any negative
        // value such as -20.00 enables it. liberarFechamento can also enable it with an
        // administrator password.
        lblDiferenca.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            BigDecimal valorDiferenca = OUtils.moneyToBigDecimal(lblDiferenca.getText());
            if (SessaoController.parametrosLocais.getDiferenca_permitida_fechamento_caixa().doubleValue() >= valorDiferenca.doubleValue()) {
                btnConfirmar.setDisable(false);
            } else {
                btnConfirmar.setDisable(true);
            }
        });
    }

    /**
     * Sets up the movement columns and loads the caixa items with a direct query on id_caixa. It
     * then wires the filter so the table shows itensCaixaFiltrados rather than the raw list.
     */
    public void carregarColunas() {
        itensCaixa.clear();

        // Date and time are shown as the toString of getData and getHora, joined by one space.
        colData.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getData().toString() + " " + cellData.getValue().getHora().toString()));
        colHistorico.setCellValueFactory(new PropertyValueFactory<Caixa_item, String>("historico"));
        colValor.setCellValueFactory(new PropertyValueFactory<Caixa_item, BigDecimal>("valor"));
        colTipo.setCellValueFactory(new PropertyValueFactory<Caixa_item, String>("tipo_movimento"));
        // For items paid with Cartão, the label is completed by a per-cell query on the
        // administradora_tipo of the item's pedido_recebimento, which maps 'C' to Crédito and 'D'
        // to Débito. Other forms show their stored name. The query runs each time the cell value
        // is requested.
        colForma.setCellValueFactory(cellData -> new SimpleStringProperty((cellData.getValue().getForma_quitacao().equals("Cartão") ? "Cartão de " + SessaoController.defaultDao.formasQuitacaoService.CustomQueryString("select (select case ati.tipo when  'C' then 'Crédito' when  'D' then 'Débito' end as tipo  from administradora_tipo ati where ati.id_administradora_tipo = pr.id_administradora_tipo) as tipo from pedido_recebimento pr where pr.id_pedido_recebimento = " + cellData.getValue().getId_pedido_recebimento()) : cellData.getValue().getForma_quitacao())));

        itensCaixa.addAll(SessaoController.defaultDao.caixaItemService.customSelect("select * from caixa_item where id_caixa = " + SessaoController.caixaCorrente.getId_caixa(), new Caixa_item()));
        tblMovimento.setItems(itensCaixa);

        itensCaixaFiltrados.clear();
        // Starts the filtered list as a full copy, so the table has content before any filter text
        // is typed.
        itensCaixaFiltrados.addAll(itensCaixa);

        // Keeps the filtered view in step if the source list changes later.
        itensCaixa.addListener((ListChangeListener.Change<? extends Caixa_item> change) -> {
            updateFilteredData();
        });

        // Replaces the items set a few lines above, so from here on the table is bound to the
        // filtered list.
        tblMovimento.setItems(itensCaixaFiltrados);

        iptFiltro.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> updateFilteredData());
    }

    /**
     * Rebuilds the filtered list in place instead of replacing it, so the table stays bound to the
     * same list object. It then restores the user's column sort order.
     */
    private void updateFilteredData() {
        itensCaixaFiltrados.clear();

        itensCaixa.stream().filter(c -> matchesFilter(c)).forEach(c -> itensCaixaFiltrados.add(c));

        reapplyTableSortOrder();
    }

    /**
     * Case-insensitive substring match on the item's date-time text, its history or its payment
     * form. An empty or null filter accepts every item. For example, the filter "din" matches an
     * item whose forma_quitacao is Dinheiro.
     */
    private boolean matchesFilter(Caixa_item item) {
        String filterString = iptFiltro.getText();
        if (filterString == null || filterString.isEmpty()) {
            return true;
        }

        String lowerCaseFilterString = filterString.toLowerCase();

        if (item.getDataHora().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (item.getHistorico().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (item.getForma_quitacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        } else if (item.getForma_quitacao().toLowerCase().contains(lowerCaseFilterString)) {
            return true;
        }
        return false;
    }

    /**
     * Clearing the sort columns and adding the same ones back makes the TableView sort again,
     * which the rebuilt item list does not do by itself.
     */
    private void reapplyTableSortOrder() {
        ArrayList<TableColumn<Caixa_item, ?>> sortOrder = new ArrayList<>(tblMovimento.getSortOrder());
        tblMovimento.getSortOrder().clear();
        tblMovimento.getSortOrder().addAll(sortOrder);
    }

    /**
     * Builds one conference row per payment form from the caixa items, each with its own
     * counted-value TextField. It also registers one listener per field that recomputes that row's
     * difference and the overall labels.
     */
    public void carregarTabelaCoferencia() {
        itensConferencia.clear();

        colConferenciaForma.setCellValueFactory(new PropertyValueFactory("forma"));
        colConferenciaCaixa.setCellValueFactory(new PropertyValueFactory("valorCaixa"));
        colConferenciaConferido.setCellValueFactory(new PropertyValueFactory("valorConferido"));
        colConferenciaDiferenca.setCellValueFactory(new PropertyValueFactory("valorDiferenca"));

        // These items are used only for grouping here. They are loaded separately from the
        // itensCaixa list shown in the movement table.
        List<Caixa_item> itemCaixa = SessaoController.defaultDao.caixaDao.listarItensDoCaixa(SessaoController.caixaCorrente.getId_caixa());

        // Groups the items by id_forma_quitacao. Each group becomes one row, and the group's first
        // item supplies the form id and name.
        Collection<List<Caixa_item>> cItens = itemCaixa.stream().collect(Collectors.groupingBy(p -> p.getId_forma_quitacao())).values();

        cItens.stream().forEach((c) -> {
            // Items with tipo_movimento C are summed as inflows and D as outflows. Items with any
            // other code are left out of both sums.
            BigDecimal totalEntrada = c.stream().filter(c2 -> c2.getTipo_movimento().equals("C")).map(p -> p.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal totalSaida = c.stream().filter(c2 -> c2.getTipo_movimento().equals("D")).map(p -> p.getValor()).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (totalEntrada == null) {
                totalEntrada = BigDecimal.ZERO;
            }
            if (totalSaida == null) {
                totalSaida = BigDecimal.ZERO;
            }
            BigDecimal conf = BigDecimal.ZERO;
            // Every branch ends with inflows minus outflows, or zero when both are zero. Example:
            // Dinheiro items of 500.00 C and 120.00 D give an expected value of 380.00.
            if (totalSaida.doubleValue() == 0 && totalEntrada.doubleValue() == 0) {
                conf = BigDecimal.ZERO;
            } else if (totalSaida.doubleValue() > totalEntrada.doubleValue()) {
                conf = totalEntrada.subtract(totalSaida);
            } else {
                conf = totalEntrada.subtract(totalSaida);
            }
            ConferenciaCaixa conferencia = new ConferenciaCaixa(c.get(0).getId_forma_quitacao(), ConferenciaCaixa.getForma(c.get(0).getId_forma_quitacao()), conf);
            // The field is tinted and given a monetary mask by MaskFieldUtil. It starts empty so
            // validarInputsValores can tell it has not been filled.
            TextField tf = new TextField();
            tf.setStyle("-fx-background-color: #FFF9C4");
            MaskFieldUtil.monetaryField(tf);
            tf.setText("");
            conferencia.setValorConferido(tf);

            // Both branches add the row, so rows with a zero expected value, PIX included, are
            // listed as well.
            if (conf.doubleValue() == 0 && conferencia.getForma().equalsIgnoreCase("PIX")) {
                itensConferencia.add(conferencia);
            } else {
                itensConferencia.add(conferencia);
            }
        });
        tblConferencia.setItems(itensConferencia);

        // Each counted field gets a listener. The row difference is counted minus expected, so an
        // expected 380.00 with 385.00 typed gives 5.00, and with 370.00 typed gives -10.00.
        itensConferencia.stream().forEach((cic) -> {
            cic.getValorConferido().textProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    BigDecimal valorCaixa = OUtils.moneyToBigDecimal(cic.getValorCaixa());
                    BigDecimal valorDigitado = new BigDecimal(BigInteger.ZERO);
                    if (cic.getValorConferido().getText() != null) {
                        if (cic.getValorConferido().getText() != null) {
                            valorDigitado = OUtils.moneyToBigDecimal(cic.getValorConferido().getText());
                        }
                    }
                    // The expected value minus the typed value, negated, equals typed minus
                    // expected.
                    cic.setValorDiferenca(valorCaixa.subtract(valorDigitado).negate());
                    // Hiding and then showing the column forces the table to re-read the
                    // difference cells, so the new value appears.
                    colConferenciaDiferenca.setVisible(false);
                    colConferenciaDiferenca.setVisible(true);
                    // Recomputes the totals from every row. Setting lblDiferenca there fires its
                    // listener, which toggles the confirm button.
                    calcularSaldoConferido(itensConferencia);
                }
            });
        });
    }

    /**
     * Sums the counted values over all rows, with empty fields counting as zero, and sums the
     * expected values. It shows the counted total and shows the overall difference as counted
     * minus expected. Example: expected 300.00 and 50.00 with 310.00 and 40.00 typed gives counted
     * 350.00 and difference 0.00; typing 300.00 and 40.00 instead gives -10.00.
     */
    public void calcularSaldoConferido(List<ConferenciaCaixa> confs) {
        BigDecimal saldoConferido = new BigDecimal(BigInteger.ZERO);
        BigDecimal diferencaSaldo = new BigDecimal(BigInteger.ZERO);
        for (ConferenciaCaixa c : confs) {
            BigDecimal valorConf = new BigDecimal(BigInteger.ZERO);
            if (!c.getValorConferido().getText().isEmpty()) {
                valorConf = OUtils.moneyToBigDecimal(c.getValorConferido().getText());
            }
            saldoConferido = saldoConferido.add(valorConf);

            BigDecimal valorCai = OUtils.moneyToBigDecimal(c.getValorCaixa());
            diferencaSaldo = diferencaSaldo.add(valorCai);
        }
        lblSaldoConferido.setText(OUtils.formataParaMoeda(saldoConferido));
        lblDiferenca.setText(OUtils.formataParaMoeda(diferencaSaldo.subtract(saldoConferido).negate()));
    }

    @FXML
    private void cancelarFechamento(ActionEvent event) throws IOException {
        Modulo.toCaixa(AppControllerController.appControllerController.conteudo);
    }

    @FXML
    private void confirmarFechamento(ActionEvent event) {
        // Every counted field must hold some text; the check looks only at emptiness.
        if (!validarInputsValores()) {
            Mensagem.mesagemAlerta("Informe os valores conferidos!", iptFiltro.getScene().getWindow());
            return;
        }
        // The confirm button stays disabled through the steps below and is enabled again after the
        // report is printed.
        btnConfirmar.setDisable(true);

        //Verifica se este caixa já foi fechado POR OUTRO TERMINAL
        Caixa cxv = SessaoController.defaultDao.caixaService.getByID(usuarioLogado.getCaixa_corrente(), new Caixa());
        // Reloads the caixa from the database so its current situation is read.
        // processarEncerrarmentoCaixa is called with its id before that situation is checked.
        SessaoController.defaultDao.caixaDao.processarEncerrarmentoCaixa(cxv.getId_caixa());

        // If the reloaded situation is not Aberto, the user is alerted that the caixa was closed
        // on another terminal and the application exits. None of the closing steps below run in
        // that case.
        if (!cxv.getSituacao().equals("Aberto")) {
            Mensagem.mesagemAlerta("Este caixa já foi encerrado em outro terminal!", iptFiltro.getScene().getWindow());
            System.exit(0);
        }

        String userCaixa = SessaoController.usuarioCorrente.getNome();
        // Keeps a reference to the session caixa, because SessaoController.caixaCorrente is set to
        // null further down. The report queries, the text print and the e-mail still need this
        // caixa afterwards.
        final Caixa caixaOLD = SessaoController.caixaCorrente;
        /**
         * CALCULAR TOTAIS PRA LANÇAR NO LIVRO CAIXA
         */
        geraFinanceiroByFormaQuitacao();

        /**
         * TRANSFERIR OS VALORES EM DINHEIRO DO CAIXA ATUAL PARA O LIVRO CAIXA
         */
        Caixa_item transferencia = new Caixa_item();
        // Debits the closed caixa with the net cash computed just above. The item is dated at the
        // caixa date and uses the Dinheiro form and the opening plan account from the company
        // parameters. The matching credit in the livro caixa is added below only when the amount
        // is positive.
        transferencia.setId_caixa(caixaFechado.getId_caixa());
        transferencia.setData(caixaFechado.getDt_caixa());
        transferencia.setHora(caixaFechado.getDt_caixa());
        transferencia.setValor(totalDinheiro);
        transferencia.setTipo_movimento("D");
        transferencia.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa());
        transferencia.setHistorico("Transferência de saldo de caixa para o livro Caixa do dia.");
        transferencia.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
        transferencia.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
        SessaoController.defaultDao.caixaItemService.insert(transferencia);

        //FECHAR O CAIXA
        caixaFechado.setSituacao("Fechado");
        // Situation and closing time are set before the merge, so both are saved together.
        // salvaDadosFechamento and lancarResultadoByCaixa then receive this updated object.
        caixaFechado.setDt_fechamento(new Date());
        //CORRIGIR CONTAS SEM ENCERRAMENTO DE CONTA
        SessaoController.defaultDao.caixaDao.corrigirContasSemEncerramentoConta(caixaFechado.getId_caixa());
        //MERGE NO CAIXA 
        SessaoController.defaultDao.caixaService.merge(caixaFechado);
        salvaDadosFechamento(caixaFechado);

        //Irá lançar os resultados do Caixa para o módulo financeiro.
        try {
            // A failure while posting the caixa results is printed and does not stop the close.
            ResultadoDao.lancarResultadoByCaixa(caixaFechado);
        } catch (Exception e) {
            System.out.println("Erro ao lançar os resultados do caixa!");
            e.printStackTrace();
        }

        /**
         * TRANSFERIR O VALOR PARA O LIVRO CAIXA COM BASE NO FECHAMENTO
         */
        if (totalDinheiro.doubleValue() > 0) {
            // The livro caixa credit, the sobra or quebra entry and the livro caixa totals are
            // written only when net cash is positive. A zero or negative total skips all three.
            Caixa_item itemLivro = new Caixa_item();
            itemLivro.setId_caixa(livroCaixa.getId_caixa());
            itemLivro.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa());
            itemLivro.setTipo_movimento("C");
            itemLivro.setHistorico("Fechamento de caixa do usuário " + usuarioLogado.getUsuario());
            itemLivro.setValor(totalDinheiro);
            itemLivro.setData(new Date());
            itemLivro.setHora(new Date());
            itemLivro.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
            itemLivro.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
            SessaoController.defaultDao.caixaItemService.insert(itemLivro);

            //LANÇAR SOBRA OU QUEBRA DE CAIXA NO FINANCEIRO 
            List<ConferenciaCaixa> totalizadorDinheiro = itensConferencia.stream().filter(f -> f.getForma().equalsIgnoreCase("Dinheiro")).collect(Collectors.toList());
            if (totalizadorDinheiro != null) {
                if (totalizadorDinheiro.get(0).getValorDiferenca().doubleValue() != 0.0) {
                    lancaDiferencaDeCaixa(livroCaixa, totalizadorDinheiro.get(0));
                }
            }

            //ATUALIZA O CAIXA
            livroCaixa.setTotal_entradas(livroCaixa.getTotal_entradas().add(itemLivro.getValor()));
            livroCaixa.setSaldo(livroCaixa.getTotal_entradas().subtract(livroCaixa.getTotal_saidas()));
            SessaoController.defaultDao.caixaService.merge(livroCaixa); //ATUALIZANDO O LIVRO CAIXA
        }

        // map holds the parameters of the closing report, and cgc collects one
        // expected/difference/counted line per conference row.
        Map map = new HashMap<String, Object>();
        List<ConferenciaFechamentoCaixa> cgc = new ArrayList<>();

        BigDecimal totalVendido = BigDecimal.ZERO;
        String sql;
        BigDecimal bruto;
        BigDecimal troco;
        BigDecimal sangrias;
        BigDecimal trocoEntrada;
        BigDecimal trocoSaida;
        BigDecimal suprimentos;
        BigDecimal pagamentos;
        BigDecimal cancelamentos;
        BigDecimal estornos;
        BigDecimal descontos;
        BigDecimal trocoReposto;
        BigDecimal totalCredito;
        BigDecimal totalDebito;
        BigDecimal totalVales;
        BigDecimal totalDepositoCredito;
        BigDecimal totalTrocoEntrada;
        BigDecimal totalTrocoSaida;

        try {
            // Each query sums the caixa_item values of one tipo for this caixa. ifnull makes an
            // empty set return zero instead of null.
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Recebimento') and id_caixa = " + caixaOLD.getId_caixa();
            bruto = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Abertura') and id_caixa = " + caixaOLD.getId_caixa();
            troco = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Sangria') and id_caixa = " + caixaOLD.getId_caixa();
            sangrias = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Suprimento') and id_caixa = " + caixaOLD.getId_caixa();
            suprimentos = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Cancelamento') and id_caixa = " + caixaOLD.getId_caixa();
            cancelamentos = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Recebimento') and id_caixa = " + caixaOLD.getId_caixa();
            BigDecimal recebimentos = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Estorno') and id_caixa = " + caixaOLD.getId_caixa();
            estornos = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            // Only non-reversed debit Pagamento items count here, the same filter
            // calculaPagamentos uses for the value shown on screen.
            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Pagamento') and estornado != 1 and tipo_movimento = 'D' and id_caixa = " + caixaOLD.getId_caixa();
            pagamentos = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            // This query text sums type C card items from pedido receipts, advances and receipts,
            // but it is only printed to the console. The credit total itself is the sum of
            // valor_recebido over recebimentosCartaoCredito, loaded when the screen opened.
            sql = "select (select ifnull(sum(ci.valor),0) from caixa_item ci,pedido_recebimento pr,administradora_tipo at "
                    + "where ci.id_caixa = c.id_caixa "
                    + "and ci.forma_quitacao = 'Cartão' "
                    + "and ci.estornado != 1 "
                    + "and ci.id_pedido_recebimento is not null "
                    + "and ci.id_pedido_recebimento = pr.id_pedido_recebimento "
                    + "and pr.id_administradora_tipo = at.id_administradora_tipo "
                    + "and at.tipo = 'C')"
                    + "+ \n(select ifnull(sum(ci.valor),0) from caixa_item ci, adiantamento a, recebimento r, administradora_tipo at "
                    + "where ci.id_caixa = c.id_caixa "
                    + "and ci.id_adiantamento = a.id_adiantamento "
                    + "and r.id_recebimento = a.id_recebimento "
                    + "and r.id_administradora_tipo = at.id_administradora_tipo "
                    + "and at.tipo = 'C')"
                    + "+ \n(select ifnull(sum(ci.valor),0) from caixa_item ci,recebimento r,administradora_tipo at "
                    + "where ci.id_caixa = c.id_caixa "
                    + "and ci.forma_quitacao = 'Cartão' "
                    + "and ci.id_recebimento is not null "
                    + "and ci.id_recebimento = r.id_recebimento "
                    + "and r.id_administradora_tipo = at.id_administradora_tipo "
                    + "and at.tipo = 'C') total "
                    + "from caixa c\n"
                    + "where c.id_caixa =  " + caixaOLD.getId_caixa();

            totalCredito = recebimentosCartaoCredito.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);

            System.out.println("QUERY TOTALIZADOR CARTAO DE CREDITO");
            System.out.println(sql);

            // This block mirrors the credit one for type D. The query text is printed, and
            // totalDebito comes from recebimentosCartaoDebito.
            sql = "select\n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci,pedido_recebimento pr,administradora_tipo at "
                    + "where ci.id_caixa = c.id_caixa "
                    + "and ci.forma_quitacao = 'Cartão' "
                    + "and ci.estornado != 1 "
                    + "and ci.id_pedido_recebimento is not null "
                    + "and ci.id_pedido_recebimento = pr.id_pedido_recebimento "
                    + "and pr.id_administradora_tipo = at.id_administradora_tipo "
                    + "and at.tipo = 'D')"
                    + "+ \n(select ifnull(sum(ci.valor),0) from caixa_item ci, adiantamento a, recebimento r, administradora_tipo at "
                    + "where ci.id_caixa = c.id_caixa "
                    + "and ci.id_adiantamento = a.id_adiantamento "
                    + "and r.id_recebimento = a.id_recebimento "
                    + "and r.id_administradora_tipo = at.id_administradora_tipo "
                    + "and at.tipo = 'D')"
                    + "+ \n(select ifnull(sum(ci.valor),0) from caixa_item ci,recebimento r,administradora_tipo at "
                    + "where ci.id_caixa = c.id_caixa "
                    + "and ci.forma_quitacao = 'Cartão' "
                    + "and ci.id_recebimento is not null "
                    + "and ci.id_recebimento = r.id_recebimento "
                    + "and r.id_administradora_tipo = at.id_administradora_tipo "
                    + "and at.tipo = 'D') total "
                    + "from caixa c\n"
                    + "where c.id_caixa = " + caixaOLD.getId_caixa();
            totalDebito = recebimentosCartaoDebito.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add);
            System.out.println("QUERY TOTALIZADOR CARTAO DE DEBITO");
            System.out.println(sql);

            // Vales are the non-reversed debit Adiantamento items.
            sql = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Adiantamento') and ci.estornado = 0 and ci.tipo_movimento = 'D' and ci.id_caixa = " + caixaOLD.getId_caixa();
            totalVales = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            sql = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Troco') and ci.tipo_movimento = 'C' and ci.id_caixa = " + caixaOLD.getId_caixa();
            totalTrocoEntrada = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            sql = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Troco') and ci.tipo_movimento = 'D' and ci.id_caixa = " + caixaOLD.getId_caixa();
            totalTrocoSaida = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            // Total sold counts only non-reversed Recebimento items that are tied to a
            // pedido_recebimento.
            sql = "select ifnull(sum(ci.valor),0) Total from caixa_item ci where ci.tipo = 'Recebimento' and ci.estornado = 0 and ci.id_pedido_recebimento is not null and ci.id_caixa = " + caixaOLD.getId_caixa();
            totalVendido = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            // Customer credit counts the non-reversed credit Recebimento items that are linked to
            // an advance.
            sql = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Recebimento') and ci.id_adiantamento is not null and ci.id_cliente and ci.estornado = 0 and ci.tipo_movimento = 'C' and ci.id_caixa = " + caixaOLD.getId_caixa();
            totalDepositoCredito = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            // Recebimento items tied to a recebimento row are reported as notinhas.
            sql = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Recebimento') and ci.id_recebimento is not null and ci.id_caixa = " + caixaOLD.getId_caixa();
            BigDecimal totalNotinhasRecebidas = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Troco') and tipo_movimento = 'C' and  id_caixa = " + caixaOLD.getId_caixa();
            trocoEntrada = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Troco') and tipo_movimento = 'D' and  id_caixa = " + caixaOLD.getId_caixa();
            trocoSaida = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            // Discounts are summed per distinct pedido. A pedido paid through several caixa items
            // therefore counts its discount once.
            sql = "select sum(ifnull(p.desconto,0)) as totalDesconto from pedido p \n"
                    + "where p.id_pedido in (select distinct(ci.id_pedido) Total from caixa_item ci \n"
                    + "where ci.tipo = 'Recebimento' \n"
                    + "and ci.estornado = 0 \n"
                    + "and ci.id_pedido_recebimento is not null \n"
                    + "and ci.id_caixa = " + caixaOLD.getId_caixa() + ")";
            System.out.println(sql);
            descontos = (BigDecimal) SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);

            // trocoReposto is troco coming in minus troco going out; for example, 50.00 in and
            // 20.00 out give 30.00.
            trocoReposto = trocoEntrada.subtract(trocoSaida);

            // Defaults the totals checked below to zero when a query returns null.
            if (bruto == null) {
                bruto = new BigDecimal(BigInteger.ZERO);
            }

            if (troco == null) {
                troco = new BigDecimal(BigInteger.ZERO);
            }

            if (sangrias == null) {
                sangrias = new BigDecimal(BigInteger.ZERO);
            }

            if (suprimentos == null) {
                suprimentos = new BigDecimal(BigInteger.ZERO);
            }

            if (cancelamentos == null) {
                cancelamentos = new BigDecimal(BigInteger.ZERO);
            }

            if (pagamentos == null) {
                pagamentos = new BigDecimal(BigInteger.ZERO);
            }

            if (estornos == null) {
                estornos = new BigDecimal(BigInteger.ZERO);
            }

            if (trocoReposto == null) {
                trocoReposto = new BigDecimal(BigInteger.ZERO);
            }

            map.put("caixa", caixaOLD.getDt_caixa());
            map.put("operador", userCaixa);
            map.put("terminal", "CAIXA " + caixaOLD.getTerminal());
            // The turno text is the periodo without its first four characters, with accents
            // removed.
            map.put("turno", Util.retiraAcentos(caixaOLD.getPeriodo().substring(4, caixaOLD.getPeriodo().length())));

            map.put("abertura", OUtils.formataData(caixaOLD.getDt_caixa()) + " " + caixaOLD.getHora_abertura());
            map.put("fechamento", new Date());
            map.put("totalCredito", totalCredito);
            map.put("totalDebito", totalDebito);
            map.put("adiantamentos", totalVales);
            map.put("totalVendido", totalVendido);
            map.put("reposicaoTroco", trocoReposto);

            map.put("faturamento_bruto", bruto);
            map.put("troco", troco);
            map.put("suprimento", suprimentos);
            map.put("sangria", sangrias);
            map.put("pagamentos", pagamentos);
            map.put("estornos", estornos);
            map.put("descontos", descontos);
            map.put("creditoClientes", totalDepositoCredito);
            map.put("notinhas", totalNotinhasRecebidas);
            map.put("cancelamento", cancelamentos);
            map.put("trocoEntrada", totalTrocoEntrada);
            map.put("trocoSaida", totalTrocoSaida);
            // Net revenue is receipts minus cancellations, payments, reversals and sangrias, plus
            // suprimentos. Example: 1,000 − 50 − 30 − 10 − 200 + 60 = 770.
            map.put("faturamento_liquido", recebimentos.subtract(cancelamentos).subtract(pagamentos).subtract(estornos).subtract(sangrias).add(suprimentos));
            // The final balance also adds the opening troco and the replenished troco and
            // subtracts vales. Adding troco 100, reposto 20 and vales 40 to the previous example
            // gives 1,000 + 100 − 50 + 20 − 30 − 10 − 200 − 40 + 60 = 850.
            map.put("saldo_final", recebimentos.add(troco).subtract(cancelamentos).add(trocoReposto).subtract(pagamentos).subtract(estornos).subtract(sangrias).subtract(totalVales).add(suprimentos));

            // Turns each conference row into a report line, printing its raw and parsed values to
            // the console first.
            for (ConferenciaCaixa conferenciaCaixa : itensConferencia) {
                System.out.println(conferenciaCaixa.getForma());
                System.out.println("CAIXA " + conferenciaCaixa.getValorCaixa().toString().replace("R$", "").replace(".", "").replace(",", ".").replace(" ", ""));
                System.out.println("CAIXA " + conferenciaCaixa.getValorConferido().getText());
                System.out.println("CAIXA " + conferenciaCaixa.getValorConferido().getText().toString().replace("R$", "").replace(".", "").replace(",", ".").replace(" ", ""));
                try {
                    // Both money texts are parsed by removing R$, the thousands dots and the
                    // spaces, then turning the decimal comma into a point, so "R$ 1.234,56"
                    // becomes 1234.56. A row that cannot be parsed is printed and left out of cgc.
                    cgc.add(new ConferenciaFechamentoCaixa(conferenciaCaixa.getForma(),
                            new BigDecimal(conferenciaCaixa.getValorCaixa().toString().replace("R$", "").replace(".", "").replace(",", ".").replace(" ", "")),
                            conferenciaCaixa.getValorDiferenca(),
                            new BigDecimal(conferenciaCaixa.getValorConferido().getText().replace("R$", "").replace(".", "").replace(",", ".").replace(" ", ""))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // A failure in the queries or while building the map is printed and logged. The close
            // then continues with whatever map and cgc hold so far.
            e.printStackTrace();
            LogUtils.error(e);
        }

        try {
            // Printer type 0 prints the FECHAMENTO_CAIXA.jasper report, and any other type prints
            // the text layout from imprimirCaixaTexto. Any exception while printing is reported as
            // an unconfigured default printer.
            if (SessaoController.impressoraPadrao.getTipo().equals("0")) {
                System.out.println("CGC " + cgc);
                RelatorioUtil.imprimir(map, cgc, "FECHAMENTO_CAIXA.jasper");
            } else {
                imprimirCaixaTexto(caixaOLD, map, cgc);
            }
        } catch (Exception e) {
            Mensagem.mesagemAlerta("Atenção a impressora padrão não está configurada!", btnConfirmar.getScene().getWindow());
        }

        vboxMovimento.setVisible(true);
        btnConfirmar.setDisable(false);
        btnCancelar.setDisable(false);

        // Clears the caixa link from the user in memory, in the database through two update paths,
        // and in the session. From here SessaoController.caixaCorrente is null, so the later steps
        // use caixaOLD and caixaFechado.
        usuarioLogado.setCaixa_corrente(null);
        SessaoController.defaultDao.usuarioService.execute("update usuario set caixa_corrente = null where id_usuario = " + usuarioLogado.getId_usuario());
        SessaoController.defaultDao.usuarioService.CustomMerge("update usuario set caixa_corrente = null where id_usuario = " + SessaoController.usuarioCorrente.getId_usuario());
        SessaoController.usuarioCorrente.setCaixa_corrente(null);
        SessaoController.caixaCorrente = null;

        /**
         * IMPRIMIRA O RESUMO DO DIA
         */
        if (SessaoController.parametroEmpresaLogado.getImprime_resumo_diario()) {

            try {
                // The daily summary runs only when the company parameter asks for it. With
                // tipo_relatorio_resumo_de_vendas C it is limited to this caixa's user and period;
                // otherwise both are passed as null. The dialog answer decides whether it prints
                // directly. Failures are printed, and the close continues.
                ResumoVendasDiarioController resumoVenda = new ResumoVendasDiarioController();

                //SE ESTIVER MARCADO PARA GERA POR CAIXA ENVIA O ID_USUARIO, SE NÃO ENVIA NULL
                Boolean porCaixa = SessaoController.parametroEmpresaLogado.getTipo_relatorio_resumo_de_vendas().equalsIgnoreCase("C");
                //MOSTRA O MODAL PERGUNTANDO SE QUER IMPRIMIR O RESUMO

                Boolean imprimir = MetreMessage.dialogConfirm("Deseja imprimir o Resumo de Vendas?", "Se clicar em SIM o relatório será impresso direto sem Pre-Vizualizar!", null, btnConfirmar.getScene().getWindow());
                //CHAMA O METODO PARA GERAR O RELATÓRIO
                resumoVenda.gerarResumoDeVendas(caixaFechado.getDt_caixa(),
                        caixaFechado.getDt_caixa(),
                        porCaixa ? caixaFechado.getId_usuario() : null,
                        porCaixa ? caixaFechado.getPeriodo() : null,
                        SessaoController.parametroEmpresaLogado.getImprime_produtos_mais_vendidos(),
                        SessaoController.parametroEmpresaLogado.getImprime_resumo_de_vendas(),
                        SessaoController.parametroEmpresaLogado.getImprime_vendas_por_atendente(),
                        SessaoController.parametroEmpresaLogado.getImprime_totalizador_formas(),
                        SessaoController.parametroEmpresaLogado.getImprime_vendas_por_grupo(),
                        SessaoController.parametroEmpresaLogado.getImprime_vendas_por_subgrupo(),
                        SessaoController.parametroEmpresaLogado.getImprime_detalhamento_vales(),
                        imprimir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //ENVIAR EMAIL DE FECHAMENTO
        EmailService emailService = new EmailService();
        // Sent for every close, independently of the parameter that controls the daily e-mail
        // further below.
        emailService.enviarEmailEncerramentoCaixa(caixaOLD);

        //NOTIFICA A INTEGRACAO ORACLE
        try {
            CaixaService cs = new CaixaService();
            // Integration notification; any failure is only printed.
            cs.notifyOracleIntegration();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //ABRE A TELA DE BACKUP
        if (SessaoController.parametroEmpresaLogado.getFaz_backup_fechamento_caixa()) {
            try {
                // Opens the backup window when the company parameter asks for it; a failure is
                // printed only.
                Modulo.novaJanelaAnchorUNDecorated(this.getClass().getResource("/fxml/BackupFXML.fxml"), tblCartaoCredito.getScene().getWindow(), region, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (SessaoController.parametroEmpresaLogado.getEnvia_email_encerramento_caixa()) {
            // The daily e-mail is sent only when the parameter is set and the user confirms this
            // is the last caixa of the day.
            if (MetreMessage.dialogConfirm("Atenção", "Este caixa é o ultimo do dia?", region, tblCartaoCredito.getScene().getWindow(), "Sim", "Não")) {
                enviarEmailDiario(caixaOLD);
            }
        }

        // The final message ends with situacaoEmail, and the application then goes to the home
        // screen.
        Mensagem.mesagemInfo("Caixa fechado com sucesso!\n" + situacaoEmail, btnCancelar.getScene().getWindow());
        Modulo.toHome2();
    }

    /**
     * Sends the end-of-day e-mail that EmailCaixa builds for the caixa date, through
     * OUtils.enviarEmail, and reports success or failure to the user. Malformed recipient JSON is
     * logged and falls back to an empty list.
     */
    private void enviarEmailDiario(Caixa c) {
        java.util.List<EmailPojo> emails;

        try {
            Type tipoLista = new TypeToken<java.util.ArrayList<EmailPojo>>() {
            }.getType();
            emails = new ArrayList<>();
            emails = OUtils.gson.fromJson(SessaoController.parametroEmpresaLogado.getJson_email_remetente(), tipoLista);
        } catch (JsonSyntaxException e) {
            LogUtils.error(e);
            emails = new ArrayList<>();
            LogUtils.info("Email recebedores não estão configurados!");
        }

        // The e-mail uses the caixa date rather than the closing time, and its subject carries the
        // same date.
        Date dtEnvio = c.getDt_caixa();
        try {

            EmailCaixa emm = new EmailCaixa(dtEnvio);

            // Nothing is sent when EmailCaixa produced no content.
            if (emm.getConteudo2() != null) {

                EmailService emailService = new EmailService();

                if (OUtils.enviarEmail(emm.getConteudo2().toString(), "ENCERRAMENTO DO DIA " + OUtils.formataData(dtEnvio))) {
                    Mensagem.mesagemInfo("Email enviado!", btnCancelar.getScene().getWindow());
                } else {
                    Mensagem.mesagemAlerta("Erro ao enviar o email. Verifique o log!", btnCancelar.getScene().getWindow());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensagem.mesagemAlerta("Erro ao enviar o email. Verifique o log!", btnCancelar.getScene().getWindow());
        }
    }

    /**
     * Posts the Dinheiro difference to the livro caixa. A positive difference, meaning more was
     * counted than expected, becomes a C Sobra item on the sobra plan account. Any other value
     * becomes a D Quebra item of the negated amount on the quebra plan account. Example: a
     * difference of -7.50 produces a D item of 7.50.
     */
    private void lancaDiferencaDeCaixa(Caixa livroCaixa, ConferenciaCaixa totalizadorDinheiro) {
        Caixa_item diferencaDeCaixa = null;
        Integer plano = null;
        if (totalizadorDinheiro.getValorDiferenca().doubleValue() > 0) {
            diferencaDeCaixa = new Caixa_item(livroCaixa.getId_caixa(), "Sobra de Caixa do dia " + Util.getData(caixaFechado.getDt_caixa()) + " do operador " + usuarioLogado.getUsuario() + " no período " + caixaFechado.getPeriodo() + " ", totalizadorDinheiro.getValorDiferenca(), "C", caixaFechado.getDt_fechamento());
            plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_sobra_caixa();
        } else {
            diferencaDeCaixa = new Caixa_item(livroCaixa.getId_caixa(), "Quebra de Caixa do dia " + Util.getData(caixaFechado.getDt_caixa()) + " do operador " + usuarioLogado.getUsuario() + " no período " + caixaFechado.getPeriodo() + " ", totalizadorDinheiro.getValorDiferenca().negate(), "D", caixaFechado.getDt_fechamento());
            plano = SessaoController.parametroEmpresaLogado.getId_plano_contas_quebra_caixa();
        }
        // Date and caixa are set again after construction, so the item is dated at the closing
        // moment and belongs to the livro caixa.
        diferencaDeCaixa.setData(caixaFechado.getDt_fechamento());
        diferencaDeCaixa.setId_plano_contas(plano);
        diferencaDeCaixa.setForma_quitacao("Dinheiro");
        diferencaDeCaixa.setId_caixa(livroCaixa.getId_caixa());
        // The inserted item is reassigned so that its generated id can be passed on to the result
        // posting.
        diferencaDeCaixa = SessaoController.defaultDao.caixaItemService.insert(diferencaDeCaixa);
        // The result is posted only when the parameters supply a plan account.
        if (plano != null) {
            System.out.println("LANÇAR DIFERENTE ");
            ResultadoDao.lancarResultado(diferencaDeCaixa.getId_plano_contas(),
                    diferencaDeCaixa.getTipo_movimento(),
                    diferencaDeCaixa.getValor(),
                    null,
                    diferencaDeCaixa.getId_caixa_item(),
                    diferencaDeCaixa.getData());
        }
    }

    /**
     * Builds a fixed-width text receipt from the report map and the conference lines and sends it
     * to the default printer, followed by a paper cut. Optional lines such as total sold,
     * notinhas, vales and the card and other-movement sections appear only when their value is
     * above zero. Suprimentos and sangrias always appear. Numeric values are read back from the
     * map with toString and parsed again as BigDecimal, so every key used here must be present.
     */
    public static void imprimirCaixaTexto(Caixa caixaOLD, Map map, List<ConferenciaFechamentoCaixa> cgc) {
        StringBuilder sb = new StringBuilder();
        sb.append("==========================================").append("\n\n");
        sb.append(Util.completaComEspacos("FECHAMENTO DE CAIXA", 30, 'E')).append("\n");
        sb.append(Util.completaComEspacos("CAIXA " + caixaOLD.getTerminal(), 24, 'E')).append("\n\n");
        sb.append("==========================================").append("\n");

        String dtAbertura = OUtils.formataData(caixaOLD.getDt_caixa()) + " " + caixaOLD.getHora_abertura();
        String dtFechamento = OUtils.formataDataTime(new java.util.Date());
        String operador = map.get("operador").toString().toUpperCase();

        sb.append("Operador: ").append(operador).append(Util.completaComEspacos("Turno: " + map.get("turno").toString(), 24, 'E')).append("\n");
        sb.append("Abertura: ").append(Util.completaComEspacos(dtAbertura, 32, 'E')).append("\n");
        sb.append("Fechamento: ").append(Util.completaComEspacos(dtFechamento, 30, 'E')).append("\n");
        sb.append("------------------------------------------").append("\n");

        // Each label is followed by its value, padded by Util.completaComEspacos to a width that
        // shrinks as the label grows. The 22-character abertura label gets 20 and the 18-character
        // total vendido label gets 24, both adding up to 42.
        sb.append("(+) Abertura de Caixa:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("troco").toString())), 20, 'E')).append("\n");
        if (new BigDecimal(map.get("totalVendido").toString()).doubleValue() > 0) {
            sb.append("(+) Total Vendido:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("totalVendido").toString())), 24, 'E')).append("\n");
        }
        if (new BigDecimal(map.get("notinhas").toString()).doubleValue() > 0) {
            sb.append("(+) Notinhas Recebidas:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("notinhas").toString())), 19, 'E')).append("\n");
        }
        if (new BigDecimal(map.get("creditoClientes").toString()).doubleValue() > 0) {
            sb.append("(+) Credito de Clientes:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("creditoClientes").toString())), 18, 'E')).append("\n");
        }
        if (new BigDecimal(map.get("reposicaoTroco").toString()).doubleValue() > 0) {
            sb.append("(+) Reposicao de Troco:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("reposicaoTroco").toString())), 19, 'E')).append("\n");
        }
        sb.append("(+) Suprimentos:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("suprimento").toString())), 26, 'E')).append("\n");
        sb.append("(-) Sangrias:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("sangria").toString())), 29, 'E')).append("\n");
        if (new BigDecimal(map.get("pagamentos").toString()).doubleValue() > 0) {
            sb.append("(-) Pagamentos:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("pagamentos").toString())), 27, 'E')).append("\n");
        }
        if (new BigDecimal(map.get("adiantamentos").toString()).doubleValue() > 0) {
            sb.append("(-) Vales:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("adiantamentos").toString())), 32, 'E')).append("\n");
        }
        sb.append("------------------------------------------").append("\n");
        sb.append("TOTAL DO CAIXA:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("saldo_final").toString())), 27, 'E')).append("\n");
        sb.append("==========================================").append("\n");
        sb.append(Util.completaComEspacos("TOTALIZADORES DO CAIXA", 32, 'E')).append("\n");
        sb.append("==========================================").append("\n");
        sb.append(" FORMA      CALCULADO INFORMADO DIFERENCA").append("\n");
        sb.append("------------------------------------------").append("\n");

        // Each conference line uses columns of 10, 11, 11 and 10 characters, 42 in all, and the
        // form name has its accents removed.
        for (ConferenciaFechamentoCaixa c : cgc) {
            sb.append(Util.completaComEspacos(Util.retiraAcentos(c.getForma()), 10, 'D'));
            sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(c.getValorCalculado()), 11, 'E'));
            sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(c.getValorInformado()), 11, 'E'));
            sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(c.getValorDiferenca()), 10, 'E'));
            sb.append("\n");
        }

        sb.append("==========================================").append("\n");
        sb.append(Util.completaComEspacos("TOTAIS", 10, 'D'));
        // The TOTAIS line sums each column over all printed lines, starting from zero for an empty
        // cgc.
        sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(cgc.stream().map(m -> m.getValorCalculado()).reduce(BigDecimal.ZERO, BigDecimal::add)), 11, 'E'));
        sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(cgc.stream().map(m -> m.getValorInformado()).reduce(BigDecimal.ZERO, BigDecimal::add)), 11, 'E'));
        sb.append(Util.completaComEspacos(OUtils.formataParaMoeda(cgc.stream().map(m -> m.getValorDiferenca()).reduce(BigDecimal.ZERO, BigDecimal::add)), 10, 'E'));
        sb.append("\n");

        // The card section appears only when credit or debit is above zero, and inside it each
        // total appears only when it is positive.
        if (new BigDecimal(map.get("totalCredito").toString()).doubleValue() > 0 || new BigDecimal(map.get("totalDebito").toString()).doubleValue() > 0) {
            sb.append("==========================================").append("\n\n\n");
            sb.append(" DETALHAMENTO DE CARTÕES").append("\n");
            sb.append("------------------------------------------").append("\n");
            if (new BigDecimal(map.get("totalCredito").toString()).doubleValue() > 0) {
                sb.append(" Total de Crédito: ").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("totalCredito").toString())), 23, 'E')).append("\n");
            }
            if (new BigDecimal(map.get("totalDebito").toString()).doubleValue() > 0) {
                sb.append(" Total de Débito: ").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("totalDebito").toString())), 24, 'E')).append("\n");
            }
        }

        // The other-movements section follows the same rule for cancellations and reversals.
        if (new BigDecimal(map.get("cancelamento").toString()).doubleValue() > 0 || new BigDecimal(map.get("estornos").toString()).doubleValue() > 0) {
            sb.append("==========================================").append("\n\n\n");
            sb.append(" OUTRAS MOVIMENTACOES").append("\n");
            sb.append("------------------------------------------").append("\n");

            if (new BigDecimal(map.get("cancelamento").toString()).doubleValue() > 0) {
                sb.append(" Cancelamentos:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("cancelamento").toString())), 27, 'E')).append("\n");
            }
            if (new BigDecimal(map.get("estornos").toString()).doubleValue() > 0) {
                sb.append(" Estornos:").append(Util.completaComEspacos(OUtils.formatToMoney(new BigDecimal(map.get("estornos").toString())), 32, 'E')).append("\n");
            }
        }

        // Trailing newlines are added before the text goes to the default printer, and the cut
        // command is sent after it.
        RelatorioUtil.printDestination(sb.toString() + "\n\n\n\n\n\n\n\n\n\n", SessaoController.impressoraPadrao.getImpressora());
        RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora()); //CORTAR O PAPEL
    }

    /**
     * Sends a caixa total e-mail built by EmailUtil.totalizaCaixa to every address in the
     * company's recipient JSON, using EmailUtil.enviarEmailApi with an empty second address list.
     * With no JSON configured it only logs. With malformed JSON it logs the error and sends
     * nothing.
     */
    public static void enviarEmail(Caixa caixa) {
        // The EmailUtil instance takes its host, port and account from the logged company.
        EmailUtil eu = new EmailUtil(SessaoController.empresaLogada.getHost_email(),
                SessaoController.empresaLogada.getHost_port(),
                SessaoController.empresaLogada.getEmail_nfe(),
                SessaoController.empresaLogada.getSenha_email());
        String conteudo = eu.totalizaCaixa(caixa);
        java.util.List<EmailPojo> emails = new ArrayList<>();
        if (SessaoController.parametroEmpresaLogado.getJson_email_remetente() != null) {
            try {

                Type tipoLista = new TypeToken<java.util.ArrayList<EmailPojo>>() {
                }.getType();
                emails = new ArrayList<>();
                emails = OUtils.gson.fromJson(SessaoController.parametroEmpresaLogado.getJson_email_remetente(), tipoLista);

                EmailUtil.enviarEmailApi(emails.stream().map(m -> m.getEmail()).collect(Collectors.toList()),
                        new ArrayList<String>(),
                        "FECHAMENTO DO CAIXA DO DIA " + OUtils.formataData(caixa.getDt_caixa()),
                        SessaoController.empresaLogada.getNome_fantasia(),
                        conteudo);

            } catch (JsonSyntaxException e) {
                LogUtils.error(e);
                emails = new ArrayList<>();
                LogUtils.info("Email recebedores não estão configurados!");
            }
        } else {
            LogUtils.info("Email recebedores não estão configurados!");
        }
    }

    /**
     * Parses a Contas_receber from JSON and inserts it, returning the stored entity. When parsing
     * yields null, for example for null or empty text, it returns null. Malformed JSON is logged
     * together with the raw text and also returns null.
     */
    private Contas_receber salvaContasReceberByJson(String coluna) {
        try {
            Contas_receber cr = OUtils.gson.fromJson(coluna, Contas_receber.class);
            if (cr == null) {
                return null;
            }
            Contas_receber cr2 = SessaoController.defaultDao.contasReceberService.insert(cr);
            return cr2;
        } catch (JsonSyntaxException e) {
            LogUtils.error("Possivelmente o JSON está mal formado!\n" + coluna);
            return null;
        }
    }

    /**
     * Parses a Resultado from JSON, links it to the given contas_receber when one is passed, and
     * inserts it. An insert failure is only logged; any other failure also shows a warning window.
     */
    private void salvaResultadoByJson(String despesa, Contas_receber cr) {
        try {
            Resultado res = OUtils.gson.fromJson(despesa, Resultado.class);
            if (cr != null) {
                res.setId_contas_receber(cr.getId_contas_receber());
            }
            System.out.println(res);
            try {
                SessaoController.defaultDao.resultadoService.insert(res);
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } catch (Exception e) {
            SessaoController.windowsMensagens.warn("Erro", "Erro ao salvar o resultado!");
            LogUtils.error(e);
        }
    }

    /**
     * Returns the advance id read from JSON. When the JSON carries no id, the advance is linked to
     * the given pedido_recebimento and inserted, and the generated id is returned. An existing id
     * is returned unchanged without writing anything. Any failure shows a warning, is logged and
     * yields null.
     */
    private Integer salvaAdiantamentoByJson(String coluna, Integer pedido_rec) {
        try {
            Adiantamento cr = OUtils.gson.fromJson(coluna, Adiantamento.class);
            if (cr.getId_adiantamento() == null) {
                cr.setId_pedido_recebimento(pedido_rec);
                Adiantamento id = SessaoController.defaultDao.adiantamentoService.insert(cr);
                return id.getId_adiantamento();
            } else {
                return cr.getId_adiantamento();
            }
        } catch (Exception e) {
            SessaoController.windowsMensagens.warn("Erro", "Erro ao salvar a conta a receber!");
            LogUtils.error(e);
        }
        return null;
    }

    /**
     * Inserts the cheque described by the receipt's cheque_json and records a history entry dated
     * at the receipt date, with a text naming the user, the client and the due date. It then
     * stores the cheque id on the receipt and merges it. Failures show a warning and are logged.
     */
    private void salvaChequeByJson(Pedido_recebimento pr) {
        try {
            Cheque cr = OUtils.gson.fromJson(pr.getCheque_json(), Cheque.class);
            Cheque or = SessaoController.defaultDao.chequeService.insert(cr);
            SessaoController.defaultDao.historicoChequeService.insert(new Historico_cheque(or.getId_cheque(),
                    or.getDt_recebimento(),
                    "Cheque recbido pelo usuário " + SessaoController.usuarioCorrente.getNome() + " do cliente " + or.getNome_cliente() + " previsto para o dia " + OUtils.formataData(or.getDt_previsao())));
            pr.setId_cheque(or.getId_cheque());
            SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
        } catch (Exception e) {
            SessaoController.windowsMensagens.warn("Erro", "Erro ao salvar a conta a receber!");
            LogUtils.error(e);
        }
    }

    /**
     * Walks the closed caixa's items and looks up each one's Forma_quitacao, then acts on the
     * forma code. D and CH items accumulate net cash in totalDinheiro. V items store an advance.
     * CC and CD items get a taxa Resultado stored in the receipt. CO items insert the stored
     * despesa, and CH items also save their cheque. totalDinheiro is reset first, so this must run
     * before the cash transfer items are written.
     */
    private void geraFinanceiroByFormaQuitacao() {
        // Keeps only items whose estornado flag is not 1 and whose tipo is not Estorno.
        String sql = "Select *         "
                + "from caixa_item ci             "
                + "where ci.estornado != 1 and ci.tipo != 'Estorno' and "
                + "              ci.id_caixa = " + caixaFechado.getId_caixa();
        totalDinheiro = new BigDecimal(BigInteger.ZERO);
        List<Caixa_item> listaCI = SessaoController.defaultDao.caixaItemService.customSelect(sql, new Caixa_item());
        listaCI.stream().forEach(ci -> {
            // One Forma_quitacao lookup is made per item.
            Forma_quitacao fq = SessaoController.defaultDao.formasQuitacaoService.getByID(ci.getId_forma_quitacao(), new Forma_quitacao());
            switch (fq.getForma()) {
                case "D":
                case "CH":
                    // Credit items add to net cash unless they are Pagamento items or their
                    // history starts with "Cancelamento de adiantamento"; every other movement
                    // subtracts. Example: a C sale of 50.00, a C Pagamento of 10.00 and a D item
                    // of 20.00 give 30.00.
                    if (ci.getTipo_movimento().equals("C")) {
                        if (!ci.getTipo().equals("Pagamento") && !ci.getHistorico().startsWith("Cancelamento de adiantamento")) {
                            totalDinheiro = totalDinheiro.add(ci.getValor());
                        }
                    } else {
                        totalDinheiro = totalDinheiro.subtract(ci.getValor());
                        // A debit Adiantamento item that is not reversed also creates its advance
                        // record through lancaAdiantamento.
                        if (ci.getTipo().equalsIgnoreCase("Adiantamento")) {
                            if (!ci.getEstornado()) {
                                lancaAdiantamento(ci);
                            }
                        }
                    }
                    break;
                case "V":
                    try {
                        // The advance JSON comes from the item's pedido_recebimento, and the item
                        // is merged back afterwards. Failures are logged with the receipt id.
                        salvaAdiantamentoByJson(SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento()).getAdiantamento_json(), ci.getId_pedido_recebimento());
                        SessaoController.defaultDao.caixaItemService.merge(ci);
                    } catch (Exception e) {
                        LogUtils.error("O Sistema não conseguiu gerar o financeiro do pedido recebimento " + ci.getId_pedido_recebimento());
                    }
                    break;
                case "CC":
                case "CD":
                    if (ci.getId_pedido_recebimento() != null) {
                        try {
                            Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento());
                            // Only receipts that have contas_receber_json and no despesa yet get
                            // one; a receipt that already has a despesa keeps it.
                            if (pr != null && pr.getContas_receber_json() != null && !pr.getContas_receber_json().isEmpty()) {
                                if (pr.getDespesa() == null || pr.getDespesa().trim().isEmpty()) {
                                    Resultado res = new Resultado();
                                    Administradora_tipo et = SessaoController.defaultDao.administradoraTipoService.getByID(pr.getId_administradora_tipo(), new Administradora_tipo());
                                    // Administradora type D uses the taxa_debito plan account, and
                                    // any other type uses the desagio_credito account.
                                    if (et.getTipo().equals("D")) {
                                        res.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_taxa_debito());
                                    } else {
                                        res.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_desagio_credito());
                                    }
                                    // The value is the taxa as a percentage of the amount
                                    // received, rounded half-up to two decimals: a taxa of 2.5 on
                                    // 200.00 gives 5.00.
                                    res.setValor(et.getTaxa().multiply(pr.getValor_recebido()).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
                                    res.setTipo("D");
                                    res.setData(pr.getDt_recebimento());
                                    res.setData_competencia(pr.getDt_recebimento());
                                    // The Resultado is saved as JSON in the receipt's despesa
                                    // field, not inserted as its own record here.
                                    pr.setDespesa(OUtils.gson.toJson(res));
                                    SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.error("O Sistema não conseguiu gerar o financeiro do pedido recebimento " + ci.getId_pedido_recebimento());
                        }
                    }
                    break;
                case "CO":
                    if (ci.getId_pedido_recebimento() != null) {
                        Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento());
                        try {
                            // The receipt's stored despesa JSON is inserted as a Resultado without
                            // a contas_receber link.
                            salvaResultadoByJson(pr.getDespesa(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.error("O Sistema não conseguiu gerar o financeiro do pedido recebimento " + ci.getId_pedido_recebimento());
                        }
                    }
                    break;
                case "N":
                default:
                    break;
            }
            // Runs after the switch, so CH items get both the cash accounting above and the cheque
            // record.
            if (fq.getForma().equals("CH")) {
                if (ci.getId_pedido_recebimento() != null) {
                    try {
                        Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByID(ci.getId_pedido_recebimento(), new Pedido_recebimento());
                        salvaChequeByJson(pr);
                    } catch (Exception e) {
                        LogUtils.error("O Sistema não conseguiu gerar o financeiro do pedido recebimento " + ci.getId_pedido_recebimento());
                    }
                }
            }
        });
    }

    /**
     * Writes one Fechamento_caixa row per conference row, holding the form, expected, counted and
     * difference values. An empty counted field is replaced by R$ 0,00, and its difference is set
     * to the expected value. The rows go through a HashSet before inserting, so the insert order
     * need not match the table order. Any failure is logged and shown as an error, and the close
     * goes on.
     */
    private void salvaDadosFechamento(Caixa caixaFechado) {
        try {
            Set<Fechamento_caixa> fechamentos = new HashSet<>();
            for (ConferenciaCaixa tb : tblConferencia.getItems()) {
                if (tb.getValorConferido().getText().isEmpty() || tb.getValorConferido().getText() == null) {
                    tb.setValorConferido(new TextField("R$ 0,00"));
                    tb.setValorDiferenca(OUtils.moneyToBigDecimal(tb.getValorCaixa()));
                }
                Fechamento_caixa fe = new Fechamento_caixa(caixaFechado.getId_caixa(),
                        tb.getId_forma(),
                        tb.getForma(),
                        OUtils.moneyToBigDecimal(tb.getValorCaixa()),
                        OUtils.moneyToBigDecimal(tb.getValorConferido().getText()) == null ? BigDecimal.ZERO : OUtils.moneyToBigDecimal(tb.getValorConferido().getText()),
                        tb.getValorDiferenca());
                fechamentos.add(fe);
            }
            for (Fechamento_caixa fechamento : fechamentos) {
                SessaoController.defaultDao.fechamentoCaixaService.insert(fechamento);
            }

        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao salvar os dados do fechamento de caixa!");
        }
    }

    /**
     * Result flag of validarInputsValores. It is static so the forEach lambda there can assign it.
     */
    static boolean saida = true;

    @FXML
    private void liberarFechamento(ActionEvent event) {
        String get = Mensagem.mensagemPassword("Digite a senha de administrador!");
        if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(get)) >= 0) {
            btnConfirmar.setDisable(false);
        } else {
            Mensagem.mesagemAlerta("Senha informada não confere!", iptFiltro.getScene().getWindow());
        }
    }

    /**
     * Loads the received pedido_recebimento rows of the user's current caixa whose administradora
     * type is D and whose bandeira, administradora and type are set, and keeps them in
     * recebimentosCartaoDebito. It shows them as a two-level tree: one node per administradora
     * with its total, and under it one node per bandeira with its total. Both levels use Operadora
     * as the node value, so the same two columns can read them.
     */
    private void montarTreeTableDebito() {

        //BUSCA TODOS OS PEDIDOS RECEBIMENTO DE DEBITO
        recebimentosCartaoDebito = new ArrayList<>();
        String sqlDebito = "select * from pedido_recebimento pr where "
                + "pr.id_bandeira is not null and  "
                + "pr.id_administradora is not null and "
                + "pr.id_administradora_tipo is not null and "
                + "pr.id_administradora_tipo = (select ate.id_administradora_tipo from administradora_tipo ate where ate.tipo = 'D' and ate.id_administradora_tipo = pr.id_administradora_tipo)"
                + "and pr.id_pedido_recebimento in (select c.id_pedido_recebimento from caixa_item c where c.id_caixa = " + usuarioLogado.getCaixa_corrente() + ") and "
                + "pr.status = 'Recebido'";
        recebimentosCartaoDebito = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sqlDebito, new Pedido_recebimento());

        //GERA UMA COLLECTION AGRUPANDO BASEADO NA ADMINISTRADORA
        java.util.Collection<List<Pedido_recebimento>> recebimentosPorAdministradora = recebimentosCartaoDebito.stream().collect(Collectors.groupingBy(Pedido_recebimento::getId_administradora)).values();

        java.util.List<Operadora> operadoras = new ArrayList<>();

        for (List<Pedido_recebimento> list : recebimentosPorAdministradora) {
            //BUSCA OS DADOS DA ADMINISTRADORA
            Administradora admin = SessaoController.defaultDao.administradoraService.getByID(list.get(0).getId_administradora(), new Administradora());
            Operadora op = new Operadora(admin.getNome(), list.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add));

            java.util.List<OperadoraBandeira> bandeiras = new ArrayList<>();
            // Regroups by bandeira only the rows of this administradora, and the bandeira name
            // comes from a direct query. Example: receipts of 30.00 and 20.00 on one bandeira and
            // 50.00 on another give two children of 50.00 under a parent of 100.00.
            java.util.Collection<List<Pedido_recebimento>> recebimentosPorBandeira = recebimentosCartaoDebito.stream().filter(p -> p.getId_administradora().equals(admin.getId_administradora())).collect(Collectors.groupingBy(Pedido_recebimento::getId_bandeira)).values();

            for (java.util.List<Pedido_recebimento> list1 : recebimentosPorBandeira) {
                String band = SessaoController.defaultDao.bairroService.CustomQueryString("select nome from bandeira where id_bandeira = " + list1.get(0).getId_bandeira());
                bandeiras.add(new OperadoraBandeira(band, list1.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add)));
            }
            op.setBandeiras(bandeiras);
            operadoras.add(op);
        }
        TreeItem<Operadora> root;

        // Hidden root whose children are the administradora nodes.
        root = new TreeItem<>();
        root.getChildren().clear();

        for (Operadora operadora : operadoras) {
            TreeItem<Operadora> menu = new TreeItem<>(operadora);
            for (OperadoraBandeira b : menu.getValue().getBandeiras()) {
                TreeItem<Operadora> item = new TreeItem<>(new Operadora(b.getBandeira(), b.getTotal()));
                menu.getChildren().add(item);
            }
            root.getChildren().add(menu);
        }

        colAdministradoraDebito.setCellValueFactory(cellData -> new SimpleStringProperty((String) cellData.getValue().getValue().getOperadora()));
        // Totals here show the plain BigDecimal toString, while the totals table formats them as
        // money.
        colTotalDebito.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue().getTotal().toString()));

        tblCartaoDebito.setRoot(root);
        tblCartaoDebito.setShowRoot(false);
    }

    /**
     * Same construction as montarTreeTableDebito, but for administradora type C, filling
     * recebimentosCartaoCredito.
     */
    private void montarTreeTableCredito() {

        //BUSCA TODOS OS PEDIDOS RECEBIMENTO DE CREDITO
        recebimentosCartaoCredito = new ArrayList<>();
        String sqlCredito = "select * from pedido_recebimento pr where "
                + "pr.id_bandeira is not null and  "
                + "pr.id_administradora is not null and "
                + "pr.id_administradora_tipo is not null and "
                + "pr.id_administradora_tipo = (select ate.id_administradora_tipo from administradora_tipo ate where ate.tipo = 'C' and ate.id_administradora_tipo = pr.id_administradora_tipo)"
                + "and pr.id_pedido_recebimento in (select c.id_pedido_recebimento from caixa_item c where c.id_caixa = " + usuarioLogado.getCaixa_corrente() + ") and "
                + "pr.status = 'Recebido'";
        recebimentosCartaoCredito = SessaoController.defaultDao.pedidoRecebimentoService.customSelect(sqlCredito, new Pedido_recebimento());

        //GERA UMA COLLECTION AGRUPANDO BASEADO NA ADMINISTRADORA
        java.util.Collection<List<Pedido_recebimento>> recebimentosPorAdministradora = recebimentosCartaoCredito.stream().collect(Collectors.groupingBy(Pedido_recebimento::getId_administradora)).values();

        java.util.List<Operadora> operadoras = new ArrayList<>();

        for (List<Pedido_recebimento> list : recebimentosPorAdministradora) {
            //BUSCA OS DADOS DA ADMINISTRADORA
            Administradora admin = SessaoController.defaultDao.administradoraService.getByID(list.get(0).getId_administradora(), new Administradora());
            Operadora op = new Operadora(admin.getNome(), list.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add)); //ENVIA A ADMINISTRADORA E O TOTAL

            java.util.List<OperadoraBandeira> bandeiras = new ArrayList<>();
            java.util.Collection<List<Pedido_recebimento>> recebimentosPorBandeira = recebimentosCartaoCredito.stream().filter(p -> p.getId_administradora().equals(admin.getId_administradora())).collect(Collectors.groupingBy(Pedido_recebimento::getId_bandeira)).values();

            for (java.util.List<Pedido_recebimento> list1 : recebimentosPorBandeira) {

                String band = SessaoController.defaultDao.bairroService.CustomQueryString("select nome from bandeira where id_bandeira = " + list1.get(0).getId_bandeira());
                bandeiras.add(new OperadoraBandeira(band, list1.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add))); //ENVIA A BANDEIRA E O TOTAL
            }

            op.setBandeiras(bandeiras);
            operadoras.add(op);
        }

        TreeItem<Operadora> root;

        root = new TreeItem<>();
        root.getChildren().clear();

        for (Operadora operadora : operadoras) {
            TreeItem<Operadora> menu = new TreeItem<>(operadora);
            for (OperadoraBandeira b : menu.getValue().getBandeiras()) {
                TreeItem<Operadora> item = new TreeItem<>(new Operadora(b.getBandeira(), b.getTotal()));
                menu.getChildren().add(item);
            }
            root.getChildren().add(menu);
        }

        colAdministradoraCredito.setCellValueFactory(cellData -> new SimpleStringProperty((String) cellData.getValue().getValue().getOperadora()));
        colTotalCredito.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getValue().getTotal().toString()));

        tblCartaoCredito.setRoot(root);
        tblCartaoCredito.setShowRoot(false);

    }

    /**
     * Shows two rows, Débito and Crédito, each the sum of valor_recebido over the matching list.
     * Both lists must already be loaded by the tree builders, or these streams fail on null.
     */
    private void montarTableTotaisCartoes() {
        totaisCartoes = FXCollections.observableArrayList();

        totaisCartoes.add(new Operadora("Débito", recebimentosCartaoDebito.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add)));
        totaisCartoes.add(new Operadora("Crédito", recebimentosCartaoCredito.stream().map(m -> m.getValor_recebido()).reduce(BigDecimal.ZERO, BigDecimal::add)));

        colTotaisCartaoTipo.setCellValueFactory(cellData -> new SimpleStringProperty((String) cellData.getValue().getOperadora()));
        colTotaisCartaoTotal.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataParaMoeda(cellData.getValue().getTotal())));

        tblTotais.setItems(totaisCartoes);

    }

    /**
     * Creates an Adiantamento from the item's recebimento_json, taking the colaborador, the
     * por_conta value and the movement date from it and the value and history from the item. The
     * advance is marked unbaixado, with origem C and tipo P, for the current company and user. It
     * is then linked to the item, the item is marked recebimento_json_processado S and merged.
     * Items without JSON are skipped, and failures are logged with the receipt id.
     */
    private void lancaAdiantamento(Caixa_item ci) {
        if (ci.getRecebimento_json() != null) {
            try {
                CaixaPagamentoAdiantamento cpa = OUtils.gson.fromJson(ci.getRecebimento_json(), CaixaPagamentoAdiantamento.class);
                Adiantamento ad = new Adiantamento();
                ad.setId_colaborador(cpa.getIdColaborador());
                ad.setBaixado(Boolean.FALSE);
                ad.setPor_conta(cpa.getPorConta());
                ad.setOrigem("C");
                ad.setData(cpa.getDtMovimento());
                ad.setValor(ci.getValor());
                ad.setObservacao(ci.getHistorico());
                ad.setTipo("P");
                ad.setId_pedido_recebimento(ci.getId_pedido_recebimento());
                ad.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                ad.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                Adiantamento add2 = SessaoController.defaultDao.adiantamentoService.insert(ad);
                ci.setId_adiantamento(add2.getId_adiantamento());
                ci.setRecebimento_json_processado("S");
                SessaoController.defaultDao.caixaItemService.merge(ci);
            } catch (Exception e) {
                LogUtils.error("O Sistema não conseguiu gerar o financeiro do pedido recebimento " + ci.getId_pedido_recebimento());
            }
        }
    }

    /**
     * Returns false when any conference row has an empty counted field. The static flag is reset
     * to true first, so a failed check does not carry over to the next call.
     */
    private boolean validarInputsValores() {

        FechamentoCaixaConferidoController.saida = true;
        tblConferencia.getItems().forEach(p -> {
            if (p.getValorConferido().getText().isEmpty()) {
                FechamentoCaixaConferidoController.saida = false;
            }
        });

        return saida;
    }

    /**
     * Sums the non-reversed debit Pagamento items of the session caixa; ifnull makes a caixa
     * without payments return zero.
     */
    private BigDecimal calculaPagamentos() {
        String sql = "select ifnull(sum(valor),0) from caixa_item "
                + "where tipo in ('Pagamento') and estornado != 1 and tipo_movimento = 'D' "
                + "and id_caixa = " + SessaoController.caixaCorrente.getId_caixa();
        BigDecimal pagamentos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
        return pagamentos;
    }
}
