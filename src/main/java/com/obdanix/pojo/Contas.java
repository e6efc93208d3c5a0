/*
 * Mutable row for a closed account shown in the series D import list. idCliente and selecionado
 * can only be set here, so this class never reads them back.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Closed account offered for import into a series D note.
 */
public class Contas {

    /**
     * As a primitive int, conta defaults to 0 instead of null, unlike idPedido and idCliente.
     */
    private int conta;
    private Integer idPedido;
    private Integer idCliente;
    private String nomeCliente;
    private BigDecimal valor;
    private Date data;
    /**
     * A Boolean wrapper, so it starts out null rather than false until setSelecionado is called.
     */
    private Boolean selecionado;

    public int getConta() {
        return conta;
    }

    public void setConta(int conta) {
        this.conta = conta;
    }

    public Integer getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(Integer idPedido) {
        this.idPedido = idPedido;
    }

    /**
     * There is no getter, so the value cannot be read back through this class.
     */
    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public void setSelecionado(Boolean selecionado) {
        this.selecionado = selecionado;
    }
}
