/*
 * Mutable record linking a product id to a discount for a client id or a firm id; nothing here
 * requires either id or prevents both from being set.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Discount a client, or the firm a client belongs to, gets on a product.
 */
public class Cliente_Produto {

    private Integer id_cliente_produto;
    private Integer id_cliente;
    private Integer id_firma;
    private Integer id_produto;
    /**
     * No default for null, unlike the money getters in Cliente or Colaborador, so callers must
     * check for null before arithmetic. The unit of the discount is not fixed here.
     */
    private BigDecimal desconto;

    public Integer getId_cliente_produto() {
        return id_cliente_produto;
    }

    public void setId_cliente_produto(Integer id_cliente_produto) {
        this.id_cliente_produto = id_cliente_produto;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_firma() {
        return id_firma;
    }

    public void setId_firma(Integer id_firma) {
        this.id_firma = id_firma;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }
}
