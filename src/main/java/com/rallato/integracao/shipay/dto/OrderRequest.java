package com.rallato.integracao.shipay.dto;

import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Pedido;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a Shipay PIX order for the amount being received on an order: the order id as
 * reference and a single item named after the store and the order, worth the whole amount.
 */
public class OrderRequest {

	private String order_ref;
	private String wallet;
	private BigDecimal total;
	private List<Item> items = new ArrayList<>();

	public OrderRequest(Pedido p, Empresa emp, BigDecimal valor) {
		this.order_ref = p.getId_pedido().toString();
		this.wallet = "pix";
		this.total = valor;
		this.items.add(new Item(emp.getNome_fantasia() + " - Pedido " + p.getId_pedido(), valor, 1));
	}

	public static class Item {
		private String item_title;
		private BigDecimal unit_price;
		private Integer quantity;

		public Item(String item_title, BigDecimal unit_price, Integer quantity) {
			this.item_title = item_title;
			this.unit_price = unit_price;
			this.quantity = quantity;
		}
	}
}
