/*
 * Holds one Shows record: company and couvert ids, a start and end date, a per-person value, an
 * amount collected and a situacao string. All fields are nullable and stored unchanged by plain
 * setters.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Shows {
    private Integer id_shows;
    private Integer id_empresa;
    private Integer id_couvert;
    /**
     * No check that data_fim falls after data_inicio; either may be null.
     */
    private Date data_inicio;
    private Date data_fim;
    private BigDecimal valor_por_pessoa;
    /**
     * Stored on its own, not computed from valor_por_pessoa in this class.
     */
    private BigDecimal valor_arrecadado;
    /**
     * Free-text status; no allowed values are enforced here.
     */
    private String situacao;

    public Integer getId_shows() {
        return id_shows;
    }

    public void setId_shows(Integer id_shows) {
        this.id_shows = id_shows;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_couvert() {
        return id_couvert;
    }

    public void setId_couvert(Integer id_couvert) {
        this.id_couvert = id_couvert;
    }

    public Date getData_inicio() {
        return data_inicio;
    }

    /**
     * Stores the Date reference as passed, so later changes to that same Date object show through
     * getData_inicio.
     */
    public void setData_inicio(Date data_inicio) {
        this.data_inicio = data_inicio;
    }

    public Date getData_fim() {
        return data_fim;
    }

    public void setData_fim(Date data_fim) {
        this.data_fim = data_fim;
    }

    public BigDecimal getValor_por_pessoa() {
        return valor_por_pessoa;
    }

    public void setValor_por_pessoa(BigDecimal valor_por_pessoa) {
        this.valor_por_pessoa = valor_por_pessoa;
    }

    public BigDecimal getValor_arrecadado() {
        return valor_arrecadado;
    }

    public void setValor_arrecadado(BigDecimal valor_arrecadado) {
        this.valor_arrecadado = valor_arrecadado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}
