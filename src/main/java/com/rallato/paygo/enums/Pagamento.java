/*
 * Three payment kinds, each holding a fixed integer code returned by getCodigo.
 */
package com.rallato.paygo.enums;

public enum Pagamento {

    CREDITO(21),
    DEBITO(22),
    PIX(25);

    private int codigo;

    Pagamento(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
