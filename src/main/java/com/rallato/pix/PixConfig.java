package com.rallato.pix;

/**
 * PIX receiving settings kept as JSON in empresa.json_shipay and read by Gson: the receiver's
 * key, name and city printed in the QR code, whether it is enabled, and the bank account
 * (conta_corrente id) the received amounts are entered in.
 */
public class PixConfig {

    private Boolean habilitado;
    private String chave;
    private String nome;
    private String cidade;
    private Integer idConta;

    /**
     * A missing flag counts as disabled.
     */
    public Boolean getHabilitado() {
        return habilitado != null && habilitado;
    }

    public String getChave() {
        return chave;
    }

    public String getNome() {
        return nome;
    }

    public String getCidade() {
        return cidade;
    }

    public Integer getIdConta() {
        return idConta;
    }
}
