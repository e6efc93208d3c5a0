/*
 * Mutable holder for one tax code row: an id, the code text in CST, a description, a type, a csosn
 * value and an active flag, each behind a plain getter and setter with no checks.
 */
package com.obdanix.ECF.model;

public class Cst {
    private Integer id_cst;
    private String CST;
    private String descricao;
    private String tipo;
    private String csosn;
    private Boolean ativo;

    /**
     * The text form covers id_cst through csosn; ativo does not appear in it.
     */
    @Override
    public String toString() {
        return "Cst{" + "id_cst=" + id_cst + ", CST=" + CST + ", descricao=" + descricao + ", tipo=" + tipo + ", csosn=" + csosn + '}';
    }

    public Integer getId_cst() {
        return id_cst;
    }

    public void setId_cst(Integer id_cst) {
        this.id_cst = id_cst;
    }

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCsosn() {
        return csosn;
    }

    public void setCsosn(String csosn) {
        this.csosn = csosn;
    }

    /**
     * @return the ativo
     */
    public Boolean getAtivo() {
        // Returns null when setAtivo was never called, so a caller that unboxes the result
        // directly gets a NullPointerException.
        return ativo;
    }

    /**
     * @param ativo the ativo to set
     */
    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
    
}
