/*
 * Holds one record's values plus four fields marked NoGenerateSQL: a Caixa_item list, troco, a
 * Usuario and a Pedido. equals and hashCode rest only on id_caixa, id_empresa and id_usuario. So
 * two instances with equal keys but different totals, dates or items compare equal and share a
 * hash. getTroco is the only getter that changes what it returns, turning a null troco into zero.
 * The list starts as an empty ArrayList, and every other field starts null.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Caixa {

    private Integer id_caixa;
    private Integer id_empresa;
    private Date dt_caixa;
    private Date hora_abertura;
    private String situacao;
    private BigDecimal total_entradas;
    private BigDecimal total_saidas;
    private Integer id_usuario;
    private BigDecimal saldo;
    private String tipo;
    private String terminal;
    private String periodo;
    private Date dt_fechamento;
    private BigDecimal troco_abertura;
    /**
     * Boxed Boolean, so null is a third state beside true and false, and unboxing it unset throws
     * NullPointerException.
     */
    private Boolean conferido;
    private String observacoes;
    private String para;
    private String refresh_token_shipay;
    private String access_token_shipay;

    /**
     * Starts as an empty list so callers can add items without a null check; setCaixaItemList
     * swaps the reference, and passing null there brings the null case back.
     */
    @NoGenerateSQL
    private List<Caixa_item> caixaItemList = new ArrayList<>();

    /**
     * May be null; getTroco turns that into zero, while toString prints the raw field and shows
     * null.
     */
    @NoGenerateSQL
    private BigDecimal troco;

    @NoGenerateSQL
    private Usuario responsavel;

    @NoGenerateSQL
    private Pedido pedido;

    public Caixa() {
    }

    /**
     * Sets eight fields; id_caixa, hora_abertura, terminal and the rest stay null, and
     * caixaItemList still gets its empty list from the field initializer, which runs before this
     * body.
     */
    public Caixa(Integer id_empresa, Date dt_caixa, String situacao, BigDecimal total_entradas, BigDecimal total_saidas, Integer id_usuario, BigDecimal saldo, String tipo) {
        this.id_empresa = id_empresa;
        this.dt_caixa = dt_caixa;
        this.situacao = situacao;
        this.total_entradas = total_entradas;
        this.total_saidas = total_saidas;
        this.id_usuario = id_usuario;
        this.saldo = saldo;
        this.tipo = tipo;
    }

    /**
     * Returns the live list, not a copy, so items a caller adds or removes show up in this object.
     */
    public List<Caixa_item> getCaixaItemList() {
        return caixaItemList;
    }

    public void setCaixaItemList(List<Caixa_item> caixaItemList) {
        this.caixaItemList = caixaItemList;
    }

    public Usuario getResponsavel() {
        return responsavel;
    }

    /**
     * new BigDecimal(BigInteger.ZERO) is zero with scale 0, while a stored 0.00 comes back with
     * scale 2, so compare the result with compareTo rather than equals.
     */
    public BigDecimal getTroco() {
        return Objects.isNull(troco) ? new BigDecimal(BigInteger.ZERO) : troco;
    }

    @Override
    public int hashCode() {
        // Folds in the three keys in order, with Objects.hashCode giving 0 for null; for ids 1, 2,
        // 3 it yields 23*3+1=70, then 23*70+2=1612, then 23*1612+3=37079. The int arithmetic wraps
        // on overflow, which still yields a valid hash.
        int hash = 3;
        hash = 23 * hash + Objects.hashCode(this.id_caixa);
        hash = 23 * hash + Objects.hashCode(this.id_empresa);
        hash = 23 * hash + Objects.hashCode(this.id_usuario);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Caixa, even when the keys match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Caixa other = (Caixa) obj;
        if (!Objects.equals(this.id_caixa, other.id_caixa)) {
            return false;
        }
        if (!Objects.equals(this.id_empresa, other.id_empresa)) {
            return false;
        }
        if (!Objects.equals(this.id_usuario, other.id_usuario)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Calls toString on caixaItemList, responsavel and pedido, so the output grows with the
        // item list; it leaves out hora_abertura, conferido, observacoes, para and both shipay
        // token fields.
        return "Caixa{" + "id_caixa=" + id_caixa + ", id_empresa=" + id_empresa + ", dt_caixa=" + dt_caixa + ", situacao=" + situacao + ", total_entradas=" + total_entradas + ", total_saidas=" + total_saidas + ", id_usuario=" + id_usuario + ", saldo=" + saldo + ", tipo=" + tipo + ", terminal=" + terminal + ", periodo=" + periodo + ", dt_fechamento=" + dt_fechamento + ", troco_abertura=" + troco_abertura + ", caixaItemList=" + caixaItemList + ", troco=" + troco + ", responsavel=" + responsavel + ", pedido=" + pedido + '}';
    }



    public Integer getId_caixa() {
        return id_caixa;
    }

    public void setId_caixa(Integer id_caixa) {
        this.id_caixa = id_caixa;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Date getDt_caixa() {
        return dt_caixa;
    }

    public void setDt_caixa(Date dt_caixa) {
        this.dt_caixa = dt_caixa;
    }

    public Date getHora_abertura() {
        return hora_abertura;
    }

    public void setHora_abertura(Date hora_abertura) {
        this.hora_abertura = hora_abertura;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public BigDecimal getTotal_entradas() {
        return total_entradas;
    }

    public void setTotal_entradas(BigDecimal total_entradas) {
        this.total_entradas = total_entradas;
    }

    public BigDecimal getTotal_saidas() {
        return total_saidas;
    }

    public void setTotal_saidas(BigDecimal total_saidas) {
        this.total_saidas = total_saidas;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public BigDecimal getSaldo() {
        return saldo;
    }

    public void setSaldo(BigDecimal saldo) {
        this.saldo = saldo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public Date getDt_fechamento() {
        return dt_fechamento;
    }

    public void setDt_fechamento(Date dt_fechamento) {
        this.dt_fechamento = dt_fechamento;
    }

    public BigDecimal getTroco_abertura() {
        return troco_abertura;
    }

    public void setTroco_abertura(BigDecimal troco_abertura) {
        this.troco_abertura = troco_abertura;
    }

    public Boolean getConferido() {
        return conferido;
    }

    public void setConferido(Boolean conferido) {
        this.conferido = conferido;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }

    public String getRefresh_token_shipay() {
        return refresh_token_shipay;
    }

    public String getAccess_token_shipay() {
        return access_token_shipay;
    }

    public void setRefresh_token_shipay(String refresh_token_shipay) {
        this.refresh_token_shipay = refresh_token_shipay;
    }

    public void setAccess_token_shipay(String access_token_shipay) {
        this.access_token_shipay = access_token_shipay;
    }

    public void setTroco(BigDecimal troco) {
        this.troco = troco;
    }

    public void setResponsavel(Usuario responsavel) {
        this.responsavel = responsavel;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }
}
