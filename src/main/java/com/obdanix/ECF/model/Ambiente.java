/*
 * Data holder for a named entry that belongs to a company; equality depends on id_ambiente alone.
 */
package com.obdanix.ECF.model;

import java.util.Objects;

public class Ambiente {

    private Integer id_ambiente;
    private Integer id_empresa;
    private String nome_ambiente;

    public Ambiente() {
    }

    public Ambiente(String nome_ambiente, Integer idEmpresa) {
        this.id_empresa = idEmpresa;
        this.nome_ambiente = nome_ambiente;
    }

    @Override
    public String toString() {
        // Returns only the name, or null when it is unset.
        return nome_ambiente;
    }

    @Override
    public int hashCode() {
        // Mixes all three fields with multiplier 71. With all of them null the result is ((5 * 71)
        // * 71) * 71 = 1789555.
        int hash = 5;
        hash = 71 * hash + Objects.hashCode(this.id_ambiente);
        hash = 71 * hash + Objects.hashCode(this.id_empresa);
        hash = 71 * hash + Objects.hashCode(this.nome_ambiente);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Ambiente other = (Ambiente) obj;
        // Two objects with the same id but different names or companies are equal, and two objects
        // whose ids are both null are equal as well.
        if (!Objects.equals(this.id_ambiente, other.id_ambiente)) {
            return false;
        }
        return true;
    }

    public Integer getId_ambiente() {
        return id_ambiente;
    }

    public void setId_ambiente(Integer id_ambiente) {
        this.id_ambiente = id_ambiente;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getNome_ambiente() {
        return nome_ambiente;
    }

    public void setNome_ambiente(String nome_ambiente) {
        this.nome_ambiente = nome_ambiente;
    }
}
