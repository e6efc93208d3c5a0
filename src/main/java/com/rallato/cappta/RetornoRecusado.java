package com.rallato.cappta;

/**
 * A Cappta operation that was not carried out; motivo is the reason to show the operator.
 */
public class RetornoRecusado extends RetornoCappta {

    private String motivo;
    private Integer codigoMotivo;

    public RetornoRecusado() {
    }

    public RetornoRecusado(String motivo, Integer codigoMotivo) {
        this.motivo = motivo;
        this.codigoMotivo = codigoMotivo;
    }

    public String getMotivo() {
        return motivo;
    }

    public Integer getCodigoMotivo() {
        return codigoMotivo;
    }
}
