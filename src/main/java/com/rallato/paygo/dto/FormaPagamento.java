/*
 * Payment method as returned inside a sale intent. Gson fills it, and getters expose it read-only,
 * including the installment limits and the nested payment flow.
 */
package com.rallato.paygo.dto;

public class FormaPagamento {
    private int id;
    private String nome;
    private String modalidade;
    private boolean permiteParcelamento;
    private boolean solicitaObs;
    private int quantidadeMaximaParcelas;
    private boolean isentoDeTarifa;
    /**
     * Nested object; it stays null when the reply has no fluxoPagamento key.
     */
    private FluxoPagamento fluxoPagamento;

    public int getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getModalidade() {
        return modalidade;
    }

    public boolean isPermiteParcelamento() {
        return permiteParcelamento;
    }

    public boolean isSolicitaObs() {
        return solicitaObs;
    }

    public int getQuantidadeMaximaParcelas() {
        return quantidadeMaximaParcelas;
    }

    public boolean isIsentoDeTarifa() {
        return isentoDeTarifa;
    }

    public FluxoPagamento getFluxoPagamento() {
        return fluxoPagamento;
    }



}
