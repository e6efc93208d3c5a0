package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Card receipt of the card check: administrator, brand, type (C credit, D debit), value and date;
 * the summary rows carry only brand, type and total.
 */
public class ConferenciaCartao {

    private String operadora;
    private String bandeira;
    private String tipo;
    private BigDecimal valor;
    private String data;
    private Integer id_pedido_recebimento;

    public ConferenciaCartao(String operadora, String bandeira, String tipo, BigDecimal valor, String data, Integer id_pedido_recebimento) {
        this.operadora = operadora;
        this.bandeira = bandeira;
        this.tipo = tipo;
        this.valor = valor;
        this.data = data;
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public ConferenciaCartao(String bandeira, String tipo, BigDecimal valor) {
        this.bandeira = bandeira;
        this.tipo = tipo;
        this.valor = valor;
    }

    public String getOperadora() {
        return operadora;
    }

    public String getBandeira() {
        return bandeira;
    }

    public String getTipo() {
        return tipo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public String getData() {
        return data;
    }
}
