/*
 * Data holder for a voided NFC-e number range and the reply received for it. It records the
 * company, environment, state, year, CNPJ, model, series, the first and last numbers, and the
 * status, reason, receipt time and protocol. Accessors store and return values unchanged, with no
 * checks or defaults.
 */
package com.obdanix.ECF.model;

import java.util.Date;

/**
 * NFC-e number range voided at the tax authority, with the authority's answer.
 */
public class Notas_inutilizadas {

    private Integer id_notas_inutilizadas;
    private Integer id_empresa;
    /**
     * Stored as a plain Integer; no set of allowed values is enforced here.
     */
    private Integer ambiente;
    /**
     * The status and motivo fields hold the reply as text, unchanged.
     */
    private String status;
    private String motivo;
    private String estado;
    private Integer ano;
    /**
     * Kept as text so the digits and any leading zeros stay exactly as given.
     */
    private String cnpj;
    private String modelo;
    private String serie;
    /**
     * The range bounds are independent Integers; nothing checks that nota_inicial is not greater
     * than nota_final. A range of a single number holds the same value in both fields, for example
     * 15 and 15.
     */
    private Integer nota_inicial;
    private Integer nota_final;
    /**
     * Null until a reply has been recorded.
     */
    private Date data_recebimento;
    /**
     * The protocol is held as text and stays null until the reply is stored.
     */
    private String protocolo;

    public Integer getId_notas_inutilizadas() {
        return id_notas_inutilizadas;
    }

    public void setId_notas_inutilizadas(Integer id_notas_inutilizadas) {
        this.id_notas_inutilizadas = id_notas_inutilizadas;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(Integer ambiente) {
        this.ambiente = ambiente;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public Integer getAno() {
        return ano;
    }

    public void setAno(Integer ano) {
        this.ano = ano;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public Integer getNota_inicial() {
        return nota_inicial;
    }

    public void setNota_inicial(Integer nota_inicial) {
        this.nota_inicial = nota_inicial;
    }

    public Integer getNota_final() {
        return nota_final;
    }

    public void setNota_final(Integer nota_final) {
        this.nota_final = nota_final;
    }

    public Date getData_recebimento() {
        return data_recebimento;
    }

    public void setData_recebimento(Date data_recebimento) {
        this.data_recebimento = data_recebimento;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }
}
