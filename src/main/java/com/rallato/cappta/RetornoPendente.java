package com.rallato.cappta;

/**
 * The terminal holds an earlier transaction still pending, so this operation was not carried
 * out. It is a refusal whose motivo is the terminal's message about the pending transaction.
 */
public class RetornoPendente extends RetornoRecusado {

    private String numeroControle;

    public RetornoPendente(String mensagem, String numeroControle) {
        super(mensagem, null);
        this.numeroControle = numeroControle;
    }

    public String getNumeroControle() {
        return numeroControle;
    }
}
