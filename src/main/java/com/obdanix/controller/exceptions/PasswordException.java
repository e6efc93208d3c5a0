/*
 * Checked exception that carries only a message, with no cause.
 */
package com.obdanix.controller.exceptions;

public class PasswordException extends Exception {
    
    private static final long serialVersionUID = 1L;
    
    public PasswordException(String msg) {
        super(msg);
    }
    
}
