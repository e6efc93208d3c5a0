/*
 * Shows a dialog for an order's service charge. The charge can be set either as a percentage or as
 * an amount, and each is converted into the other using only the items flagged as taxable. Each
 * edit first passes validaRemocao, which blocks changes that would leave the bill below what was
 * already received. Confirming stores the chosen rate on the order, recomputes every item's share
 * of the charge, saves the order and its table, and syncs an enabled garcomPop integration.
 * Removing zeroes the rate, the order's charge and every item's share. Both actions refresh
 * fechamentoContaController and close the window.
 */
package com.obdanix.controller.external;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Auditoria;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.FechamentoContaController;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.Modulo;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

public class CaixaTaxaServicoController implements Initializable{
    
    public static FechamentoContaController fechamentoContaController;
    public static Pedido pedido;
    
    @FXML
    private TextField iptSubtotal, iptTaxaProcentagem, iptTaxaValor, iptTotal;
    
    @FXML
    private AnchorPane cena;
    
    /**
     * novaTaxa has two roles. In abreDialogoTaxa it first holds the typed percentage and is then
     * replaced by the computed amount. In abreValorTaxa it holds the derived percentage.
     */
    private BigDecimal novaTaxa = new BigDecimal(BigInteger.ZERO);
    /**
     * tax is the rate that confirmar persists on the order and applies to each item. It is set by
     * whichever dialog was used last.
     */
    private BigDecimal tax = new BigDecimal(BigInteger.ZERO);
    /**
     * valorTaxa is the charge amount, loaded from the stored rate and replaced by an amount the
     * user types in abreValorTaxa.
     */
    private BigDecimal valorTaxa = new BigDecimal(BigInteger.ZERO);    
    private BigDecimal totalProdutos = new BigDecimal(BigInteger.ZERO);
    private BigDecimal totalPedido = new BigDecimal(BigInteger.ZERO);
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {  
        
        // The dialog opens with the order's stored rate and total. Only the subtotal and the
        // charge amount are recomputed from the items.
        novaTaxa = pedido.getTaxa_servico();
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
        itens.stream().forEach((Pedido_item pi) -> {
                totalProdutos = totalProdutos.add(pi.getTotal());
            });
        valorTaxa = calculaValorTaxaProdutos(pedido);
        totalPedido = pedido.getTotal_pedido();
        iptSubtotal.setText(OUtils.formataParaMoeda(totalProdutos));
        iptTaxaProcentagem.setText(novaTaxa+" %");
        iptTaxaValor.setText(OUtils.formataParaMoeda(valorTaxa));
        iptTotal.setText(OUtils.formataParaMoeda(totalPedido));        
     
    }
    
    @FXML
    private void cancelar(ActionEvent event){
       Modulo.fecharJanela(cena.getScene());
    }
    
    @FXML
    private void abreDialogoTaxa(MouseEvent event){
        // A null answer leaves the fields unchanged. Otherwise validaRemocao must pass before
        // anything is changed.
        BigDecimal taxa = Mensagem.mensagemInformacaoNumber("Informe a nova taxa!",  cena.getScene());
      if (taxa != null && validaRemocao())
            {
                novaTaxa = taxa;
                // validaTaxa still receives the old valorTaxa here. Whenever that amount is
                // positive, it alone decides the check against the total, and the new percentage
                // is checked against 100 only when the amount is zero.
                if (!validaTaxa(totalPedido, valorTaxa, novaTaxa) ) {
                    MetreMessage.dialogAlert("O valor da taxa não pode ser maior que o total do pedido", new Region(), fechamentoContaController.window);
                    return;
                }
                
                iptTaxaProcentagem.setText(novaTaxa+"%");
                pedido.setTaxa_servico(novaTaxa);
                // The new rate is written to pedido first, because calculaValorTaxaProdutos reads
                // the rate from the order it is given.
                novaTaxa = calculaValorTaxaProdutos(pedido);                
                iptTaxaValor.setText(OUtils.formataParaMoeda(novaTaxa));                                
                totalPedido = totalProdutos.add(novaTaxa);
                iptTotal.setText(OUtils.formataParaMoeda(totalPedido));    
                tax = taxa;
            }
    }
    
    @FXML
    private void abreValorTaxa(MouseEvent event){             
       BigDecimal valor =  Mensagem.mensagemInformacaoNumber("Informe o novo valor!", cena.getScene());  
        if (valor != null && validaRemocao())
            {
                valorTaxa = valor;
                // A typed amount is turned into a percentage of the taxable items only. The
                // subtotal shown still adds the amount to all products.
                novaTaxa = calulaPorcentagemTaxaProdutos(valor);
                if (!validaTaxa(totalPedido, valorTaxa, novaTaxa) ) {
                    MetreMessage.dialogAlert("O valor da taxa não pode ser maior que o total do pedido", new Region(), fechamentoContaController.window);
                    return;
                }
                System.out.println(novaTaxa+"%");                
                totalPedido  = totalProdutos.add(valorTaxa);
                iptTaxaValor.setText(OUtils.formataParaMoeda(valorTaxa));
                iptTaxaProcentagem.setText(novaTaxa.toPlainString()+"%");
                iptTotal.setText(OUtils.formataParaMoeda(totalPedido));    
                tax = novaTaxa;
            }
    }
    
    @FXML
    private void confirmar(ActionEvent event){
        // The total from the dialog is set on the order before validaRemocao runs. So
        // validaRemocao compares the received amount against this new total.
        pedido.setTotal_pedido(totalPedido);
        if(validaRemocao()){
            Auditoria auditoria = new Auditoria();
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setData(new java.util.Date());
            auditoria.setHora(new java.util.Date());
            auditoria.setDescricao("Alteração de taxa de serviço do pedido "+pedido.getId_pedido()+"  da Mesa "+SessaoController.mesaCorrente.getNumero_mesa()+" no valor "+ OUtils.formataParaMoeda(valorTaxa)+ " para " + OUtils.formataParaMoeda(novaTaxa));            
            auditoria.setAcao("Alteração/Remoção de taxa de serviço.");
            auditoria.setData_corrida(new java.util.Date());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(auditoria);
            
            // The order is marked as having its charge removed when the chosen rate equals zero.
            pedido.setTaxa_servico_removida(Objects.equals(tax, BigDecimal.ZERO));
            pedido.setTaxa_servico(tax);
            List<Pedido_item> itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
            for(Pedido_item i : itns){
                // The taxable flag on each item is refreshed from its product before use, so later
                // product changes are picked up here.
                if (SessaoController.defaultDao.produtoDao.isIncideTaxaServico(i.getId_produto())) {
                    i.setIncide_taxa_servico(true);
                } else {
                    i.setIncide_taxa_servico(false);
                }

                if(i.getIncide_taxa_servico()){
                    System.out.println("VALOR "+i.getTaxa_servico_valor());
                    System.out.println("TAXA "+ tax);
                    // Each item's share is truncated to 3 decimals. For example, a total of 33.33
                    // at 10 gives 333.30 / 100 = 3.333.
                    i.setTaxa_servico_valor((i.getTotal().multiply(tax)).divide(new BigDecimal(100), 3, RoundingMode.DOWN).setScale(3));
                    System.out.println("SIADA "+i.getTaxa_servico_valor());
                } else{
                    i.setTaxa_servico_valor(BigDecimal.ZERO);
                }
                SessaoController.defaultDao.pedidoItemService.merge(i);                
               
            }

            Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            // For an order with a table, the order is saved without a return value and passed to
            // preProcessarValoresConta before the final merge.
            if (pedido.getId_mesa() != null) {
                SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
                SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesa, pedido);
            }
            SessaoController.defaultDao.pedidoService.merge(pedido);   
            
            // The integration is called only when the session holds integracoesServices and
            // garcomPop is present and enabled.
            if(SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()){
                IntegracoesServices.garcomPop.autalizarValores(pedido);
            }

            // The total is read back from the store so that the table's valor_total matches the
            // persisted order.
            Pedido pp = SessaoController.defaultDao.pedidoService.getByID(pedido.getId_pedido(), new Pedido());
            System.out.println("TOTAL DO PEDIDO " + pp.getTotal_pedido());
            mesa.setValor_total(pp.getTotal_pedido());
            SessaoController.defaultDao.mesaService.merge(mesa);
            fechamentoContaController.init();
            Modulo.fecharJanela(iptSubtotal.getScene());           
        }
    }
    
    @FXML
    private void removerTaxa(ActionEvent event){
        if(validaRemocao()){
            Auditoria auditoria = new Auditoria();
            auditoria.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());
            auditoria.setData(new java.util.Date());
            auditoria.setHora(new java.util.Date());
            auditoria.setDescricao("Remoção de taxa de serviço do pedido "+pedido.getId_pedido()+"  da Mesa "+SessaoController.mesaCorrente.getNumero_mesa()+" no valor de " + OUtils.formataParaMoeda(valorTaxa));            
            auditoria.setAcao("Remoção de taxa de serviço.");
            auditoria.setData_corrida(new java.util.Date());
            auditoria.setIp(SessaoController.ipMaquina);
            auditoria.setSession_id("Host: " + OUtils.getNamePC());
            SessaoController.defaultDao.auditoriaService.insert(auditoria);
            // The subtraction uses valorTaxa, the amount currently shown, not an amount recomputed
            // from the items.
            pedido.setTotal_pedido(pedido.getTotal_pedido().subtract(valorTaxa));
            pedido.setTaxa_servico_removida(true);
            pedido.setTaxa_servico(BigDecimal.ZERO);
            SessaoController.defaultDao.pedidoService.merge(pedido); 
            SessaoController.pedidoCorrente   =  pedido;
            // Both the session and the caller point at this same order instance before init()
            // redraws the screen.
            fechamentoContaController.pedido = pedido;
            
            List<Pedido_item> itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
            for(Pedido_item i : itns){
                i.setTaxa_servico_valor(BigDecimal.ZERO);
                // Each item is pushed to an enabled garcomPop before it is merged with its charge
                // share at zero.
                if(SessaoController.integracoesServices != null && IntegracoesServices.garcomPop != null && IntegracoesServices.garcomPop.getHabilitado()){
                    IntegracoesServices.garcomPop.atualizarQuantidade(i,true);
                }
                SessaoController.defaultDao.pedidoItemService.merge(i);
            }
            SessaoController.defaultDao.mesaService.CustomMerge("update mesa set valor_total = "+pedido.getTotal_pedido()+" where id_mesa = "+pedido.getId_mesa());
            fechamentoContaController.init();
            Modulo.fecharJanela(iptSubtotal.getScene());           
        }
    }  
    
    /**
     * Divides the amount by the sum of the taxable item totals to 4 decimals, half-up, times 100,
     * with trailing zeros stripped. For example, 5 over 40 gives 0.1250 × 100 = 12.5. With no
     * taxable items the result is 0.
     */
    private BigDecimal calulaPorcentagemTaxaProdutos(BigDecimal valor){
        
        BigDecimal retorno = BigDecimal.ZERO;
        List<Pedido_item> itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
        List<Pedido_item> taxados = itns.stream().filter(Pedido_item::getIncide_taxa_servico).collect(Collectors.toList());
        BigDecimal totalProdutos = taxados
                .stream()
                .map(Pedido_item::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        if (totalProdutos.compareTo(BigDecimal.ZERO) > 0) {
            retorno = valor.divide(totalProdutos, 4, RoundingMode.HALF_UP).multiply(BigDecimal.valueOf(100));
        }
        return retorno.stripTrailingZeros();
    
    }
     
    /**
     * Sums, over items that have a product and are flagged taxable, total × rate / 100, truncating
     * each item to 3 decimals before adding. The result can therefore sit slightly below the exact
     * charge.
     */
    private BigDecimal calculaValorTaxaProdutos(Pedido pedido) {
        BigDecimal retorno = BigDecimal.ZERO;
        List<Pedido_item> itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
        for(Pedido_item i : itns){                
            if(i.getId_produto() != null){
            if(i.getIncide_taxa_servico())retorno = retorno.add((i.getTotal().multiply(pedido.getTaxa_servico())).divide(new BigDecimal(100), 3, RoundingMode.DOWN));
            }
        }        
       return retorno;
    }

     /**
      * Estimates the bill without the charge as total minus products × (rate / 100, truncated to 3
      * decimals), using every item. For example, a total of 110 with 100 in products at 10 gives
      * 110 − 10.000 = 100.000. A received amount of 105 would then show the alert and return
      * false.
      */
     private Boolean validaRemocao(){
         List<Pedido_item> itns = SessaoController.defaultDao.pedidoDao.carregarItensDoPedido(pedido);
         BigDecimal valorProdutos = BigDecimal.ZERO;
         for(Pedido_item i : itns){
            valorProdutos = valorProdutos.add(i.getTotal());
         }
         BigDecimal valorSemTaxa = pedido.getTotal_pedido().subtract(valorProdutos.multiply(pedido.getTaxa_servico().divide(new BigDecimal(100), 3, RoundingMode.DOWN)));
         if(pedido.getValor_recebido().doubleValue() > valorSemTaxa.doubleValue()){
             MetreMessage.dialogAlert("O valor da conta ficará menor que o recebido, não é possível remover a taxa", new Region(), fechamentoContaController.window);
             return false;
         }
         return true;
     }

    /**
     * A positive amount must be less than the order total. Failing that, a positive percentage
     * must be below 100. When both are zero or null the result is false, so the callers reject the
     * change.
     */
    private static boolean validaTaxa(BigDecimal pedido, BigDecimal taxa, BigDecimal porcentagem) {
        if (taxa != null && taxa.compareTo(BigDecimal.ZERO) > 0) {
            return (taxa.compareTo(pedido) < 0);
        } else if (porcentagem != null && porcentagem.compareTo(BigDecimal.ZERO) > 0) {
            return (porcentagem.compareTo(new BigDecimal(100)) < 0);
        }

        return false;
    }
}
