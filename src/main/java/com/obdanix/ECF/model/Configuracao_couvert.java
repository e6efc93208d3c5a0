/*
 * Mutable record of one cover charge rule: a weekday string, a start and end time, and a value,
 * with no logic of its own.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cover charge per person on a weekday (dia, as DataUtil.DiaDaSemana names it) between two times.
 */
public class Configuracao_couvert {

    private Integer id_configuracao_couvert;
    /**
     * Stored as any string; matching it to a weekday is left to callers.
     */
    private String dia;
    /**
     * Both times are full Date objects; the class does not check that the start comes before the
     * end.
     */
    private Date hora_inicio;
    private Date hora_fim;
    /**
     * Returned as stored, so null when unset.
     */
    private BigDecimal valor;

    public Integer getId_configuracao_couvert() {
        return id_configuracao_couvert;
    }

    public void setId_configuracao_couvert(Integer id_configuracao_couvert) {
        this.id_configuracao_couvert = id_configuracao_couvert;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public Date getHora_inicio() {
        return hora_inicio;
    }

    public void setHora_inicio(Date hora_inicio) {
        this.hora_inicio = hora_inicio;
    }

    public Date getHora_fim() {
        return hora_fim;
    }

    public void setHora_fim(Date hora_fim) {
        this.hora_fim = hora_fim;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
