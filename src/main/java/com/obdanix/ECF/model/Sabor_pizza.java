/*
 * Holds one Sabor_pizza record: a descricao, the id_empresa, a separate price for each named size,
 * two Boolean flags and free-text rules. It is a plain mutable bean: every field is a nullable
 * wrapper type, every setter stores its argument unchanged and every getter returns the stored
 * reference. No price is derived, compared or validated here, and a size with no price simply has
 * a null value.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Sabor_pizza {
    /**
     * Null until setId_sabor_pizza assigns it. The class declares no constructor, so the implicit
     * one leaves every field null.
     */
    private Integer id_sabor_pizza;
    private String descricao;
    private Integer id_empresa;
    /**
     * One price per size from here down to fatia_valor. Each is an independent, nullable
     * BigDecimal with no scale, rounding or sign rule applied, so a zero price and a null price
     * are distinct states.
     */
    private BigDecimal brotinho_valor;
    private BigDecimal pequena_valor;
    private BigDecimal media_valor;
    private BigDecimal grande_valor;
    private BigDecimal gigante_valor;
    private BigDecimal familia_valor;
    private BigDecimal extra_valor;
    /**
     * The customizada fields are five more price slots with no label of their own in this class;
     * which slot means what is not defined here.
     */
    private BigDecimal customizada_valor;
    private BigDecimal customizada1_valor;
    private BigDecimal customizada2_valor;
    private BigDecimal customizada3_valor;
    private BigDecimal customizada4_valor;
    private BigDecimal fatia_valor;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing a null value to boolean
     * throws NullPointerException.
     */
    private Boolean permite_venda_mista;
    /**
     * regra_preco and tamanhos_disponiveis are free text; nothing in this class parses them or
     * ties them to the price fields above.
     */
    private String regra_preco;
    private String tamanhos_disponiveis;
    private String sinopse;
    private Boolean ativo;

    public Integer getId_sabor_pizza() {
        return id_sabor_pizza;
    }

    public void setId_sabor_pizza(Integer id_sabor_pizza) {
        this.id_sabor_pizza = id_sabor_pizza;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public BigDecimal getBrotinho_valor() {
        return brotinho_valor;
    }

    public void setBrotinho_valor(BigDecimal brotinho_valor) {
        this.brotinho_valor = brotinho_valor;
    }

    public BigDecimal getPequena_valor() {
        return pequena_valor;
    }

    public void setPequena_valor(BigDecimal pequena_valor) {
        this.pequena_valor = pequena_valor;
    }

    public BigDecimal getMedia_valor() {
        return media_valor;
    }

    public void setMedia_valor(BigDecimal media_valor) {
        this.media_valor = media_valor;
    }

    public BigDecimal getGrande_valor() {
        return grande_valor;
    }

    public void setGrande_valor(BigDecimal grande_valor) {
        this.grande_valor = grande_valor;
    }

    public BigDecimal getGigante_valor() {
        return gigante_valor;
    }

    public void setGigante_valor(BigDecimal gigante_valor) {
        this.gigante_valor = gigante_valor;
    }

    public BigDecimal getFamilia_valor() {
        return familia_valor;
    }

    public void setFamilia_valor(BigDecimal familia_valor) {
        this.familia_valor = familia_valor;
    }

    public BigDecimal getExtra_valor() {
        return extra_valor;
    }

    public void setExtra_valor(BigDecimal extra_valor) {
        this.extra_valor = extra_valor;
    }

    public BigDecimal getCustomizada_valor() {
        return customizada_valor;
    }

    public void setCustomizada_valor(BigDecimal customizada_valor) {
        this.customizada_valor = customizada_valor;
    }

    public BigDecimal getCustomizada1_valor() {
        return customizada1_valor;
    }

    public void setCustomizada1_valor(BigDecimal customizada1_valor) {
        this.customizada1_valor = customizada1_valor;
    }

    public BigDecimal getCustomizada2_valor() {
        return customizada2_valor;
    }

    public void setCustomizada2_valor(BigDecimal customizada2_valor) {
        this.customizada2_valor = customizada2_valor;
    }

    public BigDecimal getCustomizada3_valor() {
        return customizada3_valor;
    }

    public void setCustomizada3_valor(BigDecimal customizada3_valor) {
        this.customizada3_valor = customizada3_valor;
    }

    public BigDecimal getCustomizada4_valor() {
        return customizada4_valor;
    }

    public void setCustomizada4_valor(BigDecimal customizada4_valor) {
        this.customizada4_valor = customizada4_valor;
    }

    public BigDecimal getFatia_valor() {
        return fatia_valor;
    }

    public void setFatia_valor(BigDecimal fatia_valor) {
        this.fatia_valor = fatia_valor;
    }

    public Boolean getPermite_venda_mista() {
        return permite_venda_mista;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged in
     * permite_venda_mista.
     */
    public void setPermite_venda_mista(Boolean venda_mista) {
        this.permite_venda_mista = venda_mista;
    }

    public String getRegra_preco() {
        return regra_preco;
    }

    public void setRegra_preco(String regra_preco) {
        this.regra_preco = regra_preco;
    }

    public String getTamanhos_disponiveis() {
        return tamanhos_disponiveis;
    }

    public void setTamanhos_disponiveis(String tamanhos_disponiveis) {
        this.tamanhos_disponiveis = tamanhos_disponiveis;
    }

    public String getSinopse() {
        return sinopse;
    }

    public void setSinopse(String sinopse) {
        this.sinopse = sinopse;
    }

    /**
     * Returns the boxed value, which is null when ativo was never set.
     */
    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
