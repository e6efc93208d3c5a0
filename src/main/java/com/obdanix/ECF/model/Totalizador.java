/*
 * Holds one Totalizador: a descricao and a valor, optionally tied to an empresa, an ecf and a
 * reducao_z id. Three convenience constructors fill progressively more of these and leave the rest
 * null. Every field can also be changed later through setters.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Totalizador {
    private Integer id_totalizador;
    private String descricao;
    private BigDecimal valor;
    private Integer id_empresa;
    private Integer id_ecf;
    private Integer id_reducao_z;
    private Boolean sistema;

    public Totalizador() {
    }

    /**
     * Fullest form; the id_reducaoz argument is stored in id_reducao_z. id_totalizador and sistema
     * stay null in every constructor.
     */
    public Totalizador(String descricao, BigDecimal valor, Integer id_empresa, Integer id_ecf, Integer id_reducaoz) {
        this.descricao = descricao;
        this.valor = valor;
        this.id_empresa = id_empresa;
        this.id_ecf = id_ecf;
        this.id_reducao_z = id_reducaoz;
    }

    /**
     * Sets only descricao and valor, leaving id_empresa, id_ecf and id_reducao_z null; for
     * example, new Totalizador("X", BigDecimal.TEN) prints id_empresa=null in toString.
     */
    public Totalizador(String descricao, BigDecimal valor) {
        this.descricao = descricao;
        this.valor = valor;
    }

    /**
     * Adds id_empresa to the two-argument form; id_ecf and id_reducao_z stay null.
     */
    public Totalizador(String descricao, BigDecimal valor, Integer id_empresa) {
        this.descricao = descricao;
        this.valor = valor;
        this.id_empresa = id_empresa;
    }

    public Boolean getSistema() {
        return true;
    }
    /**
     * sistema is not part of the printed text, and descricao is printed without quotes.
     */
    @Override
    public String toString() {
        return "Totalizador{" +
                "id_totalizador=" + id_totalizador +
                ", descricao=" + descricao +
                ", valor=" + valor +
                ", id_empresa=" + id_empresa +
                ", id_ecf=" + id_ecf +
                ", id_reducao_z=" + id_reducao_z +
                '}';
    }

    public Integer getId_totalizador() {
        return id_totalizador;
    }

    public void setId_totalizador(Integer id_totalizador) {
        this.id_totalizador = id_totalizador;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_ecf() {
        return id_ecf;
    }

    public void setId_ecf(Integer id_ecf) {
        this.id_ecf = id_ecf;
    }

    public Integer getId_reducao_z() {
        return id_reducao_z;
    }

    public void setId_reducao_z(Integer id_reducao_z) {
        this.id_reducao_z = id_reducao_z;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }
}
