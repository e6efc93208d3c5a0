/*
 * Receives a typed amount against the open order, with a required note and a cap at the balance
 * still owed. Callers set the static mesaReceber, pedido, f and fechamentoContaController before
 * the view loads, because the balance is computed from pedido when the instance is built. On
 * confirm, the dialog closes and a daemon thread calls FechamentoContaController.Receber. The
 * receipt is complete and also finalises the order when the amount covers the balance; otherwise
 * it is partial. An on-screen keyboard is loaded into the teclado pane.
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
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class CortesiaController implements Initializable {

    /**
     * Static inputs set by the opener; pedido must be non-null before construction, since the
     * totalReceber initializer reads it.
     */
    public static Mesa mesaReceber;
    public static Pedido pedido;
    public static Forma_quitacao f;
    public static FechamentoContaController fechamentoContaController;
    
    /**
     * Balance owed, fixed when the controller is created: total 50.00 with 20.00 already received
     * gives 30.00. It is used both as the preset value and as the cap.
     */
    BigDecimal totalReceber = pedido.getTotal_pedido().subtract(pedido.getValor_recebido());
    @FXML
    private Button btnConfirmar;
    @FXML
    private TextField iptValor;
    @FXML
    private TextArea iptObservacao;
    @FXML
    private AnchorPane teclado;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Mask applied before the preset text so the balance appears formatted.
        MaskFieldUtil.monetaryField(iptValor);
        iptValor.setText(OUtils.formataParaMoeda(totalReceber));
        
        iptValor.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                BigDecimal valorDigitado = OUtils.moneyToBigDecimal(iptValor);
                // The cap only applies once the text is longer than three characters, so short
                // partial entries pass; a value above the balance clears the field and refocuses
                // it.
                if ((newValue.length()) > 3 && (valorDigitado.doubleValue() > totalReceber.doubleValue())) {
                    Mensagem.mesagemAlerta("Você não pode receber um valor maior do que a conta!", iptValor.getScene().getWindow());
                    iptValor.setText("");
                    iptValor.requestFocus();
                }
            }
        });
        
        // Runs after layout so the first keystroke replaces the preset balance.
        Platform.runLater(iptValor::selectAll);
        
        Platform.runLater(() -> {
            // Set before loading TecladoFXML, whose controller is handed the scene and target pane
            // through these static fields.
            TecladoFXMLController.cena = iptValor.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CortesiaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        
        Platform.runLater(() -> {
            Stage stage = (Stage) iptValor.getScene().getWindow();
            // Clears the in-progress flag when the window is closed from its title bar, as sair
            // does for the button.
            stage.setOnCloseRequest(event -> {
                System.out.println("REQUERIU O FECHAMENTO");
                if (fechamentoContaController != null) {
                    FechamentoContaController.recebimentoEmAndamento=false;
                }
            });
        });
    }
    
    @FXML
    private void confirmar(ActionEvent event) {
        // Disabled at once against repeat clicks; re-enabled only when a validation fails.
        btnConfirmar.setDisable(true);
        if (iptValor.getText() == null || iptValor.getText().isEmpty()) {
            MetreMessage.dialogAlert("Preencha o valor!", null, btnConfirmar.getScene().getWindow());
            btnConfirmar.setDisable(false);
            return;
        }
        if (iptObservacao.getText() == null || iptObservacao.getText().isEmpty()) {
            MetreMessage.dialogAlert("O campo observação é obrigatório!", null, btnConfirmar.getScene().getWindow());
            btnConfirmar.setDisable(false);
            return;
        }
        // The dialog closes before the thread starts; the thread then reads the value and note
        // from the controls of the closed dialog.
        fechamentoContaController.region.setVisible(false);
        Modulo.fecharJanela(iptObservacao.getScene());
        
        // An amount at or above the balance settles and finalises the order. A lower one, such as
        // 10.00 of 30.00, records a partial receipt and leaves the order open.
        if (OUtils.moneyToBigDecimal(iptValor.getText()).doubleValue() >= totalReceber.doubleValue()) {
            FechamentoContaController.threadLoading = new Thread(() -> {
                Platform.runLater(() -> {
                    fechamentoContaController.region.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                    fechamentoContaController.lblThread.setText("Recebendo Valores");
                    fechamentoContaController.anchorThread.setVisible(true);
                });
                try {
                    // The client is loaded by the order's client id; the card, cheque and
                    // receivable details are empty placeholders, and so is the advance.
                    fechamentoContaController.Receber(mesaReceber, pedido, f, OUtils.moneyToBigDecimal(iptValor.getText()), BigDecimal.ZERO, iptObservacao.getText(), null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Completo", null, null);
                    fechamentoContaController.finalizarPedido();
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                } catch (Exception e) {
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                } finally {
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                }
            });
            FechamentoContaController.threadLoading.setDaemon(true);
            FechamentoContaController.threadLoading.start();
        } else {
            FechamentoContaController.threadLoading = new Thread(() -> {
                Platform.runLater(() -> {
                    fechamentoContaController.region.setVisible(false);
                    Modulo.fecharJanela(iptValor.getScene());
                    fechamentoContaController.lblThread.setText("Recebendo Valores");
                    fechamentoContaController.anchorThread.setVisible(true);
                });
                try {
                    // Same call marked "Parcial" and without finalizarPedido, so the order keeps
                    // its remaining balance.
                    fechamentoContaController.Receber(mesaReceber, pedido, f, OUtils.moneyToBigDecimal(iptValor.getText()), BigDecimal.ZERO, iptObservacao.getText(), null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), "Parcial", null, null);
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                } catch (Exception e) {
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                } finally {
                    Platform.runLater(() -> {
                        fechamentoContaController.anchorThread.setVisible(false);
                    });
                }
            });
            FechamentoContaController.threadLoading.setDaemon(true);
            FechamentoContaController.threadLoading.start();
        }
        btnConfirmar.setDisable(true);
        
    }
    
    @FXML
    private void sair(ActionEvent event) {
        // Lets the closing screen start a new receipt after this one is abandoned.
        if (fechamentoContaController != null) {
            FechamentoContaController.recebimentoEmAndamento = false;
        }
        Modulo.fecharJanela(iptObservacao.getScene());
    }
    
    @FXML
    private void abreTecladoNumero(ActionEvent event) throws IOException {
        OUtils.abreTecladoAlpha();
    }
    
}
