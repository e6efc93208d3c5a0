/*
 * Holds the identification data of one NFC-e that the printed receipt shows, as strings set once
 * through the constructor. The class offers no way to change a value after construction.
 */
package com.obdanix.nfce;

/**
 * Identificação da NFC-e no DANFE: número, série, emissão, informações adicionais, chave, dados
 * da autorização (vazios em contingência), URL de consulta e QR Code.
 */
public class Identificacao {

    private String numero;
    private String serie;
    private String dataEmissao;
    private String informacoesFisco;
    private String informacoesComplementares;
    private String chaveAcesso;
    private String dataAutorizacao;
    private String protocolo;
    private String urlConsulta;
    private String qrCode;

    /**
     * The ten parameters are all strings taken by position, so swapping two of them (for example
     * dataEmissao and dataAutorizacao) still compiles. Each value is stored as given, with no null
     * or format check.
     */
    public Identificacao(String numero, String serie, String dataEmissao, String informacoesFisco, String informacoesComplementares, String chaveAcesso, String dataAutorizacao, String protocolo, String urlConsulta, String qrCode) {
        this.numero = numero;
        this.serie = serie;
        this.dataEmissao = dataEmissao;
        this.informacoesFisco = informacoesFisco;
        this.informacoesComplementares = informacoesComplementares;
        this.chaveAcesso = chaveAcesso;
        this.dataAutorizacao = dataAutorizacao;
        this.protocolo = protocolo;
        this.urlConsulta = urlConsulta;
        this.qrCode = qrCode;
    }

    public String getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public String getInformacoesComplementares() {
        return informacoesComplementares;
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public String getDataAutorizacao() {
        return dataAutorizacao;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public String getUrlConsulta() {
        return urlConsulta;
    }
}
