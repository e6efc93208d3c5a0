/*
 * Holds one day's billing figures as a mutable bean. Values are stored exactly as given and
 * nothing here derives one from another, so total is whatever the caller supplies and is not
 * checked against the other amounts.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Billing of one day of the month, split by origin.
 */
public class ApuracaoFaturamento {

    /**
     * The Date is stored by reference, not copied, so changing the caller's object also changes
     * this row.
     */
    private Date dia;
    /**
     * Every amount may be null, since neither the constructors nor the setters check; code that
     * sums rows has to handle null.
     */
    private BigDecimal produtos;
    private BigDecimal servico;
    private BigDecimal couvert;
    private BigDecimal entrega;
    private BigDecimal acrescimo;
    private BigDecimal desconto;
    private BigDecimal adiantamentos;
    private BigDecimal total;

    /**
     * Leaves every field null, ready to be filled through the setters.
     */
    public ApuracaoFaturamento() {
    }

    /**
     * The arguments follow the field order; all eight amounts are BigDecimal, so two swapped
     * arguments still compile and go unnoticed.
     */
    public ApuracaoFaturamento(Date dia, BigDecimal produtos, BigDecimal servico, BigDecimal couvert, BigDecimal entrega, BigDecimal acrescimo, BigDecimal desconto, BigDecimal adiantamentos, BigDecimal total) {
        this.dia = dia;
        this.produtos = produtos;
        this.servico = servico;
        this.couvert = couvert;
        this.entrega = entrega;
        this.acrescimo = acrescimo;
        this.desconto = desconto;
        this.adiantamentos = adiantamentos;
        this.total = total;
    }

    public Date getDia() {
        return dia;
    }

    public void setDia(Date dia) {
        this.dia = dia;
    }

    public BigDecimal getProdutos() {
        return produtos;
    }

    public void setProdutos(BigDecimal produtos) {
        this.produtos = produtos;
    }

    public BigDecimal getServico() {
        return servico;
    }

    public void setServico(BigDecimal servico) {
        this.servico = servico;
    }

    public BigDecimal getCouvert() {
        return couvert;
    }

    public void setCouvert(BigDecimal couvert) {
        this.couvert = couvert;
    }

    public BigDecimal getEntrega() {
        return entrega;
    }

    public void setEntrega(BigDecimal entrega) {
        this.entrega = entrega;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getAdiantamentos() {
        return adiantamentos;
    }

    public void setAdiantamentos(BigDecimal adiantamentos) {
        this.adiantamentos = adiantamentos;
    }

    /**
     * Returned as stored; it is not recomputed from the amounts above.
     */
    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }
}
