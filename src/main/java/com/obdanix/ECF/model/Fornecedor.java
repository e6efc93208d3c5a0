/*
 * Supplier record tied to a company by id, with an inactive flag whose getter never returns null
 * and a toString that shows the name. The other accessors pass values through unchanged.
 */
package com.obdanix.ECF.model;

/**
 * Supplier.
 */
public class Fornecedor {

    private Integer id_fornecedor;
    private Integer id_empresa;
    private String nome;
    private Boolean inativo;

    public Boolean getInativo() {
        // Null is reported as false, so a supplier with no stored flag counts as active.
        return inativo == null ? false : inativo;
    }

    @Override
    public String toString() {
        // Lists and combo boxes that show this object show the name; an unset name yields null.
        return nome;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setInativo(Boolean inativo) {
        this.inativo = inativo;
    }
}
