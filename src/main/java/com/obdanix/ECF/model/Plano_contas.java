/*
 * Holds one record of twelve fields, each a reference type that stays null until its setter runs.
 * Every getter and setter returns or stores its value unchanged, with no checks or derived state.
 * Only toString combines fields, and it uses just two of them.
 */
package com.obdanix.ECF.model;

public class Plano_contas {

    /**
     * No constructor assigns anything, so a new instance has every field null, including the
     * numeric ones.
     */
    private Integer id_plano_contas;
    private Integer id_empresa;
    private Integer nivel;
    private String hierarquia;
    private String descricao;
    /**
     * lancamento and inativo are boxed Booleans, so they can be null; unboxing a null one into a
     * boolean condition throws NullPointerException.
     */
    private Boolean lancamento;
    private Boolean inativo;
    private Integer id_hierarquia;
    private String tipo;
    private String tipo_custo;
    private String modelo;
    private String dre;

    @Override
    public String toString() {
        // Joins hierarquia and descricao with " - ", so hierarquia "1.01" and descricao "Bank"
        // give "1.01 - Bank"; a null side prints as the text "null", and no other field appears.
        return hierarquia + " - " + descricao;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getNivel() {
        return nivel;
    }

    public void setNivel(Integer nivel) {
        this.nivel = nivel;
    }

    public String getHierarquia() {
        return hierarquia;
    }

    public void setHierarquia(String hierarquia) {
        this.hierarquia = hierarquia;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getLancamento() {
        return lancamento;
    }

    public void setLancamento(Boolean lancamento) {
        this.lancamento = lancamento;
    }

    public Boolean getInativo() {
        return inativo;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }

    public Integer getId_hierarquia() {
        return id_hierarquia;
    }

    public void setId_hierarquia(Integer id_hierarquia) {
        this.id_hierarquia = id_hierarquia;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTipo_custo() {
        return tipo_custo;
    }

    public void setTipo_custo(String tipo_custo) {
        this.tipo_custo = tipo_custo;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getDre() {
        return dre;
    }

    public void setDre(String dre) {
        this.dre = dre;
    }

}
