/*
 * Profile record with a description and the id of the access rights it grants; accessors pass
 * values through unchanged.
 */
package com.obdanix.ECF.model;

/**
 * User profile; id_acesso points to the access rights the profile grants.
 */
public class Perfil {

    private Integer id_perfil;
    private String descricao;
    /**
     * Only the id is held here; the access record itself is looked up elsewhere.
     */
    private Integer id_acesso;

    public Integer getId_perfil() {
        return id_perfil;
    }

    public void setId_perfil(Integer id_perfil) {
        this.id_perfil = id_perfil;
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
