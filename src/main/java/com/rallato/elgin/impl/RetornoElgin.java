/*
 * Extends the TEF return with Elgin-specific results: approval data, a cancellation flag, a flag
 * for whether a statement exists, and that statement's receipt text.
 */
package com.rallato.elgin.impl;

import com.rallato.elgin.retornos.DadosAprovacao;
import com.rallato.tef.RetornoTEF;

public class RetornoElgin extends RetornoTEF {

    /**
     * Stays null until setDadosAprovacao is called.
     */
    private DadosAprovacao dadosAprovacao;
    /**
     * These defaults make the getters return false, not null, before any setter runs; the setters
     * take primitive boolean, so they can never store null.
     */
    private Boolean cancelado = false;
    private Boolean existeExtrato = false;
    /**
     * Starts empty, so getComprovantesExtrato returns an empty string when no statement was
     * stored.
     */
    private String comprovantesExtrato = "";

    public DadosAprovacao getDadosAprovacao() {
        return dadosAprovacao;
    }

    public void setDadosAprovacao(DadosAprovacao dadosAprovacao) {
        this.dadosAprovacao = dadosAprovacao;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }

    public Boolean getCancelado() {
        return this.cancelado;
    }

    public void setExisteExtrato(boolean existeExtrato) {
        this.existeExtrato = existeExtrato;
    }

    public Boolean getExisteExtrato() {
        return this.existeExtrato;
    }

    /**
     * Stores the text that getComprovantesExtrato returns.
     */
    public void setComprovanteExtrato(String asString) {
        this.comprovantesExtrato = asString;
    }

    public String getComprovantesExtrato() {
        return this.comprovantesExtrato;
    }

}
