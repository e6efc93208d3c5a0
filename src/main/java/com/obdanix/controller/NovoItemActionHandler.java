/*
 * Callbacks a new-item list cell fires to confirm a simple item, cancel its placeholder row, or
 * open the pizza or combo builders.
 */
package com.obdanix.controller;

import com.rallato.controllers.components.NovoItemListCell;
import com.obdanix.ECF.model.Pedido_item;

public interface NovoItemActionHandler {
    void onConfirmarItemSimples(NovoItemListCell cell, Pedido_item itemPlaceholder);

    void onCancelar(Pedido_item itemPlaceholder);

    void onProcessarPizza(NovoItemListCell cell, Pedido_item itemPlaceholder);

    void onProcessarMontagem(NovoItemListCell cell, Pedido_item itemPlaceholder);
}
