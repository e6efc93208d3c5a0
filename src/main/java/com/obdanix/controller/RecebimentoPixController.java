/*
 * JavaFX controller for a dialog that takes a PIX payment toward the current order. The opener
 * fills the public static fields before loading the window. initialize fills the labels and the
 * amount field from SessaoController.pedidoCorrente. confirmarGerarQr reloads the PIX settings,
 * checks the typed amount, writes a QR code PNG and displays it, and imprimir regenerates that PNG
 * and prints it. confirmarPagamento then records the payment through the owning
 * FechamentoContaController on a background thread, posts a bank credit, optionally prints a
 * receipt, deletes the PNG and closes the window.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.jfoenix.controls.JFXButton;
import com.rallato.integracao.shipay.ShipayService;
import com.rallato.integracao.shipay.dto.OrderResponse;
import com.rallato.pix.Payload;
import com.rallato.pix.PixConfig;
import com.rallato.pixv2.DadosEnvioPix;
import com.rallato.pixv2.QRCodePix;
import com.obdanix.ECF.model.Adiantamento;
import com.obdanix.ECF.model.Administradora;
import com.obdanix.ECF.model.Administradora_tipo;
import com.obdanix.ECF.model.Bandeira;
import com.obdanix.ECF.model.Cheque;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Contas_receber;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Forma_quitacao;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Pedido_recebimento_pix;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.apache.commons.io.FileUtils;

/**
 * FXML Controller class
 *
 */
public class RecebimentoPixController implements Initializable {

    //<editor-fold defaultstate="collapsed" desc="injeção">
    public static Mesa mesaReceber;
    /**
     * The handlers read this order's remaining balance without a null check, so the opener must
     * set it before any button or key handler runs.
     */
    public static Pedido pedido;
    /**
     * Passed unchanged to Receber, and its plano de contas id is copied into the bank movement.
     */
    public static Forma_quitacao f;
    /**
     * Owning controller that supplies Receber, threadLoading and anchorThread; the close listener
     * only clears the recebimentoEmAndamento flag when this is set.
     */
    public static FechamentoContaController fechamentoContaController;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="variaveis">
    @FXML
    private Label lblForma;
    @FXML
    private Label lblTotal;
    @FXML
    private Label lblRecebido;
    @FXML
    private Label lblRestante;
    @FXML
    private JFXButton btnGerar;
    @FXML
    private JFXButton btnImprimir;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private JFXButton btnCancelaPix;
    @FXML
    private TextField txtValor;
    @FXML
    private AnchorPane paneQrCode;
    @FXML
    private AnchorPane teclado;

    @FXML
    private ImageView imgQrCode = null;

    ShipayService service = new ShipayService();

    Thread t = null;

    File file = null;
    byte[] imageByteArray = null;

    /**
     * sair uses this to choose between a plain close (null) and a confirmed Shipay cancellation
     * before closing.
     */
    OrderResponse response = null;
    /**
     * Worked out once, when the controller is built, as total minus amount already received; for
     * example 100.00 - 30.00 = 70.00. In confirmarPagamento, typing 70,00 counts as "Completo" and
     * 50,00 as "Parcial".
     */
    BigDecimal totalReceber = ((SessaoController.pedidoCorrente.getTotal_pedido()).subtract(SessaoController.pedidoCorrente.getValor_recebido()));

    private static Pedido_recebimento_pix obj = null;

    /**
     * Written by the background payment thread and read in a later runLater on the FX thread.
     */
    private static String tipo;
    //</editor-fold>

    private Payload payload;
    private Boolean pago = false;
    // impede que a confirmação seja disparada mais de uma vez
    boolean spamming = false;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The print button stays hidden until confirmarGerarQr has shown a QR code.
        btnImprimir.setVisible(false);
        btnConfirmar.setVisible(true);

        // The scene is not yet attached while initialize runs, so scene work is deferred. The
        // keyboard controller's static scene and pane must be set before its FXML loads.
        Platform.runLater(() -> {
            try {
                TecladoFXMLController.cena = txtValor.getScene();
                TecladoFXMLController.abs = teclado;
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

        Platform.runLater(() -> {

            Stage s = (Stage) txtValor.getScene().getWindow();
            // The listener runs when the stage's close-request handler property changes value, and
            // then clears the owner's static in-progress flag.
            s.onCloseRequestProperty().addListener((ChangeListener<EventHandler<WindowEvent>>) (ObservableValue<? extends EventHandler<WindowEvent>> observable, EventHandler<WindowEvent> oldValue, EventHandler<WindowEvent> newValue) -> {
                if (fechamentoContaController != null){
                    FechamentoContaController.recebimentoEmAndamento = false;
                }
            });
        });

        // The mask yields text such as "1.234,56"; later code strips the dots and turns the comma
        // into a dot before parsing.
        MaskFieldUtil.monetaryField(txtValor);

        // Focus and selection are queued after layout so that typing replaces the prefilled
        // balance.
        Platform.runLater(txtValor::requestFocus);
        Platform.runLater(txtValor::selectAll);

        lblRestante.setText(OUtils.formataParaMoeda(((SessaoController.pedidoCorrente.getTotal_pedido()).subtract(SessaoController.pedidoCorrente.getValor_recebido()))));
        lblRecebido.setText(OUtils.formataParaMoeda(SessaoController.pedidoCorrente.getValor_recebido()));
        // The field starts with the remaining balance formatted as money with the "R$" symbol
        // removed.
        txtValor.setText(OUtils.formataParaMoeda(((SessaoController.pedidoCorrente.getTotal_pedido()).subtract(SessaoController.pedidoCorrente.getValor_recebido()))).replace("R$", "").trim());
        lblTotal.setText(OUtils.formataParaMoeda(SessaoController.pedidoCorrente.getTotal_pedido()));
    }

    @FXML
    private void sair(ActionEvent event) {

        // Without a Shipay order the window just closes and the PNG is deleted. Otherwise the user
        // must confirm, and the order is cancelled for the logged-in company first.
        if (response == null) {
            Platform.runLater(() -> {
                Modulo.fecharJanela(btnConfirmar.getScene());
                deletarQRCode();
            });
        } else {
            if (MetreMessage.dialogConfirm("Deseja cancelar?", "ATENÇÃO! Ao confirmar o QRCode ficará inválido para pagamento.", null, btnConfirmar.getScene().getWindow())) {
                service.cancelOrder(response, SessaoController.empresaLogada);
                Platform.runLater(() -> {
                    Modulo.fecharJanela(btnConfirmar.getScene());
                    file.deleteOnExit();
                });
            }
        }
    }

    @FXML
    private void gerarQr(ActionEvent event
    ) {
        confirmarGerarQr();
    }

    /**
     * Enter on a non-empty field asks for confirmation and then takes the same path as the
     * generate button.
     */
    private void onEnter(KeyEvent event
    ) {
        if (event.getCode() == KeyCode.ENTER) {
            if (!txtValor.getText().isEmpty()) {
                if (MetreMessage.dialogConfirm("Atenção", "Confirma o recebimento? ", null, txtValor.getScene().getWindow())) {
                    confirmarGerarQr();
                }
            }
        }
    }

    public void confirmarGerarQr() {

        // Reparsed on every call from the Shipay JSON of company id 1. This overwrites the
        // session-wide config that imprimir and lancaMovimentoBancario also read.
        SessaoController.pixConfig = new Gson().fromJson(SessaoController.defaultDao.empresaService.getByID(1, new Empresa()).getJson_shipay(), PixConfig.class);

        if (txtValor.getText() != null && !txtValor.getText().isEmpty()) {

            // Rejects a non-null name of 11 characters or fewer; a null name passes this check.
            if (SessaoController.pixConfig.getNome() != null && SessaoController.pixConfig.getNome().length() <= 11) {
                MetreMessage.dialogAlert("O Nome da configuração do PIX está fora do padrão!\nDeve possuir no mínimo 11 caracteres!", null, btnConfirmar.getScene().getWindow());
                return;
            }
            
            //variaveis para verificar algumas regras de negocio
            Double valorInformado = OUtils.moneyToBigDecimal(txtValor).doubleValue();
            Double valorPermitido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).doubleValue();
            
            //verifica se o valor informado é menor ou igual a zero
            if (valorInformado <= 0) {
                MetreMessage.dialogAlert("Informe um valor maior que zero!", null, btnConfirmar.getScene().getWindow());
                return;
            }

            //verifica se o valor informado é maior que o valor permitido
            if (valorInformado > valorPermitido) {
                MetreMessage.dialogAlert("Não é possível receber um valor maior do que o restante da conta!", null, btnConfirmar.getScene().getWindow());
                return;
            }
            
            try {

                // Text such as "1.234,56" becomes 1234.56. The transaction id is "ID " followed by
                // the current order id.
                DadosEnvioPix dados = new DadosEnvioPix(
                        SessaoController.pixConfig.getNome(),
                        SessaoController.pixConfig.getChave(),
                        new BigDecimal(txtValor.getText().replace(".", "").replace(",", ".")),
                        SessaoController.pixConfig.getCidade(),
                        "ID " + SessaoController.pedidoCorrente.getId_pedido().toString()
                );
                QRCodePix qr = new QRCodePix(dados);
                // The file is named PIX_<order id>.png in DIR_SISTEMA; display, printing and
                // deletion all use this same path.
                qr.save(Paths.get(ControllerUtils.DIR_SISTEMA + "PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png"));

                SessaoController.qrCode = new File(ControllerUtils.DIR_SISTEMA + "PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png");
                System.out.println("QRCode:");
                System.out.println(qr);
            } catch (IllegalArgumentException ex) {
                MetreMessage.dialogAlert(ex.getMessage(), null, null);
            }

            // Stops only when no file has been recorded in the session field at all.
            if (SessaoController.qrCode == null) {
                MetreMessage.dialogAlert("Ocorreu um erro ao gerar o QRCode, contate o suporte!", null, btnConfirmar.getScene().getWindow());
                return;
            }

            try {
                Platform.runLater(() -> {
                    // A "file:" URL built from the absolute path loads the saved PNG into the
                    // view.
                    imgQrCode.setImage(new Image("file:" + SessaoController.qrCode.getAbsolutePath()));
                    btnImprimir.setVisible(true);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            MetreMessage.dialogAlert("Informe um valor para receber.", null, btnConfirmar.getScene().getWindow());
            txtValor.requestFocus();
        }
    }

    /**
     * Fills the COMPROVANTE_PIX report with company, amount, order, table number looked up by
     * query, user, cash register and bank movement id. Exceptions are only printed, so a print
     * failure does not undo the recorded payment.
     */
    private void imprimirComprovantePIX(Movimento_bancario mb) {
        try {
            Map m = new HashMap();
            m.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
            m.put("cnpj", SessaoController.empresaLogada.getCnpj());
            m.put("valor", OUtils.moneyToBigDecimal(txtValor));
            m.put("pedido", pedido.getId_pedido().toString());
            m.put("mesa", SessaoController.defaultDao.mesaService.CustomQueryString("Select numero_mesa from mesa WHERE id_mesa = " + pedido.getId_mesa()));
            m.put("usuario", SessaoController.usuarioCorrente.getNome());
            m.put("caixa", SessaoController.caixaCorrente.getId_caixa().toString());
            m.put("movimentoBancario", mb.getId_movimento_bancario().toString());

            RelatorioUtil.imprimirDestino(m, SessaoController.impressoraPadrao.getImpressora(), "COMPROVANTE_PIX");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void atualizaValor(KeyEvent event
    ) {
    }

    @FXML
    private void imprimir(ActionEvent event) {

        // The amount is parsed before the checks below. An amount above the remaining balance
        // returns silently, with no message.
        BigDecimal value = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
        BigDecimal totalPedido = ((pedido.getTotal_pedido()).subtract(pedido.getValor_recebido()));

        if (txtValor.getText() == null || txtValor.getText().isEmpty()) {
            return;
        }

        if (value.doubleValue() > totalPedido.doubleValue()) {
            return;
        }

        try {
            Map map = new HashMap();
            map.put("empresa", SessaoController.empresaLogada.getNome_fantasia());
            // The amount typed, the same one the regenerated QR data below carries.
            map.put("valor", value);
            
            // Regenerating overwrites the displayed PNG using the current field value and
            // SessaoController.pixConfig.
            try {

                DadosEnvioPix dados = new DadosEnvioPix(
                        SessaoController.pixConfig.getNome(),
                        SessaoController.pixConfig.getChave(),
                        new BigDecimal(txtValor.getText().replace(".", "").replace(",", ".")),
                        SessaoController.pixConfig.getCidade(),
                        "ID " + SessaoController.pedidoCorrente.getId_pedido().toString()
                );
                QRCodePix qr = new QRCodePix(dados);
                qr.save(Paths.get(ControllerUtils.DIR_SISTEMA + "PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png"));

                SessaoController.qrCode = new File(ControllerUtils.DIR_SISTEMA + "PIX_" + SessaoController.pedidoCorrente.getId_pedido() + ".png");
                System.out.println("QRCode:");
                System.out.println(qr);
            } catch (IllegalArgumentException ex) {
                MetreMessage.dialogAlert(ex.getMessage(), null, null);
            }

            // The PNG bytes are Base64-encoded into an ASCII string for the report's "qrcode"
            // parameter; "conta2" carries the table number for the QR_CODE report.
            byte[] encoded = Base64.getEncoder().encode(FileUtils.readFileToByteArray(SessaoController.qrCode));
            map.put("qrcode", new String(encoded, StandardCharsets.US_ASCII));

            map.put("conta2", mesaReceber.getNumero_mesa());
            RelatorioUtil.imprimirDestino(map, SessaoController.impressoraPadrao.getImpressora(), "QR_CODE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void confirmarPagamento(ActionEvent event
    ) {
        if (spamming) {
            return;
        }

        // Same zero and over-balance checks as confirmarGerarQr, repeated here because
        // confirmation does not require a QR code to have been generated.
        Double valorInformado = OUtils.moneyToBigDecimal(txtValor).doubleValue();
        Double valorPermitido = pedido.getTotal_pedido().subtract(pedido.getValor_recebido()).doubleValue();

        //verifica se o valor informado é menor ou igual a zero
        if (valorInformado <= 0) {
            MetreMessage.dialogAlert("Informe um valor maior que zero!", null, btnConfirmar.getScene().getWindow());
            return;
        }

        //verifica se o valor informado é maior que o valor permitido
        if (valorInformado > valorPermitido) {
            MetreMessage.dialogAlert("Não é possível receber um valor maior do que o restante da conta!", null, btnConfirmar.getScene().getWindow());
            return;
        }

        // Set before the thread starts so a second click during processing returns at once.
        // Nothing resets it, and the window closes in the finally block.
        spamming = true;
        // The payment work runs off the FX thread and is stored in the owner's threadLoading.
        fechamentoContaController.threadLoading = new Thread(() -> {
            try {
                tipo = null;
                // compareTo ignores scale, so 70.00 and 70.0 both count as a complete payment.
                if (totalReceber.compareTo(OUtils.moneyToBigDecimal(txtValor)) == 0) {
                    tipo = "Completo";
                } else {
                    tipo = "Parcial";
                }
                // Card, cheque and receivable arguments get empty placeholder objects, and the
                // customer is loaded by the order's id_cliente. When this returns null, no bank
                // movement is posted.
                Pedido_recebimento pr = fechamentoContaController.Receber(mesaReceber, pedido, f, OUtils.moneyToBigDecimal(txtValor), BigDecimal.ZERO, null, null, SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente()), new Bandeira(), new Administradora(), new Cheque(), new Administradora_tipo(), new Contas_receber(), new Adiantamento(), tipo, null, null);
                Movimento_bancario mb = null;
                if (pr != null) {
                    // The raw field text is passed and parsed again inside; the movement date is
                    // the recebimento date.
                    mb = lancaMovimentoBancario(pedido, txtValor.getText(), pr.getDt_recebimento());
                    Movimento_bancario finalMb = mb;
                    // The receipt prints only when the company parameter enables it, and it runs
                    // on the FX thread.
                    Platform.runLater(() -> {
                        if (SessaoController.parametroEmpresaLogado.getImprime_conferencia_pix()) {
                            imprimirComprovantePIX(finalMb);
                        }
                    });
                }
                Platform.runLater(() -> {
                    // runLater tasks run in the order they are posted, so the finally block's hide
                    // runs after this show.
                    if (tipo.equalsIgnoreCase("Completo")) {
                        fechamentoContaController.anchorThread.setVisible(true);
                    }
                });
            } catch (Exception e) {
                // The return still passes through finally, so the window closes and the PNG is
                // deleted on failure as well.
                e.printStackTrace();
                Platform.runLater(() -> {
                    fechamentoContaController.anchorThread.setVisible(false);
                });
                return;
            } finally {
                // The PNG is always deleted and the window closed, whether the payment succeeded
                // or failed.
                Platform.runLater(() -> {
                    fechamentoContaController.anchorThread.setVisible(false);
                    deletarQRCode();
                    Modulo.fecharJanela(btnConfirmar.getScene());
                });

            }

        });

        fechamentoContaController.threadLoading.setName("Recebimetno em PIX");
        // As a daemon, this thread does not keep the JVM alive if the application exits
        // mid-payment.
        fechamentoContaController.threadLoading.setDaemon(true);
        fechamentoContaController.threadLoading.start();
    }

    private void deletarQRCode() {
        // Deletes only when a file is recorded and still exists, so repeated calls do nothing.
        if (SessaoController.qrCode != null && SessaoController.qrCode.exists()) {
            SessaoController.qrCode.delete();
        }
    }

    /**
     * Posts a reconciled, non-reversed credit ("C") to the account id in
     * SessaoController.pixConfig, using that account's bank. It links the payment to the latest
     * matching pedido_recebimento row.
     */
    public Movimento_bancario lancaMovimentoBancario(Pedido p, String valor, Date date) {

        // Default-locale currency format, used only for the history text.
        java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance();
        Conta_corrente cc = SessaoController.defaultDao.contaCorrenteService.getByID(SessaoController.pixConfig.getIdConta(), new Conta_corrente());
        Movimento_bancario mb = new Movimento_bancario();
        mb.setId_conta_corrente(SessaoController.pixConfig.getIdConta());
        mb.setValor(OUtils.moneyToBigDecimal(valor));
        mb.setHistorico("Recebimento PIX do pedido " + p.getId_pedido() + "  Mesa " + mesaReceber.getNumero_mesa() + " no valor de R$ " + nf.format(mb.getValor()));
        mb.setTipo_movimento("C");
        // Customer id 1 is stored as null; any other id is kept. The order's customer id must be
        // non-null here.
        mb.setId_cliente(p.getId_cliente().intValue() == 1 ? null : p.getId_cliente());
        mb.setDt_movimento(date);
        mb.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        mb.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
        mb.setId_banco(cc.getId_banco());
        mb.setConciliado(true);
        mb.setEstornado(false);

        mb.setId_plano_contas(f.getId_plano_contas());

        // Picks the newest recebimento of this order with exactly this value; the movement is
        // linked only when one is found.
        Pedido_recebimento pr = SessaoController.defaultDao.pedidoRecebimentoService.getByIDCustomQuery("Select id_pedido_Recebimento from pedido_recebimento p where p.id_Pedido =" + p.getId_pedido() + " and p.valor_Recebido = '" + mb.getValor() + "' order by p.id_pedido_Recebimento desc limit 1", new Pedido_recebimento());

        if (pr != null && pr.getId_pedido_recebimento() != null) {
            mb.setId_pedido_recebimento(pr.getId_pedido_recebimento());
        }

        mb.setDt_lancamento(date);
        // The inserted record is returned so the receipt can print its id.
        mb = SessaoController.defaultDao.movimentoBancario.insert(mb);
        return mb;
    }

}
