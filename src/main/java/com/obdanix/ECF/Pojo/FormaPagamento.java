/*
 * Describes one payment as a form string, an amount, extra text and a due date, with value-based
 * equals and hashCode over all four fields and a toString that lists them.
 */
package com.obdanix.ECF.Pojo;

import java.math.BigDecimal;
import java.util.Date;

public class FormaPagamento {

    private String forma;
    private BigDecimal valor;
    private String informacaoAdicional;
    private Date dataVencimento;

    public FormaPagamento() {
    }

    public FormaPagamento(String forma, BigDecimal valor, String informacaoAdicional, Date dataVencimento) {
        this.forma = forma;
        this.valor = valor;
        this.informacaoAdicional = informacaoAdicional;
        this.dataVencimento = dataVencimento;
    }

    public String getForma() {
        return forma;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public String getInformacaoAdicional() {
        return informacaoAdicional;
    }

    /**
     * Returns the stored Date instance itself, so mutating it changes this payment, including its
     * equals and hashCode results.
     */
    public Date getDataVencimento() {
        return dataVencimento;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setInformacaoAdicional(String informacaoAdicional) {
        this.informacaoAdicional = informacaoAdicional;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    /**
     * Compares all four fields, null-safe, after requiring the other object to be a FormaPagamento
     * that also accepts this one through canEqual. valor uses BigDecimal.equals, which checks
     * scale, so amounts 10.0 and 10.00 make two payments unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof FormaPagamento)) return false;
        final FormaPagamento other = (FormaPagamento) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$forma = this.getForma();
        final Object other$forma = other.getForma();
        if (this$forma == null ? other$forma != null : !this$forma.equals(other$forma)) return false;
        final Object this$valor = this.getValor();
        final Object other$valor = other.getValor();
        if (this$valor == null ? other$valor != null : !this$valor.equals(other$valor)) return false;
        final Object this$informacaoAdicional = this.getInformacaoAdicional();
        final Object other$informacaoAdicional = other.getInformacaoAdicional();
        if (this$informacaoAdicional == null ? other$informacaoAdicional != null : !this$informacaoAdicional.equals(other$informacaoAdicional)) return false;
        final Object this$dataVencimento = this.getDataVencimento();
        final Object other$dataVencimento = other.getDataVencimento();
        if (this$dataVencimento == null ? other$dataVencimento != null : !this$dataVencimento.equals(other$dataVencimento)) return false;
        return true;
    }

    /**
     * A subclass that overrides this to accept only its own type makes equals fail in both
     * directions against a plain FormaPagamento, which keeps equality symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FormaPagamento;
    }

    /**
     * Combines the same four fields as equals with multiplier 59, using 43 for a null field; with
     * every field null the running result goes 1 * 59 + 43 = 102, then 6061, 357642 and finally
     * 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $forma = this.getForma();
        result = result * PRIME + ($forma == null ? 43 : $forma.hashCode());
        final Object $valor = this.getValor();
        result = result * PRIME + ($valor == null ? 43 : $valor.hashCode());
        final Object $informacaoAdicional = this.getInformacaoAdicional();
        result = result * PRIME + ($informacaoAdicional == null ? 43 : $informacaoAdicional.hashCode());
        final Object $dataVencimento = this.getDataVencimento();
        result = result * PRIME + ($dataVencimento == null ? 43 : $dataVencimento.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "FormaPagamento(forma=" + this.getForma() + ", valor=" + this.getValor() + ", informacaoAdicional=" + this.getInformacaoAdicional() + ", dataVencimento=" + this.getDataVencimento() + ")";
    }
}
