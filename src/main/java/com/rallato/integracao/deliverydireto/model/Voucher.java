package com.rallato.integracao.deliverydireto.model;

/**
 * Voucher applied to an order. Nothing of it is read, so it has no fields and Gson skips its data.
 */
public class Voucher {
}
