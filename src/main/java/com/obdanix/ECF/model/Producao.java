/*
 * Stores ten fields through getter and setter pairs that keep exactly what is passed in. Nothing
 * here computes one field from another, and there is no validation. Callers must set custo_total
 * and quantidade_produzida themselves, and each field stays null until they do.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Producao {

    private Integer id_producao;
    /**
     * The setter stores the Date reference it receives, and the getter returns that same object,
     * so a later change to that Date through setTime also changes this record's value.
     */
    private Date dt_producao;
    private String status;
    /**
     * custo_total is never derived from other fields or items; it holds whatever BigDecimal the
     * caller set. Because BigDecimal is immutable, sharing the reference carries no aliasing risk.
     */
    private BigDecimal custo_total;
    private Integer id_cardapio;
    private Integer id_empresa;
    private Integer id_colaborador;
    private Integer id_produto;
    /**
     * quantidade_produzida is a BigDecimal, so fractional amounts keep their exact scale, and 2.0
     * and 2.00 are not equal under equals but are under compareTo.
     */
    private BigDecimal quantidade_produzida;
    private Integer id_setor;

    public Integer getId_producao() {
        return id_producao;
    }

    public void setId_producao(Integer id_producao) {
        this.id_producao = id_producao;
    }

    public Date getDt_producao() {
        return dt_producao;
    }

    public void setDt_producao(Date dt_producao) {
        this.dt_producao = dt_producao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getCusto_total() {
        return custo_total;
    }

    public void setCusto_total(BigDecimal custo_total) {
        this.custo_total = custo_total;
    }

    public Integer getId_cardapio() {
        return id_cardapio;
    }

    public void setId_cardapio(Integer id_cardapio) {
        this.id_cardapio = id_cardapio;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public BigDecimal getQuantidade_produzida() {
        return quantidade_produzida;
    }

    public void setQuantidade_produzida(BigDecimal quantidade_produzida) {
        this.quantidade_produzida = quantidade_produzida;
    }

    public Integer getId_setor() {
        return id_setor;
    }

    public void setId_setor(Integer id_setor) {
        this.id_setor = id_setor;
    }
}
