/*
 * Holds one detail row tied to a parent record through id_reducao_z. It carries two BigDecimal
 * amounts, a crz counter and three text fields, each with a plain getter and setter and no logic
 * between them. Values go in and come out exactly as set, with no validation, defaults or derived
 * fields, so every field is null until a setter fills it.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Detalhe_reducao_z {

    private Integer id_detalhe_reducao_z;
    /**
     * Only the parent's numeric key is kept, not the parent object, so loading the parent is left
     * to the caller.
     */
    private Integer id_reducao_z;
    private BigDecimal totalizador_parcial;
    private BigDecimal valor_acumulado;
    private Integer crz;

    /**
     * Stored as a String rather than a Boolean, so whatever flag text the caller writes is kept
     * verbatim.
     */
    private String sincronizado;
    /**
     * Both hash fields are plain strings; nothing in this class computes, checks or links them.
     */
    private String hash_tripa;
    private String hash_incremento;

    public Integer getId_detalhe_reducao_z() {
        return id_detalhe_reducao_z;
    }

    public void setId_detalhe_reducao_z(Integer id_detalhe_reducao_z) {
        this.id_detalhe_reducao_z = id_detalhe_reducao_z;
    }

    public Integer getId_reducao_z() {
        return id_reducao_z;
    }

    public void setId_reducao_z(Integer id_reducao_z) {
        this.id_reducao_z = id_reducao_z;
    }

    public BigDecimal getTotalizador_parcial() {
        return totalizador_parcial;
    }

    public void setTotalizador_parcial(BigDecimal totalizador_parcial) {
        this.totalizador_parcial = totalizador_parcial;
    }

    public BigDecimal getValor_acumulado() {
        return valor_acumulado;
    }

    public void setValor_acumulado(BigDecimal valor_acumulado) {
        this.valor_acumulado = valor_acumulado;
    }

    public Integer getCrz() {
        return crz;
    }

    public void setCrz(Integer crz) {
        this.crz = crz;
    }

    public String getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(String sincronizado) {
        this.sincronizado = sincronizado;
    }

    public String getHash_tripa() {
        return hash_tripa;
    }

    public void setHash_tripa(String hash_tripa) {
        this.hash_tripa = hash_tripa;
    }

    public String getHash_incremento() {
        return hash_incremento;
    }

    public void setHash_incremento(String hash_incremento) {
        this.hash_incremento = hash_incremento;
    }

}
