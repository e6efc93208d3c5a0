/*
 * Copies the buyer's document, name and address from the schema's recipient element into a holder
 * with no setters, so the values are fixed at construction.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;

/**
 * Consumidor identificado na NFC-e: CPF ou CNPJ, nome e endereço.
 */
public class Destinatario {

    private String documento;
    private String nome;
    private Endereco endereco;

    public Destinatario(TNFe.InfNFe.Dest dest, Endereco endereco) {
        // The CNPJ wins when present; otherwise the CPF is taken as it is.
        this.documento = dest.getCNPJ() != null ? dest.getCNPJ() : dest.getCPF();
        this.nome = dest.getXNome();
        this.endereco = endereco;
    }

    public String getDocumento() {
        return documento;
    }

    public String getNome() {
        return nome;
    }
}
