/*
 * Plain data holder for one event sent by Keeta, filled by Gson from JSON: each JSON property maps
 * to the field with the same name, and every value, including timestamps and metadata, is kept as
 * a raw String without parsing or checks.
 */
package com.welsalix.keeta.model;

import com.google.gson.annotations.SerializedName;

/**
 * Representa um evento da Keeta
 */
public class Events {
    
    // Aceita tanto "id" quanto "eventId" no JSON
    @SerializedName(value = "id", alternate = {"eventId"})
    private String id;
    
    /**
     * Only id has an annotation, so the JSON keys for these fields must match the names exactly,
     * including case as in orderURL.
     */
    private String eventType;
    private String orderId;
    private String orderURL;
    private String createdAt;
    private String sourceAppId;
    private String virtualBrand;
    /**
     * createdAt and metadata are not interpreted here; callers must parse them if they need
     * structure.
     */
    private String metadata;
    
    // Getters
    public String getId() {
        return id;
    }
    
    public String getEventType() {
        return eventType;
    }
    
    public String getOrderId() {
        return orderId;
    }
    
    public String getOrderURL() {
        return orderURL;
    }
    
    public String getCreatedAt() {
        return createdAt;
    }
    
    public String getSourceAppId() {
        return sourceAppId;
    }
    
    public String getVirtualBrand() {
        return virtualBrand;
    }
    
    public String getMetadata() {
        return metadata;
    }
    
    // Setters
    public void setId(String id) {
        this.id = id;
    }
    
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
    
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    
    public void setOrderURL(String orderURL) {
        this.orderURL = orderURL;
    }
    
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    
    public void setSourceAppId(String sourceAppId) {
        this.sourceAppId = sourceAppId;
    }
    
    public void setVirtualBrand(String virtualBrand) {
        this.virtualBrand = virtualBrand;
    }
    
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }
}
