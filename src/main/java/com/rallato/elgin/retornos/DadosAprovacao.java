package com.rallato.elgin.retornos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Data of an approved Elgin TEF transaction, read by Gson from the "tef" object of the reply,
 * so the field names are the reply's keys. dataHoraTransacao comes as "dd/MM/yyyy HH:mm:ss".
 */
public class DadosAprovacao {

    private String comprovanteDiferenciadoPortador;
    private String comprovanteDiferenciadoLoja;
    private String nomeProvedor;
    private String nomeBandeira;
    private String nomeProduto;
    private String tipoCartao;
    private String nsuTerminal;
    private String codigoAutorizacao;
    private String panMascarado;
    private String uniqueID;
    private String dataHoraTransacao;

    public DadosAprovacao() {
    }

    /**
     * With desenvolvimento true, builds the approval of a development payment made without a
     * terminal: it is marked as such in every name and receipt, and takes the current time and a
     * fresh identifier, so each one is recorded as a distinct transaction.
     */
    public DadosAprovacao(boolean desenvolvimento) {
        if (desenvolvimento) {
            Date agora = new Date();
            this.nomeProvedor = "DESENVOLVIMENTO";
            this.nomeBandeira = "DESENVOLVIMENTO";
            this.nomeProduto = "DESENVOLVIMENTO";
            this.tipoCartao = "Debito";
            this.nsuTerminal = String.valueOf(agora.getTime());
            this.codigoAutorizacao = this.nsuTerminal;
            this.uniqueID = UUID.randomUUID().toString();
            this.dataHoraTransacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(agora);
            this.comprovanteDiferenciadoPortador = "PAGAMENTO DE DESENVOLVIMENTO - SEM TEF\n" + this.dataHoraTransacao;
            this.comprovanteDiferenciadoLoja = this.comprovanteDiferenciadoPortador;
        }
    }

    public String getComprovanteDiferenciadoPortador() {
        return comprovanteDiferenciadoPortador;
    }

    public String getComprovanteDiferenciadoLoja() {
        return comprovanteDiferenciadoLoja;
    }

    public String getNomeProvedor() {
        return nomeProvedor;
    }

    public String getNomeBandeira() {
        return nomeBandeira;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public String getTipoCartao() {
        return tipoCartao;
    }

    public String getNsuTerminal() {
        return nsuTerminal;
    }

    public String getCodigoAutorizacao() {
        return codigoAutorizacao;
    }

    public String getPanMascarado() {
        return panMascarado;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getDataHoraTransacao() {
        return dataHoraTransacao;
    }
}
