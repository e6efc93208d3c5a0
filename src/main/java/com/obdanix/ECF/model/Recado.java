/*
 * Note record tied to a company and to a product group by their ids, with the note's text;
 * accessors pass values through unchanged.
 */
package com.obdanix.ECF.model;

/**
 * Kitchen note offered for the products of a group.
 */
public class Recado {

    private Integer id_recado;
    private Integer id_empresa;
    /**
     * This link to a group is what ties the note to that group's products; an unset id reads back
     * as null.
     */
    private Integer id_grupo;
    private String descricao;

    public Integer getId_recado() {
        return id_recado;
    }

    public void setId_recado(Integer id_recado) {
        this.id_recado = id_recado;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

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
