/*
 * Sale intent as PayGo returns it, deserialized by Gson from VendaResponse, with amounts,
 * installments, payment method, status and external payments. PayGoService prints the status name.
 * PollingService keeps polling until isFinalizado is true, then replaces pagamentosExternos with a
 * one-element list. Each numeric valor field is paired with a String *Format field, and both are
 * taken from the reply as sent.
 */
package com.rallato.paygo.dto;

import com.rallato.tef.paygo.PagamentoExterno;

import java.util.List;

public class IntencaoVenda {
    private int id;
    private String referencia;
    private int token;
    private String data;
    private String hora;
    private int quantidade;
    private double valorOriginal;
    private String valorOriginalFormat;
    private double valorAcrescimo;
    private String valorAcrescimoFormat;
    private double valorDesconto;
    private String valorDescontoFormat;
    private double valorFinal;
    private String valorFinalFormat;
    private String get2allToken;
    private int quantidadeParcelas;
    private String urlPagamento;
    private FormaPagamento formaPagamento;
    private Terminal terminal;
    /**
     * PollingService reads the id of element 0, so a final intent is expected to carry at least
     * one entry.
     */
    private List<PagamentoExterno> pagamentosExternos;
    /**
     * Must be present before isFinalizado or the status print in PayGoService runs, because both
     * dereference it.
     */
    private Status intencaoVendaStatus;
    private int cliente;
    private int pedido;

    /**
     * Only status ids 10, 15, 20 and 25 end polling; any other id, e.g. 5, returns false, and
     * PollingService waits another 2 seconds.
     */
    public boolean isFinalizado(){
        return intencaoVendaStatus.getId() == 10
                || intencaoVendaStatus.getId() == 15
                || intencaoVendaStatus.getId() == 20
                || intencaoVendaStatus.getId() == 25;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    public void setValorOriginalFormat(String valorOriginalFormat) {
        this.valorOriginalFormat = valorOriginalFormat;
    }

    /**
     * Takes an int that widens to double on assignment; Gson writes the field directly, so
     * deserialized values keep their fraction.
     */
    public void setValorAcrescimo(int valorAcrescimo) {
        this.valorAcrescimo = valorAcrescimo;
    }

    public void setValorAcrescimoFormat(String valorAcrescimoFormat) {
        this.valorAcrescimoFormat = valorAcrescimoFormat;
    }

    /**
     * Same int-to-double widening as setValorAcrescimo, e.g. 5 is stored as 5.0.
     */
    public void setValorDesconto(int valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorDescontoFormat(String valorDescontoFormat) {
        this.valorDescontoFormat = valorDescontoFormat;
    }

    /**
     * Also takes an int; setValorFinal(100) stores 100.0.
     */
    public void setValorFinal(int valorFinal) {
        this.valorFinal = valorFinal;
    }

    public void setValorFinalFormat(String valorFinalFormat) {
        this.valorFinalFormat = valorFinalFormat;
    }

    public void setGet2allToken(String get2allToken) {
        this.get2allToken = get2allToken;
    }

    public void setQuantidadeParcelas(int quantidadeParcelas) {
        this.quantidadeParcelas = quantidadeParcelas;
    }

    public void setUrlPagamento(String urlPagamento) {
        this.urlPagamento = urlPagamento;
    }

    public void setFormaPagamento(FormaPagamento formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * Stores the list reference itself; PollingService passes a new single-element list here.
     */
    public void setPagamentosExternos(List<PagamentoExterno> pagamentosExternos) {
        this.pagamentosExternos = pagamentosExternos;
    }

    /**
     * Setting null makes later isFinalizado calls throw NullPointerException.
     */
    public void setIntencaoVendaStatus(Status intencaoVendaStatus) {
        this.intencaoVendaStatus = intencaoVendaStatus;
    }

    public void setCliente(int cliente) {
        this.cliente = cliente;
    }

    public void setPedido(int pedido) {
        this.pedido = pedido;
    }

    public int getId() {
        return id;
    }

    public String getReferencia() {
        return referencia;
    }

    public int getToken() {
        return token;
    }

    public String getData() {
        return data;
    }

    public String getHora() {
        return hora;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    public String getValorOriginalFormat() {
        return valorOriginalFormat;
    }

    public double getValorAcrescimo() {
        return valorAcrescimo;
    }

    public String getValorAcrescimoFormat() {
        return valorAcrescimoFormat;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }

    public String getValorDescontoFormat() {
        return valorDescontoFormat;
    }

    public double getValorFinal() {
        return valorFinal;
    }

    public String getValorFinalFormat() {
        return valorFinalFormat;
    }

    public String getGet2allToken() {
        return get2allToken;
    }

    public int getQuantidadeParcelas() {
        return quantidadeParcelas;
    }

    public String getUrlPagamento() {
        return urlPagamento;
    }

    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    /**
     * Returns the stored list itself, so edits made through it change this intent.
     */
    public List<PagamentoExterno> getPagamentosExternos() {
        return pagamentosExternos;
    }

    /**
     * PayGoService reads this to print the status name after a sale, lookup or cancel call.
     */
    public Status getIntencaoVendaStatus() {
        return intencaoVendaStatus;
    }

    public int getCliente() {
        return cliente;
    }

    public int getPedido() {
        return pedido;
    }
}
