package com.rallato.integracao.deliverydireto.model;

import java.math.BigDecimal;

/**
 * One option chosen in a customization group: its name, the store's code (a pizza flavour's
 * starts with "S"), how many and its price.
 */
public class Option {
    public String name;
    public String customCode;
    public BigDecimal amount;
    public Price price;

    public String getName() {
        return name;
    }

    public String getCustomCode() {
        return customCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Price getPrice() {
        return price;
    }
}
