package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * mode is "DELIVERY" or "TAKEOUT", the latter meaning the customer picks the order up.
 */
@Data
public class DeliveryMethod {
    private String mode;
}
