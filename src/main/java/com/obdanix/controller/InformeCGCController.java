/*
 * Asks for the person type and CPF/CNPJ of the client being closed out. The field is checked on
 * each edit, and valid values are written straight into the static cliente. Callers must set
 * cliente and fechamentoContaController before loading the view. Confirm saves and reloads the
 * client and hands it to the closing screen; exit hands over the default final consumer instead.
 */
package com.obdanix.controller;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class InformeCGCController implements Initializable {

    ObservableList<String> tipos = FXCollections.observableArrayList();
    /**
     * Edited in place by the text listener while the user types, so a value that passed validation
     * is already on this object before confirmar saves it.
     */
    public static Cliente cliente;
    public static FechamentoContaController fechamentoContaController;

    @FXML
    public Button btnConfirmar;
    @FXML
    public TextField iptCliente;
    @FXML
    public ComboBox<String> cbTipoPessoa;
    @FXML
    public TextField iptCGCCPF;
    @FXML
    public Label lblInformativo;
    @FXML
    private Label lblCGCCPF;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // A null or "F" type shows "Física"; any other value shows "Jurídica". The value is set
        // before listeners() so the listener always finds a value to compare against.
        cbTipoPessoa.setValue(cliente.getTipo_pessoa() == null ? "Física" : "F".equals(cliente.getTipo_pessoa()) ? "Física" : "Jurídica");
        listeners();
        // The listener is registered before this block, so setting the saved document here runs
        // validation at once and sets the confirm button and message.
        Platform.runLater(() -> {
            tipos.addAll("Física", "Jurídica");
            cbTipoPessoa.setItems(tipos);
            iptCliente.setText(cliente.getNome());
            iptCGCCPF.setText(cliente.getCgcpf());
            cbTipoPessoa.requestFocus();
            cbTipoPessoa.show();
        });
    }

    /**
     * A null combo value falls back to "Física". The chosen type selects the mask and the field
     * label.
     */
    public void setarTipoCombo() {
        if (cbTipoPessoa.getValue() == null) {
            cbTipoPessoa.setValue("Física");
        }
        if (cbTipoPessoa.getValue().equals("Física")) {
            MaskFieldUtil.cpfField(iptCGCCPF);
            lblCGCCPF.setText("CPF");
        } else {
            MaskFieldUtil.cnpjField(iptCGCCPF);
            lblCGCCPF.setText("CNPJ");
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        SessaoController.defaultDao.clienteService.merge(cliente);
        // Reloads the client by id after the merge, so the closing screen gets the stored state
        // rather than the edited object.
        cliente = SessaoController.defaultDao.clienteService.getByID(cliente.getId_cliente(), new Cliente());
        fechamentoContaController.carregarDadosParaCliente(cliente);
        Modulo.fecharJanela(iptCGCCPF.getScene());
        tipos.clear();
    }

    @FXML
    private void sair(ActionEvent event) {
        // Leaving switches the closing screen to the session's default final consumer and does not
        // save cliente.
        fechamentoContaController.carregarDadosParaCliente(SessaoController.consumidorFinal);
        Modulo.fecharJanela(iptCGCCPF.getScene());
        Mensagem.mensagemAlerta("Não foi possível informar o cliente.\n CPF/CNPJ inválido!");
        tipos.clear();
    }

    @FXML
    private void changeTipoPessoa(ActionEvent event) {
        setarTipoCombo();
        // After a type change the document is selected so typing replaces it under the new mask.
        iptCGCCPF.requestFocus();
        iptCGCCPF.selectAll();
    }

    public void listeners() {
        iptCGCCPF.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {    
            if(newValue != null) {               
                if (cbTipoPessoa.getValue().equals("Jurídica")) {
                    // 18 characters is the length of a masked CNPJ such as "00.000.000/0000-00".
                    // Both the length and OUtils.isCNPJ must pass before the value is stored with
                    // type "J" and confirm is enabled.
                    if (iptCGCCPF.getText().length() == 18 && OUtils.isCNPJ(newValue)) {
                        btnConfirmar.setDisable(true);
                        lblInformativo.setVisible(false);
                        cliente.setTipo_pessoa("J");
                        cliente.setCgcpf(iptCGCCPF.getText());
                        btnConfirmar.setDisable(false);
                    } else {
                        lblInformativo.setVisible(true);
                        lblInformativo.setText("CNPJ Inválido. Informe um valor válido!");
                        btnConfirmar.setDisable(true);
                    }
                } else if (cbTipoPessoa.getValue().equals("Física")) {
                    // 14 characters is the length of a masked CPF such as "000.000.000-00". Both
                    // the length and OUtils.isCPF must pass before the value is stored with type
                    // "F".
                    if (iptCGCCPF.getText().length() == 14 && OUtils.isCPF(newValue)) {
                        btnConfirmar.setDisable(true);
                        lblInformativo.setVisible(false);
                        cliente.setCgcpf(iptCGCCPF.getText());
                        cliente.setTipo_pessoa("F");
                        btnConfirmar.setDisable(false);
                    } else {
                        lblInformativo.setVisible(true);
                        lblInformativo.setText("CPF Inválido. Informe um valor válido!");
                        btnConfirmar.setDisable(true);
                    }
                }
            }
        });
    }
}
