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

    public Identificacao() {
    }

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

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(String dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public String getInformacoesFisco() {
        return informacoesFisco;
    }

    public void setInformacoesFisco(String informacoesFisco) {
        this.informacoesFisco = informacoesFisco;
    }

    public String getInformacoesComplementares() {
        return informacoesComplementares;
    }

    public void setInformacoesComplementares(String informacoesComplementares) {
        this.informacoesComplementares = informacoesComplementares;
    }

    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setChaveAcesso(String chaveAcesso) {
        this.chaveAcesso = chaveAcesso;
    }

    public String getDataAutorizacao() {
        return dataAutorizacao;
    }

    public void setDataAutorizacao(String dataAutorizacao) {
        this.dataAutorizacao = dataAutorizacao;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public String getUrlConsulta() {
        return urlConsulta;
    }

    public void setUrlConsulta(String urlConsulta) {
        this.urlConsulta = urlConsulta;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
