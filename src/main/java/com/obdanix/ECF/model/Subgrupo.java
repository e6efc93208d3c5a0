/*
 * Holds one product subgroup as plain fields with getters and setters and no checks. Only the
 * default constructor exists, so every field, including the company id, starts null until it is
 * set.
 */
package com.obdanix.ECF.model;

/**
 * Product subgroup.
 */
public class Subgrupo {

    private Integer id_subgrupo;
    private Integer id_empresa;
    private String descricao;

    public Integer getId_subgrupo() {
        return id_subgrupo;
    }

    public void setId_subgrupo(Integer id_subgrupo) {
        this.id_subgrupo = id_subgrupo;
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
}
