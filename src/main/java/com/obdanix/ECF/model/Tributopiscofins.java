/*
 * Holds one PIS/COFINS tax profile: for entry and exit, each tax has a substitution flag, a CST
 * string and a BigDecimal rate, plus a description and flags for ICMS exclusion, monophasic and
 * inactive. The fields are private and reached only through getters and setters. One getter
 * normalizes its value, turning a null excluir_icms into false. Every other getter returns the
 * stored value, which may be null.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Has only the implicit no-arg constructor, so every field starts null and every Boolean getter
 * except getExcluir_icms returns null until its setter runs.
 */
public class Tributopiscofins {

    /**
     * The only null-safe getter. A null field gives false and TRUE gives true, so callers can
     * unbox the result without first checking for null.
     */
    public Boolean getExcluir_icms() {
        return excluir_icms != null && excluir_icms;
    }

    public Integer getId_tributo_pis_cofins() {
        return id_tributo_pis_cofins;
    }

    public void setId_tributo_pis_cofins(Integer id_tributo_pis_cofins) {
        this.id_tributo_pis_cofins = id_tributo_pis_cofins;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    /**
     * Returns the stored Boolean unchanged. Writing if (getPis_st_entrada()) on an unset profile
     * throws NullPointerException during unboxing.
     */
    public Boolean getPis_st_entrada() {
        return pis_st_entrada;
    }

    public void setPis_st_entrada(Boolean pis_st_entrada) {
        this.pis_st_entrada = pis_st_entrada;
    }

    public String getCst_pis_entrada() {
        return cst_pis_entrada;
    }

    public void setCst_pis_entrada(String cst_pis_entrada) {
        this.cst_pis_entrada = cst_pis_entrada;
    }

    /**
     * The name keeps the aliquita spelling, and the exit-side names below likewise keep pist and
     * confins. Code that looks up accessors by name must use these exact forms.
     */
    public BigDecimal getAliquita_pis_entrada() {
        return aliquita_pis_entrada;
    }

    public void setAliquita_pis_entrada(BigDecimal aliquita_pis_entrada) {
        this.aliquita_pis_entrada = aliquita_pis_entrada;
    }

    public Boolean getCofins_st_entrada() {
        return cofins_st_entrada;
    }

    public void setCofins_st_entrada(Boolean cofins_st_entrada) {
        this.cofins_st_entrada = cofins_st_entrada;
    }

    /**
     * Stores null as given. Only the getter turns null into false, so the field itself can still
     * hold null.
     */
    public void setExcluir_icms(Boolean excluir_icms) {
        this.excluir_icms = excluir_icms;
    }

    public String getCst_cofins_entrada() {
        return cst_cofins_entrada;
    }

    public void setCst_cofins_entrada(String cst_cofins_entrada) {
        this.cst_cofins_entrada = cst_cofins_entrada;
    }

    public BigDecimal getAliquota_cofins_entrada() {
        return aliquota_cofins_entrada;
    }

    public void setAliquota_cofins_entrada(BigDecimal aliquota_cofins_entrada) {
        this.aliquota_cofins_entrada = aliquota_cofins_entrada;
    }

    public Boolean getPis_st_saida() {
        return pis_st_saida;
    }

    public void setPis_st_saida(Boolean pis_st_saida) {
        this.pis_st_saida = pis_st_saida;
    }

    public String getCst_pis_saida() {
        return cst_pis_saida;
    }

    public void setCst_pis_saida(String cst_pis_saida) {
        this.cst_pis_saida = cst_pis_saida;
    }

    /**
     * Rates carry no scale or range check. For example, 1.65 and 1.650 are kept as they were
     * given, with different scales.
     */
    public BigDecimal getAliquota_pist_saida() {
        return aliquota_pist_saida;
    }

    public void setAliquota_pist_saida(BigDecimal aliquota_pist_saida) {
        this.aliquota_pist_saida = aliquota_pist_saida;
    }

    public Boolean getConfins_st_saida() {
        return confins_st_saida;
    }

    public void setConfins_st_saida(Boolean confins_st_saida) {
        this.confins_st_saida = confins_st_saida;
    }

    public String getCst_cofins_saida() {
        return cst_cofins_saida;
    }

    public void setCst_cofins_saida(String cst_cofins_saida) {
        this.cst_cofins_saida = cst_cofins_saida;
    }

    public BigDecimal getAliquota_cofins_saida() {
        return aliquota_cofins_saida;
    }

    public void setAliquota_cofins_saida(BigDecimal aliquota_cofins_saida) {
        this.aliquota_cofins_saida = aliquota_cofins_saida;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Boxed flag with no default. It is null until set, and nothing here ties it to the CST or
     * rate fields.
     */
    public Boolean getMonofasico() {
        return monofasico;
    }

    public void setMonofasico(Boolean monofasico) {
        this.monofasico = monofasico;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    /**
     * Primary key, never set by this class. It stays null until a caller assigns it.
     */
    private Integer id_tributo_pis_cofins;
    private Integer id_empresa;
    private Boolean pis_st_entrada;
    private String cst_pis_entrada;
    private BigDecimal aliquita_pis_entrada;
    private Boolean cofins_st_entrada;
    /**
     * Backing value for the null-safe getter above. It is the one Boolean here whose unset state
     * reads back as false.
     */
    private Boolean excluir_icms;
    private String cst_cofins_entrada;
    private BigDecimal aliquota_cofins_entrada;
    private Boolean pis_st_saida;
    private String cst_pis_saida;
    private BigDecimal aliquota_pist_saida;
    private Boolean confins_st_saida;
    private String cst_cofins_saida;
    private BigDecimal aliquota_cofins_saida;
    private String descricao;
    private Boolean monofasico;
    /**
     * Boxed flag read without conversion, so unlike excluir_icms an unset value reads back as
     * null.
     */
    private Boolean inativo;

}
