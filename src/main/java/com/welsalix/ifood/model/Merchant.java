package com.welsalix.ifood.model;

/**
 * A store of the iFood account, as listed by the merchant API and as carried in each order's
 * "merchant" block.
 */
public class Merchant {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
