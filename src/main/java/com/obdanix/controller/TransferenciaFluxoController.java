/*
 * JavaFX controller for a transfer form. initialize hands the controller to a
 * TransferenciaFluxoView, which reaches the injected public fields. sair closes the window.
 * abreTeclado fills the value field from a money-input dialog and clears it on failure.
 */
package com.obdanix.controller;

import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.Modulo;
import com.obdanix.view.TransferenciaFluxoView;

import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class TransferenciaFluxoController implements Initializable
{
    /**
     * Filled by the FXML loader before initialize runs; the fields are public so the view object
     * built in initialize can read and change them.
     */
    @FXML public TextField iptSaldo;
    @FXML public ComboBox<Plano_contas> cbContaTransferencia;
    @FXML public TextField iptData;
    @FXML public TextField iptValor;
    @FXML public TextField iptDestino;
    
    
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        // The view takes this controller in its constructor; no reference to it is kept here.
        TransferenciaFluxoView tfv = new TransferenciaFluxoView(this);
        
        
    }
    
    @FXML private void sair(javafx.event.ActionEvent event)
    {
        // The window is found through iptData's scene, so iptData must be part of the shown scene
        // when this handler fires.
        Modulo.fecharJanela(iptData.getScene());
    }
    
    @FXML private void confirmar(javafx.event.ActionEvent event)
    {
         Caixa frente = SessaoController.caixaCorrente;
         Caixa_item ci = new Caixa_item();
         ci.setId_caixa(frente.getId_caixa());
        // Asks the cash DAO to check for a cash book on the current date and time; the returned
        // value is not used.
        SessaoController.defaultDao.caixaDao.verificaExisteLivroCaixa(new Date());
       
    }
    
    @FXML private void abreTeclado(javafx.event.ActionEvent event)
    {
        try
        {
            // Any exception from the dialog or from calling toString on its result is caught below
            // and leaves the value field empty.
            iptValor.setText(Mensagem.mensagemInformacaoMoney("Informe o valor!", iptData.getScene()).toString());
        }
        catch (Exception e)
        {
            LogUtils.error(e);
            iptValor.setText("");
        }
    }
}
