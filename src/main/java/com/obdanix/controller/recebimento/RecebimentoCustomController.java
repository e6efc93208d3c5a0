/*
 * Lets the operator key in how much of an order to receive with one payment method, checked
 * against the amount still owed. That amount is fixed when the controller is created from the
 * static pedido; the field starts filled with it, and an on-screen keypad is loaded into its pane.
 * Confirming by button or Enter runs receber. It hands Receber to the closing screen's controller
 * on a daemon thread, as a Completo receipt that also finishes the order or as a Parcial one, and
 * closes this window. mesaReceber, pedido, f and fechamentoContaController must be set before the
 * window loads.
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
import com.obdanix.app.MainApp;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.PedidoBalcaoController;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class RecebimentoCustomController implements Initializable {

    /**
     * Read without null checks in initialize and receber, so they must be set before this window
     * is loaded.
     */
    public static Mesa mesaReceber;
    public static Pedido pedido;
    public static Forma_quitacao f;
    public static FechamentoContaController fechamentoContaController;

    /**
     * Computed when the controller instance is created, so pedido must already be set or creation
     * throws; a total of 150.00 with 40.00 received gives 110.00.
     */
    BigDecimal totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
    @FXML
    private Button btnConfirmar;
    @FXML
    private Label lblForma;
    @FXML
    private TextField iptValor;
    @FXML
    private AnchorPane conteudo;
    @FXML
    private AnchorPane teclado;
    /**
     * Set once an amount within the owed value is accepted in receber and never reset, blocking
     * repeat receipts from the same window.
     */
    private boolean spamming = false;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The field gets the money mask and is prefilled with the full amount owed, so confirming
        // without typing receives everything.
        MaskFieldUtil.monetaryField(iptValor);
        iptValor.setText(OUtils.formataParaMoeda(totalReceber));
        lblForma.setText(f.getDescricao());
        // Confirm stays disabled while the field is empty.
        btnConfirmar.disableProperty().bind(Bindings.isEmpty(iptValor.textProperty()));
        // Live check: once the text is longer than three characters, an amount above what is owed
        // shows an alert and empties the field, for example 120.00 typed against 110.00 owed.
        iptValor.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue != null) {
                BigDecimal valorDigitado = OUtils.moneyToBigDecimal(iptValor);
                if (newValue.length() > 3) {
                    if (valorDigitado.doubleValue() > totalReceber.doubleValue()) {
                        MetreMessage.dialogAlert("Você não pode receber um valor maior do que a conta!", null, iptValor.getScene().getWindow());
                        iptValor.setText("");
                        iptValor.requestFocus();
                    }
                }
            }
        });

        System.out.println(iptValor.getText());

        // Keypad setup waits for the scene to exist. The scene and host pane go into the keyboard
        // controller's static fields before the FXML load, so they are in place when that
        // controller is created; a load failure is only logged.
        Platform.runLater(() -> {
            try {
                TecladoFXMLController.cena = iptValor.getScene();
                TecladoFXMLController.abs = teclado;
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Watches the window's close-request handler property; when that property changes and a
        // closing screen is linked, the receipt-in-progress flag is cleared.
        Platform.runLater(() -> {
            Stage s = (Stage) iptValor.getScene().getWindow();
            s.onCloseRequestProperty().addListener((ObservableValue<? extends EventHandler<WindowEvent>> observable, EventHandler<WindowEvent> oldValue, EventHandler<WindowEvent> newValue) -> {
                if (fechamentoContaController != null) {
                    FechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });

        // Queued after the window is shown, so the prefilled amount is focused and selected and
        // typing replaces it.
        Platform.runLater(iptValor::requestFocus);
        Platform.runLater(iptValor::selectAll);
    }

    @FXML
    private void confirmar(ActionEvent event) {
        receber();
    }

    /**
     * Rechecks the amount on submit, since the live check skips short text. An amount above what
     * is owed is rejected with a message and cleared, leaving spamming unset so the user can
     * retry.
     */
    public void receber() {
        if (spamming) {
            return;
        }

        if (OUtils.moneyToBigDecimal(iptValor.getText()).doubleValue() > totalReceber.doubleValue()) {
            Mensagem.mesagemAlerta("O Valor máximo à receber é " + OUtils.formatToMoney(totalReceber) + ".\nVocê Informou " + iptValor.getText() + ", informe o valor correto!", iptValor.getScene().getWindow());
            iptValor.setText("");
            iptValor.requestFocus();

        } else {
            spamming = true;
            // Amounts above the owed value were already rejected, so this branch takes an equal
            // amount: 110.00 against 110.00 owed is Completo and also finishes the order, while
            // 60.00 is Parcial and leaves it open.
            if (OUtils.moneyToBigDecimal(iptValor.getText()).doubleValue() >= totalReceber.doubleValue()) {

                // The worker queues the window close and the loading panel on the FX thread, then
                // loads the order's customer by id and calls Receber off the FX thread; the
                // loading panel is also hidden from catch and finally.
                FechamentoContaController.threadLoading = new Thread(() -> {

                    Platform.runLater(() -> {
                        Modulo.fecharJanela(btnConfirmar.getScene());
                        fechamentoContaController.lblThread.setText("Recebendo Valores");
                        fechamentoContaController.anchorThread.setVisible(true);
                    });
                    try {
                        fechamentoContaController.Receber(mesaReceber, pedido, f,
                                OUtils.moneyToBigDecimal(iptValor.getText()), BigDecimal.ZERO, null, null,
                                SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()),
                                new Bandeira(), new Administradora(), new Cheque(),
                                new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Completo", null, null);

                        fechamentoContaController.finalizarPedido();

                        Platform.runLater(() -> fechamentoContaController.anchorThread.setVisible(false));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> {
                            fechamentoContaController.anchorThread.setVisible(false);
                        });
                    } finally {
                        Platform.runLater(() -> fechamentoContaController.anchorThread.setVisible(false));
                    }
                });
            } else {
                // Same flow as the full branch, but marked Parcial and without finalizarPedido.
                FechamentoContaController.threadLoading = new Thread(() -> {

                    Platform.runLater(() -> {
                        Modulo.fecharJanela(btnConfirmar.getScene());
                        fechamentoContaController.lblThread.setText("Recebendo Valores");
                        fechamentoContaController.anchorThread.setVisible(true);
                    });
                    try {

                        fechamentoContaController.Receber(mesaReceber, pedido, f,
                                OUtils.moneyToBigDecimal(iptValor.getText()), BigDecimal.ZERO, null, null,
                                SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()),
                                new Bandeira(), new Administradora(), new Cheque(),
                                new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Parcial", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Platform.runLater(() -> fechamentoContaController.anchorThread.setVisible(false));
                    } finally {
                        Platform.runLater(() -> fechamentoContaController.anchorThread.setVisible(false));
                    }
                });
            }

            FechamentoContaController.threadLoading.setDaemon(true); // ← ISSO MATA A THREAD QUANDO FECHAR O PROGRAMA
            FechamentoContaController.threadLoading.start();
            // Closes the window on the FX thread right after starting the worker, which also
            // queues a close of the same scene.
            Modulo.fecharJanela(iptValor.getScene());
        }
    }

    /**
     * Leaves without receiving; clears the in-progress flag only when a closing screen is linked.
     */
    @FXML
    private void sair(ActionEvent event) {
        if (fechamentoContaController != null) {
            FechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(iptValor.getScene());
    }

    /**
     * Appends a keypad digit to the current text; the text listener then validates the new amount.
     */
    public void concateNaValor(String value) {
        iptValor.setText(iptValor.getText() + value);
    }

    private void digita7(ActionEvent event) {
        concateNaValor("7");
    }

    private void digita8(ActionEvent event) {
        concateNaValor("8");
    }

    private void digita10(ActionEvent event) {
        concateNaValor("9");
    }

    private void digita4(ActionEvent event) {
        concateNaValor("4");
    }

    private void digita5(ActionEvent event) {
        concateNaValor("5");
    }

    private void digita6(ActionEvent event) {
        concateNaValor("6");
    }

    private void digita1(ActionEvent event) {
        concateNaValor("1");
    }

    private void digita2(ActionEvent event) {
        concateNaValor("2");
    }

    private void digita3(ActionEvent event) {
        concateNaValor("3");
    }

    private void digita0(ActionEvent event) {
        concateNaValor("0");
    }

    /**
     * Removes the last character and puts the caret at the end; does nothing on empty text.
     */
    private void digitaDel(ActionEvent event) {
        if (iptValor.getText().length() > 0) {
            iptValor.setText(iptValor.getText().substring(0, iptValor.getText().length() - 1));
            iptValor.positionCaret(iptValor.getText().length());
        }
    }

    /**
     * Enter with a non-empty field asks for confirmation before running receber; other keys and an
     * empty field are ignored.
     */
    @FXML
    private void onEnter(KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            if (!iptValor.getText().isEmpty()) {
                if (MetreMessage.dialogConfirm("Atenção", "Confirma o recebeimento? ", null, iptValor.getScene().getWindow())) {
                    receber();
                }
            }
        }
    }
}
