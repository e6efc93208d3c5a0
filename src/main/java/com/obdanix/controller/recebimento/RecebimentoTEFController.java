/*
 * Takes a card payment for the current pedido through the TEF service in SessaoController.tef, or
 * reuses a TEF transaction already stored for that pedido. Callers set the static fields, pedido
 * above all, before the view loads, because the remaining amount is computed when the controller
 * is built. confirmar parses the typed amount and charges credit or debit. On approval it finds or
 * creates the administradora, bandeira and their link rows, then stores a transacao_tef row. It
 * then hands the result to ac if set, or else runs the receipt on a background daemon thread
 * against fc; usarTransacao takes that same receipt path for a row picked in the table.
 */
package com.obdanix.controller.recebimento;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoPendente;
import com.rallato.cappta.RetornoRecusado;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_bandeira;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.app.MainApp;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.WindowsMessage;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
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
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;

/**
 * FXML Controller class
 *
 */
public class RecebimentoTEFController implements Initializable {

    /**
     * Backs tblTransacoes; filled once in initialize with the pedido's stored TEF transactions.
     */
    public ObservableList<Transacao_tef> transacoes = FXCollections.observableArrayList();
    /**
     * These static fields are shared with the caller, which must assign them before the FXML
     * loader builds this controller; pedido in particular is read by the valorReceber initializer.
     */
    public static FechamentoContaController fc;
    public static AdiantamentoController ac;
    public static Forma_quitacao forma;
    public static Pedido pedido;
    public static Mesa mesa;
    /**
     * Computed once at construction as total minus already received, so later receipts do not
     * update it. For example, a total of 120.00 with 40.00 received gives 80.00. If pedido is
     * still null here, construction fails with a NullPointerException.
     */
    public BigDecimal valorReceber = RecebimentoTEFController.pedido.getTotal_pedido().subtract(RecebimentoTEFController.pedido.getValor_recebido());
    /**
     * These four fields are filled either by verificarConfiguracaoAdministradora after an approved
     * charge or by usarTransacao from a stored row, and their ids are read afterwards when saving
     * or receiving.
     */
    Administradora administradora;
    Administradora_tipo at;
    Administradora_bandeira ab;
    Bandeira bandeira;
    @FXML
    private JFXTextField iptValor;
    @FXML
    private JFXToggleButton cbCreditoDebito;
    @FXML
    private AnchorPane teclado;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private TableView<Transacao_tef> tblTransacoes;
    @FXML
    private TableColumn<Transacao_tef, String> colTransacao;
    @FXML
    private TableColumn<Transacao_tef, String> colValor;
    @FXML
    private TableColumn<Transacao_tef, JFXButton> colSelecao;
    @FXML
    private TableColumn<Transacao_tef, String> colCartao;
    WindowsMessage wm = new WindowsMessage();
    /**
     * Initializes the controller class.
     */

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Fills the amount field with the value read from ac's iptValorAdiantado when ac is set,
        // otherwise with the remaining valorReceber.
        MaskFieldUtil.monetaryField(iptValor);

        if (ac != null) {
            iptValor.setText(OUtils.moneyToBigDecimal(ac.iptValorAdiantado).toString());
        } else {
            iptValor.setText(valorReceber.toString());

        }
        // Deferred with runLater because the scene and window are not yet attached while
        // initialize runs. Closing the window by its frame clears
        // FechamentoContaController.recebimentoEmAndamento in the same way sair does.
        Platform.runLater(() -> {
            Stage stage = (Stage) iptValor.getScene().getWindow();
            stage.setOnCloseRequest(event -> {
                System.out.println("REQUERIU O FECHAMENTO");
                if (CortesiaController.fechamentoContaController != null) {
                    FechamentoContaController.recebimentoEmAndamento = false;
                }
            });

        });
        // Confirm is disabled while the amount text is empty, including after confirmar clears it
        // for an over-limit value.
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptValor.textProperty()));
        Platform.runLater(() -> {
            // The keyboard's static scene and pane fields are assigned before its FXML is loaded
            // into the teclado pane.
            TecladoFXMLController.cena = btnConfirmar.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CaixaRecebimentoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        Platform.runLater(() -> {
            // Credit is the default. Because selection is set before the listener is added, the
            // listener only relabels the toggle on later changes: selected means credit,
            // unselected means debit.
            cbCreditoDebito.setSelected(true);
            cbCreditoDebito.selectedProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
                if ((Boolean) newValue == true) {
                    cbCreditoDebito.setText("Cartão de Crédito");
                } else {
                    cbCreditoDebito.setText("Cartão de Débito");

                }
            });
            iptValor.requestFocus();
            iptValor.selectAll();
        });
        // The pedido id is concatenated as a number into the query, so only transactions of this
        // pedido appear in the table.
        transacoes.addAll(SessaoController.defaultDao.transacaoTefService.customSelect("select * from transacao_tef where id_pedido =" + pedido.getId_pedido(), new Transacao_tef()));
        tblTransacoes.setItems(transacoes);
        colTransacao.setCellValueFactory((TableColumn.CellDataFeatures<Transacao_tef, String> param) -> new SimpleStringProperty(param.getValue().getNumero_controle()));
        colCartao.setCellValueFactory((TableColumn.CellDataFeatures<Transacao_tef, String> param) -> new SimpleStringProperty(param.getValue().getNumero_cartao()));
        colValor.setCellValueFactory((TableColumn.CellDataFeatures<Transacao_tef, String> param) -> new SimpleStringProperty(OUtils.formataParaMoeda(param.getValue().getValor())));
        // A new check button is built for each cell value. Its action passes that row's
        // Transacao_tef to usarTransacao, which receives the stored amount without charging the
        // card again.
        colSelecao.setCellValueFactory((TableColumn.CellDataFeatures<Transacao_tef, JFXButton> param) -> {
            JFXButton button = new JFXButton("");
            button.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            button.setStyle("-fx-background-color:  #03A9F4");
            FontAwesomeIconView check = new FontAwesomeIconView(FontAwesomeIcon.CHECK_CIRCLE_ALT);
            check.setFill(Paint.valueOf("fff"));
            button.setGraphic(check);
            button.setFocusTraversable(false);
            button.setOnAction(event -> {
                usarTransacao(param.getValue());
            });
            return new SimpleObjectProperty(button);
        });

    }

    @FXML
    private void confirmar(ActionEvent event) {

        RetornoCappta retorno = null;
        // Converts the masked text to a BigDecimal literal by dropping thousand dots and then
        // turning the decimal comma into a dot, for example "1.234,56" to "1234.56".
        String valString = iptValor.getText().replace(".", "").trim().replace(",", ".");
        BigDecimal valor = new BigDecimal(valString);
        // Amounts above the remaining balance are rejected and the field is cleared. Clearing it
        // also disables the confirm button through the binding set in initialize.
        if (valor.doubleValue() > valorReceber.doubleValue()) {
            MetreMessage.dialogAlert("Informe um valor menor ou igual " + OUtils.formataParaMoeda(valorReceber) + "!!!", null, iptValor.getScene().getWindow());
            iptValor.requestFocus();
            iptValor.selectAll();
            iptValor.setText("");
            return;
        }
        // If the charge throws, the exception is only printed and retorno stays null, so none of
        // the branches below run and no data is saved.
        try {
            if (cbCreditoDebito.isSelected()) {
                retorno = (RetornoCappta) SessaoController.tef.pagarCredito(valor);
            } else {
                retorno = (RetornoCappta) SessaoController.tef.pagarDebito(valor);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retorno instanceof RetornoAprovado) {
            RetornoAprovado rep = (RetornoAprovado) retorno;
            // Must run before the Transacao_tef is built, since it sets administradora, bandeira,
            // at and ab, whose ids are copied on the next lines.
            verificarConfiguracaoAdministradora(rep);
            Transacao_tef tt = new Transacao_tef(rep);
            tt.setValor(valor);
            tt.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            tt.setId_pedido(pedido.getId_pedido());
            tt.setId_bandeira(bandeira.getId_bandeira());
            tt.setId_administradora(administradora.getId_administradora());
            tt.setId_administradora_tipo(at.getId_administradora_tipo());
            tt.setId_administradora_bandeira(ab.getId_administradora_bandeira());
            SessaoController.defaultDao.transacaoTefService.insertnoreturn(tt);
            // When the administradora has no client row, a client named after the acquirer is
            // created. Its id is then written back into the administradora, both in the default
            // database and, when getDados_seguros is true, through the SqlMap bound to
            // getSql2oHomologacao.
            Cliente cliente = SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente());
            if (cliente == null) {
                SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
                cliente = new Cliente();
                cliente.setCartao(true);
                cliente.setInativo(false);
                cliente.setNome(rep.getAdiquirente());
                cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                cliente = SessaoController.defaultDao.clienteService.insert(cliente);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    clienteService.insert(cliente);
                }
                SessaoController.defaultDao.administradoraService.CustomMerge("update administradora set id_cliente =" + cliente.getId_cliente() + " where id_administradora = " + administradora.getId_administradora());
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    SqlMap<Administradora> aaService = new SqlMap<>(new Administradora(), Conexao.getSql2oHomologacao());
                    aaService.CustomMerge("update administradora set id_cliente =" + cliente.getId_cliente() + " where id_administradora = " + administradora.getId_administradora());
                }
            }
            // With ac set, the card data is passed to ac and its adicionar is called, and the
            // window closes without starting a receipt thread.
            if (RecebimentoTEFController.ac != null) {
                RecebimentoTEFController.ac.bandeira = bandeira;
                RecebimentoTEFController.ac.administradora = administradora;
                RecebimentoTEFController.ac.at = at;
                RecebimentoTEFController.ac.cr = null;
                RecebimentoTEFController.ac.adicionar();
                RecebimentoTEFController.ac = null;
                RecebimentoTEFController.fc.anchorThread.setVisible(false);
                RecebimentoTEFController.ac = null;
                Modulo.fecharJanela(iptValor.getScene());
            } else {
                // The receipt runs on a daemon thread stored in
                // FechamentoContaController.threadLoading. Each UI change is posted with
                // Platform.runLater because this code runs off the FX thread.
                FechamentoContaController.threadLoading = new Thread(() -> {
                    Platform.runLater(() -> {
                        RecebimentoTEFController.fc.region.setVisible(false);
                        Modulo.fecharJanela(iptValor.getScene());
                        RecebimentoTEFController.fc.lblThread.setText("Recebendo Valores");
                        RecebimentoTEFController.fc.anchorThread.setVisible(true);
                    });
                    try {
                        // An amount equal to or above the remainder is recorded as "Completo" and
                        // finalizes the pedido when ac is null; a smaller one is recorded as
                        // "Parcial". For example, with 80.00 remaining, paying 80.00 is complete
                        // and paying 50.00 is partial. Since larger amounts were rejected earlier,
                        // "Completo" here means exactly equal.
                        if (valor.doubleValue() >= valorReceber.doubleValue()) {
                            RecebimentoTEFController.fc.Receber(mesa, pedido, forma, valor, BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), at, null, new Adiantamento(), "Completo", rep, null);
                            if (RecebimentoTEFController.ac == null) {
                                RecebimentoTEFController.fc.finalizarPedido();
                            }
                        } else {
                            RecebimentoTEFController.fc.Receber(mesa, pedido, forma, valor, BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), at, null, new Adiantamento(), "Parcial", rep, null);
                        }
                        // Receipt labels on fc are refreshed before the loading overlay is hidden.
                        RecebimentoTEFController.fc.loadLabelsRecebimentos();
                        Platform.runLater(() -> {
                            RecebimentoTEFController.fc.anchorThread.setVisible(false);
                            Modulo.fecharJanela(iptValor.getScene());
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> {
                            RecebimentoTEFController.fc.anchorThread.setVisible(false);
                            Modulo.fecharJanela(iptValor.getScene());
                        });
                    } finally {
                        // Runs whatever the outcome: it hides the overlay again, clears ac and
                        // requests the window to close once more.
                        Platform.runLater(() -> {
                            RecebimentoTEFController.fc.anchorThread.setVisible(false);
                            RecebimentoTEFController.ac = null;
                            Modulo.fecharJanela(iptValor.getScene());
                        });
                    }
                });
                FechamentoContaController.threadLoading.setName("Thread Recebimento!");
                FechamentoContaController.threadLoading.setDaemon(true);
                FechamentoContaController.threadLoading.start();
            }
        } else if (retorno instanceof RetornoPendente) {

            wm.warn("Atenção!!!", ((RetornoRecusado) retorno).getMotivo());
        } else if (retorno instanceof RetornoRecusado) {
            // A refused charge only shows its reason in a warning; no transaction or receipt is
            // saved.
            wm.warn("Atenção!!!", ((RetornoRecusado) retorno).getMotivo());
        }

    }

    /**
     * When the company works with rates per bandeira this returns zero. Otherwise the rate is
     * taken as a percentage and rounded down to two decimals before being subtracted. For example,
     * 150.37 at 1.99 gives a fee of 2.99 (from 2.992363) and a result of 147.38. Any exception,
     * such as a null rate, also returns zero.
     */
    public BigDecimal getValorSemTaxa(BigDecimal valorDocumento, Administradora_tipo at) {
        if (SessaoController.parametroEmpresaLogado.getTrabalha_taxa_por_bandeira()) {
            return BigDecimal.ZERO;
        }
        try {
            BigDecimal taxa = valorDocumento.multiply(at.getTaxa()).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
            return valorDocumento.subtract(taxa);
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }

    }

    /**
     * Reloads the administradora, bandeira, tipo and link rows by the ids stored in the chosen
     * transaction, then runs the same receipt thread as confirmar, passing tt in place of an
     * approval result. The stored amount is not checked against valorReceber, so any value at or
     * above it counts as "Completo".
     */
    public void usarTransacao(Transacao_tef tt) {

        administradora = SessaoController.defaultDao.administradoraService.getByID(tt.getId_administradora(), new Administradora());
        bandeira = SessaoController.defaultDao.bandeiraService.getByID(tt.getId_bandeira(), new Bandeira());
        at = SessaoController.defaultDao.administradoraTipoService.getByID(tt.getId_administradora_tipo(), new Administradora_tipo());
        ab = SessaoController.defaultDao.administradoraBandeiraService.getByID(tt.getId_administradora_bandeira(), new Administradora_bandeira());
        FechamentoContaController.threadLoading = new Thread(() -> {
            Platform.runLater(() -> {
                RecebimentoTEFController.fc.region.setVisible(false);
                Modulo.fecharJanela(iptValor.getScene());
                RecebimentoTEFController.fc.lblThread.setText("Recebendo Valores");
                RecebimentoTEFController.fc.anchorThread.setVisible(true);
            });
            try {
                if (tt.getValor().doubleValue() >= valorReceber.doubleValue()) {
                    RecebimentoTEFController.fc.Receber(mesa, pedido, forma, tt.getValor(), BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), at, null, new Adiantamento(), "Completo", tt, null);
                    if (ac == null) {
                        RecebimentoTEFController.fc.finalizarPedido();
                    }
                } else {
                    RecebimentoTEFController.fc.Receber(mesa, pedido, forma, tt.getValor(), BigDecimal.ZERO, "", "", SessaoController.defaultDao.clienteService.getByID(administradora.getId_cliente(), new Cliente()), bandeira, administradora, new Cheque(), at, null, new Adiantamento(), "Parcial", tt, null);

                }
                RecebimentoTEFController.fc.loadLabelsRecebimentos();
                Platform.runLater(() -> {
                    RecebimentoTEFController.fc.anchorThread.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());

                });

            } catch (Exception e) {
                e.printStackTrace();
                Platform.runLater(() -> {
                    RecebimentoTEFController.fc.anchorThread.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                });
            } finally {
                // Hides the overlay and closes the window after success or failure; unlike
                // confirmar, ac is not cleared here.
                Platform.runLater(() -> {
                    RecebimentoTEFController.fc.anchorThread.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                });
            }

        });
        FechamentoContaController.threadLoading.setDaemon(true);
        FechamentoContaController.threadLoading.start();

    }

    // Escapes a value for use inside a single-quoted SQL literal
    private static String escapeSql(String value) {
        // Doubles backslashes and single quotes so the text can sit inside a quoted SQL literal,
        // for example AB'C becomes AB''C. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Find-or-create chain keyed by the approval's acquirer and bandeira names. It ends with
     * administradora, at, bandeira and ab set for the caller. Each new row is inserted through
     * SessaoController.defaultDao and, when getDados_seguros is true, also through the matching
     * SqlMap on getSql2oHomologacao.
     */
    public void verificarConfiguracaoAdministradora(RetornoAprovado rep) {
        SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());
        SqlMap<Administradora> aaService = new SqlMap<>(new Administradora(), Conexao.getSql2oHomologacao());
        SqlMap<Administradora_bandeira> abbService = new SqlMap<>(new Administradora_bandeira(), Conexao.getSql2oHomologacao());
        SqlMap<Administradora_tipo> attService = new SqlMap<>(new Administradora_tipo(), Conexao.getSql2oHomologacao());
        SqlMap<Bandeira> bandeiraService = new SqlMap<>(new Bandeira(), Conexao.getSql2oHomologacao());
        administradora = new Administradora();
        // The administradora is matched by exact name, taking at most one row.
        administradora = SessaoController.defaultDao.administradoraService.getByIDCustomQuery("select * from administradora where nome = '" + escapeSql(rep.getAdiquirente()) + "' limit 1", administradora);
        if (administradora == null) {
            // The new administradora built below sets no id_conta_corrente, so that column is made
            // nullable in both the chef and mydata schemas first.
            SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE chef.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");
            SessaoController.defaultDao.clienteService.CustomMerge("ALTER TABLE mydata.administradora CHANGE COLUMN id_conta_corrente id_conta_corrente INT(10) NULL");

            Cliente clienteAdministradora = new Cliente();
            clienteAdministradora.setCartao(true);
            clienteAdministradora.setInativo(false);
            clienteAdministradora.setNome(rep.getAdiquirente());
            clienteAdministradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            clienteAdministradora = SessaoController.defaultDao.clienteService.insert(clienteAdministradora);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                clienteService.insert(clienteAdministradora);
            }
            administradora = new Administradora();
            administradora.setId_cliente(clienteAdministradora.getId_cliente());
            administradora.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            administradora.setNome(rep.getAdiquirente());
            Administradora a = SessaoController.defaultDao.administradoraService.insert(administradora);
            administradora = a;
            if (SessaoController.empresaLogada.getDados_seguros()) {
                aaService.insert(a);
            }
            // A new administradora gets two tipos: credit "C" with a 30 prazo and debit "D" with a
            // 3 prazo, both at zero rate.
            Administradora_tipo atCredito = new Administradora_tipo();
            atCredito.setId_administradora(administradora.getId_administradora());
            atCredito.setTipo("C");
            atCredito.setTaxa(BigDecimal.ZERO);
            atCredito.setPrazo(30);
            atCredito.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            Administradora_tipo atcr = SessaoController.defaultDao.administradoraTipoService.insert(atCredito);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                attService.insert(atCredito);
            }
            Administradora_tipo atDebito = new Administradora_tipo();
            atDebito.setId_administradora(administradora.getId_administradora());
            atDebito.setTipo("D");
            atDebito.setTaxa(BigDecimal.ZERO);
            atDebito.setPrazo(3);
            atDebito.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            Administradora_tipo atdr = SessaoController.defaultDao.administradoraTipoService.insert(atDebito);
            if (SessaoController.empresaLogada.getDados_seguros()) {
                attService.insert(atdr);
            }
            // The toggle picks which of the two new tipos becomes at and is linked to the bandeira
            // below.
            if (cbCreditoDebito.isSelected()) {
                at = atcr;
            } else {
                at = atdr;
            }
            bandeira = new Bandeira();
            // The bandeira is matched by exact name. If none exists, it is created and linked to
            // the administradora with the chosen tipo.
            bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + escapeSql(rep.getBandeira()) + "'", bandeira);
            if (bandeira == null) {
                bandeira = new Bandeira();
                bandeira.setNome(rep.getBandeira());
                bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    bandeiraService.insert(bandeira);
                }
                bandeira = band;
                Administradora_bandeira abb = new Administradora_bandeira();
                abb.setId_administradora(administradora.getId_administradora());
                abb.setId_bandeira(bandeira.getId_bandeira());
                abb.setId_administradora_tipo(at.getId_administradora_tipo());
                ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    abbService.insert(abb);
                }
            } else {
                // For an existing bandeira, the link row is looked up by administradora and
                // bandeira ids and inserted only when absent, so repeat payments do not duplicate
                // it.
                ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora = " + administradora.getId_administradora() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                if (ab == null) {
                    Administradora_bandeira abb = new Administradora_bandeira();
                    abb.setId_administradora(administradora.getId_administradora());
                    abb.setId_bandeira(bandeira.getId_bandeira());
                    abb.setId_administradora_tipo(at.getId_administradora_tipo());
                    ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        abbService.insert(ab);
                    }
                }
            }

        } else {
            bandeira = new Bandeira();
            bandeira = SessaoController.defaultDao.bandeiraService.getByIDCustomQuery("select * from bandeira where nome = '" + escapeSql(rep.getBandeira()) + "'", bandeira);
            // For a known administradora, the tipo is selected by its id and by "C" or "D"
            // according to the toggle, rather than being created.
            at = SessaoController.defaultDao.administradoraTipoService.getByIDCustomQuery("select * from administradora_tipo where id_administradora = " + administradora.getId_administradora() + "  and  tipo = '" + (cbCreditoDebito.isSelected() ? "C" : "D") + "'", new Administradora_tipo());
            if (bandeira == null) {
                bandeira = new Bandeira();
                bandeira.setNome(rep.getBandeira());
                bandeira.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                Bandeira band = SessaoController.defaultDao.bandeiraService.insert(bandeira);
                bandeira = band;
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    bandeiraService.insert(band);
                }
                Administradora_bandeira abb = new Administradora_bandeira();
                abb.setId_administradora(administradora.getId_administradora());
                abb.setId_bandeira(band.getId_bandeira());
                abb.setId_administradora_tipo(at.getId_administradora_tipo());
                ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    abbService.insert(ab);
                }
            } else {
                // Same lookup-then-insert of the administradora_bandeira link as in the
                // new-administradora branch.
                ab = SessaoController.defaultDao.administradoraBandeiraService.getByIDCustomQuery("select * from administradora_bandeira where id_administradora = " + administradora.getId_administradora() + " and id_bandeira = " + bandeira.getId_bandeira(), new Administradora_bandeira());
                if (ab == null) {
                    Administradora_bandeira abb = new Administradora_bandeira();
                    abb.setId_administradora(administradora.getId_administradora());
                    abb.setId_bandeira(bandeira.getId_bandeira());
                    abb.setId_administradora_tipo(at.getId_administradora_tipo());
                    ab = SessaoController.defaultDao.administradoraBandeiraService.insert(abb);
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        abbService.insert(ab);
                    }
                }
            }

        }

    }

    @FXML
    private void sair(ActionEvent event) {
        // Clears the in-progress receipt flag on FechamentoContaController, as the window close
        // handler does, before closing.
        if (CortesiaController.fechamentoContaController != null) {
            FechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(btnConfirmar.getScene().getWindow());
    }

}
