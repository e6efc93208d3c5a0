package com.rallato.integracao.shipay.dto;

/**
 * The Shipay credentials (see com.rallato.pix.ShipayConfig) with the access token the
 * authentication returns, sent as bearer on the order requests.
 */
public class ShipayConfig extends com.rallato.pix.ShipayConfig {

	private String access_token;

	public ShipayConfig() {
	}

	public ShipayConfig(String json) {
		super(json);
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
