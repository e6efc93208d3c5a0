/*
 * Holds one approved card-payment transaction: its receipts, processor and card-brand names, NSUs,
 * authorization and control numbers, authorization date, cancellation state, and ids linking it to
 * a company, an order and a card administrator. Two constructors fill it from two different
 * approval-return types, and each maps that source's getters onto the same fields. Neither
 * constructor sets the linking ids, valor, cnpj_operadora or data_cancelamento, so callers must
 * fill these through the setters or the public fields. clone() gives a shallow copy that shares
 * the Date and BigDecimal objects with the original.
 */
package com.obdanix.ECF.model;

import com.rallato.cappta.RetornoAprovado;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.retornos.DadosAprovacao;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every field is public and also has a getter and setter, so direct field writes and setter calls
 * change the same storage. No setter checks or converts its argument.
 */
public class Transacao_tef implements Cloneable {

    public Integer getId_transacao_tef() {
        return id_transacao_tef;
    }

    public void setId_transacao_tef(Integer id_transacao_tef) {
        this.id_transacao_tef = id_transacao_tef;
    }

    public String getComprovante_completo() {
        return comprovante_completo;
    }

    public void setComprovante_completo(String comprovante_completo) {
        this.comprovante_completo = comprovante_completo;
    }

    public String getComprovante_reduzido() {
        return comprovante_reduzido;
    }

    public void setComprovante_reduzido(String comprovante_reduzido) {
        this.comprovante_reduzido = comprovante_reduzido;
    }

    public String getComprovante_loja() {
        return comprovante_loja;
    }

    public void setComprovante_loja(String comprovante_loja) {
        this.comprovante_loja = comprovante_loja;
    }

    public String getAdiquirente() {
        return adiquirente;
    }

    public void setAdiquirente(String adiquirente) {
        this.adiquirente = adiquirente;
    }

    public String getBandeira() {
        return bandeira;
    }

    public void setBandeira(String bandeira) {
        this.bandeira = bandeira;
    }

    public String getNsu_tef() {
        return nsu_tef;
    }

    public void setNsu_tef(String nsu_tef) {
        this.nsu_tef = nsu_tef;
    }

    public String getNsu_tef_tef() {
        return nsu_tef_tef;
    }

    public void setNsu_tef_tef(String nsu_tef_tef) {
        this.nsu_tef_tef = nsu_tef_tef;
    }

    public String getCnpj_operadora() {
        return cnpj_operadora;
    }

    public void setCnpj_operadora(String cnpj_operadora) {
        this.cnpj_operadora = cnpj_operadora;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getNumero_autorizacao() {
        return numero_autorizacao;
    }

    public void setNumero_autorizacao(String numero_autorizacao) {
        this.numero_autorizacao = numero_autorizacao;
    }

    public String getNumero_cartao() {
        return numero_cartao;
    }

    public void setNumero_cartao(String numero_cartao) {
        this.numero_cartao = numero_cartao;
    }

    public String getNumero_controle() {
        return numero_controle;
    }

    public void setNumero_controle(String numero_controle) {
        this.numero_controle = numero_controle;
    }

    public Date getData_autorizacao() {
        return data_autorizacao;
    }

    public void setData_autorizacao(Date data_autorizacao) {
        this.data_autorizacao = data_autorizacao;
    }

    public Integer getId_bandeira_cartao() {
        return id_bandeira_cartao;
    }

    public void setId_bandeira_cartao(Integer id_bandeira_cartao) {
        this.id_bandeira_cartao = id_bandeira_cartao;
    }

    public Date getData_cancelamento() {
        return data_cancelamento;
    }

    public void setData_cancelamento(Date data_cancelamento) {
        this.data_cancelamento = data_cancelamento;
    }

    public Boolean getCancelado() {
        return cancelado;
    }

    public void setCancelado(Boolean cancelado) {
        this.cancelado = cancelado;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_administradora_bandeira() {
        return id_administradora_bandeira;
    }

    public void setId_administradora_bandeira(Integer id_administradora_bandeira) {
        this.id_administradora_bandeira = id_administradora_bandeira;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    /**
     * Leaves every field null, cancelado included, so code that unboxes getCancelado() must set it
     * first.
     */
    public Transacao_tef() {

    }

    /**
     * Copies one approval return field by field and marks the transaction as not cancelled. tipo
     * is not assigned here and stays null, unlike the DadosAprovacao-based constructor.
     */
    public Transacao_tef(RetornoAprovado rep) {
        this.comprovante_completo = rep.getComprovanteClienteCompleto();
        this.comprovante_reduzido = rep.getComprovanteReduzido();
        this.comprovante_loja = rep.getComprovanteLojaCompleto();
        this.adiquirente = rep.getAdiquirente();
        this.bandeira = rep.getBandeira();
        this.nsu_tef = rep.getNsu();
        // toString() is called on getNsuTEF(), so this constructor throws NullPointerException
        // when that value is null. The other NSU is copied as returned.
        this.nsu_tef_tef = rep.getNsuTEF().toString();
        this.numero_autorizacao = rep.getNumAutorizacao();
        this.numero_cartao = rep.getNumeroCartao();
        this.numero_controle = rep.getNumeroControle();
        this.data_autorizacao = rep.getDataAutorizacao();
        this.id_bandeira_cartao = rep.getIdBandeiraCartao();
        this.cancelado = false;
    }
    
    /**
     * Reads every value from the DadosAprovacao inside the return, so getDadosAprovacao() must not
     * be null or the first assignment throws.
     */
    public Transacao_tef(RetornoElgin rep) {
        DadosAprovacao da = rep.getDadosAprovacao();
        // This source has no separate reduced receipt, so the holder's receipt fills both the
        // complete and the reduced slot and the two fields hold the same text.
        this.comprovante_completo = da.getComprovanteDiferenciadoPortador();
        this.comprovante_reduzido = da.getComprovanteDiferenciadoPortador();
        this.comprovante_loja = da.getComprovanteDiferenciadoLoja();
        this.adiquirente = da.getNomeProvedor();
        this.bandeira = da.getNomeBandeira();
        // The terminal NSU goes into both NSU fields, so here nsu_tef and nsu_tef_tef always
        // match.
        this.nsu_tef = da.getNsuTerminal();
        this.nsu_tef_tef = da.getNsuTerminal();
        this.numero_autorizacao = da.getCodigoAutorizacao() ;
        this.numero_cartao = da.getPanMascarado();
        this.numero_controle = da.getUniqueID();
        
        try {
        // The date-time text must follow day/month/year hour:minute:second with two-digit parts
        // and a four-digit year. SimpleDateFormat is lenient by default, so out-of-range parts
        // roll over into the next unit instead of failing.
        this.data_autorizacao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(da.getDataHoraTransacao());
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        this.cancelado = false;
        // A null card type is stored as the literal "Pix". Any non-null value, an empty string
        // included, is kept unchanged.
        this.tipo = da.getTipoCartao() == null ? "Pix" : da.getTipoCartao();
    }

    /**
     * Object.clone copies the field references, so the Date fields and valor in the copy are the
     * same objects as in the original. Changing a Date through one copy is seen by the other.
     */
    @Override
    public Transacao_tef clone() throws CloneNotSupportedException {
        try {
            return (Transacao_tef) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() does not throw here. The checked
            // exception is turned into an AssertionError, although the method still declares it,
            // so callers must handle it anyway.
            throw new AssertionError();
        }

    }

    /**
     * Database identity of the transaction. Both constructors leave it null.
     */
    public Integer id_transacao_tef;
    public String comprovante_completo;
    public String comprovante_reduzido;
    public String comprovante_loja;
    public String adiquirente;
    public String bandeira;
    public String nsu_tef;
    public String nsu_tef_tef;
    public String cnpj_operadora;
    public String tipo;
    public String numero_autorizacao;
    public String numero_cartao;
    public String numero_controle;
    public Date data_autorizacao;
    public Integer id_bandeira_cartao;
    public Date data_cancelamento;
    /**
     * Boxed Boolean. Only the two data constructors set it to false.
     */
    public Boolean cancelado;
    public Integer id_empresa;
    public Integer id_pedido;
    public Integer id_bandeira;
    public Integer id_administradora;
    public Integer id_administradora_tipo;
    public Integer id_administradora_bandeira;
    /**
     * Transaction amount as a BigDecimal. Neither constructor sets it, so it stays null until
     * assigned.
     */
    public BigDecimal valor;

}
