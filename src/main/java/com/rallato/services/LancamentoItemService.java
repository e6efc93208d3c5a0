/*
 * Checks an item launch against the JavaFX window and region it was built with. A quantity of zero
 * or less, or a fractional quantity for a product that does not allow fractional sale, shows an
 * alert dialog and returns.
 */
package com.rallato.services;

import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;

import javafx.scene.layout.Region;
import javafx.stage.Window;

public class LancamentoItemService {
    private Window w;
    private Region  region;

    /**
     * The window and region serve only as the owner and container of the alert dialogs.
     */
    public LancamentoItemService(Window w, Region region) {
        this.w = w;
        this.region = region;
    }

    public void lancarItem(Pedido_item item, Produto p, BigDecimal qnt, String recado) {
        if (qnt.doubleValue() <= 0) {
            MetreMessage.dialogAlert("Lance uma quantidade maior que zero!", region, w);
            return;
        } else if (!p.getPermite_venda_fracionada() && !OUtils.isInteiro(qnt)) {
            MetreMessage.dialogAlert("Este produto não permite vendas fracionadas!", region, w);
            return;
        }

    }
}
