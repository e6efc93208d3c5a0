/*
 * Plain holder for one audit row. Every field has a getter and setter with no logic, so each value
 * read is exactly the value last stored. The row keeps three independent Date values and stores ip
 * and session_id as text.
 */
package com.obdanix.ECF.model;

import java.util.Date;

/**
 * Audit record of an action done by a user (what, on which table, when, from which machine).
 */
public class Auditoria {

    private Integer id_auditoria;
    /**
     * The user is referenced by key only; no user object is held or loaded here.
     */
    private Integer id_usuario;
    private String acao;
    private String tabela;
    private String descricao;
    /**
     * data, hora and data_corrida are set separately; no accessor derives one from another, so a
     * caller must fill each it needs.
     */
    private Date data;
    private Date hora;
    private Date data_corrida;
    /**
     * Stored as given, with no format check on the address or session text.
     */
    private String ip;
    private String session_id;

    public Integer getId_auditoria() {
        return id_auditoria;
    }

    public void setId_auditoria(Integer id_auditoria) {
        this.id_auditoria = id_auditoria;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getAcao() {
        return acao;
    }

    public void setAcao(String acao) {
        this.acao = acao;
    }

    public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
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

    public Date getData_corrida() {
        return data_corrida;
    }

    public void setData_corrida(Date data_corrida) {
        this.data_corrida = data_corrida;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
