package com.rallato.integracao.ifood.pojo;

/**
 * Codes of iFood order events.
 */
public enum STATUS {
    PLACED, CONFIRMED, INTEGRATED, DISPATCHED, CONCLUDED, CANCELLATION_REQUESTED, CANCELLED
}
