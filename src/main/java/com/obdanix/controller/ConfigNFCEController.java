/*
 * Edits the NFC-e numbering, meaning the number and the series kept in
 * SessaoController.parametroNFCE. The fields start from the stored values. verificarUltimoNumero
 * can suggest the next number from the highest model 65 note already saved for that series. salvar
 * writes both values to the NFC-e INI file and copies them to the labels of the account-closing
 * screen.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.Util.Util;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.test.StringUtils;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;

import org.ini4j.Ini;

public class ConfigNFCEController implements Initializable {

    @FXML
    public TextField iptNumero;
    @FXML
    public TextField iptSerie;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        iptNumero.setText(SessaoController.parametroNFCE.getUltimaNFe().toString());
        iptSerie.setText(SessaoController.parametroNFCE.getSerie().toString());
    }

    @FXML
    public void verificarUltimoNumero(ActionEvent actionEvent) {
        if (StringUtils.isEmpty(iptSerie.getText())) {
            MetreMessage.dialogAlert("Informe a série!", null, null, null);
            return;
        }

        String serie = iptSerie.getText().trim();
        // Accepts digits only, so the series goes into the query as a bare number.
        if (!serie.matches("\\d+")) {
            MetreMessage.dialogAlert("Informe números válidos!", null, null);
            return;
        }

        Integer ultimaNotaEmitida = SessaoController.defaultDao.notaSaidaService.CustomQueryInteger("SELECT MAX(numero) FROM nota_saida "
                + "WHERE serie = " + serie + " AND modelo = '65'");

        // If the series has no notes, MAX returns null and numbering starts at 1. Otherwise the
        // field gets the highest number plus one, so 120 becomes 121.
        if (ultimaNotaEmitida == null) {
            iptNumero.setText("1");
        } else {
            iptNumero.setText((ultimaNotaEmitida + 1) + "");
        }
    }

    @FXML
    public void salvar(ActionEvent actionEvent) {
        try {
            // Blank or non-numeric text raises NumberFormatException, which shows the alert and
            // keeps the window open without saving.
            Integer numero = Integer.parseInt(iptNumero.getText());
            Integer serie = Integer.parseInt(iptSerie.getText());

            SessaoController.parametroNFCE.setUltimaNFe(numero);
            SessaoController.parametroNFCE.setSerie(serie);
            // The session values change before the file is written. The Ini is built from the path
            // returned by Util.verificaSeExiste.
            SessaoController.parametroNFCE.store(new Ini(Util.verificaSeExiste(ControllerUtils.INI_NFCE)));

            // Updates the already-open closing screen so it shows the new values.
            AppControllerController.fechamentoContaController.lblNumNFCE.setText(SessaoController.parametroNFCE.getUltimaNFe().toString());
            AppControllerController.fechamentoContaController.lblNumSerie.setText(SessaoController.parametroNFCE.getSerie().toString());

            Modulo.fecharJanela(iptNumero.getScene().getWindow());
        } catch (NumberFormatException ne) {
            MetreMessage.dialogAlert("Informe números válidos!", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @FXML
    public void fechar(ActionEvent actionEvent) {
        Modulo.fecharJanela(iptNumero.getScene().getWindow());
    }
}
