package com.obdanix.controller.exceptions;

/**
 * Classe utilizada como retorno caso a impressora não esteja suportada
 * */
public class ImpressoraNaoSuportadaException extends RuntimeException {
    /**
     * Unchecked, so it can escape methods that do not declare it.
     */
    private static final long serialVersionUID = 1L;

    public ImpressoraNaoSuportadaException(String mensagem) {
        super(mensagem);
    }
}
