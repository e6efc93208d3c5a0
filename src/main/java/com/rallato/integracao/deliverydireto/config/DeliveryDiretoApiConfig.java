/*
 * Holds the settings for one delivery integration, read once from a JSON object by the constructor
 * and changeable afterwards through setters. The constructor reads seven keys. The access token is
 * not read from the JSON: it starts out null and is filled in through its setter. The base address
 * and the API identifier are fixed strings, and the enabled flag reads as false whenever it holds
 * null.
 */
package com.rallato.integracao.deliverydireto.config;

import com.rallato.integracao.IntegracaoConfig;

import org.json.JSONObject;

public class DeliveryDiretoApiConfig extends IntegracaoConfig {
	private Boolean habilitado;
	private Boolean confirmarAutomatico;
	private String x_delivery_direto_id;
	private String username;
	private String password;
	private String currentAccessToken;
	private String CLIENT_ID;
	private String CLIENT_SECRET;

	/**
	 * Every key must be present, because getBoolean, get and getString throw JSONException on a
	 * missing key. confirmarAutomatico is cast directly to Boolean, so a string value such as
	 * "true" fails with ClassCastException, while getBoolean accepts that string for habilitado.
	 */
	public DeliveryDiretoApiConfig(JSONObject configs) {
		this.habilitado = configs.getBoolean("habilitado");
		this.confirmarAutomatico = (Boolean) configs.get("confirmarAutomatico");
		this.x_delivery_direto_id = configs.getString("x_delivery_direto_id");
		this.username = configs.getString("username");
		this.password = configs.getString("password");
		// Every new config starts without a token until setCurrentAccessToken stores one.
		this.setCurrentAccessToken(null);
		this.CLIENT_ID = configs.getString("CLIENT_ID");
		this.CLIENT_SECRET = configs.getString("CLIENT_SECRET");
	}

	@Override
	public String getBase_url() {
		// Returns a fixed address; the configuration JSON has no key that changes it.
		return "https://deliverydireto.com.br";
	}

	public String getApi() {
		return "DELIVERY_DIRETO";
	}

	@Override
	public Boolean getHabilitado() {
		// A null flag counts as disabled, so this getter never returns null.
		return this.habilitado == null ? false : this.habilitado.booleanValue();
	}

	@Override
	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public Boolean getConfirmarAutomatico() {
		return confirmarAutomatico;
	}

	public void setConfirmarAutomatico(Boolean confirmarAutomatico) {
		this.confirmarAutomatico = confirmarAutomatico;
	}

	public String getX_delivery_direto_id() {
		return x_delivery_direto_id;
	}

	public void setX_delivery_direto_id(String x_delivery_direto_id) {
		this.x_delivery_direto_id = x_delivery_direto_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCurrentAccessToken() {
		return currentAccessToken;
	}

	public void setCurrentAccessToken(String currentAccessToken) {
		this.currentAccessToken = currentAccessToken;
	}

	public String getCLIENT_ID() {
		return CLIENT_ID;
	}

	public void setCLIENT_ID(String cLIENT_ID) {
		CLIENT_ID = cLIENT_ID;
	}

	public String getCLIENT_SECRET() {
		return CLIENT_SECRET;
	}

	public void setCLIENT_SECRET(String cLIENT_SECRET) {
		CLIENT_SECRET = cLIENT_SECRET;
	}

}
