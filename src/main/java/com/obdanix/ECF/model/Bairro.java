package com.obdanix.ECF.model;

import java.util.Objects;

/**
 * Neighbourhood of a city. entrega marks a neighbourhood that is served by delivery.
 */
public class Bairro {

    private Integer id_bairro;
    private Integer id_cidade;
    private String nome;
    private Boolean entrega;

    /**
     * Records are the same when their keys are, like the other table records compare.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id_bairro, ((Bairro) obj).id_bairro);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id_bairro);
    }

    @Override
    public String toString() {
        return nome;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Boolean getEntrega() {
        return entrega;
    }

    public void setEntrega(Boolean entrega) {
        this.entrega = entrega;
    }
}
