/*
 * Record linking a neighbourhood to a delivery region by their ids, with the fee charged there.
 * The fee getter reads an unset value as zero, and all other accessors pass values through
 * unchanged.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Links a neighbourhood to a delivery region, with the fee charged there.
 */
public class Regiao_bairro {

    private Integer id_regiao_bairro;
    private Integer id_regiao;
    /**
     * Both link ids are plain Integers; nothing here stops the same neighbourhood from being
     * linked twice or to several regions.
     */
    private Integer id_bairro;
    private BigDecimal valor_cobrado;

    public BigDecimal getValor_cobrado() {
        // An unset fee reads as BigDecimal.ZERO. A neighbourhood linked without a fee is therefore
        // charged nothing unless the caller tells the two cases apart through some other field.
        return valor_cobrado == null ? BigDecimal.ZERO : valor_cobrado;
    }

    public Integer getId_regiao_bairro() {
        return id_regiao_bairro;
    }

    public void setId_regiao_bairro(Integer id_regiao_bairro) {
        this.id_regiao_bairro = id_regiao_bairro;
    }

    public Integer getId_regiao() {
        return id_regiao;
    }

    public void setId_regiao(Integer id_regiao) {
        this.id_regiao = id_regiao;
    }

    public Integer getId_bairro() {
        return id_bairro;
    }

    public void setId_bairro(Integer id_bairro) {
        this.id_bairro = id_bairro;
    }

    public void setValor_cobrado(BigDecimal valor_cobrado) {
        this.valor_cobrado = valor_cobrado;
    }
}
