package com.rallato.integracao.deliverydireto.model;

/**
 * Service fee part of an order's total. Nothing of it is read, so it has no fields and Gson skips its data.
 */
public class ServiceFee {
}
