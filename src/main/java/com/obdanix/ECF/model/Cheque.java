/*
 * Holds one cheque as a mutable record: who issued it, the bank account it is drawn on, its value
 * and dates, plus status and tipo strings whose values this class does not check. Only bloqueado
 * has a getter that turns null into false. Every other field is returned as stored, so callers
 * must expect a null value, null dates and null strings.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cheque received (tipo R) or issued, with its bank data and its state (status: Disponível, ...).
 */
public class Cheque {

    private Integer id_cheque;
    /**
     * Company and client keys; either may be null, as nothing here requires them.
     */
    private Integer id_empresa;
    private Integer id_cliente;
    /**
     * Cheque number kept as text, as are the bank, agency and account fields below.
     */
    private String num_cheque;
    /**
     * Plain text, stored independently of id_cliente.
     */
    private String nome_cliente;
    private String resposavel_emitente;
    /**
     * Issuer's document number as text; no format is checked here.
     */
    private String cgccpf;
    private String telefone;
    private String banco;
    private String agencia;
    private String numero_conta;
    /**
     * May be null; unlike bloqueado, no getter supplies a default.
     */
    private BigDecimal valor;
    /**
     * Both dates are optional, and nothing here checks how they relate to each other.
     */
    private Date dt_recebimento;
    private Date dt_previsao;
    private String status;
    private String tipo;
    private String credito_troco;
    private Boolean bloqueado;

    public Boolean getBloqueado() {
        // Unset reads as false, so a cheque counts as not blocked until it is set true.
        return bloqueado == null ? false : bloqueado;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNum_cheque() {
        return num_cheque;
    }

    public void setNum_cheque(String num_cheque) {
        this.num_cheque = num_cheque;
    }

    public String getNome_cliente() {
        return nome_cliente;
    }

    public void setNome_cliente(String nome_cliente) {
        this.nome_cliente = nome_cliente;
    }

    public String getResposavel_emitente() {
        return resposavel_emitente;
    }

    public void setResposavel_emitente(String resposavel_emitente) {
        this.resposavel_emitente = resposavel_emitente;
    }

    public String getCgccpf() {
        return cgccpf;
    }

    public void setCgccpf(String cgccpf) {
        this.cgccpf = cgccpf;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getAgencia() {
        return agencia;
    }

    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    public String getNumero_conta() {
        return numero_conta;
    }

    public void setNumero_conta(String numero_conta) {
        this.numero_conta = numero_conta;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getDt_recebimento() {
        return dt_recebimento;
    }

    public void setDt_recebimento(Date dt_recebimento) {
        this.dt_recebimento = dt_recebimento;
    }

    public Date getDt_previsao() {
        return dt_previsao;
    }

    public void setDt_previsao(Date dt_previsao) {
        this.dt_previsao = dt_previsao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCredito_troco() {
        return credito_troco;
    }

    public void setCredito_troco(String credito_troco) {
        this.credito_troco = credito_troco;
    }

    /**
     * Null may be stored; getBloqueado still reports false.
     */
    public void setBloqueado(Boolean bloqueado) {
        this.bloqueado = bloqueado;
    }
}
