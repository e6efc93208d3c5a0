package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;

/**
 * Consumidor identificado na NFC-e: CPF ou CNPJ, nome e endereço.
 */
public class Destinatario {

    private String documento;
    private String nome;
    private Endereco endereco;

    public Destinatario() {
    }

    public Destinatario(TNFe.InfNFe.Dest dest, Endereco endereco) {
        this.documento = dest.getCNPJ() != null ? dest.getCNPJ() : dest.getCPF();
        this.nome = dest.getXNome();
        this.endereco = endereco;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }
}
