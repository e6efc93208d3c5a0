package com.welsalix.poppedidos;

import java.util.List;

/**
 * A complement group of an order item with the options chosen in it.
 */
public class ResponseOrderItemComplement {

    private List<ResponseOrderItemComplementItens> items;

    public List<ResponseOrderItemComplementItens> getItems() {
        return items;
    }

}
