/*
 * Plain data holder for one chosen complement option: name, sku, unit price and quantity, each
 * read and written through its getter and setter with no checks or conversion.
 */
package com.welsalix.poppedidos;

import java.math.BigDecimal;

/**
 * One option chosen in a complement group; price is per unit.
 */
public class ResponseOrderItemComplementItens {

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
