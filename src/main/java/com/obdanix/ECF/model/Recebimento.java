/*
 * Stores seventeen nullable fields behind getter and setter pairs that keep each value exactly as
 * passed. No field is checked against or derived from another. Most fields are Integer ids that
 * point at other records only by number. toString prints fifteen of the fields: it omits estornado
 * and id_movimento_cartao.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Recebimento {

    private Integer id_recebimento;
    /**
     * These id fields are independent and all nullable; nothing here requires exactly one of
     * id_cheque, id_conta_corrente or id_cartao to be set.
     */
    private Integer id_forma_quitacao;
    private Integer id_contas_receber;
    private Integer id_cheque;
    private Integer id_conta_corrente;
    private Integer id_cartao;
    /**
     * valor and troco are unrelated here: storing valor 50.00 does not compute or check troco,
     * which stays whatever the caller set.
     */
    private BigDecimal valor;
    private String pagante;
    private BigDecimal troco;
    private String destino;
    /**
     * The Date reference passed in is kept as is, so mutating that object afterwards also changes
     * this record's dt_recebimento.
     */
    private Date dt_recebimento;
    private Integer id_pedido;
    private String lote_recebimento;
    private Integer id_bandeira;
    private Integer id_administradora_tipo;
    /**
     * estornado is a boxed Boolean, so an unset value is null, and testing it directly in an if
     * statement throws NullPointerException.
     */
    private Boolean estornado;
    private Integer id_movimento_cartao;

    @Override
    public String toString() {
        // Because estornado and id_movimento_cartao are left out, two instances differing only in
        // those two fields produce identical text.
        return "Recebimento{"
                + "id_recebimento=" + id_recebimento
                + ", id_forma_quitacao=" + id_forma_quitacao
                + ", id_contas_receber=" + id_contas_receber
                + ", id_cheque=" + id_cheque
                + ", id_conta_corrente=" + id_conta_corrente
                + ", id_cartao=" + id_cartao
                + ", valor=" + valor
                + ", pagante=" + pagante
                + ", troco=" + troco
                + ", destino=" + destino
                + ", dt_recebimento=" + dt_recebimento
                + ", id_pedido=" + id_pedido
                + ", lote_recebimento=" + lote_recebimento
                + ", id_bandeira=" + id_bandeira
                + ", id_administradora_tipo=" + id_administradora_tipo + '}';
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
    }

    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    public Integer getId_cartao() {
        return id_cartao;
    }

    public void setId_cartao(Integer id_cartao) {
        this.id_cartao = id_cartao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getPagante() {
        return pagante;
    }

    public void setPagante(String pagante) {
        this.pagante = pagante;
    }

    public BigDecimal getTroco() {
        return troco;
    }

    public void setTroco(BigDecimal troco) {
        this.troco = troco;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public Date getDt_recebimento() {
        return dt_recebimento;
    }

    /**
     * Both this setter and its getter share the Date object with the caller instead of copying it.
     */
    public void setDt_recebimento(Date dt_recebimento) {
        this.dt_recebimento = dt_recebimento;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public String getLote_recebimento() {
        return lote_recebimento;
    }

    public void setLote_recebimento(String lote_recebimento) {
        this.lote_recebimento = lote_recebimento;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Boolean getEstornado() {
        return estornado;
    }

    /**
     * Accepts null as well as true or false; callers reading it back should compare with
     * Boolean.TRUE rather than unboxing.
     */
    public void setEstornado(Boolean estornado) {
        this.estornado = estornado;
    }

    public Integer getId_movimento_cartao() {
        return id_movimento_cartao;
    }

    /**
     * id_movimento_cartao has no relation enforced with id_cartao; setting one leaves the other
     * unchanged.
     */
    public void setId_movimento_cartao(Integer id_movimento_cartao) {
        this.id_movimento_cartao = id_movimento_cartao;
    }
}
