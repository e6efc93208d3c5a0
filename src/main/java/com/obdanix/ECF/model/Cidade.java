package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.util.Objects;

/**
 * City record; codigo holds the IBGE municipality code and uf the state abbreviation.
 */
public class Cidade {

    private Integer id_cidade;
    private Integer id_estado;
    private String nome;
    private String uf;
    private String codigo;
    // postal code a city lookup came with; kept in memory only
    @NoGenerateSQL
    private String zipCode;

    /**
     * Records are the same when their keys are, like the other table records compare.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.id_cidade, ((Cidade) obj).id_cidade);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id_cidade);
    }

    @Override
    public String toString() {
        return nome;
    }

    public Integer getId_cidade() {
        return id_cidade;
    }

    public void setId_cidade(Integer id_cidade) {
        this.id_cidade = id_cidade;
    }

    public Integer getId_estado() {
        return id_estado;
    }

    public void setId_estado(Integer id_estado) {
        this.id_estado = id_estado;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
