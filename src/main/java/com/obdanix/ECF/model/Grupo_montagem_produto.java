/*
 * Places one product in a group with a minimum and maximum quantity and a sequence number. The
 * quantity getters fill in a null with a default and store it: 1 for the maximum and 0 for the
 * minimum.
 */
package com.obdanix.ECF.model;

public class Grupo_montagem_produto {
    
    private Integer id_grupo_montagem_produto, 
                    id_grupo, 
                    id_produto, 
                    quantidade_maxima,
                    quantidade_minima,
                    sequencia;

    /**
     * Prints only the three ids and leaves out the quantities and sequencia. It reads the fields
     * directly, so it shows null where the getters would return defaults.
     */
    @Override
    public String toString() {
        return "Grupo_montagem_produto{" +
                "id_grupo_montagem_produto=" + id_grupo_montagem_produto +
                ", id_grupo=" + id_grupo +
                ", id_produto=" + id_produto +
                '}';
    }

    /**
     * With both quantities unset, the row reads as minimum 0 and maximum 1. The setters accept any
     * values, and nothing here checks that the minimum is at most the maximum.
     */
    public Integer getQuantidade_maxima() {
        if(this.quantidade_maxima == null)
            this.quantidade_maxima = 1;
        return quantidade_maxima;
    }

    public Integer getQuantidade_minima() {
        if(this.quantidade_minima == null)
            this.quantidade_minima = 0;
        return quantidade_minima;
    }

    public Integer getId_grupo_montagem_produto() {
        return id_grupo_montagem_produto;
    }

    public void setId_grupo_montagem_produto(Integer id_grupo_montagem_produto) {
        this.id_grupo_montagem_produto = id_grupo_montagem_produto;
    }

    public Integer getId_grupo() {
        return id_grupo;
    }

    public void setId_grupo(Integer id_grupo) {
        this.id_grupo = id_grupo;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public void setQuantidade_maxima(Integer quantidade_maxima) {
        this.quantidade_maxima = quantidade_maxima;
    }

    public void setQuantidade_minima(Integer quantidade_minima) {
        this.quantidade_minima = quantidade_minima;
    }

    /**
     * No default applies, so an unset sequencia reads as null.
     */
    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }
    
}
