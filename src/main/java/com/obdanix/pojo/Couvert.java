/*
 * Holds a cover charge amount with a start Date, an end Date and two day strings, set through the
 * constructor or the setters. The getters return the same Date objects that are stored, so a
 * caller who changes one of them also changes this instance.
 */
package com.obdanix.pojo;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.util.Date;

public class Couvert {
    private BigDecimal valor;
    private Date inicio;
    private Date Fim;
    private String dia;
    private String diaFinal;

    public Couvert(BigDecimal valor, Date inicio, Date Fim, String dia, String diaFinal) {
        this.valor = valor;
        this.inicio = inicio;
        this.Fim = Fim;
        this.dia = dia;
        this.diaFinal = diaFinal;

    }

    public Couvert() {
    }

    @Override
    public String toString() {
        // Prints only valor and the two dates, each passed through OUtils.formataDataTime; dia and
        // diaFinal are left out.
        return "Couvert{" + "valor=" + valor + ", inicio=" + OUtils.formataDataTime(inicio) + ", Fim=" + OUtils.formataDataTime(Fim) + '}';
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getInicio() {
        return inicio;
    }

    public void setInicio(Date inicio) {
        this.inicio = inicio;
    }

    public Date getFim() {
        return Fim;
    }

    public void setFim(Date Fim) {
        this.Fim = Fim;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getDiaFinal() {
        return diaFinal;
    }

    public void setDiaFinal(String diaFinal) {
        this.diaFinal = diaFinal;
    }

    

}
