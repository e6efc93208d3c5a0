package com.welsalix.food99.util;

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
 * JSON calls to the 99Food Open Delivery API with the bearer token; a null token sends no
 * Authorization header (token request). The caller closes the returned Response.
 */
public class Foods99HttpClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(15))
            .writeTimeout(Duration.ofSeconds(30))
            .readTimeout(Duration.ofSeconds(30))
            .build();

    /**
     * The query parameters are added, URL-encoded, to any query the url already has.
     */
    public static Response get(String url, String token, Map<String, Object> queryParams) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (queryParams != null) {
            queryParams.forEach((k, v) -> urlBuilder.addQueryParameter(k, v == null ? "" : String.valueOf(v)));
        }
        Request request = cabecalhos(new Request.Builder().url(urlBuilder.build()), token).get().build();
        return client.newCall(request).execute();
    }

    public static Response post(String url, String jsonBody, String token) throws IOException {
        Request request = cabecalhos(new Request.Builder().url(url), token)
                .post(RequestBody.create(jsonBody, JSON))
                .build();
        return client.newCall(request).execute();
    }

    private static Request.Builder cabecalhos(Request.Builder builder, String token) {
        builder.addHeader("Content-Type", "application/json").addHeader("Accept", "application/json");
        if (token != null) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        return builder;
    }
}
