/*
 * Plain mutable bean for one AliquotaIbs record, laid out like AliquotaCbs: company, state, city
 * and tributo_reforma ids, three BigDecimal values ending in red_base_ibs, and an inativo flag,
 * with one getter and setter per field.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class AliquotaIbs {
    /**
     * Every id is a nullable Integer; a fresh object has all of them null, not 0.
     */
    private Integer id_aliquotaibs;
    private Integer id_empresa;
    private Integer id_estado;
    private Integer id_cidade;
    private Integer id_tributo_reforma;
    /**
     * Scale counts in BigDecimal.equals, so 5.0 and 5.00 are unequal; use compareTo for value
     * checks.
     */
    private BigDecimal aliquota;
    private BigDecimal aliquota_efetiva;
    private BigDecimal red_base_ibs;
    /**
     * Null until set; check before using it as a boolean to avoid NullPointerException.
     */
    private Boolean inativo;

    public Integer getId_aliquotaibs() { return id_aliquotaibs; }
    public Integer getId_empresa() { return id_empresa; }
    public Integer getId_estado() { return id_estado; }
    public Integer getId_cidade() { return id_cidade; }
    public Integer getId_tributo_reforma() { return id_tributo_reforma; }
    public BigDecimal getAliquota() { return aliquota; }
    public BigDecimal getAliquota_efetiva() { return aliquota_efetiva; }
    public BigDecimal getRed_base_ibs() { return red_base_ibs; }
    public Boolean getInativo() { return inativo; }

    public void setId_aliquotaibs(Integer v) { this.id_aliquotaibs = v; }
    public void setId_empresa(Integer v) { this.id_empresa = v; }
    public void setId_estado(Integer v) { this.id_estado = v; }
    public void setId_cidade(Integer v) { this.id_cidade = v; }
    public void setId_tributo_reforma(Integer v) { this.id_tributo_reforma = v; }
    public void setAliquota(BigDecimal v) { this.aliquota = v; }
    public void setAliquota_efetiva(BigDecimal v) { this.aliquota_efetiva = v; }
    public void setRed_base_ibs(BigDecimal v) { this.red_base_ibs = v; }
    public void setInativo(Boolean v) { this.inativo = v; }
}
