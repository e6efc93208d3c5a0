/*
 * Pairs a type string with an ICMS rate kept as a BigDecimal; it is built either filled through
 * the two-argument constructor, or empty with both fields null and then filled through the
 * setters.
 */
package com.obdanix.ECF.Pojo;

import java.math.BigDecimal;

public class Aliquota {

    private String tipo;
    private BigDecimal aliqICMS;

    public Aliquota() {
    }

    public Aliquota(String tipo, BigDecimal aliqICMS) {
        this.tipo = tipo;
        this.aliqICMS = aliqICMS;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public BigDecimal getAliqICMS() {
        return aliqICMS;
    }

    public void setAliqICMS(BigDecimal aliqICMS) {
        this.aliqICMS = aliqICMS;
    }

}
