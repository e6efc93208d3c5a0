package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEndereco;

/**
 * Endereço do emitente ou do destinatário no DANFE. Sem endereço na nota, os campos ficam nulos.
 */
public class Endereco {

    private String logradouro;
    private String numero;
    private String complemento;
    private String bairro;
    private String municipio;
    private String uf;
    private String cep;
    private String fone;

    public Endereco() {
    }

    public Endereco(TEnderEmi ender) {
        if (ender != null) {
            this.logradouro = ender.getXLgr();
            this.numero = ender.getNro();
            this.complemento = ender.getXCpl();
            this.bairro = ender.getXBairro();
            this.municipio = ender.getXMun();
            this.uf = ender.getUF() == null ? null : ender.getUF().value();
            this.cep = ender.getCEP();
            this.fone = ender.getFone();
        }
    }

    public Endereco(TEndereco ender) {
        if (ender != null) {
            this.logradouro = ender.getXLgr();
            this.numero = ender.getNro();
            this.complemento = ender.getXCpl();
            this.bairro = ender.getXBairro();
            this.municipio = ender.getXMun();
            this.uf = ender.getUF() == null ? null : ender.getUF().value();
            this.cep = ender.getCEP();
            this.fone = ender.getFone();
        }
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

    public String getFone() {
        return fone;
    }

    public void setFone(String fone) {
        this.fone = fone;
    }
}
