/*
 * Reprints the stored receipts of one TEF card transaction, held in the static transacao_tef. That
 * field must be set before the window loads, because initialize reads its authorization number.
 * Each button sends blank-line padding to the session's default printer and the receipt text
 * itself to the NFC-e printer. The "all" button prints the store copy first and then the customer
 * copy.
 */
package com.obdanix.controller.external;

import com.jfoenix.controls.JFXButton;
import com.obdanix.ECF.model.Transacao_tef;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.RelatorioUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

/**
 * FXML Controller class
 *
 */
public class ReimprimirTEFFXMLController implements Initializable {

    @FXML
    private Label lblTransacao;
    @FXML
    private JFXButton btnSair;
    @FXML
    private JFXButton btnViaCliente;
    @FXML
    private JFXButton btnTodas;
    @FXML
    private JFXButton btnViaLoja;
    /**
     * Static input that the opener sets before loading the FXML; initialize and every print
     * handler read it.
     */
    public static Transacao_tef transacao_tef;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Shows the authorization number, so a transacao_tef that was never set fails here as soon
        // as the window loads.
        lblTransacao.setText(transacao_tef.getNumero_autorizacao());
    }

    @FXML
    private void sair(ActionEvent event) {
        Modulo.fecharJanela(lblTransacao.getScene().getWindow());
    }

    @FXML
    private void imprimirViaCliente(ActionEvent event) {
        // Padding goes to impressoraPadrao while the receipt goes to parametroNFCE's printer, so
        // the two land on the same device only when both settings name it.
        RelatorioUtil.printDestination("\n\n\n", SessaoController.impressoraPadrao.getImpressora());
        // imprimir via cliente!
        RelatorioUtil.printDestination(transacao_tef.getComprovante_completo(), SessaoController.parametroNFCE.getImpressora());
        RelatorioUtil.printDestination("\n\n\n", SessaoController.impressoraPadrao.getImpressora());
    }

    @FXML
    private void imprimirViaLoja(ActionEvent event) {
        RelatorioUtil.printDestination("\n\n\n", SessaoController.impressoraPadrao.getImpressora());
        // imprimir via loja!
        RelatorioUtil.printDestination(transacao_tef.getComprovante_loja(), SessaoController.parametroNFCE.getImpressora());
        RelatorioUtil.printDestination("\n\n\n", SessaoController.impressoraPadrao.getImpressora());
    }

    @FXML
    private void imprimirTodas(ActionEvent event) {
        RelatorioUtil.printDestination("\n\n\n", SessaoController.impressoraPadrao.getImpressora());
        // imprimir via loja!
        RelatorioUtil.printDestination(transacao_tef.getComprovante_loja(), SessaoController.parametroNFCE.getImpressora());
        // Only two line breaks separate the store copy from the customer copy in the combined
        // print.
        RelatorioUtil.printDestination("\n\n", SessaoController.impressoraPadrao.getImpressora());
        // imprimir via cliente!
        RelatorioUtil.printDestination(transacao_tef.getComprovante_completo(), SessaoController.parametroNFCE.getImpressora());
        RelatorioUtil.printDestination("\n\n\n", SessaoController.impressoraPadrao.getImpressora());
    }

}
