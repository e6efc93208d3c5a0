package com.welsalix.ifood.model;

/**
 * One event from the order polling endpoint; fullCode names the order status (PLACED, CONFIRMED,
 * CANCELLED...) and metadata carries the cancellation details.
 */
public class Events {

    private String id;
    private String fullCode;
    private String orderId;
    private EventMetadata metadata;

    public String getId() {
        return id;
    }

    public String getFullCode() {
        return fullCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public EventMetadata getMetadata() {
        return metadata;
    }
}
