package com.rallato.integracao.chameichegou;

/**
 * Credentials sent as headers with every Chamei Chegou request: "api-key" and "Authorization".
 */
public class ConfigChameiChegou {

    private String apiKey;
    private String authorization;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
