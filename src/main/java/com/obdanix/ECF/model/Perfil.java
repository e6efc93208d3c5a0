package com.obdanix.ECF.model;

/**
 * User profile; id_acesso points to the access rights the profile grants.
 */
public class Perfil {

    private Integer id_perfil;
    private Integer id_empresa;
    private String descricao;
    private Integer id_acesso;

    @Override
    public String toString() {
        return descricao;
    }

    public Integer getId_perfil() {
        return id_perfil;
    }

    public void setId_perfil(Integer id_perfil) {
        this.id_perfil = id_perfil;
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

    public Integer getId_acesso() {
        return id_acesso;
    }

    public void setId_acesso(Integer id_acesso) {
        this.id_acesso = id_acesso;
    }
}
