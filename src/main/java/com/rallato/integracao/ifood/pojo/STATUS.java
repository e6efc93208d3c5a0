package com.rallato.integracao.ifood.pojo;

/**
 * Codes of the iFood order events that cancel an order.
 */
public enum STATUS {
    CANCELLATION_REQUESTED, CANCELLED
}
