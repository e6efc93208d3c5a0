/*
 * Exchanges the configured client credentials for an access token. On success it stores the token
 * lifetime in the config and returns the token. A non-2xx reply, a reply without access_token, or
 * an IOException returns null.
 */
package com.welsalix.food99.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsalix.food99.Foods99Config;
import com.welsalix.food99.util.Foods99HttpClient;

import java.io.IOException;

import okhttp3.Response;

/**
 * Autenticacao OAuth 2.0 Client Credentials do 99Food.
 *
 * Endpoint: POST /oauth/token (sob a base /v4/opendelivery).
 * Body: { "client_id", "client_secret", "grant_type": "client_credentials" }.
 */
public class OAuthService {

	private final Foods99Config config;

	public OAuthService(Foods99Config config) {
		this.config = config;
	}

	/** Obtem o access token. Retorna null em caso de falha. */
	public String getToken() {
		String url = config.getBaseURL() + "/oauth/token";

		JsonObject body = new JsonObject();
		// Uses the combined appId_appShopId value from the config.
		body.addProperty("client_id", config.getClientId());
		body.addProperty("client_secret", config.getClientSecret());
		body.addProperty("grant_type", "client_credentials");

		// try-with-resources closes the response, and with it the body, on every path.
		try (Response response = Foods99HttpClient.post(url, body.toString(), null)) {
			// The body can be read only once, so it is kept for both parsing and the error
			// message.
			String json = response.body() != null ? response.body().string() : "";
			if (response.isSuccessful()) {
				JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
				if (obj.has("access_token")) {
					// A missing expires_in falls back to 3600 s, which makes the token due for
					// renewal after 3540 s.
					Integer expiresIn = obj.has("expires_in") ? obj.get("expires_in").getAsInt() : 3600;
					config.setExpiresIn(expiresIn);
					return obj.get("access_token").getAsString();
				}
			}
			// Reached for a non-2xx status or for a successful reply without access_token.
			System.err.println("99Food: Erro ao obter access token - " + response.code() + ": " + json);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
