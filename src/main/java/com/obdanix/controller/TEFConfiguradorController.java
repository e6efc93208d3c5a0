/*
 * Configures card-payment (TEF) integration for one of two providers, Cappta or Elgin, and
 * persists the settings in an INI file through a ConfiguracaoTEF object. initialize registers a
 * listener on the selected-provider property, opens or creates the INI file, then fills every form
 * field from the loaded configuration. The provider buttons only set that property, and the
 * listener turns each change into button styles, card visibility and the title label. salvar
 * copies the form back through capturar and stores it into the same Ini instance it was loaded
 * from. testar builds a client for the selected provider from the current field values and calls
 * Autenticacao.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXToggleButton;
import com.rallato.tef.Cappta;
import com.rallato.tef.Elgin;
import com.rallato.tef.TEF;
import com.obdanix.ECF.Pojo.ConfiguracaoTEF;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.paf.util.MetreMessage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.ini4j.Ini;

public class TEFConfiguradorController implements Initializable {
    @FXML
    public JFXButton btnElgin;
    @FXML
    public JFXButton btnCappta;
    @FXML
    public VBox panelConfig;
    @FXML
    public JFXCheckBox checkHabilitado;
    @FXML
    public VBox cardElgin;
    @FXML
    public VBox cardCappta;

    //---Elgin---
    @FXML
    public TextField iptIp;
    @FXML
    public TextField iptPorta;
    @FXML
    public TextField iptTextPinPad;
    @FXML
    public TextField iptLoja;
    @FXML
    public TextField iptPontoCaptura;
    @FXML
    public TextField iptEstabelecimento;

    //---Cappta---
    @FXML
    public TextField iptNumeroPDV;
    @FXML
    public TextField iptChave;
    @FXML
    public TextField iptCnpj;
    @FXML
    public JFXCheckBox checkImprimirSegundaVia;
    @FXML
    public Label labelApp;
    @FXML
    private JFXToggleButton ckCredito;
    @FXML
    private JFXToggleButton ckDebito;
    @FXML
    private JFXToggleButton ckPix;
    @FXML
    private JFXToggleButton ckImprimir;


    /**
     * Applied to whichever provider button is active: a blue border with a tinted background,
     * against a plain grey border for the other.
     */
    public String styleSelected = "-fx-border-color: #009cff;-fx-background-color: rgba(0, 156, 255, 0.1);-fx-border-radius:10px;-fx-border-width:2px;";
    public String styleUnselected = "-fx-border-color: #ccc; -fx-border-radius:10px;";
    /**
     * Shared by validarArquivoIni, which loads it, and salvar, which stores into it, so saving
     * writes back to the file that was read.
     */
    Ini ini;
    ConfiguracaoTEF configuracaoTEF;
    /**
     * Holds the provider name, "Cappta" or "Elgin". Views react only through the listener in
     * carregarEventos, which fires on changes and not on the initial null.
     */
    private StringProperty TEF_SELECTED = new SimpleStringProperty();


    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Order matters: the listener must exist before carregarConteudo sets the provider, and
        // validarArquivoIni must run first because it creates configuracaoTEF.
        carregarEventos();
        validarArquivoIni();
        carregarConteudo();
    }

    private void carregarEventos() {
        TEF_SELECTED.addListener((observable, oldValue, newValue) -> {
            System.out.println("newValue " + newValue);
            // This comparison is case-sensitive, so any value other than exactly "Cappta", such as
            // "cappta", selects the Elgin view.
            if (newValue.equals("Cappta")) {
                btnCappta.setStyle(styleSelected);
                btnElgin.setStyle(styleUnselected);
                cardCappta.setVisible(true);
                cardElgin.setVisible(false);
                labelApp.setText("Configuração Cappta");
            } else {
                btnCappta.setStyle(styleUnselected);
                btnElgin.setStyle(styleSelected);
                cardCappta.setVisible(false);
                cardElgin.setVisible(true);
                labelApp.setText("Configuração Elgin");
            }
        });
    }

    private void validarArquivoIni() {
        try {
            // Ini(File) throws IOException when the file cannot be read, for example when it is
            // missing. The fallback then creates an empty file and reads it again.
            ini = new Ini(new File(ControllerUtils.INI_TEF));
        } catch (IOException ex) {
            try {
                new File(ControllerUtils.INI_TEF).createNewFile();
                ini = new Ini(new File(ControllerUtils.INI_TEF));
            } catch (IOException ex1) {
                // Logged under TEF_Controller's logger name, not this class's.
                Logger.getLogger(TEF_Controller.class.getName()).log(Level.SEVERE, null, ex1);
            }
        }
        // Runs after the fallback path too, so the configuration may come from a freshly created
        // empty file.
        configuracaoTEF = new ConfiguracaoTEF(ini);
    }

    public void carregarConteudo() {
        System.out.println("CARREGAR " + configuracaoTEF.getAtivo());
        checkHabilitado.setSelected(configuracaoTEF.getAtivo());
        iptChave.setText(configuracaoTEF.getChave());
        iptNumeroPDV.setText(configuracaoTEF.getPdv());
        iptCnpj.setText(configuracaoTEF.getCnpj());
        checkImprimirSegundaVia.setSelected(configuracaoTEF.getImprimeSegundaVia());
        // Deferred with runLater, so the listener applies the provider view on a later FX event
        // after initialize returns. The other fields are filled at once.
        Platform.runLater(() -> TEF_SELECTED.setValue(configuracaoTEF.getTipoTef()));

        iptIp.setText(configuracaoTEF.getIp());
        iptPorta.setText(configuracaoTEF.getPorta());
        iptTextPinPad.setText(configuracaoTEF.getTextoPinPad());
        iptLoja.setText(configuracaoTEF.getLoja());
        iptPontoCaptura.setText(configuracaoTEF.getPontoCaptura());
        iptEstabelecimento.setText(configuracaoTEF.getEstabelecimento());
        ckCredito.setSelected(configuracaoTEF.getCredito());
        ckDebito.setSelected(configuracaoTEF.getDebito());
        ckPix.setSelected(configuracaoTEF.getPix());
        // Both checkImprimirSegundaVia and ckImprimir load from the same getImprimeSegundaVia
        // value, so the two providers share one stored setting.
        ckImprimir.setSelected(configuracaoTEF.getImprimeSegundaVia());

    }

    /**
     * Copies the common fields, then only the active provider's fields. The other provider's
     * values keep whatever was loaded from the INI file.
     */
    public void capturar() {
        if (iptCnpj.getText() == null) {
            // The alert does not return, so capture continues with the null CNPJ.
            MetreMessage.dialogAlert("Informe o CNPJ da Operadora!", null, null);
        }
        configuracaoTEF.setAtivo(checkHabilitado.isSelected());
        configuracaoTEF.setTipoTef(TEF_SELECTED.getValue());
        configuracaoTEF.setCnpj(iptCnpj.getText());

        // getTipoTef returns the value just copied from TEF_SELECTED, so this follows the provider
        // currently shown.
        if (configuracaoTEF.getTipoTef().equals("Cappta")) {
            configuracaoTEF.setPdv(iptNumeroPDV.getText());
            configuracaoTEF.setChave(iptChave.getText());
            configuracaoTEF.setImprimeSegundaVia(checkImprimirSegundaVia.isSelected());
        } else {
            configuracaoTEF.setIp(iptIp.getText());
            configuracaoTEF.setPorta(iptPorta.getText());
            configuracaoTEF.setTextoPinPad(iptTextPinPad.getText());
            configuracaoTEF.setLoja(iptLoja.getText());
            configuracaoTEF.setPontoCaptura(iptPontoCaptura.getText());
            configuracaoTEF.setEstabelecimento(iptEstabelecimento.getText());
            configuracaoTEF.setCredito(ckCredito.isSelected());
            configuracaoTEF.setDebito(ckDebito.isSelected());
            configuracaoTEF.setPix(ckPix.isSelected());
            // Writes the same second-copy setting as the Cappta branch, here taken from
            // ckImprimir.
            configuracaoTEF.setImprimeSegundaVia(ckImprimir.isSelected());
        }
    }

    @FXML
    public void selecionarCappta(ActionEvent actionEvent) {
        TEF_SELECTED.setValue("Cappta");
    }

    @FXML
    public void selecionarElgin(ActionEvent actionEvent) {
        TEF_SELECTED.setValue("Elgin");
    }

    @FXML
    public void testar() {
        // Case-insensitive match. Any other value, including "Elgin", runs the Elgin test.
        if (TEF_SELECTED.getValue().equalsIgnoreCase("Cappta")) {
            testarCaptta();
        } else {
            testarElgin();
        }
    }

    @FXML
    public void salvar() {
        // capturar must run first so store writes the current form rather than the values loaded
        // at startup.
        capturar();
        configuracaoTEF.store(ini);
        MetreMessage.dialogInformacao("Dados salvos!", null, null);
    }

    /**
     * Passes the raw field values to the constructor in order: IP, port, pin-pad text,
     * establishment, store, capture point, then null. The result goes only to the console, with no
     * dialog.
     */
    public void testarElgin() {
        TEF elgin = new Elgin(iptIp.getText(), iptPorta.getText(), iptTextPinPad.getText(), iptEstabelecimento.getText(),
                iptLoja.getText(), iptPontoCaptura.getText(), null);
        if (elgin.Autenticacao()) {
            System.out.println("OK");
        } else {
            System.out.println("FAIO");
        }
    }

    private void testarCaptta() {
        try {
            // Reduces the CNPJ to digits by stripping '.', '/' and '-', e.g. "11.222.333/0001-44"
            // becomes "11222333000144". Any exception from construction or authentication is shown
            // as an alert.
            TEF cappta = new Cappta(iptCnpj.getText().replace(".", "").replace("/", "").replace("-", "").trim(),
                    iptNumeroPDV.getText(), iptChave.getText());

            if (cappta.Autenticacao()) {
                MetreMessage.dialogInformacao("Atutenticaçãoa efetuada com sucesso!", null, null);
            } else {
                MetreMessage.dialogAlert("Não foi possível autenticar!" +
                        "\n\nVerifique se o Cappta está rodando normalmente!", null, null);
            }
        } catch (Exception e) {
            MetreMessage.dialogAlert(e.getLocalizedMessage(), null, null);
        }
    }


}
