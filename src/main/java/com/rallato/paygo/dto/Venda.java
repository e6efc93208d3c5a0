/*
 * Request body for creating a sale: payment method id, terminal id, the
 * aguardarTefIniciarTransacao flag and the total as a String. Gson turns the fields into JSON by
 * name. The no-argument constructor and the setters allow building it step by step.
 */
package com.rallato.paygo.dto;

public class Venda {

    private int formaPagamentoId;
    private int terminalId;
    private Boolean aguardarTefIniciarTransacao;
    /**
     * Kept as a String, so it is serialized as a JSON string rather than a number.
     */
    private String valorTotalVendido;


    public Venda() {

    }

    public Venda(int formaPagamentoId, int terminalId, Boolean aguardarTefIniciarTransaca, String valorTotalVendido) {
        this.formaPagamentoId = formaPagamentoId;
        this.terminalId = terminalId;
        this.aguardarTefIniciarTransacao = aguardarTefIniciarTransaca;
        this.valorTotalVendido = valorTotalVendido;
    }

    public int getFormaPagamentoId() {
        return formaPagamentoId;
    }

    public void setFormaPagamentoId(int formaPagamentoId) {
        this.formaPagamentoId = formaPagamentoId;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Unboxes the Boolean, so calling it before the flag is set throws NullPointerException.
     */
    public boolean getAguardarTefIniciarTransacao() {
        return aguardarTefIniciarTransacao;
    }

    public void setAguardarTefIniciarTransacao(Boolean aguardarTefIniciarTransacao) {
        this.aguardarTefIniciarTransacao = aguardarTefIniciarTransacao;
    }

    public String getValorTotalVendido() {
        return valorTotalVendido;
    }

    public void setValorTotalVendido(String valorTotalVendido) {
        this.valorTotalVendido = valorTotalVendido;
    }
}
