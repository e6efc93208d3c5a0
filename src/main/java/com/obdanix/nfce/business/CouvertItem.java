/*
 * Wraps the cover charge as an order item with quantity one and a price equal to the total.
 */
package com.obdanix.nfce.business;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;

public class CouvertItem {
    private Pedido_item couvertItem = null;
    
    public CouvertItem(BigDecimal totalCouvert) {
        
        // The flag checked here is the one also used by TaxaServicoItem. A zero or negative total
        // creates no item.
        if(SessaoController.parametroEmpresaLogado.getTaxa_servico_como_item() == true && SessaoController.parametroEmpresaLogado.getId_produto_couvert() != null && 
                totalCouvert.doubleValue() > 0) {
            couvertItem = new Pedido_item();
            couvertItem.setId_produto(SessaoController.parametroEmpresaLogado.getId_produto_couvert());
            couvertItem.setQuantidade(BigDecimal.ONE);
            couvertItem.setPreco(totalCouvert);
            couvertItem.setTotal(totalCouvert);
            couvertItem.setEvento("Couvert");
        }    
        
    }
    
    /**
     * Returns null when the constructor's conditions were not met, so callers must check before
     * adding it.
     */
    public Pedido_item getCouvertItem() {
        return couvertItem;
    }
    
}
