/*
 * Holds one entry built from a Pedido, with the order key, its origin and situation, an action, a
 * code and two timestamps. The three-argument constructor copies values from the Pedido at
 * construction time, so later changes to that Pedido are not reflected here. Every other field is
 * read and written through plain getters and setters.
 */
package com.obdanix.ECF.model;

import java.util.Date;

public class Fila_integracao {

    private Integer id_fila_integracao;
    private Integer id_pedido;
    private String origem;
    private String situacao;
    private String codigo;
    private String acao;
    private Date created_at;
    private Date notified_at;

    public Fila_integracao() {
    }

    /**
     * pedido must be non-null because its getters are called directly. action and
     * codigoCancelamento may be null and are stored as given, into acao and codigo.
     */
    public Fila_integracao(Pedido pedido, String action, String codigoCancelamento) {
        this.id_pedido = pedido.getId_pedido();
        this.acao = action;
        this.codigo = codigoCancelamento;
        this.origem = pedido.getOrigem();
        this.situacao = pedido.getSitucao();
        // created_at is stamped with the current time, while notified_at and id_fila_integracao
        // stay null until set.
        this.created_at = new Date();
    }

    public Integer getId_fila_integracao() {
        return id_fila_integracao;
    }

    public void setId_fila_integracao(Integer id_fila_integracao) {
        this.id_fila_integracao = id_fila_integracao;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public String getOrigem() {
        return origem;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getAcao() {
        return acao;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public Date getNotified_at() {
        return notified_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public void setNotified_at(Date notified_at) {
        this.notified_at = notified_at;
    }
}
