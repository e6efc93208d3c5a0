/*
 * Plain mutable bean for one AliquotaCbs record: ids for company, state, city and a
 * tributo_reforma entry, three BigDecimal values and an inativo flag, all read and written only
 * through getters and setters.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class AliquotaCbs {
    /**
     * All ids are Integer wrappers, so an unset id is null rather than 0.
     */
    private Integer id_aliquotacbs;
    private Integer id_empresa;
    private Integer id_estado;
    private Integer id_cidade;
    private Integer id_tributo_reforma;
    /**
     * BigDecimal.equals also compares scale, so 0.10 and 0.1 differ; compare these values with
     * compareTo.
     */
    private BigDecimal aliquota;
    private BigDecimal aliquota_efetiva;
    private BigDecimal red_base_cbs;
    /**
     * Boxed Boolean: it stays null until set, and unboxing null in a condition throws
     * NullPointerException.
     */
    private Boolean inativo;

    public Integer getId_aliquotacbs() { return id_aliquotacbs; }
    public Integer getId_empresa() { return id_empresa; }
    public Integer getId_estado() { return id_estado; }
    public Integer getId_cidade() { return id_cidade; }
    public Integer getId_tributo_reforma() { return id_tributo_reforma; }
    public BigDecimal getAliquota() { return aliquota; }
    public BigDecimal getAliquota_efetiva() { return aliquota_efetiva; }
    public BigDecimal getRed_base_cbs() { return red_base_cbs; }
    public Boolean getInativo() { return inativo; }

    public void setId_aliquotacbs(Integer v) { this.id_aliquotacbs = v; }
    public void setId_empresa(Integer v) { this.id_empresa = v; }
    public void setId_estado(Integer v) { this.id_estado = v; }
    public void setId_cidade(Integer v) { this.id_cidade = v; }
    public void setId_tributo_reforma(Integer v) { this.id_tributo_reforma = v; }
    public void setAliquota(BigDecimal v) { this.aliquota = v; }
    public void setAliquota_efetiva(BigDecimal v) { this.aliquota_efetiva = v; }
    public void setRed_base_cbs(BigDecimal v) { this.red_base_cbs = v; }
    public void setInativo(Boolean v) { this.inativo = v; }
}
