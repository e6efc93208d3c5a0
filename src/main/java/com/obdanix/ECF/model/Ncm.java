/*
 * NCM code record with an id and the code kept as text, so leading zeros survive.
 */
package com.obdanix.ECF.model;

/**
 * NCM code (Mercosur product classification).
 */
public class Ncm {

    private Integer id_ncm;
    private String codigo;

    public Integer getId_ncm() {
        return id_ncm;
    }

    public void setId_ncm(Integer id_ncm) {
        this.id_ncm = id_ncm;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
