/*
 * Wraps the service fee as an order item with quantity one and a price equal to the total,
 * labelled "Taxa de Serviço".
 */
package com.obdanix.nfce.business;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;

public class TaxaServicoItem {
    private Pedido_item taxaServicoItem = null;
    
    public TaxaServicoItem(BigDecimal totalTaxaServico) {
        
        if(SessaoController.parametroEmpresaLogado.getTaxa_servico_como_item() == true && SessaoController.parametroEmpresaLogado.getId_produto_servico() != null && 
                totalTaxaServico.doubleValue() > 0) {
            taxaServicoItem = new Pedido_item();
            taxaServicoItem.setId_produto(SessaoController.parametroEmpresaLogado.getId_produto_servico());
            taxaServicoItem.setQuantidade(BigDecimal.ONE);
            taxaServicoItem.setPreco(totalTaxaServico);
            taxaServicoItem.setTotal(totalTaxaServico);
            taxaServicoItem.setEvento("Taxa de Serviço");
        }    
        
    }
    
    /**
     * Returns null when no item was built, so callers must check before adding it to the order.
     */
    public Pedido_item getTaxaServicoItem() {
        return taxaServicoItem;
    }
    
}
