/*
 * Holds an employee as a mutable record whose getters replace null with defaults. The money fields
 * comissao, credito_atual and limite_credito read as zero, and the flags entregador, bloqueado and
 * inativo read as false. The key, company id, name, cpf and telefone are returned as stored, and
 * toString shows the name.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Employee; entregador marks delivery people. credito_atual is what the employee owes in advances,
 * up to limite_credito.
 */
public class Colaborador {

    private Integer id_colaborador;
    private Integer id_empresa;
    private String nome;
    private String cpf;
    private String telefone;
    private BigDecimal comissao;
    private BigDecimal credito_atual;
    private BigDecimal limite_credito;
    private Boolean entregador;
    private Boolean bloqueado;
    private Boolean inativo;

    /**
     * Example: an employee never given an advance has credito_atual null, which reads as 0, so
     * comparing it with limite_credito needs no null check.
     */
    public BigDecimal getCredito_atual() {
        return credito_atual == null ? BigDecimal.ZERO : credito_atual;
    }

    public BigDecimal getLimite_credito() {
        return limite_credito == null ? BigDecimal.ZERO : limite_credito;
    }

    public Boolean getEntregador() {
        return entregador == null ? false : entregador;
    }

    public Boolean getBloqueado() {
        return bloqueado == null ? false : bloqueado;
    }

    public Boolean getInativo() {
        return inativo == null ? false : inativo;
    }

    /**
     * Whether comissao is a percentage or an amount is not fixed here; it is only stored and
     * defaulted.
     */
    public BigDecimal getComissao() {
        return comissao == null ? BigDecimal.ZERO : comissao;
    }

    @Override
    public String toString() {
        // Display text is the name, null when unset.
        return nome;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    /**
     * Setters store null as given; the getters above turn it into the defaults.
     */
    public void setComissao(BigDecimal comissao) {
        this.comissao = comissao;
    }

    public void setCredito_atual(BigDecimal credito_atual) {
        this.credito_atual = credito_atual;
    }

    public void setLimite_credito(BigDecimal limite_credito) {
        this.limite_credito = limite_credito;
    }

    public void setEntregador(Boolean entregador) {
        this.entregador = entregador;
    }

    public void setBloqueado(Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }
}
