/*
 * Gson envelope shared by the sale, cancel and intent-lookup calls; PayGoService reads only
 * intencaoVenda from it.
 */
package com.rallato.paygo.dto;

public class VendaResponse {
    private String data;
    private IntencaoVenda intencaoVenda;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public IntencaoVenda getIntencaoVenda() {
        return intencaoVenda;
    }

    public void setIntencaoVenda(IntencaoVenda intencaoVenda) {
        this.intencaoVenda = intencaoVenda;
    }
}
