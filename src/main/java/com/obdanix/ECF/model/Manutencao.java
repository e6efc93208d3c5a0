/*
 * Holds one maintenance record as a plain mutable bean of ids, dates, amounts and text. Each field
 * has one getter and one setter, and the class adds no logic, defaults or validation of its own.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Manutencao {
    /**
     * The four id fields are bare Integer values rather than linked objects. They stay null until
     * set, and nothing here checks that they match existing records.
     */
    private Integer id_manutencao;
    private Integer id_bem;
    private Integer id_fornecedor;
    private Integer id_despesa;
    /**
     * The three Date fields are stored and returned by reference. Mutating a Date after passing it
     * to a setter therefore also changes this record.
     */
    private Date dt_manutencao;
    private Date dt_finalizacao;
    private String motivo;
    /**
     * valor_orcado and valor_pago have no default, so a missing amount comes back as null rather
     * than zero. Callers must check for null before doing arithmetic with it.
     */
    private BigDecimal valor_orcado;
    private BigDecimal valor_pago;
    private String observacao;
    /**
     * status is free text, and no set of allowed values is enforced here.
     */
    private String status;
    private Date dt_garantia;

    public Integer getId_manutencao() {
        return id_manutencao;
    }

    public void setId_manutencao(Integer id_manutencao) {
        this.id_manutencao = id_manutencao;
    }

    public Integer getId_bem() {
        return id_bem;
    }

    public void setId_bem(Integer id_bem) {
        this.id_bem = id_bem;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public Integer getId_despesa() {
        return id_despesa;
    }

    public void setId_despesa(Integer id_despesa) {
        this.id_despesa = id_despesa;
    }

    public Date getDt_manutencao() {
        return dt_manutencao;
    }

    public void setDt_manutencao(Date dt_manutencao) {
        this.dt_manutencao = dt_manutencao;
    }

    public Date getDt_finalizacao() {
        return dt_finalizacao;
    }

    public void setDt_finalizacao(Date dt_finalizacao) {
        this.dt_finalizacao = dt_finalizacao;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public BigDecimal getValor_orcado() {
        return valor_orcado;
    }

    public void setValor_orcado(BigDecimal valor_orcado) {
        this.valor_orcado = valor_orcado;
    }

    public BigDecimal getValor_pago() {
        return valor_pago;
    }

    public void setValor_pago(BigDecimal valor_pago) {
        this.valor_pago = valor_pago;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDt_garantia() {
        return dt_garantia;
    }

    public void setDt_garantia(Date dt_garantia) {
        this.dt_garantia = dt_garantia;
    }

}
