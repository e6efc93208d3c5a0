/*
 * Holds an order reply as plain mutable properties: order id, status, wallet, PSP, token, a deep
 * link and the QR code in two forms. Every field is a String with a bare getter and setter and no
 * checks, so any of them may be null.
 */
package com.rallato.integracao.shipay.dto;

public class OrderResponse {

	/**
	 * Field names keep snake_case, so a binder that matches JSON keys to field names pairs them
	 * with snake_case keys without any naming policy.
	 */
	private String deep_link;
	private String order_id;
	private String pix_psp;
	private String qr_code;
	private String qr_code_text;
	private String status;
	private String wallet;
	private String token;

	public String getDeep_link() {
		return deep_link;
	}

	public void setDeep_link(String deep_link) {
		this.deep_link = deep_link;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPix_psp() {
		return pix_psp;
	}

	public void setPix_psp(String pix_psp) {
		this.pix_psp = pix_psp;
	}


	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getQr_code_text() {
		return qr_code_text;
	}

	public void setQr_code_text(String qr_code_text) {
		this.qr_code_text = qr_code_text;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
