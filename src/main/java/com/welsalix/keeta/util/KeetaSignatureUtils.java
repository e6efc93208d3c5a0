package com.welsalix.keeta.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the X-App-Signature header Keeta requires on every Open Delivery request: HMAC-SHA256,
 * keyed with the client secret, over "url&amp;sorted query&amp;body", encoded in Base64.
 */
public class KeetaSignatureUtils {

    /**
     * The url is used as given, without query string (the query goes in queryParams). Query
     * parameters are sorted by name and written as key=value (a null value as empty text); the
     * body is used as sent, and an empty body or "{}" is left out together with its separator.
     */
    public static String generateSignature(String url, Map<String, Object> queryParams, String body, String clientSecret) {
        StringBuilder texto = new StringBuilder(url);

        if (queryParams != null && !queryParams.isEmpty()) {
            String query = new TreeMap<>(queryParams).entrySet().stream()
                    .map(e -> e.getKey() + "=" + (e.getValue() == null ? "" : String.valueOf(e.getValue())))
                    .collect(Collectors.joining("&"));
            texto.append("&").append(query);
        }

        if (body != null && !body.trim().isEmpty() && !body.trim().equals("{}")) {
            texto.append("&").append(body);
        }

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(texto.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException("Keeta: não foi possível gerar a assinatura", e);
        }
    }
}
