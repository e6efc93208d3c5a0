package com.obdanix.controller.exceptions;

/**
 * Lança uma exceção caso a porta serial que foi tentada acessar está invalida ou em uso por outro processo
 */
public class SerialPortNotAvaibleException extends Exception {
    /**
     * Checked, so opening a serial port forces callers to handle it.
     */
    private static final long serialVersionUID = 1L;
    public SerialPortNotAvaibleException(String msg) {
        super(msg);
    }
}
