/*
 * Holds only a nullable id_suprimento, left null by the constructor until setId_suprimento assigns
 * it.
 */
package com.obdanix.ECF.model;

public class Suprimento {

    private Integer id_suprimento;

    public Suprimento() {
    }

    public Integer getId_suprimento() {
        return id_suprimento;
    }

    public void setId_suprimento(Integer id_suprimento) {
        this.id_suprimento = id_suprimento;
    }
}
