/*
 * Links one product id to one group id under its own row id. It is a plain bean whose three
 * Integer fields stay null until they are set.
 */
package com.obdanix.ECF.model;

public class Grupo_atendimento_produtos{
    /**
     * No check here stops a duplicate product and group pair or an id that matches no record.
     */
    private Integer id_grupo_atendimento_produto, id_produto, id_grupo_atendimento;
    
    public Integer getId_grupo_atendimento_produto() {
        return id_grupo_atendimento_produto;
    }

    public void setId_grupo_atendimento_produto(Integer id_grupo_atendimento_produto) {
        this.id_grupo_atendimento_produto = id_grupo_atendimento_produto;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_grupo_atendimento() {
        return id_grupo_atendimento;
    }

    public void setId_grupo_atendimento(Integer id_grupo_atendimento) {
        this.id_grupo_atendimento = id_grupo_atendimento;
    }
}
