/*
 * Runs the iFood OAuth flow over form-encoded POSTs. getUserCode sends the client id to get a user
 * code and verifier. getToken then trades the authorization code and verifier held in IfoodConfig,
 * or the stored refresh token, for a UserToken. This class stores neither result, so those values
 * must be set in IfoodConfig before getToken(false) runs. Token results are also reported to the
 * user through SessaoController.windowsMensagens.
 */
package com.welsalix.ifood.services;

import com.google.gson.Gson;
import com.welsalix.exceptions.ServicoForaException;
import com.welsalix.ifood.IfoodConfig;
import com.welsalix.ifood.model.UserCode;
import com.welsalix.ifood.model.UserToken;
import com.obdanix.controller.SessaoController;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OAuthService {

    private IfoodConfig config;
    private MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");

    public OAuthService(IfoodConfig config) {
        this.config = config;
    }

    public UserCode getUserCode() throws ServicoForaException {
        Request request;
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // The client id is joined into the form body as is, with no URL encoding.
        RequestBody body = RequestBody.create(mediaType, "clientId=" + config.getClientId());
        request = new Request.Builder()
                .url("https://merchant-api.ifood.com.br/authentication/v1.0/oauth/userCode")
                .method("POST", body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        Integer code = null;
        String json = null;
        String message = null;
        try {
            Response response = client.newCall(request).execute();
            code = response.code();
            json = response.body().string();
            message = response.message();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("CODE USER" +code);
        // TODO: Trocar response.code() para response.isSuccessful()
        if (code == 200) {
            System.out.println("RETORNO: " + json);
            UserCode uc = new Gson().fromJson(json, UserCode.class);
            return uc;
        } else if(code == 400){
            throw new ServicoForaException("Serviço do ifood fora de operação!");
        }else {
            System.out.println(message);
            return null;
        }
    }

    /**
     * Defaults to the authorization_code grant.
     */
    public UserToken getToken() {
        return getToken(false);
    }

    /**
     * With refresh true the stored refresh token is sent as a refresh_token grant instead.
     */
    public UserToken getToken(Boolean refresh) {
        OkHttpClient client = new OkHttpClient().newBuilder().build();

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        // refresh is a Boolean that is unboxed here, so a null value throws NullPointerException.
        // true sends clientId, clientSecret and refreshToken. false sends clientId, clientSecret,
        // authorizationCode and authorizationCodeVerifier.
        RequestBody body = refresh
                ? RequestBody.create(mediaType, "clientId=" + config.getClientId() + "&clientSecret=" + config.getClientSecret() + "&refreshToken=" + config.getRefreshToken() + "&grantType=refresh_token")
                : RequestBody.create(mediaType, "clientId=" + config.getClientId() + "&clientSecret=" + config.getClientSecret() + "&authorizationCode=" + config.getCurrentUserCode() + "&authorizationCodeVerifier=" + config.getAuthorizationCodeVerifier() + "&grantType=authorization_code");
        Request request = new Request.Builder()
                .url("https://merchant-api.ifood.com.br/authentication/v1.0/oauth/token")
                .method("POST", body)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        try {
            Response response = client.newCall(request).execute();
            // Only 200 is parsed and confirmed with an info message. Any other status shows a
            // warning and falls through to return null, and so does any exception.
            if (response.code() == 200) {
                String res = response.body().string();
                UserToken uc = new Gson().fromJson(res, UserToken.class);
                SessaoController.windowsMensagens.info("Informativo", "Integração com Ifood Iniciada!");
                return uc;
            } else {
                SessaoController.windowsMensagens.info("Atenção", "Integração com Ifood não autorizada!\n");
                System.err.println(response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
