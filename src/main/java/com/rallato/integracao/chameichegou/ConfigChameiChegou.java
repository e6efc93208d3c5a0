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

    public String getAuthorization() {
        return authorization;
    }
}
