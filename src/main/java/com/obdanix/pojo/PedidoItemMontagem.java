package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Part of an assembled item, read from the item JSON kept in pedido_item.sabores_pizza.
 */
public class PedidoItemMontagem {

    private Integer id_produto;
    private BigDecimal quantidade;
    private BigDecimal total;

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

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }
}
