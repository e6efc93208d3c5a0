/*
 * Holds one sale record: header identifiers and dates as strings, monetary totals as BigDecimal,
 * the item and payment lists, a Consumidor and several message strings. The no-argument
 * constructor sets zero totals, empty lists, an empty Consumidor and empty strings, while the list
 * constructor sets only the items. Equality and hashing depend on ccf and coo alone, and getItens
 * hands out a filtered copy rather than the stored list.
 */
package com.obdanix.ECF.Pojo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Cupom {

    private int id_empresa;
    private int id_identificacao_ecf;
    private int id_usuario;
    private int id_cliente;
    private String ccf;
    private String coo;
    private String data;
    private String hora;
    private String serie_ecf;
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private BigDecimal subTotal;
    private BigDecimal totalPago;
    private BigDecimal troco;
    private String numECF;
    private String codLoja;
    private String codOperadorCaixa;
    /**
     * These initializers run before either constructor body, so the list constructor still gets an
     * empty pagamentos list, although desconto, totalPago, consumidor and the message strings stay
     * null in that case.
     */
    private List<ItemCupom> itens = new ArrayList<>();
    private List<FormaPagamento> pagamentos = new ArrayList<>();
    private boolean cancelado;
    private Consumidor consumidor;
    private BigDecimal valorImpFed;
    private BigDecimal valorImpEst;
    private String fonte;
    private String versao;
    private String chave;
    private String mensagemConferenciaMesa;
    private String mensagemIBPT;
    private String mensagemParaibaLegal;
    private String mensagemComplementar;
    private String md5;
    private String tipoPedido;
    private Integer idPedido;
    private String senha;

    /**
     * subTotal, troco, md5, ccf, coo and the other strings not assigned below stay null; toString
     * prints "null" for subTotal until setSubTotal is called.
     */
    public Cupom() {
        // Zero built from BigInteger.ZERO has scale 0, so BigDecimal.equals treats it as different
        // from a 0.00 value, while compareTo finds the two equal.
        desconto = new BigDecimal(BigInteger.ZERO);
        acrescimo = new BigDecimal(BigInteger.ZERO);
        totalPago = new BigDecimal(BigInteger.ZERO);
        itens = new ArrayList<>();
        pagamentos = new ArrayList<>();
        consumidor = new Consumidor();
        valorImpFed = new BigDecimal(BigInteger.ZERO);
        valorImpEst = new BigDecimal(BigInteger.ZERO);
        // Message and key strings start empty rather than null, so they can be concatenated or
        // compared right away, until a setter stores null.
        fonte = "";
        versao = "";
        chave = "";
        mensagemConferenciaMesa = "";
        mensagemIBPT = "";
        mensagemParaibaLegal = "";
        mensagemComplementar = "";
    }

    /**
     * Prints only subTotal, desconto, acrescimo and totalPago, one per line; after the no-argument
     * constructor and setSubTotal(10.00) it gives "SUBTOTAL: 10.00\nDESCONTOS: 0\nACRESCIMOS:
     * 0\nRECEBIDOS: 0".
     */
    @Override
    public String toString() {
        return "SUBTOTAL: " + this.subTotal + "\nDESCONTOS: " + this.desconto + "\nACRESCIMOS: " + this.acrescimo + "\nRECEBIDOS: " + this.totalPago;
    }

    /**
     * Stores the given list itself, not a copy, so later changes the caller makes to that list
     * show up in getItens.
     */
    public Cupom(List<ItemCupom> itens) {

        this.itens = itens;
    }

    /**
     * Hashes only ccf and coo, matching equals; with both null the result is 23 * (23 * 3 + 0) + 0
     * = 1587.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 23 * hash + Objects.hashCode(this.ccf);
        hash = 23 * hash + Objects.hashCode(this.coo);
        return hash;
    }

    /**
     * Two cupons are equal when ccf and coo match, with null matching null, whatever their items,
     * totals or payments differ; both objects must be of exactly the same class, since getClass is
     * compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Cupom other = (Cupom) obj;
        if (!Objects.equals(this.ccf, other.ccf)) {
            return false;
        }
        if (!Objects.equals(this.coo, other.coo)) {
            return false;
        }
        return true;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMensagemComplementar() {
        return mensagemComplementar;
    }

    public void setMensagemComplementar(String mensagemComplementar) {
        this.mensagemComplementar = mensagemComplementar;
    }

    public int getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(int id_empresa) {
        this.id_empresa = id_empresa;
    }

    public int getId_identificacao_ecf() {
        return id_identificacao_ecf;
    }

    public void setId_identificacao_ecf(int id_identificacao_ecf) {
        this.id_identificacao_ecf = id_identificacao_ecf;
    }

    public int getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(int id_usuario) {
        this.id_usuario = id_usuario;
    }

    public int getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(int id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getMensagemConferenciaMesa() {
        return mensagemConferenciaMesa;
    }

    public void setMensagemConferenciaMesa(String mensagemConferenciaMesa) {
        this.mensagemConferenciaMesa = mensagemConferenciaMesa;
    }

    public String getMensagemParaibaLegal() {
        return mensagemParaibaLegal;
    }

    public void setMensagemParaibaLegal(String mensagemParaibaLegal) {
        this.mensagemParaibaLegal = mensagemParaibaLegal;
    }

    public String getMensagemIBPT() {
        return mensagemIBPT;
    }

    public String getFonte() {
        return fonte;
    }

    public void setFonte(String fonte) {
        this.fonte = fonte;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public void setMensagemIBPT(String mensagemIBPT) {
        this.mensagemIBPT = mensagemIBPT;
    }

    public String getCcf() {
        return ccf;
    }

    public void setCcf(String ccf) {
        this.ccf = ccf;
    }

    public String getCoo() {
        return coo;
    }

    public void setCoo(String coo) {
        this.coo = coo;
    }

    public String getData() {
        return data;
    }

    public BigDecimal getValorImpFed() {
        return valorImpFed;
    }

    public void setValorImpFed(BigDecimal valorImpFed) {
        this.valorImpFed = valorImpFed;
    }

    public BigDecimal getValorImpEst() {
        return valorImpEst;
    }

    public void setValorImpEst(BigDecimal valorImpEst) {
        this.valorImpEst = valorImpEst;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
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

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public BigDecimal getTotalPago() {
        return totalPago;
    }

    public void setTotalPago(BigDecimal totalPago) {
        this.totalPago = totalPago;
    }

    public BigDecimal getTroco() {
        return troco;
    }

    public void setTroco(BigDecimal troco) {
        this.troco = troco;
    }

    public String getNumECF() {
        return numECF;
    }

    public void setNumECF(String numECF) {
        this.numECF = numECF;
    }

    public String getCodLoja() {
        return codLoja;
    }

    public void setCodLoja(String codLoja) {
        this.codLoja = codLoja;
    }

    public String getCodOperadorCaixa() {
        return codOperadorCaixa;
    }

    public void setCodOperadorCaixa(String codOperadorCaixa) {
        this.codOperadorCaixa = codOperadorCaixa;
    }

    /**
     * Builds a new list holding only items whose preco is above zero, so prices 10.00, 0.00 and
     * -2.00 give a one-item list; adding to or removing from the result does not change the stored
     * list, though the item objects are shared.
     */
    public List<ItemCupom> getItens() {
        return itens.stream().filter(p -> p.getPreco().doubleValue() > 0).collect(Collectors.toList());

    }

    public void setItens(List<ItemCupom> itens) {
        this.itens = itens;
    }

    /**
     * Returns the stored list itself, so changes to it change this cupom; unlike getItens, nothing
     * is filtered.
     */
    public List<FormaPagamento> getPagamentos() {
        return pagamentos;
    }

    public void setPagamentos(List<FormaPagamento> pagamentos) {
        this.pagamentos = pagamentos;
    }

    public boolean isCancelado() {
        return cancelado;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }

    public Consumidor getConsumidor() {
        return consumidor;
    }

    public void setConsumidor(Consumidor consumidor) {
        this.consumidor = consumidor;
    }

    public String getSerie_ecf() {
        return serie_ecf;
    }

    public void setSerie_ecf(String serie_ecf) {
        this.serie_ecf = serie_ecf;
    }

    public String getTipoPedido() {
        return tipoPedido;
    }

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    public Integer getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(Integer idPedido) {
        this.idPedido = idPedido;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

}
