/*
 * A JavaFX controller for a window that records partial payments (advances) against an open order,
 * queues them, and then posts them all at once. The caller sets the static order, table and
 * closing-account controller before the view loads, because initialize() and calcularDiferencas()
 * use them at once. The user types an amount and picks a payment form; selecionaForma() opens a
 * window for that form, and adicionar() or adicionar(pr) adds a Pedido_recebimento to the static
 * recebimentos list, after which calcularDiferencas() refreshes the totals.
 * confirmarAdiantamento() saves each queued entry through fechamentoContaController.Receber as
 * "Parcial", prints receipts and closes the window.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_item;
import com.obdanix.ECF.model.Resultado;
import com.obdanix.components.RecebimentoItemComponentController;
import com.obdanix.controller.recebimento.AdministradoraCartaoController;
import com.obdanix.controller.recebimento.ChequeController;
import com.obdanix.controller.recebimento.ColaboradorController;
import com.obdanix.controller.recebimento.NotinhaController;
import com.obdanix.controller.recebimento.RecebimentoCreditoController;
import com.obdanix.controller.recebimento.RecebimentoTEFController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.view.AdiantamentoView;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class AdiantamentoController implements Initializable {

    /**
     * Static fields pass state between this window and the payment sub-windows, which read and
     * write them directly; they outlive any one window, so each open must reset what it depends
     * on.
     */
    public static RecebimentoItemComponentController recebimentoItemController;
    public static RecebimentoItemController RecebimentoItemController;
    public static AdiantamentoController adiantamentoService;
    public static Pedido pedido;
    public static Mesa mesa;
    /**
     * Queue of payments entered in this window but not yet posted; init() clears it on every open,
     * and confirmarAdiantamento() walks it to post and print each entry.
     */
    public static ObservableList<Pedido_recebimento> recebimentos = FXCollections.observableArrayList();
    /**
     * Payments counted by the recebido total in the text listener inside removerListeners() and
     * removeListerners(); nothing in this class adds to it.
     */
    public static ObservableList<Pedido_recebimento> recebidos = FXCollections.observableArrayList();
    public static FechamentoContaController fechamentoContaController;
    /**
     * Card, administrator, cheque, administrator type, receivable and TEF result objects; init()
     * replaces them with new empty instances, and adicionar() copies their ids and JSON into each
     * new entry.
     */
    public static Bandeira bandeira;
    public static Administradora administradora;
    public static Cheque cheque;
    public static Administradora_tipo at;
    public static Contas_receber cr;
    /**
     * When not null, adicionar() links the new entry to this receivable id.
     */
    public static Integer id_conta_receber;
    public static Resultado resultado;
    public static Adiantamento adiantamento;
    public static Cliente cliente;
    /**
     * Payment form used by abreJanelaNotinha() in place of the combo box value.
     */
    public static Forma_quitacao fqSelecionada;
    /**
     * Advance JSON that adicionar() attaches to the new entry; confirmarAdiantamento() later turns
     * it back into an Adiantamento and inserts it.
     */
    public static String adiantamentoJSON = null;
    public static List<Pedido_recebimento_item> pedidoRecebimentoItemList;
    @FXML
    public Region region;
    @FXML
    public TableView<Pedido_recebimento> tblAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, HBox> colValorAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFormaAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colClienteAdiantamentos;
    @FXML
    public TableColumn<Pedido_recebimento, Button> colAcaoAdiantamentos;
    @FXML
    public Label lblValorRestante;
    @FXML
    public Label lblTicketMedio;
    @FXML
    public Label lblNumeroPessoas;
    @FXML
    public TextField iptValorAdiantado;
    @FXML
    public ComboBox<Forma_quitacao> cbFormaRecebimento;
    @FXML
    public TextArea iptObservacao;
    @FXML
    public Label lblValorRecebido;
    @FXML
    public TextField iptNome;
    @FXML
    public Button btnAdd;
    @FXML
    public GridPane gridComands;
    @FXML
    public Label lblTotalPedido;
    @FXML
    public TableView<Pedido_recebimento> tblFeitos;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosValor;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosForma;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosCliente;
    @FXML
    public TableColumn<Pedido_recebimento, String> colFeitosData;
    @FXML
    public TextField iptValorEntregue;
    @FXML
    public TextField iptValorTroco;
    @FXML
    public TableColumn<Pedido_recebimento, Button> colButton2;
    @FXML
    private Button btnConfirarAdiantamento;
    @FXML
    private Button btnDigitarValor;
    /**
     * Last amount parsed from iptValorAdiantado; the text listener and selecionaForma() both write
     * it, and the cheque and credit windows receive it.
     */
    BigDecimal valor = new BigDecimal(BigInteger.ZERO);
    /**
     * Set by the first confirmation so that further clicks on the confirm button do nothing.
     */
    public Boolean isConfirmed = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Shows the overlay region on the closing-account window while this one is open; sair(),
        // the close request and confirmarAdiantamento() hide it again.
        fechamentoContaController.region.setVisible(true);
        SessaoController.adiantamentoController = this;
        init();
        // Deferred because the scene and window are not yet attached to the controls while
        // initialize() runs. Implicit exit is turned off so the application keeps running when
        // this window closes.
        Platform.runLater(() -> {
            Platform.setImplicitExit(false);
            // Closing with the window button hides the overlay and clears the item selection, just
            // as sair() does, but without its pending-entries check.
            iptNome.getScene().getWindow().setOnCloseRequest(event -> {
                fechamentoContaController.region.setVisible(false);
                SessaoController.pagamentoDeItens.clear();
            });
            // When items were picked for payment, the amount comes from them, so typing it and the
            // value dialog are disabled.
            if (SessaoController.pagamentoDeItens.size() > 0) {
                iptValorAdiantado.setDisable(true);
                btnDigitarValor.setDisable(true);
            } else {
                iptValorAdiantado.setDisable(false);
                btnDigitarValor.setDisable(false);
            }
        });
    }

    /**
     * Fills the advance and tendered amounts with the same value cut to two places without
     * rounding, e.g. 12.349 becomes "12.34". Change is set to zero because the tendered amount
     * equals the advance.
     */
    public void loadDatas(BigDecimal valor, String nome) {
        System.out.println("valor.toString()" + valor.toString());
        iptValorEntregue.setText(valor.setScale(2, RoundingMode.DOWN).toString());
        iptValorAdiantado.setText(valor.setScale(2, RoundingMode.DOWN).toString());
        iptValorTroco.setText(BigDecimal.ZERO.toString());

        iptNome.setText(nome);
    }

    /**
     * The view must be built before the masks are applied and before the listeners use the
     * controls. Clearing the queue and then calling calcularDiferencas() starts the totals from
     * the order alone.
     */
    public void init() {
        new AdiantamentoView(this);
        MaskFieldUtil.monetaryField(iptValorAdiantado);
        MaskFieldUtil.monetaryField(iptValorEntregue);
        MaskFieldUtil.monetaryField(iptValorTroco);

        recebimentos.clear();
        calcularDiferencas();
        // New empty payment objects, so an entry added without a sub-window carries the ids of
        // empty objects and no details from an earlier payment.
        bandeira = new Bandeira();
        administradora = new Administradora();
        cheque = new Cheque();
        at = new Administradora_tipo();
        cr = new Contas_receber();
        resultado = new Resultado();

        listeners();
        // Only the first sub-change is read: a change that adds rows enables the confirm button,
        // and a change that only removes rows disables it.
        tblAdiantamentos.getItems().addListener((ListChangeListener) (ListChangeListener.Change c) -> {
            if (c.next()) {
                btnConfirarAdiantamento.setDisable(!(c.getAddedSize() > 0));
            }
        });

    }

    /**
     * Unbinds the combo box and add-button disable properties bound in listeners(), so they can be
     * set directly afterwards.
     */
    public void removerListeners() {
        cbFormaRecebimento.disableProperty().unbind();
        iptValorAdiantado.textProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
                newValue = "0,00";
            }
            if (newValue.length() > 3) {
                // Limita o valor adiantado ao valor restante do pedido
                BigDecimal valorRestante = new BigDecimal(lblValorRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                if ((iptValorAdiantado.getText() != null && !iptValorAdiantado.getText().isEmpty()) && iptValorAdiantado.getText().length() > 0) {
                    valor = new BigDecimal(iptValorAdiantado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                }
                if (valor.doubleValue() > valorRestante.doubleValue()) {
                    String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
                    iptValorAdiantado.setText(valorRest);
                }
                BigDecimal valorRecebido = recebidos.stream()
                        .map(m -> m.getValor_recebido())
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                // Only table rows with status "Recebido" count here, like in calcularDiferencas().
                BigDecimal valorRecebidoPedido = tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map(m -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                lblValorRecebido.setText(OUtils.formataParaMoeda(valorRecebido.add(valor).add(valorRecebidoPedido)));
            }
        });
        btnAdd.disableProperty().unbind();

        iptValorAdiantado.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                iptValorEntregue.selectAll();
                iptValorAdiantado.requestFocus();
            }
        });

        iptValorEntregue.textProperty().removeListener((observable, oldValue, newValue) -> {
            if (!iptValorAdiantado.getText().isEmpty()) {
                // The change is tendered minus advance; both texts lose their dots before the
                // comma becomes a point, e.g. "50,00" minus "35,50" writes "14.50".
                BigDecimal valorAdiantar = new BigDecimal(iptValorAdiantado.getText().replace(".", "").replace(",", "."));
                if (newValue != null) {
                    BigDecimal valorEntregue = new BigDecimal(newValue.replace(".", "").replace(",", "."));
                    BigDecimal troco = valorEntregue.subtract(valorAdiantar);
                    iptValorTroco.setText(troco.toString());
                }
            }
        });

        iptValorEntregue.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (oldValue && !iptValorEntregue.getText().isEmpty()) {
                BigDecimal bd = OUtils.moneyToBigDecimal(iptValorEntregue);
                BigDecimal bd1 = OUtils.moneyToBigDecimal(iptValorAdiantado);
                // Compared as doubles: a tendered amount at least equal to the advance moves on to
                // the name field, otherwise the alert is shown and the tendered field is focused
                // and selected again.
                if (bd.doubleValue() >= bd1.doubleValue()) {
                    iptNome.requestFocus();
                } else {
                    Mensagem.mesagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!",
                            cbFormaRecebimento.getScene().getWindow());
                    iptValorEntregue.requestFocus();
                    iptValorEntregue.selectAll();
                }

            }
        });

        cbFormaRecebimento.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbFormaRecebimento.show();
            }
        });
    }

    /**
     * Registers the form rules: bindings that gate the combo box and add button, and listeners
     * that cap the amount, compute change and move focus.
     */
    public void listeners() {
        // No payment form can be chosen while the amount is empty.
        cbFormaRecebimento.disableProperty()
                .bind(Bindings.isEmpty(iptValorAdiantado.textProperty()));

        // Adding requires both an amount and a selected payment form.
        btnAdd.disableProperty()
                .bind(Bindings.isEmpty(iptValorAdiantado.textProperty())
                        .or(Bindings.isNull(cbFormaRecebimento.valueProperty())));
        iptValorAdiantado.textProperty()
                .addListener(
                        (observable, oldValue, newValue) -> {
                            // An empty text is treated as "0,00" before the length test.
                            if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
                                newValue = "0,00";
                            }
                            // Only texts of four or more characters, such as "1,00", are checked
                            // against the remaining balance.
                            if (newValue.length() > 3) {
                                try {
                                    // Limita o valor adiantado ao valor restante do pedido
                                    BigDecimal valorRestante = new BigDecimal(lblValorRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                                    if ((iptValorAdiantado.getText() != null && !iptValorAdiantado.getText().isEmpty()) && iptValorAdiantado.getText().length() > 0) {
                                        valor = new BigDecimal(iptValorAdiantado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                                    }
                                    if (valor.doubleValue() > valorRestante.doubleValue()) {
                                        String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
                                        // The cap is written later on the FX thread instead of
                                        // setting the text again from inside its own change
                                        // listener.
                                        Platform.runLater(() -> {
                                            iptValorAdiantado.setText(valorRest);
                                        });
                                    }
                                } catch (Exception e) {
                                    // A label or field that fails to parse is only printed, so the
                                    // amount stays as typed.
                                    e.printStackTrace();
                                }

                            }
                        }
                );

        iptValorAdiantado.focusedProperty()
                .addListener(
                        (observable, oldValue, newValue) -> {
                            // On gaining focus, the tendered text is selected and focus is
                            // requested again for the amount field.
                            if (newValue) {
                                iptValorEntregue.selectAll();
                                iptValorAdiantado.requestFocus();
                            }
                        }
                );

        iptValorEntregue.textProperty()
                .addListener(
                        (observable, oldValue, newValue) -> {
                            // Change is only computed once an advance amount exists; otherwise the
                            // change field keeps its old text.
                            if (!iptValorAdiantado.getText().isEmpty()) {
                                BigDecimal valorAdiantar = new BigDecimal(iptValorAdiantado.getText().replace(".", "").replace(",", "."));
                                if (newValue != null) {
                                    BigDecimal valorEntregue = new BigDecimal(newValue.replace(".", "").replace(",", "."));
                                    BigDecimal troco = valorEntregue.subtract(valorAdiantar);
                                    iptValorTroco.setText(troco.toString());
                                }
                            }
                        }
                );

        iptValorEntregue.focusedProperty()
                .addListener(
                        (observable, oldValue, newValue) -> {
                            // Runs on losing focus: oldValue is true only on the change from
                            // focused to unfocused.
                            if (oldValue && !iptValorEntregue.getText().isEmpty()) {
                                BigDecimal bd = OUtils.moneyToBigDecimal(iptValorEntregue);
                                BigDecimal bd1 = OUtils.moneyToBigDecimal(iptValorAdiantado);
                                if (bd.doubleValue() >= bd1.doubleValue()) {
                                    iptNome.requestFocus();
                                } else {
                                    Mensagem.mesagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!",
                                            cbFormaRecebimento.getScene().getWindow());
                                    iptValorEntregue.requestFocus();
                                    iptValorEntregue.selectAll();
                                }

                            }
                        }
                );

        cbFormaRecebimento.focusedProperty()
                .addListener(
                        (observable, oldValue, newValue) -> {
                            // Opens the combo box list as soon as it gets focus, so a form can be
                            // picked from the keyboard.
                            if (newValue) {
                                cbFormaRecebimento.show();
                            }
                        }
                );

    }

    @FXML
    private void limparDados(ActionEvent event) {
        iptValorAdiantado.setText("");
        cbFormaRecebimento.getSelectionModel().select(null);
        iptNome.setText("");
        iptObservacao.setText("");
        iptValorAdiantado.requestFocus();
    }

    /**
     * Like limparDados() but keeps the typed amount.
     */
    public void limpar() {
        cbFormaRecebimento.getSelectionModel().select(null);
        iptNome.setText("");
        iptObservacao.setText("");
        iptValorAdiantado.requestFocus();
    }

    @FXML
    private void selecionaForma(ActionEvent event) {
        selecionaForma();
    }

    /**
     * Checks the amount, then opens the window for the chosen payment form. Each branch sets the
     * target controller's static fields before opening its window; that window later adds its
     * entry through adicionar() or adicionar(pr).
     */
    public void selecionaForma() {
        // Clearing the selection elsewhere in this class fires this handler again with no value,
        // which returns here.
        if (cbFormaRecebimento.getValue() == null) {
            return;
        }
        valor = OUtils.moneyToBigDecimal(iptValorAdiantado);
        // A zero or negative amount is refused: the field is reset to "0,01" and the selection is
        // cleared, so the user must pick the form again.
        if (valor.doubleValue() <= 0) {
            Mensagem.mesagemAlerta("O Valor Recebido tem que ser maior do que 0", iptNome.getScene().getWindow());
            iptValorAdiantado.setText("0,01");
            iptValorAdiantado.requestFocus();
            cbFormaRecebimento.getSelectionModel().select(null);
            return;
        }
        Forma_quitacao formaSelecionada = cbFormaRecebimento.getValue();

        switch (formaSelecionada.getForma()) {
            case "CC":
            case "CD":
                // The TEF window is used only if a TEF session exists, the system type is
                // "Produção", the network answers and the TEF ini marks it active; otherwise the
                // card administrator window is used to enter the card details by hand.
                if (SessaoController.tef != null
                        && SessaoController.tipoSistema.equals("Produção")
                        && OUtils.netIsAvailable() && SessaoController.iniTef.get("Configuracao", "ativo", Boolean.class)) {
                    RecebimentoTEFController.ac = this;
                    RecebimentoTEFController.fc = fechamentoContaController;
                    RecebimentoTEFController.forma = formaSelecionada;
                    RecebimentoTEFController.pedido = pedido;
                    RecebimentoTEFController.mesa = mesa;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoTefFXML.fxml"), iptValorAdiantado.getScene().getWindow());
                } else {
                    AdministradoraCartaoController.forma = formaSelecionada;
                    AdministradoraCartaoController.mesa = mesa;
                    AdministradoraCartaoController.pedido = pedido;
                    AdministradoraCartaoController.adiantamentoController = this;
                    AdministradoraCartaoController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/AdministradoraCartaoFXML.fxml"), iptNome.getScene().getWindow());
                }
                break;
            case "CH":
                ChequeController.pedido = pedido;
                ChequeController.valor = valor;
                ChequeController.valorPedido = valor;
                ChequeController.forma = formaSelecionada;
                ChequeController.adiantamentoController = this;
                // The order's client is looked up by id; if it is named "CONSUMIDOR FINAL", a
                // client window opens first in mode "2" with the closing state set to "2", instead
                // of going straight to the cheque window.
                if (SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()).getNome().equals("CONSUMIDOR FINAL")) {
                    fechamentoContaController.situacao = "2";
                    ClienteController.type = "2";
                    ClienteController.adiantamentoController = this;
                    ClienteController.fechamentoContaController = fechamentoContaController;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ClienteFXML.fxml"), iptNome.getScene().getWindow());
                } else {
                    ChequeController.adiantamentoController = this;
                    Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ChequeFXML.fxml"), iptNome.getScene().getWindow());
                }
                break;
            case "N":
                NotinhaController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                NotinhaController.adiantamentoController = this;
                NotinhaController.forma = formaSelecionada;
                NotinhaController.setPedido(pedido);
                NotinhaController.fechamentoContaController = fechamentoContaController;
                // After the window opens, the client-selected flag and the combo box are reset so
                // the next payment starts clean.
                Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), iptNome.getScene().getWindow(), null);
                SessaoController.isSelectedCliente = false;
                cbFormaRecebimento.getSelectionModel().select(null);
                break;
            case "V":
                ColaboradorController.adiantamentoController = this;
                ColaboradorController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                ColaboradorController.forma = formaSelecionada;
                ColaboradorController.pedido = pedido;
                ColaboradorController.mesa = mesa;
                ColaboradorController.fechamentoContaController = fechamentoContaController;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/ValesProdutosColaboradoresFXML.fxml"), iptNome.getScene().getWindow());
                break;
            case "CR":
                RecebimentoCreditoController.adiantamentoController = this;
                RecebimentoCreditoController.pedido = pedido;
                RecebimentoCreditoController.mesa = mesa;
                RecebimentoCreditoController.valor = valor;
                RecebimentoCreditoController.forma_quitacao = formaSelecionada;
                Modulo.novaJanelaAnchor(getClass().getResource("/fxml/RecebimentoCreditoFXML.fxml"), iptNome.getScene().getWindow());
                break;
            // This code and any unknown code do nothing.
            case "D":
                break;
            default:
                break;
        }

    }

    /**
     * Opens the notinha window with the amount and the form held in fqSelecionada rather than the
     * combo box value.
     */
    public void abreJanelaNotinha() {
        NotinhaController.valor = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
        NotinhaController.adiantamentoController = this;
        NotinhaController.forma = fqSelecionada;
        NotinhaController.setPedido(pedido);
        Modulo.novaJanelaAnchor(getClass().getResource("/fxml/NotinhaFXML.fxml"), iptNome.getScene().getWindow(), null);
    }

    /**
     * Opens the notinha window again with the client just chosen.
     */
    public void carregarDadosParaCliente(Cliente cliente) {
        NotinhaController.adiantamentoController = this;
        NotinhaController.cliente = cliente;
        Modulo.novaJanelaAnchorTransparent(getClass().getResource("/fxml/NotinhaFXML.fxml"), lblNumeroPessoas.getScene().getWindow(), null);
    }

    @FXML
    public void adicionar(ActionEvent event) {
        adicionar();
    }

    /**
     * Adds a payment built from the form fields. The new amount may not, on its own or added to
     * the pending rows, the rows already done, or both, exceed the order total. Example: total
     * 100, pending 40, done 30, new 40 gives 110, so an alert is shown and nothing is added.
     */
    public void adicionar() {

        BigDecimal valorInformado = new BigDecimal(iptValorAdiantado.getText().replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
        BigDecimal valorRecebido = tblAdiantamentos.getItems().stream()
                .map(m -> m.getValor_recebido())
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Done rows count here unless their status is "Devolvido", in either case.
        BigDecimal valorJaRecebido = tblFeitos.getItems().stream()
                .filter(c -> !c.getStatus().equalsIgnoreCase("Devolvido"))
                .map(m -> m.getValor_recebido())
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal valorPedido = pedido.getTotal_pedido();
        if ((valorInformado.doubleValue() > valorPedido.doubleValue())
                || (valorRecebido.add(valorInformado).doubleValue() > valorPedido.doubleValue())
                || (valorInformado.add(valorJaRecebido).doubleValue() > valorPedido.doubleValue())
                || (valorJaRecebido.add(valorRecebido).add(valorInformado).doubleValue() > valorPedido.doubleValue())) {
            MetreMessage.dialogAlert("Não pode receber um valor maior que o pedido!", iptNome, null);
        } else {
            // The receivable is serialized only when one was filled with a client; otherwise the
            // entry has no receivable JSON.
            String jsonCr = null;
            if (cr != null && cr.getId_cliente() != null) {
                jsonCr = OUtils.gson.toJson(cr);
            }
            
            
            // The card, administrator and administrator-type ids and the cheque and TEF result
            // JSON come from the shared static objects, filled by the sub-window if one was used.
            Pedido_recebimento pr = new Pedido_recebimento(pedido.getId_pedido(),
                    new Date(),
                    valorInformado,
                    iptNome.getText(),
                    iptObservacao.getText(),
                    cbFormaRecebimento.getValue().getId_forma_quitacao(),
                    bandeira.getId_bandeira(),
                    administradora.getId_administradora(),
                    null,
                    SessaoController.empresaLogada.getId_empresa(),
                    at.getId_administradora_tipo(),
                    null,
                    pedido.getId_cliente(),
                    jsonCr, 
                    OUtils.gson.toJson(cheque), 
                    OUtils.gson.toJson(resultado));
            
            if(id_conta_receber != null){
                pr.setId_contas_receber(id_conta_receber);
            }
            if(cr != null && cr.getId_cliente() != null){
                pr.setNome_cliente(SessaoController.defaultDao.clienteService.CustomQueryString("select nome from cliente where id_cliente = " + cr.getId_cliente()));
                // With a receivable, the client name is looked up by id and the receivable's due
                // date, as formatted text, is stored in the nsu_tef field.
                pr.setNsu_tef(OUtils.formataData(cr.getDt_vencimento()));
            }
            if (adiantamentoJSON != null) {
                pr.setAdiantamento_json(adiantamentoJSON);
            }
            recebimentos.add(pr);
            calcularDiferencas();
            cbFormaRecebimento.getSelectionModel().select(null);

            try {
                iptNome.setText("");
                iptObservacao.setText("");
                // The amount field is filled with the new remaining balance, without "R$ ", ready
                // for the next payment.
                iptValorAdiantado.setText(lblValorRestante.getText().replace("R$ ", ""));
                iptNome.setText("");
                iptObservacao.setText("");
            } catch (Exception e) {
                LogUtils.info("Erro ao tentar limpar os campos! ");
                LogUtils.error(e);
            }

            iptValorAdiantado.requestFocus();
        }

    }

    /**
     * Adds an entry already built by a sub-window. Unlike adicionar(), the amount field is left
     * empty instead of prefilled.
     */
    public void adicionar(Pedido_recebimento pr) {
        recebimentos.add(pr);
        calcularDiferencas();
        try {
            iptValorAdiantado.setText("");
        } catch (Exception e) {
            LogUtils.info("Erro ao adicionar pedido recebimento!");
            LogUtils.error(e);
        }
        cbFormaRecebimento.getSelectionModel().select(null);
        iptNome.setText("");
        iptObservacao.setText("");
        iptValorAdiantado.requestFocus();
    }

    /**
     * Recomputes the labels: received is the sum of the pending rows plus the done rows with
     * status "Recebido", and remaining is the order total minus that. Example: total 100, pending
     * 30, done 20 gives received 50 and remaining 50.
     */
    public void calcularDiferencas() {
        BigDecimal valorAdiantado = new BigDecimal(BigInteger.ZERO);
        for (Pedido_recebimento pr : recebimentos) {
            valorAdiantado = valorAdiantado.add(pr.getValor_recebido());
        }
        lblTotalPedido.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));

        // This first check reads the remaining label from before the update; the check after the
        // new text is set is the one that decides.
        if (lblValorRestante.getText().equals("R$ 0,00")) {
            gridComands.setDisable(true);
        } else {
            gridComands.setDisable(false);
        }
        BigDecimal valorRecebido = tblAdiantamentos.getItems().stream().map(m -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        BigDecimal valorRecebidoFeitos = tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map(m -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        lblValorRecebido.setText(OUtils.formataParaMoeda(valorRecebido.add(valorRecebidoFeitos)));
        lblValorRestante.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido().subtract(valorRecebido.add(valorRecebidoFeitos))));

        // When nothing is left to receive, the command grid is disabled so no more payments can be
        // entered.
        if (lblValorRestante.getText().equals("R$ 0,00")) {
            gridComands.setDisable(true);
        } else {
            gridComands.setDisable(false);
        }

    }

    @FXML
    private void sair(ActionEvent event) {
        // Pending entries must be removed or confirmed before the window can be left.
        if (tblAdiantamentos.getItems().size() > 0) {
            MetreMessage.dialogAlert("Exclua os recebimentos ou confirme o recebimento!", null, null);
            return;
        }

        removeListerners();
        fechamentoContaController.region.setVisible(false);
        SessaoController.pagamentoDeItens.clear();
        Modulo.fecharJanela(iptNome.getScene());
    }

    @FXML
    private void confirmarAdiantamento(ActionEvent event) {
        if (isConfirmed) {
            return;
        }
        isConfirmed = true;
        // Any open item-payment window is closed first and dropped.
        if (RecebimentoItemController != null) {
            RecebimentoItemController.sair(new ActionEvent());
            RecebimentoItemController = null;
        }

        NotinhaController nc = new NotinhaController();
        NotinhaController.fechamentoContaController = fechamentoContaController; 
        // Deferred, so it runs after this handler returns and the saving loop below has finished;
        // by then each entry has the receivable id set during saving, and the promissory note can
        // be loaded and printed.
        Platform.runLater(() -> {
            
            for (Pedido_recebimento pr : recebimentos) {
                imprimeRelatorioAdiantamento(pr);
                if (pr.getId_contas_receber() != null) {
                    Contas_receber crr = SessaoController.defaultDao.contasReceberService.getByID(pr.getId_contas_receber(), cr);
                    nc.imprimirPromissoria(crr, pedido);
                }
            }
            
        });
        for (Pedido_recebimento pr : recebimentos) {
            System.out.println("Adiantamento5: " + pr.getAdiantamento_json());
            Adiantamento ad = null;
            if (pr.getAdiantamento_json() != null) {
                // The stored advance JSON is inserted, and the saved Adiantamento is passed on to
                // Receber.
                ad = OUtils.gson.fromJson(pr.getAdiantamento_json(), Adiantamento.class);
                ad = SessaoController.defaultDao.adiantamentoService.insert(ad);
            }
            // Reset for each entry so that a receivable id from an earlier entry is not carried
            // into this one.
            FechamentoContaController.id_contas_receber = null;
            Contas_receber cr = null;
            if (pr.getContas_receber_json() != null) {
                Contas_receber crr = new Gson().fromJson(pr.getContas_receber_json(), Contas_receber.class);
                // A receivable with no id is inserted first; its new id replaces the JSON on the
                // entry, and the entry is merged so the stored row matches.
                if (crr.getId_contas_receber() == null) {
                    cr = SessaoController.defaultDao.contasReceberService.insert(crr);
                    pr.setId_contas_receber(cr.getId_contas_receber());
                    pr.setContas_receber_json(null);
                    FechamentoContaController.id_contas_receber = cr.getId_contas_receber();
                    SessaoController.defaultDao.pedidoRecebimentoService.merge(pr);
                }
            }
            if (pr.getId_contas_receber() != null) {
                FechamentoContaController.id_contas_receber = pr.getId_contas_receber();
            }

            // Posts the entry as a "Parcial" receipt on the order, loading the form, client, card,
            // administrator and administrator type by their ids and rebuilding the cheque from its
            // JSON.
            fechamentoContaController.Receber(
                    mesa,
                    pedido,
                    SessaoController.defaultDao.formasQuitacaoService.getByID(pr.getId_forma_quitacao(), new Forma_quitacao()),
                    pr.getValor_recebido(),
                    BigDecimal.ZERO,
                    pr.getObservacao(),
                    pr.getNome_cliente(),
                    SessaoController.defaultDao.clienteService.getByID(pr.getId_cliente(), new Cliente()),
                    SessaoController.defaultDao.bandeiraService.getByID(pr.getId_bandeira(), new Bandeira()),
                    SessaoController.defaultDao.administradoraService.getByID(pr.getId_administradora(), new Administradora()),
                    OUtils.gson.fromJson(pr.getCheque_json(), Cheque.class),
                    SessaoController.defaultDao.administradoraTipoService.getByID(pr.getId_administradora_tipo(), new Administradora_tipo()),
                    cr,
                    ad,
                    "Parcial",
                    null,
                    null);

        }

        // After all entries are posted, a release receipt for the order is printed and this window
        // closes.
        RelatorioUtil.emitirComprovanteLiberacao(pedido);
        Modulo.fecharJanela(iptNome.getScene());
        fechamentoContaController.region.setVisible(false);
        removeListerners();
        btnConfirarAdiantamento.setDisable(false);
    }

    @FXML
    private void confirmarForma(KeyEvent event) {
        // Enter opens the form list; Tab moves on to the name field.
        if (event.getCode() == KeyCode.ENTER) {
            cbFormaRecebimento.show();
        } else if (event.getCode() == KeyCode.TAB) {
            iptNome.requestFocus();
        }
    }

    private void toObservacao(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            iptObservacao.requestFocus();
        }
    }

    @FXML
    private void confirmarAdicao(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            adicionar();
        }
    }

    @FXML
    private void abreDialogValor(ActionEvent event) {
        // Asks for the amount in a money dialog and writes it formatted as currency into the
        // amount field.
        BigDecimal valor = Mensagem.mensagemInformacaoMoney("Informe o valor!", iptNome.getScene());
        iptValorAdiantado.setText(OUtils.formataParaMoeda(valor));
    }

    @FXML
    private void selecionarValorEntregue(MouseEvent event) {
        iptValorEntregue.selectAll();
    }

    /**
     * On Enter, compares tendered with advance; in both cases focus moves to the name field, but a
     * smaller tendered amount first shows an alert.
     */
    @FXML
    private void SelecionarValor(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER && iptValorEntregue.getText() != null) {
            BigDecimal bd = OUtils.moneyToBigDecimal(iptValorEntregue);
            BigDecimal bd1 = OUtils.moneyToBigDecimal(iptValorAdiantado);
            if (bd.doubleValue() >= bd1.doubleValue()) {
                Platform.runLater(() -> {
                    iptNome.requestFocus();
                });
            } else {
                Mensagem.mensagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!");
                Platform.runLater(() -> {
                    iptNome.requestFocus();
                });
            }

        }
    }

    @FXML
    private void toEntregue(KeyEvent event) throws InterruptedException {
        // Enter or Tab copies the advance into the tendered field and focuses it; the select-all
        // is deferred until after the focus change.
        if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.TAB) {
            iptValorEntregue.setText(iptValorAdiantado.getText());
            iptValorEntregue.requestFocus();
            Platform.runLater(() -> iptValorEntregue.selectAll());

        }
    }

    /**
     * Unbinds the add button's disable property, which listeners() bound.
     */
    public void removeListerners() {
        iptValorAdiantado.textProperty()
                .removeListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                    if (newValue.isEmpty() || newValue == null || newValue.equals("")) {
                        newValue = "0,00";
                    }
                    if (newValue.length() > 3) {
                        // Limita o valor adiantado ao valor restante do pedido
                        BigDecimal valorRestante = new BigDecimal(lblValorRestante.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                        if ((iptValorAdiantado.getText() != null && !iptValorAdiantado.getText().isEmpty()) && iptValorAdiantado.getText().length() > 0) {
                            valor = new BigDecimal(iptValorAdiantado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", "."));
                        }
                        if (valor.doubleValue() > valorRestante.doubleValue()) {
                            String valorRest = valorRestante.toString().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "").replace(",", ".");
                            iptValorAdiantado.setText(valorRest);
                        }
                        BigDecimal valorRecebido = recebidos.stream()
                                .map(m -> m.getValor_recebido())
                                .reduce(BigDecimal.ZERO, BigDecimal::add);
                        BigDecimal valorRecebidoPedido = tblFeitos.getItems().stream().filter(p -> p.getStatus().equals("Recebido")).map(m -> m.getValor_recebido()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                        lblValorRecebido.setText(OUtils.formataParaMoeda(valorRecebido.add(valor).add(valorRecebidoPedido)));

                    }
                }
                );
        btnAdd.disableProperty().unbind();

        iptValorAdiantado.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                iptValorEntregue.selectAll();
                iptValorAdiantado.requestFocus();
            }
        });

        iptValorEntregue.textProperty().removeListener((observable, oldValue, newValue) -> {
            if (!iptValorAdiantado.getText().isEmpty()) {
                BigDecimal valorAdiantar = new BigDecimal(iptValorAdiantado.getText().replace(".", "").replace(",", "."));
                if (newValue != null) {
                    BigDecimal valorEntregue = new BigDecimal(newValue.replace(".", "").replace(",", "."));
                    BigDecimal troco = valorEntregue.subtract(valorAdiantar);
                    iptValorTroco.setText(troco.toString());
                }
            }
        });

        iptValorEntregue.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (oldValue && !iptValorEntregue.getText().isEmpty()) {
                BigDecimal bd = OUtils.moneyToBigDecimal(iptValorEntregue);
                BigDecimal bd1 = OUtils.moneyToBigDecimal(iptValorAdiantado);
                if (bd.doubleValue() >= bd1.doubleValue()) {
                    iptNome.requestFocus();
                } else {
                    Mensagem.mesagemAlerta("O Valor Entregue Não Pode Ser Menor do Que o Valor Adiantado!",
                            cbFormaRecebimento.getScene().getWindow());
                    iptValorEntregue.requestFocus();
                    iptValorEntregue.selectAll();
                }

            }
        });

        cbFormaRecebimento.focusedProperty().removeListener((observable, oldValue, newValue) -> {
            if (newValue) {
                cbFormaRecebimento.show();
            }
        });

    }

    /**
     * Prints an advance receipt for one entry on the default printer, using the client name,
     * receipt date and time, money amount, and the table number found from the entry's order.
     */
    private void imprimeRelatorioAdiantamento(Pedido_recebimento pr) {
        try {
            Map parametros = new HashMap<>();
            parametros.put("nome", pr.getNome_cliente());
            parametros.put("dataHora",  Util.getDataHora(pr.getDt_recebimento()));
            parametros.put("valor", OUtils.formatToMoney(pr.getValor_recebido()));
            parametros.put("conta", SessaoController.defaultDao.mesaService.CustomQueryString("select numero_mesa from mesa m where m.id_empresa = "
                    + SessaoController.empresaLogada.getId_empresa()
                    + " and m.id_mesa = (select id_mesa from pedido where id_pedido = "
                    + pr.getId_pedido() + ")"));
            RelatorioUtil.imprimirDestino(parametros, SessaoController.impressoraPadrao.getImpressora(), "COMPROVANTE_ADIANTAMENTO");
        } catch (FileNotFoundException e) {
            System.err.println("COMPROVANTE_ADIANTAMENTO não se encontra na pasta de comprovantes!");
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }

}
