/*
 * Holds six nullable fields, two ids and three BigDecimal amounts, behind getters and setters that
 * store values unchanged. Its only behavior is a toString that prints every field. No amount is
 * checked for sign or limit here.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Produto_montagem {

    private Integer id_produto_montagem;
    private Integer id_produto;
    private Integer id_grupo_montagem_produto;
    private BigDecimal preco;
    private BigDecimal quantidade_max;
    /**
     * percentual_cupom is stored exactly as given; nothing here fixes whether it is on a 0–1 or a
     * 0–100 scale.
     */
    private BigDecimal percentual_cupom;

    @Override
    public String toString() {
        // Prints all six fields by name in declaration order, with null shown as "null".
        // BigDecimal values print via their own toString, which keeps scale, so a preco of 12.50
        // appears as "preco=12.50".
        return "Produto_montagem{" + "id_produto_montagem=" + id_produto_montagem + ", id_produto=" + id_produto + ", id_grupo_montagem_produto=" + id_grupo_montagem_produto + ", preco=" + preco + ", quantidade_max=" + quantidade_max + ", percentual_cupom=" + percentual_cupom + '}';
    }

    public Integer getId_produto_montagem() {
        return id_produto_montagem;
    }

    public void setId_produto_montagem(Integer id_produto_montagem) {
        this.id_produto_montagem = id_produto_montagem;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_grupo_montagem_produto() {
        return id_grupo_montagem_produto;
    }

    public void setId_grupo_montagem_produto(Integer id_grupo_montagem_produto) {
        this.id_grupo_montagem_produto = id_grupo_montagem_produto;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public BigDecimal getQuantidade_max() {
        return quantidade_max;
    }

    public void setQuantidade_max(BigDecimal quantidade_max) {
        this.quantidade_max = quantidade_max;
    }

    public BigDecimal getPercentual_cupom() {
        return percentual_cupom;
    }

    public void setPercentual_cupom(BigDecimal percentual_cupom) {
        this.percentual_cupom = percentual_cupom;
    }
}
