/*
 * Holds the cash-closing figures for one payment form: the calculated value, the value informed
 * and the difference between them, plus an optional form id. The only constructor sets the form
 * name and the three amounts, so every instance starts with id_forma null until setId_forma is
 * called.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;

public class ConferenciaFechamentoCaixa {
    
    /**
     * Parameters come in the order forma, calculated, difference, informed, which is not the field
     * order; the difference is stored as passed, not computed here.
     */
    public ConferenciaFechamentoCaixa(String forma, BigDecimal valorCalculado, BigDecimal valorDiferenca, BigDecimal valorInformado) {
        this.forma = forma;
        this.valorCalculado = valorCalculado;
        this.valorDiferenca = valorDiferenca;
        this.valorInformado = valorInformado;
    }
    
    private Integer id_forma;
    private String forma;    
    private BigDecimal valorCalculado;
    private BigDecimal valorDiferenca;
    private BigDecimal valorInformado;

    public Integer getId_forma() {
        return id_forma;
    }

    public void setId_forma(Integer id_forma) {
        this.id_forma = id_forma;
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public void setValorCalculado(BigDecimal valorCalculado) {
        this.valorCalculado = valorCalculado;
    }
    
    
    public BigDecimal getValorCalculado() {
        return valorCalculado;
    }

    public BigDecimal getValorDiferenca() {
        return valorDiferenca;
    }

    public void setValorDiferenca(BigDecimal valorDiferenca) {
        this.valorDiferenca = valorDiferenca;
    }

    public BigDecimal getValorInformado() {
        return valorInformado;
    }

    public void setValorInformado(BigDecimal valorInformado) {
        this.valorInformado = valorInformado;
    }
    
    
}
