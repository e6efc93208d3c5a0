/*
 * Pairs a BigDecimal amount with a text origin; the fields are public as well as having getters
 * and setters, so code can change them either way.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;

public class TotalizadorOrigem {

    public BigDecimal valor;
    public String origem;

    public TotalizadorOrigem(BigDecimal valor, String origem) {
        this.valor = valor;
        this.origem = origem;
    }
    
    public String getOrigem() {
        return origem;
    }
    
    public BigDecimal getValor() {
        return valor;
    }
    
    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
    
    public void setOrigem(String origem) {
        this.origem = origem;
    }
}
