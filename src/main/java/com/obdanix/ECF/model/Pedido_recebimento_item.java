/*
 * Represents one order line included in a receipt. The constructor taking a Pedido_item derives
 * the quantity still open on that line and copies product, order, price, total and service fee,
 * leaving the receipt link and message for setters. Two fields carry the NoGenerateSQL annotation,
 * which the other fields lack.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;

public class Pedido_recebimento_item {

    private Integer id_pedido_recebimento_item;
    private Integer id_produto;
    private Integer id_pedido;
    private Integer id_pedido_recebimento;
    private Integer id_pedido_item;
    private String mensagem;
    private BigDecimal quantidade;
    private BigDecimal taxa_servico;
    private BigDecimal total;
    private BigDecimal preco;

    /**
     * Keeps the line's full quantity before cancellations and transfers are taken off.
     */
    @NoGenerateSQL
    private BigDecimal quantidadeOriginal;

    /**
     * Never set by a constructor; it stays null until setQuanitadadePaga is called.
     */
    @NoGenerateSQL
    private BigDecimal quanitadadePaga;

    public Pedido_recebimento_item() {
    }

    /**
     * Expects pi and its quantity, cancelled quantity and transferred quantity to be non-null,
     * since each takes part in the subtraction; id_pedido_recebimento, id_pedido_recebimento_item
     * and mensagem stay null.
     */
    public Pedido_recebimento_item(Pedido_item pi) {
        this.id_produto = pi.getId_produto();
        this.id_pedido = pi.getId_pedido();
        // Quantity left to settle is ordered minus cancelled minus transferred, e.g. 5 - 1 - 2 =
        // 2; no floor is applied, so larger deductions give a negative value.
        this.quantidade = pi.getQuantidade().subtract(pi.getQuantidade_cancelada()).subtract(pi.getQnt_transferida());
        this.taxa_servico = pi.getTaxa_servico_valor();
        this.id_pedido_item = pi.getId_pedido_item();
        this.quantidadeOriginal = pi.getQuantidade();
        // total and preco are copied as they stand on the order line, not recomputed from the
        // reduced quantity.
        this.total = pi.getTotal();
        this.preco = pi.getPreco();
    }

    public Integer getId_pedido_recebimento_item() {
        return id_pedido_recebimento_item;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public Integer getId_pedido_item() {
        return id_pedido_item;
    }

    public void setId_pedido_recebimento_item(Integer id_pedido_recebimento_item) {
        this.id_pedido_recebimento_item = id_pedido_recebimento_item;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public void setId_pedido_item(Integer id_pedido_item) {
        this.id_pedido_item = id_pedido_item;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public BigDecimal getTaxa_servico() {
        return taxa_servico;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public BigDecimal getPreco() {
        return preco;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public void setTaxa_servico(BigDecimal taxa_servico) {
        this.taxa_servico = taxa_servico;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setPreco(BigDecimal preco) {
        this.preco = preco;
    }

    public BigDecimal getQuantidadeOriginal() {
        return quantidadeOriginal;
    }

    public BigDecimal getQuanitadadePaga() {
        return quanitadadePaga;
    }

    public void setQuantidadeOriginal(BigDecimal quantidadeOriginal) {
        this.quantidadeOriginal = quantidadeOriginal;
    }

    public void setQuanitadadePaga(BigDecimal quanitadadePaga) {
        this.quanitadadePaga = quanitadadePaga;
    }
    
    

}
