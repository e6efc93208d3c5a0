/*
 * Holds the 99Food settings and token state, which Gson reads from and writes back to JSON.
 * autenticar asks OAuthService for a token, and OAuthService passes the token lifetime to
 * setExpiresIn, which computes dateExpirePreview. getExpirado later compares that date with the
 * current time. After a successful login the whole object is written as JSON into the empresa row.
 * polling hands each pass to OrderService and pauses once after the first pass.
 */
package com.welsalix.food99;

import com.google.gson.Gson;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.food99.services.OAuthService;
import com.welsalix.food99.services.OrderService;
import com.obdanix.controller.SessaoController;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class Foods99Config {

	private Boolean habilitado;
	private Boolean confirmarAutomatico;

	private String appId;
	private String appShopId;
	private String clientSecret;

	// Base fixa da API do 99Food
	private final String baseURL = "https://openapi.99food.com/v4/opendelivery";

	// Token obtido via OAuth 2.0 Client Credentials
	private String accessToken;
	private Integer expiresIn;
	private Date dateExpirePreview;

	private Boolean autenticado;
	private Boolean isExpirado = false;
	private Boolean firstAccess = true;
	private Date lastPolling;

	/**
	 * Does not read this instance: it returns null for null or blank input, otherwise a new object
	 * built from the JSON.
	 */
	public Foods99Config converter(String json) {
		if (json == null || json.trim().isEmpty())
			return null;
		Gson gson = new Gson();
		Foods99Config p = gson.fromJson(json, Foods99Config.class);
		return p;
	}

	@Override
	public String toString() {
		Gson gson = new Gson();
		// Produces the same full-field JSON that atualizaJsonConfigNoBanco stores.
		return gson.toJson(this);
	}

	public Foods99Config() {
	}

	public Boolean getHabilitado() {
		// An unset Boolean reads as false, so callers never unbox a null; the two getters below
		// follow the same rule.
		return habilitado != null && habilitado;
	}

	public Boolean getAutenticado() {
		return autenticado != null && autenticado;
	}

	public Boolean getConfirmarAutomatico() {
		return confirmarAutomatico != null && confirmarAutomatico;
	}

	public String getClientId() {
		// Joins the two ids with an underscore, e.g. "A" and "S" give "A_S"; a null part appears
		// as the text "null".
		return appId + "_" + appShopId;
	}

	public void setExpiresIn(Integer expiresIn) {
		this.expiresIn = expiresIn;
		// A null lifetime leaves the previous dateExpirePreview in place.
		if (expiresIn != null) {
			Calendar cal = Calendar.getInstance();
			// Renova 60 segundos antes da expiracao real (margem de seguranca)
			cal.add(Calendar.SECOND, Math.max(60, expiresIn - 60));
			this.dateExpirePreview = cal.getTime();
		}
	}

	/** True quando o token esta ausente ou proximo do vencimento. */
	public Boolean getExpirado() {
		// A missing token or expiry date counts as expired, so the first run always authenticates.
		if (accessToken == null || dateExpirePreview == null) {
			return true;
		}
		// Also caches the result in isExpirado, which is serialized with the rest of the object.
		isExpirado = dateExpirePreview.before(new Date());
		return isExpirado;
	}

	/** Executa o OAuth 2.0 Client Credentials e armazena o Bearer retornado. */
	public Boolean autenticar() {
		OAuthService oauth = new OAuthService(this);
		// getToken calls setExpiresIn before returning, so the expiresIn printed below is the new
		// lifetime.
		String token = oauth.getToken();

		if (token != null) {
			setAccessToken(token);
			setAutenticado(true);
			// Stores the new token and expiry date in the database row.
			atualizaJsonConfigNoBanco();
			System.out.println("99Food autenticado. Token expira em " + expiresIn + " segundos");
			return true;
		}

		setAutenticado(false);
		return false;
	}

	public void atualizaJsonConfigNoBanco() {
		try {
			// Single quotes are doubled so the JSON can sit inside the SQL string literal.
			String json = new Gson().toJson(this).replace("'", "''");
			SessaoController.defaultDao.empresaService
					.CustomMerge("update empresa set json_foods99 = '" + json + "' "
							+ "where id_empresa = " + SessaoController.empresaLogada.getId_empresa());
		} catch (Exception e) {
			// A failed write is only logged; autenticar still returns true.
			System.out.println("Erro ao atualizar o json de configuração do 99Food no banco!");
			e.printStackTrace();
		}
	}

	/**
	 * IOException and TokenExpiredException from OrderService reach the caller uncaught.
	 */
	public void polling() throws IOException, TokenExpiredException {
		OrderService orderService = new OrderService(this);
		orderService.pooling();
		// The 2-second pause happens only after the first pass; an interrupt during the sleep is
		// ignored.
		if (firstAccess) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}
			firstAccess = false;
		}
	}

	public String getAppId() {
		return appId;
	}

	public String getAppShopId() {
		return appShopId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Integer getExpiresIn() {
		return expiresIn;
	}

	public Date getDateExpirePreview() {
		return dateExpirePreview;
	}

	public Boolean getIsExpirado() {
		return isExpirado;
	}

	public Boolean getFirstAccess() {
		return firstAccess;
	}

	public Date getLastPolling() {
		return lastPolling;
	}

	public void setHabilitado(Boolean habilitado) {
		this.habilitado = habilitado;
	}

	public void setConfirmarAutomatico(Boolean confirmarAutomatico) {
		this.confirmarAutomatico = confirmarAutomatico;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppShopId(String appShopId) {
		this.appShopId = appShopId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setDateExpirePreview(Date dateExpirePreview) {
		this.dateExpirePreview = dateExpirePreview;
	}

	public void setAutenticado(Boolean autenticado) {
		this.autenticado = autenticado;
	}

	public void setIsExpirado(Boolean isExpirado) {
		this.isExpirado = isExpirado;
	}

	public void setFirstAccess(Boolean firstAccess) {
		this.firstAccess = firstAccess;
	}

	public void setLastPolling(Date lastPolling) {
		this.lastPolling = lastPolling;
	}

}
