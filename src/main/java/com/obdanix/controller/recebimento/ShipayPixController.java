/*
 * Runs a JavaFX window that takes a PIX payment through the Shipay service for an order being
 * closed. When it opens with no pending record in the static prp, it asks for an amount, creates a
 * Shipay order for the current terminal and wallet, and loads the matching stored record; an
 * existing prp is shown as it is. It then shows the base64 QR image and the copy-paste text, and
 * starts a one-second countdown thread and a five-second status-polling thread. Approval, polled
 * or manual, saves the record and hands the amount to the shared FechamentoContaController; expiry
 * or cancellation closes the window. The static fields must be set before the window loads, and
 * clearing prp makes the next opening create a new order.
 */
package com.obdanix.controller.recebimento;

import com.obdanix.ECF.Util.ControllerUtils;
import com.jfoenix.controls.JFXButton;
import com.rallato.controllers.util.SelfCheckoutUtil;
import com.rallato.pix.ShipayOrder;
import com.rallato.pix.ShipayStatus;
import com.rallato.pix.ShipayWallet;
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
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Duration;

public class ShipayPixController implements Initializable {

    /**
     * Static state set by whoever opens the window and read by every instance; formaQuitacao and
     * mesa are passed unchanged into Receber, and mesa also labels the printout.
     */
    public static Forma_quitacao formaQuitacao;
    public static Mesa mesa;
    @FXML
    private Label valor, lblCopiaCola, lblStatus, lblTime, lblConfirmarManual, lblCancelar;
    @FXML
    private ImageView imageQR;
    @FXML
    private JFXButton btnPrint, btnCopiar, btnSair;
    @FXML
    private VBox gridQR, gridCheck, vBoxTime, gridExpired;
    @FXML
    private HBox gridCopiaCola;
    private Stage stage;
    /**
     * thread drives the countdown label and threadConsulta polls the order status; both run as
     * daemons and are stopped through sair or after a final status.
     */
    Thread thread = null, threadConsulta = null;
    public static Pedido pedido;
    /**
     * Amount chosen in initialize; it is printed, it decides between a complete and a partial
     * receipt, and it becomes the received amount on manual confirmation.
     */
    public static BigDecimal valorReceber;
    public static FechamentoContaController fechamentoContaController;
    public static ShipayWallet wallet;
    /**
     * When already non-null at load, the window resumes this charge instead of asking for an
     * amount and creating a new order.
     */
    public static Pedido_recebimento_pix prp;
    ShipayOrder so;
    /**
     * Three-second fades from transparent to opaque, one for the success panel and one for the
     * expired panel.
     */
    private FadeTransition fadeIn = new FadeTransition(Duration.millis(3000));
    private FadeTransition fadeInexp = new FadeTransition(Duration.millis(3000));
    private InputStream is;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        fadeIn.setNode(gridCheck);

        fadeIn.setFromValue(0);

        fadeIn.setToValue(1);

        fadeIn.setCycleCount(1);

        fadeIn.setAutoReverse(false);

        fadeInexp.setNode(gridExpired);

        fadeInexp.setFromValue(0);

        fadeInexp.setToValue(1);

        fadeInexp.setCycleCount(1);

        fadeInexp.setAutoReverse(false);
        
        lblCancelar.setCursor(Cursor.HAND);
        lblConfirmarManual.setCursor(Cursor.HAND);

        // Deferred to the FX queue so the controls are attached to a window, which
        // getScene().getWindow() needs; during initialize they are not yet attached.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Starts the success panel fully transparent so that fadeIn is visible when
                // approval arrives.
                gridCheck.setOpacity(0);
                stage = (Stage) btnCopiar.getScene().getWindow();
                stage.onCloseRequestProperty().addListener((observable, oldValue, newValue) -> {
                    System.out.println("CALL CLOSE");
                });

                if (prp == null) {

                    //pegar o valor da tela [valorReceber]
                    BigDecimal valorInformado = MetreMessage.dialogDecimal("Informe o valor á receber!", null, pedido.getTotal_pedido().subtract(pedido.getValor_recebido()), new BigDecimal(0.01).setScale(2, RoundingMode.DOWN), pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).setScale(2, RoundingMode.DOWN));
                    System.out.println("VALOR RETORNADO " + valorInformado);
                    // The prompt defaults to the outstanding balance, total minus received, with a
                    // minimum of 0.01 and that balance rounded down as the maximum; for example,
                    // total 100.00 and received 30.00 give 70.00. With a positive balance, any
                    // answer of zero or less passes both tests, so the window closes and no order
                    // is made.
                    if (valorInformado.doubleValue() <= 0 && valorInformado.doubleValue() < pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).doubleValue()) {
                        sair(new ActionEvent());
                        return;
                    }
                    valorReceber = valorInformado;
                    // An amount above the outstanding balance raises an alert and closes the
                    // window.
                    if (valorInformado.doubleValue() > pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).doubleValue()) {
                        MetreMessage.dialogAlert("Informe um valor válido!", null, btnCopiar.getScene().getWindow());
                        Modulo.fecharJanela(btnCopiar.getScene());
                    }
                    valor.setText(OUtils.formataParaMoeda(valorInformado));

                    // Opens the wallet chooser first, because the order call below reads
                    // walletDefault.
                    if (SessaoController.walletDefault == null) {
                        Modulo.novaJanelaAnchorWait(getClass().getResource("/fxml/ShipayWallets.fxml"));
                    }
                    so = SessaoController.shipayService.order(SessaoController.caixaCorrente.getTerminal(), pedido.getId_pedido(), valorInformado, SessaoController.walletDefault.getWallet());
                    // Reads back the stored record whose order_id matches the new Shipay order;
                    // single quotes are doubled so the SQL literal stays intact.
                    prp = SessaoController.defaultDao.pedidoRecebimentoPixService.getByIDCustomQuery("Select * from pedido_recebimento_pix where order_id = '" + String.valueOf(so.getOrder_id()).replace("'", "''") + "' ", new Pedido_recebimento_pix());
                }
                /*O QRCODE [QR_CODE ] VÊM EM BASE 64, está tratando no SelfCheckoutUtil.loadImageFromBase64*/
                String qrCode = prp.getQr_code().replace("data:image/png;base64,", "");
                criarQrCode(qrCode);
                lblCopiaCola.setText(prp.getQr_code_text());
                valor.setText(OUtils.formataParaMoeda(prp.getValor()));

                // Both threads start only after prp is set, because each of them reads it.
                criarThread(prp.getData(), prp.getData_vencimento());
                criarThreadConsulta();
            }
        });
    }

    @FXML
    public void sair(ActionEvent ae) {
        // Stops both background loops before clearing prp, so neither keeps reading it after the
        // window closes.
        if (thread != null) {
            thread.stop();
        }
        if (threadConsulta != null) {
            threadConsulta.stop();
        }
        limparVariaveis();
        stage.close();
    }

    @FXML
    public void imprimir(ActionEvent ae) {
        // Builds the parameters of QRCODE_PAGAMENTO.jasper: table label, QR image, amount and
        // expiry time. If the image conversion throws, the report is printed without the qrcode
        // entry.
        Map m = new HashMap();
        m.put("conta", "Mesa " + mesa.getNumero_mesa());
        try {
            m.put("qrcode", OUtils.Base64ToImage(prp.getQr_code(), prp.getOrder_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        m.put("valor", OUtils.formataParaMoeda(valorReceber));
        m.put("expira", OUtils.formataData(prp.getData_vencimento(), "hh:mm:ss"));
        RelatorioUtil.imprimir(m, new ArrayList(), "QRCODE_PAGAMENTO.jasper");
        //delete o arquivo com o qrcode depois de impresso
        new File(ControllerUtils.DIR_SISTEMA + "QR\\" + prp.getOrder_id() + ".png").delete();
    }

    /**
     * Draws the whole original image stretched into a new image of the requested size; with
     * preserveAlpha the Src composite makes the drawn pixels replace the target's pixels instead
     * of blending with them.
     */
    BufferedImage createResizedCopy(Image originalImage,
            int scaledWidth, int scaledHeight,
            boolean preserveAlpha) {
        int imageType = preserveAlpha ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
        BufferedImage scaledBI = new BufferedImage(scaledWidth, scaledHeight, imageType);
        Graphics2D g = scaledBI.createGraphics();
        if (preserveAlpha) {
            g.setComposite(AlphaComposite.Src);
        }
        g.drawImage(originalImage, 0, 0, scaledWidth, scaledHeight, null);
        g.dispose();
        return scaledBI;
    }

    @FXML
    public void copiar(ActionEvent ae) {

        StringSelection stringSelection = new StringSelection(prp.getQr_code_text());
        // Puts the PIX copy-paste text on the system clipboard through the JavaFX Clipboard, which
        // this button handler reaches on the FX thread.
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(prp.getQr_code_text());
        clipboard.setContent(content);
        SessaoController.windowsMensagens.info("Copiado", "Copia e Cola copiado!");
    }

    @FXML
    public void selecionarValor(MouseEvent me) {

    }

    /**
     * Decodes the base64 PNG on the FX thread and keeps the stream in the field is, which backs
     * the image shown in imageQR.
     */
    public void criarQrCode(String qrCode) {
        //SE A IMAGEM VI PARA CA em base 64
        Platform.runLater(() -> {
            is = SelfCheckoutUtil.loadImageFromBase64(qrCode);
            imageQR.setImage(new javafx.scene.image.Image(is));
        });

    }

    /**
     * Polls Shipay for this order every five seconds until a final state: "approved" hands over to
     * confirmarRecebimento, and "expired" hides the charge, shows the expired panel, saves the
     * status and closes the window five seconds later. Any other status, or an exception, just
     * waits for the next round.
     */
    public void criarThreadConsulta() {
        threadConsulta = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The sleep comes first, so the first query runs five seconds after the
                        // thread starts.
                        Thread.sleep(5000);
                        ShipayStatus status = SessaoController.shipayService.OrderStatus(SessaoController.caixaCorrente.getTerminal(), prp.getOrder_id());
                        System.out.println("STATUS DA CONSULTA " + status.getStatus());
                        if (status.getStatus().equals("approved")) {
                            confirmarRecebimento(status);
                        } else if (status.getStatus().equals("expired")) {
                            prp.setStatus("expired");
                            gridQR.setVisible(false);
                            valor.setVisible(false);
                            lblConfirmarManual.setVisible(false);
                            lblCancelar.setVisible(false);
                            gridCopiaCola.setVisible(false);
                            vBoxTime.setVisible(false);

                            gridExpired.setVisible(true);
                            fadeInexp.play();
                            // Saves the expired status so the stored record matches Shipay's state
                            // before the window goes.
                            SessaoController.defaultDao.pedidoRecebimentoPixService.merge(prp);
                            Thread.sleep(5000);
                            Platform.runLater(() -> stage.close());
                            threadConsulta.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        threadConsulta.setName("Thread Consulta");
        threadConsulta.setDaemon(true);
        threadConsulta.start();
    }

    /**
     * A null status means manual confirmation: the received amount is then valorReceber and the
     * stored JSON is a fixed note, otherwise the paid amount comes from Shipay. After the check
     * animation and a five-second pause it saves prp and classifies the receipt; for example, with
     * total 100, received 30 and valorReceber 70 the result is Completo, while 50 gives Parcial.
     */
    private void confirmarRecebimento(ShipayStatus status) throws InterruptedException {
        prp.setStatus("approved");
        prp.setValor_recebido(status == null ? valorReceber : status.getPaid_amount());
        if (status == null) {
            prp.setJson("Pré aprovado!");
        }
        gridQR.setVisible(false);
        lblConfirmarManual.setVisible(false);
        lblCancelar.setVisible(false);
        valor.setVisible(false);
        btnSair.setVisible(false);
        gridCopiaCola.setVisible(false);
        vBoxTime.setVisible(false);
        gridCheck.setVisible(true);
        fadeIn.play();
        Thread.sleep(5000);
        SessaoController.defaultDao.pedidoRecebimentoPixService.mergenoreturn(prp);
        String tipo = valorReceber.doubleValue() >= pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).doubleValue() ? "Completo" : "Parcial";

        // Receber runs on the shared controller's loading thread with the order's client and new
        // empty card, cheque, receivable and advance objects; only after it returns does the FX
        // thread finalize a complete order, close this window, clear prp and stop polling.
        fechamentoContaController.threadLoading = new Thread(() -> {
            fechamentoContaController.Receber(mesa, pedido, formaQuitacao, valorReceber, BigDecimal.ZERO, null, null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), tipo, null, prp);
            Platform.runLater(() -> {
                if (tipo.equalsIgnoreCase("Completo")) {
                    fechamentoContaController.finalizarPedido();
                    fechamentoContaController.anchorThread.setVisible(false);
                }
                Modulo.fecharJanela(btnCopiar.getScene());
                limparVariaveis();
                threadConsulta.stop();
            });

        });
        fechamentoContaController.threadLoading.setDaemon(true);
        fechamentoContaController.threadLoading.start();
    }

    /**
     * Clears only prp; the other static fields keep their values until the next caller sets them.
     */
    public void limparVariaveis() {
        prp = null;
    }

    /**
     * Every second it posts to the FX thread the remaining time from now until end; the loop has
     * no exit of its own and ends only when the thread is stopped.
     */
    public void criarThread(Date start, Date end) {
        System.out.println("CHAMOU PRA CRIAR THREAD");
        thread = new Thread(() -> {
            while (true) {
                try {
                    Platform.runLater(() -> {
                        lblTime.setText(OUtils.calcularDataEntreDatas(new Date(), end));
                    });
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setName("Clock PIX");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * After confirmation it flags the record as manual and approved, then passes null so the
     * amount comes from valorReceber rather than from Shipay.
     */
    @FXML
    public void confirmarManual(MouseEvent me) {
        //dialog para confirmar um recebimento manual
        Platform.runLater(() -> {
            if (MetreMessage.dialogConfirm("Atenção!", "Confirmar o recebimento manual?", null, null)) {
                prp.setRecebido_manual(true);
                prp.setStatus("approved");
                try {
                    confirmarRecebimento(null);
                } catch (Exception e) {
                    e.printStackTrace(); 
                }
            }
        });
    }

    /**
     * Checks the status before cancelling so the operator is warned that an approved payment will
     * be refunded. It then saves the status Shipay returns and refreshes the closing screen. Only
     * "cancelled" closes the window; with any other result the window and polling stay active.
     */
    @FXML
    public void cancelarQr(MouseEvent me) {
        Platform.runLater(() -> {
            if (MetreMessage.dialogConfirm("Atenção!", "Confirmar o cancelamento desta transãção ?", null, null)) {
                ShipayStatus statusx = SessaoController.shipayService.OrderStatus(SessaoController.caixaCorrente.getTerminal(), prp.getOrder_id());
                if (statusx.getStatus().equals("approved")) {
                    MetreMessage.dialogInformacao("O pagamento já foi aprovado e será REEMBOLSADO!", null, null);
                }
                ShipayOrder status = SessaoController.shipayService.OrderCancel(SessaoController.caixaCorrente.getTerminal(), prp.getOrder_id());
                MetreMessage.dialogInformacao("Situação do Pix\n" + status.getStatus(), null, null);
                prp.setStatus(status.getStatus());
                SessaoController.defaultDao.pedidoRecebimentoPixService.mergenoreturn(prp);

                fechamentoContaController.init();
                if (prp.getStatus().equalsIgnoreCase("cancelled")) {
                    sair(new ActionEvent());
                }
            }
        });
    }
}
