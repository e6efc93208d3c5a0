/*
 * Takes orders from a food-delivery partner API into the local order system and sends order
 * actions back to it. pooling() fetches pending events. tratarRetornoPolling() goes through them
 * and updates local Pedido rows by order id. Each CREATED event goes through OrderDetail(), which
 * fetches the order, cleans the JSON, saves a copy to disk, decrypts marked fields in place and
 * inserts it via tratarInsercaoPedido(). Every signed call reads the current token and client
 * secret from the shared config. Handled events are acknowledged in one batch at the end of a
 * poll. ActionOrder() signs and posts confirm or cancel actions.
 */
package com.welsalix.keeta.services;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.welsalix.exceptions.PedidoIntegradoException;
import com.welsalix.exceptions.ProdutoNaoEncontradoException;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.keeta.KeetaConfig;
import com.welsalix.keeta.model.Action;
import com.welsalix.keeta.model.Events;
import com.welsalix.keeta.model.Order;
import com.welsalix.keeta.util.KeetaHttpClient;
import com.welsalix.keeta.util.KeetaSignatureUtils;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.MotivoCancelamento;
import com.obdanix.pojo.PedidoStatus;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;

import javafx.application.Platform;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

public class OrderService {
    /**
     * Supplies the base URL, current bearer token, client secret, merchant ids and the auto-accept
     * flag; it is read on every call, so a token refreshed in the config is picked up on the next
     * request.
     */
    private final KeetaConfig config;
    /**
     * Content type for bodies of actions other than cancel; the cancel body in ActionOrder is
     * built with a separate media type that has no charset parameter.
     */
    private final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * A plain Class cannot carry the element type of a generic list at runtime, so this TypeToken
     * type lets Gson turn a JSON array into a list of Events objects.
     */
    Type listType = new TypeToken<ArrayList<Events>>() {}.getType();

    public OrderService(KeetaConfig config) {
        this.config = config;
    }

    /**
     * Descriptografa os dados criptografados do Keeta (telefones, endereços)
     * incluindo complementos de endereço
     */
    private void decryptOrderData(Order order) {
        try {
            // The list has one entry per field whose value carries the "ENC_" prefix, in a fixed
            // field order, and repeats are kept: a district and street with the same cipher text
            // give two entries.
            List<String> criptoList = getCriptografados(order);

            // With nothing encrypted no request is made, and the order keeps its plain values.
            if (criptoList.isEmpty()) {
                return;
            }

            // Chama a API de descriptografia em lote
            String url = config.getBaseURL() + "/v1/batchDecrypt";

            // Constrói o corpo da requisição
            JsonArray cipherInfos = new JsonArray();
            // The request body has the shape {"cipherInfos":[{"cipherText":...},...]}, one object
            // per collected value, in collection order.
            for (String cipher : criptoList) {
                JsonObject obj = new JsonObject();
                obj.addProperty("cipherText", cipher);
                cipherInfos.add(obj);
            }

            JsonObject requestBody = new JsonObject();
            requestBody.add("cipherInfos", cipherInfos);

            String jsonBody = requestBody.toString();

            // The query map is empty but still passed, because the signing helper builds the
            // signature from the URL, the query parameters and this exact body string.
            try (Response response = KeetaHttpClient.postWithSignature(url, jsonBody,
                    config.getCurrentToken(), config.getClientSecret(),
                    new java.util.TreeMap<>())) {

                // A missing body becomes an empty string; it is only parsed when the status is
                // successful.
                String responseBody = response.body() != null ? response.body().string() : "";

                if (response.isSuccessful()) {
                    JsonObject responseJson = JsonParser.parseString(responseBody).getAsJsonObject();
                    if (responseJson.has("plainInfos")) {
                        JsonArray plainInfos = responseJson.getAsJsonArray("plainInfos");

                        // Mapeia os dados descriptografados
                        int idx = 0;
                        // Each answer is matched by comparing its cipherText to the field values
                        // as they are now, not by position. Fields are checked in the order phone,
                        // district, number, complement, formatted address, street, and the first
                        // equal field is replaced. For example, if district and street both hold
                        // "ENC_a", the first answer replaces district. The second answer then no
                        // longer matches district and replaces street. An entry without plainText
                        // or cipherText throws, and the outer catch leaves any replacements
                        // already made in place.
                        for (JsonElement elem : plainInfos) {
                            JsonObject plainInfo = elem.getAsJsonObject();
                            String plainText = plainInfo.get("plainText").getAsString();
                            String cipherText = plainInfo.get("cipherText").getAsString();                            

                            // Substitui o valor criptografado pelos dados descriptografados
                            if (order.getCustomer() != null && order.getCustomer().getPhone() != null) {
                                String phone = order.getCustomer().getPhone().getNumber();
                                if (phone != null && phone.equals(cipherText)) {
                                    order.getCustomer().getPhone().setNumber(plainText);
                                    idx++;
                                    continue;
                                }
                            }

                            // Address fields are only checked when the delivery and its address
                            // are both present; otherwise an answer that matched no phone is
                            // dropped.
                            if (order.getDelivery() != null && order.getDelivery().getDeliveryAddress() != null) {
                                Order.DeliveryAddress addr = order.getDelivery().getDeliveryAddress();
                                
                                // Descriptografar bairro
                                if (addr.getDistrict() != null && addr.getDistrict().equals(cipherText)) {
                                    addr.setDistrict(plainText);
                                    idx++;
                                    continue;
                                }
                                
                                // Descriptografar número
                                if (addr.getNumber() != null && addr.getNumber().equals(cipherText)) {
                                    addr.setNumber(plainText);
                                    idx++;
                                    continue;
                                }

                                // Descriptografar complemento 
                                if (addr.getComplement() != null && addr.getComplement().equals(cipherText)) {
                                    addr.setComplement(plainText);
                                    idx++;
                                    continue;
                                }
                                
                                // Descriptografar endereço formatado
                                if (addr.getFormattedAddress() != null && addr.getFormattedAddress().equals(cipherText)) {
                                    addr.setFormattedAddress(plainText);
                                    idx++;
                                    continue;
                                }

                                // Descriptografar rua
                                if (addr.getStreet() != null && addr.getStreet().equals(cipherText)) {
                                    addr.setStreet(plainText);
                                    idx++;
                                    continue;
                                }
                            }
                        }

                    }
                } else {
                    // On an HTTP failure the order keeps its encrypted values, and OrderDetail
                    // goes on to insert it anyway.
                    System.err.println("Keeta: Falha ao descriptografar dados - HTTP " + response.code());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Any other failure, such as a malformed response, is only logged; the caller is not
            // told and works with whatever fields were decrypted.
            System.err.println("Keeta: Erro ao descriptografar dados do pedido: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Null customer, phone, delivery or address objects are skipped, not treated as errors, so an
     * order without delivery data yields at most the phone.
     */
    private static List<String> getCriptografados(Order order) {
        List<String> criptoList = new ArrayList<>();
        if (order.getCustomer() != null && order.getCustomer().getPhone() != null) {
            String phone = order.getCustomer().getPhone().getNumber();
            if (phone != null && phone.startsWith("ENC_")) {
                criptoList.add(phone);
            }
        }
        
        if (order.getDelivery() != null && order.getDelivery().getDeliveryAddress() != null) {
            Order.DeliveryAddress addr = order.getDelivery().getDeliveryAddress();
            
            if (addr.getDistrict() != null && addr.getDistrict().startsWith("ENC_")) {
                criptoList.add(addr.getDistrict());
            }
            
            if (addr.getNumber() != null && addr.getNumber().startsWith("ENC_")) {
                criptoList.add(addr.getNumber());
            }
            
            if (addr.getComplement() != null && addr.getComplement().startsWith("ENC_")) {
                criptoList.add(addr.getComplement());
            }
            
            if (addr.getFormattedAddress() != null && addr.getFormattedAddress().startsWith("ENC_")) {
                criptoList.add(addr.getFormattedAddress());
            }

            if (addr.getStreet()!= null && addr.getStreet().startsWith("ENC_")) {
                criptoList.add(addr.getStreet());
            }

        }
        return criptoList;
    }
        
    /**
     * A 200 response hands the body to tratarRetornoPolling, and a 204 means no events. A 401 is
     * raised as TokenExpiredException to the caller, which must refresh the token and poll again.
     * Other errors are only printed. IOExceptions from the request, and those passed up from order
     * processing, are printed here and not rethrown.
     */
    public void pooling() throws TokenExpiredException, IOException {
        try { 
            String url = config.getBaseURL() + "/v1/events:polling";

            Map<String, Object> queryParams = new java.util.TreeMap<>();
            // The event types requested are the same set that tratarRetornoPolling handles by
            // name, and all are sent as one comma-separated value.
            queryParams.put("eventType", "CREATED,CONFIRMED,DISPATCHED,READY_FOR_PICKUP,PICKED_UP,DELIVERED,CONCLUDED,CANCELLATION_REQUESTED,CANCELLED,USER_REFUND_REQUEST,REFUNDED,REFUND_FAILED");

            // With no merchant ids configured the merchant header value stays null and is passed
            // as such; otherwise the ids are joined, for example ["10","20"] becomes "10,20".
            String xPollingMerchants = null;
            List<String> merchantIds = config.getIdMerchants();
            if (merchantIds != null && !merchantIds.isEmpty()) {
                xPollingMerchants = String.join(",", merchantIds);
            }

            // The response is closed by try-with-resources even when the 401 exception is thrown
            // inside the block.
            try (Response response = KeetaHttpClient.getWithSignature(url, config.getCurrentToken(),
                    config.getClientSecret(), queryParams, xPollingMerchants)) {

                String responseBody = response.body() != null ? response.body().string() : "";
                int code = response.code();

                if (response.isSuccessful()) {
                    // A successful code other than 200 or 204, such as 202, is accepted silently
                    // and does nothing.
                    if (code == 200) {
                        tratarRetornoPolling(responseBody);
                    } else if (code == 204) {
                        System.out.println("Nenhum novo pedido do Keeta!");
                    }
                } else {
                    if (code == 401) {
                        throw new TokenExpiredException("Token expirado");
                    }
                    System.err.println("Erro no polling Keeta: " + code + " - " + responseBody);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given events back to confirm they were handled. An empty list, or one where every
     * id is null, sends nothing. The reply code is read but not used, and every failure is only
     * printed, so a failed acknowledgment is never reported to the caller.
     */
    private void Acknowledgment(List<Events> eventos) {
        if (eventos.isEmpty()) {
            return;
        }

        try {
            // noneMatch(nonNull) is true when every id is null, which is also the case for a list
            // of one event without an id.
            boolean allNullIds = eventos.stream()
                    .map(Events::getId)
                    .noneMatch(Objects::nonNull);

            if (allNullIds) {
                return;
            }

            // The whole Events objects are serialized, not only their ids, and events with a null
            // id stay in the list as long as at least one other event has an id.
            String json = new Gson().toJson(eventos);

            String url = config.getBaseURL() + "/v1/events/acknowledgment";

            Map<String, Object> queryParams = new java.util.TreeMap<>();

            try (Response response = KeetaHttpClient.postWithSignature(url, json, config.getCurrentToken(),
                    config.getClientSecret(), queryParams)) {
                // Calling code() does nothing with the result; the try block only makes sure the
                // response is closed.
                response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the fetch gives 200, the order has items and tratarInsercaoPedido
     * succeeds. A 401 throws TokenExpiredException, and every other status returns false.
     * IOException from the request goes up to the caller.
     */
    public Boolean OrderDetail(Events event) throws IOException, TokenExpiredException {
        boolean saida = true;
        String url = config.getBaseURL() + "/v1/orders/" + event.getOrderId();

        Map<String, Object> queryParams = new java.util.TreeMap<>();

        try (Response response = KeetaHttpClient.getWithSignature(url, config.getCurrentToken(), config.getClientSecret(), queryParams)) {
            int code = response.code();
            String jsonr = response.body() != null ? response.body().string() : "";
            // The pattern removes any character that is not a letter, mark, number, punctuation,
            // separator, format, surrogate or whitespace. Symbol-category characters such as "$",
            // "+" or "|" and non-whitespace control characters are dropped from the whole response
            // before it is parsed.
            String characterFilter = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
            String replaceString = jsonr.replaceAll(characterFilter, "");
            replaceString = EmojiParser.removeAllEmojis(replaceString);
            String json = replaceString;
            System.out.println("Keeta OrderDetail JSON: " + json); 

            switch (code) {
                case 200:
                    json = json.replace("\\u", "u")
                            .replace("\\x", "x");
                    json = EmojiParser.removeAllEmojis(json);

                    // Salva o JSON antes de desserializar
                    salvaFileJsonOrderIntegrada(UUID.randomUUID().toString(), json);

                    // The cleaned JSON is written to disk under a random UUID before parsing, so a
                    // body that Gson rejects still leaves a copy behind. It is then parsed, and
                    // its encrypted fields are decrypted in place.
                    Order order = new Gson().fromJson(json, Order.class);

                    // Descriptografar dados criptografados (telefones e endereços)
                    decryptOrderData(order);
                 
                    // An order without items only sets the result to false; it is still passed on
                    // for insertion below.
                    if (order.getItems() == null || order.getItems().isEmpty()) {
                        System.out.println("NENHUM ITEM NO GSON ATENÇÃO!!!!!!!! ");
                        saida = false;
                    }

                    // Processa o pedido para inserção no sistema

                    boolean sucesso = tratarInsercaoPedido(order, event);
                    // A successful insert shows a notice here, and when auto-accept is on
                    // tratarInsercaoPedido has already shown its own notice too.
                    if (sucesso) {
                        SessaoController.windowsMensagens.info("Informativo", "Novo Pedido Keeta!");
                    } else {
                        saida = false;
                    }

                    break;
                case 400:
                    System.err.println("Invalid parameters! \n" + json);
                    LogUtils.error("Invalid parameters! do Keeta \n" + json);
                    saida = false;
                    break;
                case 401:
                    // The exception leaves tratarRetornoPolling before its acknowledgment call, so
                    // none of the events in that poll are acknowledged.
                    throw new TokenExpiredException("Token expirado");

                case 404:
                    System.out.println("Order not found!");
                    saida = false;
                    break;
                default:
                    System.out.println("Internal Server Error");
                    saida = false;
                    break;
            }
        }
        return saida;
    }

    /**
     * Sends one action for an order and reports the result only through logs, since nothing is
     * returned or thrown. A null action does nothing. REQUEST_CANCEL posts a JSON body with the
     * reason, a mapped code and mode MANUAL, and every other action posts "{}". Unlike the polling
     * calls, a 401 here is only logged and raises no TokenExpiredException.
     */
    public void ActionOrder(String orderId, Action c, com.obdanix.pojo.MotivoCancelamento mc) {
        if (c == null) {
            return;
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        // Remove a barra inicial do caminho da ação
        String actionPath = c.getURL(c);
        // The action path is added after the order id with its own "/", so a leading slash is
        // dropped to avoid a double slash: "/confirm" becomes "confirm".
        if (actionPath.startsWith("/")) {
            actionPath = actionPath.substring(1);
        }
        
        String url = "https://open.mykeeta.com/api/open/opendelivery/v1/orders/" + orderId + "/" + actionPath;
        
        java.util.Map<String, Object> queryParams = new java.util.TreeMap<>();

        RequestBody body;
        String bodyContent;

        // A null cancel reason or a null MotivoCancelamento gives an empty reason string, and a
        // null code is mapped to DELIVERY_PROBLEM by mapCancelCode.
        if (c == Action.REQUEST_CANCEL) {
            String reason = (mc != null && mc.getMotivo() != null) ? mc.getMotivo() : "";
            String cancelCode = mapCancelCode(mc != null ? mc.getCodigo() : null);
            
            JsonObject bodyJson = new JsonObject();
            bodyJson.addProperty("reason", reason);
            bodyJson.addProperty("code", cancelCode);
            bodyJson.addProperty("mode", "MANUAL");
            bodyContent = bodyJson.toString();
            // The signature below is computed over bodyContent, so the bytes sent must be that
            // same string encoded as UTF-8; changing one without the other would make the
            // signature not match the body.
            body = RequestBody.create(
                    bodyContent.getBytes(StandardCharsets.UTF_8),
                    MediaType.parse("application/json")
            );
        } else {
            // Actions other than cancel still send an empty JSON object, and that "{}" is what
            // gets signed.
            bodyContent = "{}";
            body = RequestBody.create(bodyContent, mediaType);
        }

        // The query map is empty, but the same map is used for signing and for building the
        // request URL, so both see the same URL.
        String signature = KeetaSignatureUtils.generateSignature(url, queryParams, bodyContent, config.getClientSecret());

        if (c == Action.REQUEST_CANCEL) {
            System.out.println("KEETA CANCEL URL: " + KeetaHttpClient.buildUrl(url, queryParams));
            System.out.println("KEETA CANCEL BODY: " + bodyContent);
            System.out.println("KEETA CANCEL SIGNATURE: " + signature);
            if (mc != null) {
                System.out.println("KEETA CANCEL MC CODE: " + mc.getCodigo());
                System.out.println("KEETA CANCEL MC MOTIVO: " + mc.getMotivo());
            }
        }

        // The Authorization header takes the token at the moment of the call; a token that expired
        // earlier shows up as a 401 in the switch below.
        Request request = new Request.Builder()
                .url(KeetaHttpClient.buildUrl(url, queryParams))
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + config.getCurrentToken())
                .addHeader("X-App-Signature", signature)
                .build();

        Integer code = null;
        String json = null;
        // The code is read before the body, so if body() is null the NullPointerException is
        // caught after the code is set, and the switch still runs with json left null.
        try (Response response = client.newCall(request).execute()) {
            code = response.code();
            json = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falha na chamada: não há código de resposta a tratar
        if (code == null) {
            return;
        }

        // 200 and 202 both print "ORDER ACCEPTED" whatever the action was, including cancel
        // requests.
        switch (code) {
            case 200:
            case 202:
                System.out.println("ORDER ACCEPTED");
                break;
            case 400:
                System.err.println("Invalid parameters! \n" + json);
                LogUtils.error("Invalid parameters! do Keeta \n" + json);
                break;
            case 401:
                System.err.println("Unauthorized (401). Token may have expired.");
                LogUtils.error("Unauthorized Keeta (401). Refresh token needed.\n");
                break;
            case 403:
                System.err.println("Forbidden (403). Insufficient permissions.");
                LogUtils.error("Forbidden Keeta (403). Check credentials/scopes.\n");
                break;
            case 404:
                System.out.println("Order not found!");
                break;
            case 422:
                // Business rule violation: e.g., cancellation already requested/processed
                System.err.println("Conflict (422). Cancellation may have already been requested.\n" + json);
                LogUtils.error("Keeta conflict (422). Response: " + json + "\n");
                break;
            default:
                if (code >= 500) {
                    System.err.println("Keeta server error (" + code + "). Response: " + json);
                } else {
                    System.err.println("Failure (" + code + "). Response: " + json);
                }
                break;
        }
    }

 
    /**
     * Processa a resposta do polling de eventos
     */
    private void tratarRetornoPolling(String json) throws IOException, TokenExpiredException {
        // Every element of the JSON array becomes one Events object. Events are handled one by one
        // in order, and only those marked as handled are collected for the single acknowledgment
        // at the end.
        List<Events> events = new Gson().fromJson(json, listType);
        List<Events> eventsProcessados = new ArrayList<>();
        // Processa cada evento
        System.out.println("KEETA VEIO " + events.size() + " eventos");
        for (Events event : events) {
            boolean processadoComSucesso = false;
            switch (event.getEventType()) {
                case "CREATED":
                    System.out.println("METRE INSERINDO NOVO PEDIDO VINDO DO KEETA!");
                    // Novo pedido criado - busca detalhes e insere no sistema
                    if (OrderDetail(event)) {
                        processadoComSucesso = true;
                    } else {
                        System.err.println("Keeta: Falha ao processar pedido CREATED: " + event.getOrderId());
                    }
                    break;
                case "CONFIRMED":
                    // Pedido confirmado pelo restaurante
                    processadoComSucesso = true;
                    break;
                case "DISPATCHED":
                    // Pedido despachado para entrega
                    processadoComSucesso = true;
                    // Status changes are only made when a local order with this orderid exists and
                    // is neither "Finalizado" nor "Cancelado", so a closed order is never reopened
                    // by a late event. escapeSql doubles quotes in the id before it is put into
                    // the query text.
                    Pedido pedidox = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + escapeSql(event.getOrderId()) + "'", new Pedido());
                    if (pedidox != null && pedidox.getId_pedido() != null && !pedidox.getSitucao().equalsIgnoreCase("Finalizado") && !pedidox.getSitucao().equalsIgnoreCase("Cancelado")) {
                        pedidox.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                        SessaoController.defaultDao.pedidoService.merge(pedidox);
                    }
                    break;

                case "READY_FOR_PICKUP":
                    // Pedido pronto para retirada
                    processadoComSucesso = true;
                    Pedido pedidox1 = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + escapeSql(event.getOrderId()) + "'", new Pedido());
                    if (pedidox1 != null && pedidox1.getId_pedido() != null && !pedidox1.getSitucao().equalsIgnoreCase("Finalizado") && !pedidox1.getSitucao().equalsIgnoreCase("Cancelado")) {
                        pedidox1.setSitucao(PedidoStatus.Aguardando_Entrega.getStatus());
                        SessaoController.defaultDao.pedidoService.merge(pedidox1);
                    }
                    break;

                case "PICKED_UP":
                    // Pedido recolhido pelo entregador
                    processadoComSucesso = true;
                    break;

                case "DELIVERED":
                    // Pedido entregue
                    processadoComSucesso = true;
                    break;

                case "CONCLUDED":
                    // Pedido concluído
                    processadoComSucesso = true;
                    // CONCLUDED moves the order to the same Aguardando_Entrega status as
                    // READY_FOR_PICKUP, and it does not finalize it.
                    Pedido pedidoxFinalizado = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + escapeSql(event.getOrderId()) + "'", new Pedido());
                    if (pedidoxFinalizado != null && pedidoxFinalizado.getId_pedido() != null && !pedidoxFinalizado.getSitucao().equalsIgnoreCase("Finalizado") && !pedidoxFinalizado.getSitucao().equalsIgnoreCase("Cancelado")) {
                        pedidoxFinalizado.setSitucao(PedidoStatus.Aguardando_Entrega.getStatus());
                        SessaoController.defaultDao.pedidoService.merge(pedidoxFinalizado);
                    }
                    break;

                case "CANCELLATION_REQUESTED":
                    // Cancelamento solicitado
                    processadoComSucesso = true;
                    break;

                case "CANCELLED":
                    // Pedido cancelado
                    processadoComSucesso = true;
                    // The cancellation reason stored on the order comes from the event metadata,
                    // and it is only set when that metadata is present.
                    Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + escapeSql(event.getOrderId()) + "'", new Pedido());
                    if (pedido != null && pedido.getId_pedido() != null && !pedido.getSitucao().equalsIgnoreCase("Finalizado") && !pedido.getSitucao().equalsIgnoreCase("Cancelado")) {
                        pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
                        if (event.getMetadata() != null) {
                            pedido.setMotivo_cancelamento_integrado(event.getMetadata());
                        }
                        SessaoController.defaultDao.pedidoService.merge(pedido);
                        // The alert goes through Platform.runLater because JavaFX dialogs must be
                        // opened on the JavaFX application thread, and this code may run on
                        // another thread.
                        Platform.runLater(() -> MetreMessage.dialogAlert("O Pedido no Keeta foi cancelado!\n" + event.getMetadata()));
                    }
                    break;

                case "USER_REFUND_REQUEST":
                case "REFUNDED":
                case "REFUND_FAILED":
                    // Eventos de reembolso
                    processadoComSucesso = true;
                    break;

                default:
                    // Evento desconhecido ou não tratado
                    processadoComSucesso = true;
                    break;
            }
            // Unknown event types fall to the default case and are also marked handled, so they
            // are acknowledged too.
            if (processadoComSucesso) {
                eventsProcessados.add(event);
            }

            // After the switch, each event, handled or not, triggers one more lookup that stores
            // its type name as the order's integration status. A CREATED order that was just
            // inserted therefore ends up with the status "CREATED". Lookup errors here are caught
            // and printed, unlike the lookups inside the switch.
            Pedido pedidox = null;
            try {
                pedidox = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + escapeSql(event.getOrderId()) + "'", new Pedido());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pedidox != null && pedidox.getId_pedido() != null && !pedidox.getSitucao().equalsIgnoreCase("Finalizado") && !pedidox.getSitucao().equalsIgnoreCase("Cancelado")) {
                pedidox.setStatusifood(event.getEventType());
                SessaoController.defaultDao.pedidoService.merge(pedidox);
            }
        }       
        // Acknowledgment is reached only if no event threw. A 401 during a CREATED fetch skips it
        // for the whole batch, including events already handled.
        Acknowledgment(eventsProcessados);
    }

    /**
     * Converts the API order into a local Pedido and, when auto-accept is on, confirms it remotely
     * and prints it. Returns true only when convert() gives a Pedido with an id. A
     * PedidoIntegradoException leaves pedido null, so false is returned after acknowledging the
     * event on its own. A missing product returns false without acknowledging it.
     */
    public Boolean tratarInsercaoPedido(Order order, Events envent) {
        Pedido pedido = null;
        try {
            pedido = order.convert();
        } catch (PedidoIntegradoException e) {
            System.out.println("PEDIDO JA INTEGRADO !");
            // The single event is acknowledged here, so a duplicate order is confirmed even though
            // OrderDetail then reports false and tratarRetornoPolling leaves it out of its batch.
            System.out.println(e.getMessage());
            // Faz o acknowledgment para não receber novamente
            Acknowledgment(new ArrayList<Events>(Arrays.asList(envent)));
        } catch (ProdutoNaoEncontradoException e) {
            // Se algum item não foi encontrado, não integra o pedido e emite erro
            System.out.println(e.getMessage());
            return false;
        }

        // An order is counted as inserted only when it has a generated id; a null Pedido or a null
        // id falls through to false.
        if (pedido != null && pedido.getId_pedido() != null) {
             
            // Se o autoAccept estiver ativo, confirma o pedido automaticamente
            if (config.getAutoAccept()) {
                // ActionOrder returns nothing, so the local status is set to Produção, merged,
                // printed and announced whatever the remote confirm reply was.
                ActionOrder(order.getId(), Action.CONFIRM,null);                                
                pedido.setSitucao(PedidoStatus.Produção.getStatus());
                //Atualiza o pedido principal
                SessaoController.defaultDao.pedidoService.merge(pedido);
                // Imprime o pedido
                RelatorioUtil.imprimirViasIntegracao(pedido);
                SessaoController.windowsMensagens.info("Atenção", "Novo Pedido Keeta");
                OUtils.tocarAudio();
            }

       
            return true;
        }

        return false;
    }

    /**
     * The file name is the caller's string plus ".json". The path is joined by plain string
     * concatenation with backslash separators, so DIR_SISTEMA is used exactly as given, with
     * nothing added between it and the subfolder.
     */
    private void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
        // There is one folder per day under the system folder, named from the ISO date, for
        // example a folder called 2024-05-03.
        String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\KEETA\\" + LocalDate.now().format(DateTimeFormatter.ISO_DATE) + "\\";
        // mkdirs creates the day folder and any missing parents, and its return value is not
        // checked; a failure here shows up as an IOException from the write below.
        File directory = new File(pathFile);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The file is written as UTF-8, and an existing file with the same name is replaced.
        org.apache.commons.io.FileUtils.writeStringToFile(new File(pathFile + fileName + ".json"), json, StandardCharsets.UTF_8);
    }

    // Escapa aspas simples para uso seguro em literais SQL
    private static String escapeSql(String value) {
        // A null value stays null, and each single quote is doubled: O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Maps a local cancellation code to the reason name sent in the cancel body. Several local
     * codes share one name, for example "503" and "803" both give UNAVAILABLE_ITEM, and "508",
     * "512", "513" and "809" all give OUTSIDE_DELIVERY_HOURS. A null code, or any code not listed
     * such as "510", gives DELIVERY_PROBLEM.
     */
    private static String mapCancelCode(String codigo) {
        if (codigo == null) {
            return "DELIVERY_PROBLEM";
        }
        switch (codigo) {
            case "501":
                return "SYSTEMIC_ISSUES";
            case "502":
                return "DUPLICATE_APPLICATION";
            case "503":
            case "803":
                return "UNAVAILABLE_ITEM";
            case "504":
            case "805":
                return "RESTAURANT_WITHOUT_DELIVERY_PERSON";
            case "505":
                return "OUTDATED_MENU";
            case "506":
            case "807":
                return "ORDER_OUTSIDE_THE_DELIVERY_AREA";
            case "507":
            case "804":
            case "808":
                return "BLOCKED_CUSTOMER";
            case "508":
            case "513":
            case "512":
            case "809":
                return "OUTSIDE_DELIVERY_HOURS";
            case "509":
            case "815":
                return "INTERNAL_DIFFICULTIES_OF_THE_RESTAURANT";
            case "511":
            case "820":
                return "RISK_AREA";
            default:
                return "DELIVERY_PROBLEM";
        }

    }

}
