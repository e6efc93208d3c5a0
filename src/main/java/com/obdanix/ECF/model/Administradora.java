/*
 * Plain holder for one card administrator row, with a getter and setter per field. The only logic
 * is in getAtivo, which turns a missing flag into false, and in toString, which shows the name.
 */
package com.obdanix.ECF.model;

/**
 * Card administrator (acquirer). id_cliente is the client its receivables are charged to and
 * id_conta_corrente the account its payments go to.
 */
public class Administradora {

    private Integer id_administradora;
    private Integer id_empresa;
    private Integer id_cliente;
    private Integer id_conta_corrente;
    private String nome;
    private Boolean ativo;

    /**
     * A null ativo reads as false, so callers can test it without a null check. The field itself
     * stays null until it is set.
     */
    public Boolean getAtivo() {
        return ativo == null ? false : ativo;
    }

    @Override
    public String toString() {
        // Wherever the object is turned into text it shows its name. With no name set, this
        // returns null.
        return nome;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
