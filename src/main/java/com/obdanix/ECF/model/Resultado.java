/*
 * Holds one result entry: an amount, a chart-of-accounts id, a type code, dates and a set of
 * nullable ids pointing at the record that produced it, such as payables, receivables, payroll,
 * cash, orders, bank or card movements. Apart from plain getters and setters, the only logic is
 * the card-movement constructor. It picks the account id from the card type and Parametro defaults
 * and copies the order ids from the movement. Every field starts null with the no-argument
 * constructor, and nothing here checks that exactly one source id is set.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Resultado {
    /**
     * Null until assigned through setId_resultado; neither constructor sets it.
     */
    private Integer id_resultado;
    private Integer id_plano_contas;
    private BigDecimal valor;
    private BigDecimal percentual;
    /**
     * The source-record ids from here down are all nullable. The card constructor fills only
     * id_movimento_cartao, id_pedido and id_pedido_recebimento and leaves the rest null.
     */
    private Integer id_contas_pagar;
    private Integer id_contas_receber;
    private Integer id_folha;
    /**
     * Type code; the card constructor always writes "D", and other paths must set it through
     * setTipo.
     */
    private String tipo;
    /**
     * data and data_competencia are separate fields; the card constructor sets only
     * data_competencia, so data stays null there.
     */
    private Date data;
    private Date data_competencia;
    private Integer id_estoque_produto;
    private Integer id_folha_item;
    private Integer id_caixa_item;
    private Integer id_caixa;
    private Integer id_pedido;
    private Integer id_pedido_recebimento;
    private Integer id_movimento_bancario;
    private Integer id_nota_entrada;
    private Integer id_movimento_cartao;
    /**
     * movimentos_cartoes_multiplos and movimentos_adiantamentos are kept as plain strings; this
     * class neither parses nor checks their content.
     */
    private String movimentos_cartoes_multiplos;
    private String movimentos_adiantamentos;
    private String descricao;

    public Resultado() {
    }

    /**
     * Builds a debit entry for a card movement. mc, at and parametro must be non-null, and
     * at.getTipo() must be non-null because equals is called on it. valor is stored as given, with
     * no scaling, rounding or sign change.
     */
    public Resultado(Movimento_cartao mc, Administradora_bandeira ab, Administradora_tipo at,
                     Parametro parametro, BigDecimal valor) {
        // Exact, case-sensitive match: only "C" takes the credit account, and any other tipo, such
        // as "D" or "c", takes the debit-rate account.
        if (at.getTipo().equals("C")) {
            this.id_plano_contas = parametro.getId_plano_contas_desagio_credito();
        } else {
            this.id_plano_contas = parametro.getId_plano_contas_taxa_debito();
        }

        // Fallback for when the chosen Parametro account is unset. For example, tipo "C" with
        // getId_plano_contas_desagio_credito() null gives
        // getId_plano_contas_recebimentos_cartao(); if that is also null, id_plano_contas stays
        // null.
        if (this.id_plano_contas == null) {
            this.id_plano_contas = parametro.getId_plano_contas_recebimentos_cartao();
        }
        this.id_movimento_cartao = mc.getId_movimento_cartao();
        this.valor = valor;
        this.tipo = "D";
        // The competence date is the moment of construction, new Date() with the current time, not
        // any date read from the movement.
        this.data_competencia = new Date();
        // Order links are copied from the movement as they are, so they are null when the movement
        // has none.
        this.id_pedido = mc.getId_pedido();
        this.id_pedido_recebimento = mc.getId_pedido_recebimento();
    }

    /**
     * Lists most fields for debugging; id_folha, movimentos_adiantamentos and descricao are not
     * included, and null values print as "null".
     */
    @Override
    public String toString() {
        return "Resultado{" +
                "id_resultado=" + id_resultado +
                ", id_plano_contas=" + id_plano_contas +
                ", valor=" + valor +
                ", percentual=" + percentual +
                ", id_contas_pagar=" + id_contas_pagar +
                ", id_contas_receber=" + id_contas_receber +
                ", tipo='" + tipo + '\'' +
                ", data=" + data +
                ", data_competencia=" + data_competencia +
                ", id_estoque_produto=" + id_estoque_produto +
                ", id_folha_item=" + id_folha_item +
                ", id_caixa_item=" + id_caixa_item +
                ", id_caixa=" + id_caixa +
                ", id_pedido=" + id_pedido +
                ", id_pedido_recebimento=" + id_pedido_recebimento +
                ", id_movimento_bancario=" + id_movimento_bancario +
                ", id_nota_entrada=" + id_nota_entrada +
                ", id_movimento_cartao=" + id_movimento_cartao +
                ", movimentos_cartoes_multiplos='" + movimentos_cartoes_multiplos + '\'' +
                '}';
    }

    public Integer getId_resultado() {
        return id_resultado;
    }

    public void setId_resultado(Integer id_resultado) {
        this.id_resultado = id_resultado;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getPercentual() {
        return percentual;
    }

    public void setPercentual(BigDecimal percentual) {
        this.percentual = percentual;
    }

    public Integer getId_contas_pagar() {
        return id_contas_pagar;
    }

    public void setId_contas_pagar(Integer id_contas_pagar) {
        this.id_contas_pagar = id_contas_pagar;
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public Integer getId_folha() {
        return id_folha;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public void setId_folha(Integer id_folha) {
        this.id_folha = id_folha;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getData_competencia() {
        return data_competencia;
    }

    public void setData_competencia(Date data_competencia) {
        this.data_competencia = data_competencia;
    }

    public Integer getId_estoque_produto() {
        return id_estoque_produto;
    }

    public void setId_estoque_produto(Integer id_estoque_produto) {
        this.id_estoque_produto = id_estoque_produto;
    }

    public Integer getId_folha_item() {
        return id_folha_item;
    }

    public void setId_folha_item(Integer id_folha_item) {
        this.id_folha_item = id_folha_item;
    }

    public Integer getId_caixa_item() {
        return id_caixa_item;
    }

    public void setId_caixa_item(Integer id_caixa_item) {
        this.id_caixa_item = id_caixa_item;
    }

    public Integer getId_caixa() {
        return id_caixa;
    }

    public void setId_caixa(Integer id_caixa) {
        this.id_caixa = id_caixa;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_movimento_bancario() {
        return id_movimento_bancario;
    }

    public void setId_movimento_bancario(Integer id_movimento_bancario) {
        this.id_movimento_bancario = id_movimento_bancario;
    }

    public Integer getId_nota_entrada() {
        return id_nota_entrada;
    }

    public void setId_nota_entrada(Integer id_nota_entrada) {
        this.id_nota_entrada = id_nota_entrada;
    }

    public Integer getId_movimento_cartao() {
        return id_movimento_cartao;
    }

    public void setId_movimento_cartao(Integer id_movimento_cartao) {
        this.id_movimento_cartao = id_movimento_cartao;
    }

    public String getMovimentos_cartoes_multiplos() {
        return movimentos_cartoes_multiplos;
    }

    public void setMovimentos_cartoes_multiplos(String movimentos_cartoes_multiplos) {
        this.movimentos_cartoes_multiplos = movimentos_cartoes_multiplos;
    }

    public String getMovimentos_adiantamentos() {
        return movimentos_adiantamentos;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setMovimentos_adiantamentos(String movimentos_adiantamentos) {
        this.movimentos_adiantamentos = movimentos_adiantamentos;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
