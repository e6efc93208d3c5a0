/*
 * JavaFX controller that moves cash into or out of the current till. confirmar pairs a bank
 * movement with an opposite till entry, and confirmarFluxo pairs a till entry with an opposite
 * entry in livroCaixa, the latest cash book. The togleTipo toggle picks the direction: unselected
 * is a withdrawal (Sangria), checked against the cash balance; selected is a supply (Suprimento).
 * After saving, each path recalculates totals, prints a receipt, shows a success message, closes
 * the window and refreshes the calling screen. The caller must assign both static
 * CaixaConferidoController fields before a confirm handler runs.
 */
package com.obdanix.controller;

import com.jfoenix.controls.JFXToggleButton;
import com.obdanix.ECF.model.Caixa;
import com.obdanix.ECF.model.Caixa_item;
import com.obdanix.ECF.model.Conta_corrente;
import com.obdanix.ECF.model.Movimento_bancario;
import com.obdanix.ECF.model.Plano_contas;
import com.obdanix.controller.external.TransferenciaFundosViews;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

public class TransferenciaFundosController implements Initializable 
{
    /**
     * Runs when the FXML loader constructs the controller, before any field is injected. It loads
     * the cash book whose ID ultimoLivroCaixa returns, once per window, and confirmarFluxo writes
     * to that same book.
     */
    public Caixa livroCaixa = SessaoController.defaultDao.caixaService.getByID( SessaoController.defaultDao.caixaDao.ultimoLivroCaixa(),  new Caixa());
    
    /**
     * Keeps the view helper created in initialize, which gets this controller and so reaches the
     * public fields.
     */
    private TransferenciaFundosViews tfv;
    
    /**
     * Used only to call refresh after a successful post. It is separate from
     * caixaConferidoController, so assigning one does not set the other.
     */
    public static CaixaConferidoController ccc;
    
    @FXML public Button btnConfirmar;
    @FXML public ComboBox<Conta_corrente> cbBanco;
    @FXML public TextField iptValor;
    @FXML public TextArea iptObservacao;
    @FXML public CheckBox cbMovimentoBancario;
    @FXML public CheckBox cbFluxoCaixa;
    @FXML public JFXToggleButton togleTipo;
    
    @FXML public Button btnConfirmarFluxo; 
    /**
     * lblBanco's text, with the selected account number, is printed as the receipt's origin or
     * destination.
     */
    @FXML public Label lblContaBanco; 
    @FXML public Label lblBanco;
    @FXML public Label lblConta;
    @FXML public Label lblResponsavel;
    @FXML public Label lblFluxo; 
    @FXML public TextField txtFluxoCaixa;
    
    
    /**
     * Read only for saldoDinheiro, the cash balance that a withdrawal must not exceed.
     */
    public static CaixaConferidoController caixaConferidoController;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        tfv = new TransferenciaFundosViews(this);
        
        
    }
    
    @FXML private void confirmar(javafx.event.ActionEvent event)
    {
        try
        {
            // Parses Brazilian-formatted text. For example, "1.234,56" becomes "1234,56" once the
            // dots are removed, then "1234.56" once the comma is replaced. Bad text throws and
            // ends in the error alert. This value is used only for the balance check; the records
            // below parse iptValor again through OUtils.
            BigDecimal valor = new BigDecimal(iptValor.getText().replace(".", "").replace(",", "."));
            
            // Unselected toggle: cash leaves the till.
            if( !togleTipo.isSelected() )//VAI FORA DO CAIXA OU SANGRIA
            {
                System.out.println("VALOR INFORMADO " + valor.doubleValue());
                System.out.println("VALOR SALDO     " + caixaConferidoController.saldoDinheiro.doubleValue());
                // Compared as doubles, so an amount equal to the balance passes. With a balance of
                // 100.00, 100.00 is accepted and 100.01 shows the alert. The return comes before
                // anything is written.
                if( valor.doubleValue() > caixaConferidoController.saldoDinheiro.doubleValue() )
                {
                    MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente!", null, iptValor.getScene().getWindow());
                    return;
                }
                
                Movimento_bancario mb = new Movimento_bancario();
                // If no account is chosen, getValue() is null and the exception goes to the outer
                // catch before any record is saved.
                mb.setId_conta_corrente(cbBanco.getValue().getId_conta_corrente());
                mb.setId_banco(cbBanco.getValue().getId_banco());
                mb.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                mb.setValor( OUtils.moneyToBigDecimal(iptValor) );
                // A credit on the bank side; the till entry below is the matching debit.
                mb.setTipo_movimento("C");
                mb.setDt_movimento( new Date());
                mb.setId_empresa( SessaoController.empresaLogada.getId_empresa() );
                mb.setConciliado(false);
                
                // A missing cost center is ignored here, and the movement is saved without one.
                try
                {
                    mb.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                }
                catch (Exception e)
                {
                }
                SessaoController.defaultDao.movimentoBancario.insertnoreturn(mb);
                
                // Adds the amount to the entradas and saldo columns. The amount is put into the
                // SQL text through BigDecimal's string form.
                SessaoController.defaultDao.contaCorrenteService.CustomMerge("update conta_corrente set entradas = entradas+" + OUtils.moneyToBigDecimal(iptValor) 
                                                                             + ", saldo = saldo +"  + OUtils.moneyToBigDecimal(iptValor));
                
                
                
                //LANÇAMENTO DE DÉBITO TABELA CAIXA ITEM
                Caixa_item ci = new Caixa_item();
                ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                // The plan-of-accounts ID is the sangria account from the logged-in company's
                // parameters, loaded through the plan service and read back.
                ci.setId_plano_contas( SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas() );
                ci.setData( new Date() );
                ci.setHora( new Date() );
                ci.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                ci.setValor( OUtils.moneyToBigDecimal(iptValor) );
                // A debit on the till; together with the bank credit it records the same amount on
                // both sides.
                ci.setTipo_movimento("D");
                ci.setForma_quitacao("Dinheiro");
                ci.setTipo("Sangria");
                
                try
                {
                    ci.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                }
                catch (Exception e)
                {
                }
                // The payment-form ID comes from the session's cash payment form, to match the
                // "Dinheiro" text above.
                ci.setId_forma_quitacao( SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao() );
                SessaoController.defaultDao.caixaItemService.insert(ci);
                // Recalculation of the current till's totals is called only after the item is
                // inserted.
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
                // Printing comes before the success message. If it throws, the alert shows an
                // error even though the bank movement and till item are already saved.
                imprimir();
                Mensagem.mesagemInfo("Lançamento efetuado com sucesso!", iptValor.getScene().getWindow());
                
                Modulo.fecharJanela(iptObservacao.getScene().getWindow() );
                // If ccc was never assigned, this throws after everything is saved and the error
                // alert is shown.
                ccc.refresh();
                
  
            }
            else //VEM DE FORA PARA O CAIXA OU SUPRIMENTO
            {
                // Selected toggle: cash enters the till. There is no balance check on this side.
                Movimento_bancario mb = new Movimento_bancario();
                mb.setId_conta_corrente(cbBanco.getValue().getId_conta_corrente());
                mb.setId_banco( cbBanco.getValue().getId_banco());
                mb.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                mb.setValor( OUtils.moneyToBigDecimal(iptValor) );
                // A debit on the bank side; the till entry below is a credit.
                mb.setTipo_movimento("D");
                mb.setDt_movimento( new Date());
                mb.setId_empresa( SessaoController.empresaLogada.getId_empresa() );
                mb.setConciliado(false);
                
                try
                {
                    mb.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                }
                catch (Exception e)
                {
                }
                SessaoController.defaultDao.movimentoBancario.insert(mb);                
                SessaoController.defaultDao.contaCorrenteService.CustomMerge("update conta_corrente set entradas = entradas+" + OUtils.moneyToBigDecimal(iptValor) 
                                                                             + ", saldo = saldo +"  + OUtils.moneyToBigDecimal(iptValor));
                
                
                
                //LANÇAMENTO DE CRÉDITO TABELA CAIXA ITEM
                Caixa_item ci = new Caixa_item();
                ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                ci.setId_plano_contas( SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas() );
                ci.setData( new Date() );
                ci.setHora( new Date() );
                ci.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                ci.setValor( OUtils.moneyToBigDecimal(iptValor) );
                ci.setTipo_movimento("C");
                ci.setForma_quitacao("Dinheiro");
                ci.setTipo("Suprimento");
                
                try
                {
                    ci.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                }
                catch (Exception e)
                {
                }
                ci.setId_forma_quitacao( SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao() );
                SessaoController.defaultDao.caixaItemService.insert(ci);
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
                imprimir();
                Mensagem.mesagemInfo("Lançamento efetuado com sucesso!", iptValor.getScene().getWindow());
                
                Modulo.fecharJanela(iptObservacao.getScene().getWindow());
                ccc.refresh();
            }
         }
         catch (Exception e)
         {
             // Catches any failure in either branch: parsing, an empty combo, DAO calls, printing
             // or refresh. This handler undoes nothing that was already written before the
             // failure.
             Mensagem.mesagemAlerta("Erro ao efetuar o lançamento!", iptValor.getScene().getWindow());
         }
    }
    
    @FXML private void sair(javafx.event.ActionEvent event)
    {
        // Closes without saving anything.
        Modulo.fecharJanela(iptObservacao.getScene().getWindow());
    }
    
    
//<editor-fold defaultstate="collapsed" desc="FLUXO CAIXA">
    @FXML private void confirmarFluxo(javafx.event.ActionEvent event)
    {
        // Same flow as confirmar, but the counterpart entry goes to livroCaixa instead of a bank
        // account, and the entered value is parsed through OUtils for both the check and the
        // records.
        try
        {
            BigDecimal valor = OUtils.moneyToBigDecimal(iptValor);
            
            if( !togleTipo.isSelected() )//VAI FORA DO CAIXA OU SANGRIA
            {
                System.out.println("VALOR INFORMADO " + valor.doubleValue());
                System.out.println("VALOR SALDO     " + caixaConferidoController.saldoDinheiro.doubleValue());
                // Same check as in confirmar: an amount equal to the balance is allowed, and a
                // refusal returns before any entry is written.
                if( valor.doubleValue() > caixaConferidoController.saldoDinheiro.doubleValue() )
                {
                    MetreMessage.dialogAlert("O Caixa não tem saldo de dinheiro suficiente!", null, iptValor.getScene().getWindow());
                    return;
                }
                
                //LANÇAMENTO DE DÉBITO TABELA CAIXA ITEM
                Caixa_item ci = new Caixa_item();
                ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                ci.setId_plano_contas( SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas() );
                ci.setData( new Date() );
                ci.setHora( new Date() );
                ci.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                ci.setValor( OUtils.moneyToBigDecimal(iptValor) );
                ci.setTipo_movimento("D");
                ci.setForma_quitacao("Dinheiro");
                ci.setTipo("Sangria");
                
                try
                {
                    ci.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                }
                catch (Exception e)
                {
                }
                ci.setId_forma_quitacao( SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao() );
                SessaoController.defaultDao.caixaItemService.insert(ci);
                // The current till is recalculated before the cash-book entry exists, and the cash
                // book is recalculated separately below.
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
                
                
                
                
                //LANÇAMENTO DE CREDITO TABELA CAIXA ITEM NO LIVRO CAIXA
                Caixa_item ciLivro = new Caixa_item();
                // The book loaded when the controller was built; it stays fixed for the life of
                // this window.
                ciLivro.setId_caixa( livroCaixa.getId_caixa() );
                ciLivro.setId_plano_contas( SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas() );
                ciLivro.setData( new Date() );
                ciLivro.setHora( new Date() );
                ciLivro.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                ciLivro.setValor( OUtils.moneyToBigDecimal(iptValor) );
                // A credit in the cash book against the till debit above; the tipo is still
                // Suprimento.
                ciLivro.setTipo_movimento("C");
                ciLivro.setForma_quitacao("Dinheiro");
                ciLivro.setTipo("Suprimento");
                try
                {
                    ciLivro.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                }
                catch (Exception e)
                {
                }
                ciLivro.setId_forma_quitacao( SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao() );
                SessaoController.defaultDao.caixaItemService.insert(ciLivro);
                
                // Recalculates totals for the cash book rather than the current till.
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa( livroCaixa );
                
                imprimir();
                Mensagem.mesagemInfo("Lançamento efetuado com sucesso!", iptValor.getScene().getWindow());
                
                Modulo.fecharJanela(iptObservacao.getScene().getWindow());
                ccc.refresh();
                
            }
            else //VEM DE FORA PARA O CAIXA OU SUPRIMENTO
            {
                //LANÇAMENTO DE CREDITO TABELA CAIXA ITEM
                Caixa_item ci = new Caixa_item();
                ci.setId_caixa(SessaoController.caixaCorrente.getId_caixa());
                ci.setId_plano_contas( SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas() );
                ci.setData( new Date() );
                ci.setHora( new Date() );
                ci.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                ci.setValor( OUtils.moneyToBigDecimal(iptValor) );
                ci.setTipo_movimento("C");
                ci.setForma_quitacao("Dinheiro");
                ci.setTipo("Suprimento");
                // Unlike the withdrawal branch, the cost center is not guarded here. If it is
                // missing, the exception reaches the outer catch before any entry is inserted.
                ci.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                ci.setId_forma_quitacao( SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao() );
                SessaoController.defaultDao.caixaItemService.insert(ci);
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixaCorrente();
                
                //LANÇAMENTO TABELA CAIXA ITEM NO LIVRO CAIXA
                Caixa_item ciLivro = new Caixa_item();
                ciLivro.setId_caixa( livroCaixa.getId_caixa() );
                ciLivro.setId_plano_contas( SessaoController.defaultDao.planosContaService.getByID(SessaoController.parametroEmpresaLogado.getId_plano_contas_sangria(), new Plano_contas()).getId_plano_contas() );
                ciLivro.setData( new Date() );
                ciLivro.setHora( new Date() );
                ciLivro.setHistorico("Transferência de Fundos: " + iptObservacao.getText());
                ciLivro.setValor( OUtils.moneyToBigDecimal(iptValor) );
                // A debit in the cash book against the till credit above.
                ciLivro.setTipo_movimento("D");
                ciLivro.setForma_quitacao("Dinheiro");
                ciLivro.setTipo("Suprimento");
                ciLivro.setId_centro_custo( SessaoController.centroCusto.getId_centro_custo() );
                ciLivro.setId_forma_quitacao( SessaoController.formaQuitacaoDinheiro.getId_forma_quitacao() );
                SessaoController.defaultDao.caixaItemService.insert(ciLivro);
                
                SessaoController.defaultDao.caixaDao.ProcessaValoresDoCaixa( livroCaixa );
                
                imprimir();
                Mensagem.mesagemInfo("Lançamento efetuado com sucesso!", iptValor.getScene().getWindow());
                
                Modulo.fecharJanela(iptObservacao.getScene().getWindow());
                ccc.refresh();
            }
        }
        catch (Exception e)
        {
            Mensagem.mesagemAlerta("Erro ao efetuar o lançamento!", iptValor.getScene().getWindow());
        }
    }

    /**
     * Builds the receipt parameters from the current form state and hands them to the report
     * utility, so the form must still hold the values just posted.
     */
    private void imprimir() 
    {
        Map m = new HashMap();
        m.put("usuario", SessaoController.usuarioCorrente.getUsuario() );
        // A timestamp such as 05/03/2024 14:07:09, in day/month/year order with a 24-hour clock.
        m.put("dataHora", OUtils.formataData( new Date(), "dd/MM/yyyy HH:mm:ss" ) );
        
        // Re-parses the field and formats it as currency, so the printed value matches the saved
        // one only while iptValor is unchanged.
        m.put("valor", OUtils.formataParaMoeda( OUtils.moneyToBigDecimal(iptValor) ) );
        
        m.put("tipo", togleTipo.isSelected() ? "Entrada de Valor" : "Saída de Valor" );
        
        // On a withdrawal the till is the origin. The destination is the bank label and account
        // number when cbMovimentoBancario is checked, otherwise "Fluxo de Caixa". For example,
        // with label "B" and account "12" the destination is "B - 12".
        if( !togleTipo.isSelected() )
        {
            m.put("origem", "Frente Caixa");
            // With the checkbox checked and no account chosen, getValue() is null and the
            // exception reaches the caller's catch.
            m.put("destino", (cbMovimentoBancario.isSelected() ? lblBanco.getText() + " - " + cbBanco.getValue().getNumero_conta() : "Fluxo de Caixa") );
            
        }
        else
        {
            // On a supply the same bank-or-flow text becomes the origin, and the till is the
            // destination.
            m.put("origem", (cbMovimentoBancario.isSelected() ? lblBanco.getText() + " - " + cbBanco.getValue().getNumero_conta() : "Fluxo de Caixa") );
            m.put("destino", "Frente Caixa" );
        }
        m.put("obs", iptObservacao.getText() );
        // All values are passed as strings under the keys above; the report utility prints them.
        RelatorioUtil.imprimirTransferenciaDeFundos(m);
    }

//</editor-fold>
}
