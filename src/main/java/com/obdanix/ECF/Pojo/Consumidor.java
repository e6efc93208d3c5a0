/*
 * Holds the consumer's name, CPF/CNPJ and address as plain mutable text, read and replaced through
 * its getters and setters.
 */
package com.obdanix.ECF.Pojo;

/**
 * Consumidor identificado no cupom fiscal: nome, CPF/CNPJ e endereço. Os campos começam vazios.
 */
public class Consumidor {

    private String nome = "";
    private String cpf = "";
    private String endereco = "";

    public Consumidor() {
    }

    /**
     * Stores the three values as given, so a null argument replaces the empty default that the
     * no-argument constructor keeps.
     */
    public Consumidor(String nome, String cpf, String endereco) {
        this.nome = nome;
        this.cpf = cpf;
        this.endereco = endereco;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
