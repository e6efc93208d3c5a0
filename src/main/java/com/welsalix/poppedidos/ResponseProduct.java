package com.welsalix.poppedidos;

/**
 * The product of an order item; sku is the code the product carries in the Metre register
 * (produto.referencia).
 */
public class ResponseProduct {

    private String name;
    private String sku;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

}
