package com.rallato.integracao.shipay.dto;

/**
 * Body of the Shipay authentication (/pdvauth): the store's access and secret keys.
 */
public class AuthRequest {

	private String access_key;
	private String secret_key;

	public AuthRequest(ShipayConfig config) {
		this.access_key = config.getAccess_key();
		this.secret_key = config.getSecret_key();
	}
}
