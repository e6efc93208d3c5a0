/*
 * Exchanges the refresh token stored in KeetaConfig for a new token at the /token endpoint under
 * the auth URL, and turns the JSON reply into a UserToken.
 */
package com.welsalix.keeta.services;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welsalix.keeta.KeetaConfig;
import com.welsalix.keeta.model.UserToken;
import com.welsalix.keeta.util.KeetaHttpClient;

import java.io.IOException;

import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class OAuthService {
    private final KeetaConfig config;

    public OAuthService(KeetaConfig config) {
        this.config = config;
    }

    /**
     * Only the refresh grant is built. When refreshToken is false or the config holds no refresh
     * token, null is returned without sending any request.
     */
    public UserToken getToken(Boolean refreshToken) {
        String url = config.getAuthURL() + "/token";
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("client_id", config.getClientId());
        
        if (refreshToken && (config.getRefreshToken() != null && !config.getRefreshToken().isEmpty())) {
            requestBody.addProperty("grant_type", "refresh_token");
            requestBody.addProperty("refresh_token", config.getRefreshToken());
        } else {
            return null;
        }
        
        String jsonBody = requestBody.toString();
        
        // A failed HTTP response is logged with its body and gives null. I/O errors are printed
        // and fall through to the final null.
        try (Response response = KeetaHttpClient.post(url, jsonBody, null)) {
            String responseBody = response.body() != null ? response.body().string() : "";
            
            if (response.isSuccessful()) {
                UserToken ust = getUserToken(responseBody);
                
                return ust;
            } else {
                System.err.println("Keeta: Erro ao obter access token - " + response.code() + ": " + responseBody);
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NotNull
    private static UserToken getUserToken(String responseBody) {
        JsonObject jsonResponse = new JsonParser().parse(responseBody).getAsJsonObject();
        
        String accessToken = jsonResponse.get("access_token").getAsString();
        // Missing fields fall back to 7200 seconds and "bearer". A reply without access_token
        // makes get return null, so getAsString throws, and because that is not an IOException it
        // escapes getToken.
        int expiresIn = jsonResponse.has("expires_in") ? jsonResponse.get("expires_in").getAsInt() : 7200;
        String tokenType = jsonResponse.has("token_type") ? jsonResponse.get("token_type").getAsString() : "bearer";
        
        UserToken ust = new UserToken();
        ust.setAccessToken(accessToken);
        ust.setExpiresIn(expiresIn);
        ust.setType(tokenType);
        
        // The refresh token from the reply is copied only when present; the refresh token stored
        // in config is not updated here.
        if (jsonResponse.has("refresh_token")) {
            ust.setRefreshToken(jsonResponse.get("refresh_token").getAsString());
        }
        return ust;
    }
}
