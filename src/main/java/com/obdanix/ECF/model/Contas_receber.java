/*
 * Mutable record for one receivable entry. It holds foreign-key ids, four dates, money amounts and
 * status text, each reached through a plain getter and setter pair. No method checks or derives
 * anything: setters store the value given, including null, and getters hand back that same
 * reference. Every id and count is a boxed Integer and parcelado is a Boolean, so any of them can
 * be null until set and must be checked before unboxing. Callers fill the object field by field,
 * and nothing here enforces which fields belong together.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Contas_receber {

    /**
     * Own key of the entry. No constructor is declared and the default one sets nothing, so this
     * stays null on a new instance until setId_contas_receber is called.
     */
    private Integer id_contas_receber;
    private Integer id_cliente;
    private Integer id_empresa;
    private Integer id_nota_saida;
    private Integer id_usuario;
    private Integer id_plano_contas;
    private Integer id_administradora_tipo;
    private Integer id_requisicao;
    /**
     * The four dates are java.util.Date objects held by reference. Each setter stores the caller's
     * object without copying, so a later change to that Date shows up here too.
     */
    private Date dt_documento;
    private Date dt_lancamento;
    private Date dt_recebimento;
    private Date dt_vencimento;
    /**
     * No amount is rounded or rescaled by this class, so the scale the caller passes is kept. For
     * example, 10.5 and 10.50 stay distinct under BigDecimal.equals although compareTo treats them
     * as equal.
     */
    private BigDecimal valor;
    private BigDecimal valor_recebido;
    private BigDecimal desconto;
    private BigDecimal multa;
    private BigDecimal juros;
    private String num_docto;
    /**
     * Installment number and total are independent fields; nothing checks that parcela lies
     * between 1 and total_parcelas, or that either is positive.
     */
    private Integer parcela;
    private Integer total_parcelas;
    private String observacao;
    /**
     * situacao and tipo are free text, and no set of allowed values is enforced here.
     */
    private String situacao;
    private Integer id_prazo_quitacao;
    /**
     * Refers to another receivable only by its id number; this class never resolves or checks that
     * id.
     */
    private Integer id_contas_receber_original;
    /**
     * id_conta_corrente, id_banco, id_cheque and id_cartao are separate optional links, and
     * nothing here requires exactly one of them to be set.
     */
    private Integer id_conta_corrente;
    private Integer id_banco;
    private Integer id_cheque;
    private Integer id_cartao;
    private String tipo;
    private String lote;
    /**
     * Boxed Boolean with no default, so getParcelado returns null until set. Writing if
     * (getParcelado()) on such an instance throws NullPointerException during unboxing.
     */
    private Boolean parcelado;
    private Integer id_conta;
    private Integer id_administradora_bandeira;    
    private Integer id_pedido;

    /**
     * Concatenates the fields from id_contas_receber through parcelado in declaration order into
     * one line. Null fields print as the text null, and the dates use Date.toString.
     */
    @Override
    public String toString() {
        return "Contas_receber{" + "id_contas_receber=" + id_contas_receber + ", id_cliente=" + id_cliente + ", id_empresa=" + id_empresa + ", id_nota_saida=" + id_nota_saida + ", id_usuario=" + id_usuario + ", id_plano_contas=" + id_plano_contas + ", id_administradora_tipo=" + id_administradora_tipo + ", id_requisicao=" + id_requisicao + ", dt_documento=" + dt_documento + ", dt_lancamento=" + dt_lancamento + ", dt_recebimento=" + dt_recebimento + ", dt_vencimento=" + dt_vencimento + ", valor=" + valor + ", valor_recebido=" + valor_recebido + ", desconto=" + desconto + ", multa=" + multa + ", juros=" + juros + ", num_docto=" + num_docto + ", parcela=" + parcela + ", total_parcelas=" + total_parcelas + ", observacao=" + observacao + ", situacao=" + situacao + ", id_prazo_quitacao=" + id_prazo_quitacao + ", id_contas_receber_original=" + id_contas_receber_original + ", id_conta_corrente=" + id_conta_corrente + ", id_banco=" + id_banco + ", id_cheque=" + id_cheque + ", id_cartao=" + id_cartao + ", tipo=" + tipo + ", lote=" + lote + ", parcelado=" + parcelado + '}';
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_requisicao() {
        return id_requisicao;
    }

    public void setId_requisicao(Integer id_requisicao) {
        this.id_requisicao = id_requisicao;
    }

    public Date getDt_documento() {
        return dt_documento;
    }

    public void setDt_documento(Date dt_documento) {
        this.dt_documento = dt_documento;
    }

    public Date getDt_lancamento() {
        return dt_lancamento;
    }

    public void setDt_lancamento(Date dt_lancamento) {
        this.dt_lancamento = dt_lancamento;
    }

    public Date getDt_recebimento() {
        return dt_recebimento;
    }

    public void setDt_recebimento(Date dt_recebimento) {
        this.dt_recebimento = dt_recebimento;
    }

    public Date getDt_vencimento() {
        return dt_vencimento;
    }

    public void setDt_vencimento(Date dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public BigDecimal getMulta() {
        return multa;
    }

    public void setMulta(BigDecimal multa) {
        this.multa = multa;
    }

    public BigDecimal getJuros() {
        return juros;
    }

    public void setJuros(BigDecimal juros) {
        this.juros = juros;
    }

    public String getNum_docto() {
        return num_docto;
    }

    public void setNum_docto(String num_docto) {
        this.num_docto = num_docto;
    }

    public Integer getParcela() {
        return parcela;
    }

    public void setParcela(Integer parcela) {
        this.parcela = parcela;
    }

    public Integer getTotal_parcelas() {
        return total_parcelas;
    }

    public void setTotal_parcelas(Integer total_parcelas) {
        this.total_parcelas = total_parcelas;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public Integer getId_prazo_quitacao() {
        return id_prazo_quitacao;
    }

    public void setId_prazo_quitacao(Integer id_prazo_quitacao) {
        this.id_prazo_quitacao = id_prazo_quitacao;
    }

    public Integer getId_contas_receber_original() {
        return id_contas_receber_original;
    }

    public void setId_contas_receber_original(Integer id_contas_receber_original) {
        this.id_contas_receber_original = id_contas_receber_original;
    }

    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    public Integer getId_banco() {
        return id_banco;
    }

    public void setId_banco(Integer id_banco) {
        this.id_banco = id_banco;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
    }

    public Integer getId_cartao() {
        return id_cartao;
    }

    public void setId_cartao(Integer id_cartao) {
        this.id_cartao = id_cartao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public Boolean getParcelado() {
        return parcelado;
    }

    public void setParcelado(Boolean parcelado) {
        this.parcelado = parcelado;
    }

    public Integer getId_conta() {
        return id_conta;
    }

    public void setId_conta(Integer id_conta) {
        this.id_conta = id_conta;
    }

    public Integer getId_administradora_bandeira() {
        return id_administradora_bandeira;
    }

    public void setId_administradora_bandeira(Integer id_administradora_bandeira) {
        this.id_administradora_bandeira = id_administradora_bandeira;
    }    

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }
    
}
