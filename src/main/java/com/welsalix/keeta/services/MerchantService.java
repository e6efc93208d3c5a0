/*
 * Handles merchant calls for the Keeta integration, all driven by the shared KeetaConfig. list
 * fetches the merchant array from a separately configured Software Service endpoint that is
 * authenticated by an X-API-KEY header. onboarding registers that same base URL and key with Keeta
 * through a signed PUT, and status reads one merchant's state through a signed GET. The signed
 * calls take the config's current token and client secret at call time, and a 401 from them
 * becomes TokenExpiredException. Other failures are logged to stderr and reported as null or
 * false.
 */
package com.welsalix.keeta.services;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.keeta.KeetaConfig;
import com.welsalix.keeta.model.Merchant;
import com.welsalix.keeta.model.MerchantStatus;
import com.welsalix.keeta.util.KeetaHttpClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MerchantService {
    private final KeetaConfig config;

    public MerchantService(KeetaConfig config) {
        this.config = config;
    }

    /**
     * Despite the throws clause, this method does not raise TokenExpiredException. A 401 or 403
     * from the Software Service is logged and returns null, and so do missing settings, other HTTP
     * errors, I/O errors and bodies in a shape it does not recognise.
     */
    public List<Merchant> list() throws TokenExpiredException {
        // Buscar merchants do endpoint do Software Service
        String baseURL = config.getGetMerchantBaseURL();
        String apiKey = config.getGetMerchantApiKey();
        
        if (baseURL == null || baseURL.isEmpty()) {
            System.err.println("Keeta: getMerchantBaseURL não configurado");
            return null;
        }
        
        if (apiKey == null || apiKey.isEmpty()) {
            System.err.println("Keeta: getMerchantApiKey não configurado");
            return null;
        }
        
        // Normalizar URL removendo barra final se existir e adicionando /api/merchant
        String baseUrl = baseURL.replaceAll("/$", "");
        // A trailing slash is stripped first so the path is not doubled: a base of x/ and a base
        // of x both give x/api/merchant.
        String url = baseUrl + "/api/merchant";
        
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Accept", "application/json")
                .addHeader("X-API-KEY", apiKey)
                .build();
        
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status checks so that it can go into the error log
            // below.
            String responseBody = response.body() != null ? response.body().string() : "";
            
            if (response.code() == 401 || response.code() == 403) {
                System.err.println("Keeta: Falha autenticação no endpoint do Software Service - " + response.code());
                return null;
            }
            
            if (response.isSuccessful()) {
                // Tentar primeiro o formato direto (array)
                Type listType = new TypeToken<ArrayList<Merchant>>(){}.getType();
                List<Merchant> merchants = null;
                
                try {
                    // The first non-blank character chooses how the body is parsed; a body that is
                    // neither an array nor an object leaves merchants null.
                    String trimmed = responseBody.trim();
                    
                    if (trimmed.startsWith("[")) {
                        // Formato direto: resposta é um array
                        merchants = new Gson().fromJson(responseBody, listType);
                    } else if (trimmed.startsWith("{")) {
                        // Formato com wrapper: {"data": "..."} ou {"data": [...]}
                        com.google.gson.JsonObject jsonObject = com.google.gson.JsonParser.parseString(responseBody).getAsJsonObject();
                        // A wrapper without a data key, or with data of any other JSON type, gives
                        // null rather than an empty list.
                        if (jsonObject.has("data")) {
                            com.google.gson.JsonElement dataElement = jsonObject.get("data");
                            
                            // data is accepted either as a real JSON array or as a string holding
                            // array JSON. For example, {"data":"[...]"} is parsed twice, first as
                            // the wrapper and then as the inner string.
                            if (dataElement.isJsonArray()) {
                                // Se data é um array diretamente, converter para List
                                merchants = new Gson().fromJson(dataElement, listType);
                            } else if (dataElement.isJsonPrimitive() && dataElement.getAsJsonPrimitive().isString()) {
                                // Se data é uma string, fazer parse como JSON array
                                String dataString = dataElement.getAsString();
                                merchants = new Gson().fromJson(dataString, listType);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Formato não reconhecido
                }
                
                // Parse failures are caught and ignored above, so malformed JSON reaches the
                // caller only as null. A body of [] gives an empty list, not null.
                return merchants != null ? merchants : null;
            } else {
                // 404 não é logado; retorna null em qualquer erro HTTP
                if (response.code() != 404) {
                    System.err.println("Keeta: Erro ao chamar endpoint /api/merchant do Software Service - " + response.code() + ": " + responseBody);
                }
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Onboarding do merchant na Keeta
     * PUT /v1/merchantOnboarding?merchantId=xxx
     * Body: {"getMerchantURL": {"baseURL": "...", "apiKey": "..."}, "keetaMerchantId": id}
     * 
     * @param keetaMerchantId ID do merchant na Keeta
     * @return true se o onboarding foi bem-sucedido
     */
    public boolean onboarding(String keetaMerchantId) throws TokenExpiredException {
        // The input and config checks run before any network call, and each one returns false with
        // a log line.
        if (keetaMerchantId == null || keetaMerchantId.isEmpty()) {
            System.err.println("Keeta: keetaMerchantId não informado para onboarding");
            return false;
        }
        
        String baseURL = config.getGetMerchantBaseURL();
        String apiKey = config.getGetMerchantApiKey();
        
        if (baseURL == null || baseURL.isEmpty()) {
            System.err.println("Keeta: getMerchantBaseURL não configurado - necessário para onboarding");
            return false;
        }
        
        if (apiKey == null || apiKey.isEmpty()) {
            System.err.println("Keeta: getMerchantApiKey não configurado - necessário para onboarding");
            return false;
        }
        
        // The signed call goes to the Keeta API base URL, not to the Software Service URL. The
        // merchant id is sent both as the merchantId query parameter and as keetaMerchantId in the
        // body.
        String url = config.getBaseURL() + "/v1/merchantOnboarding";
        
        // Criar query parameters
        Map<String, Object> queryParams = new TreeMap<>();
        queryParams.put("merchantId", keetaMerchantId);
        
        // Criar body com getMerchantURL e keetaMerchantId
        JsonObject requestBody = new JsonObject();
        JsonObject getMerchantURL = new JsonObject();
        getMerchantURL.addProperty("baseURL", baseURL);
        getMerchantURL.addProperty("apiKey", apiKey);
        requestBody.add("getMerchantURL", getMerchantURL);
        // The id is sent as a JSON number, so it must be numeric. A value like "abc" throws
        // NumberFormatException here, before the request, and this method does not catch it.
        requestBody.addProperty("keetaMerchantId", Long.parseLong(keetaMerchantId));
        
        String jsonBody = requestBody.toString();
        
        // The token and secret are read from config at this moment, so a token stored in config
        // after a TokenExpiredException is used on the next call.
        try (Response response = KeetaHttpClient.putWithSignature(
                url,
                jsonBody,
                config.getCurrentToken(),
                config.getClientSecret(),
                queryParams)) {
            
            String responseBody = response.body() != null ? response.body().string() : "";
            
            // The 401 check comes before the success check, so an expired token is thrown to the
            // caller instead of being logged as an ordinary failure.
            if (response.code() == 401) {
                throw new TokenExpiredException("Token Expirado");
            }
            
            if (response.isSuccessful()) {
                // Verificar se a resposta indica sucesso pelo campo "code"
                try {
                    com.google.gson.JsonObject jsonResponse = com.google.gson.JsonParser.parseString(responseBody).getAsJsonObject();
                    
                    // Verificar o campo "code" na resposta
                    if (jsonResponse.has("code")) {
                        int code = jsonResponse.get("code").getAsInt();
                        
                        // A 2xx response counts as success unless its JSON has a numeric code
                        // other than 0, 200 or 201. {"code":0} or a non-JSON body gives true,
                        // while {"code":500,"message":"x"} logs x and gives false.
                        if (code == 0 || code == 200 || code == 201) {
                            // Sucesso - code 0, 200 (OK) ou 201 (Created)
                            return true;
                        } else {
                            // Erro retornado pelo endpoint
                            String msg = jsonResponse.has("message") ? jsonResponse.get("message").getAsString() : "Erro desconhecido";
                            System.err.println("Keeta: Onboarding falhou - code: " + code + ", message: " + msg);
                            return false;
                        }
                    }
                    
                    // Se não tiver campo "code", assumir sucesso se status HTTP for 2xx
                    return true;
                } catch (Exception e) {
                    // Se não conseguir parsear o JSON, mas status HTTP for 2xx, considerar sucesso
                    return true;
                }
            } else {
                // HTTP error - considerar como falha
                System.err.println("Keeta: Erro no onboarding - HTTP " + response.code() + ": " + responseBody);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an I/O failure, which is printed and reported as false.
        return false;
    }

    public MerchantStatus status(String id) throws TokenExpiredException {
        // The id is placed into the path as given, and the GET is signed with an empty query map.
        String url = config.getBaseURL() + "/v1/merchant/" + id + "/status";
        Map<String, Object> queryParams = new TreeMap<>(); // Vazio
        
        try (Response response = KeetaHttpClient.getWithSignature(
                url,
                config.getCurrentToken(),
                config.getClientSecret(),
                queryParams)) {
            
            String responseBody = response.body() != null ? response.body().string() : "";
            
            if (response.code() == 401) {
                throw new TokenExpiredException("Token Expirado");
            }
            
            if (response.isSuccessful()) {
                // A 2xx body is bound straight to MerchantStatus. An empty body gives null, and a
                // malformed one raises JsonSyntaxException, which is not caught here.
                return new Gson().fromJson(responseBody, MerchantStatus.class);
            } else {
                System.err.println("Keeta: Erro ao obter status merchant - " + response.code() + ": " + responseBody);
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
