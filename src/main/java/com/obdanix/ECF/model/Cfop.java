/*
 * Mutable record of a CFOP row. getCFOP/setCFOP and getCfop/setCfop are two accessor pairs over
 * the same cfop field, so either name reads and writes one value.
 */
package com.obdanix.ECF.model;

/**
 * CFOP code (fiscal operation code).
 */
public class Cfop {

    private Integer id_cfop;
    private String cfop;

    public String getCFOP() {
        return cfop;
    }

    public void setCFOP(String cfop) {
        this.cfop = cfop;
    }

    public Integer getId_cfop() {
        return id_cfop;
    }

    public void setId_cfop(Integer id_cfop) {
        this.id_cfop = id_cfop;
    }

    public String getCfop() {
        return cfop;
    }

    public void setCfop(String cfop) {
        this.cfop = cfop;
    }
}
