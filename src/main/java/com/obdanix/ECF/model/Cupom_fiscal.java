/*
 * Fiscal receipt record, built either empty for field-by-field filling or from a Cupom read off
 * the printer. The copying constructor takes the counters and totals as they are and turns the
 * date and time texts into Date values through converte. It copies consumer data only when a
 * consumer is present and wraps each printer item in a new Cupom_item. The items live in
 * itensCupom, which is marked @NoGenerateSQL like the tax totals list in Reducao_z.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.Pojo.Cupom;
import com.obdanix.ECF.Pojo.ItemCupom;
import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fiscal receipt printed by the fiscal printer, with its counters (COO, CCF), totals and consumer;
 * its items are Cupom_item rows (id_cupom).
 */
public class Cupom_fiscal {

    /**
     * The copying constructor never sets this key or situacao, so both stay null until assigned.
     */
    private Integer id_cupom_fiscal;
    private Integer id_empresa;
    private Integer id_identificacao_ecf;
    private Integer id_usuario;
    private Integer id_cliente;
    private Integer id_pedido;
    private String numecf;
    private String codloja;
    private String codoperadorcaixa;
    private String ccf;
    private String coo;
    private Date data;
    private Date hora;
    private String cgccpf;
    private String nome;
    private String endereco;
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private BigDecimal subtotal;
    private BigDecimal totalpago;
    private BigDecimal troco;
    private BigDecimal valorimpfed;
    private BigDecimal valorimpest;
    private Boolean cancelado;
    private String situacao;
    @NoGenerateSQL
    private List<Cupom_item> itensCupom = new ArrayList<>();

    /**
     * Leaves every field null and the item list empty; getCancelado still reads as false.
     */
    public Cupom_fiscal() {
    }

    /**
     * Copies the receipt read from the printer; its date (dd/MM/yy) and time (HH:mm:ss) texts
     * become dates, and its items become Cupom_item records.
     */
    public Cupom_fiscal(Cupom cupom) {
        this.id_empresa = cupom.getId_empresa();
        this.id_identificacao_ecf = cupom.getId_identificacao_ecf();
        this.id_usuario = cupom.getId_usuario();
        this.id_cliente = cupom.getId_cliente();
        this.id_pedido = cupom.getIdPedido();
        this.numecf = cupom.getNumECF();
        this.codloja = cupom.getCodLoja();
        this.codoperadorcaixa = cupom.getCodOperadorCaixa();
        this.ccf = cupom.getCcf();
        this.coo = cupom.getCoo();
        // If the printer text is missing, blank or not in dd/MM/yy form, data becomes null instead
        // of the constructor failing. A two-digit year is placed by SimpleDateFormat within the
        // century window around the present.
        this.data = converte(cupom.getData(), "dd/MM/yy");
        // Parsing only a time with HH:mm:ss gives a Date on the epoch base day at that hour, so
        // only the time-of-day part of hora carries information.
        this.hora = converte(cupom.getHora(), "HH:mm:ss");
        this.desconto = cupom.getDesconto();
        this.acrescimo = cupom.getAcrescimo();
        this.subtotal = cupom.getSubTotal();
        this.totalpago = cupom.getTotalPago();
        this.troco = cupom.getTroco();
        this.valorimpfed = cupom.getValorImpFed();
        this.valorimpest = cupom.getValorImpEst();
        // The printer's boolean is boxed into the Boolean field here.
        this.cancelado = cupom.isCancelado();
        // Without a consumer, cgccpf, nome and endereco all stay null. With one, its three values
        // are copied as they are, with no formatting.
        if (cupom.getConsumidor() != null) {
            this.cgccpf = cupom.getConsumidor().getCpf();
            this.nome = cupom.getConsumidor().getNome();
            this.endereco = cupom.getConsumidor().getEndereco();
        }
        // Items are copied in the printer's order, one Cupom_item per ItemCupom, so the receipt
        // keeps the same item count and sequence.
        for (ItemCupom item : cupom.getItens()) {
            this.itensCupom.add(new Cupom_item(item));
        }
    }

    /**
     * Turns printer text into a Date, returning null for null, blank or unparseable text instead
     * of throwing. A new SimpleDateFormat is built on each call, so no formatter instance is
     * shared between calls.
     */
    private static Date converte(String texto, String formato) {
        // The text is checked after trimming, so input of only spaces counts as empty and yields
        // null.
        if (texto == null || texto.trim().isEmpty()) {
            return null;
        }
        try {
            // Surrounding spaces are removed before parsing. SimpleDateFormat.parse reads from the
            // start of the text and can ignore characters left after a full match.
            return new SimpleDateFormat(formato).parse(texto.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public Boolean getCancelado() {
        // A null flag reads as false, so a receipt whose cancellation state was never set counts
        // as not cancelled.
        return cancelado == null ? false : cancelado;
    }

    public Integer getId_cupom_fiscal() {
        return id_cupom_fiscal;
    }

    public void setId_cupom_fiscal(Integer id_cupom_fiscal) {
        this.id_cupom_fiscal = id_cupom_fiscal;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_identificacao_ecf() {
        return id_identificacao_ecf;
    }

    public void setId_identificacao_ecf(Integer id_identificacao_ecf) {
        this.id_identificacao_ecf = id_identificacao_ecf;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public String getNumecf() {
        return numecf;
    }

    public void setNumecf(String numecf) {
        this.numecf = numecf;
    }

    public String getCodloja() {
        return codloja;
    }

    public void setCodloja(String codloja) {
        this.codloja = codloja;
    }

    public String getCodoperadorcaixa() {
        return codoperadorcaixa;
    }

    public void setCodoperadorcaixa(String codoperadorcaixa) {
        this.codoperadorcaixa = codoperadorcaixa;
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

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public String getCgccpf() {
        return cgccpf;
    }

    public void setCgccpf(String cgccpf) {
        this.cgccpf = cgccpf;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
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

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getTotalpago() {
        return totalpago;
    }

    public void setTotalpago(BigDecimal totalpago) {
        this.totalpago = totalpago;
    }

    public BigDecimal getTroco() {
        return troco;
    }

    public void setTroco(BigDecimal troco) {
        this.troco = troco;
    }

    public BigDecimal getValorimpfed() {
        return valorimpfed;
    }

    public void setValorimpfed(BigDecimal valorimpfed) {
        this.valorimpfed = valorimpfed;
    }

    public BigDecimal getValorimpest() {
        return valorimpest;
    }

    public void setValorimpest(BigDecimal valorimpest) {
        this.valorimpest = valorimpest;
    }

    public void setCancelado(Boolean cancelado) {
        this.cancelado = cancelado;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public List<Cupom_item> getItensCupom() {
        // Returns the held list itself, so changes made by the caller change this receipt's items.
        return itensCupom;
    }

    public void setItensCupom(List<Cupom_item> itensCupom) {
        // Stores the given reference, which may be null, replacing the list the constructor
        // created.
        this.itensCupom = itensCupom;
    }
}
