/*
 * Carries the company's registration data as a mutable bean. Every field starts null, because no
 * initialiser or constructor sets one, and each value is filled in through its setter. Identity
 * and contact fields come first (names, person type, CPF/CNPJ, phone, contact, email), followed by
 * the address fields from CEP to city.
 */
package com.obdanix.ECF.Pojo;

import java.util.Date;

/**
 * Dados cadastrais da empresa, gravados na tabela empresa e enviados ao serviço de cadastro.
 */
public class EmpresaPojo {

    private String razaoSocial;
    private String nomeFantasia;
    /**
     * Free text: no setter here checks it against a fixed set of values.
     */
    private String tipoPessoa;
    /**
     * Kept as given; nothing here strips punctuation or checks the digits.
     */
    private String cpfCnpj;
    private String telefone;
    private String contato;
    private String email;
    private String observacao;
    /**
     * The setter stores the Date object it receives rather than a copy, so later changes to that
     * object show up here.
     */
    private Date dtImplantacao;
    private String versaoImplantada;
    /**
     * Held as text, so leading zeros in the CEP are kept.
     */
    private String cep;
    private String logradouro;
    private String bairro;
    private String numero;
    private String complemento;
    /**
     * A plain String; nothing here ties it to the siglas of UnidadeFederacaoEnum.
     */
    private String uf;
    private String cidade;

    public EmpresaPojo() {
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * observacao, dtImplantacao and versaoImplantada can be set through this class, but it
     * declares no getter for them.
     */
    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setDtImplantacao(Date dtImplantacao) {
        this.dtImplantacao = dtImplantacao;
    }

    public void setVersaoImplantada(String versaoImplantada) {
        this.versaoImplantada = versaoImplantada;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    /**
     * Unlike the other address fields, bairro has only a setter in this class.
     */
    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }
}
