/*
 * Collects an optional name, CPF/CNPJ and address for the current order and puts them into the
 * session as a Consumidor. Both buttons close the window and hide the shared region, which callers
 * use as an overlay behind it.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Pojo.Consumidor;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Region;

public class InformarDadosClienteController implements Initializable {

    /**
     * This class never assigns it, so it must be set before salvar or cancelar runs, since both
     * hide it.
     */
    public static Region region;
    ObservableList<String> tipos = FXCollections.observableArrayList();
    @FXML
    private TextField iptNome;
    @FXML
    private TextField iptCNPJ;
    @FXML
    private TextField iptEndereco;

    public InformarDadosClienteController() {
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Length limits: 30 for name, 80 for address and 29 for the document.
        MaskFieldUtil.maxField(iptNome, 30);
        MaskFieldUtil.maxField(iptEndereco, 80);
        MaskFieldUtil.maxField(iptCNPJ, 29);
        // Deferred so the focus request runs after the window has been shown.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                iptNome.requestFocus();
            }
        });
    }

    /**
     * Salva as informações do cliente no pedido corrente.
     *
     * @param event
     */
    @FXML
    private void salvar(ActionEvent event) {
        try {
            String nome = iptNome.getText() == null ? "" : iptNome.getText().trim();
            String cpf = iptCNPJ.getText() == null ? "" : iptCNPJ.getText().trim();
            String endereco = iptEndereco.getText() == null ? "" : iptEndereco.getText().trim();

            // The document counts only if something is left after removing special characters, so
            // a mask with no digits typed does not create a consumer. When all three fields are
            // empty, any consumer already in the session stays unchanged.
            if (!nome.isEmpty() || !Util.retiraCaracteresEspeciais(cpf).isEmpty() || !endereco.isEmpty()) {
                SessaoController.consumidor = new Consumidor(nome, cpf, endereco);
            }
            Modulo.fecharJanela(iptNome.getScene());
            region.setVisible(false);
        } catch (Exception e) {
            LogUtils.error(e);
            Mensagem.mensagemErro("Erro ao gravar as informações do consumidor no pedido!");
        }
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(iptCNPJ.getScene());
        region.setVisible(false);
    }

    /**
     * Applies the combined CPF/CNPJ mask to the document field.
     */
    private void trataCampoCPF(KeyEvent event) {
        MaskFieldUtil.cpfCnpjField(iptCNPJ);
    }
}
