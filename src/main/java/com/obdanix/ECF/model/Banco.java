/*
 * Plain holder for a bank row, with one getter and setter per field and no other logic.
 */
package com.obdanix.ECF.model;

/**
 * Bank record (code and name) that bank accounts point to.
 */
public class Banco {

    private Integer id_banco;
    private Integer id_empresa;
    /**
     * The code is kept as text, so leading zeros in a bank code are preserved.
     */
    private String codigo;
    private String nome;

    public Integer getId_banco() {
        return id_banco;
    }

    public void setId_banco(Integer id_banco) {
        this.id_banco = id_banco;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
