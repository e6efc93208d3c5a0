/*
 * Holds one product line of a series D note: the product, quantity, unit price and line total, all
 * fixed by the constructor.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.model.Produto;

import java.math.BigDecimal;

/**
 * Product line of a series D note.
 */
public class NotaItem {

    private Produto produto;
    private BigDecimal qtde;
    private BigDecimal vlrUnit;
    private BigDecimal vlrTotal;

    /**
     * vlrTotal is stored as given and not computed from qtde times vlrUnit, so the caller must
     * keep the three values consistent.
     */
    public NotaItem(Produto produto, BigDecimal qtde, BigDecimal vlrUnit, BigDecimal vlrTotal) {
        this.produto = produto;
        this.qtde = qtde;
        this.vlrUnit = vlrUnit;
        this.vlrTotal = vlrTotal;
    }

    public Produto getProduto() {
        return produto;
    }

    public BigDecimal getQtde() {
        return qtde;
    }

    public BigDecimal getVlrUnit() {
        return vlrUnit;
    }

    public BigDecimal getVlrTotal() {
        return vlrTotal;
    }
}
