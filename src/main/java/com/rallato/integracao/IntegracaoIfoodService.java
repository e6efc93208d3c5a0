/*
 * Pulls new orders from the iFood API, turns each into a local Pedido with its items, customer,
 * payment and discounts, stores it, and reports the order's progress back to iFood. A polling pass
 * in validaPedidosNaoSincronizados reads events, fetches each order into the order field through
 * retornarPedido, builds pedidoCorrente through carregaPedidoByOrder and its helpers, inserts it,
 * posts status changes through enviarPost and finally acknowledges the handled events. The fields
 * config, order, pedidoCorrente, eventos and ordersIntegrated are shared between these steps, so
 * carregaConfiguracoes must run before any API call. Any 401 answer triggers gerarToken.
 * validaAlteracaoStatusPedido later pushes local status changes of recent iFood orders to the API.
 */
package com.rallato.integracao;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rallato.integracao.ifood.dto.AdditionalFees;
import com.rallato.integracao.ifood.dto.Benefit;
import com.rallato.integracao.ifood.dto.Customer;
import com.rallato.integracao.ifood.dto.Event;
import com.rallato.integracao.ifood.dto.Item;
import com.rallato.integracao.ifood.dto.Order;
import com.rallato.integracao.ifood.dto.Payment;
import com.rallato.integracao.ifood.dto.SaborPizzaMontagem;
import com.rallato.integracao.ifood.pojo.IfoodApiConfig;
import com.rallato.integracao.ifood.pojo.STATUS;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.obdanix.service.WhatsAppService;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.swing.JOptionPane;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * Per-pass state lives in instance fields that each call overwrites: order, pedidoCorrente,
 * eventos, ordersIntegrated. One instance therefore handles one polling pass at a time, in the
 * call order laid out by validaPedidosNaoSincronizados.
 */
public class IntegracaoIfoodService {

    /**
     * Version used only for event polling and order fetching; status posts and acknowledgments
     * build their own version segment in the URL.
     */
    private final String API_VERSION = "3.0";
    OkHttpClient client = new OkHttpClient();
    /**
     * Replaced by the list deserialized from each successful poll and cleared at the start of the
     * next one.
     */
    private List<Event> eventos = new ArrayList<>();
    /**
     * Holds one JSON object per event to acknowledge, each of the form {"id": eventId}. It is
     * cleared at the start of each poll and sent as a JSON array by removeEventosProcessadosNaAPI.
     */
    private List<JsonObject> ordersIntegrated = new ArrayList<>();
    /**
     * Last order fetched by retornarPedido, reset to null before each fetch, so it stays null when
     * the fetch does not return 200.
     */
    private Order order;
    private String API_NAME = "IFOOD";
    protected final Gson gson = new GsonBuilder().create();
    /**
     * Order under construction, set by getPedidoByComanda and filled by carregaPedidoByOrder. The
     * item, customer, payment and discount helpers all read and write it.
     */
    protected Pedido pedidoCorrente;
    protected Cliente clienteCorrente;
    /**
     * Loaded by carregaConfiguracoes or setConfig. Every request reads its base URL and access
     * token, so it must be non-null before any API method runs.
     */
    private IfoodApiConfig config;
    /**
     * Second client repository on the homologation connection, used by carregaClienteByConsumer to
     * copy new customers when the company has dados_seguros set.
     */
    public SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());

    /**
     * Reads the company with id 1 and parses its json_ifood column into config. When that company
     * is missing, config keeps its previous value. Any exception replaces config with an empty
     * IfoodApiConfig so later calls find an object rather than null.
     */
    public void carregaConfiguracoes() {
        try {
            Empresa empresa = SessaoController.defaultDao.empresaService.getByID(1, new Empresa());
            if (empresa != null) {
                config = new Gson().fromJson(empresa.getJson_ifood(), IfoodApiConfig.class);
            } else {
                System.out.println("Empresa Matriz principal NULL!");
            }
        } catch (Exception e) {
            config = new IfoodApiConfig();
            e.printStackTrace();
        }

    }

    /**
     * Requests an OAuth token with the password grant. Client and user credentials travel as query
     * parameters and the body is empty. On 200 the access_token is copied into config, which is
     * then written back to the database.
     */
    public void gerarToken() {
        try {
            StringBuilder url = new StringBuilder(config.getBase_url() + "oauth/token?");
            url.append("client_id=").append("YOUR_CLIENT_ID").append("&");
            url.append("client_secret=").append("YOUR_CLIENT_SECRET").append("&");
            url.append("grant_type=").append("password").append("&");
            url.append("username=").append(config.getUsername()).append("&");
            url.append("password=").append(config.getPassword());

            // Prints only the endpoint, without the query string that carries the credentials.
            System.out.println(config.getBase_url() + "oauth/token");

            Request request = new Request.Builder()
                    .url(url.toString())
                    .post(RequestBody.create(WhatsAppService.JSON, ""))
                    .addHeader("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW")
                    .build();

            // newBuilder().build() makes a client that shares the base client's settings and
            // connection pool; the same pattern is used for every request here.
            Response res = client.newBuilder().build().newCall(request).execute();
            switch (res.code()) {
                case 200:
                    String response = res.body().string();
                    JsonObject object = new JsonObject();
                    // The response is parsed into a generic JsonObject because only the
                    // access_token member is read.
                    object = new Gson().fromJson(response, object.getClass());
                    // A 200 body without access_token makes get return null and this call throw,
                    // which skips the database write below through the catch.
                    config.setAccess_token(object.get("access_token").getAsString());
                    break;
                case 401:
                    System.out.println("Não autorizado com este token!");
                    break;
                default:
                    System.out.println("gerarToken:" + res.code() + " - " + res.message());
                    break;
            }
            // Runs after every status code, so a 401 or other failure still stores the current
            // config, with its old token, back in the company row.
            atualizaJsonConfigNoBanco();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole config to JSON and updates json_ifood. The update statement has no
     * WHERE clause, so every row of empresa receives the same JSON. The logged-in company is then
     * reloaded so the session sees the new value.
     */
    public void atualizaJsonConfigNoBanco() {
        try {
            String jsonIfood = gson.toJson(config);
            SessaoController.defaultDao.empresaService.CustomMerge("update empresa set json_ifood = '" + escapeSql(jsonIfood) + "'");
            SessaoController.empresaLogada = SessaoController.defaultDao.empresaService.getByID(SessaoController.empresaLogada.getId_empresa(), new Empresa());
        } catch (Exception e) {
            System.out.println("Erro ao atualizar o json de configuração do IFood no banco!");
            e.printStackTrace();
        }
    }

    // dobra as aspas simples para montar os valores das consultas
    private String escapeSql(String valor) {
        // For example O'Brien becomes O''Brien, which SQL reads back as one quote inside a quoted
        // literal. A null input returns null, which string concatenation turns into the text null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Runs one polling pass. It fetches pending events, loads each event's order, skips or cancels
     * orders already stored under the same reference, builds and inserts new ones, posts their
     * first status, and finally acknowledges every event id collected. 401 refreshes the token and
     * repeats the pass, 404 means nothing to do, and 429 shows a blocking alert.
     */
    public void validaPedidosNaoSincronizados() {
        System.out.println(this.config.getBase_url() + "v" + API_VERSION + "/events:polling");
        try {
            // Both lists are cleared first, so the acknowledgment at the end covers only the
            // events of this pass.
            ordersIntegrated.clear();
            eventos.clear();

            Request request = new Request.Builder()
                    .url(this.config.getBase_url() + "v" + API_VERSION + "/events:polling")
                    .get()
                    .addHeader("Authorization", "Bearer " + config.getAccess_token())
                    .build();
            Response res = client.newBuilder().build().newCall(request).execute();
            OUtils.geraLogIfood("BUSCANDO API DO IFOOD: CODIGO RETORNADO "+res.code());             
            System.out.println("CODIGO RETORNO IFOOD; " + res.code());
            
            switch (res.code()) {

                case 200:
                    String response = res.body().string();
                    // The anonymous TypeToken keeps the generic List<Event> type so Gson builds
                    // Event objects instead of maps.
                    eventos = gson.fromJson(response, new TypeToken<List<Event>>() {                    }.getType());
                    for (Event evento : eventos) {

                        System.out.println(evento);

                        OUtils.geraLogIfood("Carregando pedido do evento de id " + evento.getCorrelationId());
                        // The correlation id of the event is the order id, and the fetched order
                        // lands in the order field. Processing below needs order to be non-null.
                        // When it is null, the exception on the next lookup ends the pass in the
                        // outer catch before any acknowledgment.
                        retornarPedido(evento.getCorrelationId());
                        OUtils.geraLogIfood("Convertendo order(ifood) para pedido(Metre)");

                        System.out.println(order);
                        // Duplicate check: the iFood reference is stored in numero_comanda, so
                        // finding a row means the order was already integrated.
                        Pedido peds = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.numero_comanda = '" + escapeSql(order.getReference()) + "'", new Pedido());
                        // A known order is only acknowledged. A CANCELLED event also marks it
                        // cancelled locally with a fixed reason text.
                        if (peds != null && peds.getId_pedido() != null) {
                            OUtils.geraLogIfood("O Pedido " + peds.getId_pedido() + " ja foi integrado e o Ifood esta mandando ele novamente!");
                            JsonObject id = new JsonObject();
                            id.addProperty("id", evento.getId());

                            if (evento.getCode().equalsIgnoreCase("CANCELLED")) {
                                peds.setSitucao(PedidoStatus.Cancelado.getStatus());
                                peds.setMotivo_cancelamento_integrado("Cliente Ifood solicitou o cancelamento!");
                                SessaoController.defaultDao.pedidoService.merge(peds);
                            }
                            ordersIntegrated.add(id);
                            continue;
                        }

                        // Because the reference was just found absent, this builds a new Pedido
                        // with no id. It returns null when any product can't be matched or mapping
                        // throws, and the check below then skips the event without acknowledging
                        // it.
                        Pedido pedido = carregaPedidoByOrder(order);
                        if (pedido != null && pedido.getId_pedido() == null) {

                            // A cancellation that arrives before the order was ever stored is
                            // saved directly as Cancelado. The cancellationRequested marker stops
                            // atualizaStatusDoPedidoNaAPI and validaAlteracaoStatusPedido from
                            // posting a cancellation for it. The return leaves the method at once,
                            // skipping remaining events and the acknowledgment.
                            if (evento.getCode().equalsIgnoreCase("CANCELLED")) {
                                pedido.setSitucao("Cancelado");
                                pedido.setUrl_maps_delivery("cancellationRequested");
                                SessaoController.defaultDao.pedidoService.merge(pedido);
                                return;
                            }

                            // Receives the inserted copy. It is passed as a fresh object so the
                            // insert helper has something to return if the insert fails.
                            Pedido pedido2 = new Pedido();

                            if (pedido == null) {
                                System.out.println("Pedido " + order.getReference() + " não integrado, pois houveram erros!");
                                break;
                            }
                            if (pedido.getId_pedido() == null) {
                                List<Pedido_item> itens = pedido.getPedidoItemList();
                                // When no customer could be resolved or created, the order falls
                                // back to customer id 1.
                                pedido.setId_cliente(pedido.getId_cliente() == null ? 1 : pedido.getId_cliente());
                                // In automatic mode the order skips Aguardando Aceite and goes
                                // straight to Produção. It stays unsynchronized, and an audio
                                // alert is played for the kitchen.
                                if (config.getConfirmarAutomatico() != null && config.getConfirmarAutomatico()) {
                                    pedido.setSitucao("Produção");
                                    pedido.setSincronizado(false);
                                    //recebemos via evento true precisamos notificar a cozinha                                   
                                    IntegracoesServices.tocarAudio();
                                }

                                // Inserts the order and its items, and posts the integration
                                // status for it.
                                pedido2 = inserirPedidoNoBanco(pedido2, pedido, itens);
                                try {
                                    // Printing errors are caught here so that a printer problem
                                    // does not stop the status update and acknowledgment that
                                    // follow.
                                    imprimir(pedido2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (evento.getCode().equals(STATUS.CANCELLED.name()) || evento.getCode().equals(STATUS.CANCELLATION_REQUESTED.name())) {
                                if (!pedido.getSitucao().equalsIgnoreCase("Cancelado")) {
                                    pedido.setSitucao("Cancelado");
                                    pedido.setObservacao(pedido.getObservacao() + "\nPedido Cancelado pelo cliente no aplicativo IFOOD!");
                                    pedido.setSincronizado(true);
                                    SessaoController.defaultDao.pedidoService.merge(pedido);
                                }

                            }
                            System.out.println("atualizaStatusDoPedidoNaAPI");
                            // Automatic mode posts integration and confirmation in a fixed
                            // sequence. Otherwise atualizaStatusDoPedidoNaAPI picks the endpoint
                            // from the stored situacao and url_maps_delivery.
                            if (config.getConfirmarAutomatico() != null && config.getConfirmarAutomatico()) {
                                atualizaStatusDoPedidoNaAPIAutomatico(pedido2);
                            } else {
                                atualizaStatusDoPedidoNaAPI(pedido2);
                            }
                            // The event is acknowledged only after the order was stored and its
                            // status posted.
                            JsonObject id = new JsonObject();
                            id.addProperty("id", evento.getId());
                            ordersIntegrated.add(id);

                        }
                    }
                    break;
                case 401:
                    // A 401 refreshes the token and reruns the whole pass, which clears the lists
                    // and acknowledges its own events.
                    gerarToken();
                    validaPedidosNaoSincronizados();
                    break;
                case 404:
                    break;
                case 429:
                    // The alert is created through Platform.runLater because JavaFX dialogs must
                    // be built on the FX application thread and this poll may run on another
                    // thread.
                    Platform.runLater(new Runnable() {
                        public void run() {
                            MetreMessage.dialogAlert("Cadastro do Ifood bloqueado pelo Ifood!", null, null);
                        }
                    });

                    break;
                default:
                    System.out.println("validaPedidosNaoSincronizados:" + res.code() + " - " + res.message());
                    break;
            }
            // Sends the acknowledgment for the ids gathered above. It returns without a request
            // when none were gathered, as after a 404.
            removeEventosProcessadosNaAPI();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            System.out.println("Timeout socket!");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Busca o pedido (order) do iFood pelo id e guarda em order
     */
    public void retornarPedido(String idOrder) {
        // Cleared first so that a failed fetch can't leave the previous event's order in place.
        order = null;
        try {
            Request request = new Request.Builder()
                    .url(this.config.getBase_url() + "v" + API_VERSION + "/orders/" + idOrder)
                    .get()
                    .addHeader("Authorization", "Bearer " + config.getAccess_token())
                    .build();
            OUtils.geraLogIfood("Buscando ORDER no ifood de codigo  " + idOrder);
            Response res = client.newBuilder().build().newCall(request).execute();

            switch (res.code()) {

                case 200:
                    String response = res.body().string();
                    OUtils.geraLogIfood("Recebemos o json do ifood  \n" + response);
                    // Emojis are stripped from the raw JSON before parsing, so customer notes and
                    // item names reach the database without them.
                    order = new Gson().fromJson(EmojiParser.removeAllEmojis(response), Order.class);
                    OUtils.geraLogIfood("Convertendo o json para o order ");
                    break;
                case 401:
                    // The token is refreshed but the order is not fetched again, so order stays
                    // null for this event.
                    gerarToken();
                    break;
                default:
                    OUtils.geraLogIfood("!!!!!!!!!!!!!!!!!!!! CODIGO NAO TRATADO NO IFOOD  " + res.code() + " MENSAGEM: " + res.message());
                    System.out.println("retornarPedido:" + res.code() + " - " + res.message());
                    break;
            }
            res.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Automatic-confirmation path: posts integration, waits two seconds, posts confirmation, then
     * sends the acknowledgment for the events gathered so far. enviarPost records each accepted
     * endpoint on the Pedido, ending at confirmation.
     */
    public void atualizaStatusDoPedidoNaAPIAutomatico(Pedido pedido) {
        String versao = "1.0";
        String textBody = "";
        try {
            enviarPost(versao, pedido, "integration", textBody);
            Thread.sleep(2000);
            enviarPost(versao, pedido, "confirmation", textBody);

            removeEventosProcessadosNaAPI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the next iFood status from the local situacao and url_maps_delivery, which holds the
     * last endpoint accepted by the API. It posts at most one step per call, so an order moves
     * forward one status each time this runs. An empty endpoint means nothing to send.
     */
    public void atualizaStatusDoPedidoNaAPI(Pedido pedido) {

        try {
            String endpoint = "";
            String versao = "1.0";
            String textBody = "";

            switch (pedido.getSitucao()) {
                //novo pedido integrado em nosso ERP ainda não foi aceito ou cancelado  
                case "Aguardando Aceite":
                    // A new order that has never been posted gets integration. Once any endpoint
                    // is recorded, nothing is sent.
                    endpoint = pedido.getUrl_maps_delivery() == null || pedido.getUrl_maps_delivery().isEmpty() ? "integration" : "";
                    break;
                //pedido aceito agora é confirmar em produção
                case "Produção":
                    // After integration was accepted, an order moved to Produção is confirmed.
                    endpoint = pedido.getUrl_maps_delivery() != null && pedido.getUrl_maps_delivery().equalsIgnoreCase("integration") ? "confirmation" : "";
                    break;
                // Indica que a cozinha terminou ou está à espera do motoboy não é um status obrigatorio a confirmação fica a cargo do delivery
                case "Aguardando Entrega":
                    // readyToDeliver uses API version 2.0 and is sent only right after a
                    // confirmation.
                    if (pedido.getUrl_maps_delivery() != null && pedido.getUrl_maps_delivery().equalsIgnoreCase("confirmation")) {
                        versao = "2.0";
                        endpoint = "readyToDeliver";
                    }
                    break;
                case "Saiu Entrega":
                case "Entregue":
                case "Aguardando Conferência":
                    // Out for delivery, delivered or awaiting check all lead to dispatch once the
                    // order was confirmed or marked ready. If only integration was accepted,
                    // confirmation is sent first, and a later call can then dispatch.
                    if ((pedido.getUrl_maps_delivery() != null && pedido.getUrl_maps_delivery().equalsIgnoreCase("readyToDeliver")) || (pedido.getUrl_maps_delivery() != null && pedido.getUrl_maps_delivery().equalsIgnoreCase("confirmation"))) {
                        endpoint = "dispatch";
                    } else if (pedido.getUrl_maps_delivery() != null && pedido.getUrl_maps_delivery().equalsIgnoreCase("integration")) {
                        endpoint = "confirmation";
                    } else {
                        endpoint = "";
                    }
                    break;
                case "Cancelado":
                    // The cancellation is posted unless the marker shows it was already requested.
                    // The endpoint stays empty, so the generic post below does not run for this
                    // case.
                    if (pedido.getUrl_maps_delivery() == null || !pedido.getUrl_maps_delivery().equalsIgnoreCase("cancellationRequested")) {
                        enviarCancelamento(pedido);
                    }
                    break;
                default:
                    endpoint = "";
                    break;
            }

            if (!endpoint.isEmpty()) {
                enviarPost(versao, pedido, endpoint, textBody);
            }
        } catch (Exception e) {
            System.out.println("Erro ao atualizaStatusDoPedidoNaAPI");
            e.printStackTrace();
        }
    }

    /**
     * Posts cancellationRequested with API version 3.0. The stored motivo_cancelamento_integrado
     * text becomes the body after renaming its keys, so {"codigo":"X","motivo":"Y"} is sent as
     * {"cancellationCode":"X","details":"Y"}. The replace calls act on every occurrence in the
     * text, values included. A null reason throws and is only printed.
     */
    public void enviarCancelamento(Pedido pedido) {
        try {
            String endpoint = "cancellationRequested";
            String versao = "3.0";
            String textBody = pedido.getMotivo_cancelamento_integrado();
            enviarPost(versao, pedido, endpoint, textBody.replace("codigo", "cancellationCode").replace("motivo", "details"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts one status change and records it. The URL is base + v + versao + /orders/ +
     * numero_comanda + /statuses/ + endpoint, so version 1.0 and confirmation give
     * .../v1.0/orders/<reference>/statuses/confirmation. On 200 or 202 the endpoint is stored in
     * url_maps_delivery, which atualizaStatusDoPedidoNaAPI reads as the progress marker, and the
     * Pedido is merged.
     */
    private void enviarPost(String versao, Pedido pedido, String endpoint, String textBody) throws IOException {
        try {
            String url = this.config.getBase_url() + "v" + versao + "/orders/" + pedido.getNumero_comanda() + "/statuses/" + endpoint;
            System.out.println(url);

            RequestBody body = RequestBody.create(WhatsAppService.JSON, textBody);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Authorization", "Bearer " + config.getAccess_token())
                    .build();
            Response res = client.newBuilder().build().newCall(request).execute();
            System.err.println("RETORNO REQUISICAO " + res.code());

            switch (res.code()) {
                case 202:
                case 200:
                    System.out.println("Pedido " + pedido.getNumero_comanda() + " sincronizado com sucesso!");
                    pedido.setUrl_maps_delivery(endpoint);
                    // Only a cancellation, readyToDeliver or dispatch marks the order as
                    // synchronized. Integration and confirmation leave it pending for later status
                    // pushes.
                    if (pedido.getSitucao().equalsIgnoreCase("Cancelado") || endpoint.equalsIgnoreCase("readyToDeliver") || endpoint.equalsIgnoreCase("dispatch")) {
                        pedido.setSincronizado(true);
                    }
                    pedido = SessaoController.defaultDao.pedidoService.merge(pedido);
                    break;
                case 401:
                    // Refreshes the token and posts the same status again recursively.
                    gerarToken();
                    enviarPost(versao, pedido, endpoint, textBody);
                    break;
                default:
                    // Any other answer leaves url_maps_delivery unchanged, so the next status push
                    // computes and tries the same endpoint again.
                    System.out.println("atualizaStatusDoPedidoNaAPI:" + res.code() + " - " + res.message());
                    break;
            }
        } catch (IOException ex) {
            Logger.getLogger(IntegracaoIfoodService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Acknowledges the collected events so iFood stops returning them in later polls.
     * ArrayList.toString joins the objects with ", " inside brackets, so two ids give [{"id":"a"},
     * {"id":"b"}], which is a valid JSON array. On 401 the token is refreshed and the call
     * repeats. The list is not cleared here, only at the start of the next poll.
     */
    public void removeEventosProcessadosNaAPI() {
        try {
            System.out.println("REMOVER EVENTOS");
            if (ordersIntegrated.isEmpty()) {
                return;
            }
            RequestBody body = RequestBody.create(WhatsAppService.JSON, ordersIntegrated.toString());
            Request request = new Request.Builder()
                    .url(this.config.getBase_url() + "v1.0/events/acknowledgment")
                    .post(body)
                    .addHeader("Authorization", "Bearer " + config.getAccess_token())
                    .addHeader("Cache-Control", "no-cache")
                    .addHeader("Content-Type", "application/json")
                    .build();
            Response res = client.newBuilder().build().newCall(request).execute();
            System.out.println("res code removeEventos" + res.code());
            switch (res.code()) {
                case 200:
                    System.out.println("Eventos " + ordersIntegrated.toString() + " removidos com sucesso!");
                    break;
                case 401:
                    gerarToken();
                    removeEventosProcessadosNaAPI();
                    break;
                default:
                    System.out.println("removeEventosProcessadosNaAPI:" + res.code() + " - " + res.message());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Pedido inserirPedidoNoBanco(Pedido pedido2, Pedido pedido, List<Pedido_item> itens) {
        try {
            // If this insert throws, pedido2 keeps the object passed in, so its id stays null, and
            // the items below get a null id_pedido.
            pedido2 = SessaoController.defaultDao.pedidoService.insert(pedido);
            
            String versao = "1.0";
            String textBody = "";

            // The integration status is posted with the source object, so its url_maps_delivery,
            // not pedido2's, records the accepted endpoint.
            enviarPost(versao, pedido, "integration", textBody);
            Thread.sleep(2000);
            
            OUtils.geraLogIfood("Pedido inserido com id " + pedido2.getId_pedido());
        } catch (Exception e) {
            OUtils.geraLogIfood("Erro ao tentar inserir o pedido.\n" + LogUtils.getMensagemException(e));
            e.printStackTrace();
        }

        // Each item is linked to the new order id before insertion.
        for (Pedido_item iten : itens) {
            iten.setId_pedido(pedido2.getId_pedido());
            Pedido_item pi2 = new Pedido_item();
            try {
                pi2 = SessaoController.defaultDao.pedidoItemService.insert(iten);
                OUtils.geraLogIfood("Pedido Item " + pi2.getProduto() + " inserido com codigo " + pi2.getId_pedido_item());
            } catch (Exception e) {
                OUtils.geraLogIfood("Erro ao tentar inserir Pedido Item " + iten.getProduto() + "\n" + LogUtils.getMensagemException(e));
                // After a failed insert the item is tried once on the other connection. The loop
                // then repeats the default insert while the result is non-null without an id. An
                // exception inside the loop leaves pi2 unchanged, so the loop tries again.
                pi2 = SessaoController.defaultDao.pedidoItemService.insert(iten, Conexao.getSql2o());
                while (pi2 != null && pi2.getId_pedido_item() == null) {
                    try {
                        pi2 = SessaoController.defaultDao.pedidoItemService.insert(iten);
                        if (pi2.getId_pedido_item() != null) {
                            OUtils.geraLogIfood("Pedido Item " + pi2.getProduto() + " inserido com codigo " + pi2.getId_pedido_item());
                        }
                    } catch (Exception ex) {
                        OUtils.geraLogIfood("Erro ao tentar inserir Pedido Item " + iten.getProduto() + "\n" + LogUtils.getMensagemException(ex));
                    }
                }
                e.printStackTrace();
            }
        }
        return pedido2;
    }

    private void testarJSON() throws JsonSyntaxException {
        String jsonTeste = "{\"id\":\"066e7f69-9019-4375-b0db-63fd0f09b30e\",\"reference\":\"1033568624773011\",\"shortReference\":\"6521\",\"createdAt\":\"2021-06-18T22:46:03.150164Z\",\"scheduled\":false,\"merchant\":{\"id\":\"c66cf82d-5678-43fd-88eb-c51a548ae87b\",\"name\":\"Lanchonete Exemplo\",\"address\":{\"formattedAddress\":\"Rua Exemplo \",\"country\":\"BR\",\"state\":\"MG\",\"city\":\"DIVINOPOLIS\",\"neighborhood\":\"CENTRO\",\"streetName\":\"Rua Exemplo \",\"streetNumber\":\"100\",\"postalCode\":\"00000000\"}},\"payments\":[{\"name\":\"MASTERCARD\",\"code\":\"MC\",\"value\":25.0,\"prepaid\":true}],\"customer\":{\"id\":\"18038048\",\"name\":\"Cliente Teste\",\"taxPayerIdentificationNumber\":\"00000000000\",\"phone\":\"0800 200 5011 ID: 23736214\",\"ordersCountOnRestaurant\":0},\"items\":[{\"id\":\"b1812045-8068-44ca-9e02-058916e80118\",\"name\":\"Combo Individual (1xburger 180 1xbatata 1xrefri 350 Ml)\",\"quantity\":1.0,\"price\":32.5,\"subItemsPrice\":0.0,\"totalPrice\":32.5,\"discount\":0.0,\"addition\":0.0,\"externalId\":\"507465504\",\"externalCode\":\"10018\",\"observations\":\"POR FAVOR, BIFE BEM PASSADO MESMO 😍 OBRIGADO \",\"subItems\":[{\"id\":\"d04ef831-e13e-476a-afd4-cf0e57ddd8b4\",\"name\":\"Bem passado\",\"quantity\":1.0,\"price\":0.0,\"totalPrice\":0.0,\"discount\":0.0,\"addition\":0.0,\"externalCode\":\"10003\"},{\"id\":\"4f0034dc-33f4-43c1-af59-d99dad6f7db4\",\"name\":\"Coca Cola 350 Ml\",\"quantity\":1.0,\"price\":0.0,\"totalPrice\":0.0,\"discount\":0.0,\"addition\":0.0,\"externalCode\":\"1010\"}]}],\"subTotal\":32.5,\"totalPrice\":37.0,\"deliveryFee\":4.5,\"deliveryAddress\":{\"formattedAddress\":\"Av. Exemplo, 200\",\"country\":\"BR\",\"state\":\"MG\",\"city\":\"Divinópolis\",\"coordinates\":{\"latitude\":-20.000000,\"longitude\":-44.000000},\"neighborhood\":\"Centro\",\"streetName\":\"Av. Exemplo\",\"streetNumber\":\"200\",\"postalCode\":\"00000000\",\"reference\":\"Proximo a praca\",\"complement\":\"AP 101\"},\"deliveryDateTime\":\"2021-06-18T23:36:03.150164Z\",\"preparationStartDateTime\":\"2021-06-18T22:46:03.150164Z\",\"localizer\":{\"id\":\"23736214\"},\"preparationTimeInSeconds\":1200,\"isTest\":false,\"deliveryMethod\":{\"id\":\"DEFAULT\",\"value\":4.5,\"minTime\":50,\"maxTime\":60,\"mode\":\"DELIVERY\",\"deliveredBy\":\"MERCHANT\"},\"benefits\":[{\"value\":12.0,\"target\":\"CART\",\"sponsorshipValues\":{\"IFOOD\":0.0,\"MERCHANT\":12.0}}]}";
        Order ord = new Gson().fromJson(EmojiParser.removeAllEmojis(jsonTeste), Order.class);

        Pedido pedido2 = carregaPedidoByOrder(ord);
        System.out.println(pedido2);

        List<Pedido_item> itens = pedido2.getPedidoItemList();
        pedido2 = SessaoController.defaultDao.pedidoService.insert(pedido2);

        for (Pedido_item iten : itens) {
            iten.setId_pedido(pedido2.getId_pedido());
            try {
                SessaoController.defaultDao.pedidoItemService.insertnoreturn(iten);
            } catch (Exception e) {
                e.printStackTrace();
                SessaoController.defaultDao.pedidoItemService.insert(iten);
            }
        }
    }

    /**
     * Prints only in automatic-confirmation mode, since only then is the order already in
     * production. The kitchen copy always prints. The simple copy needs both the company flag and
     * the local viaSimples flag, and the complete copy is printed only inside that same branch.
     */
    private void imprimir(Pedido pedido) {
        if (config.getConfirmarAutomatico() != null && config.getConfirmarAutomatico()) {
            RelatorioUtil.imprimirDeliveryCozinha(pedido, null);
            Boolean imprimeCompeltaDelivery = SessaoController.parametrosLocais.getViaCompletaDelivery();
            Boolean imprimeSimplesDelivery = SessaoController.parametrosLocais.getViaSimplesDelivery();
            if (SessaoController.parametroEmpresaLogado.getImprime_via_abrir_pedido_delivery()) {
                if (imprimeSimplesDelivery) {
                    RelatorioUtil.imprimeViaSimples(pedido);
                    if (imprimeCompeltaDelivery) {
                        RelatorioUtil.imprimirComprovanteDelivery(pedido, "");
                    }
                }
            }
        }

    }

    /**
     * Archives the order JSON under DIR_SISTEMA/Integracoes/IFOOD/<today's ISO date>/ with Windows
     * separators, creating missing folders. A later call with the same file name overwrites the
     * file.
     */
    public void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
        String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\" + this.API_NAME + "\\" + LocalDate.now().format(DateTimeFormatter.ISO_DATE) + "\\";
        File directory = new File(pathFile);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        FileUtils.writeStringToFile(new File(pathFile + fileName + ".json"), json, "UTF-8");
    }

    /**
     * Builds pedidoCorrente from an iFood order, or returns the stored Pedido unchanged when the
     * reference already exists. The raw order is archived first, even for orders that fail to map.
     * The order date and user are set before the items are loaded because getPedidoItemByItem
     * copies them into each item. A missing product returns null after a dialog, and any exception
     * is notified and also returns null.
     */
    public Pedido carregaPedidoByOrder(Order order) {
        try {
            salvaFileJsonOrderIntegrada(API_NAME + "_" + order.getId(), gson.toJson(order));
            getPedidoByComanda(order.getReference());
            if (pedidoCorrente == null) {
                pedidoCorrente = new Pedido();
                pedidoCorrente.setPedidoItemList(new ArrayList<>());
                pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                // Delivery orders are attached to the table numbered 999999999.
                pedidoCorrente.setId_mesa(SessaoController.defaultDao.mesaService.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '999999999'"));
                pedidoCorrente.setSitucao("Aguardando Aceite");

                OUtils.geraLogIfood("Carregando dados do consumidor");
                carregaClienteByConsumer(order);
                pedidoCorrente.setNome(order.getCustomer().getName());
                pedidoCorrente.setObservacao("");
                pedidoCorrente.setOrigem(API_NAME);
                pedidoCorrente.setSincronizado(false);
                // shortReference must be numeric; any other value throws and the method returns
                // null.
                pedidoCorrente.setNumero_pedido(Integer.parseInt(order.getShortReference()));
                pedidoCorrente.setNumero_comanda(order.getReference());
                pedidoCorrente.setInformacoes_fisco(order.getId());
                pedidoCorrente.setNumero_pessoas(1);
                // createdAt is read as a local date-time and treated as UTC when converted to
                // Date.
                Date dtAbertura = Date.from(OUtils.getLocalDateTimeByJson(order.getCreatedAt()).toInstant(ZoneOffset.UTC));
                pedidoCorrente.setDt_abertura(dtAbertura);
                pedidoCorrente.setTotal_pedido(OUtils.getBigDecimalByValor(order.getTotalPrice()));
                pedidoCorrente.setDesconto(BigDecimal.ZERO);
                pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
                pedidoCorrente.setValor_troco(BigDecimal.ZERO);
                pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
                pedidoCorrente.setCouvert(BigDecimal.ZERO);
                pedidoCorrente.setCep_entrega(order.getDeliveryAddress().getPostalCode());
                pedidoCorrente.setLogradouro_entrega(order.getDeliveryAddress().getStreetName());
                pedidoCorrente.setNumero_entrega(order.getDeliveryAddress().getStreetNumber());
                pedidoCorrente.setBairro_entrega(order.getDeliveryAddress().getNeighborhood());
                pedidoCorrente.setCidade_entrega(order.getDeliveryAddress().getCity());
                pedidoCorrente.setComplemento_entrega(order.getDeliveryAddress().getComplement());
                pedidoCorrente.setLatitude_entrega(order.getDeliveryAddress().getCoordinates().getLatitude().toString());
                pedidoCorrente.setLongitude_entrega(order.getDeliveryAddress().getCoordinates().getLongitude().toString());
                if (order.getAdditionalFees() != null && order.getAdditionalFees().size() > 0) {
                    pedidoCorrente.setAcrescimo(order.getAdditionalFees().stream().map(AdditionalFees::getValue).reduce(BigDecimal::add).orElse(BigDecimal.ZERO));    
                }
                pedidoCorrente.setDistancia("");
                // A TAKEOUT delivery mode marks the order as pickup, and the delivery fee is then
                // zeroed below.
                pedidoCorrente.setRetirada(order.getDeliveryMethod().getMode().equalsIgnoreCase("TAKEOUT"));
                pedidoCorrente.setTaxa_entrega(OUtils.getBigDecimalByValor(order.getDeliveryFee()));
                if (pedidoCorrente.getRetirada()) {
                    pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
                }
                pedidoCorrente.setUf_entrega(order.getDeliveryAddress().getState());
                pedidoCorrente.setPonto_referencia(order.getDeliveryAddress().getReference());
                pedidoCorrente.setTipo_pedido("D");
                pedidoCorrente.setAcrescimo(BigDecimal.ZERO);
                pedidoCorrente.setSistema(true);
                pedidoCorrente.setDesconto_promocional(BigDecimal.ZERO);
                pedidoCorrente.setTerminal(99);
                pedidoCorrente.setTipo_logradouro_entrega("");
                pedidoCorrente.setValor_couvert_pessoa(BigDecimal.ZERO);
                pedidoCorrente.setDesconto_cliente(BigDecimal.ZERO);
                pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());

                OUtils.geraLogIfood("Carregando forma de pagamento");
                carregaFormaPagamentoByOrder(order);
                OUtils.geraLogIfood("Carregando itens");
                Map map = carregaItensByOrder(order.getItems());
                // Only unmatched products put an Erro key. Items whose mapping throws are notified
                // and dropped without one, so the order can still be built without them.
                if (map.containsKey("Erro")) {
                    JOptionPane.showMessageDialog(null, "Atenção encontramos imcompatibilidade no cadastro Metre com o Cadastro Ifood.\n" + map.get("Erro"), "Erro Grave", JOptionPane.ERROR_MESSAGE);
                    return null;
                } else {
                    // Discounts run last because they adjust the total and append to the
                    // observation set by the payment step.
                    carregaDescontosNoPedido(order);
                }
            }
            return pedidoCorrente;
        } catch (Exception e) {
            NotifyExceptions.errorNotify(e, "Integração Ifood");
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Sets pedidoCorrente to the Pedido whose numero_comanda equals the given reference, or to
     * null when none exists.
     */
    protected void getPedidoByComanda(String comanda) throws Exception {
        pedidoCorrente = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.numero_comanda = '" + escapeSql(comanda) + "'", new Pedido());
        if (pedidoCorrente != null) {
            System.out.println("Pedido já integrado \"" + API_NAME + "\"!");
            OUtils.geraLogIfood("Pedido já integrado com o id_pedido = " + this.pedidoCorrente.getId_pedido());
        } else {
            pedidoCorrente = null;
        }
    }

    /**
     * Turns iFood items into Pedido_item rows on pedidoCorrente. A product matches when its
     * descricao equals the item name or its referencia equals the external code. The returned map
     * is empty on success. Otherwise its Erro key holds the message of the last unmatched product,
     * since each put replaces the previous one.
     */
    protected Map carregaItensByOrder(List<Item> itens) {
        Map map = new HashMap<>();
        for (Item item : itens) {
            try {
                OUtils.geraLogIfood("Carregando " + item.getName() + " QNT: " + item.getQuantity() + " PRICE " + item.getPrice() + " SUBTOTALPRICE " + item.getTotalPrice());
                Produto produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select * from produto p where p.descricao = '" + escapeSql(item.getName()) + "' or p.referencia = '" + escapeSql(item.getExternalCode()) + "'", new Produto());
                if (produto != null) {
                    OUtils.geraLogIfood("Encontrei a referencia do produto dentro do metre ");
                    OUtils.geraLogIfood("IFOOD: " + item.getName() + " = METRE: " + produto.getDescricao());
                    Pedido_item pedidoItem = getPedidoItemByItem(item, produto);
                    if (item.getSubItems() != null) {
                        List lista = new ArrayList<>();
                        StringBuilder recadoMontado = new StringBuilder();
                        BigDecimal totalItensMOntagem = BigDecimal.ZERO;
                        //produto montado
                        for (Item subItem : item.getSubItems()) {
                            recadoMontado.append("\n");
                            System.out.println("BUSCANDO SUB ITEM: " + subItem.getName() + " EXTERNAL CODE: " + subItem.getExternalCode());
                            Produto produtoAdicionado = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select * from produto p where p.descricao = '" + escapeSql(subItem.getName()) + "' or p.referencia = '" + escapeSql(subItem.getExternalCode()) + "'", new Produto());

                            // For pizza products, sub-items whose external code starts with S are
                            // flavors. Every S is removed and the rest is looked up as a flavor
                            // id, so S12 becomes 12, with the name as fallback.
                            if (produto.getEvento().equalsIgnoreCase("Pizza")) {
                                if (subItem.getExternalCode().toUpperCase().startsWith("S")) {
                                    produtoAdicionado = null;
                                    String idSaborPizza = subItem.getExternalCode().replace("S", "");
                                    System.out.println("ID DO SABOR DA PIZZA " + idSaborPizza);
                                    Sabor_pizza sabor = getSaborByExernalCode(idSaborPizza, subItem.getName());
                                    if (sabor != null) {
                                        lista.add(sabor);
                                    }
                                } else {
                                    getPedidoItemByItem(subItem, produtoAdicionado);
                                }
                            } else {
                                // For other products each sub-item becomes a montage entry with
                                // total = price × quantity, e.g. price 2.5 and quantity 2 give
                                // 5.0. An unmatched sub-item makes produtoAdicionado null, the
                                // call throws, and the whole item is dropped by the catch below.
                                SaborPizzaMontagem spm = new SaborPizzaMontagem();
                                spm.setId_produto(produtoAdicionado.getId_produto());
                                spm.setQuantidade(new BigDecimal(subItem.getQuantity().floatValue()));
                                spm.setCusto(produtoAdicionado.getCusto_medio());
                                spm.setPreco(new BigDecimal(subItem.getPrice()));
                                spm.setTotal(new BigDecimal(subItem.getPrice()).multiply(spm.getQuantidade()));
                                totalItensMOntagem = totalItensMOntagem.add(spm.getTotal());
                                lista.add(spm);
                            }
                            // The list is serialized again after each sub-item, so the stored JSON
                            // ends up holding all flavors or montage entries.
                            if (!lista.isEmpty()) {
                                pedidoItem.setSabores_pizza(new Gson().toJson(lista));
                            }
                        }

                        // Keeps the item's own note, set from its observations, so it can follow
                        // the sub-item lines.
                        String recado = pedidoItem.getMensagem() == null ? "" : " " + pedidoItem.getMensagem().trim();

                        if (item.getSubItems() != null && item.getSubItems().size() > 0) {
                            // Each sub-item becomes a line "quantity x name", so a sub-item with
                            // quantity 1.0 named Bem passado gives 1.0 x Bem passado.
                            pedidoItem.setMensagem(item.getSubItems().stream().map(m -> {
                                return m.getQuantity() + " x " + m.getName();
                            }).collect(Collectors.joining("\n")));
                        }

                        if (recado != null && !recado.isEmpty()) {
                            pedidoItem.setMensagem(pedidoItem.getMensagem() + "\n" + recado);
                        }
                    }
                    pedidoItem.setMensagem(EmojiParser.removeAllEmojis(pedidoItem.getMensagem()));
                    System.out.println("MENSAGEM ? " + pedidoItem.getMensagem());
                    // Only matched items reach the order; unmatched ones are reported through the
                    // map instead.
                    pedidoCorrente.getPedidoItemList().add(pedidoItem);
                } else {
                    OUtils.geraLogIfood("!!!!!!!!!!!!!!!!!!!!!!!!!!!PRODUTO " + item.getName() + " NÃO ENCONTRADO NA BASE DO METRE PARA INTEGRAR");
                    System.out.println("PRODUTO " + item.getName() + " NÃO ENCONTRADO NA BASE DO METRE PARA INTEGRAR");
                    LogUtils.error("PRODUTO " + item.getName() + " NÃO ENCONTRADO NA BASE DO METRE PARA INTEGRAR");
                    map.put("Erro", "PRODUTO " + item.getName() + " NÃO ENCONTRADO NA BASE DO METRE PARA INTEGRAR");
                }
            } catch (Exception e) {
                e.printStackTrace();
                NotifyExceptions.errorNotify(e, "Integração Ifood");
            }
        }
        return map;
    }

    /**
     * Cost fallback order: average cost, then plain cost, then zero.
     */
    protected BigDecimal getCustoByProduto(Produto produto) {
        if (produto.getCusto_medio() != null) {
            return produto.getCusto_medio();
        } else if (produto.getCusto() != null) {
            return produto.getCusto();
        } else {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Maps one iFood item onto a Pedido_item for the given product and needs pedidoCorrente with
     * dt_abertura and id_usuario already set. custo_total is quantity × cost rounded HALF_UP to
     * two places, e.g. 2 × 3.335 gives 6.67.
     */
    private Pedido_item getPedidoItemByItem(Item item, Produto produto) {
        Pedido_item pedidoItem = new Pedido_item();
        System.out.println("Produto: " + produto);
        pedidoItem.setId_produto(produto.getId_produto());
        pedidoItem.setQuantidade(new BigDecimal(item.getQuantity().floatValue()));
        pedidoItem.setCusto(getCustoByProduto(produto));
        pedidoItem.setCusto_total(pedidoItem.getQuantidade().multiply(pedidoItem.getCusto()).setScale(2, RoundingMode.HALF_UP));
        // When iFood sends a zero unit price but a positive total, total = totalPrice × quantity
        // and price = total ÷ quantity, so totalPrice 10 and quantity 2 give 20 and 10.
        // BigDecimal.divide without a scale throws ArithmeticException when the quotient does not
        // terminate.
        if (item.getPrice() == 0 && item.getTotalPrice() > 0) {
            pedidoItem.setTotal(new BigDecimal(item.getTotalPrice() * item.getQuantity().floatValue()));
            pedidoItem.setPreco(pedidoItem.getTotal().divide(pedidoItem.getQuantidade()));
        } else {
            // Otherwise the unit price includes the sub-item prices, with nulls counted as zero.
            // Price 32.5, subItemsPrice 0 and quantity 1 give price and total 32.5.
            pedidoItem.setPreco(new BigDecimal((item.getPrice() == null ? 0 : item.getPrice()) + (item.getSubItemsPrice() == null ? 0 : item.getSubItemsPrice())));
            pedidoItem.setTotal(pedidoItem.getPreco().multiply(pedidoItem.getQuantidade()));
        }
        pedidoItem.setDt_pedido(this.pedidoCorrente.getDt_abertura());
        pedidoItem.setId_usuario(this.pedidoCorrente.getId_usuario());
        pedidoItem.setSituacao("Registrado");
        pedidoItem.setProduto(produto.getDescricao());
        pedidoItem.setObservacao(EmojiParser.removeAllEmojis(item.getObservations()));
        pedidoItem.setQuantidade_cancelada(BigDecimal.ZERO);
        pedidoItem.setQnt_transferida(BigDecimal.ZERO);
        pedidoItem.setEvento(produto.getEvento());
        pedidoItem.setBalanca(false);
        pedidoItem.setSistema(true);
        pedidoItem.setIncide_taxa_servico(false);
        pedidoItem.setTaxa_servico_valor(BigDecimal.ZERO);
        pedidoItem.setBaixado(false);
        pedidoItem.setDesconto_unitario(new BigDecimal(item.getDiscount()));
        pedidoItem.setAcrescimo_unitario(new BigDecimal(item.getAddition()));
        pedidoItem.setItem_promocional(false);
        pedidoItem.setAlterado(false);
        // The note starts as the item's observations so carregaItensByOrder can place it after the
        // sub-item lines.
        pedidoItem.setMensagem(EmojiParser.removeAllEmojis(item.getObservations()));
        return pedidoItem;
    }

    /**
     * Resolves the order's customer and sets id_cliente and phone on pedidoCorrente. It searches
     * by formatted tax document, skipped when empty, then by the iFood customer id in
     * codigo_custom. If neither matches, a new customer is created with city and district matched
     * by name, falling back to the logged-in company's. Errors are notified and rethrown so
     * carregaPedidoByOrder returns null.
     */
    protected void carregaClienteByConsumer(Order order) throws Exception {
        try {
            Customer customer = order.getCustomer();
            String telefone = customer.getPhone();
            String cpf = OUtils.formataCNPJeCPF(customer.getTaxPayerIdentificationNumber());
            String nomeUf = order.getDeliveryAddress().getState().trim();
            String nomeCidade = order.getDeliveryAddress().getCity().trim();
            String nomeBairro = order.getDeliveryAddress().getNeighborhood().trim();
            Cliente cliente = null;
            if (!cpf.isEmpty()) {
                cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("Select * from cliente c where c.cgcpf ='" + escapeSql(cpf) + "'", new Cliente());
            }
            if (cliente == null || cliente.getId_cliente() == null) {
                cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("Select * from cliente c where c.codigo_custom ='" + escapeSql(order.getCustomer().getId()) + "'", new Cliente());
            }

            if (cliente != null && cliente.getId_cliente() != null) {
                pedidoCorrente.setId_cliente(cliente.getId_cliente());
            } else {
                cliente = new Cliente();
                cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                cliente.setId_estado(SessaoController.empresaLogada.getId_estado());

                Bairro bairro = SessaoController.defaultDao.bairroService.getByIDCustomQuery("select * from bairro b where b.nome = '" + escapeSql(nomeBairro) + "'", new Bairro());
                Cidade cidade = SessaoController.defaultDao.cidadeService.getByIDCustomQuery("select * from cidade b where b.nome = '" + escapeSql(nomeCidade) + "'", new Cidade());

                if (cidade == null) {
                    cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                } else {
                    cliente.setId_cidade(cidade.getId_cidade());
                }
                if (bairro == null) {
                    cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
                } else {
                    cliente.setId_bairro(bairro.getId_bairro());
                }
                cliente.setCodigo_custom(order.getCustomer().getId());
                cliente.setNome(customer.getName().trim().toUpperCase());
                // A formatted document of exactly 18 characters marks a legal entity (J); any
                // other length, empty included, marks a person (F).
                cliente.setTipo_pessoa(cpf.length() == 18 ? "J" : "F");
                cliente.setCgcpf(cpf);
                cliente.setTipo_logradouro("");
                cliente.setLogradouro(OUtils.formatStringUTF8(order.getDeliveryAddress().getStreetName()).toUpperCase());
                cliente.setNumero(order.getDeliveryAddress().getStreetNumber());
                cliente.setComplemento(OUtils.formatStringUTF8(order.getDeliveryAddress().getComplement()));
                cliente.setCep(OUtils.formataCEP(order.getDeliveryAddress().getPostalCode()));
                cliente.setTipo_contribuinte("9");
                cliente.setReferencia(OUtils.formatStringUTF8(order.getDeliveryAddress().getReference()));
                Cliente clienteCadastrado = SessaoController.defaultDao.clienteService.insert(cliente);

                // When the insert returns null, the method exits without setting id_cliente or the
                // phone, so the poll later falls back to customer id 1.
                if (clienteCadastrado == null) {
                    LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente mydata " + new Gson().toJson(clienteCadastrado));
                    return;
                } else {

                    Cliente c3 = null;
                    // With dados_seguros set, the customer is also written through the
                    // homologation repository. If that copy received a different id, it is
                    // rewritten to match the main insert so both databases use the same id.
                    if (SessaoController.empresaLogada.getDados_seguros()) {
                        c3 = this.clienteService.insert(cliente);
                        if (c3 != null) {
                            if (!Objects.equals(c3.getId_cliente(), clienteCadastrado.getId_cliente())) {
                                this.clienteService.CustomMerge("update cliente set id_cliente = " + clienteCadastrado.getId_cliente() + " where id_cliente = " + c3.getId_cliente());
                                c3.setId_cliente(clienteCadastrado.getId_cliente());
                            }
                        } else {
                            LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente chef " + new Gson().toJson(c3));
                        }
                    }
                }
                pedidoCorrente.setId_cliente(clienteCadastrado.getId_cliente());
            }
            pedidoCorrente.setNumero_telefone(telefone);
        } catch (Exception e) {
            e.printStackTrace();
            NotifyExceptions.errorNotify(e, "Integração Ifood");
            throw new Exception(e);
        }
    }

    /**
     * Sets forma_pagamento and observacao from the payment list. The default Ifood stays only when
     * every payment is prepaid. Each payment overwrites observacao, so the last one decides the
     * note. Non-prepaid codes starting with DIN are cash; any other non-prepaid code means card.
     */
    protected void carregaFormaPagamentoByOrder(Order order) throws Exception {
        try {
            String formaPagamento = "Ifood";
            for (Payment payment : order.getPayments()) {
                if (!payment.getPrepaid()) {
                    if (payment.getCode().startsWith("DIN")) {
                        formaPagamento = "Dinheiro";
                        // Change is needed only when changeFor exceeds the amount. For a value of
                        // 37.0 and changeFor of 50.0 the change is 13.00, and both amounts go into
                        // the observation.
                        pedidoCorrente.setLevar_troco(payment.getChangeFor() != null && payment.getChangeFor() > payment.getValue());
                        if (pedidoCorrente.getLevar_troco()) {
                            BigDecimal trocoPara = new BigDecimal(payment.getChangeFor().floatValue());

                            BigDecimal valorPagamento = new BigDecimal(payment.getValue().floatValue());
                            BigDecimal valorTroco = trocoPara.subtract(valorPagamento);
                            if (trocoPara.doubleValue() > 0) {
                                pedidoCorrente.setTroco_para(trocoPara);
                                pedidoCorrente.setObservacao("Troco para " + OUtils.formataParaMoeda(trocoPara) + " e o troco é " + OUtils.formataParaMoeda(valorTroco));
                            }
                        }

                    } else {
                        formaPagamento = "Cartão";
                        pedidoCorrente.setObservacao("Levar maquina de Cartão de Crédito!");
                    }
                } else {
                    pedidoCorrente.setObservacao("Pago pelo Ifood!");
                }
            }
            pedidoCorrente.setForma_pagamento(formaPagamento);
        } catch (Exception e) {
            NotifyExceptions.errorNotify(e, "Integração Ifood");
            throw new Exception(e);
        }

    }

    /**
     * Each benefit adds its value to desconto and subtracts it from the total. With the sample
     * total of 37.0 and one 12.0 benefit, desconto becomes 12.0 and the total 25.0. A line per
     * sponsor with a positive share is appended to the observation: CART means the cart,
     * DELIVERY_FEE the delivery fee, and any other target the items.
     */
    private void carregaDescontosNoPedido(Order order) {
        if (order.getBenefits() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // carrega os descontos
        for (Benefit benefit : order.getBenefits()) {
            this.pedidoCorrente.setDesconto(pedidoCorrente.getDesconto().add(BigDecimal.valueOf(benefit.getValue())));
            this.pedidoCorrente.setTotal_pedido(pedidoCorrente.getTotal_pedido().subtract(BigDecimal.valueOf(benefit.getValue())));

            if (benefit.getSponsorshipValues().getIFOOD() > 0.0) {
                sb.append("\n").append("Desconto concedido pelo IFOOD ");
                sb.append(benefit.getTarget().equalsIgnoreCase("CART") ? "no Carrinho " : (benefit.getTarget().equalsIgnoreCase("DELIVERY_FEE") ? "na Taxa de Entrega " : "nos Itens do Pedido "));
                sb.append("com  valor:").append(OUtils.formataParaMoeda(benefit.getSponsorshipValues().getIFOOD()));
            }
            if (benefit.getSponsorshipValues().getMERCHANT() > 0.0) {
                sb.append("\n").append("Desconto concedido pelo RESTAURANTE ");
                sb.append(benefit.getTarget().equalsIgnoreCase("CART") ? "no Carrinho " : (benefit.getTarget().equalsIgnoreCase("DELIVERY_FEE") ? "na Taxa de Entrega " : "nos Itens do Pedido "));
                sb.append("com  valor:").append(OUtils.formataParaMoeda(benefit.getSponsorshipValues().getMERCHANT()));
            }
        }
        System.out.println("Benefits: " + sb.toString());
        // Appended after the payment note, which carregaPedidoByOrder sets before this runs.
        this.pedidoCorrente.setObservacao(pedidoCorrente.getObservacao() + sb.toString());

    }

    /**
     * Looks up a pizza flavor by numeric id and falls back to matching its description with the
     * sub-item name. The digits-only check keeps non-numeric codes out of the unquoted id query
     * and sends them straight to the name lookup.
     */
    private Sabor_pizza getSaborByExernalCode(String externalCode, String name) {
        String codigo = externalCode.trim();
        Sabor_pizza sabor = codigo.matches("\\d+")
                ? SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where id_sabor_pizza = " + codigo, new Sabor_pizza())
                : null;
        if (sabor == null) {
            /**
             * caso nao encontre verifica pelo nome
             */
            sabor = SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where descricao = '" + escapeSql(name) + "'", new Sabor_pizza());
        }
        return sabor;
    }

    /**
     * Pushes local status changes of recent iFood delivery orders to the API. It selects orders
     * opened since one day ago that are not Finalizado and lack the cancellationRequested marker,
     * then runs each through atualizaStatusDoPedidoNaAPI. In SQL, != against a NULL
     * url_maps_delivery is not true, so orders with no recorded endpoint are left out of this
     * selection.
     */
    public void validaAlteracaoStatusPedido() throws Exception {
        String sql = "SELECT * FROM Pedido p WHERE p.origem = 'IFOOD' AND p.dt_abertura >= '"
                + OUtils.formataDataSQL(OUtils.addDia(new Date(), -1))
                + "' and (p.situcao not in ('Finalizado') AND p.url_maps_delivery != 'cancellationRequested')  and p.tipo_pedido = 'D'";

        System.out.println(sql);

        List<Pedido> pedidosSincronizados = SessaoController.defaultDao.pedidoService.customSelect(sql);
        // A null result from the query means there is nothing to push.
        if (pedidosSincronizados == null) {
            return;
        }
        for (Pedido pedido : pedidosSincronizados) {
            atualizaStatusDoPedidoNaAPI(pedido);
        }
    }

    public IfoodApiConfig getConfig() {
        return config;
    }

    /**
     * Lets a caller supply the configuration directly instead of loading it with
     * carregaConfiguracoes.
     */
    public void setConfig(IfoodApiConfig config) {
        this.config = config;
    }

}
