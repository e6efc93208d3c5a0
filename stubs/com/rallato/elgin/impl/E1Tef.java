package com.rallato.elgin.impl;

/**
 * Stand-in for Elgin's E1_Tef01 native library (the ElginTEF client API that talks to the
 * ElginTEF service and its pinpad). This machine has neither, so every function answers the way
 * the library reports a client it cannot reach: a JSON with a non-zero "codigo", its "mensagem",
 * and no "tef" object. Only the functions that Elgin calls are here.
 */
public final class E1Tef {

    private static final String INDISPONIVEL = "{\"codigo\":-1,\"mensagem\":\"ElginTEF não disponível neste computador\"}";

    private E1Tef() {
    }

    public static String SetClientTCP(String ip, int porta) {
        return INDISPONIVEL;
    }

    public static String ConfigurarDadosPDV(String textoPinpad, String versaoAC, String nomeEstabelecimento, String loja, String identificadorPontoCaptura) {
        return INDISPONIVEL;
    }

    public static String IniciarOperacaoTEF(String dadosCaptura) {
        return INDISPONIVEL;
    }

    public static String RealizarPagamentoTEF(int codigoOperacao, String dadosCaptura, boolean novaTransacao) {
        return INDISPONIVEL;
    }

    public static String RealizarPixTEF(String dadosCaptura, boolean novaTransacao) {
        return INDISPONIVEL;
    }

    public static String RealizarAdmTEF(int codigoOperacao, String dadosCaptura, boolean novaTransacao) {
        return INDISPONIVEL;
    }

    public static String ConfirmarOperacaoTEF(int id, int acao) {
        return INDISPONIVEL;
    }

    public static String FinalizarOperacaoTEF(int id) {
        return INDISPONIVEL;
    }

    public static String RealizarColetaPinPad(int tipoColeta, boolean confirmar) {
        return INDISPONIVEL;
    }
}
