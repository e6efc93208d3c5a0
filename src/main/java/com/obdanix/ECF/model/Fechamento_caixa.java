/*
 * Holds one line of a cash closing for a single payment method, keyed by cash register and payment
 * method. The line carries the calculated amount, the amount entered and their difference. The
 * six-argument constructor fills those business fields but leaves id_fechamento_caixa and
 * id_usuario null for setters to fill. equals and hashCode compare only the six business fields,
 * so two lines with different ids or users but the same amounts count as equal. That matters when
 * lines go into a HashSet or serve as map keys.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Objects;

public class Fechamento_caixa {

    private Integer id_fechamento_caixa;
    private Integer id_caixa;
    private Integer id_forma_quitacao;
    private String forma_quitacao;
    private BigDecimal valor_calculado;
    private BigDecimal valor_informado;
    /**
     * Stored as passed in; nothing here computes it from valor_calculado and valor_informado, so
     * keeping the three consistent is up to the caller.
     */
    private BigDecimal diferenca;
    private Integer id_usuario;

    public Fechamento_caixa() {

    }

    /**
     * No null checks: any argument may be null and is kept as such.
     */
    public Fechamento_caixa(Integer id_caixa, Integer id_forma_quitacao, String forma_quitacao, BigDecimal valor_calculado, BigDecimal valor_informado, BigDecimal diferenca) {

        this.id_caixa = id_caixa;
        this.id_forma_quitacao = id_forma_quitacao;
        this.forma_quitacao = forma_quitacao;
        this.valor_calculado = valor_calculado;
        this.valor_informado = valor_informado;
        this.diferenca = diferenca;

    }

    @Override
    public String toString() {
        // Prints every field except id_usuario.
        return "Fechamento_caixa{" + "id_fechamento_caixa=" + id_fechamento_caixa + ", id_caixa=" + id_caixa + ", id_forma_quitacao=" + id_forma_quitacao + ", forma_quitacao=" + forma_quitacao + ", valor_calculado=" + valor_calculado + ", valor_informado=" + valor_informado + ", diferenca=" + diferenca + '}';
    }

    @Override
    public int hashCode() {
        // Starts at 5 and folds in each field as 47 * hash + fieldHash, where a null field
        // contributes 0. With all six fields null, the steps give 235, then 11045, and so on,
        // wrapping silently on int overflow. Both the id and the user are left out, matching
        // equals.
        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.id_caixa);
        hash = 47 * hash + Objects.hashCode(this.id_forma_quitacao);
        hash = 47 * hash + Objects.hashCode(this.forma_quitacao);
        hash = 47 * hash + Objects.hashCode(this.valor_calculado);
        hash = 47 * hash + Objects.hashCode(this.valor_informado);
        hash = 47 * hash + Objects.hashCode(this.diferenca);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Fechamento_caixa other = (Fechamento_caixa) obj;
        // Objects.equals treats two nulls as equal. getClass rather than instanceof means a
        // subclass instance is never equal to this class. For the BigDecimal fields equals
        // compares scale too, so 10.0 against 10.00 makes the objects unequal.
        if (!Objects.equals(this.forma_quitacao, other.forma_quitacao)) {
            return false;
        }
        if (!Objects.equals(this.id_caixa, other.id_caixa)) {
            return false;
        }
        if (!Objects.equals(this.id_forma_quitacao, other.id_forma_quitacao)) {
            return false;
        }
        if (!Objects.equals(this.valor_calculado, other.valor_calculado)) {
            return false;
        }
        if (!Objects.equals(this.valor_informado, other.valor_informado)) {
            return false;
        }
        if (!Objects.equals(this.diferenca, other.diferenca)) {
            return false;
        }
        return true;
    }

    public Integer getId_fechamento_caixa() {
        return id_fechamento_caixa;
    }

    public void setId_fechamento_caixa(Integer id_fechamento_caixa) {
        this.id_fechamento_caixa = id_fechamento_caixa;
    }

    public Integer getId_caixa() {
        return id_caixa;
    }

    public void setId_caixa(Integer id_caixa) {
        this.id_caixa = id_caixa;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public String getForma_quitacao() {
        return forma_quitacao;
    }

    public void setForma_quitacao(String forma_quitacao) {
        this.forma_quitacao = forma_quitacao;
    }

    public BigDecimal getValor_calculado() {
        return valor_calculado;
    }

    public void setValor_calculado(BigDecimal valor_calculado) {
        this.valor_calculado = valor_calculado;
    }

    public BigDecimal getValor_informado() {
        return valor_informado;
    }

    public void setValor_informado(BigDecimal valor_informado) {
        this.valor_informado = valor_informado;
    }

    public BigDecimal getDiferenca() {
        return diferenca;
    }

    public void setDiferenca(BigDecimal diferenca) {
        this.diferenca = diferenca;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

}
