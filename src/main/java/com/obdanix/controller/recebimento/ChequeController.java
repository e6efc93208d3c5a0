/*
 * Drives a JavaFX dialog that collects cheque details, builds a Cheque and passes it either to an
 * advance-payment screen or to the account-closing screen. The opener sets the static controller
 * references, valor and valorPedido before the FXML loads, because initialize reads them right
 * away. initialize loads the current order and client, fills and limits the fields, and caps the
 * typed amount at the owed balance. confirmar closes the dialog and builds the cheque with
 * getData. It then calls adicionar on the advance controller, or starts a daemon thread that calls
 * Receber as "Completo" or "Parcial".
 */
package com.obdanix.controller.recebimento;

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
import com.obdanix.controller.AdiantamentoController;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.DataUtil;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class ChequeController implements Initializable {

    /**
     * Set by the screen that opens this dialog; whichever one is non-null decides the path
     * cancelar and confirmar take. Being static, they keep their values between openings unless
     * cancelar or the advance branch of confirmar clears them.
     */
    public static FechamentoContaController fechamentoContaController;
    public static AdiantamentoController adiantamentoController;
    public static Forma_quitacao forma;
    public static Pedido pedido;
    private Cliente cliente;
    /**
     * Amount shown in iptValorInformado and rewritten by its listener; it must be non-null before
     * initialize, which calls valor.toString().
     */
    public static BigDecimal valor;
    /**
     * Balance still owed, used as the cap for the typed amount; initialize recomputes it whenever
     * no advance controller is set.
     */
    public static BigDecimal valorPedido;
    public ObservableList<String> gerar = FXCollections.observableArrayList();

    @FXML
    private TextField iptEmitente;
    @FXML
    private TextField iptCheque;
    @FXML
    private TextField iptCPFCNPJ;
    @FXML
    private TextField iptBanco;
    @FXML
    private TextField iptNumConta;
    @FXML
    private TextField iptFone;
    @FXML
    private DatePicker iptDataPrevista;
    @FXML
    private Button btnConfirmar;
    @FXML
    private TextField iptValorReceber;
    @FXML
    private TextField iptValorInformado;
    @FXML
    private ComboBox<String> comboGerar;
    @FXML
    private TextField iptValorGerado;
    @FXML
    private TextField iptAgencia;
    /**
     * Excess of the cheque over valorPedido; it is only assigned when the cheque exceeds the
     * balance, otherwise left as it was, yet it is passed to Receber in both branches.
     */
    static BigDecimal troco = new BigDecimal(BigInteger.ZERO);

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        gerar.addAll("Crédito", "Troco");
        comboGerar.setItems(gerar);

        // Falls back to loading the order whose id the current table holds as its current order.
        if (SessaoController.pedidoCorrente == null) {
            SessaoController.pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(SessaoController.mesaCorrente.getPedido_corrente(), new Pedido());
        }

        pedido = SessaoController.pedidoCorrente;

        // In the closing flow the payment form comes from the closing screen, and the field first
        // shows the balance the caller supplied.
        if (fechamentoContaController != null) {
            forma = fechamentoContaController.forma;
            iptValorReceber.setText(OUtils.formataParaMoeda(valorPedido));
        }

        // Without an advance controller the balance is recomputed and overwrites the text above,
        // e.g. total 120.00 minus received 50.00 gives 70.00.
        if (adiantamentoController == null) {
            valorPedido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
            iptValorReceber.setText(OUtils.formataParaMoeda(valorPedido));
        }

        // Length caps per field; the CPF/CNPJ limit of 18 fits a punctuated CNPJ.
        MaskFieldUtil.maxField(iptEmitente, 150);
        MaskFieldUtil.maxField(iptCheque, 100);
        MaskFieldUtil.maxField(iptCPFCNPJ, 18);
        MaskFieldUtil.maxField(iptBanco, 50);
        MaskFieldUtil.maxField(iptNumConta, 50);
        MaskFieldUtil.maxField(iptFone, 20);
        MaskFieldUtil.monetaryField(iptValorInformado);
        iptValorInformado.setText(valor.toString());

        pedido = SessaoController.pedidoCorrente;
        // The emitter defaults to the order's client name but stays editable.
        cliente = SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
        iptEmitente.setText(cliente.getNome());

        MaskFieldUtil.foneField(iptFone);

        // Confirm stays disabled until every listed text field is non-empty and a forecast date is
        // picked; the amount field is not part of this check.
        btnConfirmar.disableProperty().bind(
                Bindings.isEmpty(
                        iptEmitente.textProperty()
                ).or(Bindings.isEmpty(
                        iptBanco.textProperty()
                )).or(Bindings.isEmpty(
                        iptCPFCNPJ.textProperty()
                )).or(Bindings.isEmpty(
                        iptCheque.textProperty()
                )).or(Bindings.isNull(
                        iptDataPrevista.valueProperty()
                )).or(Bindings.isEmpty(
                        iptFone.textProperty()
                )).or(Bindings.isEmpty(
                        iptAgencia.textProperty()
                )).or(Bindings.isEmpty(
                        iptNumConta.textProperty()
                ))
        );

        // Deferred so the selection is applied after the dialog is shown and focused.
        Platform.runLater(iptValorInformado::selectAll);
        // The cheque may not exceed the amount still owed on the order
        iptValorInformado.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            // Typed "80,50" becomes 80.50; if it exceeds a balance of 70.00, the text is reset to
            // 70.00, which fires this listener again with an allowed value.
            newValue = newValue.trim();

            if (newValue.length() > 0) {
                valor = new BigDecimal(newValue.replace(",", "."));
            } else {
                valor = new BigDecimal(BigInteger.ZERO);
            }
            if (valor.doubleValue() > valorPedido.doubleValue()) {
                iptValorInformado.setText(valorPedido.toString());
                Mensagem.mesagemAlerta("Pode-se receber cheque somente no valor do pedido ou menor!", iptAgencia.getScene().getWindow());
            } else {
                // Within the cap no change can arise, so the change-type combo and generated-value
                // field are disabled and cleared.
                iptValorGerado.setDisable(true);
                comboGerar.setDisable(true);
                iptValorGerado.setText("");
            }
        });

        // Deferred because the scene has no window yet during initialize; closing the window with
        // the title bar must also clear the closing screen's in-progress flag.
        Platform.runLater(() -> {
            Stage stage = (Stage) iptAgencia.getScene().getWindow();
            stage.setOnCloseRequest(event -> {
                System.out.println("REQUERIU O FECHAMENTO");
                if (fechamentoContaController != null) {
                    fechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });
    }

    @FXML
    private void cancelar(ActionEvent event) {
        // In the advance flow the advance form is cleared and both static references are dropped,
        // so a later opening does not reuse them.
        if (adiantamentoController != null) {
            adiantamentoController.limpar();
            adiantamentoController = null;
            fechamentoContaController = null;
        }
        if (fechamentoContaController != null) {
            fechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(iptBanco.getScene());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // The cheque is handed to the advance screen, which records it through adicionar; clearing
        // the reference makes the next opening follow the closing path.
        if (adiantamentoController != null) {
            Modulo.fecharJanela(btnConfirmar.getScene());
            Cheque cheque = getData();
            adiantamentoController.cheque = cheque;
            adiantamentoController.adicionar();
            Modulo.fecharJanela(iptBanco.getScene());
            adiantamentoController = null;
        } else {
            Modulo.fecharJanela(btnConfirmar.getScene());
            Cheque cheque = getData();

            // Example: a 100.00 cheque against 70.00 owed gives troco 30.00, labelled as change or
            // credit from the combo choice.
            if (cheque.getValor().doubleValue() > valorPedido.doubleValue()) {
                troco = cheque.getValor().subtract(valorPedido);

                if (comboGerar.getValue().equals("Troco")) {
                    cheque.setCredito_troco("Troco");
                } else {
                    cheque.setCredito_troco("Crédito");
                }

            } else {
                cheque.setCredito_troco("");
            }

            // Falls back to the session payment form whose code is "CH"; get() throws if no such
            // form exists.
            if (forma == null) {
                forma = SessaoController.formas.stream().filter(f -> f.getForma().equals("CH")).findFirst().get();
            }

            // A cheque covering the remaining balance completes the order; otherwise it is a partial payment
            if (cheque.getValor().doubleValue() >= pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).doubleValue()) {
                // Receiving runs on a daemon thread; UI changes go through Platform.runLater.
                // Receber is called as "Completo", then the order is finalized and the current
                // table cleared.
                fechamentoContaController.threadLoading = new Thread(() -> {
                    Platform.runLater(() -> {
                        fechamentoContaController.region.setVisible(false);
                        Modulo.fecharJanela(iptAgencia.getScene());
                        fechamentoContaController.lblThread.setText("Recebendo Valores");
                        fechamentoContaController.anchorThread.setVisible(true);
                    });
                    try {
                        fechamentoContaController.Receber(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()), pedido, forma, cheque.getValor(),
                                troco, "", "", cliente, new Bandeira(),
                                new Administradora(), cheque, new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Completo", null, null);

                        fechamentoContaController.finalizarPedido();

                        SessaoController.mesaCorrente = null;

                        Platform.runLater(() -> fechamentoContaController.region.setVisible(false));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> fechamentoContaController.region.setVisible(false));
                    } finally {
                        // Hides the overlay region whether receiving succeeded or threw.
                        Platform.runLater(() -> fechamentoContaController.region.setVisible(false));
                    }
                });

                fechamentoContaController.threadLoading.setDaemon(true);
                fechamentoContaController.threadLoading.start();

            } else {
                // Same receiving sequence marked "Parcial"; the order is not finalized and the
                // current table stays set.
                fechamentoContaController.threadLoading = new Thread(() -> {
                    Platform.runLater(() -> {
                        fechamentoContaController.region.setVisible(false);
                        Modulo.fecharJanela(iptAgencia.getScene());
                        fechamentoContaController.lblThread.setText("Recebendo Valores");
                        fechamentoContaController.anchorThread.setVisible(true);
                    });
                    try {
                        fechamentoContaController.Receber(SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa()), pedido, forma, cheque.getValor(),
                                troco, "", "", cliente, new Bandeira(),
                                new Administradora(), cheque, new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Parcial", null, null);

                        Platform.runLater(() -> fechamentoContaController.region.setVisible(false));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> fechamentoContaController.region.setVisible(false));
                    } finally {
                        Platform.runLater(() -> fechamentoContaController.region.setVisible(false));
                    }
                });

                fechamentoContaController.threadLoading.setDaemon(true);
                fechamentoContaController.threadLoading.start();
            }
        }
    }

    /**
     * Builds a new Cheque from the form fields, the loaded client and the logged-in company; it is
     * called after the dialog is closed, while the fields still hold their values.
     */
    public Cheque getData() {
        Cheque cheque = new Cheque();
        cheque.setId_cliente(cliente.getId_cliente());
        cheque.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        cheque.setNum_cheque(iptCheque.getText());
        cheque.setNome_cliente(cliente.getNome());
        // Strip the currency mask and convert the decimal comma to a point
        BigDecimal valorInformado = new BigDecimal(iptValorInformado.getText().replace(" ", "").replace("R$", "").replace("$", "").replace("$ ", "").replace(".", "")
                .replace(",", "."));
        // Example: "R$ 1.234,56" loses the symbol, space and thousands point, then the comma
        // becomes a point, giving 1234.56.
        cheque.setValor(valorInformado);
        // The receipt date is the moment of confirming, while the forecast date comes from the
        // date picker through DataUtil.asDate.
        cheque.setDt_recebimento(new Date());
        cheque.setStatus("Disponível");
        cheque.setResposavel_emitente(iptEmitente.getText());
        cheque.setDt_previsao(DataUtil.asDate(iptDataPrevista.getValue()));
        cheque.setTipo("R");
        cheque.setTelefone(iptFone.getText());
        cheque.setCgccpf(iptCPFCNPJ.getText());
        cheque.setBanco(iptBanco.getText());
        cheque.setNumero_conta(iptNumConta.getText());
        cheque.setBloqueado(true);
        cheque.setAgencia(iptAgencia.getText());

        return cheque;
    }
}
