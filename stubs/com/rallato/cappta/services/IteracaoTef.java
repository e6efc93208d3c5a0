package com.rallato.cappta.services;

import java.util.Date;

/**
 * Stand-in for one iteration of the Cappta client (a Windows component): what
 * iterarOperacaoTef answers while an operation runs. tipoIteracao tells which of the fields
 * are filled: an approved or refused operation, a message to show, or a pending transaction.
 * Only the members that Cappta reads are here.
 */
public class IteracaoTef {

    public static final int OPERACAO_APROVADA = 1;
    public static final int OPERACAO_RECUSADA = 2;
    public static final int MENSAGEM = 4;
    public static final int TRANSACAO_PENDENTE = 6;

    private int tipoIteracao;
    private String mensagem;
    private String motivo;
    private Integer codigoMotivo;
    private String cupomCliente;
    private String cupomLojista;
    private String cupomReduzido;
    private String nomeAdquirente;
    private String nomeBandeiraCartao;
    private Integer codigoBandeiraCartao;
    private String nsuAdquirente;
    private Integer nsuTef;
    private String codigoAutorizacaoAdquirente;
    private String numeroCartao;
    private String numeroControle;
    private Date dataHoraAutorizacao;

    public IteracaoTef(int tipoIteracao) {
        this.tipoIteracao = tipoIteracao;
    }

    public int getTipoIteracao() { return tipoIteracao; }
    public String getMensagem() { return mensagem; }
    public void setMensagem(String mensagem) { this.mensagem = mensagem; }
    public String getMotivo() { return motivo; }
    public void setMotivo(String motivo) { this.motivo = motivo; }
    public Integer getCodigoMotivo() { return codigoMotivo; }
    public void setCodigoMotivo(Integer codigoMotivo) { this.codigoMotivo = codigoMotivo; }
    public String getCupomCliente() { return cupomCliente; }
    public void setCupomCliente(String cupomCliente) { this.cupomCliente = cupomCliente; }
    public String getCupomLojista() { return cupomLojista; }
    public void setCupomLojista(String cupomLojista) { this.cupomLojista = cupomLojista; }
    public String getCupomReduzido() { return cupomReduzido; }
    public String getNomeAdquirente() { return nomeAdquirente; }
    public void setNomeAdquirente(String nomeAdquirente) { this.nomeAdquirente = nomeAdquirente; }
    public String getNomeBandeiraCartao() { return nomeBandeiraCartao; }
    public void setNomeBandeiraCartao(String nomeBandeiraCartao) { this.nomeBandeiraCartao = nomeBandeiraCartao; }
    public Integer getCodigoBandeiraCartao() { return codigoBandeiraCartao; }
    public void setCodigoBandeiraCartao(Integer codigoBandeiraCartao) { this.codigoBandeiraCartao = codigoBandeiraCartao; }
    public String getNsuAdquirente() { return nsuAdquirente; }
    public void setNsuAdquirente(String nsuAdquirente) { this.nsuAdquirente = nsuAdquirente; }
    public Integer getNsuTef() { return nsuTef; }
    public void setNsuTef(Integer nsuTef) { this.nsuTef = nsuTef; }
    public String getCodigoAutorizacaoAdquirente() { return codigoAutorizacaoAdquirente; }
    public void setCodigoAutorizacaoAdquirente(String codigoAutorizacaoAdquirente) { this.codigoAutorizacaoAdquirente = codigoAutorizacaoAdquirente; }
    public String getNumeroCartao() { return numeroCartao; }
    public String getNumeroControle() { return numeroControle; }
    public void setNumeroControle(String numeroControle) { this.numeroControle = numeroControle; }
    public Date getDataHoraAutorizacao() { return dataHoraAutorizacao; }
    public void setDataHoraAutorizacao(Date dataHoraAutorizacao) { this.dataHoraAutorizacao = dataHoraAutorizacao; }
}
