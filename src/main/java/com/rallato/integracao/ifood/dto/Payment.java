package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * One payment of an iFood order. prepaid tells it was paid online; code names the method, e.g.
 * "DIN" for cash, and changeFor is the amount the customer pays cash with.
 */
@Data
public class Payment {
    private String code;
    private Float value;
    private Boolean prepaid;
    private Float changeFor;
}
