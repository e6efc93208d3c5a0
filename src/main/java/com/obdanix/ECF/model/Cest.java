package com.obdanix.ECF.model;

/**
 * CEST code (tax substitution product code).
 */
public class Cest {

    private Integer id_cest;
    private String codigo;
    private String descricao;

    public Integer getId_cest() {
        return id_cest;
    }

    public void setId_cest(Integer id_cest) {
        this.id_cest = id_cest;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
