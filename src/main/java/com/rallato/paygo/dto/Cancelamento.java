/*
 * Request body for the cancel call; Gson serializes its private fields by name, so renaming a
 * field changes the JSON key that is sent.
 */
package com.rallato.paygo.dto;

public class Cancelamento {

    private int intencaoVendaId;

    private int terminalId;

    private Boolean aguardarTefIniciarTransacao;

    private String senhaTecnica;



    public Cancelamento(int intencaoVendaId, int terminalId, Boolean aguardarTefIniciarTransacao, String senhaTecnica) {
        this.intencaoVendaId = intencaoVendaId;
        this.terminalId = terminalId;
        this.aguardarTefIniciarTransacao = aguardarTefIniciarTransacao;
        this.senhaTecnica = senhaTecnica;
    }


}
