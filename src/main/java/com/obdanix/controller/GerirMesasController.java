/*
 * Looks up a Mesa by the number typed in iptMesa and lets the operator inspect and change it.
 * pesquisarMesa loads the Mesa, its current Pedido and that order's Cliente through
 * SessaoController.defaultDao, fills the labels and enables buttons according to their state. The
 * action handlers then work on those loaded fields, issuing updates that toggle the inativo flag,
 * switch situacao, clear the order's num_pedido, bind an NFC card number, or block and unblock the
 * client. A search must run before these handlers, since they read mesaCorrente, pedidoCorrente
 * and clienteCorrente, while limparComponents puts empty objects back in place.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.paf.util.CardNfcUtils;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Paint;

public class GerirMesasController implements Initializable {

    /**
     * Mesa found by the last search, null after a search that found nothing, or an empty Mesa
     * after limparComponents; the action handlers read it.
     */
    private Mesa mesaCorrente;
    /**
     * Order loaded for the mesa's current pedido; a later search whose mesa has no current order
     * does not replace it.
     */
    private Pedido pedidoCorrente;
    /**
     * Client of the current order, set only when the mesa has a current order and not cleared by
     * limparComponents.
     */
    Cliente clienteCorrente = null;

    @FXML
    private JFXTextField iptMesa;
    @FXML
    private Label lblSituacao;
    @FXML
    private Label lblPedidoCorrente;
    @FXML
    private Label lblValorEmMesa;
    @FXML
    private Label lblNomeCliente;
    @FXML
    private Label lblPedidoLocalizado;
    @FXML
    private JFXButton btnBloquearLiberarMesa;
    @FXML
    private JFXButton btnBloquear;
    @FXML
    private FontAwesomeIconView iconBlock;
    @FXML
    private JFXButton btnLiberarLocalizacao;
    @FXML
    private AnchorPane teclado;
    @FXML
    private Label lblBloqueada;

    @FXML
    private JFXButton btnBloq;
    @FXML
    private Label lblNumeroRfid;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Resets labels and buttons first so the screen opens in the waiting state before any
        // search.
        limparComponents();
        // Deferred with runLater because the field is not yet part of a scene while initialize
        // runs; the static keyboard fields are assigned before the keyboard FXML is loaded into
        // the teclado pane.
        Platform.runLater(() -> {
            try {
                TecladoFXMLController.cena = iptMesa.getScene();
                TecladoFXMLController.abs = teclado;
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(PedidoBalcaoController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        // runLater tasks run in the order queued, so focus and select-all happen after the
        // keyboard has been added.
        Platform.runLater(iptMesa::requestFocus);
        Platform.runLater(iptMesa::selectAll);
    }

    @FXML
    private void sair(ActionEvent event) {
        // Calls iniciaThreads on the static mesaController before closing the window that holds
        // iptMesa.
        AppControllerController.mesaController.iniciaThreads();
        Modulo.fecharJanela(iptMesa.getScene());
    }

    @FXML
    private void onEnterPesquisarMesa(KeyEvent event) {
        // Only Enter with non-empty text searches; text such as "12a" or a number too large for an
        // int raises NumberFormatException, which shows an alert and reselects the field for
        // retyping.
        if (event.getCode() == KeyCode.ENTER && !iptMesa.getText().isEmpty()) {
            try {
                pesquisarMesa(Integer.parseInt(iptMesa.getText()));
            } catch (NumberFormatException e) {
                MetreMessage.dialogAlert("Informe um nº válido!", null, null);
                iptMesa.requestFocus();
                iptMesa.selectAll();
            }
        }
    }

    @FXML
    private void pesquisarMesa(ActionEvent event) {
        // Same parsing and error handling as the Enter key path, for the search button.
        if (!iptMesa.getText().isEmpty()) {
            try {
                pesquisarMesa(Integer.parseInt(iptMesa.getText()));
            } catch (NumberFormatException e) {
                MetreMessage.dialogAlert("Informe um nº válido!", null, null);
                iptMesa.requestFocus();
                iptMesa.selectAll();
            }
        }
    }

    @FXML
    private void liberarBloquearMesa(ActionEvent event) {
        // Situations Recebendo, Aberta and Bloqueada are refused, so only other situations can
        // have their inativo flag toggled.
        if (mesaCorrente.getSituacao().equals("Recebendo") || mesaCorrente.getSituacao().equals("Aberta") || mesaCorrente.getSituacao().equals("Bloqueada")) {
            MetreMessage.dialogAlert("Contas abertas ou recebendo não podem ser alteradas!", null, null);
            return;
        }
        // An inactive mesa is written as 0 and an active one as 1; e.g. inativo false gives "1"
        // and the message reports "bloqueada".
        String situacao = mesaCorrente.getInativo() ? "0" : "1";
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set inativo = " + situacao + " where id_mesa = " + mesaCorrente.getId_mesa());
        MetreMessage.dialogInformacao("Conta " + mesaCorrente.getNumero_mesa() + " foi " + (situacao.equals("1") ? "bloqueada" : "liberada") + "!", null, null);
        // Resets the screen, so the user must search again to see the new state.
        limparComponents();
    }

    @FXML
    private void liberarLocalizacao(ActionEvent event) {
        // The button for this handler is enabled only by pesquisarMesa, and only when the loaded
        // order has a num_pedido.
        SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set num_pedido = null where id_pedido =" + pedidoCorrente.getId_pedido());
        MetreMessage.dialogInformacao("Conta " + mesaCorrente.getNumero_mesa() + " foi desalocada do pedido!", null, null);
    }

    /**
     * Passes the number as text to mesaPorNumero, then fills the labels and sets which buttons are
     * enabled, based on the Mesa, its Pedido and the Cliente.
     */
    public void pesquisarMesa(Integer numMesa) {
        mesaCorrente = SessaoController.defaultDao.mesaDao.mesaPorNumero(numMesa.toString());
        // A missing mesa disables the three action buttons and returns, leaving the labels showing
        // the previous search.
        if (mesaCorrente == null) {
            MetreMessage.dialogAlert("Mesa com o nº " + numMesa + " nunca foi aberta!", null, null);
            btnBloquearLiberarMesa.setDisable(true);
            btnLiberarLocalizacao.setDisable(true);
            btnBloq.setDisable(true);
            return;
        }

        btnBloquearLiberarMesa.setDisable(false);
        btnBloq.setDisable(false);
        lblSituacao.setText(mesaCorrente.getSituacao());
        // Shows the blocked flag as Sim or Não, with one fill color for blocked and another for
        // not blocked.
        lblBloqueada.setText(mesaCorrente.getInativo() ? "Sim" : "Não");
        if (mesaCorrente.getInativo()) {
            lblBloqueada.setTextFill(Paint.valueOf("F44336"));
        } else {
            lblBloqueada.setTextFill(Paint.valueOf("03A9F4"));
        }
        lblPedidoCorrente.setText(mesaCorrente.getPedido_corrente() == null ? "Não possui" : mesaCorrente.getPedido_corrente().toString());
        // Only a positive total is formatted; zero or a negative total shows the fixed text R$
        // 0,00.
        lblValorEmMesa.setText(mesaCorrente.getValor_total().doubleValue() > 0 ? OUtils.formataParaMoeda(mesaCorrente.getValor_total()) : "R$ 0,00");
        // A null name and an empty name both show "Não possui", and that text is compared further
        // down to decide whether client blocking is offered.
        lblNomeCliente.setText(mesaCorrente.getNome() == null || mesaCorrente.getNome().isEmpty() ? "Não possui" : mesaCorrente.getNome());
        lblNumeroRfid.setText(mesaCorrente.getNumero_rfid() == null ? "" : mesaCorrente.getNumero_rfid());
        // With no current order, no Pedido or Cliente is loaded and btnBloquear keeps its earlier
        // state.
        if (mesaCorrente.getPedido_corrente() == null) {
            btnLiberarLocalizacao.setDisable(true);
            lblPedidoLocalizado.setText("Não");
            lblPedidoLocalizado.setTextFill(Paint.valueOf("03A9F4"));
        } else {
            // A non-null num_pedido on the loaded order counts as localized, which enables
            // releasing it.
            pedidoCorrente = SessaoController.defaultDao.pedidoService.getByID(mesaCorrente.getPedido_corrente(), new Pedido());
            System.out.println("NUM PEDIDO " + pedidoCorrente.getNum_pedido());
            if (pedidoCorrente.getNum_pedido() == null) {
                btnLiberarLocalizacao.setDisable(true);
                lblPedidoLocalizado.setTextFill(Paint.valueOf("03A9F4"));
                lblPedidoLocalizado.setText("Não");
            } else {
                btnLiberarLocalizacao.setDisable(false);
                lblPedidoLocalizado.setTextFill(Paint.valueOf("F44336"));
                lblPedidoLocalizado.setText("Sim");
            }

            if (mesaCorrente.getPedido_corrente() != null) {
                clienteCorrente = SessaoController.defaultDao.clienteService.getByID(pedidoCorrente.getId_cliente(), new Cliente());
            }

            // Client blocking is offered only when a name was shown; an already blocked client
            // turns the button into "Liberar Cliente".
            if (!lblNomeCliente.getText().equalsIgnoreCase("Não possui")) {
                btnBloquear.setDisable(false);
                if (clienteCorrente.getBloqueado()) {
                    btnBloquear.setStyle("-fx-background-color:  #03A9F4");
                    btnBloquear.setText("Liberar Cliente");
                }
            } else {
                btnBloquear.setDisable(true);
            }
        }

    }

    /**
     * Installs empty Mesa and Pedido objects and restores the waiting texts; lblNumeroRfid,
     * btnBloq and btnBloquear are left unchanged.
     */
    public void limparComponents() {
        mesaCorrente = new Mesa();
        pedidoCorrente = new Pedido();
        iptMesa.setText("");
        lblSituacao.setText("Aguardando");
        lblBloqueada.setText("Não");
        lblPedidoCorrente.setText("Aguardando");
        lblValorEmMesa.setText("Aguardando");
        lblNomeCliente.setText("Aguardando");
        lblPedidoLocalizado.setText("Não");
        btnLiberarLocalizacao.setDisable(true);
        btnBloquearLiberarMesa.setDisable(true);
    }

    @FXML
    private void bloquearMesa(ActionEvent event) {
        String situacao;
        // Bloqueada goes back to Aberta when there is a current order and to Livre when there is
        // none; any other situation becomes Bloqueada, e.g. Livre gives Bloqueada.
        if (mesaCorrente.getSituacao().equals("Bloqueada") && mesaCorrente.getPedido_corrente() != null) { 
            situacao = "Aberta";
        }else if (mesaCorrente.getSituacao().equals("Bloqueada") && mesaCorrente.getPedido_corrente() == null) { 
            situacao = "Livre";
        }else{
            situacao = "Bloqueada";
        }

        // The labels are not refreshed here, so lblSituacao keeps the old value until the next
        // search.
        SessaoController.defaultDao.mesaService.CustomMerge("update mesa set situacao = '" + situacao + "' where id_mesa = " + mesaCorrente.getId_mesa());
        Mensagem.mesagemAlerta("A mesa foi alterada para a situação " + situacao + "!",btnBloq.getScene().getWindow());
    }

    @FXML
    private void lerCartaoNFC(ActionEvent event) {
        MetreMessage.dialogAlert("Posicione o cartão NFC sobre o leitor e pressione OK", null, iptMesa.getScene().getWindow());
        // A null card number ends the handler with nothing changed.
        Integer numero = CardNfcUtils.readCardNumber();
        
        if (numero != null) {
            Mesa mesaPorRFID = SessaoController.defaultDao.mesaService.getByIDCustomQuery("select * from mesa where numero_rfid = '"+numero+"'", new Mesa());
            // A card already bound to a different mesa number is refused; a card bound to this
            // mesa or to none is written to numero_rfid and shown.
            if(mesaPorRFID != null && !mesaPorRFID.getNumero_mesa().equals(mesaCorrente.getNumero_mesa())) {
                MetreMessage.dialogAlert("Este Cartão já está vinculado a Conta: "+mesaPorRFID.getNumero_mesa(), null, iptMesa.getScene().getWindow());
            }else{
                SessaoController.defaultDao.mesaService.CustomMerge("update mesa set numero_rfid = '" + numero.toString() + "' where id_mesa = " + mesaCorrente.getId_mesa());
                lblNumeroRfid.setText(numero.toString());
                MetreMessage.dialogInformacao("Código RFID vinculado com sucesso na Conta: " + mesaCorrente.getNumero_mesa()+"!", null, iptMesa.getScene().getWindow());
            }
        }
    }

    @FXML
    private void changeCliente(ActionEvent ae) {
        // Unblocking clears the observacao, while blocking needs a confirmation and a non-empty
        // reason; without that reason nothing is saved.
        if (clienteCorrente.getBloqueado()) {
            if (MetreMessage.dialogConfirm("Atenção!!!", "Confirma o desbloqueio do cliente?", null, null)) {
                clienteCorrente.setBloqueado(false);
                clienteCorrente.setObservacao("");
                SessaoController.defaultDao.clienteService.merge(clienteCorrente);
                // Searches the same number again so the labels reflect the saved client.
                pesquisarMesa(Integer.parseInt(iptMesa.getText()));
            }

        } else if (MetreMessage.dialogConfirm("Atenção!!!", "Confirma o bloqueio do cliente?", null, null)) {
            String mensagem = MetreMessage.dialogText("Atenção", "Informe o Motivo do Bloqueio", null);
            if (mensagem.isEmpty()) {
                return;
            }
            clienteCorrente.setBloqueado(true);
            // The stored note holds the reason, the time of the block and the mesa total, on
            // separate lines.
            clienteCorrente.setObservacao(mensagem + "\nBloqueado no dia " + OUtils.formataDataDDMMYYYYHHMM(new Date()) + "\nValor da Conta " + OUtils.formataParaMoeda(mesaCorrente.getValor_total()));
            SessaoController.defaultDao.clienteService.merge(clienteCorrente);
            pesquisarMesa(Integer.parseInt(iptMesa.getText()));
        }
    }
}
