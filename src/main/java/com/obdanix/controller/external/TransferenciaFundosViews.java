/*
 * Sets up a funds-transfer screen whose controls belong to a TransferenciaFundosController. The
 * constructor masks the amount field, installs bindings and listeners, and then fills the account
 * combo with the logged company's current accounts and shows the cash-book date. Two checkboxes
 * switch between a bank-movement layout (account combo and btnConfirmar) and a cash-flow layout
 * (cash-flow date and btnConfirmarFluxo), and each one flips the other. Rendering an account cell
 * also copies that account's bank, number, holder and balance into labels and into saldo.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.controller.SessaoController;
import com.obdanix.controller.TransferenciaFundosController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

public class TransferenciaFundosViews {
    
    public TransferenciaFundosController tfc;
    /**
     * Balance of the account whose combo cell was rendered most recently, starting at zero; it is
     * overwritten in updateItem, not by a selection listener.
     */
    public BigDecimal saldo = new BigDecimal(BigInteger.ZERO);
    
    public TransferenciaFundosViews(TransferenciaFundosController tfc) {
        this.tfc = tfc;
        this.saldo = new BigDecimal(BigInteger.ZERO);
        MaskFieldUtil.monetaryField(tfc.iptValor);
        // Listeners and the cell factory are installed before loadDatas sets the items, so the
        // first accounts shown already use the custom cell.
        startListeners();
        loadDatas();
    }
    
    public void startListeners(){
        // The bank confirm stays disabled while the amount is empty or no account is chosen; the
        // cash-flow confirm needs only an amount, because that layout has no account.
        tfc .btnConfirmar.disableProperty().bind(tfc.iptValor.textProperty().isEmpty().or(tfc.cbBanco.valueProperty().isNull()));
        tfc .btnConfirmarFluxo.disableProperty().bind(tfc.iptValor.textProperty().isEmpty());
        
        tfc .cbBanco.setCellFactory((ListView<Conta_corrente> p) -> {
            ListCell<Conta_corrente> cell = new ListCell<Conta_corrente>() {
                @Override
                protected void updateItem(Conta_corrente t, boolean bln) {
                    super.updateItem(t, bln);
                    if (t != null) {
                        // Cell text is "number:bankName", and the bank name comes from a separate
                        // query keyed by the account's id_banco on every render.
                        setText(t.getNumero_conta() + ":" +  SessaoController.defaultDao.bancoService.CustomQueryString("select nome from banco where id_banco = " + t.getId_banco()));
                        // These label updates run whenever any non-empty cell is rendered,
                        // including rows of the open popup, so the labels show the last rendered
                        // account.
                        tfc .lblBanco.setText(SessaoController.defaultDao.bancoService.CustomQueryString("select nome from banco where id_banco = " + t.getId_banco()));
                        tfc .lblConta.setText(t.getNumero_conta());
                        tfc .lblResponsavel.setText(t.getResponsavel());
                        saldo = t.getSaldo();
                    } else {
                        // Empty or reused cells are cleared so they do not keep showing a previous
                        // account.
                        setText(null);
                    }
                }
            };
            return cell;
        });
            
        tfc .iptValor.textProperty().addListener((ChangeListener<String>) (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (newValue != null) {
                BigDecimal valor = OUtils.formatarValores(newValue);
                valor.add(saldo);
            } else {
                newValue="0.00";
            }
        });
        
        tfc .togleTipo.selectedProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Selected means an incoming transfer and unselected an outgoing one; only the
                // toggle's caption changes here.
                if(newValue){
                    tfc .togleTipo.setText("Transferência de Entrada");
                }else{
                    tfc .togleTipo.setText("Transferência de Saída");
                }
            }
        });
        
        // Checking cash flow unchecks bank movement, and unchecking it checks bank movement, which
        // fires that checkbox's own listener.
        tfc .cbFluxoCaixa.selectedProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if(newValue){
                tfc .cbMovimentoBancario.setSelected(false);
            }else{
                tfc .cbMovimentoBancario.setSelected(true);
            }
            // This visibility block runs for both values of newValue, and it runs after any
            // listener fired by the setSelected call above, so it decides the final layout.
            tfc .lblContaBanco.setVisible(false);
            tfc .cbBanco.setVisible(false);
            tfc .lblFluxo.setVisible(true);
            tfc .txtFluxoCaixa.setVisible(true);
            tfc .btnConfirmarFluxo.setVisible(true);
            tfc .btnConfirmar.setVisible(false);
        });
        
        tfc .cbMovimentoBancario.selectedProperty().addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            if(newValue){
                tfc .cbFluxoCaixa.setSelected(false);
            }else{
                tfc .cbFluxoCaixa.setSelected(true);
            }
            tfc .lblContaBanco.setVisible(true);
            tfc .cbBanco.setVisible(true);
            tfc .lblFluxo.setVisible(false);
            tfc .txtFluxoCaixa.setVisible(false);
            tfc .btnConfirmarFluxo.setVisible(false);
            tfc .btnConfirmar.setVisible(true);
        });
    }
    
    public void loadDatas(){
        ObservableList<Conta_corrente> contasCorrentes = FXCollections.observableArrayList();
        // Only current accounts whose id_empresa matches the logged company are listed.
        contasCorrentes.addAll(SessaoController.defaultDao.contaCorrenteService.customSelect("select * from conta_corrente where id_empresa = " + SessaoController.empresaLogada.getId_empresa(), new Conta_corrente()));
        tfc .cbBanco.setItems(contasCorrentes);
        // The cash-flow field shows the date of the controller's cash book, formatted by OUtils.
        tfc.txtFluxoCaixa.setText(OUtils.formataData(tfc.livroCaixa.getDt_caixa()));
    }
}
