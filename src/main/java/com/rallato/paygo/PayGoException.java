/*
 * Checked exception that PayGo calls and polling raise on failure or timeout.
 */
package com.rallato.paygo;

public class PayGoException extends Exception {

    public PayGoException(String message) {
        super(message);
    }

    public PayGoException(String message, Throwable cause) {
        super(message, cause);
    }
}
