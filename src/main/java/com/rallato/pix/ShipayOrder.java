/*
 * Receives an order as ShipayService decodes it with Gson from the order and cancel replies: ids,
 * status, wallet, PSP, a dict key, a deep link and the QR code data. Gson fills fields by
 * reflection, matching JSON keys to field names exactly, so a renamed field is silently left null
 * and keys without a field are ignored.
 */
package com.rallato.pix;

public class ShipayOrder {

	private String deep_link;
	private String order_id;
	private String pix_dict_key;
	private String pix_psp;
	private String qr_code;
	private String qr_code_text;
	private String status;
	private String wallet;

	public String getDeep_link() {
		return deep_link;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPix_dict_key() {
		return pix_dict_key;
	}

	public String getPix_psp() {
		return pix_psp;
	}

	public String getQr_code() {
		return qr_code;
	}

	public String getQr_code_text() {
		return qr_code_text;
	}

	public String getStatus() {
		return status;
	}

	public String getWallet() {
		return wallet;
	}

	public void setDeep_link(String deep_link) {
		this.deep_link = deep_link;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setPix_dict_key(String pix_dict_key) {
		this.pix_dict_key = pix_dict_key;
	}

	public void setPix_psp(String pix_psp) {
		this.pix_psp = pix_psp;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public void setQr_code_text(String qr_code_text) {
		this.qr_code_text = qr_code_text;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

}
