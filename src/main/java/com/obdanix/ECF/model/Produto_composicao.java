/*
 * Pairs two product ids with a quantity and a cost, all nullable, through getters and setters that
 * store values unchanged.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Produto_composicao {

    private Integer id_composicao;
    private Integer id_produto;
    /**
     * id_produto and id_produto_referente are both plain Integers; nothing here stops them being
     * equal or null.
     */
    private Integer id_produto_referente;
    private BigDecimal quantidade;
    private BigDecimal custo;

    public Integer getId_composicao() {
        return id_composicao;
    }

    public void setId_composicao(Integer id_composicao) {
        this.id_composicao = id_composicao;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_produto_referente() {
        return id_produto_referente;
    }

    public void setId_produto_referente(Integer id_produto_referente) {
        this.id_produto_referente = id_produto_referente;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getCusto() {
        return custo;
    }

    public void setCusto(BigDecimal custo) {
        this.custo = custo;
    }
}
