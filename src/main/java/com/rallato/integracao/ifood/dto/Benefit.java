package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * A discount on an iFood order. target is "CART", "DELIVERY_FEE" or the items; sponsorshipValues
 * splits the value between iFood and the store.
 */
@Data
public class Benefit {
    private Double value;
    private String target;
    private Sponsor sponsorshipValues;
}
