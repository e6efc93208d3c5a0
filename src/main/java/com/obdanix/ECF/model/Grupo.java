/*
 * Plain product group record with an id and a description; its getters and setters pass values
 * through unchanged.
 */
package com.obdanix.ECF.model;

/**
 * Product group.
 */
public class Grupo {

    private Integer id_grupo;
    private String descricao;

    public Integer getId_grupo() {
        return id_grupo;
    }

    public void setId_grupo(Integer id_grupo) {
        this.id_grupo = id_grupo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
