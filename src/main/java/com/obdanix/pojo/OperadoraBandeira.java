/*
 * Pairs a card brand's name with its total, both fixed at construction; Operadora keeps these in
 * its bandeiras list.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;

/**
 * Card brand with its total under an administrator.
 */
public class OperadoraBandeira {

    private String bandeira;
    private BigDecimal total;

    public OperadoraBandeira(String bandeira, BigDecimal total) {
        this.bandeira = bandeira;
        this.total = total;
    }

    public String getBandeira() {
        return bandeira;
    }

    public BigDecimal getTotal() {
        return total;
    }
}
