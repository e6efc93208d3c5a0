/*
 * Holds one address returned by the postal code web service as seven text fields, all readable
 * through getters.
 */
package com.obdanix.pojo;

/**
 * Address found by the postal code web service.
 */
public class EnderecoWS {

    /**
     * Only tipo_logradouro, logradouro and cidade have setters, so cep, complemento, bairro and uf
     * cannot be changed through this class once filled.
     */
    private String cep;
    private String tipo_logradouro;
    private String logradouro;
    private String complemento;
    private String bairro;
    private String cidade;
    private String uf;

    public String getCep() {
        return cep;
    }

    public String getTipo_logradouro() {
        return tipo_logradouro;
    }

    public void setTipo_logradouro(String tipo_logradouro) {
        this.tipo_logradouro = tipo_logradouro;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUf() {
        return uf;
    }
}
