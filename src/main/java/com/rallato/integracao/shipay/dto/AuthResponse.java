package com.rallato.integracao.shipay.dto;

/**
 * Reply of the Shipay authentication; the access token is sent as bearer on later requests.
 */
public class AuthResponse {

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}
}
