/*
 * Enumerates PRODUCAO and HOMOLOGACAO, each carrying an integer code (0 and 1) returned by
 * getCodigo.
 */
package com.rallato.rules;

public enum TipoSistema {
    PRODUCAO(0),
    HOMOLOGACAO(1);

    private Integer codigo;

    TipoSistema(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }
}
