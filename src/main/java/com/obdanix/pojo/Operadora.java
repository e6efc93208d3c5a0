/*
 * Pairs a card administrator's name and total with a list of per-brand totals, which starts empty
 * and can be filled through getBandeiras or replaced with setBandeiras.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Card administrator (or card type) with its total, and the totals of its brands.
 */
public class Operadora {

    private String operadora;
    private BigDecimal total;
    /**
     * Starts as an empty mutable list, so getBandeiras returns null only if setBandeiras was given
     * null.
     */
    private List<OperadoraBandeira> bandeiras = new ArrayList<>();

    public Operadora(String operadora, BigDecimal total) {
        this.operadora = operadora;
        this.total = total;
    }

    public String getOperadora() {
        return operadora;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public List<OperadoraBandeira> getBandeiras() {
        return bandeiras;
    }

    public void setBandeiras(List<OperadoraBandeira> bandeiras) {
        this.bandeiras = bandeiras;
    }
}
