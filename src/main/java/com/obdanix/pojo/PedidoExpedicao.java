/*
 * Copies the fields that a dispatch or selection list needs out of a Pedido once, at construction,
 * and adds a selection flag the list can toggle. Later changes to the Pedido do not show here.
 */
package com.obdanix.pojo;

import com.obdanix.ECF.model.Pedido;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Delivery order as listed for dispatch and for selection: number, date, customer, delivery
 * address, payment form and total.
 */
public class PedidoExpedicao {

    private Integer idPedido;
    private Integer numPedido;
    private Date data;
    private String cliente;
    private String enderecoEntrega;
    private String forma;
    private BigDecimal total;
    private Boolean selecionado;

    public PedidoExpedicao(Pedido pedido) {
        this.idPedido = pedido.getId_pedido();
        this.numPedido = pedido.getNum_pedido();
        this.data = pedido.getDt_abertura();
        // A null customer name becomes "", so the list shows an empty cell instead of null.
        this.cliente = pedido.getNome() == null ? "" : pedido.getNome();
        this.enderecoEntrega = pedido.getEnderecoEntregaSingleLine(false);
        this.forma = pedido.getForma_pagamento();
        this.total = pedido.getTotal_pedido();
        // Every new row starts unselected.
        this.selecionado = false;
    }

    /**
     * Returns false when setSelecionado was given null, so callers can test the result directly
     * without a null check.
     */
    public Boolean getSelecionado() {
        return selecionado == null ? false : selecionado;
    }

    public Integer getIdPedido() {
        return idPedido;
    }

    public Integer getNumPedido() {
        return numPedido;
    }

    public Date getData() {
        return data;
    }

    public String getCliente() {
        return cliente;
    }

    public String getEnderecoEntrega() {
        return enderecoEntrega;
    }

    public String getForma() {
        return forma;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setSelecionado(Boolean selecionado) {
        this.selecionado = selecionado;
    }
}
