/*
 * Holds one line of eight fields linked to other records only by Integer ids. Its getters and
 * setters pass values through unchanged. No cost is computed from another field, so the caller
 * must keep the three numeric fields consistent.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Producao_item {

    private Integer id_producao_item;
    /**
     * id_producao is a bare id with no object reference, so nothing here checks that the id it
     * holds exists.
     */
    private Integer id_producao;
    private Integer id_cardapio_produto;
    private Integer id_empresa;
    private Integer id_produto;
    private BigDecimal quantidade;
    /**
     * custo and custo_total are set independently: with quantidade 2 and custo 3.50, custo_total
     * stays null or stale until a caller sets 7.00 itself.
     */
    private BigDecimal custo;
    private BigDecimal custo_total;

    public Integer getId_producao_item() {
        return id_producao_item;
    }

    public void setId_producao_item(Integer id_producao_item) {
        this.id_producao_item = id_producao_item;
    }

    public Integer getId_producao() {
        return id_producao;
    }

    public void setId_producao(Integer id_producao) {
        this.id_producao = id_producao;
    }

    public Integer getId_cardapio_produto() {
        return id_cardapio_produto;
    }

    public void setId_cardapio_produto(Integer id_cardapio_produto) {
        this.id_cardapio_produto = id_cardapio_produto;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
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

    public BigDecimal getCusto_total() {
        return custo_total;
    }

    public void setCusto_total(BigDecimal custo_total) {
        this.custo_total = custo_total;
    }
}
