/*
 * Throwable subclass that carries only a message; it extends Throwable directly, not Exception.
 */
package com.welsalix.anotaai.model.order;

public class ProductNotFound extends Throwable {

    public ProductNotFound(String message) {
        super(message);
    }

}
