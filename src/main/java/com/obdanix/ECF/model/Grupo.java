package com.obdanix.ECF.model;

/**
 * Product group.
 */
public class Grupo {

    private Integer id_grupo;
    private Integer id_empresa;
    private String descricao;

    @Override
    public String toString() {
        return descricao;
    }

    public Integer getId_grupo() {
        return id_grupo;
    }

    public void setId_grupo(Integer id_grupo) {
        this.id_grupo = id_grupo;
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
