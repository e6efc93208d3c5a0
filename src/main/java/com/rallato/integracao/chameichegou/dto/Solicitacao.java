package com.rallato.integracao.chameichegou.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the request that opens a delivery: who pays ("R" the store), when, the pickup point
 * and the stops. retorno asks the courier to come back to the store, e.g. with the payment.
 */
public class Solicitacao {

    private String forma_pagamento;
    private String empresa_id;
    private String taxista_id;
    private String external_id;
    private String data;
    private String hora;
    private String source;
    private Boolean retorno;
    private Partida partida;
    private List<Parada> paradas = new ArrayList<>();

    public void setForma_pagamento(String forma_pagamento) {
        this.forma_pagamento = forma_pagamento;
    }

    public void setEmpresa_id(String empresa_id) {
        this.empresa_id = empresa_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRetorno(Boolean retorno) {
        this.retorno = retorno;
    }

    public void setPartida(Partida partida) {
        this.partida = partida;
    }

    public List<Parada> getParadas() {
        return paradas;
    }
}
