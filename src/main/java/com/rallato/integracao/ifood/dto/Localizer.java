package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * Code the customer gives the courier to identify the order.
 */
@Data
public class Localizer {
    private String id;
}
