/*
 * Takes a licence key typed by the user, runs it through Keygen and writes the result to the
 * licence column of the empresa table. It then updates the logged-in company in the session and
 * closes the dialog.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXTextArea;
import com.rallato.security.Keygen;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class InformarChaveController implements Initializable {

    public InformarChaveController() {
    }

    @FXML
    private JFXTextArea iptChave;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void confimar(ActionEvent event) {
       try {
           String chaveInformada = iptChave.getText().trim();
           // An empty or all-blank key shows an alert and leaves the dialog open.
           if(chaveInformada.isEmpty()) {
                MetreMessage.dialogAlert("Informe a chave!", null, iptChave.getScene().getWindow());
                return;
           }
           // Any exception from building the key or running the update is shown in an exception
           // dialog and logged, and the window stays open.
           Keygen chave = new Keygen(chaveInformada);
           // The update has no WHERE clause, so it writes every row of empresa. Single quotes are
           // doubled to keep them inside the SQL literal.
           SessaoController.defaultDao.empresaService.CustomMerge("update empresa set licenca = '" + String.valueOf(chave).replace("'", "''") + "'");
           // The session receives the raw, untrimmed text, not the Keygen string written to the
           // database.
           SessaoController.empresaLogada.setLicenca(iptChave.getText());
           Modulo.fecharJanela(iptChave.getScene());
       } catch (Exception e) {
           MetreMessage.dialogException(e, null, iptChave.getScene().getWindow());
           LogUtils.error(e);
       }
    }
    

}
