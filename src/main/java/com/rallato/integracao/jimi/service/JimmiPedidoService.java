package com.rallato.integracao.jimi.service;

import com.google.gson.Gson;
import com.rallato.integracao.jimi.config.Auth;
import com.rallato.integracao.jimi.model.Pedido;

import java.io.IOException;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.log4j.Logger;

/**
 * Asks the Jimi robot, at its configured address, for the items it has served.
 */
public class JimmiPedidoService {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(Duration.ofSeconds(10))
            .readTimeout(Duration.ofSeconds(30))
            .build();

    private final Auth auth;
    private final Logger logger;

    public JimmiPedidoService(Auth auth, Logger logger) {
        this.auth = auth;
        this.logger = logger;
    }

    /**
     * GET {address}/pedidos with the token as bearer. A reply other than 2xx is an IOException
     * carrying its code and body.
     */
    public Pedido buscar() throws IOException {
        Request request = new Request.Builder()
                .url(auth.getBaseUrl() + "/pedidos")
                .header("Authorization", "Bearer " + auth.getToken())
                .get()
                .build();
        try (Response response = client.newCall(request).execute()) {
            String corpo = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("Jimi respondeu " + response.code() + ": " + corpo);
            }
            logger.info("Retorno do Jimi: " + corpo);
            return new Gson().fromJson(corpo, Pedido.class);
        }
    }
}
