/*
 * Checked exception holding nothing beyond its message text.
 */
package com.welsalix.exceptions;

public class PedidoIntegradoException extends Exception {

    public PedidoIntegradoException(String message) {
        super(message);
    }

}
