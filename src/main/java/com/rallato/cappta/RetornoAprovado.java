/*
 * Holds the data of an approved Cappta reply as a plain mutable bean, and a caller tells this
 * outcome apart from a refusal by its type, since it extends RetornoCappta beside RetornoRecusado.
 * Every field starts null and is filled only through its setter. Nothing is checked or derived
 * here, so each getter returns exactly what was last set.
 */
package com.rallato.cappta;

import java.util.Date;

/**
 * An approved Cappta operation, with the receipts and the data recorded in transacao_tef and
 * pedido_recebimento.
 */
public class RetornoAprovado extends RetornoCappta {

    /**
     * Three receipt texts are kept: the customer's full copy, the store's full copy and a reduced
     * one. Any left unset stays null, so code that prints them must allow for that.
     */
    private String comprovanteClienteCompleto;
    private String comprovanteLojaCompleto;
    private String comprovanteReduzido;
    private String adiquirente;
    private String bandeira;
    /**
     * The numeric id is kept apart from the bandeira text; as an Integer it is null until set, not
     * zero.
     */
    private Integer idBandeiraCartao;
    /**
     * The nsu is kept as text while nsuTEF is an Integer. Leading zeros therefore survive only in
     * the String, and the two need not match in form.
     */
    private String nsu;
    private Integer nsuTEF;
    private String numAutorizacao;
    private String numeroCartao;
    private String numeroControle;
    private Date dataAutorizacao;

    public String getComprovanteClienteCompleto() {
        return comprovanteClienteCompleto;
    }

    public void setComprovanteClienteCompleto(String comprovanteClienteCompleto) {
        this.comprovanteClienteCompleto = comprovanteClienteCompleto;
    }

    public String getComprovanteLojaCompleto() {
        return comprovanteLojaCompleto;
    }

    public void setComprovanteLojaCompleto(String comprovanteLojaCompleto) {
        this.comprovanteLojaCompleto = comprovanteLojaCompleto;
    }

    public String getComprovanteReduzido() {
        return comprovanteReduzido;
    }

    public void setComprovanteReduzido(String comprovanteReduzido) {
        this.comprovanteReduzido = comprovanteReduzido;
    }

    public String getAdiquirente() {
        return adiquirente;
    }

    public void setAdiquirente(String adiquirente) {
        this.adiquirente = adiquirente;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public Integer getIdBandeiraCartao() {
        return idBandeiraCartao;
    }

    public void setIdBandeiraCartao(Integer idBandeiraCartao) {
        this.idBandeiraCartao = idBandeiraCartao;
    }

    public String getNsu() {
        return nsu;
    }

    public void setNsu(String nsu) {
        this.nsu = nsu;
    }

    public Integer getNsuTEF() {
        return nsuTEF;
    }

    public void setNsuTEF(Integer nsuTEF) {
        this.nsuTEF = nsuTEF;
    }

    public String getNumAutorizacao() {
        return numAutorizacao;
    }

    public void setNumAutorizacao(String numAutorizacao) {
        this.numAutorizacao = numAutorizacao;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public String getNumeroControle() {
        return numeroControle;
    }

    public void setNumeroControle(String numeroControle) {
        this.numeroControle = numeroControle;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it changes this reply too.
     */
    public Date getDataAutorizacao() {
        return dataAutorizacao;
    }

    /**
     * Keeps the reference passed in rather than a copy.
     */
    public void setDataAutorizacao(Date dataAutorizacao) {
        this.dataAutorizacao = dataAutorizacao;
    }
}
