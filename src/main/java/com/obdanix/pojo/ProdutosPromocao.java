package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Product of a weekday promotion, as kept in configuracao_promocao.produtos (JSON list): the
 * product id, its promotional price and the promotional quantity (0 when the price applies to
 * every unit).
 */
public class ProdutosPromocao {

    private Integer id;
    private BigDecimal precoPromocional;
    private BigDecimal quantidadePromocional;

    public Integer getId() {
        return id;
    }

    public BigDecimal getPrecoPromocional() {
        return precoPromocional;
    }

    public BigDecimal getQuantidadePromocional() {
        return quantidadePromocional;
    }
}
