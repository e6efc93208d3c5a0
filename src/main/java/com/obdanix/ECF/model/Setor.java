/*
 * Holds one sector record of a company as plain fields with getters and setters. The two flag
 * getters turn a null flag into false, so callers reading them never get null. toString returns
 * only the description, so wherever the object is shown as text, the description is what appears.
 */
package com.obdanix.ECF.model;

/**
 * Stock sector of a company; principal marks the company's main sector.
 */
public class Setor {

    private Integer id_setor;
    private Integer id_empresa;
    private String descricao;
    private Boolean principal;
    private Boolean inativo;

    public Setor() {
    }

    public Setor(Integer id_setor, Integer id_empresa, String descricao, Boolean principal) {
        this.id_setor = id_setor;
        this.id_empresa = id_empresa;
        this.descricao = descricao;
        this.principal = principal;
    }

    public Boolean getPrincipal() {
        // An unset principal reads as false, but the field itself can still be null, because
        // setPrincipal and the no-arg constructor store whatever they receive.
        return principal == null ? false : principal;
    }

    public Boolean getInativo() {
        return inativo == null ? false : inativo;
    }

    @Override
    public String toString() {
        // Returns null when descricao was never set.
        return descricao;
    }

    public Integer getId_setor() {
        return id_setor;
    }

    public void setId_setor(Integer id_setor) {
        this.id_setor = id_setor;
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

    public void setPrincipal(Boolean principal) {
        this.principal = principal;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }
}
