/*
 * Polls the iFood merchant order API for events, acts on each event and acknowledges the handled
 * ones in one batch. pooling issues the GET, tratarRetornoPolling sorts by HTTP status and
 * tratarEvento parses the event list. For PLACED events, OrderDetail fetches the full order, saves
 * it to a dated JSON file and filters it by the merchant ids in IfoodConfig. tratarInsercaoPedido
 * then converts it to a Pedido and, with auto-accept on, confirms it through ActionOrder. Status
 * events update the local Pedido through the shared SessaoController DAO, and every request sends
 * the bearer token from config.getCurrentToken().
 */
package com.welsalix.ifood.services;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsalix.exceptions.PedidoIntegradoException;
import com.welsalix.exceptions.ProdutoNaoEncontradoException;
import com.welsalix.exceptions.TokenExpiredException;
import com.welsalix.ifood.IfoodConfig;
import com.welsalix.ifood.model.Action;
import com.welsalix.ifood.model.Events;
import com.welsalix.ifood.model.Order;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.AckIfood;
import com.obdanix.pojo.MotivoCancelamento;
import com.obdanix.pojo.PedidoStatus;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.application.Platform;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

public class OrderService {

    /**
     * Supplies the current token, the optional merchant id filter and the auto-accept flag read on
     * every request or insertion.
     */
    private final IfoodConfig config;
    /**
     * Media type of the empty body that ActionOrder posts for every action other than
     * REQUEST_CANCEL.
     */
    private final MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Gson type for reading the polling body as an ArrayList<Events>; the anonymous TypeToken
     * subclass keeps the generic argument at runtime.
     */
    Type listType = new TypeToken<ArrayList<Events>>() {
    }.getType();

    public OrderService(IfoodConfig config) {
        this.config = config;
    }

    /**
     * Runs one polling round. Only a 200 is passed on to tratarRetornoPolling; 204 and any other
     * status, 401 included, are only printed, and Unirest failures are printed and swallowed.
     */
    public void pooling() throws TokenExpiredException, IOException {

        try {
             HttpResponse <String> response = Unirest.get("https://merchant-api.ifood.com.br/order/v1.0/events:polling")
                    .header("Authorization", "Bearer " + config.getCurrentToken())
                     .asString();

            if (response != null && response.getStatus() == 200) {
                tratarRetornoPolling(response);
            } else if (response != null && response.getStatus() == 204) {
                System.out.println("Nenhum novo pedido do Ifood!");
            } else {
                System.out.println(response.getStatus());
                System.out.println("Erro ao realizar o polling: " + response.getStatusText());
            }

        } catch (UnirestException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one acknowledgment for the whole list, with the JSON body built by
     * AckIfood.processarLista. Status 200 or 202 prints the acknowledged order ids, and any other
     * code is only logged. An empty list sends nothing.
     */
    private void Acknowledgment(List<Events> eventos) {

        if(!eventos.isEmpty()) {
            try {
                if (eventos.stream().map(Events::getId).findAny().isPresent()) {
                    String json = new Gson().toJson(new AckIfood().processarLista(eventos));
                    HttpResponse <String> response = Unirest.post("https://merchant-api.ifood.com.br/order/v1.0/events/acknowledgment")
                            .header("Authorization", "Bearer " + config.getCurrentToken())
                            .header("Content-Type", "application/json")
                            .body(json)
                            .asString();

                    int code = response.getStatus();
                    if (code == 200 || code == 202) {
                        System.out.println("OS EVENTOS DE ID " + eventos.stream().map(Events::getOrderId).collect(Collectors.joining(", ")) + " FORAM AVISADOS PARA O IFOOD QUE NÃO É NECESSARIO ENVIAR NOVAMENTE! ");
                    }
                    System.out.println("ACK CODE : " + code);
                    System.out.println("ACK BODY : " + response.getBody());
                }
            } catch (UnirestException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the full order for a PLACED event and returns false for a non-200 status, an order
     * with no items or a failed insertion. tratarEvento stops its whole batch on false, so this
     * result decides whether the batch is acknowledged.
     */
    public Boolean OrderDetail(Events event) throws IOException {
        Boolean saida = true;


        HttpResponse <String> response = Unirest.get("https://merchant-api.ifood.com.br/order/v1.0/orders/" + event.getOrderId())
                .header("Authorization", "Bearer " + config.getCurrentToken())
                .asString();

        int code = response.getStatus();
        String jsonr = response.getBody();
        // Removes every character outside the letter, mark, number, punctuation, separator,
        // format, surrogate and whitespace classes, so symbols are dropped: "Pizza ★" becomes
        // "Pizza ".
        String characterFilter = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
        String json = jsonr.replaceAll(characterFilter,"");
        json = EmojiParser.removeAllEmojis(json);

        switch (code) {

            case 200: {

                json = json.replace("\\u", "u");
                json = json.replace("\\x", "x");
                json = EmojiParser.removeAllEmojis(json);
                // The cleaned body is saved under a random UUID name before Gson parses it, so a
                // copy exists even if parsing fails.
                salvaFileJsonOrderIntegrada(UUID.randomUUID().toString(), json);
                Order order = new Gson().fromJson(json, Order.class);
                // An empty item list only marks the result false; the insertion below still runs.
                if (order.getItems().size() == 0) {
                    saida = false;
                }
                // With no merchant filter configured, every order is inserted.
                if (config.getIdMerchants() == null || config.getIdMerchants().size() <= 0) {
                    if(tratarInsercaoPedido(order, event)) {
                        SessaoController.windowsMensagens.info("Informativo", "Novo Pedido Ifood!");
                    }else {
                        saida = false;
                    }
                } else {
                    // With one merchant configured, the order is inserted only when its merchant
                    // id matches, ignoring case. A non-matching order leaves the result true, so
                    // tratarEvento acknowledges it with the batch.
                    if (config.getIdMerchants().size() == 1) {
                        String CompanyIDOrder = order.getMerchant().getId();
                        List<String> nIdMerchants = new ArrayList<>();
                        config.getIdMerchants().forEach(iMerchants -> {
                            if (iMerchants.equalsIgnoreCase(CompanyIDOrder)) {
                                nIdMerchants.add(iMerchants);
                            }
                        });
                        if (nIdMerchants.size() > 0) {
                            if(tratarInsercaoPedido(order, event)) {
                                SessaoController.windowsMensagens.info("Informativo", "Novo Pedido Ifood!");
                            }else {
                                saida = false;
                            }

                        }
                    } else {
                        // With several merchants configured, a successful insert is acknowledged
                        // at once. Orders from other merchants are acknowledged without insertion,
                        // and a failed insert does not turn the result false.
                        String CompanyIDOrder = order.getMerchant().getId();
                        List<String> nIdMerchants = new ArrayList<>();
                        config.getIdMerchants().forEach(iMerchants -> {
                            if (iMerchants.equalsIgnoreCase(CompanyIDOrder)) {
                                nIdMerchants.add(iMerchants);
                            }
                        });
                        if (nIdMerchants.size() > 0) {
                            if (tratarInsercaoPedido(order, event)) {
                                Acknowledgment(new ArrayList<>(Arrays.asList(event)));
                                SessaoController.windowsMensagens.info("Informativo", "Novo Pedido Ifood!");
                            }
                        } else {
                            System.out.println("Order não se encontra na lista de integração!");
                            Acknowledgment(new ArrayList<>(Arrays.asList(event)));
                        }
                    }
                }
                break;
            }
            // Shows the response body in a dialog as well as logging it.
            case 400:
                System.err.println("Invalid parameters! \n" + json);
                LogUtils.error("Invalid parameters! do ifood \n" + json);
                MetreMessage.dialogAlert("Invalid parameters!\n" + json,null,null);
                saida = false;
                break;
            case 404:
                System.out.println("Order not found!");
                saida = false;
                break;
            default:
                System.out.println("Internal Server Error");
                saida = false;
                break;
        }

        return saida;
    }

    /**
     * Posts an action to the order path built from Action.getURL and returns true only on 202.
     * REQUEST_CANCEL goes through request_cancel with mc as its body; mc is unused for other
     * actions.
     */
    public Boolean ActionOrder(String orderId,Action c,MotivoCancelamento mc) {
        if(c == null) return false;
        Boolean saida = false;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        String url;
        if(c == Action.REQUEST_CANCEL) {
            if (request_cancel(orderId, c, mc, client)) return true;
        }else{
            RequestBody body = RequestBody.create(mediaType,"");
            url = "https://merchant-api.ifood.com.br/order/v1.0/orders/"+orderId+""+c.getURL(c);
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .method("POST", body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + config.getCurrentToken())
                    .build();

            Integer code = null;
            String  json = null;
            try {
                okhttp3.Response response = client.newCall(request).execute();
                code = response.code();
                json = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("CODE " +code);
            System.out.println("JSON " +json);

            // Status 202 is the only success.
            switch (code) {
                case 202:
                    System.out.println("ORDER ACEPTED");
                    saida = true;
                    break;
                case 400:
                    System.err.println("Invalid parameters! \n");
                    LogUtils.error("Invalid parameters! do ifood \n");
                    MetreMessage.dialogAlert("Invalid parameters!\n",null,null);
                    break;
                case 404:
                    System.out.println("Order not found!");
                    break;
                default:
                    System.out.println("Internal Server Error");
                    break;
            }
        }
        return saida;
    }

    /**
     * Sends the cancellation with mc.toJSON() as the JSON body, so mc must be non-null for
     * REQUEST_CANCEL. Returns true only on 202.
     */
    private boolean request_cancel(String orderId, Action c, MotivoCancelamento mc, OkHttpClient client) {
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType,mc.toJSON());
        String url = "https://merchant-api.ifood.com.br/order/v1.0/orders/"+orderId+""+c.getURL(c);
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .method("POST", body)
                .addHeader("Authorization", "Bearer " + config.getCurrentToken())
                .addHeader("Content-Type", "application/json")
                .build();

        Integer code = null;
        String json  = null;
        try {
            okhttp3.Response response = client.newCall(request).execute();
            code = response.code();
            json = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (code) {
            case 202:
                System.out.println("ORDER ACEPTED");
                return true;
            case 400:
                System.err.println("Invalid parameters! \n");
                LogUtils.error("Invalid parameters! do ifood \n");
                MetreMessage.dialogAlert("Invalid parameters!\n",null,null);
                break;
            case 404:
                System.out.println("Order not found!");
                break;
            default:
                System.out.println("Internal Server Error");
                break;
        }
        return false;
    }


    /**
     * Maps the polling status to an action: 200 parses events and 401 throws
     * TokenExpiredException. Every other listed code is logged, and 400 also raises a dialog.
     */
    private void tratarRetornoPolling(HttpResponse <String> response) throws IOException, TokenExpiredException {
        int code = response.getStatus();
        String json = response.getBody();
        System.out.println("Tratando evento " + code);
        switch (code) {
            case 200:
                tratarEvento(json);
                break;
            case 204:
                System.out.println("NENHUM EVENTO NO IFOOD!");
                break;
            case 400:
                System.err.println("Bad request no ifood\n" + json);
                LogUtils.error("Erro no pooling do ifood \n" + json);
                MetreMessage.dialogAlert("Erro no Ifood\n" + json,null,null);
                break;
            case 401:
                throw new TokenExpiredException("Token expirado");
            case 403:
                System.err.println("Not found\n" + json);
                break;
            case 413:
                System.out.println("The request would query too many merchants (maximum is 100). " + json);
                break;
            case 415:
                System.out.println("Unsupported Media Type. " + json);
                break;
            default:
                System.out.println("Internal Server Error");
                break;
        }
    }

    /**
     * Handles a batch in order and collects the events to acknowledge, sending one acknowledgment
     * at the end. A PLACED event whose OrderDetail returns false ends the method early. No event
     * of the batch is then acknowledged, including those handled before it.
     */
    private void tratarEvento(String json) throws IOException {
        json = EmojiParser.removeAllEmojis(json);
        List<Events> events = new Gson().fromJson(json, listType);
        List<Events> eventsProcessados = new ArrayList<>();
        System.out.println("VEIO " + events.size());
        for (Events event : events) {
            System.out.println(event.getFullCode());

            switch (event.getFullCode()) {
                case "PLACED": {
                    if (OrderDetail(event)) {
                        eventsProcessados.add(event);
                    }else {
                        // stops processing; no acknowledgment is sent for this batch
                        return;
                    }

                    break;
                }
                case "PREPARATION_STARTED": {
                    eventsProcessados.add(event);
                    break;
                }
                case "CONFIRMED": {
                    eventsProcessados.add(event);
                    break;
                }
                case "READY_TO_PICKUP": {
                    eventsProcessados.add(event);

                    // Moves the local order to Aguardando_Entrega unless it is already Finalizado
                    // or Cancelado. This keeps a late event from reopening a closed order.
                    Pedido pedidox1 = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + event.getOrderId() + "'", new Pedido());
                    if (pedidox1 != null && pedidox1.getId_pedido() != null) {
                        if (pedidox1.getSitucao().equalsIgnoreCase("Finalizado") || pedidox1.getSitucao().equalsIgnoreCase("Cancelado")) {

                        } else {
                            pedidox1.setSitucao(PedidoStatus.Aguardando_Entrega.getStatus());
                            SessaoController.defaultDao.pedidoService.merge(pedidox1);
                        }
                    }

                    break;
                }
                case "DISPATCHED": {
                    eventsProcessados.add(event);

                    // Same terminal-state guard, setting Saiu_Entrega.
                    Pedido pedidox = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + event.getOrderId() + "'", new Pedido());
                    if (pedidox != null && pedidox.getId_pedido() != null) {
                        if (pedidox.getSitucao().equalsIgnoreCase("Finalizado") || pedidox.getSitucao().equalsIgnoreCase("Cancelado")) {

                        } else {
                            pedidox.setSitucao(PedidoStatus.Saiu_Entrega.getStatus());
                            SessaoController.defaultDao.pedidoService.merge(pedidox);
                        }
                    }
                    break;
                }
                case "CONCLUDED": {
                    eventsProcessados.add(event);
                    break;
                }
                case ("CANCELLED"): {
                    eventsProcessados.add(event);

                    // Marks the local order Cancelado and stores the metadata cancel reason,
                    // unless it is already closed. runLater posts the alert dialog to the JavaFX
                    // application thread.
                    Pedido pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + event.getOrderId() + "'", new Pedido());
                    if (pedido != null && pedido.getId_pedido() != null) {
                        if (pedido.getSitucao().equalsIgnoreCase("Finalizado") || pedido.getSitucao().equalsIgnoreCase("Cancelado")) {

                        } else {
                            pedido.setSitucao(PedidoStatus.Cancelado.getStatus());
                            pedido.setMotivo_cancelamento_integrado(event.getMetadata().getCANCEL_REASON());
                            SessaoController.defaultDao.pedidoService.merge(pedido);

                            Platform.runLater(() -> MetreMessage.dialogAlert("O Pedido no ifood foi cancelado!\n" + event.getMetadata().getCANCEL_REASON(),null,null));

                        }
                    }
                    break;
                }
                // Unlisted event codes are acknowledged without changing any local order.
                default: {
                    eventsProcessados.add(event);
                }
            }

            // After every event, the raw fullCode is stored on the matching Pedido. For PLACED,
            // this finds the order inserted just above. Lookup errors are printed, and the update
            // is skipped.
            Pedido pedidox = null;
            try {
                pedidox = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.orderid = '" + event.getOrderId() + "'", new Pedido());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pedidox != null && pedidox.getId_pedido() != null) {
                pedidox.setStatusifood(event.getFullCode());
              SessaoController.defaultDao.pedidoService.merge(pedidox);
            }


        }

        // Sends the collected events in a single acknowledgment.
        Acknowledgment(eventsProcessados);
    }

    /**
     * Converts the order to a Pedido and returns true when it has a database id. An already
     * integrated order is acknowledged on its own and returns false, and a missing product returns
     * false without an acknowledgment. With auto-accept, it confirms the order remotely, sets the
     * order to Produção, prints the receipts, notifies and plays a sound.
     */
    public Boolean tratarInsercaoPedido(Order order, Events envent) {
        Pedido pedido = null;
        try {
            pedido = order.convert();
        } catch (PedidoIntegradoException e) {
            System.out.println("PEDIDO JA INTEGRADO !");
            System.out.println(e.getMessage());
            Acknowledgment(new ArrayList<>(Arrays.asList(envent)));
        } catch (ProdutoNaoEncontradoException e) {
            System.out.println(e.getMessage());
            return false;
        }

        if (pedido != null && pedido.getId_pedido() != null) {
            if (config.getAutoAccept()) {
                // The confirm result is not checked; the order is set to Produção whatever the
                // call returns.
                ActionOrder(order.getId(),Action.CONFIRM,null);

                pedido.setSitucao(PedidoStatus.Produção.getStatus());
                SessaoController.defaultDao.pedidoService.merge(pedido);
                RelatorioUtil.imprimirViasIntegracao(pedido);
                SessaoController.windowsMensagens.info("Atenção", "Novo Pedido Ifood");
                OUtils.tocarAudio();
            }
            return true;
        }
        return false;
    }

    /**
     * Variant of tratarInsercaoPedido that lets conversion exceptions reach the caller. It prints
     * no receipts and returns the saved Pedido, or null when it has no id.
     */
    public Pedido tratarInsercaoPedido2(Order order) throws ProdutoNaoEncontradoException, PedidoIntegradoException {
        Pedido pedido = order.convert();

        if (pedido != null && pedido.getId_pedido() != null) {
            if (config.getAutoAccept()) {
                ActionOrder(order.getId(), Action.CONFIRM,null);

                pedido.setSitucao(PedidoStatus.Produção.getStatus());
                SessaoController.defaultDao.pedidoService.merge(pedido);
                SessaoController.windowsMensagens.info("Atenção", "Novo Pedido Ifood");
                OUtils.tocarAudio();
            }
            return pedido;
        }
        return null;
    }
    /**
     * Writes the JSON under DIR_SISTEMA in Integracoes\IFOOD\ plus a folder named by today's ISO
     * date (yyyy-MM-dd). mkdirs creates any missing parent folders first.
     */
    private void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
        String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\IFOOD\\"+LocalDate.now().format(DateTimeFormatter.ISO_DATE)+"\\";
        File directory = new File(pathFile);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        FileUtils.writeStringToFile(new File(pathFile + fileName + ".json"),json,"UTF-8");
    }


}
