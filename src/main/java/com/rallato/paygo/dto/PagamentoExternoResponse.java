/*
 * Gson envelope for the external-payment lookup; PayGoService reads only pagamentoExterno, and
 * data has no accessor.
 */
package com.rallato.paygo.dto;

import com.rallato.tef.paygo.PagamentoExterno;

public class PagamentoExternoResponse {
    private String data;
    private PagamentoExterno pagamentoExterno;

    public PagamentoExterno getPagamentoExterno() {
        return pagamentoExterno;
    }

    public void setPagamentoExterno(PagamentoExterno pagamentoExterno) {
        this.pagamentoExterno = pagamentoExterno;
    }
}
