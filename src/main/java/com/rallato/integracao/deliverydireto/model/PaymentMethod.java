/*
 * Carries a payment method's id and name; converterPedido copies only the name into the Pedido's
 * forma_pagamento.
 */
package com.rallato.integracao.deliverydireto.model;

public class PaymentMethod {
    public int paymentsId;
    public String name;

    public int getPaymentsId() {
        return paymentsId;
    }

    public String getName() {
        return name;
    }

    public void setPaymentsId(int value) {
        this.paymentsId = value;
    }

    public void setName(String value) {
        this.name = value;
    }
}
