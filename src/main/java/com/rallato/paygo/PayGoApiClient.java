/*
 * Sends a JSON POST to the configured base URL plus an endpoint and adds the configured key as the
 * query parameter "key" on every call. Gson maps a successful reply onto the requested class. A
 * reply outside 2xx prints its body and yields null, and an IOException from the call propagates
 * to the caller.
 */
package com.rallato.paygo;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PayGoApiClient {

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final PayGoConfig config = new PayGoConfig();

    public <T> T post(String endpoint, Object body, Class<T> responseClass, Map<String, String> param) throws IOException {
        RequestBody requestBody;

        // A POST still needs a RequestBody, so a null body becomes an empty body typed as JSON.
        if (body == null) {
            requestBody = RequestBody.create(
                    "",
                    MediaType.parse("application/json")
            );
        } else {
            requestBody = RequestBody.create(
                    gson.toJson(body),
                    MediaType.parse("application/json")
            );
        }

        HttpUrl.Builder builder =
                HttpUrl.parse(config.url + endpoint).newBuilder();

        // The encoded variant places the key as is, without percent-encoding; the caller's
        // parameters below are encoded.
        builder.addEncodedQueryParameter("key", config.chave);

        // param must not be null; callers pass an empty map when there is nothing to add.
        for (Map.Entry<String, String> pm : param.entrySet()) {
            builder.addQueryParameter(pm.getKey(), pm.getValue());
        }
        HttpUrl url = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                return gson.fromJson(responseBody, responseClass);
            } else {
                System.out.println(response.body().string());
            }
        }

        return null;
    }
}
