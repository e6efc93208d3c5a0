/*
 * Holds one account row for the detail screen, with a getter and a setter for every property and
 * no logic of its own. Nothing is computed or checked, so total, recebido and the fees agree only
 * as far as the row that filled them agrees.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Account line of the account detail screen, as the query names its columns.
 */
public class DetalheConta {

    /**
     * The account is held as text here, while Contas keeps its account number as an int.
     */
    private String conta;
    /**
     * pedido and cliente are wrapper types and stay null when the row has no value.
     */
    private Integer pedido;
    private Date abertura;
    private Date fechamento;
    private Integer cliente;
    /**
     * Compare these amounts with compareTo, not equals, because BigDecimal.equals also compares
     * scale (2.0 differs from 2.00).
     */
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private BigDecimal taxaServico;
    private BigDecimal couvert;
    /**
     * Not derived from desconto, acrescimo, taxaServico or couvert in this class.
     */
    private BigDecimal total;
    private BigDecimal recebido;
    /**
     * situacao and tipo are free text; no allowed codes are checked here.
     */
    private String situacao;
    private String tipo;
    /**
     * Stored and returned exactly as set.
     */
    private String senha;

    public String getConta() {
        return conta;
    }

    public void setConta(String conta) {
        this.conta = conta;
    }

    public Integer getPedido() {
        return pedido;
    }

    public void setPedido(Integer pedido) {
        this.pedido = pedido;
    }

    public Date getAbertura() {
        return abertura;
    }

    public void setAbertura(Date abertura) {
        this.abertura = abertura;
    }

    public Date getFechamento() {
        return fechamento;
    }

    public void setFechamento(Date fechamento) {
        this.fechamento = fechamento;
    }

    public Integer getCliente() {
        return cliente;
    }

    public void setCliente(Integer cliente) {
        this.cliente = cliente;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public BigDecimal getTaxaServico() {
        return taxaServico;
    }

    public void setTaxaServico(BigDecimal taxaServico) {
        this.taxaServico = taxaServico;
    }

    public BigDecimal getCouvert() {
        return couvert;
    }

    public void setCouvert(BigDecimal couvert) {
        this.couvert = couvert;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getRecebido() {
        return recebido;
    }

    public void setRecebido(BigDecimal recebido) {
        this.recebido = recebido;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }
}
