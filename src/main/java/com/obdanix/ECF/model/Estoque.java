/*
 * Holds one stock header record: two dates, a status, a type, company and sector keys, an origin
 * and destination sector pair, an account plan key and a free-text note. Each field has a plain
 * getter and setter with no checks, so all fields start null. The class enforces no relation among
 * fields; for instance, origin and destination may be equal or both null.
 */
package com.obdanix.ECF.model;

import java.util.Date;

public class Estoque {

    private Integer id_estoque;
    /**
     * Both Date getters return the stored object itself, so a caller that mutates the returned
     * Date also changes this record.
     */
    private Date dt_estoque;
    private Date dt_processamento;
    /**
     * A boxed Boolean can be true, false or null when never set, and unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean status;
    private String tipo;
    private Integer id_empresa;
    private Integer id_setor;
    private String observacao;
    /**
     * Kept independent of id_setor; nothing here fills one from the other or checks that they
     * agree.
     */
    private Integer id_setor_origem;
    private Integer id_setor_destino;
    private Integer id_plano_contas;

    public Integer getId_estoque() {
        return id_estoque;
    }

    public void setId_estoque(Integer id_estoque) {
        this.id_estoque = id_estoque;
    }

    public Date getDt_estoque() {
        return dt_estoque;
    }

    public void setDt_estoque(Date dt_estoque) {
        this.dt_estoque = dt_estoque;
    }

    public Date getDt_processamento() {
        return dt_processamento;
    }

    public void setDt_processamento(Date dt_processamento) {
        this.dt_processamento = dt_processamento;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_setor() {
        return id_setor;
    }

    public void setId_setor(Integer id_setor) {
        this.id_setor = id_setor;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Integer getId_setor_origem() {
        return id_setor_origem;
    }

    public void setId_setor_origem(Integer id_setor_origem) {
        this.id_setor_origem = id_setor_origem;
    }

    public Integer getId_setor_destino() {
        return id_setor_destino;
    }

    public void setId_setor_destino(Integer id_setor_destino) {
        this.id_setor_destino = id_setor_destino;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

}
