/*
 * Settings screen for Cappta-only TEF, using the same INI file and ConfiguracaoTEF as the
 * two-provider configurator. initialize opens or creates the file, fills the form only if the file
 * already existed, and keeps the second-copy toggle's label in step with its state. testar
 * authenticates against Cappta with the form values, and confirmar writes them back through
 * ConfiguracaoTEF.store into the loaded Ini.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.rallato.tef.Cappta;
import com.rallato.tef.TEF;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.conexao.Sessao;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

import org.ini4j.Ini;

public class TEF_Controller implements Initializable {

    Ini ini;

    @FXML
    private AnchorPane pnl_conteudo;

    @FXML
    private JFXToggleButton ckAtivo;

    @FXML
    private JFXTextField iptPDV;

    @FXML
    private JFXTextField iptChave;

    /**
     * True only when the first open succeeded. After the create-file fallback it is false, and
     * configuracao is left unassigned.
     */
    Boolean arquivoExiste = true;

    ConfiguracaoTEF configuracao;

    @FXML
    private JFXTextField iptCNPJ;

    @FXML
    private JFXToggleButton cbImprimirSegundaVia;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        try {
            ini = new Ini(new File(ControllerUtils.INI_TEF));
            arquivoExiste = true;
        } catch (IOException ex) {
            arquivoExiste = false;
            // file does not exist
            try {
                new File(ControllerUtils.INI_TEF).createNewFile();
                ini = new Ini(new File(ControllerUtils.INI_TEF));
            } catch (IOException ex1) {
                Logger.getLogger(TEF_Controller.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }

        // Fields are populated only from a file that already existed. A newly created file leaves
        // the form at its FXML defaults.
        if (arquivoExiste) {
            configuracao = new ConfiguracaoTEF(ini);
            ckAtivo.setSelected(configuracao.getAtivo());
            iptChave.setText(configuracao.getChave());
            iptPDV.setText(configuracao.getPdv());
            cbImprimirSegundaVia.setSelected(configuracao.getImprimeSegundaVia());
            
            // A missing or empty stored CNPJ falls back to the logged-in company's CNPJ with '.',
            // '/' and '-' removed. A stored CNPJ is shown as is.
            if (configuracao.getCnpj() == null || configuracao.getCnpj().isEmpty()) {
                iptCNPJ.setText(Sessao.empresaLogada.getCnpj()
                        .replace(".", "")
                        .replace("/", "")
                        .replace("-", "")
                        .trim()
                );
            } else {
                iptCNPJ.setText(configuracao.getCnpj());
            }
        }

        // Registered after the initial setSelected, so the loaded state does not change the text.
        // The label updates only on later toggles.
        cbImprimirSegundaVia.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if (newValue){
                cbImprimirSegundaVia.setText("Imprime 2ª Via");
            }else{
                cbImprimirSegundaVia.setText("Não Imprime 2ª Via");
            }
        });
    }
    
    @FXML
    private void testar(ActionEvent event) {
        // Each check returns early but tests only for null, so an empty field passes on to
        // authentication.
        if (iptCNPJ.getText() == null) {
            MetreMessage.dialogAlert("Preencha o CNPJ!", null, null);
            return;
        }
        if (iptPDV.getText() == null) {
            MetreMessage.dialogAlert("Preencha o nº do PDV!", null, null);
            return;
        }
        if (iptChave.getText() == null) {
            MetreMessage.dialogAlert("Preencha a chave!", null, null);
            return;
        }
        try {
            // Strips the same CNPJ punctuation as confirmar, so the test and the saved value use
            // the same digits.
            TEF cappta = new Cappta(
                    iptCNPJ.getText().replace(".", "")
                    .replace("/", "").replace("-", "").trim(),
                    iptPDV.getText(), iptChave.getText());

            if (cappta.Autenticacao()) {
                MetreMessage.dialogInformacao("Atutenticaçãoa efetuada com sucesso!", null, null);
            } else {
                MetreMessage.dialogAlert("Não foi possível autenticar!"
                        + "\n\nVerifique se o Cappta está rodando normalmente!", null, null);
            }
        } catch (Exception e) {
            MetreMessage.dialogAlert(e.getLocalizedMessage(), null, null);
        }
    }

    @FXML
    private void confirmar(ActionEvent event) {
        // Any exception while copying or storing is caught, printed and shown to the user instead
        // of propagating.
        try {
            System.out.println("ckAtivo.isSelected() " + ckAtivo.isSelected());
            configuracao.setAtivo(ckAtivo.isSelected());
            configuracao.setChave(iptChave.getText());
            configuracao.setPdv(iptPDV.getText());
            // Stored as digits only, e.g. "11.222.333/0001-44" is saved as "11222333000144".
            configuracao.setCnpj(
                    iptCNPJ.getText()
                            .replace(".", "").replace("/", "")
                            .replace("-", "").trim()
            );
            configuracao.setImprimeSegundaVia(cbImprimirSegundaVia.isSelected());

            configuracao.store(ini);
            MetreMessage.dialogInformacao("Parâmetros salvos com sucesso!", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            MetreMessage.dialogAlert("Não foi possível salvar!\n\n" + e.getMessage(), null, null);
        }
    }

}
