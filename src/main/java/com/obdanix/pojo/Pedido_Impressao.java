/*
 * Describes one item line sent to a kitchen printer. The six-argument constructor sets the fields
 * used for kitchen tickets. The eight-argument one calls it and then adds unit price and total for
 * receipts, so preco and total stay null on kitchen-only lines. Only the quantity can change after
 * construction.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Item line sent to a kitchen printer: product, quantity, the printer destination (and the
 * secondary one), the note, the grouping key (subgroup, family or 1) and, for receipts, price and
 * total.
 */
public class Pedido_Impressao {

    private String produto;
    private BigDecimal quantidade;
    private String destino;
    private String mensagem;
    private Integer subgrupo;
    private BigDecimal preco;
    private BigDecimal total;
    private String destinoSecundario;

    public Pedido_Impressao(String produto, BigDecimal quantidade, String destino, String mensagem, Integer subgrupo, String destinoSecundario) {
        this.produto = produto;
        this.quantidade = quantidade;
        this.destino = destino;
        this.mensagem = mensagem;
        this.subgrupo = subgrupo;
        this.destinoSecundario = destinoSecundario;
    }

    public Pedido_Impressao(String produto, BigDecimal quantidade, String destino, String mensagem, Integer subgrupo, BigDecimal preco, BigDecimal total, String destinoSecundario) {
        // Calling the shorter constructor first keeps the shared fields set in one place; preco
        // and total are then added on top.
        this(produto, quantidade, destino, mensagem, subgrupo, destinoSecundario);
        this.preco = preco;
        this.total = total;
    }

    public String getProduto() {
        return produto;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    /**
     * The only setter: it changes the quantity of an existing line while every other field stays
     * as constructed.
     */
    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public String getDestino() {
        return destino;
    }

    public String getMensagem() {
        return mensagem;
    }

    public Integer getSubgrupo() {
        return subgrupo;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public String getDestinoSecundario() {
        return destinoSecundario;
    }
}
