/*
 * Holds a snapshot of an order's payment state: internal and external ids, the wallet and its
 * payment id, the PSP, a status string and two amounts. Every property is a nullable field with a
 * bare getter and setter and no validation.
 */
package com.rallato.integracao.shipay.dto;

import java.math.BigDecimal;

public class OrderStatus {
	private String external_id;
	private String order_id;
	/**
	 * paid_amount and total_order are BigDecimal, so comparing them needs compareTo: 10.00 paid
	 * against 10.0 ordered gives 0, while equals also compares scale and reports them unequal.
	 */
	private BigDecimal paid_amount;
	private String pix_psp;
	private String status;
	private BigDecimal total_order;
	private String wallet;
	private String wallet_payment_id;

	public String getExternal_id() {
		return external_id;
	}

	public void setExternal_id(String external_id) {
		this.external_id = external_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public BigDecimal getPaid_amount() {
		return paid_amount;
	}

	public void setPaid_amount(BigDecimal paid_amount) {
		this.paid_amount = paid_amount;
	}

	public String getPix_psp() {
		return pix_psp;
	}

	public void setPix_psp(String pix_psp) {
		this.pix_psp = pix_psp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public BigDecimal getTotal_order() {
		return total_order;
	}

	public void setTotal_order(BigDecimal total_order) {
		this.total_order = total_order;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public String getWallet_payment_id() {
		return wallet_payment_id;
	}

	public void setWallet_payment_id(String wallet_payment_id) {
		this.wallet_payment_id = wallet_payment_id;
	}

}
