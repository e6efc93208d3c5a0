/*
 * Delivery region record for a company. Its fee getter reads an unset value as zero, and toString
 * shows the name. The other accessors pass values through unchanged.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Delivery region with the fee charged for it.
 */
public class Regiao {

    private Integer id_regiao;
    private Integer id_empresa;
    private String nome;
    private BigDecimal valor_entrega;

    public BigDecimal getValor_entrega() {
        // An unset fee reads as BigDecimal.ZERO, so adding it to an order total never hits a null;
        // setValor_entrega(null) later reads back as zero.
        return valor_entrega == null ? BigDecimal.ZERO : valor_entrega;
    }

    @Override
    public String toString() {
        // Combo boxes and lists holding regions show this name; a region without a name yields
        // null.
        return nome;
    }

    public Integer getId_regiao() {
        return id_regiao;
    }

    public void setId_regiao(Integer id_regiao) {
        this.id_regiao = id_regiao;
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

    public void setValor_entrega(BigDecimal valor_entrega) {
        this.valor_entrega = valor_entrega;
    }
}
