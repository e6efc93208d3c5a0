/*
 * Filled from a Delivery Direto order reply into public fields named after the reply's keys, which
 * is why reference_point keeps its snake_case. Each getter just returns its field, which stays
 * null when the reply omits that key.
 */
package com.rallato.integracao.deliverydireto.model;

/**
 * Delivery address of an order.
 */
public class Address {
    public String street;
    public String number;
    public String complement;
    public String neighborhood;
    public String city;
    public String state;
    public String reference_point;

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public String getComplement() {
        return complement;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getReference_point() {
        return reference_point;
    }
}
