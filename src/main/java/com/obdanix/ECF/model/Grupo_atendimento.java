/*
 * Holds one group record: its id, the owning company id, three text fields and a modulo_pre_pago
 * flag, all read and written through plain getters and setters.
 */
package com.obdanix.ECF.model;

public class Grupo_atendimento{

    /**
     * The fields are public, so code can bypass the accessors. Both routes touch the same field.
     * No getter supplies a default, so modulo_pre_pago may read as null.
     */
    public Integer id_grupo_atendimento, id_empresa;
    public String descricao_grupo, classe, foto;
    public Boolean modulo_pre_pago;

    public Integer getId_grupo_atendimento() {
        return id_grupo_atendimento;
    }

    public void setId_grupo_atendimento(Integer id_grupo_atendimento) {
        this.id_grupo_atendimento = id_grupo_atendimento;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getDescricao_grupo() {
        return descricao_grupo;
    }

    public void setDescricao_grupo(String descricao_grupo) {
        this.descricao_grupo = descricao_grupo;
    }

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Boolean getModulo_pre_pago() {
        return modulo_pre_pago;
    }

    public void setModulo_pre_pago(Boolean modulo_pre_pago) {
        this.modulo_pre_pago = modulo_pre_pago;
    }

}
