/*
 * Wraps a single message string, set by the constructor and replaceable through the setter;
 * nothing checks it, so it may hold null.
 */
package com.obdanix.pojo;

public class RecadoRedirecionado {

    private String recado;

//---------------<CONSTRUTOR>--------------------
    public RecadoRedirecionado(String recado) {
        this.recado = recado;
    }
//---------------</CONSTRUTOR>-------------------

    public String getRecado() {
        return recado;
    }

    public void setRecado(String recado) {
        this.recado = recado;
    }
}
