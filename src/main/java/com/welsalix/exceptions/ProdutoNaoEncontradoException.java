/*
 * Checked exception that can carry the Order.Item involved next to its message, which handlers
 * read through getItem. With the message-only constructor, getItem returns null.
 */
package com.welsalix.exceptions;

import com.welsalix.ifood.model.Order;

public class ProdutoNaoEncontradoException extends Exception {

    Order.Item item;

    public ProdutoNaoEncontradoException(String message) {
        super(message);
    }

    public ProdutoNaoEncontradoException(String message, Order.Item item) {
        super(message);
        this.item = item;
    }

    public Order.Item getItem() {
        return item;
    }
}
