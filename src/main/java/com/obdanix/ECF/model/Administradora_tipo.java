/*
 * Data holder for a type entry with a rate, a term, a company and an active flag; its getters
 * supply defaults when values are unset.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Administradora_tipo {

    private Integer id_administradora_tipo;
    private Integer id_administradora;
    private String tipo;
    private BigDecimal taxa;
    private Integer prazo;
    private Integer id_empresa;
    private Boolean ativo;

    public Administradora_tipo() {
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset taxa or ativo shows as null rather than its getter
        // default; prazo shows null only until getPrazo has been called.
        return "Administradora_tipo{" + "id_administradora_tipo=" + id_administradora_tipo + ", id_administradora=" + id_administradora + ", tipo=" + tipo + ", taxa=" + taxa + ", prazo=" + prazo + ", id_empresa=" + id_empresa + ", ativo=" + ativo + '}';
    }

    /**
     * Returns true for a null ativo without storing it, so the field stays null;
     * Administradora_bandeira writes its default back instead.
     */
    public Boolean getAtivo() {
        if (ativo == null) {
            return true;
        }
        return ativo;
    }

    /**
     * Null taxa reads as zero but stays null in the field.
     */
    public BigDecimal getTaxa() {
        if (taxa == null) {
            return BigDecimal.ZERO;
        }
        return taxa;
    }

    public Integer getPrazo() {
        if (prazo == null) {
            // Unlike ativo and taxa, this default of 30 is stored into the field on the first
            // read.
            prazo = 30;
        }
        return prazo;
    }

    public void setPrazo(Integer prazo) {
        this.prazo = prazo;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setTaxa(BigDecimal taxa) {
        this.taxa = taxa;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

}
