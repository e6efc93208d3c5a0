/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.rallato.elgin.impl;

public class ElginException extends Exception {

    public ElginException(String message) {
        super(message);
    }

}
