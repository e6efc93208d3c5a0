/*
 * Carries the enable flag and the access and secret keys, either set one by one or loaded at once
 * from a JSON string.
 */
package com.rallato.pix;

import com.google.gson.Gson;

public class ShipayConfig {

	private Boolean habilitado;
	private String access_key;
	private String secret_key;

	public ShipayConfig() {
	}

	/**
	 * Gson parses into a temporary instance whose three fields are copied over; a null or empty
	 * string leaves all three null, so habilitado is null rather than false.
	 */
	public ShipayConfig(String json) {
		if (json != null && !json.isEmpty()) {
			ShipayConfig sc = new Gson().fromJson(json, ShipayConfig.class); 
			setHabilitado(sc.getHabilitado());
			setAccess_key(sc.getAccess_key());
			setSecret_key(sc.getSecret_key());
		}
	}

	public Boolean getHabilitado() {
		return habilitado;
	}

	public String getAccess_key() {
		return access_key;
	}

	public String getSecret_key() {
		return secret_key;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

	public void setSecret_key(String secret_key) {
		this.secret_key = secret_key;
	}

}
