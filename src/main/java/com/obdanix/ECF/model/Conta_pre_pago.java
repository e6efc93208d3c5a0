/*
 * Data holder for a prepaid account. Three getters (credito, aberta, bloqueada) never return null:
 * they replace an unset value with zero or false. Their setters still store null as given, so the
 * stored field and the getter can disagree. All other accessors pass values through unchanged.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

/**
 * Prepaid account (card) with its holder data and current credit; aberta while in use.
 */
public class Conta_pre_pago {

    private Integer id_conta_pre_pago;
    private Integer id_cliente;
    private String numero;
    private String nome;
    private String cpf;
    private String telefone;
    private String endereco;
    /**
     * Only this field, aberta and bloqueada have null-safe getters; the text fields and ids read
     * back as null when unset.
     */
    private BigDecimal credito;
    private Boolean aberta;
    private Boolean bloqueada;

    public BigDecimal getCredito() {
        // An unset credit reads as BigDecimal.ZERO, so callers can add to or compare the balance
        // without a null check; setCredito(null) therefore later reads back as zero.
        return credito == null ? BigDecimal.ZERO : credito;
    }

    public Boolean getBloqueada() {
        // A missing flag means not blocked, because null is reported as false.
        return bloqueada == null ? false : bloqueada;
    }

    public Boolean getAberta() {
        // A null flag is reported as false, so an account whose state was never set counts as not
        // open.
        return aberta == null ? false : aberta;
    }

    public Integer getId_conta_pre_pago() {
        return id_conta_pre_pago;
    }

    public void setId_conta_pre_pago(Integer id_conta_pre_pago) {
        this.id_conta_pre_pago = id_conta_pre_pago;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setCredito(BigDecimal credito) {
        this.credito = credito;
    }

    public void setAberta(Boolean aberta) {
        this.aberta = aberta;
    }

    public void setBloqueada(Boolean bloqueada) {
        this.bloqueada = bloqueada;
    }
}
