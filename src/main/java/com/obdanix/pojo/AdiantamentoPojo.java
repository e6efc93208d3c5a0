package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Employee advance line of the daily sales summary: employee name and value.
 */
public class AdiantamentoPojo {

    private String colaborador;
    private BigDecimal valor;

    public String getColaborador() {
        return colaborador;
    }

    public void setColaborador(String colaborador) {
        this.colaborador = colaborador;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
