/*
 * Carries everything the NFC-e receipt report prints, as a mutable bean with no logic of its own.
 * The identification, parties, item and payment lists and the totals are filled through setters
 * and read back through getters.
 */
package com.obdanix.nfce;

import java.math.BigDecimal;
import java.util.List;

/**
 * Dados do DANFE NFC-e impresso pelo relatório DANFE_NFCEM, montados da nota autorizada (ou em
 * contingência) por NFCEUtil.converteTNFEtoNFCE.
 */
public class Nfce {

    private Identificacao identificacao;
    private Emitente emitente;
    private Destinatario destinatario;
    private List<Item> itens;
    private List<Pagamento> pagamentos;
    /**
     * Discount and surcharge start at zero, so a note without either still yields a number rather
     * than null. The other totals and the lists stay null until they are set.
     */
    private BigDecimal desconto = BigDecimal.ZERO;
    private BigDecimal acrescimo = BigDecimal.ZERO;
    /**
     * Not derived here from the items, discount or surcharge; it holds whatever the caller sets.
     */
    private BigDecimal valorTotal;
    private BigDecimal valorTributos;
    /**
     * This QR code text is separate from the one given to Identificacao, and this class does not
     * keep the two in step.
     */
    private String qrCode;

    public Nfce() {
    }

    public Identificacao getIdentificacao() {
        return identificacao;
    }

    public void setIdentificacao(Identificacao identificacao) {
        this.identificacao = identificacao;
    }

    public Emitente getEmitente() {
        return emitente;
    }

    public void setEmitente(Emitente emitente) {
        this.emitente = emitente;
    }

    public Destinatario getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(Destinatario destinatario) {
        this.destinatario = destinatario;
    }

    public List<Item> getItens() {
        return itens;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show in this
     * object.
     */
    public void setItens(List<Item> itens) {
        this.itens = itens;
    }

    public List<Pagamento> getPagamentos() {
        return pagamentos;
    }

    public void setPagamentos(List<Pagamento> pagamentos) {
        this.pagamentos = pagamentos;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getAcrescimo() {
        return acrescimo;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    public BigDecimal getValorTributos() {
        return valorTributos;
    }

    public void setValorTributos(BigDecimal valorTributos) {
        this.valorTributos = valorTributos;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
