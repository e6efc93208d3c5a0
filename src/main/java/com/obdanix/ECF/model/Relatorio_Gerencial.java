/*
 * Data holder for a management report printed by the fiscal printer. It records the company,
 * printer and user ids, the report name and type, the emission time, the counters held as text,
 * and a BigDecimal value. Accessors store and return values unchanged, with no defaults or checks.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Management (non-fiscal) report printed by the fiscal printer, with its counters (COO, GNF, GRG,
 * CER) and value.
 */
public class Relatorio_Gerencial {

    private Integer id_relatorio_gerencial;
    private Integer id_empresa;
    private Integer id_identificacao_ecf;
    private Integer id_usuario;
    /**
     * Free text, stored and returned without checks.
     */
    private String nome_relatorio;
    /**
     * The type is free text; no set of allowed values is enforced here.
     */
    private String tipo;
    private Date data_emissao;
    /**
     * The counters are strings, so any leading zeros the printer reports are kept exactly as read.
     */
    private String coo;
    private String gnf;
    private String grg;
    private String cer;
    /**
     * Stored like the other counters, as text that is neither parsed nor checked.
     */
    private String cdc;
    /**
     * No zero default, so getValor_cnf returns null when no value was set.
     */
    private BigDecimal valor_cnf;

    public Integer getId_relatorio_gerencial() {
        return id_relatorio_gerencial;
    }

    public void setId_relatorio_gerencial(Integer id_relatorio_gerencial) {
        this.id_relatorio_gerencial = id_relatorio_gerencial;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_identificacao_ecf() {
        return id_identificacao_ecf;
    }

    public void setId_identificacao_ecf(Integer id_identificacao_ecf) {
        this.id_identificacao_ecf = id_identificacao_ecf;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getNome_relatorio() {
        return nome_relatorio;
    }

    public void setNome_relatorio(String nome_relatorio) {
        this.nome_relatorio = nome_relatorio;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getData_emissao() {
        return data_emissao;
    }

    public void setData_emissao(Date data_emissao) {
        this.data_emissao = data_emissao;
    }

    public String getCoo() {
        return coo;
    }

    public void setCoo(String coo) {
        this.coo = coo;
    }

    public String getGnf() {
        return gnf;
    }

    public void setGnf(String gnf) {
        this.gnf = gnf;
    }

    public String getGrg() {
        return grg;
    }

    public void setGrg(String grg) {
        this.grg = grg;
    }

    public String getCer() {
        return cer;
    }

    public void setCer(String cer) {
        this.cer = cer;
    }

    public String getCdc() {
        return cdc;
    }

    public void setCdc(String cdc) {
        this.cdc = cdc;
    }

    public BigDecimal getValor_cnf() {
        return valor_cnf;
    }

    public void setValor_cnf(BigDecimal valor_cnf) {
        this.valor_cnf = valor_cnf;
    }
}
