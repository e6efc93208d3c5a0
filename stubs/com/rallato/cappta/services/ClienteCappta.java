package com.rallato.cappta.services;

/**
 * Stand-in for the Cappta client, the Windows component that drives the Cappta checkout and its
 * pinpad for com.rallato.tef.Cappta. This machine has neither: authentication and every
 * operation answer the error code of a checkout that is not running, and an iteration answers a
 * refused operation saying so. Only the members that Cappta calls are here.
 */
public class ClienteCappta {

    /**
     * Result code of the client when the Cappta checkout is not running.
     */
    public static final int CHECKOUT_NAO_DISPONIVEL = 4;
    private static final String MENSAGEM = "Cappta não disponível neste computador";

    public int autenticarPdv(String cnpj, int pdv, String chaveAutenticacao) {
        return CHECKOUT_NAO_DISPONIVEL;
    }

    public int pagamentoCredito(double valor) {
        return CHECKOUT_NAO_DISPONIVEL;
    }

    public int pagamentoDebito(double valor) {
        return CHECKOUT_NAO_DISPONIVEL;
    }

    public int cancelarPagamento(String senhaAdministrativa, String numeroControle) {
        return CHECKOUT_NAO_DISPONIVEL;
    }

    public int reimprimirCupom(String numeroControle, int tipoVia) {
        return CHECKOUT_NAO_DISPONIVEL;
    }

    public int reimprimirUltimoCupom(int tipoVia) {
        return CHECKOUT_NAO_DISPONIVEL;
    }

    public IteracaoTef iterarOperacaoTef() {
        IteracaoTef iteracao = new IteracaoTef(IteracaoTef.OPERACAO_RECUSADA);
        iteracao.setMotivo(MENSAGEM);
        iteracao.setCodigoMotivo(CHECKOUT_NAO_DISPONIVEL);
        return iteracao;
    }

    public void confirmarPagamentos() {
        throw new IllegalStateException(MENSAGEM);
    }

    /**
     * Nothing can be captured without the checkout: answers the reason.
     */
    public String solicitarInformacoesPinpad(int tipoInformacao) {
        return MENSAGEM;
    }
}
