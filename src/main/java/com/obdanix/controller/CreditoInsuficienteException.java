/*
 * Checked exception that carries a message about insufficient credit.
 */
package com.obdanix.controller;

class CreditoInsuficienteException extends Exception {

    public CreditoInsuficienteException(String message) {
        super(message);
    }
}
