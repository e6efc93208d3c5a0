/*
 * Copies the issuer's identification and address from the schema's issuer element into a holder
 * with no setters, so the values are fixed once built.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;

/**
 * Emitente da NFC-e no DANFE.
 */
public class Emitente {

    private String cnpj;
    private String razaoSocial;
    private String ie;
    private Endereco endereco;

    public Emitente(TNFe.InfNFe.Emit emit, Endereco endereco) {
        // When the issuer has no CNPJ this falls back to the CPF, so getCnpj may return a CPF.
        this.cnpj = emit.getCNPJ() != null ? emit.getCNPJ() : emit.getCPF();
        this.razaoSocial = emit.getXNome();
        this.ie = emit.getIE();
        this.endereco = endereco;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getIe() {
        return ie;
    }

    public Endereco getEndereco() {
        return endereco;
    }
}
