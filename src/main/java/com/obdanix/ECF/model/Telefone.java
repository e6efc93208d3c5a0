/*
 * Holds one phone number as plain fields with getters and setters. The constructors build a number
 * with or without its client id, and the telefone id can only be set through its setter.
 */
package com.obdanix.ECF.model;

/**
 * Phone number of a client; a client may have several.
 */
public class Telefone {

    private Integer id_telefone;
    private Integer id_cliente;
    private String numero;

    public Telefone() {
    }

    public Telefone(String numero) {
        this.numero = numero;
    }

    /**
     * Note the argument order: the number comes first and the client id second.
     */
    public Telefone(String numero, Integer id_cliente) {
        this.numero = numero;
        this.id_cliente = id_cliente;
    }

    public Integer getId_telefone() {
        return id_telefone;
    }

    public void setId_telefone(Integer id_telefone) {
        this.id_telefone = id_telefone;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
