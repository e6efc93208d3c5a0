/*
 * Plain holder for a card brand row, with one getter and setter per field. toString returns the
 * name, so the object shows as its brand name wherever it is turned into text.
 */
package com.obdanix.ECF.model;

/**
 * Card brand. classe names the brand's image under /bandeiras.
 */
public class Bandeira {

    private Integer id_bandeira;
    private Integer id_empresa;
    private String nome;
    /**
     * Stored as given; nothing here checks that a matching image exists.
     */
    private String classe;

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return nome;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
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

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }
}
