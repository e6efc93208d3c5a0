/*
 * Self-service group record whose active flag getter never returns null, while the description and
 * the image name are returned exactly as stored.
 */
package com.obdanix.ECF.model;

/**
 * Product group shown on the self-service screen; foto is the image file name.
 */
public class Grupo_auto_atendimento {

    private Integer id_grupo_auto_atendimento;
    private String descricao;
    private String foto;
    /**
     * setAtivo(null) is allowed and later reads back as false through getAtivo.
     */
    private Boolean ativo;

    public Boolean getAtivo() {
        // A null flag reads as false, so a group whose flag was never set counts as inactive and
        // should be treated as hidden.
        return ativo == null ? false : ativo;
    }

    public Integer getId_grupo_auto_atendimento() {
        return id_grupo_auto_atendimento;
    }

    public void setId_grupo_auto_atendimento(Integer id_grupo_auto_atendimento) {
        this.id_grupo_auto_atendimento = id_grupo_auto_atendimento;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
