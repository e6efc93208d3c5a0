package com.rallato.integracao.garcom;

import java.math.BigDecimal;

/**
 * An item of a digital waiter order, with the keys its JSON carries: the product id, quantity,
 * unit price, total, price of the additions (preco_ads), the assembly chosen ("|" between lines)
 * and the note.
 */
public class ItemGarcom {

    private Integer idProduto;
    private BigDecimal quantidade;
    private BigDecimal preco;
    private BigDecimal total;
    private BigDecimal preco_ads;
    private String montagem;
    private String recado;

    public Integer getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(Integer idProduto) {
        this.idProduto = idProduto;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getPreco_ads() {
        return preco_ads;
    }

    public void setPreco_ads(BigDecimal preco_ads) {
        this.preco_ads = preco_ads;
    }

    public String getMontagem() {
        return montagem;
    }

    public void setMontagem(String montagem) {
        this.montagem = montagem;
    }

    public String getRecado() {
        return recado;
    }

    public void setRecado(String recado) {
        this.recado = recado;
    }
}
