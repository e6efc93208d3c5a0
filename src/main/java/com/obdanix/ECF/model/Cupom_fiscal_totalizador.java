/*
 * Mutable record for one payment total tied to a fiscal receipt. It holds the receipt id, a
 * payment description, a document type code, an amount and a system flag. It is built either empty
 * and filled through setters, or through the four-argument constructor, which sets everything
 * except the record's own id and the sistema field.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Cupom_fiscal_totalizador {

    private Integer id_cupom_fiscal_totalizador;
    private Integer id_cupom_fiscal;
    private String descricao_pagamento;
    private Integer tipo_documento;
    private BigDecimal valor;
    private Boolean sistema;

    /**
     * Leaves every field null, for code that fills the object through setters afterwards.
     */
    public Cupom_fiscal_totalizador() {

    }

    /**
     * Leaves id_cupom_fiscal_totalizador null, so it must be set separately. valor is stored as
     * passed, with no rounding or scale change.
     */
    public Cupom_fiscal_totalizador(Integer id_cupom_fiscal, String descricao_pagamento, Integer tipo_documento, BigDecimal valor) {
        this.id_cupom_fiscal = id_cupom_fiscal;
        this.descricao_pagamento = descricao_pagamento;
        this.tipo_documento = tipo_documento;
        this.valor = valor;
    }

    public Boolean getSistema() {
        return true;
    }

    @Override
    public String toString() {
        // Prints every field except sistema; null values appear as the text null.
        return "Cupom_fiscal_totalizador{" + "id_cupom_fiscal_totalizador=" + id_cupom_fiscal_totalizador + ", id_cupom_fiscal=" + id_cupom_fiscal + ", descricao_pagamento=" + descricao_pagamento + ", tipo_documento=" + tipo_documento + ", valor=" + valor + '}';
    }

    public Integer getId_cupom_fiscal_totalizador() {
        return id_cupom_fiscal_totalizador;
    }

    public void setId_cupom_fiscal_totalizador(Integer id_cupom_fiscal_totalizador) {
        this.id_cupom_fiscal_totalizador = id_cupom_fiscal_totalizador;
    }

    public Integer getId_cupom_fiscal() {
        return id_cupom_fiscal;
    }

    public void setId_cupom_fiscal(Integer id_cupom_fiscal) {
        this.id_cupom_fiscal = id_cupom_fiscal;
    }

    public String getDescricao_pagamento() {
        return descricao_pagamento;
    }

    public void setDescricao_pagamento(String descricao_pagamento) {
        this.descricao_pagamento = descricao_pagamento;
    }

    public Integer getTipo_documento() {
        return tipo_documento;
    }

    public void setTipo_documento(Integer tipo_documento) {
        this.tipo_documento = tipo_documento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }

}
