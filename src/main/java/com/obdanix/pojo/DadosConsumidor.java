package com.obdanix.pojo;

/**
 * Consumer document (CPF/CNPJ) and name typed for a receipt.
 */
public class DadosConsumidor {

    private String documento;
    private String nome;

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
