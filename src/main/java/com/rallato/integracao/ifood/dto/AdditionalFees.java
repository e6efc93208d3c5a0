package com.rallato.integracao.ifood.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * A fee added to an iFood order, entered in the order as an addition.
 */
@Data
public class AdditionalFees {
    private String type;
    private BigDecimal value;
}
