/*
 * Plain data holder for one pizza flavour: name, sku, price and the fraction count in quantity,
 * each read and written through its getter and setter with no checks, so any value given,
 * including null, is kept as is.
 */
package com.welsalix.poppedidos;

import java.math.BigDecimal;

/**
 * One flavour of a pizza item; quantity is the number of fractions it takes (1 of 2, 1 of 3...).
 */
public class ResponseOrderItemPizzaFlavors {

    private String name;
    private String sku;
    private BigDecimal price;
    private BigDecimal quantity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

}
