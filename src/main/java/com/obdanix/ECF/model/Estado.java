package com.obdanix.ECF.model;

import java.util.Objects;

/**
 * State (UF) record. The combo boxes that list states show the UF.
 */
public class Estado {

    private Integer id_estado;
    private String uf;
    private String nome;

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
        return Objects.equals(this.id_estado, ((Estado) obj).id_estado);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id_estado);
    }

    @Override
    public String toString() {
        return uf;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
