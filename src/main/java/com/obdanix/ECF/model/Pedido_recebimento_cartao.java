/*
 * Mutable bean for a Pedido_recebimento_cartao record: its own id, an id_pedido, two URLs, the
 * data and data_vencimento dates, a raw JSON string, an order_id, a status and two amounts, valor
 * and valor_recebido.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Pedido_recebimento_cartao {

	/**
	 * Every field is a reference type, so unset values read back as null.
	 */
	private Integer id_pedido_recebimento_cartao;
	private String checkout_url;
	/**
	 * The Date getters and setters store and return the same Date object, so changing a Date after
	 * set or get also changes this bean; Voucher copies its dates instead.
	 */
	private Date data;
	private Date data_vencimento;
	/**
	 * Held as an unparsed String; nothing here parses it.
	 */
	private String json;
	private String nfce_url;
	private String order_id;
	private String status;
	private BigDecimal valor;
	/**
	 * Separate from valor; this class does no arithmetic between the two.
	 */
	private BigDecimal valor_recebido;
	private Integer id_pedido;
	
	public Integer getId_pedido_recebimento_cartao() {
		return id_pedido_recebimento_cartao;
	}
	
	public String getCheckout_url() {
		return checkout_url;
	}
	
	public Date getData() {
		return data;
	}
	
	public Date getData_vencimento() {
		return data_vencimento;
	}
	
	public String getJson() {
		return json;
	}
	
	public String getNfce_url() {
		return nfce_url;
	}
	
	public String getOrder_id() {
		return order_id;
	}
	
	public String getStatus() {
		return status;
	}
	
	public BigDecimal getValor() {
		return valor;
	}
	
	public BigDecimal getValor_recebido() {
		return valor_recebido;
	}
	
	public Integer getId_pedido() {
		return id_pedido;
	}

	public void setId_pedido_recebimento_cartao(Integer id_pedido_recebimento_cartao) {
		this.id_pedido_recebimento_cartao = id_pedido_recebimento_cartao;
	}

	public void setCheckout_url(String checkout_url) {
		this.checkout_url = checkout_url;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public void setData_vencimento(Date data_vencimento) {
		this.data_vencimento = data_vencimento;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setNfce_url(String nfce_url) {
		this.nfce_url = nfce_url;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public void setValor_recebido(BigDecimal valor_recebido) {
		this.valor_recebido = valor_recebido;
	}

	public void setId_pedido(Integer id_pedido) {
		this.id_pedido = id_pedido;
	}
}
