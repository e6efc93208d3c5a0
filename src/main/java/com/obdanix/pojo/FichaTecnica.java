/*
 * Carries one row of the production index report: the product code, its description and a quantity
 * kept as BigDecimal so fractional amounts keep exact decimal digits.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Product of the production index report (code, description, quantity).
 */
public class FichaTecnica {

    private Integer codigo;
    private String descricao;
    /**
     * Stays null until setQuantidade is called.
     */
    private BigDecimal quantidade;

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }
}
