/*
 * Holds only a nullable id_sangria, left null by the constructor until setId_sangria assigns it.
 */
package com.obdanix.ECF.model;

public class Sangria {

    private Integer id_sangria;

    public Sangria()
    {

    }

    public Integer getId_sangria() {
        return id_sangria;
    }

    public void setId_sangria(Integer id_sangria) {
        this.id_sangria = id_sangria;
    }

}
