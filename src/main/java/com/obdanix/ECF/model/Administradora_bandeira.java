/*
 * Data holder that links ids with an active flag, a rate and a term; its getters fill in defaults
 * for unset values.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Administradora_bandeira {

    private Integer id_administradora_bandeira;
    private Integer id_administradora;
    private Integer id_bandeira;
    private Boolean ativo;
    private Integer id_administradora_tipo;
    private Integer prazo;
    private BigDecimal taxa;

    /**
     * The first call on a null ativo stores true in the field. The object therefore changes on
     * read, and later reads return the stored value.
     */
    public Boolean getAtivo() {
        if (ativo == null) {
            ativo = true;
        }
        return ativo;
    }

    /**
     * A null taxa becomes BigDecimal.ZERO and stays that way in the field.
     */
    public BigDecimal getTaxa() {
        if (taxa == null) {
            taxa = BigDecimal.ZERO;
        }
        return taxa;
    }

    public Integer getPrazo() {
        if (prazo == null) {
            // The default term here is 28, while Administradora_tipo uses 30.
            prazo = 28;
        }
        return prazo;
    }

    @Override
    public String toString() {
        // Only the three id fields appear, not ativo, taxa, prazo or the type id.
        return "Administradora_bandeira{" + "id_administradora_bandeira=" + id_administradora_bandeira + ", id_administradora=" + id_administradora + ", id_bandeira=" + id_bandeira + '}';
    }

    public Integer getId_administradora_bandeira() {
        return id_administradora_bandeira;
    }

    public void setId_administradora_bandeira(Integer id_administradora_bandeira) {
        this.id_administradora_bandeira = id_administradora_bandeira;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    /**
     * null is accepted; the next getAtivo call replaces it with true. setTaxa and setPrazo behave
     * the same way with their own defaults.
     */
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public void setPrazo(Integer prazo) {
        this.prazo = prazo;
    }

    public void setTaxa(BigDecimal taxa) {
        this.taxa = taxa;
    }

}
