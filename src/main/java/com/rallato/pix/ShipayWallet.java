/*
 * Describes one payment wallet as listed by the wallets endpoint, and parses a JSON array of them
 * into a list. ShipayService reaches the parser through a throwaway instance, and Gson fills each
 * element by matching JSON keys to field names.
 */
package com.rallato.pix;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.List;

public class ShipayWallet {

	private Boolean active;
	private String friendly_name;
	private String logo;
	private BigDecimal minimum_payment;
	private BigDecimal pix_dict_key;
	private String pix_psp;
	private String wallet;
	private String wallet_setting_id;
	private String wallet_setting_name;

	/**
	 * The anonymous TypeToken subclass keeps the generic type List<ShipayWallet> at runtime;
	 * passing List.class instead would make Gson build maps, not ShipayWallet objects. A null or
	 * empty string yields null rather than an empty list.
	 */
	public List<ShipayWallet> getWallets(String json) {
		return new Gson().fromJson(json, new TypeToken<List<ShipayWallet>>() {
		}.getType());
	}

	public Boolean getActive() {
		return active;
	}

	public String getFriendly_name() {
		return friendly_name;
	}

	public String getLogo() {
		return logo;
	}

	public BigDecimal getMinimum_payment() {
		return minimum_payment;
	}

	public BigDecimal getPix_dict_key() {
		return pix_dict_key;
	}

	public String getPix_psp() {
		return pix_psp;
	}

	public String getWallet() {
		return wallet;
	}

	public String getWallet_setting_id() {
		return wallet_setting_id;
	}

	public String getWallet_setting_name() {
		return wallet_setting_name;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public void setFriendly_name(String friendly_name) {
		this.friendly_name = friendly_name;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setMinimum_payment(BigDecimal minimum_payment) {
		this.minimum_payment = minimum_payment;
	}

	public void setPix_dict_key(BigDecimal pix_dict_key) {
		this.pix_dict_key = pix_dict_key;
	}

	public void setPix_psp(String pix_psp) {
		this.pix_psp = pix_psp;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public void setWallet_setting_id(String wallet_setting_id) {
		this.wallet_setting_id = wallet_setting_id;
	}

	public void setWallet_setting_name(String wallet_setting_name) {
		this.wallet_setting_name = wallet_setting_name;
	}

}
