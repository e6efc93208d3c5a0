/*
 * Data holder for one row of the approximate-tax table. It keeps the code, the federal, state and
 * municipal rates, and the row's validity range and source metadata. All accessors store and
 * return values unchanged. No rate has a default, no range is checked, and nothing here computes a
 * tax amount.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Approximate tax rates (IBPT table) of an NCM code, with the table's validity, version, source
 * and key.
 */
public class Ibpt {

    private Integer id_ibpt;
    /**
     * Kept as text, so any leading zeros in the code are preserved exactly as stored.
     */
    private String codigo;
    private Integer ex;
    private Integer tipo;
    private String descricao;
    /**
     * Rates are BigDecimal so decimal percentages are held without binary rounding. Any of them
     * may be null when unset, since no getter here supplies a zero default.
     */
    private BigDecimal nacionalfederal;
    /**
     * Kept separately from the national rate, so the caller must pick which federal rate applies
     * to a product.
     */
    private BigDecimal importadosfederal;
    private BigDecimal estadual;
    private BigDecimal municipal;
    /**
     * The validity start and end are stored independently; nothing here checks that the start
     * precedes the end or tests whether a given day falls inside the range.
     */
    private Date vigenciainicio;
    private Date vigenciafim;
    /**
     * Version, source and key are free text, stored and returned without checks.
     */
    private String versao;
    private String fonte;
    private String chave;

    public Integer getId_ibpt() {
        return id_ibpt;
    }

    public void setId_ibpt(Integer id_ibpt) {
        this.id_ibpt = id_ibpt;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Integer getEx() {
        return ex;
    }

    public void setEx(Integer ex) {
        this.ex = ex;
    }

    public Integer getTipo() {
        return tipo;
    }

    public void setTipo(Integer tipo) {
        this.tipo = tipo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getNacionalfederal() {
        return nacionalfederal;
    }

    public void setNacionalfederal(BigDecimal nacionalfederal) {
        this.nacionalfederal = nacionalfederal;
    }

    public BigDecimal getImportadosfederal() {
        return importadosfederal;
    }

    public void setImportadosfederal(BigDecimal importadosfederal) {
        this.importadosfederal = importadosfederal;
    }

    public BigDecimal getEstadual() {
        return estadual;
    }

    public void setEstadual(BigDecimal estadual) {
        this.estadual = estadual;
    }

    public BigDecimal getMunicipal() {
        return municipal;
    }

    public void setMunicipal(BigDecimal municipal) {
        this.municipal = municipal;
    }

    public Date getVigenciainicio() {
        return vigenciainicio;
    }

    public void setVigenciainicio(Date vigenciainicio) {
        this.vigenciainicio = vigenciainicio;
    }

    public Date getVigenciafim() {
        return vigenciafim;
    }

    public void setVigenciafim(Date vigenciafim) {
        this.vigenciafim = vigenciafim;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getFonte() {
        return fonte;
    }

    public void setFonte(String fonte) {
        this.fonte = fonte;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }
}
