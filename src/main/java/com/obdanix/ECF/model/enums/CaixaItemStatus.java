/*
 * Fixed set of eight constants, each paired with a title-case display text that getDescricao
 * returns.
 */
package com.obdanix.ECF.model.enums;

public enum CaixaItemStatus {

    ABERTURA("Abertura"),
    RECEBIMENTO("Recebimento"),
    ESTORNO("Estorno"),
    CANCELAMENTO("Cancelamento"),
    PAGAMENTO("Pagamento"),
    ADIANTAMENTO("Adiantamento"),
    SUPRIMENTO("Suprimento"),
    SANGRIA("Sangria");

    private final String descricao;

    private CaixaItemStatus(String descricao) {
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }
}
