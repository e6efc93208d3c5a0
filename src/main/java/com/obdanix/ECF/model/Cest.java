/*
 * Mutable record pairing the table key id_cest with the CEST code held as text; it has no logic
 * beyond getters and setters.
 */
package com.obdanix.ECF.model;

/**
 * CEST code (tax substitution product code).
 */
public class Cest {

    private Integer id_cest;
    private String codigo;

    public Integer getId_cest() {
        return id_cest;
    }

    public void setId_cest(Integer id_cest) {
        this.id_cest = id_cest;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
