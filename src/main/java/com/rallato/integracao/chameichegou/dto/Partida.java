/*
 * Holds the store's pickup address, set once on Solicitacao.partida. Like Parada it has only
 * setters, so its field names serve as body keys, without the _parada suffix.
 */
package com.rallato.integracao.chameichegou.dto;

/**
 * Where the courier picks the order up: the store's address.
 */
public class Partida {

    private String endereco;
    private String complemento;
    private String bairro;
    private String cidade;
    private String estado;

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
