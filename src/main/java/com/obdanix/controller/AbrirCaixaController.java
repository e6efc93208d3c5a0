/*
 * Runs the window that opens a cash register for the logged-in operator and lists that operator's
 * registers so a closing report can be printed again. It reads and writes the static session state
 * in SessaoController: company parameters, the current user, the default DAO, the printer and the
 * current register. The on-screen keypad writes into whichever TextField has focus, and the
 * confirm button stays disabled until an amount and a period are filled. Confirming runs several
 * availability checks, saves a new register with its opening item, and moves the same cash amount
 * out of the book register. It then sets the cost center, prints a receipt and closes the window.
 * The static caixaConferidoController must be assigned before a register is opened.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.rallato.pix.ShipayService;
import com.obdanix.ECF.Util.CriptoUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Centro_Custo;
import com.obdanix.ECF.model.Fechamento_caixa;
import com.obdanix.ECF.model.Usuario;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.ConferenciaFechamentoCaixa;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.awt.AWTException;
import java.awt.Robot;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;

public class AbrirCaixaController implements Initializable {

    /**
     * Backing list of tblCaixas. It is filled only when the local closing type is "1", with this
     * company's and user's registers of type 'F', newest date first.
     */
    final public ObservableList<Caixa> listaCaixas = FXCollections.observableArrayList();
    /**
     * Shared reference that abrirCaixa relies on: its region owns the sequence-reset confirm
     * dialog and its refresh is called after a register opens, so it must be set before the
     * confirm button is used.
     */
    public static CaixaConferidoController caixaConferidoController;
    @FXML
    private Button btnConfirmarAbertura;
    @FXML
    private Button btnSair;
    @FXML
    private TextField iptOperador;
    @FXML
    private ComboBox<String> iptPeriodo;
    @FXML
    private TextField iptNumber;
    @FXML
    private Button btnNine;
    @FXML
    private Button btnEight;
    @FXML
    private Button btnFour;
    @FXML
    private Button btnFive;
    @FXML
    private Button btnTwo;
    @FXML
    private Button btnOne;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnTree;
    @FXML
    private Button btnSix;
    @FXML
    private Button btnSeven;
    @FXML
    private Button btnZero;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private GridPane GridInputs;
    @FXML
    private TableView<Caixa> tblCaixas;
    @FXML
    private TableColumn<Caixa, String> colData;
    @FXML
    private TableColumn<Caixa, String> colSituacao;
    @FXML
    private TableColumn<Caixa, String> colPeriodo;
    @FXML
    private DatePicker iptData;
    /**
     * Each row of this column holds a print button built by the cell value factory in initialize.
     */
    @FXML
    private TableColumn<Caixa, JFXButton> colReimprimir;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred with runLater because during initialize the nodes are not yet attached to a
        // Scene, so getScene() would return null.
        Platform.runLater(() -> {
            // Opening needs this account, since both the register's opening item and the book
            // register's debit item are posted to it; without it the alert is shown and the window
            // closes.
            if (SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa() == null) {
                MetreMessage.dialogAlert("A Conta de abertura de caixa não está parametrizado. \n Faça a parametrização em Empresa > Parametro > Caixa > Plano de Contas Abertura de Caixa ", null, iptNumber.getScene().getWindow());
                Modulo.fecharJanela(iptData.getScene());
            }
        });
        // The date defaults to today; it is only editable when the retroactive register parameter
        // is on.
        iptData.setValue(DataUtil.asLocalDate(new Date()));
        iptData.setShowWeekNumbers(true);

        if (SessaoController.parametroEmpresaLogado.getPdv_caixa_retroativo()) {
            iptData.setDisable(false);
        } else {
            // With the date locked, focus goes straight to the amount field so the operator can
            // type at once.
            iptData.setDisable(true);
            Platform.runLater(iptNumber::requestFocus);
        }
        /**
         * Tira o foco dos botoes para cima dos inputs
         */
        btnOne.setFocusTraversable(false);
        // The keypad handlers write into the scene's focus owner, so a button that took focus on
        // click would leave no TextField to receive the digit.
        btnNine.setFocusTraversable(false);
        btnEight.setFocusTraversable(false);
        btnSeven.setFocusTraversable(false);
        btnSix.setFocusTraversable(false);
        btnFive.setFocusTraversable(false);
        btnFour.setFocusTraversable(false);
        btnTree.setFocusTraversable(false);
        btnTwo.setFocusTraversable(false);
        btnZero.setFocusTraversable(false);
        btnClear.setFocusTraversable(false);
        // Shows the operator's name read-only; the register is always saved under
        // SessaoController.usuarioCorrente, not under this text.
        iptOperador.setText(SessaoController.usuarioCorrente.getNome());
        ObservableList<String> periodos = FXCollections.observableArrayList();

        // Every period follows the pattern "N - Shift". Later code relies on it: substring(4)
        // drops the "N - " prefix ("2 - Tarde" becomes "Tarde"), and contains("Manhã") or
        // contains("Tarde") picks the cost center.
        periodos.add("1 - Manhã");
        periodos.add("1 - Tarde");
        periodos.add("1 - Noite");
        periodos.add("2 - Manhã");
        periodos.add("2 - Tarde");
        periodos.add("2 - Noite");
        periodos.add("3 - Manhã");
        periodos.add("3 - Tarde");
        periodos.add("3 - Noite");
        periodos.add("4 - Manhã");
        periodos.add("4 - Tarde");
        periodos.add("4 - Noite");

        iptPeriodo.setItems(periodos);

        // Applies the monetary mask; abrirCaixa later parses this masked text back with
        // OUtils.formatarValores.
        MaskFieldUtil.monetaryField(iptNumber);
        //Disable button Abertura caso não preencha o valor em dinheiro ou o periodo
        btnConfirmarAbertura.disableProperty().bind(iptNumber.textProperty().isEmpty().or(iptPeriodo.valueProperty().isNull()));
        if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {
            // The query is built by concatenating the company and user ids. Type 'F' is the same
            // type abrirCaixa gives to new registers, so registers opened here show up in this
            // table.
            listaCaixas.addAll(SessaoController.defaultDao.caixaService.customSelect("Select * from Caixa where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + " and id_usuario = " + SessaoController.usuarioCorrente.getId_usuario() + " and tipo = 'F' order by dt_caixa desc", new Caixa()));
        }
        // Each cell gets a fresh read-only property, so the table shows values from when the row
        // was rendered and does not follow later changes to the Caixa object.
        colData.setCellValueFactory(cellData -> new SimpleStringProperty(OUtils.formataData(cellData.getValue().getDt_caixa())));
        colPeriodo.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getPeriodo()));
        colSituacao.setCellValueFactory(cellData -> new SimpleStringProperty(cellData.getValue().getSituacao()));

        // A new button is built on each call, and its action captures the row's Caixa, so printing
        // uses the register of the row that was clicked.
        colReimprimir.setCellValueFactory(cellData -> {
            JFXButton button = new JFXButton("");
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.getStyleClass().add("primary-color");
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.PRINT);
            // Paints the print icon white so it shows on the primary-color button background.
            check.setFill(Paint.valueOf("fff"));
            button.setGraphic(check);
            button.setFocusTraversable(false);
            button.setTooltip(new Tooltip("Reimprimir fechando de caixa!"));
            button.setOnAction(event -> {
                reimprimirCaixa(cellData.getValue());
            });
            return new SimpleObjectProperty<>(button);
        });
        tblCaixas.setItems(listaCaixas);
    }

    /**
     * Rebuilds the closing report for an already saved register. Each total comes from its own
     * aggregate query over caixa_item filtered by id_caixa, and ifnull(...,0) makes an empty match
     * give 0. The totals are combined into report parameters, the fechamento_caixa rows become the
     * detail list, and the report is sent to the default printer. Any failure while querying is
     * only logged.
     */
    public void reimprimirCaixa(Caixa caixaOLD) {
        try {
            Map map = new HashMap();
            // Gross takes all Recebimento items of the register, with no filter on the estornado
            // flag.
            String sql = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Recebimento') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal bruto = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql);
            String sql2 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Abertura') and id_caixa = " + caixaOLD.getId_caixa();

            // Troco here means the opening amount, the sum of the Abertura items.
            BigDecimal troco = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql2);
            String sql3 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Sangria') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal sangrias = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql3);
            String sql4 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Suprimento') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal suprimentos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql4);
            String sql5 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Cancelamento') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal cancelamentos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql5);
            String sql6 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Recebimento') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal recebimentos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql6);
            String sql7 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Estorno') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal estornos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql7);
            String sql8 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Pagamento') and id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal pagamentos = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql8);
            // Credit card total for the register, as the sum of three subqueries whose card brand
            // type is 'C': order payments by card that are not reversed, advances paid through a
            // recebimento, and card receipts linked to a recebimento. The outer select on caixa
            // returns one row named total.
            String sql9
                    = "select \n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci,pedido_recebimento pr,administradora_tipo at where ci.id_caixa = c.id_caixa and ci.forma_quitacao = 'Cartão' and ci.estornado != 1 and ci.id_pedido_recebimento is not null and ci.id_pedido_recebimento = pr.id_pedido_recebimento and pr.id_administradora_tipo = at.id_administradora_tipo and at.tipo = 'C')+ \n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci, adiantamento a, recebimento r, administradora_tipo at where ci.id_caixa = c.id_caixa and ci.id_adiantamento = a.id_adiantamento and r.id_recebimento = a.id_recebimento and r.id_administradora_tipo = at.id_administradora_tipo and at.tipo = 'C')+ \n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci,recebimento r,administradora_tipo at where ci.id_caixa = c.id_caixa and ci.forma_quitacao = 'Cartão' and ci.id_recebimento is not null and ci.id_recebimento = r.id_recebimento and r.id_administradora_tipo = at.id_administradora_tipo and at.tipo = 'C') total \n"
                    + "from caixa c\n"
                    + "where c.id_caixa = " + " " + caixaOLD.getId_caixa();
            BigDecimal totalCredito = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql9);
            // Same three-part sum as the credit query but for card brand type 'D'.
            String sql10
                    = "select\n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci,pedido_recebimento pr,administradora_tipo at where ci.id_caixa = c.id_caixa and ci.forma_quitacao = 'Cartão' and ci.estornado != 1 and ci.id_pedido_recebimento is not null and ci.id_pedido_recebimento = pr.id_pedido_recebimento and pr.id_administradora_tipo = at.id_administradora_tipo and at.tipo = 'D')+ \n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci, adiantamento a, recebimento r, administradora_tipo at where ci.id_caixa = c.id_caixa and ci.id_adiantamento = a.id_adiantamento and r.id_recebimento = a.id_recebimento and r.id_administradora_tipo = at.id_administradora_tipo and at.tipo = 'D')+ \n"
                    + "(select ifnull(sum(ci.valor),0) from caixa_item ci,recebimento r,administradora_tipo at where ci.id_caixa = c.id_caixa and ci.forma_quitacao = 'Cartão' and ci.id_recebimento is not null and ci.id_recebimento = r.id_recebimento and r.id_administradora_tipo = at.id_administradora_tipo and at.tipo = 'D') total \n"
                    + "from caixa c\n"
                    + "where c.id_caixa = " + caixaOLD.getId_caixa();
            BigDecimal totalDebito = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql10);
            // Vales are debit Adiantamento items that were not reversed. saldo_final subtracts
            // them.
            String sql11 = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Adiantamento') and ci.tipo_movimento = 'D' and ci.estornado = 0 and ci.id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal totalVales = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql11);

            // Change movements split by direction: 'C' is change put into the register and 'D' is
            // change taken out.
            String sql12 = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Troco') and ci.tipo_movimento = 'C' and ci.id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal totalTrocoEntrada = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql12);
            String sql13 = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Troco') and ci.tipo_movimento = 'D' and ci.id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal totalTrocoSaida = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql13);

            // Sold total counts only unreversed Recebimento items tied to an order payment
            // (id_pedido_recebimento set).
            String sql14 = "select ifnull(sum(ci.valor),0) Total from caixa_item ci where ci.tipo = 'Recebimento' and ci.estornado = 0 and ci.id_pedido_recebimento is not null and ci.id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal totalVendido = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql14);
            // Client credit deposits are Recebimento items that carry an advance id and a client
            // id.
            String sql15 = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Recebimento') and ci.id_adiantamento is not null and ci.id_cliente and ci.id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal totalDepositoCredito = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql15);

            // Notinhas are Recebimento items linked to a recebimento row rather than to an order.
            String sql16 = "select ifnull(sum(ci.valor),0) valor from caixa_item ci where ci.tipo in ('Recebimento') and ci.id_recebimento is not null and ci.id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal totalNotinhasRecebidas = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql16);
            String sql17 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Troco') and tipo_movimento = 'C' and  id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal trocoEntrada = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql17);
            String sql18 = "select ifnull(sum(valor),0) from caixa_item where tipo in ('Troco') and tipo_movimento = 'D' and  id_caixa = " + caixaOLD.getId_caixa();

            BigDecimal trocoSaida = SessaoController.defaultDao.caixaItemService.CustomQueryBigdecimal(sql18);

            // Net change added to the register: for example 50.00 in and 20.00 out gives
            // trocoReposto 30.00.
            BigDecimal trocoReposto = trocoEntrada.subtract(trocoSaida);
            // These guards replace a null from the query layer with zero before the values are
            // used in the arithmetic below.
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

            // The keys are the parameter names read by FECHAMENTO_CAIXA.jasper or by the text
            // printer in FechamentoCaixaConferidoController.
            map.put("caixa", caixaOLD.getDt_caixa());
            String sqlUsuario = "select usuario from usuario where id_usuario = " + caixaOLD.getId_usuario();
            map.put("operador", SessaoController.defaultDao.usuarioService.CustomQueryString(sqlUsuario));
            map.put("terminal", "CAIXA " + caixaOLD.getTerminal());
            // substring(4) removes the "N - " prefix, so "1 - Manhã" becomes "Manhã" before it
            // goes to Util.retiraAcentos. A period shorter than four characters would throw here
            // and end up in the outer catch.
            map.put("turno", Util.retiraAcentos(caixaOLD.getPeriodo().substring(4, caixaOLD.getPeriodo().length())));
            map.put("abertura", OUtils.formataData(caixaOLD.getDt_caixa()) + " " + caixaOLD.getHora_abertura());
            map.put("fechamento", caixaOLD.getDt_fechamento());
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

            map.put("creditoClientes", totalDepositoCredito);
            map.put("notinhas", totalNotinhasRecebidas);

            map.put("cancelamento", cancelamentos);
            map.put("trocoEntrada", totalTrocoEntrada);
            map.put("trocoSaida", totalTrocoSaida);

            // Net revenue = recebimentos − cancelamentos − pagamentos − estornos − sangrias +
            // suprimentos. For example 1000 − 50 − 100 − 0 − 200 + 30 = 680.
            map.put("faturamento_liquido", recebimentos.subtract(cancelamentos).subtract(pagamentos).subtract(estornos).subtract(sangrias).add(suprimentos));
            // Final balance adds the opening amount and net change, then subtracts vales. With the
            // numbers above plus troco 100, trocoReposto 30 and vales 40: 1000 + 100 − 50 + 30 −
            // 100 − 0 − 200 − 40 + 30 = 770.
            map.put("saldo_final", recebimentos.add(troco).subtract(cancelamentos).add(trocoReposto).subtract(pagamentos).subtract(estornos).subtract(sangrias).subtract(totalVales).add(suprimentos));

            List<ConferenciaFechamentoCaixa> cgc = new ArrayList<>();

            List<Fechamento_caixa> fechamentos = new ArrayList<>();
            // One row per settlement method counted at closing. A null difference or null informed
            // value becomes zero so the report rows always carry numbers; the calculated value is
            // passed as stored.
            fechamentos.addAll(SessaoController.defaultDao.fechamentoCaixaService.customSelect("select * from fechamento_caixa where id_caixa = " + caixaOLD.getId_caixa(), new Fechamento_caixa()));
            fechamentos.forEach(fechamento -> {
                cgc.add(new ConferenciaFechamentoCaixa(fechamento.getForma_quitacao(), fechamento.getValor_calculado(),
                        fechamento.getDiferenca() == null ? BigDecimal.ZERO : fechamento.getDiferenca(),
                        fechamento.getValor_informado() == null ? BigDecimal.ZERO : fechamento.getValor_informado()));
            });

            // A print failure is caught here so the operator sees the printer alert. Errors from
            // the queries above reach only the outer catch, which only logs.
            try {

                // Printer type "0" uses the Jasper layout; any other type prints plain text
                // through the closing controller.
                if (SessaoController.impressoraPadrao.getTipo().equals("0")) {
                    RelatorioUtil.imprimir(map, cgc, "FECHAMENTO_CAIXA.jasper");
                } else {
                    FechamentoCaixaConferidoController.imprimirCaixaTexto(caixaOLD, map, cgc);
                }
            } catch (Exception e) {
                LogUtils.info("Erro ao imprimir relatorio! ");
                LogUtils.error(e);
                MetreMessage.dialogAlert("Atenção a impressora padrão não está configurada!", null, iptData.getScene().getWindow());
            }
        } catch (Exception e) {
            LogUtils.info("Erro ao imprimir relatorio! ");
            LogUtils.error(e);
        }
    }

    /**
     * Keypad digit: if a TextField owns focus, appends the digit and moves the caret to the end of
     * the text. iptData is used only to reach the scene; with no focused TextField nothing
     * happens.
     */
    @FXML
    private void apertou0(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "0");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "1".
     */
    @FXML
    private void apertou1(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "1");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "9".
     */
    @FXML
    private void apertou9(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "9");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "8".
     */
    @FXML
    private void apertou8(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "8");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "4".
     */
    @FXML
    private void apertou4(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "4");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "5".
     */
    @FXML
    private void apertou5(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "5");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "2".
     */
    @FXML
    private void apertou2(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "2");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Empties the focused TextField. On iptNumber this also disables the confirm button through
     * the binding set in initialize.
     */
    @FXML
    private void limpar(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText("");
        }
    }

    /**
     * Same as apertou0, appending "3".
     */
    @FXML
    private void apertou3(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "3");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "6".
     */
    @FXML
    private void apertou6(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "6");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Same as apertou0, appending "7".
     */
    @FXML
    private void apertou7(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            tf.setText(tf.getText() + "7");
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Sends a Tab key press at the operating system level through java.awt.Robot, which moves
     * focus to the next control. Creating the Robot can throw AWTException, for example in a
     * headless environment.
     */
    private void apertouEnter(ActionEvent event) throws AWTException {
        Robot robot = new Robot();
        robot.keyPress(java.awt.event.KeyEvent.VK_TAB);
    }

    /**
     * Removes the last character of the focused TextField; a null or empty text is left as it is,
     * and the caret is then moved to the end.
     */
    private void backspace(ActionEvent event) {
        if (iptData.getScene().getFocusOwner() instanceof TextField) {
            TextField tf = (TextField) iptData.getScene().getFocusOwner();
            String value = tf.getText();
            if (value != null && !value.equals("")) {
                String nova = value.substring(0, value.length() - 1);
                tf.setText(nova);
            }
            tf.positionCaret(tf.getText().length() + 1);
        }
    }

    /**
     * Asks for a manager password, encrypts it with CriptoUtils.criptografaSenha and looks for the
     * result in SessaoController.senhasAdministradores. On a match it returns the current session
     * user, not the manager; on cancel (null) or no match it returns null.
     */
    public Usuario validaSenhaUsuario() {
        String pass = MetreMessage.dialogPassword("Informe uma senha de gerente!", null);

        if (pass == null) {
            return null;
        }

        if (SessaoController.senhasAdministradores.indexOf(CriptoUtils.criptografaSenha(pass)) >= 0) {
            return SessaoController.usuarioCorrente;
        } else {
            return null;
        }
    }

    /**
     * Writes one audit row for a delivery sequence reset. The row's id_usuario is the session
     * user, while the description names the user passed in, the time and this machine's IPv4
     * address and name.
     */
    public void auditarResetSequencia(Usuario u) {
        Auditoria a = new Auditoria();
        a.setAcao("Reiniciar Contagem Delivery");
        a.setData(new Date());
        a.setData_corrida(new Date());
        a.setHora(new Date());
        a.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
        a.setIp(SessaoController.ipMaquina);

        a.setDescricao("A sequência de pedidos foi reiniciado pelo usuário  " + u.getNome() + "(" + u.getUsuario() + ") na hora " + OUtils.formataDataTime(new Date()) + " pelo IP " + OUtils.getIPV4() + "(" + OUtils.getNamePC() + ")");
        SessaoController.defaultDao.auditoriaService.insertnoreturn(a);
    }

    /**
     * Opens a register in this order: same-period check, user-busy check, terminal check, book
     * register check, optional sequence reset, then save and print. Each failed check shows its
     * alert and stops, except the missing book register, which exits the application.
     */
    @FXML
    private void abrirCaixa(ActionEvent event) throws IOException {

        if (!isTerminalLivre()) {
            MetreMessage.dialogAlert("Este usuário já possui um caixa aberto neste período!\nFaça abertura em outro período!", null, iptData.getScene().getWindow());
        } else if (!isUsuarioLivre()) {
            MetreMessage.dialogAlert("Este usuário já possui um caixa aberto em outro terminal!\nEncerre-o primeiro ou entre com outro usuário!", null, iptData.getScene().getWindow());
        } else {
            Caixa cx = SessaoController.defaultDao.caixaDao.validarCaixaTerminal();
            // validarCaixaTerminal returns a Caixa whose id is non-null when this terminal already
            // has an open register. That only blocks the opening when the company does not allow
            // simultaneous users.
            if (!SessaoController.parametroEmpresaLogado.getTrabalha_usuarios_simultaneos() && (cx.getId_caixa() != null)) {
                MetreMessage.dialogAlert("Este terminal tem um caixa aberto do usuário " + SessaoController.defaultDao.usuarioService.CustomQueryString("select usuario from usuario where id_usuario = " + cx.getId_usuario()) + ".\nEncerre o caixa primeiramente!", null, iptData.getScene().getWindow());
            } else {

                // The book register is looked up for the current system date, not for the date
                // chosen in iptData.
                Caixa livroCaixa = SessaoController.defaultDao.caixaDao.verificaExisteLivroCaixa(new Date());

                if (livroCaixa == null) {
                    MetreMessage.dialogAlert("O Livro Caixa não foi iniciado. Faça-o primeiramente no Metre Gestão em Financeiro > Livro Caixa!", null, btnSair.getScene().getWindow());
                    // Ends the whole JVM after the alert, so nothing below runs when no book
                    // register exists.
                    System.exit(0);
                }

                if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
                    // Asked only when the company uses sequential delivery orders. Answering "Não"
                    // keeps the current numbering and goes on with the opening.
                    if (Mensagem.mensagemConfirm("Você trabalha com Pedido Sequencial, deseja reiniciar a contagem de pedido?", "Importante", "Sim", "Não", caixaConferidoController.region)) {
                        Usuario u = validaSenhaUsuario();
                        // A cancelled or wrong password aborts the whole opening, not just the
                        // reset.
                        if (u == null || u.getId_usuario() == null) {
                            MetreMessage.dialogAlert("É necessário informar a senha para resetar a sequência!", null, null);
                            return;
                        }
                        // Stores one less than the configured start as the last issued delivery
                        // order, e.g. a start of 100 stores 99.
                        Integer numero = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery();
                        numero = numero - 1;
                        // The UPDATE has no WHERE clause, so it sets the column on every row of
                        // parametro.
                        SessaoController.defaultDao.parametroService.CustomMerge("UPDATE parametro set ultimo_pedido_delivery_lancado = '" + numero + "'");
                        auditarResetSequencia(u);
                    } else {
                        System.out.println("Nao vai reiniciar a contagem");
                    }
                }

                // One parsed amount is reused as the opening balance, opening change, total
                // entries and the value of the opening item, while total exits start at zero.
                BigDecimal totalEntrada = OUtils.formatarValores(iptNumber.getText());
                Caixa caixa = new Caixa();
                caixa.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                caixa.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
                caixa.setTerminal(SessaoController.parametrosLocais.getTerminal());
                caixa.setPeriodo(iptPeriodo.getValue());
                caixa.setDt_caixa(DataUtil.asDate(iptData.getValue()));
                caixa.setHora_abertura(new Date());
                caixa.setSituacao("Aberto");
                // Type "F" matches the filter used in initialize, so this register appears in the
                // reprint table.
                caixa.setTipo("F");
                caixa.setSaldo(totalEntrada);
                caixa.setTroco_abertura(totalEntrada);
                caixa.setTotal_entradas(totalEntrada);
                caixa.setTotal_saidas(new BigDecimal(BigInteger.ZERO));
                // The register gets exactly one item at creation: a cash credit ("C") of the
                // opening amount, dated with the chosen date and posted to the opening account.
                Caixa_item abertura = new Caixa_item();

                abertura.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa());
                abertura.setHistorico("Abertura de Caixa");
                abertura.setTipo_movimento("C");
                abertura.setTipo("Abertura");
                abertura.setValor(totalEntrada);
                abertura.setData(DataUtil.asDate(iptData.getValue()));
                abertura.setHora(new Date());
                abertura.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
                abertura.setForma_quitacao("Dinheiro");
                try {
                    List<Caixa_item> aberturas = new ArrayList<>();
                    aberturas.add(abertura);
                    caixa.setCaixaItemList(aberturas);

                    // The Caixa returned by InserirCaixa becomes the session's current register;
                    // its id and terminal are used below for the payment service login and its
                    // user id for reloading the user.
                    SessaoController.caixaCorrente = SessaoController.defaultDao.caixaDao.InserirCaixa(caixa);
                    /**
                     * Setar o centro de custo de acordo com o periodo do caixa.
                     */
                    if (caixa.getPeriodo().contains("Manhã")) {
                        // Picks the session cost center from the period: "Manhã" uses the morning
                        // id, "Tarde" the afternoon id, and any other period the night id.
                        SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_matutino(), new Centro_Custo());
                    } else if (caixa.getPeriodo().contains("Tarde")) {
                        SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_vespertino(), new Centro_Custo());
                    } else {// noturno
                        SessaoController.centroCusto = SessaoController.defaultDao.centroCustoService.getByIDCustomQuery("select * from centro_custo where id_centro_custo =" + SessaoController.parametroEmpresaLogado.getId_centro_custo_noturno(), new Centro_Custo());
                    }
                    // The payment service is created and authenticated only when a configuration
                    // exists and is enabled, using this register's terminal and id.
                    if (SessaoController.shipayConfig != null && SessaoController.shipayConfig.getHabilitado()) {

                        SessaoController.shipayService = new ShipayService(SessaoController.shipayConfig);
                        ShipayService.auth(SessaoController.caixaCorrente.getTerminal(), SessaoController.caixaCorrente.getId_caixa());
                    }
                    // Reloads the current user from the database so later code, such as the book
                    // register item text and the receipt, sees its stored values.
                    SessaoController.usuarioCorrente = SessaoController.defaultDao.usuarioService.getByID((SessaoController.caixaCorrente.getId_usuario()), new Usuario());
                    if (livroCaixa != null) {
                        // Mirrors the opening credit with a debit ("D") of the same amount in the
                        // book register, so the change handed to this register is taken out of the
                        // book register's cash. ProcessaValoresDoCaixa is then called on the book
                        // register.
                        Caixa_item itemSaidaTroco = new Caixa_item(livroCaixa.getId_caixa(), "Troco para abertura do caixa do usuário " + SessaoController.usuarioCorrente.getUsuario(), caixa.getTotal_entradas(), "D", caixa.getDt_caixa());
                        itemSaidaTroco.setId_forma_quitacao(SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao());
                        itemSaidaTroco.setForma_quitacao(SessaoController.formaQuitacaoDinheiro.getDescricao());
                        itemSaidaTroco.setId_plano_contas(SessaoController.parametroEmpresaLogado.getId_plano_contas_abertura_caixa());  // define a conta de abertura de caixa para o Livro Caixa

                        itemSaidaTroco.setHora(new Date());
                        SessaoController.defaultDao.caixaItemService.insert(itemSaidaTroco);
                        SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa(livroCaixa);
                        // Refreshes the listing when the closing type is "1"; the unconditional
                        // refresh further down runs in every case.
                        if (SessaoController.parametrosLocais.getTipoFechamento().equals("1")) {
                            caixaConferidoController.refresh();
                        }
                    } else {
                        Mensagem.mensagemAlerta("Erro ao capturar o livro caixa!");
                    }
                    // When counter passwords are sequential ("S"), a new sequence is started for
                    // this register.
                    if (SessaoController.parametroEmpresaLogado.getTipo_senha_balcao().equals("S")) {
                        SessaoController.iniciaSenhaSequencialByCaixa();
                    }
                    Map map = new HashMap();
                    map.put("valor", totalEntrada);
                    map.put("periodo", iptPeriodo.getValue());
                    map.put("responsavel", SessaoController.usuarioCorrente.getUsuario());
                    // Printer type "0" prints ABERTURA_CAIXA.jasper with the amount, period and
                    // user. Other printer types get a plain text receipt with a signature line,
                    // followed by blank lines.
                    if (SessaoController.impressoraPadrao.getTipo().equals("0")) {
                        RelatorioUtil.imprimir(map, new ArrayList(), "ABERTURA_CAIXA.jasper");
                    } else {
                        StringBuilder report = new StringBuilder();
                        report.append("ABERTURA DE CAIXA").append("\n\n");
                        report.append("Responsavel: ").append(SessaoController.usuarioCorrente.getUsuario()).append("\n");
                        report.append("Abertura:    ").append(OUtils.formataDataTime(new Date())).append("\n");
                        report.append("Periodo:     ").append(iptPeriodo.getValue()).append("\n");
                        report.append("Valor:       ").append(totalEntrada).append("\n\n");
                        report.append("\n\n\n\n");
                        report.append("------------------------------------------").append("\n");
                        report.append("RESPONSAVEL PELA ABERTURA");
                        RelatorioUtil.printDefault(report.toString() + "\n\n\n\n\n\n\n\n\n\n\n\n\n");
                        RelatorioUtil.printDefault("\u001Bm");
                    }
                    // Runs after the receipt has printed. If any step before it throws, the window
                    // stays open and the catch below runs instead.
                    caixaConferidoController.refresh();
                    Mensagem.mesagemInfo("Caixa aberto com sucesso!", iptData.getScene().getWindow());
                    closeFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every exception from building the item list onward ends here and shows the
                    // same period-conflict message whatever the cause, even if the register row
                    // was already saved.
                    MetreMessage.dialogAlert("Este usuário já possui um caixa aberto neste período!\nFaça abertura em outro período!", null, iptData.getScene().getWindow());
                }
            }
        }
    }

    /**
     * Returns false when the current user already has a register for the selected period dated
     * today (system date, not iptData) whose observacoes is null; otherwise returns true.
     */
    private Boolean isTerminalLivre() {
        Boolean saida = true;
        List<Caixa> caixas = SessaoController.defaultDao.caixaService.customSelect("select * from caixa c "
                + "where c.id_usuario = " + SessaoController.usuarioCorrente.getId_usuario()
                + " and c.periodo = '" + iptPeriodo.getValue() + "'"
                + " and c.dt_caixa = '" + OUtils.formataData(new Date(), "yyyy-MM-dd") + "'"
                + " and c.observacoes is null ", new Caixa());
        if (caixas.size() > 0) {
            saida = false;
        }
        return saida;
    }

    /**
     * Reloads the user from the database; a non-null caixa_corrente means the user has a register
     * open, so the method returns false.
     */
    private boolean isUsuarioLivre() {
        boolean livre = true;
        Usuario usuario = SessaoController.defaultDao.usuarioService.getByID(SessaoController.usuarioCorrente.getId_usuario(), new Usuario());
        if (usuario.getCaixa_corrente() != null) {
            livre = false;
        }
        return livre;
    }

    /**
     * Closes the Stage that holds this view; conteudo is used only to reach its window.
     */
    private void closeFrame() {
        Stage s = (Stage) conteudo.getScene().getWindow();
        s.close();
    }

    @FXML
    private void SairCaixa(ActionEvent event) throws IOException {
        closeFrame();
    }

    /**
     * On Enter, moves focus to the period combo, but only after some amount has been typed.
     */
    private void EnterNext(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (iptNumber.getText().length() > 0) {
                iptPeriodo.requestFocus();
            }
        }
    }

    /**
     * Reads at most one register: the one with the highest id dated today whose situation is set.
     * Returns true only if its period without the "N - " prefix equals the selected one and it is
     * "Fechado". A period must be selected, since substring is called on the combo value.
     */
    private Boolean existeCaixa() {
        List<Caixa> caixas = SessaoController.defaultDao.caixaService.customSelect("Select * from caixa c where c.situacao is not null and c.dt_caixa = '" + OUtils.formataData(new Date(), "yyyy-MM-dd") + "' ORDER BY c.id_caixa DESC LIMIT 1", new Caixa());
        if (caixas.size() > 0) {
            String periodo = iptPeriodo.getValue().substring(4);
            if (caixas.stream().anyMatch((p) -> (p.getPeriodo().substring(4).equals(periodo) && p.getSituacao().equals("Fechado")))) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

}
