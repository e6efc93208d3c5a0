/*
 * Checked exception for a required customer field that is left empty. It carries that field's name
 * so callers can report it, and the one-argument constructor builds the message from the name.
 */
package com.obdanix.nfce.exception;

public class DadosDestinatarioInvalidosException extends Exception {
    private String campoFaltante;

    public DadosDestinatarioInvalidosException(String campoFaltante, String mensagem) {
        super(mensagem);
        this.campoFaltante = campoFaltante;
    }

    public DadosDestinatarioInvalidosException(String campoFaltante) {
        super("Campo obrigatório não preenchido no cadastro do cliente: " + campoFaltante);
        this.campoFaltante = campoFaltante;
    }

    public String getCampoFaltante() {
        return campoFaltante;
    }
}
