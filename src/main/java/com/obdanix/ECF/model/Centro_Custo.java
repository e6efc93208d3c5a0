package com.obdanix.ECF.model;

/**
 * Cost centre; cash items are booked to the one of the current shift.
 */
public class Centro_Custo {

    private Integer id_centro_custo;
    private String descricao;

    public Integer getId_centro_custo() {
        return id_centro_custo;
    }

    public void setId_centro_custo(Integer id_centro_custo) {
        this.id_centro_custo = id_centro_custo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
