package com.obdanix.paf.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON web services (address lookups by CEP and similar).
 */
public class WSConsumeJson {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * The body url answers with. A failed request or an HTTP error status throws JSONException,
     * the same exception callers get for a body that is not the JSON they expect.
     */
    public static String get(String url) {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = CLIENT.newCall(request).execute()) {
            String corpo = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new JSONException("HTTP " + response.code() + " em " + url);
            }
            return corpo;
        } catch (IOException e) {
            throw new JSONException("Falha ao consultar " + url, e);
        }
    }

    public static JSONObject consumeJson(String url) {
        return new JSONObject(get(url));
    }

}
