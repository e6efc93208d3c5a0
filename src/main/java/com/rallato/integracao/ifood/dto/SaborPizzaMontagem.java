package com.rallato.integracao.ifood.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A pizza flavour or addition of an integrated item, stored as JSON in the item's
 * sabores_pizza.
 */
@Data
public class SaborPizzaMontagem {
    private Integer id_produto;
    private BigDecimal quantidade;
    private BigDecimal custo;
    private BigDecimal preco;
    private BigDecimal total;
}
