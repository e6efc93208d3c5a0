/*
 * Takes a PIX payment for the session's current order. The amount defaults to the remaining
 * balance, meaning the order total minus the amount already received. receber asks ShipayService
 * for an order, decodes its base64 QR image into a temp file, shows it, and starts a daemon thread
 * that polls the payment status every two seconds. On approval, the thread books the payment
 * through the static FechamentoContaController using the static mesaReceber, pedido and f, which
 * the opener must set first. sair cancels an already generated QR code only after the user
 * confirms.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.rallato.integracao.shipay.ShipayService;
import com.rallato.integracao.shipay.dto.OrderResponse;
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
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class PixController implements Initializable {

    /**
     * These four statics are set by whoever opens this window and are read when an approved
     * payment is booked.
     */
    public static Mesa mesaReceber;
    public static Pedido pedido;
    public static Forma_quitacao f;
    public static FechamentoContaController fechamentoContaController;
    @FXML
    private Label lblForma;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private AnchorPane paneProgressBar;
    @FXML
    private AnchorPane paneQrCode;
    @FXML
    private ImageView imgQrCode;
    @FXML
    private JFXTextField txtValor;

    ShipayService service = new ShipayService();
    Thread t = null;
    File file = null;
    byte[] imageByteArray = null;
    OrderResponse response = null;
    /**
     * Computed once, when the controller is constructed. For a total of 100 with 30 already
     * received, this is 70. It decides Completo versus Parcial and caps the amount in
     * atualizaValor.
     */
    BigDecimal totalReceber = SessaoController.pedidoCorrente.getTotal_pedido().subtract(SessaoController.pedidoCorrente.getValor_recebido());
    @FXML
    private AnchorPane teclado;
    /**
     * Static holder for the PIX receipt record. It takes whatever insert returns and is passed to
     * Receber and merge after approval or cancellation.
     */
    private static Pedido_recebimento_pix obj = null;

    /**
     * Static because the polling thread writes it and a later FX runnable reads it to decide
     * whether to hide the closing screen's overlay.
     */
    private static String tipo;
    @FXML
    private JFXButton btnImprimir;
    @FXML
    private ProgressBar progressBar;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        paneProgressBar.setVisible(false);
        paneQrCode.setVisible(false);
        btnImprimir.setVisible(false);

        // Prefilled with the same remaining balance as totalReceber, so pressing confirm right
        // away charges the full remainder.
        txtValor.setText(SessaoController.pedidoCorrente.getTotal_pedido().subtract(SessaoController.pedidoCorrente.getValor_recebido()).toString());
        Platform.runLater(() -> {
            try {

                // The keyboard controller's static scene and pane are assigned before the keyboard
                // FXML is loaded into the teclado pane.
                TecladoFXMLController.cena = txtValor.getScene();
                TecladoFXMLController.abs = teclado;
                this.teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        Platform.runLater(() -> {
            // The stage is reached through the scene in a later pulse. The listener resets
            // FechamentoContaController.recebimentoEmAndamento whenever the close-request handler
            // property changes, and only if a closing-account controller was set.
            Stage s = (Stage) txtValor.getScene().getWindow();
            s.onCloseRequestProperty().addListener((observable, oldValue, newValue) -> {
                if (fechamentoContaController != null)
                    FechamentoContaController.recebimentoEmAndamento = false;
            });

        });

        // Focus is queued before select-all, so the prefilled amount is highlighted and the first
        // keystroke replaces it.
        Platform.runLater(txtValor::requestFocus);

        Platform.runLater(
                txtValor::selectAll);
    }

    @FXML
    private void sair(ActionEvent event) {
        // With no QR code generated yet, the window simply closes. Once a QR code exists, the user
        // must confirm, and then the Shipay order is cancelled and the temp image is marked for
        // deletion at JVM exit.
        if (response == null)
            Platform.runLater(() -> Modulo.fecharJanela(btnConfirmar.getScene()));
        else if (MetreMessage.dialogConfirm("Deseja cancelar?", "ATENÇÃO! Ao confirmar o QRCode ficará inválido para pagamento.", null, btnConfirmar.getScene().getWindow())) {
            service.cancelOrder(response, SessaoController.empresaLogada);
            Platform.runLater(() -> {
                Modulo.fecharJanela(btnConfirmar.getScene());
                file.deleteOnExit();
            });

        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        receber();
    }

    private void onEnter(KeyEvent event) {
        // Enter on a non-empty amount still asks for confirmation before receber runs, unlike the
        // confirm button.
        if (event.getCode() == KeyCode.ENTER && !txtValor.getText().isEmpty()) {
            if (MetreMessage.dialogConfirm("Atenção", "Confirma o recebimento? ", null, txtValor.getScene().getWindow())) {
                receber();
            }
        }
    }

    public void receber() {
        System.out.println("VALOR: " + txtValor.getText());
        if (txtValor.getText() == null || txtValor.getText().isEmpty()) {
            MetreMessage.dialogAlert("Informe um valor para receber.", null, btnConfirmar.getScene().getWindow());
            txtValor.requestFocus();
        } else {
            // The button and amount field are disabled because the polling thread later re-reads
            // txtValor to compute the amount and tipo, so the text must not change while polling.
            btnConfirmar.setDisable(true);
            txtValor.setDisable(true);
            // The amount must be plain decimal text such as 70.00, as BigDecimal's constructor
            // requires.
            response = service.createOrder(SessaoController.pedidoCorrente, SessaoController.empresaLogada, new BigDecimal(txtValor.getText()));
            if (response == null) {
                MetreMessage.dialogAlert("Ocorreu um erro ao gerar o QRCode, contate o suporte!", null, btnConfirmar.getScene().getWindow());
                return;
            } else {
                new Gson().toJson(response);
                System.out.println(obj);
                obj = SessaoController.defaultDao.pedidoRecebimentoPixService.insert(obj);
                try {
                    file = File.createTempFile("temp", ".jpg");

                    // The data-URI prefix is stripped so that only base64 remains for the decoder.
                    response.setQr_code(response.getQr_code().replace("data:image/png;base64,", ""));

                    try (FileOutputStream imageOutFile = new FileOutputStream(file)) {
                        imageByteArray = Base64.getDecoder().decode(response.getQr_code());
                        // Converting a Base64 String into Image byte array
                        imageOutFile.write(imageByteArray);
                        imageOutFile.close();
                        // Queued on the FX thread; the image is loaded from the temp file through
                        // a file: URL, and then the QR pane, progress pane and print button are
                        // revealed.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                imgQrCode.setImage(new Image("file:" + file.getAbsolutePath()));

                                paneQrCode.setVisible(true);
                                paneProgressBar.setVisible(true);
                                btnImprimir.setVisible(true);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Consulta o status do pagamento a cada 2 segundos
                        t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The loop sleeps two seconds before each check. A null status
                                // alerts the user and keeps polling. "approved" books the payment
                                // and stops the thread. "cancelled" merges the record and stops
                                // the thread on the FX thread. Any other status just loops again.
                                // Exceptions are printed and the loop continues.
                                while (true) {
                                    try {
                                        Thread.sleep(2000);

                                        String status;

                                        status = service.checkOrder(response, SessaoController.empresaLogada);

                                        System.out.println("STATUS: " + status);

                                        if (status == null) {
                                            Platform.runLater(() -> {
                                                MetreMessage.dialogAlert("Ocorreu um erro ao processar o pagamento, contate o suporte!", null, btnConfirmar.getScene().getWindow());
                                            });
                                        } else if (status != null && status.equalsIgnoreCase("approved")) {
                                            try {
                                                tipo = null;
                                                // compareTo ignores scale. With totalReceber at 70,
                                                // typing 70.00 gives 0 and therefore Completo, while
                                                // typing 50 gives Parcial.
                                                if (totalReceber.compareTo(new BigDecimal(txtValor.getText())) == 0) {
                                                    tipo = "Completo";
                                                } else {
                                                    tipo = "Parcial";
                                                }

                                                // Books the typed amount with zero in the next
                                                // amount slot, the client loaded by the order's id,
                                                // empty card, cheque and account objects, the
                                                // computed tipo, and the PIX record. The record is
                                                // then merged and the order finalized.
                                                fechamentoContaController.Receber(mesaReceber, pedido, f, new BigDecimal(txtValor.getText()), BigDecimal.ZERO, null, null,
                                                        SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(),
                                                        new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), tipo,
                                                        null, obj);
                                                SessaoController.defaultDao.pedidoRecebimentoPixService.merge(obj);
                                                fechamentoContaController.finalizarPedido();

                                                Platform.runLater(() -> {
                                                    Modulo.fecharJanela(btnConfirmar.getScene());
                                                    if (tipo.equalsIgnoreCase("Completo")) {
                                                        fechamentoContaController.anchorThread.setVisible(false);
                                                    }
                                                });

                                                Platform.runLater(() -> MetreMessage.dialogInformacao("Pagamento recebido com sucesso.", null, null));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Platform.runLater(() -> {
                                                    fechamentoContaController.anchorThread.setVisible(false);
                                                });
                                            }
                                            finally {
                                                // Queued in every outcome of the approved branch, so
                                                // the closing screen's overlay is hidden even when
                                                // booking threw.
                                                Platform.runLater(() -> fechamentoContaController.anchorThread.setVisible(false));
                                            }

                                            // Ends the polling thread from inside its own loop
                                            // once the approval has been handled.
                                            t.stop();
                                        } else if (status.equalsIgnoreCase("cancelled")) {
                                            System.out.println(obj);
                                            SessaoController.defaultDao.pedidoRecebimentoPixService.merge(obj);

                                            Platform.runLater(() -> {
                                                response = null;
                                                t.stop();
                                            });
                                        }
                                        // Reached on every iteration that doesn't stop the thread;
                                        // each call marks the temp QR file for deletion when the
                                        // JVM exits.
                                        file.deleteOnExit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        });
                        // As a daemon, the polling thread does not keep the JVM alive if the
                        // application exits while a payment is pending.
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    MetreMessage.dialogAlert("Ocorreu um erro ao processar o pagamento, contate o suporte!", null, btnConfirmar.getScene().getWindow());
                }
            }
        }
    }

    @FXML
    private void atualizaValor(KeyEvent event) {
        // Each call adds another listener to the amount text. The listener alerts when the new
        // value exceeds totalReceber and otherwise writes the same text back. With 70 remaining,
        // typing 75 shows the alert.
        txtValor.textProperty().addListener((observable, oldValue, newValue) -> {

            if (new BigDecimal(newValue).doubleValue() > totalReceber.doubleValue()) {
                MetreMessage.dialogAlert("O valor informado é maior que o valor restante da conta", null, btnConfirmar.getScene().getWindow());
            } else {
                txtValor.setText(newValue);
            }

        });
    }

    @FXML
    private void imprimir(ActionEvent event) {
        try{
            // The report receives only the company's trade name under "empresa" and is sent to the
            // session's default printer as QR_CODE. Failures are only printed.
            Map m = new HashMap<String, String>();
        m.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
        RelatorioUtil.imprimirDestino(m, SessaoController.impressoraPadrao.getImpressora(), "QR_CODE");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
