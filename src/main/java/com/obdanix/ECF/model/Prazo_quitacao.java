/*
 * Stores five nullable fields through getter and setter pairs that pass values through unchanged,
 * with no validation and no derived values.
 */
package com.obdanix.ECF.model;

public class Prazo_quitacao {

    private Integer id_prazo_quitacao;
    private String tipo;
    /**
     * prazo_dias is a boxed Integer, so an unset value is null rather than 0, and using it in
     * arithmetic unboxes it and throws NullPointerException.
     */
    private Integer prazo_dias;
    private String descricao;
    private Integer id_empresa;

    public Integer getId_prazo_quitacao() {
        return id_prazo_quitacao;
    }

    public void setId_prazo_quitacao(Integer id_prazo_quitacao) {
        this.id_prazo_quitacao = id_prazo_quitacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getPrazo_dias() {
        return prazo_dias;
    }

    public void setPrazo_dias(Integer prazo_dias) {
        this.prazo_dias = prazo_dias;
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
}
