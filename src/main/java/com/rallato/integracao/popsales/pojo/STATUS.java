/*
 * Maps order situation text onto five internal states, each carrying a display description.
 */
package com.rallato.integracao.popsales.pojo;

public enum STATUS {
    AGUARDANDO("Aguardando"),
    PRODUZINDO("Produzindo"),
    FINALIZANDO("Finalizando"),
    FINALIZADO("Finalizado"),
    CANCELADO("Cancelado");
    private final String descrition;

    /**
     * Matches the exact, case-sensitive text, so "Saiu Entrega" gives FINALIZANDO while "saiu
     * entrega" or any unknown text falls to AGUARDANDO; a null argument throws
     * NullPointerException because a switch on a String dereferences it.
     */
    public static STATUS valueOfSitucao(String situcao){
        switch (situcao) {
            case "Produção":
                return STATUS.PRODUZINDO;
            case "Aguardando Entrega":
            case "Saiu Entrega":
            case "Entregue":
            case "Aguardando Conferência":
                return STATUS.FINALIZANDO;
            case "Finalizado":
                return STATUS.FINALIZADO;
            case "Cancelado":
                return STATUS.CANCELADO;
            default: return STATUS.AGUARDANDO;
        }
    }

    STATUS(String descrition) {
        this.descrition = descrition;
    }

    public String getDescrition() {
        return descrition;
    }
}
