/*
 * Flattens either schema address type, the issuer's TEnderEmi or the recipient's TEndereco, into
 * five strings. Both constructors copy the same fields in the same way.
 */
package com.obdanix.nfce;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEndereco;

/**
 * Endereço do emitente ou do destinatário no DANFE. Sem endereço na nota, os campos ficam nulos.
 */
public class Endereco {

    private String logradouro;
    private String numero;
    private String bairro;
    private String municipio;
    private String uf;

    public Endereco(TEnderEmi ender) {
        // The null guard lets callers pass a note's absent address element straight in.
        if (ender != null) {
            this.logradouro = ender.getXLgr();
            this.numero = ender.getNro();
            this.bairro = ender.getXBairro();
            this.municipio = ender.getXMun();
            // The UF arrives as a schema enum; value() gives its code, such as "SP", and a missing
            // UF stays null instead of throwing.
            this.uf = ender.getUF() == null ? null : ender.getUF().value();
        }
    }

    public Endereco(TEndereco ender) {
        if (ender != null) {
            this.logradouro = ender.getXLgr();
            this.numero = ender.getNro();
            this.bairro = ender.getXBairro();
            this.municipio = ender.getXMun();
            // Same UF guard as in the issuer constructor, applied to the recipient's address type.
            this.uf = ender.getUF() == null ? null : ender.getUF().value();
        }
    }

    public String getLogradouro() {
        return logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public String getBairro() {
        return bairro;
    }

    public String getMunicipio() {
        return municipio;
    }

    public String getUf() {
        return uf;
    }
}
