/*
 * Turns a typed serial into a license key for the logged-in company. The serial is decrypted, and
 * the result is accepted only when its first part matches the company's CNPJ digits. The key is
 * then rebuilt from the decrypted parts, saved to the database and stored on the session company;
 * the window closes in every case.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ChaveAcessoUtil;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

public class SerialOfflineFXMLController implements Initializable {

    @FXML
    private TextField txt_serial;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Applies the serial input mask to the text field.
        MaskFieldUtil.serialTextField(txt_serial);
    }

    @FXML
    private void gravar(ActionEvent event) {
        gravaChaveBySerie(txt_serial.getText());
    }

    @FXML
    private void cancelar(ActionEvent event) {
        Modulo.fecharJanela(txt_serial.getScene().getWindow());
    }

    /**
     * Grava chave pré setada no banco de dados
     */
    private void gravaChaveBySerie(String serie) {
        try {
            // Hyphens are removed and spaces trimmed before decryption. The code reads three parts
            // from the result: the CNPJ at index 0, a date at index 1 and an integer at index 2.
            List<String> retorno = ChaveAcessoUtil.decriptografaSerialKey(serie.replace("-", "").trim());
            // The stored CNPJ is stripped of special characters, so formatted and unformatted
            // values can be compared.
            if (retorno.get(0).equals(Util.retiraCaracteresEspeciais(SessaoController.empresaLogada.getCnpj()))) {
                // The date part is formatted with the "ddMMyyyy" pattern and the third part is
                // parsed as an int. Either step can throw, which skips the update.
                String chave = ChaveAcessoUtil.criptografaChave(retorno.get(0), Util.formataData(retorno.get(1), "ddMMyyyy"), Integer.parseInt(retorno.get(2)));
                SessaoController.atualizaLicencaNoBanco(chave);
                Mensagem.mensagemAlerta("Chave atualizada com sucesso!");
                // Updates the in-memory company only after the database write, so the session does
                // not show a key that was never saved.
                SessaoController.empresaLogada.setLicenca(chave);
            } else {
                Mensagem.mesagemAlerta("Chave inválida para este CNPJ!", txt_serial.getScene().getWindow());
            }
        } catch (Exception e) {
            // Any failure is only logged; the user sees no error message.
            LogUtils.error(e);
        } finally {
            // Runs whether the serial was accepted, rejected or failed, so the dialog always
            // closes.
            Modulo.fecharJanela(txt_serial.getScene().getWindow());
        }
    }
}
