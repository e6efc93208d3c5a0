/*
 * Holds one record of plain values behind paired getters and setters, with no logic of its own. No
 * setter checks, rounds or derives anything. So valor_residual, valor_depreciar, valor_depreciado,
 * depreciacao_acumulada and valor_depreciar_mes stay whatever the caller last stored, and nothing
 * here keeps them in step with valor_bem or the percentages. Every field is a reference type, so
 * each starts as null until set. Since equals and hashCode are not overridden, two instances
 * compare equal only when they are the same object.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Bens {

    /**
     * Boxed Integer rather than int, so an unset key reads as null instead of 0; unboxing it
     * before a value is stored throws NullPointerException.
     */
    private Integer id_bem;
    private String codigo_identificador;
    private Integer id_empresa;
    /**
     * The Date setters store the passed reference and the getters hand it back as is, so mutating
     * a Date after calling a setter, or after reading it, changes the value held by this object
     * too.
     */
    private Date dt_cadastro;
    private String descricao;
    private Integer id_despesa;
    private String localizacao;
    private Integer id_fornecedor;
    private String num_nota;
    /**
     * Amounts use BigDecimal for exact decimal values; BigDecimal.equals also compares scale, so
     * 1.0 and 1.00 are unequal, and comparisons between these fields should use compareTo.
     */
    private BigDecimal valor_bem;
    /**
     * Stored exactly as given; this class does not fix whether a percentage is written as a whole
     * number or a fraction, so readers must agree with whatever code sets it.
     */
    private BigDecimal percentual_residual;
    private BigDecimal valor_residual;
    private BigDecimal valor_depreciar;
    private BigDecimal depreciacao_acumulada;
    private Date dt_implantacao;
    private Date dt_baixa;
    private BigDecimal percentual_depreciacao_ano;
    /**
     * Unboxing this in arithmetic, for example to divide an amount by a number of years, throws
     * NullPointerException when it was never set, and a stored 0 would make such a division fail.
     */
    private Integer vida_util_ano;
    private String status;
    private String observacao;
    private BigDecimal valor_depreciado;
    private Date dt_garantia;
    private Integer id_categoria;
    private BigDecimal valor_depreciar_mes;
    /**
     * Like every other field, this has no default; a record that has never been set reads as null,
     * not as some earliest date.
     */
    private Date ultima_depreciacao;

    public Integer getId_bem() {
        return id_bem;
    }

    public void setId_bem(Integer id_bem) {
        this.id_bem = id_bem;
    }

    public String getCodigo_identificador() {
        return codigo_identificador;
    }

    public void setCodigo_identificador(String codigo_identificador) {
        this.codigo_identificador = codigo_identificador;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Date getDt_cadastro() {
        return dt_cadastro;
    }

    public void setDt_cadastro(Date dt_cadastro) {
        this.dt_cadastro = dt_cadastro;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getId_despesa() {
        return id_despesa;
    }

    public void setId_despesa(Integer id_despesa) {
        this.id_despesa = id_despesa;
    }

    public String getLocalizacao() {
        return localizacao;
    }

    public void setLocalizacao(String localizacao) {
        this.localizacao = localizacao;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public String getNum_nota() {
        return num_nota;
    }

    public void setNum_nota(String num_nota) {
        this.num_nota = num_nota;
    }

    public BigDecimal getValor_bem() {
        return valor_bem;
    }

    public void setValor_bem(BigDecimal valor_bem) {
        this.valor_bem = valor_bem;
    }

    public BigDecimal getPercentual_residual() {
        return percentual_residual;
    }

    public void setPercentual_residual(BigDecimal percentual_residual) {
        this.percentual_residual = percentual_residual;
    }

    public BigDecimal getValor_residual() {
        return valor_residual;
    }

    public void setValor_residual(BigDecimal valor_residual) {
        this.valor_residual = valor_residual;
    }

    public BigDecimal getValor_depreciar() {
        return valor_depreciar;
    }

    public void setValor_depreciar(BigDecimal valor_depreciar) {
        this.valor_depreciar = valor_depreciar;
    }

    public BigDecimal getDepreciacao_acumulada() {
        return depreciacao_acumulada;
    }

    public void setDepreciacao_acumulada(BigDecimal depreciacao_acumulada) {
        this.depreciacao_acumulada = depreciacao_acumulada;
    }

    public Date getDt_implantacao() {
        return dt_implantacao;
    }

    public void setDt_implantacao(Date dt_implantacao) {
        this.dt_implantacao = dt_implantacao;
    }

    public Date getDt_baixa() {
        return dt_baixa;
    }

    public void setDt_baixa(Date dt_baixa) {
        this.dt_baixa = dt_baixa;
    }

    public BigDecimal getPercentual_depreciacao_ano() {
        return percentual_depreciacao_ano;
    }

    public void setPercentual_depreciacao_ano(BigDecimal percentual_depreciacao_ano) {
        this.percentual_depreciacao_ano = percentual_depreciacao_ano;
    }

    public Integer getVida_util_ano() {
        return vida_util_ano;
    }

    public void setVida_util_ano(Integer vida_util_ano) {
        this.vida_util_ano = vida_util_ano;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public BigDecimal getValor_depreciado() {
        return valor_depreciado;
    }

    public void setValor_depreciado(BigDecimal valor_depreciado) {
        this.valor_depreciado = valor_depreciado;
    }

    public Date getDt_garantia() {
        return dt_garantia;
    }

    public void setDt_garantia(Date dt_garantia) {
        this.dt_garantia = dt_garantia;
    }

    public Integer getId_categoria() {
        return id_categoria;
    }

    public void setId_categoria(Integer id_categoria) {
        this.id_categoria = id_categoria;
    }

    public BigDecimal getValor_depreciar_mes() {
        return valor_depreciar_mes;
    }

    public void setValor_depreciar_mes(BigDecimal valor_depreciar_mes) {
        this.valor_depreciar_mes = valor_depreciar_mes;
    }

    public Date getUltima_depreciacao() {
        return ultima_depreciacao;
    }

    public void setUltima_depreciacao(Date ultima_depreciacao) {
        this.ultima_depreciacao = ultima_depreciacao;
    }

}
