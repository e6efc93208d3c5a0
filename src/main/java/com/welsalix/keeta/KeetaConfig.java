/*
 * Holds the Keeta integration settings and token state. It is turned into JSON and back with Gson,
 * and it is saved to the company's json_keeta column after each successful autenticar. Expiry is
 * tracked with two dates: setExpiresIn sets both to now plus the given seconds, setRefreshToken
 * moves only dateExpirePreview, and getExpirado reports expired while either date is missing;
 * otherwise it compares dateExpirePreview with the current time. A polling cycle runs onboarding
 * once, processes orders, waits 10 s on first access, then runs statusLoja. statusLoja picks and
 * caches a merchant, publishes it and its status to SessaoController, and refreshes the dispatch
 * screen when availability changes. Each service is built with this object.
 */
package com.welsalix.keeta;

import com.google.gson.Gson;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.keeta.model.Action;
import com.welsalix.keeta.model.Merchant;
import com.welsalix.keeta.model.MerchantStatus;
import com.welsalix.keeta.model.UserToken;
import com.welsalix.keeta.services.MerchantService;
import com.welsalix.keeta.services.OAuthService;
import com.welsalix.keeta.services.OrderService;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.MotivoCancelamento;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;

/**
 * Configuração central para integração com o marketplace Keeta.
 * <p>
 * Essa classe mantém os dados de autenticação OAuth, token, status do merchant,
 * controle de pedidos e merchantId necessário para operar com a API
 * Open Delivery da Keeta.
 */
public class KeetaConfig {

    /**
     * Null counts as inactive through getAtivo.
     */
    private Boolean ativo;

    private Boolean autoAcceptOrders;

    private String clientId;

    private String clientSecret;

    private final String baseURL = "https://open.mykeeta.com/api/open/opendelivery";

    private final String authURL = "https://open.mykeeta.com/api/open/opendelivery/oauth";

    private String accessToken;

    private String refreshToken;

    /**
     * Token lifetime in seconds, as received from the token response.
     */
    private Integer expiresIn;

    /**
     * The only date getExpirado compares with the current time.
     */
    private Date dateExpirePreview;

    private Boolean autenticado;

    private String currentUserCode;

    private String currentToken;

    private Date lastPolling;

    /**
     * Holds the result of the last getExpirado call; getExpirado never reads it.
     */
    private Boolean isExpirado = false;

    private List<String> idMerchants;

    private String getMerchantBaseURL;

    private String getMerchantApiKey;

    /**
     * When set, it takes precedence over the cached merchant's id for status queries, and a
     * positive value enables onboarding.
     */
    private Long keetaMerchantId;

    private String authorizationCode;

    private String authId;

    private String redirectUri;

    private String authStatus;

    /**
     * Once cached, statusLoja stops listing merchants; it can also come back from the stored JSON.
     */
    private Merchant merchant;

    private MerchantStatus merchantStatus;

    /**
     * While true, each polling cycle waits 10 s before checking store status.
     */
    private Boolean firstAccess = true;

    private Boolean onboardingFeito = false;

    /**
     * Last availability seen; only a change triggers a UI refresh.
     */
    private Boolean lojaAberta = false;

    /**
     * Momento exato em que o token atual expira.
     */
    private Date tokenExpiryTime;

    /**
     * Status do onboarding do merchant na Keeta.
     * 
     * @return true se o onboarding foi executado com sucesso
     */
    public Boolean getOnboardingFeito() {
        // Null counts as not done.
        return onboardingFeito != null && onboardingFeito;
    }

    /**
     * Converte JSON em um objeto {@link KeetaConfig}.
     */
    public KeetaConfig converter(String json) {
        // Builds and returns a new object; this instance is not modified. Null JSON yields null,
        // not an empty config.
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, KeetaConfig.class);
        } else {
            return null;
        }
    }

    /**
     * Serializa a configuração para armazenar no banco.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public Boolean getAtivo() {
        return ativo != null && ativo;
    }

    public Boolean getAutenticado() {
        return autenticado == null ? false : autenticado;
    }

    public List<String> getIdMerchants() {
        // The fresh empty list is not stored, so adding to it does not change this config.
        return idMerchants == null ? new ArrayList<>() : idMerchants;
    }

    public Boolean getAutoAccept() {
        // Stores false on first read, so getAutoAcceptOrders then returns false instead of null.
        if (autoAcceptOrders == null) {
            autoAcceptOrders = false;
        }
        return autoAcceptOrders;
    }

    public Boolean getExpirado() {
        // Se não temos informações de expiração, consideramos expirado
        if (tokenExpiryTime == null || dateExpirePreview == null) {
            // A config loaded without expiry data is treated as expired, which sends
            // KeetaAuthManager to the refresh path.
            return true;
        }
        // For example, after setExpiresIn(3600) this stays false for one hour and then becomes
        // true.
        isExpirado = dateExpirePreview.before(Calendar.getInstance().getTime());
        return isExpirado;
    }

    /**
     * Define período de validade do token em segundos e recalcula expiração exata.
     */
    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
        // Null only clears expiresIn and leaves both dates as they were; KeetaAuthManager passes
        // null after a TokenExpiredException.
        if (expiresIn != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, expiresIn);
            this.dateExpirePreview = cal.getTime();
            this.tokenExpiryTime = cal.getTime();
        }
    }

    /**
     * Atualiza o refresh token e recalcula a expiração.
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        // Uses the expiresIn stored before this call. In autenticar this setter runs before
        // setExpiresIn, so it applies the previous lifetime, and that value is then overwritten.
        if (refreshToken != null && expiresIn != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, expiresIn);
            this.dateExpirePreview = cal.getTime();
        }
    }

    /**
     * Solicita e atualiza token OAuth e persiste o resultado em banco.
     * Serializa apenas este objeto.
     */
    public Boolean autenticar(Boolean refresh) {
        OAuthService oauth = new OAuthService(this);
        // A null token means failure: false is returned and nothing is changed or saved.
        UserToken ust = oauth.getToken(refresh);
        if (ust != null) {
            this.setCurrentToken(ust.getAccessToken());
            this.setRefreshToken(ust.getRefreshToken());
            this.setExpiresIn(ust.getExpiresIn());
            // The service's expiry date replaces the one just computed from expiresIn; a null here
            // leaves dateExpirePreview null, so getExpirado reports expired.
            this.setDateExpirePreview(ust.getExpiereAt());
            this.setAutenticado(true);

            // Serializa APENAS este objeto KeetaConfig
            Gson gson = new Gson();
            // The whole object is written, including cached merchant, status and flags, and is
            // keyed to the logged-in company.
            String jsonAtualizado = gson.toJson(this);
            SessaoController.defaultDao.empresaService.execute(
                "update empresa set json_keeta = '" + jsonAtualizado +
                "' where id_empresa = " + SessaoController.empresaLogada.getId_empresa() + ";"
            );

            System.out.println("Keeta autenticado. Token expira em " + expiresIn + " segundos");
            return true;
        }
        return false;
    }

    /**
     * Executa onboarding do merchant e busca pedidos.
     * O onboarding só é feito uma vez, mas pedidos são verificados sempre.
     */
    public Boolean polling() throws IOException, TokenExpiredException {
        // Never changed, so the method returns true whenever it completes without an exception.
        boolean success = true;
        
        // Executa o onboarding do merchant enquanto ainda não tiver sido feito
        if (!getOnboardingFeito() && keetaMerchantId != null && keetaMerchantId > 0) {
            MerchantService service = new MerchantService(this);
            boolean onboardingOk = service.onboarding(keetaMerchantId.toString());
            if (!onboardingOk) {
                System.err.println("Keeta: Falha no merchant onboarding, continuando mesmo assim...");
            } else {
                setOnboardingFeito(true);
            }
        }
        
        // Processa pedidos SEMPRE (a cada ciclo de polling)
        OrderService os = new OrderService(this);
        // Runs on every cycle, whether or not onboarding succeeded.
        os.pooling();
        
        // Aguarda 10 segundos no primeiro acesso
        if (firstAccess) {
            try {
                Thread.sleep(10000);
                // Stays true if the sleep throws, so the next cycle waits again.
                firstAccess = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Atualiza dados do estabelecimento, verifica se está aberto
        statusLoja();
        return success;
    }

    /**
     * Recupera merchant e status de disponibilidade usando API Open Delivery.
     */
    public void statusLoja() throws TokenExpiredException {
        MerchantService service = new MerchantService(this);
        // The merchant list is fetched only while nothing is cached.
        if (this.merchant == null) {
            List<Merchant> merchants = service.list();
            if (merchants != null && !merchants.isEmpty()) {
                // Se houver apenas 1 estabelecimento, usa esse
                if (merchants.size() == 1) {
                    // One merchant is taken as is. With several and a saved id, the first whose id
                    // matches as text is chosen, else the first in the list; with several and no
                    // id, the last is chosen. For example, [A, B, C] with no saved id gives C.
                    this.merchant = merchants.get(0);
                } else if (this.keetaMerchantId != null) {
                    // Se houver o merchantId salvo, tenta encontrar o estabelecimento correspondente
                    this.merchant = merchants.stream()
                            .filter(m -> m.getId() != null && m.getId().toString().equals(this.keetaMerchantId.toString()))
                            .findFirst()
                            .orElse(merchants.get(0));
                } else {
                    // Senão, pega o último de lista
                    this.merchant = merchants.get(merchants.size() - 1);
                }
            }
        }

        // Atualiza a referência global na SessaoController
        SessaoController.keetaMerchant = this.merchant;

        // Determina qual ID usar para consultar status
        String merchantIdForStatus = null;
        // The saved id wins; the cached merchant's id is used only when none is saved.
        if (keetaMerchantId != null) {
            merchantIdForStatus = keetaMerchantId.toString();
        } else if (this.merchant != null && this.merchant.getId() != null) {
            merchantIdForStatus = this.merchant.getId();
        }

        // Atualiza status da loja
        if (merchantIdForStatus != null) {
            MerchantStatus status = service.status(merchantIdForStatus);
            // Stored globally even when null; lojaAberta changes only for a non-null availability.
            SessaoController.keetaMerchantStatus = status;
            
            // Verifica se o status de disponibilidade mudou
            if (status != null && status.getAvailable() != null) {
                boolean novoStatusLoja = status.getAvailable();
                // Starting from false, a first reading of true refreshes the UI, while a first
                // reading of false does not.
                if (lojaAberta != novoStatusLoja) {
                    lojaAberta = novoStatusLoja;
                    // Atualiza a UI se necessário
                    if (SessaoController.expedicaoController != null) {
                        // The UI update is queued on the JavaFX thread because polling runs
                        // elsewhere.
                        Platform.runLater(() -> SessaoController.expedicaoController.configurarKeetaStatus());
                    }
                }
            }
        }
    }

    /**
     * Envia ações a um pedido Keeta.
     */
    public void statusOrder(String idOrder, Action action, MotivoCancelamento motivo) {
        // A new OrderService is built for each action.
        OrderService os = new OrderService(this);
        os.ActionOrder(idOrder, action, motivo);
    }

    // ============ GETTERS E SETTERS ============

    public Boolean getAutoAcceptOrders() {
        return autoAcceptOrders;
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

    public String getAuthURL() {
        return authURL;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public Date getDateExpirePreview() {
        return dateExpirePreview;
    }

    public String getCurrentUserCode() {
        return currentUserCode;
    }

    public String getCurrentToken() {
        return currentToken;
    }

    public Date getLastPolling() {
        return lastPolling;
    }

    public Boolean getIsExpirado() {
        return isExpirado;
    }

    public String getGetMerchantBaseURL() {
        return getMerchantBaseURL;
    }

    public String getGetMerchantApiKey() {
        return getMerchantApiKey;
    }

    public Long getKeetaMerchantId() {
        return keetaMerchantId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getAuthId() {
        return authId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getAuthStatus() {
        return authStatus;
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

    public Boolean getLojaAberta() {
        return lojaAberta;
    }

    public Date getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public void setAutoAcceptOrders(Boolean autoAcceptOrders) {
        this.autoAcceptOrders = autoAcceptOrders;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDateExpirePreview(Date dateExpirePreview) {
        // Moves only dateExpirePreview; tokenExpiryTime is left as it is.
        this.dateExpirePreview = dateExpirePreview;
    }

    public void setAutenticado(Boolean autenticado) {
        this.autenticado = autenticado;
    }

    public void setCurrentUserCode(String currentUserCode) {
        this.currentUserCode = currentUserCode;
    }

    public void setCurrentToken(String currentToken) {
        this.currentToken = currentToken;
    }

    public void setLastPolling(Date lastPolling) {
        this.lastPolling = lastPolling;
    }

    public void setIsExpirado(Boolean isExpirado) {
        // Has no effect on getExpirado, which recomputes expiry from the dates.
        this.isExpirado = isExpirado;
    }

    public void setIdMerchants(List<String> idMerchants) {
        this.idMerchants = idMerchants;
    }

    public void setGetMerchantBaseURL(String getMerchantBaseURL) {
        this.getMerchantBaseURL = getMerchantBaseURL;
    }

    public void setGetMerchantApiKey(String getMerchantApiKey) {
        this.getMerchantApiKey = getMerchantApiKey;
    }

    public void setKeetaMerchantId(Long keetaMerchantId) {
        this.keetaMerchantId = keetaMerchantId;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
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

    public void setOnboardingFeito(Boolean onboardingFeito) {
        this.onboardingFeito = onboardingFeito;
    }

    public void setLojaAberta(Boolean lojaAberta) {
        this.lojaAberta = lojaAberta;
    }

    public void setTokenExpiryTime(Date tokenExpiryTime) {
        // Sets the date directly without touching expiresIn or dateExpirePreview; null makes
        // getExpirado report expired.
        this.tokenExpiryTime = tokenExpiryTime;
    }
}
