/*
 * Plain data record with no logic. One constructor fills every descriptive field at once, and the
 * other leaves them all null so they can be filled one by one through the setters.
 */
package com.obdanix.ECF.model;

/**
 * Fiscal printer identification code (CNIEE) of a brand, model and firmware version.
 */
public class Cniee {

    private Integer id_cniee;
    /**
     * Stored as given, without format checks.
     */
    private String identificacao;
    private String marca;
    private String modelo;
    private String versao;
    /**
     * Free text; the class gives no fixed set of values.
     */
    private String tipo;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public Cniee() {
    }

    /**
     * Fills all descriptive fields but not id_cniee, which stays null until a key is assigned.
     */
    public Cniee(String identificacao, String marca, String modelo, String versao, String tipo) {
        this.identificacao = identificacao;
        this.marca = marca;
        this.modelo = modelo;
        this.versao = versao;
        this.tipo = tipo;
    }

    public Integer getId_cniee() {
        return id_cniee;
    }

    public void setId_cniee(Integer id_cniee) {
        this.id_cniee = id_cniee;
    }

    public String getIdentificacao() {
        return identificacao;
    }

    public void setIdentificacao(String identificacao) {
        this.identificacao = identificacao;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
