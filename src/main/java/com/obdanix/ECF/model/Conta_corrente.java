package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Plain bean for a current account, keyed by id_conta_corrente and tied to a bank, a company and a
 * chart-of-accounts entry by their ids; no field is checked or computed here.
 */
public class Conta_corrente {
    
    private Integer id_conta_corrente;
    private Integer id_banco;
    private Integer id_empresa;
    private String numero_conta;
    private String responsavel;
    private String agencia;
    /**
     * saldo, entradas and saidas are stored as given; nothing here keeps saldo equal to entradas
     * minus saidas, so any caller that changes one must update the others itself.
     */
    private BigDecimal saldo;
    private BigDecimal entradas;
    private BigDecimal saidas;
    private Integer id_plano_contas;
    /**
     * Primitive boolean, so a new account starts as active (false) rather than null.
     */
    private boolean inativo;

    @Override
    public String toString() {
        // Returns only the account number, so a list or combo box of accounts shows just that
        // number; a null numero_conta makes this return null.
        return this.numero_conta;
    }

    /**
     * @return the id_conta_corrente
     */
    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    /**
     * @param id_conta_corrente the id_conta_corrente to set
     */
    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    /**
     * @return the id_banco
     */
    public Integer getId_banco() {
        return id_banco;
    }

    /**
     * @param id_banco the id_banco to set
     */
    public void setId_banco(Integer id_banco) {
        this.id_banco = id_banco;
    }

    /**
     * @return the id_empresa
     */
    public Integer getId_empresa() {
        return id_empresa;
    }

    /**
     * @param id_empresa the id_empresa to set
     */
    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    /**
     * @return the numero_conta
     */
    public String getNumero_conta() {
        return numero_conta;
    }

    /**
     * @param numero_conta the numero_conta to set
     */
    public void setNumero_conta(String numero_conta) {
        this.numero_conta = numero_conta;
    }

    /**
     * @return the responsavel
     */
    public String getResponsavel() {
        return responsavel;
    }

    /**
     * @param responsavel the responsavel to set
     */
    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }

    /**
     * @return the agencia
     */
    public String getAgencia() {
        return agencia;
    }

    /**
     * @param agencia the agencia to set
     */
    public void setAgencia(String agencia) {
        this.agencia = agencia;
    }

    /**
     * @return the saldo
     */
    public BigDecimal getSaldo() {
        return saldo;
    }

    /**
     * @param saldo the saldo to set
     */
    public void setSaldo(BigDecimal saldo) {
        this.saldo = saldo;
    }

    /**
     * @return the entradas
     */
    public BigDecimal getEntradas() {
        return entradas;
    }

    /**
     * @param entradas the entradas to set
     */
    public void setEntradas(BigDecimal entradas) {
        this.entradas = entradas;
    }

    /**
     * @return the saidas
     */
    public BigDecimal getSaidas() {
        return saidas;
    }

    /**
     * @param saidas the saidas to set
     */
    public void setSaidas(BigDecimal saidas) {
        this.saidas = saidas;
    }

    /**
     * @return the id_plano_contas
     */
    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    /**
     * @param id_plano_contas the id_plano_contas to set
     */
    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    /**
     * @return the inativo
     */
    public boolean isInativo() {
        return inativo;
    }

    /**
     * @param inativo the inativo to set
     */
    public void setInativo(boolean inativo) {
        this.inativo = inativo;
    }
    
}
