/*
 * Holds the JSON reply of a CNPJ lookup, with the fields filled through the setters. The derived
 * is- and get- methods read those fields to tell success from refusal, check the registration
 * status and build display text. The @JsonIgnore marks keep these derived values out of any JSON
 * written from this object.
 */
package com.obdanix.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Resposta da consulta de CNPJ da ReceitaWS (v1). status vale "OK" na consulta
 * bem-sucedida e "ERROR" quando a API recusa o CNPJ, com o motivo em message.
 */
public class ReceitaWSResponseDTO {

    /**
     * status is compared without regard to case, so "ok" and "OK" both count. Any other value, or
     * null, makes both isErro and isConsultaSucesso false.
     */
    private String status;
    private String message;
    private String cnpj;
    private String nome;
    private String fantasia;
    private String situacao;
    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String municipio;
    private String uf;
    private String cep;
    private String email;
    private String telefone;
    private String efr;

    /** A API recusou a consulta (status "ERROR"). */
    @JsonIgnore
    public boolean isErro() {
        // Putting the constant first makes a null status return false instead of throwing.
        return "ERROR".equalsIgnoreCase(status);
    }

    /** A API devolveu os dados do CNPJ (status "OK"). */
    @JsonIgnore
    public boolean isConsultaSucesso() {
        return "OK".equalsIgnoreCase(status);
    }

    /** Situação cadastral "ATIVA". */
    @JsonIgnore
    public boolean isEmpresaAtiva() {
        // Trimming lets a value padded with spaces still match. A null situacao passes null to
        // equalsIgnoreCase, which returns false.
        return "ATIVA".equalsIgnoreCase(situacao == null ? null : situacao.trim());
    }

    /** Nome fantasia quando informado, senão a razão social. */
    @JsonIgnore
    public String getNomeExibicao() {
        // A fantasia of only spaces counts as missing, so "  " yields nome. When fantasia is used
        // it keeps its original spacing, and nome may itself be null.
        return fantasia != null && !fantasia.trim().isEmpty() ? fantasia : nome;
    }

    /** Município e UF, como "CAMPINAS/SP"; só o que houver quando faltar um dos dois. */
    @JsonIgnore
    public String getMunicipioComUF() {
        String m = municipio == null ? "" : municipio.trim();
        String u = uf == null ? "" : uf.trim();
        // With " Campinas " and a null uf the result is "Campinas". With both missing it is "",
        // never null. With both present, "Campinas" and "SP" become "Campinas/SP".
        if (m.isEmpty() || u.isEmpty()) {
            return m + u;
        }
        return m + "/" + u;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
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

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getMunicipio() {
        return municipio;
    }

    public void setMunicipio(String municipio) {
        this.municipio = municipio;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getEfr() {
        return efr;
    }

    public void setEfr(String efr) {
        this.efr = efr;
    }
}
