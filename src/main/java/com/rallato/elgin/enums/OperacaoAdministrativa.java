/*
 * Lists administrative operations, each tied to a fixed integer code from 0 to 4, exposed by
 * getCodigo.
 */
package com.rallato.elgin.enums;

public enum OperacaoAdministrativa {
    SELECIONA(0),
    CANCELAMENTO(1),
    PENDENCIAS(2),
    REIMPRESSAO(3),
    EXTRATO(4);

    private int codigo;

    private OperacaoAdministrativa(int codigo) {
        this.codigo = codigo;
    }

    public int getCodigo() {
        return codigo;
    }
}
