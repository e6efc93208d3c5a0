/*
 * Carries one row of plain values through getters and setters with no logic. xml_envio and
 * xml_retorno are kept as whole strings in memory, and every field starts as null until a setter
 * runs. Without equals or hashCode overrides, instances compare by identity.
 */
package com.obdanix.ECF.model;

import java.util.Date;

public class Bloco_X {

    private Integer id_bloco_x;
    private String tipo;
    private String status;
    private String xml_envio;
    private String xml_retorno;
    /**
     * Holds only a number; no linked object is loaded or kept here, and null means it was never
     * set.
     */
    private Integer id_reducao_z;
    private Date dt_estoque;
    private String recibo;
    private String nome_arquivo;

    public Integer getId_bloco_x() {
        return id_bloco_x;
    }

    public void setId_bloco_x(Integer id_bloco_x) {
        this.id_bloco_x = id_bloco_x;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getXml_envio() {
        return xml_envio;
    }

    public void setXml_envio(String xml_envio) {
        this.xml_envio = xml_envio;
    }

    public String getXml_retorno() {
        return xml_retorno;
    }

    public void setXml_retorno(String xml_retorno) {
        this.xml_retorno = xml_retorno;
    }

    public Integer getId_reducao_z() {
        return id_reducao_z;
    }

    public void setId_reducao_z(Integer id_reducao_z) {
        this.id_reducao_z = id_reducao_z;
    }

    public Date getDt_estoque() {
        return dt_estoque;
    }

    public void setDt_estoque(Date dt_estoque) {
        this.dt_estoque = dt_estoque;
    }

    public String getRecibo() {
        return recibo;
    }

    public void setRecibo(String recibo) {
        this.recibo = recibo;
    }

    public String getNome_arquivo() {
        return nome_arquivo;
    }

    public void setNome_arquivo(String nome_arquivo) {
        this.nome_arquivo = nome_arquivo;
    }

}
