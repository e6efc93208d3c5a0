package com.obdanix.pojo;

/**
 * Terminal types. The description is the text the terminal screen saves as tipoECF in Config.ini,
 * and toString gives the same text, so both forms compare against that setting.
 */
public enum TipoTerminal {

    CAIXA("Caixa"),
    TERMINAL("Garçon"),
    TOTEN("Toten"),
    AUTOPAGAMENTO("Autopagamento"),
    EXPEDICAO_ENTREGADORES("Expedição Entregadores"),
    CHECKOUT_FICHAS("Terminal de Fichas");

    private final String descicao;

    private TipoTerminal(String descicao) {
        this.descicao = descicao;
    }

    public String getDescicao() {
        return descicao;
    }

    @Override
    public String toString() {
        return descicao;
    }
}
