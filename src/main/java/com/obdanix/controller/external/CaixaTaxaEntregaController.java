/*
 * Shows a dialog for an order's delivery fee: it sums the item totals, shows subtotal, fee and
 * total, and recomputes the total as the user edits the fee. The fee field is editable only when
 * the logged-in company's parameters allow it. Confirming writes the new fee to the order, and to
 * its table when there is one, and logs an audit entry when the fee differs from the stored one.
 * Removing subtracts the fee, zeroes it, and writes the new total straight to the table. Both
 * actions call fechamentoContaController.init() before closing, so the calling screen shows fresh
 * values.
 */
package com.obdanix.controller.external;

import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MaskFieldUtil;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

public class CaixaTaxaEntregaController implements Initializable {
    
    @FXML
    private TextField iptSubtotal, iptTaxaValor, iptTotal;
           
    @FXML
    private AnchorPane cena;
    
    private BigDecimal totalProdutos = BigDecimal.ZERO; 
    private BigDecimal taxaEntrega = BigDecimal.ZERO;
    private BigDecimal totalPedido = BigDecimal.ZERO; 
    
    /**
     * Both statics are set by whoever opens this dialog. They must be set before the FXML loads,
     * because initialize reads pedido at once and the actions call back into
     * fechamentoContaController.
     */
    public static FechamentoContaController fechamentoContaController;
    public static Pedido pedido;
           
    @Override
    public void initialize(URL url, ResourceBundle rb) {           
       
        // The subtotal is rebuilt from the stored items, not read from the order. The lambda can
        // accumulate into totalProdutos only because it is a field, not a local variable.
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
        itens.stream().forEach((Pedido_item pi) -> {
            totalProdutos = totalProdutos.add(pi.getTotal());
        });
        
        iptSubtotal.setText(OUtils.formataParaMoeda(totalProdutos));        
        iptTaxaValor.setText(OUtils.formataParaMoeda(pedido.getTaxa_entrega()));
        iptTotal.setText(OUtils.formataParaMoeda(pedido.getTotal_pedido()));
        
       // This listener is attached after the initial setText calls, so it reacts only to later
       // edits. A null text counts as a zero fee. For example, products of 50.00 and a typed fee
       // of 7.00 give a total of 57.00.
       iptTaxaValor.textProperty().addListener(((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
           BigDecimal taxa = new BigDecimal(BigInteger.ZERO);           
           if(newValue != null)taxa = OUtils.formataByMoeda(newValue);           
           taxaEntrega = taxa;           
           totalPedido = totalProdutos.add(taxa);          
           iptTotal.setText(OUtils.formatToMoney(totalPedido));          
       }));
       
       // If the parameter is off, the field is disabled, so the listener never fires and
       // taxaEntrega stays at zero.
       if(SessaoController.parametroEmpresaLogado.getPermite_alterar_taxaentrega_balcao()){
           iptTaxaValor.setEditable(true);
           MaskFieldUtil.monetaryField(iptTaxaValor);
       } else{
           iptTaxaValor.setDisable(true);
       }
    }
    
    @FXML
    private void cancelar(ActionEvent event){
       Modulo.fecharJanela(cena.getScene());
    }
    
    @FXML
    private void confirmar(ActionEvent event){
        
        // The audit text keeps both the stored fee and the new fee, so the change can be traced
        // after the order is overwritten.
        if(taxaEntrega != pedido.getTaxa_entrega()){
        Auditoria auditoria = new Auditoria();
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setData(new java.util.Date());
            auditoria.setHora(new java.util.Date());
            auditoria.setDescricao("Alteração/Remoção de taxa de entrega do pedido "+pedido.getId_pedido()+"  da Mesa "+SessaoController.mesaCorrente.getNumero_mesa()+". Percentual anterior "+OUtils.formatToMoney(pedido.getTaxa_entrega())+" para "+OUtils.formatToMoney(taxaEntrega)+".");
            auditoria.setAcao("Alteração/Remoção de taxa de serviço.");
            auditoria.setData_corrida(new java.util.Date());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(auditoria);
        }
        pedido.setTaxa_entrega(taxaEntrega);
        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
        // Orders with a table go through mergenoreturn and preProcessarValoresConta before the
        // final merge. Orders without a table are only merged.
        if(pedido.getId_mesa() != null){
            SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
            SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, pedido);           
        }
        SessaoController.defaultDao.pedidoService.merge(pedido);       
        
        // The order is read back from the store rather than taken from memory, so the table's
        // valor_total matches whatever total the merges left persisted.
        Pedido pp = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido()); 
        System.out.println("TOTAL DO PEDIDO "+pp.getTotal_pedido());
        mesa.setValor_total(pp.getTotal_pedido());
        SessaoController.defaultDao.mesaService.merge(mesa);
        fechamentoContaController.init();
        Modulo.fecharJanela(iptSubtotal.getScene()); 
    }
    
    @FXML
    private void removerTaxa(ActionEvent event){
        Auditoria auditoria = new Auditoria();
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setData(new java.util.Date());
            auditoria.setHora(new java.util.Date());
            auditoria.setDescricao("Remoção de taxa de entrega do pedido "+pedido.getId_pedido()+"  da Mesa "+SessaoController.mesaCorrente.getNumero_mesa());            
            auditoria.setAcao("Remoção de taxa de serviço.");
            auditoria.setData_corrida(new java.util.Date());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(auditoria);
            // taxaEntrega is the value last produced by the listener. The total is reduced by that
            // value, and then the fee is set to zero.
            pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(taxaEntrega));
            pedido.setTaxa_entrega(BigDecimal.ZERO);
            SessaoController.defaultDao.pedidoService.merge(pedido);
            SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = "+pedido.getTotal_pedido()+" where id_mesa = "+pedido.getId_mesa());
            fechamentoContaController.init();
            Modulo.fecharJanela(iptSubtotal.getScene());                    
        
    }
    
}
