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
        this.cliente = pedido.getNome() == null ? "" : pedido.getNome();
        StringBuilder endereco = new StringBuilder();
        if (pedido.getLogradouro_entrega() != null) {
            endereco.append(pedido.getTipo_logradouro_entrega() == null ? "" : pedido.getTipo_logradouro_entrega() + " ")
                    .append(pedido.getLogradouro_entrega());
            if (pedido.getNumero_entrega() != null) {
                endereco.append(", ").append(pedido.getNumero_entrega());
            }
            if (pedido.getBairro_entrega() != null) {
                endereco.append(" - ").append(pedido.getBairro_entrega());
            }
        }
        this.enderecoEntrega = endereco.toString();
        this.forma = pedido.getForma_pagamento();
        this.total = pedido.getTotal_pedido();
        this.selecionado = false;
    }

    public Boolean getSelecionado() {
        return selecionado == null ? false : selecionado;
    }

    public Integer getIdPedido() {
        return idPedido;
    }

    public void setIdPedido(Integer idPedido) {
        this.idPedido = idPedido;
    }

    public Integer getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(Integer numPedido) {
        this.numPedido = numPedido;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getEnderecoEntrega() {
        return enderecoEntrega;
    }

    public void setEnderecoEntrega(String enderecoEntrega) {
        this.enderecoEntrega = enderecoEntrega;
    }

    public String getForma() {
        return forma;
    }

    public void setForma(String forma) {
        this.forma = forma;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setSelecionado(Boolean selecionado) {
        this.selecionado = selecionado;
    }
}
