/*
 * Links a product id to a supplier id and a code, through getters and setters that store each
 * nullable value unchanged.
 */
package com.obdanix.ECF.model;

public class Produto_fornecedor {

    private Integer id_produto_fornecedor;
    /**
     * The code is a String, unlike the Integer ids, so leading zeros and letters survive exactly
     * as set.
     */
    private String codigo_produto_fornecedor;
    private Integer id_produto;
    private Integer id_fornecedor;

    public Integer getId_produto_fornecedor() {
        return id_produto_fornecedor;
    }

    public void setId_produto_fornecedor(Integer id_produto_fornecedor) {
        this.id_produto_fornecedor = id_produto_fornecedor;
    }

    public String getCodigo_produto_fornecedor() {
        return codigo_produto_fornecedor;
    }

    public void setCodigo_produto_fornecedor(String codigo_produto_fornecedor) {
        this.codigo_produto_fornecedor = codigo_produto_fornecedor;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }
}
