package com.welsalix.keeta.model;

/**
 * Availability of a store as returned by GET /v1/merchant/{id}/status.
 */
public class MerchantStatus {

    private Boolean available;

    public Boolean getAvailable() {
        return available;
    }
}
