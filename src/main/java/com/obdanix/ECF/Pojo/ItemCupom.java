/*
 * Carries one receipt line. The constructor fixes the code, description, quantity, price,
 * discount, surcharge and NCM. Order, taxation, net total, cancellation and the federal and state
 * tax amounts can still be changed later through setters. The Unidade object is reduced to its
 * name at construction, so the item keeps only that text.
 */
package com.obdanix.ECF.Pojo;

import com.obdanix.ECF.model.Unidade;

import java.math.BigDecimal;

/**
 * Um item vendido no cupom fiscal. O item nasce cancelado quando a situação do item do pedido é
 * "Cancelado"; a unidade guarda o nome da unidade de venda.
 */
public class ItemCupom {

    private String ordem;
    private String codigo;
    private String descricao;
    private BigDecimal quantidade;
    private BigDecimal preco;
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private String tributacao;
    private String unidade;
    private BigDecimal totalLiquido;
    private String ncm;
    private int tipo;
    private boolean cancelado;
    /**
     * Not set by the constructor, so both stay null until setValorImpFed and setValorImpEst are
     * called.
     */
    private BigDecimal valorImpFed;
    private BigDecimal valorImpEst;

    public ItemCupom(String ordem, String codigo, String descricao, BigDecimal quantidade, BigDecimal preco, BigDecimal desconto, BigDecimal acrescimo, String tributacao, Unidade unidade, BigDecimal totalLiquido, String ncm, int tipo, String situacao) {
        this.ordem = ordem;
        this.codigo = codigo;
        this.descricao = descricao;
        this.quantidade = quantidade;
        this.preco = preco;
        this.desconto = desconto;
        this.acrescimo = acrescimo;
        this.tributacao = tributacao;
        // A null unidade gives a null unit name instead of an exception; otherwise only the result
        // of getNome() is kept.
        this.unidade = unidade == null ? null : unidade.getNome();
        this.totalLiquido = totalLiquido;
        this.ncm = ncm;
        this.tipo = tipo;
        // The match ignores case and is null-safe because the constant is the receiver:
        // "CANCELADO" counts as cancelled, while null or any other text leaves the item active.
        this.cancelado = "Cancelado".equalsIgnoreCase(situacao);
    }

    public String getOrdem() {
        return ordem;
    }

    public void setOrdem(String ordem) {
        this.ordem = ordem;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public String getTributacao() {
        return tributacao;
    }

    public void setTributacao(String tributacao) {
        this.tributacao = tributacao;
    }

    public String getUnidade() {
        return unidade;
    }

    public BigDecimal getTotalLiquido() {
        return totalLiquido;
    }

    /**
     * Overwrites the total passed to the constructor; nothing here recomputes it from quantity,
     * price, discount or surcharge.
     */
    public void setTotalLiquido(BigDecimal totalLiquido) {
        this.totalLiquido = totalLiquido;
    }

    public String getNcm() {
        return ncm;
    }

    public boolean isCancelado() {
        return cancelado;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }

    public BigDecimal getValorImpFed() {
        return valorImpFed;
    }

    public void setValorImpFed(BigDecimal valorImpFed) {
        this.valorImpFed = valorImpFed;
    }

    public BigDecimal getValorImpEst() {
        return valorImpEst;
    }

    public void setValorImpEst(BigDecimal valorImpEst) {
        this.valorImpEst = valorImpEst;
    }
}
