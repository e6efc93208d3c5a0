package com.welsalix.keeta.model;

/**
 * A store as listed by the Software Service's GET /api/merchant endpoint.
 */
public class Merchant {

    private String id;

    public String getId() {
        return id;
    }
}
