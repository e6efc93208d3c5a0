/*
 * Reprints TEF card-payment receipts from a JavaFX window, choosing every behaviour by the
 * "tipoTef" entry of SessaoController.iniTef. When it is "Elgin", confirmar builds an Elgin client
 * from SessaoController.configuracaoTEF, asks for the transaction date and NSU in dialogs, and
 * prints the returned extract on the default printer after the user confirms. Otherwise it calls
 * SessaoController.tef with either the typed control number or null for the last receipt, and
 * prints the client copy, the store copy or both according to tipoVia. The three checkbox handlers
 * keep tipoVia in step with the ticked box and untick the other two.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXTextField;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.cappta.services.enums.TipoVia;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.tef.Elgin;
import com.rallato.tef.RetornoTEF;
import com.rallato.tef.TEF;
import com.obdanix.app.MainApp;
import com.obdanix.controller.external.TecladoFXMLController;
import com.obdanix.controller.recebimento.CortesiaController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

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
import javafx.scene.layout.AnchorPane;

public class ReimpressaoTEFController implements Initializable {

    @FXML
    private Label lblTransacao;

    @FXML
    private Label lbl;

    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXButton btnConfirmar;
    @FXML
    private JFXTextField iptControle;
    @FXML
    private AnchorPane teclado;
    @FXML
    private JFXCheckBox ckTodas;
    @FXML
    private JFXCheckBox ckCliente;
    @FXML
    private JFXCheckBox ckLoja;
    /**
     * Copy type used only on the non-Elgin path; initialize sets it to TIPO_VIA_TODAS and only the
     * three selection handlers change it.
     */
    private TipoVia tipoVia;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        tipoVia = TipoVia.TIPO_VIA_TODAS;

        // Outside Elgin the last-receipt checkbox drives the form: ticked means no control number
        // is needed, so the field is disabled and confirm enabled; unticked re-enables the field
        // and enables confirm only if some text is already typed.
        if (!SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Elgin")) {
            ckUltimoCupom.selectedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    iptControle.setDisable(true);
                    btnConfirmar.setDisable(false);

                } else {
                    iptControle.setDisable(false);
                    if (iptControle.getText().isEmpty()) {
                        btnConfirmar.setDisable(true);
                    } else {
                        btnConfirmar.setDisable(false);
                    }
                }
            });
        } else {
            // Elgin collects date and NSU through dialogs at confirm time, so confirm is enabled
            // from the start.
            btnConfirmar.setDisable(false);
        }
        // Elgin hides the last-receipt option, control field and on-screen keyboard; the other
        // setups hide lbl instead.
        if (SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Elgin")) {
            ckUltimoCupom.setVisible(false);
            iptControle.setVisible(false);
            teclado.setVisible(false);
        } else {
            lbl.setVisible(false);
        }
        // Deferred with runLater because iptControle has no scene yet while initialize runs; the
        // scene and keyboard pane are published through TecladoFXMLController's static fields
        // before the keyboard FXML is loaded into teclado.
        Platform.runLater(() -> {
            TecladoFXMLController.cena = iptControle.getScene();
            TecladoFXMLController.abs = teclado;
            try {
                teclado.getChildren().add(FXMLLoader.load(MainApp.class.getResource("/fxml/TecladoFXML.fxml")));
            } catch (IOException ex) {
                Logger.getLogger(CortesiaController.class.getName()).log(Level.SEVERE, null, ex);
            }
        });

    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(iptControle.getScene().getWindow());
    }

    @FXML
    private void confirmar(ActionEvent event) {
        RetornoTEF retorno = null;
        if (SessaoController.iniTef.get("Configuracao", "tipoTef", String.class).equalsIgnoreCase("Elgin")) {
            // A new Elgin client is built on each confirmation from the session's TEF settings,
            // with null as the last constructor argument.
            TEF tef = new Elgin(SessaoController.configuracaoTEF.getIp(), SessaoController.configuracaoTEF.getPorta(), SessaoController.configuracaoTEF.getTextoPinPad(), SessaoController.configuracaoTEF.getEstabelecimento(), SessaoController.configuracaoTEF.getLoja(), SessaoController.configuracaoTEF.getPontoCaptura(), null);
            // Cancelling either dialog (null date, or null or empty NSU) returns before any TEF
            // call.
            Date dt = MetreMessage.dialogDate("Informe a data da trasação");
            if (dt == null) {
                return;
            }
            String nsu = MetreMessage.dialogText("Informe o nsu", "", null);
            if (nsu == null || nsu.isEmpty()) {
                return;
            }
            try {

                // The copy type is read from the checkboxes, not from tipoVia: Todas wins, then
                // Cliente, and with neither ticked it falls through to Loja, so with no box ticked
                // the store copy is requested.
                RetornoElgin retornoElgin = (RetornoElgin) tef.reimprimirTEF(dt, nsu, ckTodas.isSelected() ? TipoVia.TIPO_VIA_TODAS : ckCliente.isSelected() ? TipoVia.TIPO_VIA_CLIENTE : TipoVia.TIPO_VIA_LOJA);
                if (retornoElgin.getExisteExtrato()) {
                    if (MetreMessage.dialogConfirm("Atenção!", "Deseja imprimir o extrato?", null, null)) {
                        System.out.println("VAI IMPRIMIR");
                        System.out.println(retornoElgin.getComprovantesExtrato());
                        System.out.println(SessaoController.impressoraPadrao.getImpressora());
                        // The extract is accent-stripped and padded with three line breaks before
                        // and after, then the paper is cut on the same printer.
                        RelatorioUtil.printDestination("\n\n\n" + OUtils.removeAcentos(retornoElgin.getComprovantesExtrato()) + "\n\n\n", SessaoController.impressoraPadrao.getImpressora());
                        RelatorioUtil.cortarPapel(SessaoController.impressoraPadrao.getImpressora());
                    }
                } else {
                    MetreMessage.dialogAlert("Nenhum comprovante encontrado!", null, null);
                }
            } catch (Exception e) {
                // Any failure in the reprint or printing is only printed to the console; the user
                // gets no dialog.
                e.printStackTrace();
            }
        } else {

            // With the last-receipt box ticked the control number is sent as null; otherwise the
            // typed text is sent unchanged.
            if (ckUltimoCupom.isSelected()) {
                System.out.println("TIPO VIA " + tipoVia);
                retorno = SessaoController.tef.reimprimirTEF(null, tipoVia);
            } else {
                retorno = SessaoController.tef.reimprimirTEF(iptControle.getText(), tipoVia);
            }
            if (retorno instanceof RetornoAprovado) {
                // TIPO_VIA_TODAS and any other value print the client copy and then the store
                // copy, as two separate comprovanteCustom calls.
                switch (tipoVia) {
                    case TIPO_VIA_CLIENTE:
                        ComprovantesFactory.comprovanteCustom(((RetornoAprovado) retorno).getComprovanteClienteCompleto(), SessaoController.impressoraPadrao.getImpressora());
                        break;
                    case TIPO_VIA_LOJA:
                        ComprovantesFactory.comprovanteCustom(((RetornoAprovado) retorno).getComprovanteLojaCompleto(), SessaoController.impressoraPadrao.getImpressora());
                        break;
                    case TIPO_VIA_TODAS:
                    default:
                        ComprovantesFactory.comprovanteCustom(((RetornoAprovado) retorno).getComprovanteClienteCompleto(), SessaoController.impressoraPadrao.getImpressora());
                        System.out.println("--------------------------------");
                        ComprovantesFactory.comprovanteCustom(((RetornoAprovado) retorno).getComprovanteLojaCompleto(), SessaoController.impressoraPadrao.getImpressora());
                        break;
                }

            } else if (retorno instanceof RetornoRecusado) {
                RetornoRecusado recusado = (RetornoRecusado) retorno;
                MetreMessage.dialogAlert("Transação não cancelada pelo motivo\n" + recusado.getMotivo(), null, null);

            } else {

                // A result that is neither approved nor refused, null included, ends here.
                MetreMessage.dialogAlert("Motivo desconhecido!", null, null);
            }
        }
    }

    @FXML
    private void selecionaTodas(ActionEvent event) {
        // Runs on every click, including one that unticks the box, so clicking Todas off still
        // leaves tipoVia at TIPO_VIA_TODAS.
        tipoVia = TipoVia.TIPO_VIA_TODAS;
        ckLoja.setSelected(false);
        ckCliente.setSelected(false);

    }

    @FXML
    private void selecionarCliente(ActionEvent event) {
        // As with Todas, unticking Cliente keeps TIPO_VIA_CLIENTE while the Elgin path would then
        // fall back to Loja from the checkboxes.
        tipoVia = TipoVia.TIPO_VIA_CLIENTE;
        ckLoja.setSelected(false);
        ckTodas.setSelected(false);
    }

    @FXML
    private void selecionarLoja(ActionEvent event) {
        tipoVia = TipoVia.TIPO_VIA_LOJA;
        ckCliente.setSelected(false);
        ckTodas.setSelected(false);
    }

    /**
     * Last-receipt option, wired up and visible only outside Elgin.
     */
    @FXML
    private JFXCheckBox ckUltimoCupom;
}
