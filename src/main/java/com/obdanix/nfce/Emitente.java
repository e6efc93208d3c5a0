package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;

/**
 * Emitente da NFC-e no DANFE.
 */
public class Emitente {

    private String cnpj;
    private String razaoSocial;
    private String nomeFantasia;
    private String ie;
    private Endereco endereco;

    public Emitente() {
    }

    public Emitente(TNFe.InfNFe.Emit emit, Endereco endereco) {
        this.cnpj = emit.getCNPJ() != null ? emit.getCNPJ() : emit.getCPF();
        this.razaoSocial = emit.getXNome();
        this.nomeFantasia = emit.getXFant();
        this.ie = emit.getIE();
        this.endereco = endereco;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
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

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }
}
