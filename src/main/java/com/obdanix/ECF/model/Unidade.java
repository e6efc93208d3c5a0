/*
 * Holds one unit of measure as an id and a name with plain getters and setters; both start null.
 */
package com.obdanix.ECF.model;

/**
 * Unit of measure.
 */
public class Unidade {

    private Integer id_unidade;
    private String nome;

    public Integer getId_unidade() {
        return id_unidade;
    }

    public void setId_unidade(Integer id_unidade) {
        this.id_unidade = id_unidade;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
