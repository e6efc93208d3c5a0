/*
 * Connects the restaurant system to a delivery platform's orders API. It polls for order events,
 * turns each event into local work on Pedido records, and acknowledges the events that were
 * handled. pooling fetches events and passes the body to tratarRetornoPolling, which sends each
 * event through tratarEvento. New orders go through orderDetail and tratarInsercaoPedido, and
 * cancellations go through the cancellation helpers, which update the stored Pedido via
 * SessaoController.defaultDao. actionOrder and validateCode send order actions back to the API.
 * Every request reads the base URL and access token from the shared Foods99Config, and a 401
 * during polling reaches the caller as TokenExpiredException.
 */
package com.welsalix.food99.services;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welsalix.exceptions.PedidoIntegradoException;
import com.welsalix.exceptions.ProdutoNaoEncontradoException;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.food99.Foods99Config;
import com.welsalix.food99.model.Action;
import com.welsalix.food99.model.Events;
import com.welsalix.food99.model.Order;
import com.welsalix.food99.util.Foods99HttpClient;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

import javafx.application.Platform;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Serviço responsável pela ORDERS API do 99Food:
 * polling de eventos, acknowledgment, consulta de detalhes e ações sobre o pedido
 * (confirmar, cancelar...).
 */
public class OrderService {

    /**
     * Each entry is sent as its own repeated eventType query parameter. Only CREATED, the two
     * cancellation-request types and CANCELLED get specific handling in tratarEvento; the rest are
     * accepted and acknowledged without local changes.
     */
    private static final List<String> EVENT_TYPES = Arrays.asList(
            "CREATED", "CONFIRMED", "READY_FOR_PICKUP", "DISPATCHED", "DELIVERED", "CONCLUDED",
            "CANCELLATION_REQUESTED", "CANCELLATION_REQUEST_DENIED", "CANCELLED",
            "ORDER_CANCELLATION_REQUEST", "CANCELLED_DENIED"
    );

    private final Foods99Config config;
    private final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds an ArrayList
     * of Events instead of a list of maps.
     */
    private final Type listType = new TypeToken<ArrayList<Events>>() {}.getType();

    /**
     * This is subtracted from the moment polling started, so the stored cursor trails that moment
     * by one minute. For example, a poll started at 12:00:00 stores 11:59:00.
     */
    private static final long MARGEM_SEGURANCA_MS = 60000; // -1 minuto

    public OrderService(Foods99Config config) {
        this.config = config;
    }

    /**
     * Motor principal do polling (linear para fácil entendimento)
     *
     * @throws TokenExpiredException quando a API responde 401
     */
    public void pooling() throws TokenExpiredException, IOException {
        // Captured once before the request, so the cursor is based on when the poll began, not
        // when the response arrived.
        Date agora = new Date();

        // 1) Inicializa o cursor
        if (config.getLastPolling() == null) {
            // Primeira execução: cursor começa 10 minutos atrás
            config.setLastPolling(new Date(agora.getTime() - 600_000));
        }


        // 2) Monta URL com eventTypes repetidos
        StringBuilder url = new StringBuilder(
                config.getBaseURL() + "/v1/events:polling?fromTime=" +
                        formatarDataUTC(OUtils.addHora(new Date(), -10))// fromTime relativo ao horário atual, o cursor lastPolling não é usado aqui
        );

        // Appending after the base string gives one eventType parameter per entry, in list order.
        for (String tipo : EVENT_TYPES) {
            url.append("&eventType=").append(tipo);
        }

        // 3) Executa requisição autenticada
        try (Response response = Foods99HttpClient.get(
                url.toString(),
                config.getAccessToken(),
                new TreeMap<>()
        )) {

            // The body is read before the status is inspected because it can be consumed only
            // once. A missing body becomes an empty string, which the 204 case relies on.
            String responseBody = response.body() != null ? response.body().string() : "";

            System.out.println(responseBody);

            int code = response.code();

            // Computed up front but stored only on 200 or 204, so on any other status the previous
            // cursor stays in place.
            Date proximoCursor = new Date(agora.getTime() - MARGEM_SEGURANCA_MS);

            // 4) Trata status HTTP
            if (code == 200) {
                // Tem eventos
                tratarRetornoPolling(responseBody);
                // The cursor advances even if some events failed locally, because those failures
                // are handled by leaving them out of the acknowledgment.
                config.setLastPolling(proximoCursor);
            }
            else if (code == 204) {
                // Sem eventos, avança cursor
                config.setLastPolling(proximoCursor);
            }
            else if (code == 401) {
                // Token expirado
                throw new TokenExpiredException("Token expirado");
            }
            else {
                // Covers every status other than 200, 204 and 401; nothing is thrown, so the
                // caller sees this poll as completed.
                System.err.println("Erro no polling 99Food: "
                        + code + " - " + responseBody);
                // NÃO avança cursor aqui
            }
        }
    }

    private void tratarRetornoPolling(String json) {

        // Gson returns null for an empty body, which the next line treats as "no events".
        List<Events> eventos = new Gson().fromJson(json, listType);
        if (eventos == null) { return; }
        System.out.println("99FOOD VEIO " + eventos.size() + " eventos");
        List<Events> eventosProcessados = new ArrayList<>();
        for (Events evento : eventos) {

            boolean processadoComSucesso;

            try {
                // Any exception here, including TokenExpiredException raised by orderDetail, is
                // caught per event. It does not abort the loop or propagate out of pooling; the
                // event is simply not acknowledged.
                processadoComSucesso = tratarEvento(evento);
            } catch (Exception e) {
                e.printStackTrace();
                processadoComSucesso = false;
            }

            if (processadoComSucesso) {
                eventosProcessados.add(evento);
            }
        }

        // Only events whose handling returned true are acknowledged. They are serialized back in
        // full, in the order they arrived.
        acknowledgment(eventosProcessados);
    }

    /**
     * Trata o tipo do evento retornado pelo polling
     *
     * @return true  -> evento foi processado com sucesso (pode dar ACK)
     *         false -> evento NÃO deve ser dado ACK (ex: erro ao inserir no metré)
     */
    private boolean tratarEvento(Events evento) throws TokenExpiredException, IOException {

        // Dispatch is on the exact event type string; a null type would make the switch throw,
        // which the per-event catch in tratarRetornoPolling turns into "not acknowledged".
        System.out.println(evento.getEventType() + " : " + evento.getOrderId());

        switch (evento.getEventType()) {

            case "CREATED":
                //  Inserir pedido no metré consultando detalhes
                System.out.println("METRE INSERINDO NOVO PEDIDO VINDO DO 99FOOD!");
                // The acknowledgment for a new order depends on the detail lookup and insertion
                // result, so a failed insert leaves the event out of the ACK batch.
                return orderDetail(evento);

            case "CANCELLATION_REQUESTED":
                aceitarCancelamentoSolicitado(evento);

                // Returns true even when no local order was found or the action call failed,
                // because actionOrder reports problems only through logs.
                return true;
            case "ORDER_CANCELLATION_REQUEST":

                aceitarCancelamentoSolicitado(evento);

                return true;

            case "CANCELLED":
                marcarPedidoCancelado(evento);
                return true;

            default:
                // CONFIRMED, DISPATCHED, etc → ignorar
                return true;
        }
    }

    /**
     * Sends one batch POST for all processed events. A status other than 202 or any exception is
     * only logged, so acknowledgment failures never interrupt polling.
     */
    private void acknowledgment(List<Events> eventos) {

        if (eventos.isEmpty()) { return; }

        try {
            String json = new Gson().toJson(eventos);
            String url = config.getBaseURL() + "/v1/events/acknowledgment";

            try (Response response = Foods99HttpClient.post(
                    url, json, config.getAccessToken())) {

                if (response.code() != 202) {
                    System.err.println("99Food: Erro ao confirmar eventos - " + response.code());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Consulta o detalhe do pedido e o insere no metré.
     *
     * @return resultado da inserção do pedido, ou false se 404/erro
     * @throws TokenExpiredException quando a API responde 401
     */
    public Boolean orderDetail(Events evento) throws IOException, TokenExpiredException {
        String url = config.getBaseURL() + "/v1/orders/" + evento.getOrderId();

        try (Response response = Foods99HttpClient.get(url, config.getAccessToken(), new TreeMap<>()) ) {
            int code = response.code();
            String responseBody = response.body() != null ? response.body().string() : "";
            switch (code) {
                case 200:

                    // Emojis are stripped only from the copy that is parsed; the file saved on the
                    // next lines keeps the raw response.
                    String json = EmojiParser.removeAllEmojis(responseBody);
                    Order order =  new Gson().fromJson(json, Order.class);
                    // File name is the platform order id plus the current epoch milliseconds, e.g.
                    // "ID_millis", so repeated fetches of the same order do not overwrite each
                    // other.
                    salvaFileJsonOrderIntegrada(order.getId()+"_"+System.currentTimeMillis(),responseBody);
                    return tratarInsercaoPedido(order,evento);
                case 401:
                    throw new TokenExpiredException("Token expirado");
                case 404:
                    System.out.println("99Food: pedido não encontrado - " + evento.getOrderId());
                    return false;
                default:
                    System.err.println("99Food: getOrderDetails " + code + " - " + responseBody);
                    return false;
            }
        }

    }


    /**
     * Returns true when the order was inserted or was already integrated, so the event can be
     * acknowledged. Returns false when a product is missing or conversion yields no stored id.
     */
    private Boolean tratarInsercaoPedido(Order order,Events evento)  {

        Pedido pedido;
        try {
            pedido = order.convert();
        } catch (PedidoIntegradoException e) {
            System.out.println("PEDIDO 99FOOD JÁ INTEGRADO! " + e.getMessage());
            // An already integrated order counts as success so the duplicate CREATED event is
            // acknowledged rather than retried.
            return true;
        } catch (ProdutoNaoEncontradoException e) {
            System.out.println(e.getMessage());
            return false;
        }

        if (pedido != null && pedido.getId_pedido() != null) {

            // actionOrder swallows its own errors, so the local status change, printing and sound
            // below run even if the remote confirmation failed.
            if (config.getConfirmarAutomatico()){
                // Confirmação automática do pedido somente se a flag estiver marcada na tela de integrações 99FOOD
                actionOrder(order.getId(), Action.CONFIRM, null);

                pedido.setSitucao(PedidoStatus.Produção.getStatus());
                SessaoController.defaultDao.pedidoService.merge(pedido);
                RelatorioUtil.imprimirViasIntegracao(pedido);
                OUtils.tocarAudio();
            }

            // Shown for every newly inserted order, whether or not it was auto-confirmed.
            SessaoController.windowsMensagens.info("Atenção", "Novo Pedido 99Food");
            return true;
        }

        return false;
    }


    /**
     * Single quotes in the order id are doubled so the id fits inside the SQL string literal of
     * the custom query.
     */
    private void aceitarCancelamentoSolicitado(Events evento) {
        // 1) Localiza o pedido no metré pelo orderid do 99Food
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery(
                "Select * from pedido p where p.orderid = '" + String.valueOf(evento.getOrderId()).replace("'", "''") + "'",
                new Pedido()
        );

        // Skips orders that are unknown locally or whose status text already equals "Cancelado"
        // ignoring case, so a repeated event neither resends the acceptance nor alerts twice.
        if (pedido == null || pedido.getId_pedido() == null ||
                "Cancelado".equalsIgnoreCase(pedido.getSitucao())) {
            return;
        }
        // 2) Confirma o cancelamento no 99Food
        this.actionOrder(evento.getOrderId(), Action.ACCEPT_CANCEL, null);

        // 3) Cancela no metré
        cancelarNoMetre(pedido);
    }

    /**
     * Same lookup and guard as the cancellation-request path, but it only updates locally and
     * sends no action to the platform.
     */
    private void marcarPedidoCancelado(Events evento) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery(
                "Select * from pedido p where p.orderid = '" + String.valueOf(evento.getOrderId()).replace("'", "''") + "'",
                new Pedido()
        );

        if (pedido == null || pedido.getId_pedido() == null ||
                "Cancelado".equalsIgnoreCase(pedido.getSitucao())) {
            return;
        }

        cancelarNoMetre(pedido);
    }

    private void cancelarNoMetre(Pedido pedido) {
        pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
        pedido.setMotivo_cancelamento_integrado("Pedido cancelado pela plataforma 99Food!");
        // A null observation becomes just the cancellation text; otherwise the text is added on a
        // new line. For example, "Sem cebola" becomes "Sem cebola" followed by a newline and the
        // cancellation sentence.
        pedido.setObservacao((pedido.getObservacao() == null ? "" : pedido.getObservacao() + "\n") +
                "Pedido cancelado pela plataforma 99Food!");

        SessaoController.defaultDao.pedidoService.merge(pedido);
        OUtils.tocarAudio();

        // Prefers the local order number and falls back to the platform order id. It is held in a
        // final local variable so the lambda can capture it.
        String numero = pedido.getNumero_pedido() != null
                ? String.valueOf(pedido.getNumero_pedido())
                : pedido.getOrderid();
        // The dialog is queued on the JavaFX application thread, since polling runs outside it.
        Platform.runLater(() -> MetreMessage.dialogAlert("O pedido " + numero + " foi cancelado pela plataforma 99Food!"));
    }

    /**
     * Envia uma ação sobre o pedido (POST /v1/orders/{orderId} + caminho da ação).
     * CONFIRM, REQUEST_CANCEL e DENY_CANCEL levam corpo próprio; as demais enviam {}.
     */
    public void actionOrder(String orderId, Action action,String motivoCancelamento) {

        // A null action returns silently without any request.
        if (action == null) {return; }

        String url = config.getBaseURL() + "/v1/orders/" + orderId + action.getURL();


        String bodyContent;


        // Confirmation sends the current time in UTC and reuses the platform order id as the
        // external code.
        if (action == Action.CONFIRM){

            JsonObject body = new JsonObject();
            body.addProperty("createdAt", formatarDataUTC(new Date()));
            body.addProperty("orderExternalCode", orderId);

             bodyContent = body.toString();

        } else if (action == Action.REQUEST_CANCEL){

            JsonObject body = new JsonObject();
            body.addProperty("reason", motivoCancelamento != null && !motivoCancelamento.isEmpty()
                    ? motivoCancelamento
                    : "Cancelado pelo estabelecimento");

            body.addProperty("code","INTERNAL_DIFFICULTIES_OF_THE_RESTAURANT");
            body.addProperty("mode","MANUAL");

            bodyContent = body.toString();
        }  else if (action == Action.DENY_CANCEL){

            JsonObject body = new JsonObject();
            body.addProperty("reason", motivoCancelamento != null && !motivoCancelamento.isEmpty()
                    ? motivoCancelamento
                    : "Pedido já está em preparo");
            body.addProperty("code","DISH_ALREADY_DONE");

            bodyContent = body.toString();
        }
        else {
              bodyContent = "{}";
        }


        System.out.println("BODY "+ bodyContent.toString());
        System.out.println("URL:" + url);

        // Builds its own client and request instead of using the shared HTTP helper, so the
        // headers and body set here are the only ones sent.
        OkHttpClient client = new OkHttpClient();

        RequestBody body = RequestBody.create(bodyContent.getBytes(StandardCharsets.UTF_8), mediaType);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer " + config.getAccessToken())

                .build();
        try {
            Response response = client.newCall(request).execute();

            try {
                int code = response.code();
                String json = response.body() != null ? response.body().string() : "";
                // Every status, including 401, is only logged. Nothing is returned or thrown, so
                // callers cannot tell whether the action took effect.
                switch (code) {
                    case 200:
                    case 202:
                    case 204:
                        System.out.println("99Food: " + action + " aceito para o pedido " + orderId);
                        break;
                    case 400:
                        System.err.println("99Food: parâmetros inválidos em " + action + " - " + json);
                        LogUtils.error("99Food parâmetros inválidos em " + action + ": " + json);
                        break;
                    case 401:
                        // Token expirado
                        System.err.println("99Food: token expirado ao executar " + action);
                        break;
                    case 404:
                        System.out.println("99Food: pedido " + orderId + " não encontrado para " + action);
                        break;
                    case 422:
                        System.err.println("99Food: " + action + " já processado/conflito - " + json);
                        break;
                    default:
                        System.err.println("99Food: falha (" + code + ") em " + action + " - " + json);
                }
            } finally {
                // The response is closed in finally so the connection is released even if reading
                // the body throws.
                if (response != null){
                    response.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Valida o código de entrega de um pedido ({@code POST /v1/orders/{orderId}/validateCode}).
     *
     * @return true se a 99 aceitou a validação, false em 400 (código inválido) ou outra falha
     */
    public boolean validateCode(String orderId, String deliveryCode) throws IOException {
        // The delivery code is trimmed and URL-encoded, and null becomes empty. For example, " 12
        // 34 " is sent as "12+34".
        String url = config.getBaseURL() + "/v1/orders/" + orderId
                + "/validateCode?deliveryCode=" + URLEncoder.encode(deliveryCode == null ? "" : deliveryCode.trim(), "UTF-8");

        // The POST carries an empty body with no media type; the code travels only in the query
        // string.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(new byte[0], null))
                .addHeader("Authorization", "Bearer " + config.getAccessToken())
                .build();

        // I/O failures from execute are not caught here and propagate to the caller as
        // IOException.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // O corpo só pode ser lido uma vez
            String corpo = response.body() != null ? response.body().string() : "";
            System.out.println(corpo);

            if (response.code() == 200) {
                return true;
            }
            if (response.code() == 400) {
                return false;
            }
            System.err.println("99Food: validateCode " + response.code() + " - " + corpo);
            return false;
        }
    }

    // ------------------------------------------------------------------
    // Utilitários
    // ------------------------------------------------------------------

    private static String formatarDataUTC(Date data) {
        // A new formatter is built on each call, and the result always carries a literal Z, which
        // is correct only because the zone is set to UTC on the next line. For example, 15:30:05
        // UTC renders as "...T15:30:05Z".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A null date falls back to the current time instead of failing.
        return sdf.format(data == null ? new Date() : data);
    }

    private void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
        // Files are grouped in one folder per local ISO date, e.g. a folder like "yyyy-MM-dd",
        // built with backslash separators under the system directory.
        String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\99\\"+ LocalDate.now().format(DateTimeFormatter.ISO_DATE)+"\\";
        File directory = new File(pathFile);
        // mkdirs creates any missing parent folders as well; its result is not checked, so a
        // creation failure surfaces as an IOException from the write.
        if (!directory.exists()) { directory.mkdirs(); }
        FileUtils.writeStringToFile(new File(pathFile + fileName + ".json"), json, "UTF-8");
    }

}
