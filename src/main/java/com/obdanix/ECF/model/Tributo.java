/*
 * Holds one tax rule row for a company: a description, an inactive flag, a tax-situation code, a
 * CST id, four CFOP ids, and three BigDecimal rates plus an IPI CST string. It is a plain holder
 * with private fields behind getters and setters. Nothing is validated, defaulted or derived, so
 * every getter returns exactly what was last set, null included.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Has only the implicit no-arg constructor, so a new instance starts with all fields null.
 */
public class Tributo {

    public Integer getId_tributo() {
        return id_tributo;
    }

    public void setId_tributo(Integer id_tributo) {
        this.id_tributo = id_tributo;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }
    
    
   

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the boxed value as stored. Unboxing it in a condition throws NullPointerException
     * when it was never set.
     */
    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }
    

    /**
     * The accessor names keep the field's spelling, situaco, so reflection- or name-based mapping
     * must use that exact form.
     */
    public String getSituaco_tributaria() {
        return situaco_tributaria;
    }

    public void setSituaco_tributaria(String situaco_tributaria) {
        this.situaco_tributaria = situaco_tributaria;
    }

    public Integer getId_cst() {
        return id_cst;
    }

    public void setId_cst(Integer id_cst) {
        this.id_cst = id_cst;
    }

    /**
     * The four CFOP ids form a grid: entrada or saida, each with dentro_uf and fora_uf. The caller
     * chooses among them; nothing in this class picks one.
     */
    public Integer getId_cfop_entrada_dentro_uf() {
        return id_cfop_entrada_dentro_uf;
    }

    public void setId_cfop_entrada_dentro_uf(Integer id_cfop_entrada_dentro_uf) {
        this.id_cfop_entrada_dentro_uf = id_cfop_entrada_dentro_uf;
    }

    public Integer getId_cfop_entrada_fora_uf() {
        return id_cfop_entrada_fora_uf;
    }

    public void setId_cfop_entrada_fora_uf(Integer id_cfop_entrada_fora_uf) {
        this.id_cfop_entrada_fora_uf = id_cfop_entrada_fora_uf;
    }

    public Integer getId_cfop_saida_fora_uf() {
        return id_cfop_saida_fora_uf;
    }

    public void setId_cfop_saida_fora_uf(Integer id_cfop_saida_fora_uf) {
        this.id_cfop_saida_fora_uf = id_cfop_saida_fora_uf;
    }

    public Integer getId_cfop_saida_dentro_uf() {
        return id_cfop_saida_dentro_uf;
    }

    public void setId_cfop_saida_dentro_uf(Integer id_cfop_saida_dentro_uf) {
        this.id_cfop_saida_dentro_uf = id_cfop_saida_dentro_uf;
    }

    /**
     * The rates are BigDecimal with no fixed scale or range. Values keep whatever scale the caller
     * gives them, so equals on two of them can fail even when compareTo returns 0.
     */
    public BigDecimal getLucro_st_entrada_percentual() {
        return lucro_st_entrada_percentual;
    }

    public void setLucro_st_entrada_percentual(BigDecimal lucro_st_entrada_percentual) {
        this.lucro_st_entrada_percentual = lucro_st_entrada_percentual;
    }

    public BigDecimal getAliquota_icms_ecf() {
        return aliquota_icms_ecf;
    }

    public void setAliquota_icms_ecf(BigDecimal aliquota_icms_ecf) {
        this.aliquota_icms_ecf = aliquota_icms_ecf;
    }

    public BigDecimal getPerc_red_icms() {
        return perc_red_icms;
    }

    public void setPerc_red_icms(BigDecimal perc_red_icms) {
        this.perc_red_icms = perc_red_icms;
    }

    public String getCst_ipi() {
        return cst_ipi;
    }

    public void setCst_ipi(String cst_ipi) {
        this.cst_ipi = cst_ipi;
    }

    private Integer id_tributo;
    private Integer id_empresa;
    private String descricao;
    private Boolean inativo;
    private String situaco_tributaria;
    private Integer id_cst;
    /**
     * The CFOP references are Integer ids, while cst_ipi below holds its code directly as a
     * String.
     */
    private Integer id_cfop_entrada_dentro_uf;
    private Integer id_cfop_entrada_fora_uf;
    private Integer id_cfop_saida_fora_uf;
    private Integer id_cfop_saida_dentro_uf;
    private BigDecimal lucro_st_entrada_percentual;
    private BigDecimal aliquota_icms_ecf;
    private BigDecimal perc_red_icms;
    private String cst_ipi;

    
}
