/*
 * Holds the settings and live session state for the remote merchant API and drives its calls.
 * codeUser obtains a user code and verification URL, and autenticar obtains an access token whose
 * expiry moment feeds getExpirado. polling fetches orders and then refreshes the chosen merchant
 * and its status. Each service is constructed with this object. The whole object round-trips
 * through Gson via toString and converter, and statusLoja also publishes the merchant and status
 * on SessaoController.
 */
package com.welsalix.ifood;

import com.google.gson.Gson;
import com.welsalix.exceptions.ServicoForaException;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.ifood.model.Action;
import com.welsalix.ifood.model.Merchant;
import com.welsalix.ifood.model.MerchantStatus;
import com.welsalix.ifood.model.UserCode;
import com.welsalix.ifood.model.UserToken;
import com.welsalix.ifood.services.MerchantService;
import com.welsalix.ifood.services.OAuthService;
import com.welsalix.ifood.services.OrderService;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.MotivoCancelamento;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IfoodConfig {
	private Boolean ativo;
	private Boolean autoAccept;
	private String clientId;
	private String clientSecret;
	private final String baseURL = "https://merchant-api.ifood.com.br";

	
	/**
	 * Session state from here down, partly filled by codeUser, autenticar and statusLoja, and
	 * serialized along with the settings.
	 */
	private String currentUserCode;
	private String currentToken;
	private Integer tokenExpiresTime;
	private Date dateExpirePreview;
	private String verificationUrlComplete;
	private Boolean antenticado;
	private String refreshToken;
	/**
	 * Caches only the last result computed by getExpirado.
	 */
	private Boolean isExpirado = false;
	private String authorizationCodeVerifier;
	private Boolean availableMerchant;
	private String titleMerchant;
	private String idMerchant;
	private Integer minutesBeforeAlert;
	private List<String> idMerchants;
	private String idPrincipalMerchant;
	
	public Merchant merchant;
	public MerchantStatus merchantStatus;
	
	/**
	 * Package-private. It stays true until the first polling pass completes its wait.
	 */
	Boolean firstAccess = true;
	
	/**
	 * Returns a new instance and leaves this one untouched; null input gives null. The class has a
	 * no-arg constructor, so the field initializers run and fields absent from the JSON keep them.
	 */
	public IfoodConfig converter(String json) {
		if(json != null) {
			IfoodConfig config = new Gson().fromJson(json, IfoodConfig.class);
			return config;
		}
		return null;
	}
	
	@Override
	public String toString() {
		// The JSON includes credentials and tokens, and converter can read it back.
		return new Gson().toJson(this);
	}
	
	/**
	 * On success stores the code, verification URL and code verifier and returns true. On a null
	 * result currentUserCode becomes null and false is returned.
	 */
	public Boolean codeUser() throws ServicoForaException {
		OAuthService oauth = new OAuthService(this);
		UserCode uc = oauth.getUserCode();
		
		currentUserCode = uc != null ? uc.getUserCode() : null;
		
		System.out.println("CURRENT USER CODE " + currentUserCode);
		
		if(uc != null) {
			setCurrentUserCode(uc.getUserCode());
			setVerificationUrlComplete(uc.getVerificationUrlComplete());
			setAuthorizationCodeVerifier(uc.getAuthorizationCodeVerifier());
			return true;
		}
		return false;
	}
	
	public Boolean autenticar() {
		return autenticar(false);
	}
	
	/**
	 * With refresh true the stored refresh token is swapped for a new access token instead of the
	 * user code; either way the token's expiry moment is kept in dateExpirePreview.
	 */
	public Boolean autenticar(Boolean refresh) {
		OAuthService oauth = new OAuthService(this);
		UserToken ust = oauth.getToken(refresh);
		// A null token leaves every field unchanged and returns false. Otherwise the expires-in
		// seconds become an absolute date; example: 21600 at 10:00 gives 16:00. A null expiresIn
		// keeps the previous date but still returns true.
		if(ust != null) {
			setTokenExpiresTime(ust.getExpiresIn());
			setCurrentToken(ust.getAccessToken());
			setRefreshToken(ust.getRefreshToken());
			if (ust.getExpiresIn() != null) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, ust.getExpiresIn());
				setDateExpirePreview(cal.getTime());
			}
			// Writes currentUserCode as it stands, so a refresh writes whatever code codeUser last
			// stored.
			IfoodUtil.gravarIni(currentUserCode, ust.getAccessToken());
			return true;
		}
		return false;
	}
	
	/**
	 * Always returns true, and failures come out as exceptions. The flag is cleared only after the
	 * sleep completes, so an interrupted sleep repeats the wait on the next call.
	 */
	public Boolean polling() throws IOException, TokenExpiredException {
		System.out.println("AL 9");
		OrderService os = new OrderService(this);
		System.out.println("AL 10");
		os.pooling();
		System.out.println("AL z10");
		
		if(firstAccess) {
			/*
			 * Delay de 2s antes de consultar o status da loja no primeiro acesso,
			 * para que os endpoints merchant já estejam liberados.
			 */
			try {
				System.out.println("AL z11");
				Thread.sleep(2000);
				firstAccess = false;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("Status loja");
		statusLoja();
		return true;
	}
	
	public void statusLoja() throws TokenExpiredException {
		MerchantService service = new MerchantService(this);
		
		// The merchant is chosen once and reused afterwards. A lone merchant is taken directly;
		// otherwise the one matching idPrincipalMerchant ignoring case wins, falling back to the
		// first. With no principal id the last is taken; example: [A, B, C] picks C.
		if (merchant == null) {
			List<Merchant> merchants = service.list();
			if (merchants != null && merchants.size() > 0) {

				if (merchants.size() == 1)
					merchant = merchants.get(0);
				else if (idPrincipalMerchant != null) {
					merchant = merchants.stream().filter(p -> p.getId().equalsIgnoreCase(idPrincipalMerchant))
							.findFirst().orElse(merchants.get(0));
				} else {
					merchant = merchants.get(merchants.size() - 1);
				}
			}
		}
		// The list must yield a merchant, since merchant.getId() is read next.
		SessaoController.merchant = merchant;
		
		
		
		merchantStatus = service.status(merchant.getId());
		
		
		
		SessaoController.merchantStatus = merchantStatus;
		
		if(merchantStatus != null && !merchantStatus.getAvailable()) {
			// set disponibilidade
		}
		
	}
	
	
	public Boolean statusOrder(String idOrder, Action action, MotivoCancelamento motivo) {
		OrderService os = new OrderService(this);
		return os.ActionOrder(idOrder, action, motivo);
	}
	
	
	
	/**
	 * Stores false in place of null, so later serialization also shows false.
	 */
	public Boolean getAutoAccept() {
		if(autoAccept == null) {
			autoAccept = false;
		}
		return autoAccept;
	}
	
	public Boolean getAtivo() {
		return ativo;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public String getClientSecret() {
		return clientSecret;
	}
	
	public String getBaseURL() {
		return baseURL;
	}
	
	public String getCurrentUserCode() {
		return currentUserCode;
	}
	
	public String getCurrentToken() {
		return currentToken;
	}
	
	public Integer getTokenExpiresTime() {
		return tokenExpiresTime;
	}
	
	public Date getDateExpirePreview() {
		return dateExpirePreview;
	}
	
	public String getVerificationUrlComplete() {
		return verificationUrlComplete;
	}
	
	public Boolean getAntenticado() {
		return antenticado;
	}
	
	/**
	 * Alias over the same field as getAntenticado; setAutenticado and setAntenticado pair
	 * likewise.
	 */
	public Boolean getAutenticado() {
		return antenticado;
	}
	
	/**
	 * With no known expiry the token counts as expired.
	 */
	public Boolean getExpirado() {
		if (dateExpirePreview == null) {
			return true;
		}
		// Recomputed against the clock on every call. before is strict, so a token expiring
		// exactly now is not yet expired.
		isExpirado = dateExpirePreview.before(Calendar.getInstance().getTime());
		return isExpirado;
	}
	
	public String getRefreshToken() {
		return refreshToken;
	}
	
	public String getAuthorizationCodeVerifier() {
		return authorizationCodeVerifier;
	}
	
	public Boolean getAvailableMerchant() {
		return availableMerchant;
	}
	
	public String getTitleMerchant() {
		return titleMerchant;
	}
	
	public String getIdMerchant() {
		return idMerchant;
	}
	
	public Integer getMinutesBeforeAlert() {
		return minutesBeforeAlert;
	}
	
	public List<String> getIdMerchants() {
		return idMerchants;
	}
	
	public String getIdPrincipalMerchant() {
		return idPrincipalMerchant;
	}
	
	public Merchant getMerchant() {
		return merchant;
	}
	
	public MerchantStatus getMerchantStatus() {
		return merchantStatus;
	}
	
	public Boolean getFirstAccess() {
		return firstAccess;
	}
	
	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}
	
	public void setAutoAccept(Boolean autoAccept) {
		this.autoAccept = autoAccept;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}
	
	public void setCurrentUserCode(String currentUserCode) {
		this.currentUserCode = currentUserCode;
	}
	
	public void setCurrentToken(String currentToken) {
		this.currentToken = currentToken;
	}
	
	public void setTokenExpiresTime(Integer tokenExpiresTime) {
		this.tokenExpiresTime = tokenExpiresTime;
	}
	
	public void setDateExpirePreview(Date dateExpirePreview) {
		this.dateExpirePreview = dateExpirePreview;
	}
	
	public void setVerificationUrlComplete(String verificationUrlComplete) {
		this.verificationUrlComplete = verificationUrlComplete;
	}
	
	public void setAntenticado(Boolean antenticado) {
		this.antenticado = antenticado;
	}
	
	public void setAutenticado(Boolean autenticado) {
		this.antenticado = autenticado;
	}
	
	/**
	 * Overwritten by the next getExpirado call that finds an expiry date.
	 */
	public void setIsExpirado(Boolean isExpirado) {
		this.isExpirado = isExpirado;
	}
	
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
	
	public void setAuthorizationCodeVerifier(String authorizationCodeVerifier) {
		this.authorizationCodeVerifier = authorizationCodeVerifier;
	}
	
	public void setAvailableMerchant(Boolean availableMerchant) {
		this.availableMerchant = availableMerchant;
	}
	
	public void setTitleMerchant(String titleMerchant) {
		this.titleMerchant = titleMerchant;
	}
	
	public void setIdMerchant(String idMerchant) {
		this.idMerchant = idMerchant;
	}
	
	public void setMinutesBeforeAlert(Integer minutesBeforeAlert) {
		this.minutesBeforeAlert = minutesBeforeAlert;
	}
	
	public void setIdMerchants(List<String> idMerchants) {
		this.idMerchants = idMerchants;
	}
	
	public void setIdPrincipalMerchant(String idPrincipalMerchant) {
		this.idPrincipalMerchant = idPrincipalMerchant;
	}
	
	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}
	
	public void setMerchantStatus(MerchantStatus merchantStatus) {
		this.merchantStatus = merchantStatus;
	}
	
	public void setFirstAccess(Boolean firstAccess) {
		this.firstAccess = firstAccess;
	}
}
