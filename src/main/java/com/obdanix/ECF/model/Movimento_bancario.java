/*
 * Holds one bank movement as a mutable bean. It carries an amount, two free-text fields, two
 * dates, two Boolean flags and many Integer ids named after other records. Every getter returns
 * its field as stored except getEstornado, which writes false into a null field on first read so
 * the flag then stays false until set again. There is no validation, no equals or hashCode, and no
 * constructor other than the implicit default one.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Movimento_bancario {

    /**
     * Every id is a bare Integer, with no object references. Any of them may be null, and nothing
     * here requires a particular combination to be set.
     */
    private Integer id_movimento_bancario;
    private Integer id_conta_corrente;
    private Integer id_banco;
    private Integer id_conta_corrente_destino;
    private Integer id_caixa_item;
    /**
     * historico and tipo_movimento are unchecked text, and no list of allowed movement types is
     * enforced in this class.
     */
    private String historico;
    /**
     * valor has no default and no sign rule, so a null amount is returned as null. Whether a
     * movement adds or subtracts is not decided here.
     */
    private BigDecimal valor;
    private String tipo_movimento;
    private Integer id_fornecedor;
    private Integer id_cliente;
    private Integer id_cheque;
    private Integer id_contas_pagar;
    private Integer id_contas_receber;
    /**
     * dt_movimento and dt_lancamento are independent fields that are never filled in
     * automatically, and both Date objects are kept by reference.
     */
    private Date dt_movimento;
    private String observacao;
    private Integer id_plano_contas;
    private Integer id_empresa;
    private Integer id_recebimento;
    private Integer id_conta_corrente_origem;
    private Integer id_pagamento;
    /**
     * Unlike estornado, conciliado gets no default, so getConciliado can return null.
     */
    private Boolean conciliado;
    private Integer codigo_extrato;
    private Integer id_centro_custo;
    private Boolean estornado;
    private Integer id_usuario;
    private Integer id_movimento_cartao;
    private Integer id_pedido_recebimento;
    private Date dt_lancamento;

    /**
     * Verifica se o movimento foi estornado
     */
    public Boolean getEstornado() {
        // Stores false on the first read of a null flag. After that, callers can unbox the result
        // safely without a separate null check.
        if (estornado == null) {
            estornado = false;
        }
        return estornado;
    }
    
    public Integer getId_movimento_bancario() {
        return id_movimento_bancario;
    }

    public void setId_movimento_bancario(Integer id_movimento_bancario) {
        this.id_movimento_bancario = id_movimento_bancario;
    }

    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    public Integer getId_banco() {
        return id_banco;
    }

    public void setId_banco(Integer id_banco) {
        this.id_banco = id_banco;
    }

    public Integer getId_conta_corrente_destino() {
        return id_conta_corrente_destino;
    }

    public void setId_conta_corrente_destino(Integer id_conta_corrente_destino) {
        this.id_conta_corrente_destino = id_conta_corrente_destino;
    }

    public Integer getId_caixa_item() {
        return id_caixa_item;
    }

    public void setId_caixa_item(Integer id_caixa_item) {
        this.id_caixa_item = id_caixa_item;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getTipo_movimento() {
        return tipo_movimento;
    }

    public void setTipo_movimento(String tipo_movimento) {
        this.tipo_movimento = tipo_movimento;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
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

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public Date getDt_movimento() {
        return dt_movimento;
    }

    public void setDt_movimento(Date dt_movimento) {
        this.dt_movimento = dt_movimento;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Integer getId_conta_corrente_origem() {
        return id_conta_corrente_origem;
    }

    public void setId_conta_corrente_origem(Integer id_conta_corrente_origem) {
        this.id_conta_corrente_origem = id_conta_corrente_origem;
    }

    public Integer getId_pagamento() {
        return id_pagamento;
    }

    public void setId_pagamento(Integer id_pagamento) {
        this.id_pagamento = id_pagamento;
    }

    /**
     * Returns the raw value, so callers that unbox it into a boolean must handle null themselves.
     */
    public Boolean getConciliado() {
        return conciliado;
    }

    public void setConciliado(Boolean conciliado) {
        this.conciliado = conciliado;
    }

    public Integer getCodigo_extrato() {
        return codigo_extrato;
    }

    public void setCodigo_extrato(Integer codigo_extrato) {
        this.codigo_extrato = codigo_extrato;
    }

    public Integer getId_centro_custo() {
        return id_centro_custo;
    }

    public void setId_centro_custo(Integer id_centro_custo) {
        this.id_centro_custo = id_centro_custo;
    }

    /**
     * Passing null here makes the next getEstornado call store false again.
     */
    public void setEstornado(Boolean estornado) {
        this.estornado = estornado;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_movimento_cartao() {
        return id_movimento_cartao;
    }

    public void setId_movimento_cartao(Integer id_movimento_cartao) {
        this.id_movimento_cartao = id_movimento_cartao;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Date getDt_lancamento() {
        return dt_lancamento;
    }

    public void setDt_lancamento(Date dt_lancamento) {
        this.dt_lancamento = dt_lancamento;
    }
}
