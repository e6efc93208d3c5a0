package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Part of an assembled item, read from the item JSON kept in pedido_item.sabores_pizza.
 */
public class PedidoItemMontagem {

    private Integer id_produto;
    private BigDecimal quantidade;
    private BigDecimal total;

    public BigDecimal getTotal() {
        return total;
    }
}
