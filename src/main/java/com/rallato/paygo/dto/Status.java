package com.rallato.paygo.dto;

/**
 * Status of a sale intent as the API returns it (id and name), filled by Gson.
 */
public class Status {
    private int id;
    private String nome;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
