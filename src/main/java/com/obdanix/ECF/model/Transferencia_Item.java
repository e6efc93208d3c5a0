/*
 * Holds one product line of a transfer as plain fields with getters and setters and no validation.
 * The fields are the transfer and product it belongs to, how much was moved and at what price.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Product line moved by a transfer between tables.
 */
public class Transferencia_Item {

    private Integer id_transferencia_item;
    private Integer id_transferencia;
    private Integer id_produto;
    /**
     * BigDecimal keeps fractional quantities and prices exact instead of approximating them in
     * binary floating point.
     */
    private BigDecimal quantidade;
    private BigDecimal preco;

    public Transferencia_Item() {
    }

    /**
     * Leaves id_transferencia_item null, so a line built here has no id of its own until
     * setId_transferencia_item is called. Quantity and price are stored as given, with no scale or
     * sign checks.
     */
    public Transferencia_Item(Integer id_transferencia, Integer id_produto, BigDecimal quantidade, BigDecimal preco) {
        this.id_transferencia = id_transferencia;
        this.id_produto = id_produto;
        this.quantidade = quantidade;
        this.preco = preco;
    }

    public Integer getId_transferencia_item() {
        return id_transferencia_item;
    }

    public void setId_transferencia_item(Integer id_transferencia_item) {
        this.id_transferencia_item = id_transferencia_item;
    }

    public Integer getId_transferencia() {
        return id_transferencia;
    }

    public void setId_transferencia(Integer id_transferencia) {
        this.id_transferencia = id_transferencia;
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

    public BigDecimal getPreco() {
        return preco;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }
}
