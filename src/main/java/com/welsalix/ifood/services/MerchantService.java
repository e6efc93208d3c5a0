/*
 * Calls the merchant API with a bearer token from IfoodConfig. list returns all merchants, and
 * status returns the first status entry and also stores it in the shared
 * SessaoController.merchantStatus. A 401 reply becomes TokenExpiredException in both methods, so
 * callers must get a fresh token and call again.
 */
package com.welsalix.ifood.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.ifood.IfoodConfig;
import com.welsalix.ifood.model.Merchant;
import com.welsalix.ifood.model.MerchantStatus;
import com.obdanix.controller.SessaoController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kong.unirest.HttpResponse;
import kong.unirest.JsonNode;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;

public class MerchantService {

    private IfoodConfig config;
    Type listType = new TypeToken<ArrayList<Merchant>>(){}.getType();

    public MerchantService(IfoodConfig config) {
        this.config = config;
    }

    /**
     * Every status other than 401, error codes included, goes on to JSON parsing. The raw body is
     * printed before it is parsed.
     */
    public List<Merchant> list() throws TokenExpiredException {
        HttpResponse<String> res = Unirest.get("https://merchant-api.ifood.com.br/merchant/v1.0/merchants")
                .header("Authorization", "Bearer " + config.getCurrentToken())
                .header("x-integration-name", "Metre").asString();
        String json;
        int code;
        // Only reading the body and status is guarded here; a failure there prints the trace and
        // returns null.
        try {
            json = res.getBody();
            code = res.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (code == 401) {
            throw new TokenExpiredException("Token Expirado");
        } else {
            System.out.println(json);
            // Parses the body as a JSON array of Merchant objects.
            List<Merchant> merchants = new Gson().fromJson(json,  new TypeToken<List<Merchant>>(){}.getType());
            return merchants;
        }
    }

    public void detail(String id) {
    }

    // TODO: Pegar somente o primeiro  rever essa questão
    public MerchantStatus status(String id) throws TokenExpiredException {
        String url = "https://merchant-api.ifood.com.br/merchant/v1.0/merchants/" + id + "/status";
        HttpResponse<JsonNode> response;
        // A UnirestException from the request is printed and turns into a null result, not an
        // exception.
        try {
            response = Unirest.get(url)
                    .header("Authorization", "Bearer " + config.getCurrentToken())
                    .asJson();
        } catch (UnirestException e) {
            e.printStackTrace();
            return null;
        }

        int code = response.getStatus();
        if (code == 401) {
            throw new TokenExpiredException("Token Expirado");
        } else {
            // Expects a JSON array of statuses and keeps only element 0, discarding any others.
            List<MerchantStatus> merchants = new Gson().fromJson(response.getBody().toString(), new TypeToken<List<MerchantStatus>>() {
            }.getType());
            // On a null or empty list this returns null and leaves SessaoController.merchantStatus
            // at its previous value.
            if (merchants != null && !merchants.isEmpty()) {
                SessaoController.merchantStatus = merchants.get(0);
                return merchants.get(0);
            } else {
                return null;
            }
        }
    }
}
