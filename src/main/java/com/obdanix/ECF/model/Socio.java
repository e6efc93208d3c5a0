/*
 * Holds one Socio record: an id, a nome_socio, a percentual_participacao and an id_empresa. All
 * fields are nullable and set through plain setters.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Socio {
    private Integer id_socio;
    private String nome_socio;
    /**
     * BigDecimal with no range, scale or total check; nothing here ensures that the shares of one
     * company add up.
     */
    private BigDecimal percentual_participacao;
    private Integer id_empresa;

    public Socio () {

    }

    public Integer getId_socio() {
        return id_socio;
    }

    public void setId_socio(Integer id_socio) {
        this.id_socio = id_socio;
    }

    public String getNome_socio() {
        return nome_socio;
    }

    public void setNome_socio(String nome_socio) {
        this.nome_socio = nome_socio;
    }

    public BigDecimal getPercentual_participacao() {
        return percentual_participacao;
    }

    public void setPercentual_participacao(BigDecimal percentual_participacao) {
        this.percentual_participacao = percentual_participacao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }
}
