/*
 * Mutable data holder for one payment's results: a no-argument constructor plus a getter and
 * setter per field, with no validation, copying or derived values. Every text field starts null
 * and id starts 0 until set.
 */
package com.rallato.tef.paygo;

public class PagamentoExterno {

    /**
     * Primitive int, so an unset id reads as 0, never null.
     */
    private int id;
    private String nsuTid;
    private String autorizacao;
    private String adquirente;
    private String codigoRespostaAdquirente;
    private String mensagemRespostaAdquirente;
    /**
     * Kept as text; no date format is parsed or enforced.
     */
    private String dataAdquirente;
    private String respostaAdquirente;
    /**
     * The three receipt texts are stored separately and exactly as passed in.
     */
    private String comprovanteAdquirente;
    private String comprovanteEstabelecimento;
    private String comprovanteCliente;
    private String bandeira;
    private String nomeTitularCartao;

    /**
     * The public no-argument constructor lets reflective code create instances, as
     * DataServiceFactory.createForClass does for entity classes.
     */
    public PagamentoExterno() {
    }

    public int getId() {
        return id;
    }

    /**
     * Setters accept any value, null included, with no trimming or checks.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNsuTid() {
        return nsuTid;
    }

    public void setNsuTid(String nsuTid) {
        this.nsuTid = nsuTid;
    }

    public String getAutorizacao() {
        return autorizacao;
    }

    public void setAutorizacao(String autorizacao) {
        this.autorizacao = autorizacao;
    }

    public String getCodigoRespostaAdquirente() {
        return codigoRespostaAdquirente;
    }

    public void setCodigoRespostaAdquirente(String codigoRespostaAdquirente) {
        this.codigoRespostaAdquirente = codigoRespostaAdquirente;
    }

    public String getAdquirente() {
        return adquirente;
    }

    public void setAdquirente(String adquirente) {
        this.adquirente = adquirente;
    }

    public String getMensagemRespostaAdquirente() {
        return mensagemRespostaAdquirente;
    }

    public void setMensagemRespostaAdquirente(String mensagemRespostaAdquirente) {
        this.mensagemRespostaAdquirente = mensagemRespostaAdquirente;
    }

    public String getDataAdquirente() {
        return dataAdquirente;
    }

    public void setDataAdquirente(String dataAdquirente) {
        this.dataAdquirente = dataAdquirente;
    }

    public String getRespostaAdquirente() {
        return respostaAdquirente;
    }

    public void setRespostaAdquirente(String respostaAdquirente) {
        this.respostaAdquirente = respostaAdquirente;
    }

    public String getComprovanteAdquirente() {
        return comprovanteAdquirente;
    }

    public void setComprovanteAdquirente(String comprovanteAdquirente) {
        this.comprovanteAdquirente = comprovanteAdquirente;
    }

    public String getComprovanteEstabelecimento() {
        return comprovanteEstabelecimento;
    }

    public void setComprovanteEstabelecimento(String comprovanteEstabelecimento) {
        this.comprovanteEstabelecimento = comprovanteEstabelecimento;
    }

    public String getComprovanteCliente() {
        return comprovanteCliente;
    }

    public void setComprovanteCliente(String comprovanteCliente) {
        this.comprovanteCliente = comprovanteCliente;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getNomeTitularCartao() {
        return nomeTitularCartao;
    }

    public void setNomeTitularCartao(String nomeTitularCartao) {
        this.nomeTitularCartao = nomeTitularCartao;
    }
}
