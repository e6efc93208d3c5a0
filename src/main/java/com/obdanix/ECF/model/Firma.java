/*
 * Holds a record with an id, a description and a company key, compared by value on all three
 * fields. toString returns only descricao, so string concatenation shows that text, and a null
 * descricao makes toString return null.
 */
package com.obdanix.ECF.model;

import java.util.Objects;

public class Firma {

    private Integer id_firma;
    private String descricao;
    private Integer id_empresa;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Firma firma = (Firma) o;
        return Objects.equals(id_firma, firma.id_firma) &&
               Objects.equals(descricao, firma.descricao) &&
               Objects.equals(id_empresa, firma.id_empresa);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, so equal objects give equal
        // hashes. Changing any field after the object goes into a HashSet, or is used as a HashMap
        // key, makes later lookups miss it.
        return Objects.hash(id_firma, descricao, id_empresa);
    }

    @Override
    public String toString() {
        return descricao;
    }

    public Integer getId_firma() {
        return id_firma;
    }

    public void setId_firma(Integer id_firma) {
        this.id_firma = id_firma;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }
}
