/*
 * Carries one aggregated product row: a quantity, a description, a date and a total. Each filling
 * constructor sets a different subset of these and leaves the rest null, so readers must expect
 * null in any field their source did not supply.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import java.util.Date;

public class ProdutoCount {

    private BigDecimal qnt;
    private String descricao;
    private Date data;
    private BigDecimal total;

    /**
     * Used for rows counted by quantity; data stays null.
     */
    public ProdutoCount(BigDecimal qnt, String descricao, BigDecimal total) {
        this.qnt = qnt;
        this.descricao = descricao;
        this.total = total;
    }

    /**
     * Used for dated rows; qnt stays null.
     */
    public ProdutoCount(String descricao, Date date, BigDecimal total) {
        this.descricao = descricao;
        this.data = date;
        this.total = total;
    }

    public ProdutoCount(String descricao, BigDecimal total) {
        this.descricao = descricao;
        this.total = total;
    }

    public ProdutoCount() {
    }

    @Override
    public String toString() {
        // Leaves out data, so two rows that differ only by date print the same.
        return "ProdutoCount{" + "qnt=" + qnt + ", descricao=" + descricao + ", total=" + total + '}';
    }

    public BigDecimal getQnt() {
        return qnt;
    }

    public void setQnt(BigDecimal qnt) {
        this.qnt = qnt;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }
}
