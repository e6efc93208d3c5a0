package com.welsalix.keeta.util;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls to the Keeta Open Delivery API. The *WithSignature calls send the bearer token and
 * the X-App-Signature computed over the same url, query and body that go out. The caller closes
 * the returned Response.
 */
public class KeetaHttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(15))
            .writeTimeout(Duration.ofSeconds(30))
            .readTimeout(Duration.ofSeconds(30))
            .build();

    /**
     * Appends the query parameters, URL-encoded, to the url; a null value is sent empty.
     */
    public static String buildUrl(String url, Map<String, Object> queryParams) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (queryParams != null) {
            queryParams.forEach((k, v) -> builder.addQueryParameter(k, v == null ? "" : String.valueOf(v)));
        }
        return builder.build().toString();
    }

    public static Response getWithSignature(String url, String token, String clientSecret, Map<String, Object> queryParams) throws IOException {
        return getWithSignature(url, token, clientSecret, queryParams, null);
    }

    /**
     * pollingMerchants, when given, goes in the x-polling-merchants header (merchant ids joined
     * by commas) so the polling returns only those stores' events.
     */
    public static Response getWithSignature(String url, String token, String clientSecret, Map<String, Object> queryParams, String pollingMerchants) throws IOException {
        Request.Builder builder = assinado(url, token, clientSecret, queryParams, "").get();
        if (pollingMerchants != null && !pollingMerchants.isEmpty()) {
            builder.addHeader("x-polling-merchants", pollingMerchants);
        }
        return client.newCall(builder.build()).execute();
    }

    public static Response postWithSignature(String url, String jsonBody, String token, String clientSecret, Map<String, Object> queryParams) throws IOException {
        Request request = assinado(url, token, clientSecret, queryParams, jsonBody)
                .post(RequestBody.create(jsonBody, JSON))
                .build();
        return client.newCall(request).execute();
    }

    public static Response putWithSignature(String url, String jsonBody, String token, String clientSecret, Map<String, Object> queryParams) throws IOException {
        Request request = assinado(url, token, clientSecret, queryParams, jsonBody)
                .put(RequestBody.create(jsonBody, JSON))
                .build();
        return client.newCall(request).execute();
    }

    /**
     * Plain JSON POST without signature, used for the token endpoint; the Authorization header is
     * sent only when a token is given.
     */
    public static Response post(String url, String jsonBody, String token) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(jsonBody, JSON))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json");
        if (token != null) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        return client.newCall(builder.build()).execute();
    }

    private static Request.Builder assinado(String url, String token, String clientSecret, Map<String, Object> queryParams, String body) {
        return new Request.Builder()
                .url(buildUrl(url, queryParams))
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("X-App-Signature", KeetaSignatureUtils.generateSignature(url, queryParams, body, clientSecret));
    }
}
