package com.rallato.controllers.components.interfaces;

import com.obdanix.ECF.model.Pedido_item;

import javafx.beans.property.BooleanProperty;

/**
 * Interface para controllers de item do cardápio.
 * Define o contrato para controle de seleção, estado e quantidade.
 */
public interface SelectableItem {

    /**
     * Contract for menu item controllers: selection, enabled state and quantity are exposed both
     * as plain accessors and as bindable properties.
     */
    void setSelected(boolean selected);

    boolean isSelected();

    BooleanProperty selectedProperty();

    Pedido_item getPedidoItem();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    BooleanProperty enabledProperty();

    void setQuantity(int quantity);

    int getQuantity();

    void refresh();

    void clear();
}
