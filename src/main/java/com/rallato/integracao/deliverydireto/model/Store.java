/*
 * Describes a store with a numeric id, a separate text id, names, coordinates, a waiting time
 * range and a document, as plain fields with accessors and no logic.
 */
package com.rallato.integracao.deliverydireto.model;

public class Store {
    public int id;
    /**
     * Kept as text, while id is an int; the two are separate fields, and nothing here links one to
     * the other.
     */
    public String deliverydiretoId;
    public String name;
    public String companyName;
    /**
     * Coordinates are primitive doubles, so an unset value reads as 0.0 rather than null.
     */
    public double lat;
    public double lng;
    public int minWaitingTime;
    public int maxWaitingTime;
    public String document;

    public int getId() {
        return id;
    }

    public String getDeliverydiretoId() {
        return deliverydiretoId;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getMinWaitingTime() {
        return minWaitingTime;
    }

    public int getMaxWaitingTime() {
        return maxWaitingTime;
    }

    public String getDocument() {
        return document;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setDeliverydiretoId(String value) {
        this.deliverydiretoId = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setCompanyName(String value) {
        this.companyName = value;
    }

    public void setLat(double value) {
        this.lat = value;
    }

    public void setLng(double value) {
        this.lng = value;
    }

    public void setMinWaitingTime(int value) {
        this.minWaitingTime = value;
    }

    public void setMaxWaitingTime(int value) {
        this.maxWaitingTime = value;
    }

    public void setDocument(String value) {
        this.document = value;
    }
}
