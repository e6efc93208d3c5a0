/*
 * Talks to the Shipay payment REST API over OkHttp, sending and reading JSON through Gson. An
 * access token comes from authenticate, using credentials from the company's ShipayConfig, and is
 * cached in the static SessaoController.authShipay so later order, check and cancel calls reuse
 * it. createOrder posts an order, checkOrder reads its status and cancelOrder deletes it; on a
 * rejected reply (createOrder only on 401, the other two on any non-200) each authenticates again,
 * updates the cached token and calls itself to retry. Failures are printed and give null, or
 * "Erro" for cancellation.
 */
package com.rallato.integracao.shipay;

import com.google.gson.Gson;
import com.rallato.integracao.shipay.dto.AuthRequest;
import com.rallato.integracao.shipay.dto.AuthResponse;
import com.rallato.integracao.shipay.dto.OrderRequest;
import com.rallato.integracao.shipay.dto.OrderResponse;
import com.rallato.integracao.shipay.dto.OrderStatus;
import com.rallato.integracao.shipay.dto.ShipayConfig;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

import java.io.IOException;
import java.math.BigDecimal;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShipayService {
    /**
     * One client per service instance, shared by every call that instance makes.
     */
    OkHttpClient client = new OkHttpClient();

    public static final String URL = "https://api-staging.shipay.com.br";
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public OrderResponse createOrder(Pedido p, Empresa emp, BigDecimal valor){
        try {
            OrderRequest order = new OrderRequest(p,emp,valor);
            ShipayConfig config = new ShipayConfig(emp.getJson_shipay_dinamico());

            RequestBody body = RequestBody.create(new Gson().toJson(order), JSON);

            // Authenticates only when no token is cached yet; if authenticate returns null,
            // getAccess_token throws and the outer catch makes the method return null.
            if(SessaoController.authShipay == null){
                AuthResponse authResponse = authenticate(config);
                SessaoController.authShipay = authResponse.getAccess_token();
            }
            // createRequestOrder reads the bearer token from the config, so it must be set before
            // the request is built.
            config.setAccess_token(SessaoController.authShipay);

            // try-with-resources closes the response, also when the method returns through the
            // recursive retry.
            try (Response response = client.newCall(createRequestOrder(config,body)).execute()) {
                if(response.code() == 200){
                    return new Gson().fromJson(response.body().string(),OrderResponse.class);
                }else if(response.code() == 401){
                    // token expired: authenticate again and retry the order
                    AuthResponse authResponse = authenticate(config);
                    if(authResponse != null){
                        config.setAccess_token(authResponse.getAccess_token());
                        SessaoController.authShipay = authResponse.getAccess_token();
                        // The recursive call rebuilds the order, config and body; since the cache
                        // now holds the new token, it skips the first authentication, and another
                        // 401 repeats this cycle.
                        return createOrder(p,emp,valor);
                    }else System.out.println("AUTENTICAÇÃO NÃO AUTORIZADA PELO SHIPAY");
                }else System.out.println("OCORREU ALGUM ERRO NA GERAÇÃO DO ORDER");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a status other than 200 or 401, on a refused re-authentication, or after an
        // exception.
        return null;
    }

    /**
     * Posts the credentials that AuthRequest builds from the config to /pdvauth and returns the
     * parsed token on 200; any other status or an I/O or parse error yields null. The cached
     * session token is left unchanged; callers store it.
     */
    public AuthResponse authenticate(ShipayConfig config){
        AuthRequest request = new AuthRequest(config);
        RequestBody body = RequestBody.create(new Gson().toJson(request), JSON);
        Request authRequest = new Request.Builder()
                .url(URL+"/pdvauth")
                .post(body)
                .header("Content-Type","application/json")
                .build();
        try (Response response = client.newCall(authRequest).execute()) {
            if(response.code() == 200){
                return new Gson().fromJson(response.body().string(), AuthResponse.class);
            }else if(response.code() == 401){
                System.out.println("CREDENCIAIS NÃO AUTORIZADAS DO SHIPAY");
            }else {
                System.out.println("ERRO CODE " + response.code() + " INESPERADO DO SHIPAY NA AUTENTICAÇÃO");
            }
        } catch (Exception e) {
            System.out.println("ERRO NA AUTENTICAÇÃO DO SHIPAY");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The bearer header takes whatever token the config holds at build time.
     */
    public Request createRequestOrder(ShipayConfig config, RequestBody body){
        Request createorder = new Request.Builder()
                    .url(URL+"/order")
                    .post(body)
                    .header("Authorization","Bearer " + config.getAccess_token())
                    .header("Content-Type", "application/json")
                    .build();
        return createorder;
    }

    /**
     * On 401 it re-authenticates and retries, and the retry copies the refreshed cached token onto
     * the order at its start; on any other non-200 status it also re-authenticates, putting the
     * new token on the order before retrying. A null authResponse throws inside the try, which is
     * printed and gives null.
     */
    public String checkOrder(OrderResponse order, Empresa emp) throws IOException {
        ShipayConfig config = new ShipayConfig(emp.getJson_shipay_dinamico());
        config.setAccess_token(SessaoController.authShipay);
        // createCheckRequest takes the bearer token from the order, not from the config.
        order.setToken(SessaoController.authShipay);
        try (Response response = client.newCall(createCheckRequest(order,emp)).execute()) {
            if(response.code() == 200){
                OrderStatus o = new Gson().fromJson(response.body().string(),OrderStatus.class);
                return o.getStatus();
            }else if(response.code() == 401){
                AuthResponse authResponse = authenticate(config);
                SessaoController.authShipay = authResponse.getAccess_token();
                config.setAccess_token(SessaoController.authShipay);
                return checkOrder(order, emp);
            }else{
                System.out.println("RETORNO INESPERADO AO CHECKAR STATUS CODE: " + response.code());
                AuthResponse authResponse = authenticate(config);
                order.setToken(authResponse.getAccess_token());
                SessaoController.authShipay = authResponse.getAccess_token();
                config.setAccess_token(SessaoController.authShipay);
                return checkOrder(order, emp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Request createCheckRequest(OrderResponse order, Empresa emp){
        return new Request.Builder()
                .url(URL+"/order/"+order.getOrder_id())
                .header("Authorization","Bearer " + order.getToken())
                .get()
                .build();
    }

    /**
     * Sends DELETE for the order and returns "Cancelado" on 200; any other status
     * re-authenticates, caches the new token and retries, and the retry puts that token on the
     * order at its start. An exception, including one from a null auth, gives "Erro".
     */
    public String cancelOrder(OrderResponse order, Empresa emp){
        ShipayConfig config = new ShipayConfig(emp.getJson_shipay_dinamico());
        order.setToken(SessaoController.authShipay);
        Request request = new Request.Builder()
                .url(URL+"/order/"+order.getOrder_id())
                .header("Authorization","Bearer " + order.getToken())
                .delete()
                .build();
        try (Response response = client.newCall(request).execute()) {
            if(response.code() == 200){
                return "Cancelado";
            }else {
                AuthResponse auth = authenticate(config);
                SessaoController.authShipay = auth.getAccess_token();
                return cancelOrder(order, emp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Erro";
    }
}
