/*
 * Checked exception that wraps just a message, with no cause or extra data.
 */
package com.welsalix.exceptions;

public class ServicoForaException extends Exception {

    public ServicoForaException(String message) {
        super(message);
    }

}
