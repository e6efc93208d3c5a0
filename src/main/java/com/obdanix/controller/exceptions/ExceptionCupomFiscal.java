package com.obdanix.controller.exceptions;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class ExceptionCupomFiscal extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Construtor que repassa a mensagem para a classe mãe
     * @param msg
    */
    public ExceptionCupomFiscal(String msg) {
        super(msg);
    }
}
