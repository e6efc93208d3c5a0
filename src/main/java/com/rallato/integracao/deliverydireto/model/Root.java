package com.rallato.integracao.deliverydireto.model;

/**
 * Envelope of the orders reply: data holds the orders and the pagination.
 */
public class Root {
    public Data data;

    public Data getData() {
        return data;
    }
}
