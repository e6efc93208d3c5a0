/*
 * Pulls new orders from a delivery REST API, stores them as local Pedido records with their items,
 * and confirms each one back to the API. It also pushes later status changes, one order at a time
 * or grouped by status, and handles login. The config must be loaded by carregaConfiguracoes or
 * setConfig before any request, because every URL is built from its base URL. All requests share
 * currentToken. Any 401 answer calls auth and repeats the same call. auth also rebuilds the shared
 * IntegracoesServices.popDarkKitchen list with one extra instance for each additional company
 * returned at login.
 */
package com.rallato.integracao;

import com.obdanix.ECF.Util.ControllerUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsalix.poppedidos.PedidoUpdate;
import com.welsalix.poppedidos.ResponseOrder;
import com.rallato.integracao.popsales.pojo.PopPedidosApiConfig;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.Util.ConsoleColors;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.service.WhatsAppService;
import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import kong.unirest.GetRequest;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 *
 * API autenticada com TOKEN.
 *
 * Suporte: Rest (JSON)
 *
 * 1 PRODUCAO 2 PRONTO 3 SAIU
 *
 */
public class IntegracaoPopPedidosService extends IntegracaoAPI {

    /**
     * Gson type token for an ArrayList of PedidoUpdate, for deserialising a JSON array of updates
     * in one call.
     */
    Type listType = new TypeToken<ArrayList<PedidoUpdate>>() {
    }.getType();
    /**
     * Holds the API settings (base URL, username, password, automatic confirmation flag). It is
     * null when carregaConfiguracoes finds no matching JSON.
     */
    public PopPedidosApiConfig config;
    public WhatsAppService wapp;
    /**
     * Company name taken from the login answer. It appears in the console logs and is stamped on
     * each imported order through setDeliveredby.
     */
    public String currentCompany;
    /**
     * Bearer token sent on every request. It is replaced by auth, and a null value makes
     * validaPedidosNaoSincronizados log in first.
     */
    public String currentToken;
    /**
     * Company id from the login answer. auth compares it with each entry of the companies list to
     * decide which entry describes this instance.
     */
    public Integer idCompany;

    /**
     * Local path of the downloaded company image, filled by auth.
     */
    public String logo;

    /**
     * API_NAME also names the folder used by salvaFileJsonOrderIntegrada, so every copy created by
     * auth shares the same folder.
     */
    public IntegracaoPopPedidosService() {
        API_NAME = "POPPEDIDOS";
        wapp = new WhatsAppService(config, this);
    }

    /**
     * Returns the current config as the generic integration config, so the value can be null.
     */
    @Override
    public IntegracaoConfig getIntegracaoConfig() {
        return config;
    }

    /**
     * Salva o json do pedido integrado no path
     * C:\Chef\Integracoes\[name Delivery]\[Data de hoje]\<idPedido>.json
     *
     * @param fileName
     * @param json
     * @throws java.io.IOException
     */
    @Override
    public void salvaFileJsonOrderIntegrada(String fileName, String json) throws IOException {
        // Builds the dated folder path. LocalDate ISO_DATE gives yyyy-MM-dd, so an order with id
        // 123 is written to DIR_SISTEMA + Integracoes\POPPEDIDOS\yyyy-MM-dd\123.json.
        String pathFile = ControllerUtils.DIR_SISTEMA + "Integracoes\\" + API_NAME + "\\" + LocalDate.now().format(DateTimeFormatter.ISO_DATE) + "\\";
        File directory = new File(pathFile);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(pathFile + fileName + ".json");
        // Compares canonical paths so that a fileName which resolves outside the dated folder,
        // such as one containing "..\", raises IOException before anything is written.
        if (!file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath())) {
            throw new IOException("Nome de arquivo inválido: " + fileName);
        }
        FileUtils.writeStringToFile(file, json, "UTF-8");
    }

    /**
     * Método que valida os pedidos não sincronizados do delivery.
     *
     *
     * @throws java.net.ConnectException
     */
    @Override
    public void validaPedidosNaoSincronizados() throws ConnectException {
        // Requests only orders with status 0 or 1 whose integrated flag is false. Each order that
        // succeeds is confirmed back with status 1, which keeps it from being fetched again on the
        // next poll.
        try {
            if (currentToken == null) {
                auth();
            }
            OUtils.setColor(ConsoleColors.GREEN);
            System.out.println("BUSCANDO PEDIDOS NA EMPRESA [" + this.currentCompany + "]");
            String url = config.getBase_url() + "/order?status=0,1&integrated=false";
            GetRequest httpreq = Unirest.get(url).header("x-integration-name", "Metre")
                    .header("Authorization", "Bearer " + this.currentToken);
            HttpResponse<String> res = httpreq.asString();
            System.out.println(ConsoleColors.RESET);
            // Dispatches on the HTTP status. A 401 logs in again and restarts the whole poll, a
            // 403 shows a licence alert, a 200 imports the orders, and any other code is only
            // printed.
            switch (res.getStatus()) {

                case 401:
                    auth();
                    validaPedidosNaoSincronizados();

                    break;
                case 403:
                    // MetreMessage dialogs are shown through Platform.runLater because this method
                    // runs off the JavaFX application thread.
                    Platform.runLater(() -> MetreMessage.dialogAlert("Licença do POP Pedidos está experirada!\nVerifique com o financeiro do POP Pedidos!", null, null));
                    break;
                case 200:
                    // Matches any character outside the Unicode letter, mark, number, punctuation,
                    // separator, format and surrogate classes and outside whitespace. Stripping
                    // these after emoji removal leaves a body that JSONValue.parse can read.
                    String regex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
                    String response = res.getBody();
                    String response2 = EmojiParser.removeAllEmojis(response).replaceAll(regex, "");
                    JSONObject json = (JSONObject) JSONValue.parse(response2);
                    // data and results are read back as strings and parsed again into JSON objects
                    // before the orders are iterated.
                    JSONObject data = (JSONObject) JSONValue.parse(json.getAsString("data"));
                    JSONArray results = (JSONArray) JSONValue.parse(data.getAsString("results"));
                    for (int i = 0; i < results.size(); i++) {
                        // Declared per order so that the outer catch can delete whatever was
                        // already inserted for this order only. A failure in one order does not
                        // stop the loop over the rest.
                        Pedido pedidoSalvo = null;
                        try {
                            JSONObject order = (JSONObject) results.get(i);
                            // The raw order JSON is written to disk before conversion, so a copy
                            // exists even when Gson mapping or the insert fails.
                            salvaFileJsonOrderIntegrada(order.getAsString("id_order"), order.toJSONString());
                            ResponseOrder ret = null;
                            try {
                                ret = new Gson().fromJson(order.toString(), ResponseOrder.class);
                            } catch (Exception es) {
                                System.err.println("Erro ao converter o JSON ");
                                System.err.println(order.toJSONString());
                            }

                            // Orders with an empty item list are skipped with a console message
                            // and never confirmed, so the API keeps returning them on each poll.
                            if (ret != null && ret.getItems().size() > 0) {
                                // Duplicate check: a delivery order (tipo_pedido 'D') whose
                                // numero_comanda equals the API id_order has already been
                                // imported. In that case it is only re-confirmed, which covers an
                                // import whose confirmation never reached the API.
                                Pedido existe = (Pedido) SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido where tipo_pedido = 'D' and numero_comanda = " + ret.getId_order(), new Pedido());
                                if (existe != null && existe.getId_pedido() != null) {
                                    confirmarIntegracaoPedido(existe, ret.getId_order(), true);
                                } else {
                                    Pedido pedido = ret.converterPedido();
                                    pedido.setDeliveredby(currentCompany);

                                    //confirmar pedido
                                    if (config.getConfirmarAutomatico() != null && config.getConfirmarAutomatico()) {
                                        // With automatic confirmation on, the order enters
                                        // production straight away and is left unsynchronised so
                                        // its status can be pushed below. Otherwise it keeps the
                                        // situation set by converterPedido.
                                        pedido.setSitucao("Produção");
                                        pedido.setSincronizado(false);
                                        IntegracoesServices.tocarAudio();
                                    }

                                    // The item list is read before the insert, so the items can be
                                    // written separately with the generated id_pedido.
                                    List<Pedido_item> itens = pedido.getPedidoItemList();

                                    try {

                                        // The inserted entity supplies the id_pedido used for the
                                        // items, the confirmation and any later rollback.
                                        pedidoSalvo = SessaoController.defaultDao.pedidoService.insert(pedido);

                                        IntegracoesServices.atualizarUltimoPedidoDeliveryLancado(pedidoSalvo);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Platform.runLater(() -> MetreMessage.dialogException(e, null, null));
                                        LogUtils.error(e);
                                        NotifyExceptions.errorNotify(e, "Integração POP");
                                    }

                                    // Items, confirmation and the automatic steps share one try. A
                                    // failure in any of them deletes the Pedido just inserted.
                                    try {
                                        for (Pedido_item iten : itens) {
                                            iten.setId_pedido(pedidoSalvo.getId_pedido());
                                            SessaoController.defaultDao.pedidoItemService.insertnoreturn(iten);
                                        }
                                        //Confirmando Integracao do pedido
                                        if (pedidoSalvo != null && pedidoSalvo.getId_pedido() != null) {
                                            // For a new order, idOrder receives numero_pedido,
                                            // while the PUT URL inside confirmarIntegracaoPedido
                                            // is built from numero_comanda.
                                            confirmarIntegracaoPedido(pedidoSalvo, pedidoSalvo.getNumero_pedido(), false);
                                        }

                                        // Automatic confirmation sends a confirmation message,
                                        // pushes status 1 (Produção) to the API, and prints the
                                        // integration copies, in that order.
                                        if (config.getConfirmarAutomatico() != null && config.getConfirmarAutomatico()) {
                                            wapp.sendConfirmation(pedidoSalvo, "Confirmado");
                                            atualizaStatusDoPedidoNaAPI(pedidoSalvo);
                                            RelatorioUtil.imprimirViasIntegracao(pedidoSalvo);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Platform.runLater(() -> MetreMessage.dialogException(e, null, null));
                                        SessaoController.defaultDao.pedidoService.delete(pedidoSalvo);
                                        LogUtils.error(e);
                                        NotifyExceptions.errorNotify(e, "Integração POP");
                                    }
                                }
                            } else {
                                System.out.println("PEDIDO VEIO SEM NENHUM ITEM!");
                            }

                        } catch (Exception e) {
                            Platform.runLater(() -> e.printStackTrace());
                            e.printStackTrace();
                            // Fallback cleanup: removes the items first and then the order, using
                            // the id captured when the order was inserted.
                            if (pedidoSalvo != null && pedidoSalvo.getId_pedido() != null) {
                                SessaoController.defaultDao.pedidoService.customSelect("delete from pedido_item where id_pedido = " + pedidoSalvo.getId_pedido());
                                SessaoController.defaultDao.pedidoService.customSelect("delete from pedido where id_pedido = " + pedidoSalvo.getId_pedido());
                            }
                        }
                    }
                    break;
                default:
                    System.out.println("(verificarPedidos): Status " + res.getStatus() + " não tratado!");
                    break;
            }
        } catch (ConnectException e) {
            e.printStackTrace();
            // Only a ConnectException reaches the caller, rethrown with a message naming the API.
            // Every other exception is printed and swallowed.
            throw new ConnectException("Falha ao conectar na API do " + API_NAME + " para verificar os pedidos não sincronizados!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void retornarPedido(String idOrder) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

//ConfirmarIntegracaoPedido
    public void confirmarIntegracaoPedido(Pedido pedido, Integer idOrder, Boolean reconfirmar) {
        // Marks the API order as status 1 (integrated) and sends the local id_pedido as
        // id_integrated, so the API can link both records.
        try {
            String url = config.getBase_url() + "/order/" + pedido.getNumero_comanda();
            JSONObject body = new JSONObject();
            body.put("status", 1);
            body.put("id_integrated", pedido.getId_pedido().toString());
            HttpResponse<String> res = Unirest.put(url)
                    .header("x-integration-name", "Metre")
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + this.currentToken)
                    .body(body)
                    .asString();
            // A 401 logs in again and retries with the same arguments. A 200 sets sincronizado = 1
            // locally, and any other code leaves the flag as it was.
            if (res.getStatus() == 401) {
                auth();
                confirmarIntegracaoPedido(pedido, idOrder, reconfirmar);
            } else if (res.getStatus() == 200) {
                SessaoController.defaultDao.pedidoService.CustomMerge("update pedido p set p.sincronizado = 1 where p.id_pedido = " + pedido.getId_pedido());
            }
            System.out.println("Status atualizado? " + res.getStatus());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    /**
     * Instance field reused by atualizaStatusDoPedidoNaAPI. It is reset to null on each call and
     * keeps the last code that was computed.
     */
    Integer status = null;

    /**
     * Envia para a API o status correspondente à situação do pedido:
     * Cancelado -1, Produção 1, Aguardando Entrega 2, Saiu Entrega 3,
     * Finalizado/Entregue 10. Outras situações não são enviadas.
     *
     * @param pedido
     * @throws java.lang.Exception
     *
     */
    @Override
    public void atualizaStatusDoPedidoNaAPI(Pedido pedido) throws Exception {
        String url = config.getBase_url() + "/order/" + pedido.getNumero_comanda();
        System.out.println("url--------------> " + url);
        // A situation outside the listed ones makes the method return without a request or a
        // message. For example, "Saiu Entrega" maps to 3, which becomes the body {"status":3}.
        status = null;
        if (pedido != null) {
            if (pedido.getSitucao().equalsIgnoreCase("Cancelado")) {
                status = -1;
            } else if (pedido.getSitucao().equalsIgnoreCase("Produção")) {
                status = 1;
            } else if (pedido.getSitucao().equalsIgnoreCase("Aguardando Entrega")) {
                status = 2;
            } else if (pedido.getSitucao().equalsIgnoreCase("Saiu Entrega")) {
                status = 3;
            } else if (pedido.getSitucao().equalsIgnoreCase("Finalizado") || pedido.getSitucao().equalsIgnoreCase("Entregue")) {
                status = 10;
            } else {
                return;
            }
            int atualizou = notifyHttpPop(pedido, url, status);

            // The message is sent only on a 200. On a 401, notifyHttpPop has already repeated this
            // whole method, and with it the message, so the outer call sends nothing.
            if (atualizou == 200) {
                wapp.sendMessageNew(pedido.getNumero_comanda(), pedido);
            }
        }
    }

    /**
     * Sends the status body with PUT and returns the HTTP code. A 200 sets sincronizado = 1
     * locally. A 401 logs in and reruns atualizaStatusDoPedidoNaAPI, returning 401. Any other code
     * is returned unchanged.
     */
    private int notifyHttpPop(Pedido pedido, String url, Integer status) throws Exception {
        System.out.println("BODY {\"status\":" + status + "}");
        String body = "{\"status\":" + status + "}";
        System.out.println("NOTIFY FOR " + currentCompany);
        // Only prints whether a token is present, masked as ***, never its value.
        System.out.println("TOKEN " + (currentToken != null ? "***" : null));
        HttpResponse<String> res = Unirest.put(url)
                .header("x-integration-name", "Metre")
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + this.currentToken)
                .body(body)
                .asString();
        try {
            int code = res.getStatus();
            System.out.println("Retorno: " + res.getBody() + " CODE " + code);
            if (code == 200) {
                SessaoController.defaultDao.pedidoService.CustomMerge("update pedido p set p.sincronizado = 1 where p.id_pedido = " + pedido.getId_pedido());
                return code;
            } else if (code == 401) {
                auth();
                atualizaStatusDoPedidoNaAPI(pedido);
                return code;
            } else {
                System.out.println("Não tratado");
                return code;
            }
        } catch (SocketTimeoutException se) {
            // A SocketTimeoutException raised in this block sends the same body again. The result
            // of that resend is discarded, and 0 is returned, as for any other caught exception.
            notifyHttpPop(pedido, url, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void carregaConfiguracoes() throws Exception {
        // The company record stores the config as JSON. It is parsed only when it is non-empty and
        // contains one of the two API name markers, otherwise config becomes null.
        String json = SessaoController.empresaLogada.getJson_pop_sales();
        if (json != null && !json.isEmpty() && (json.contains("POPPEDIDOS") || json.contains("POP_PEDIDOS"))) {
            config = new Gson().fromJson(json, PopPedidosApiConfig.class);
        } else {
            config = null;
        }

    }

    /**
     * Método auxiliar para atualizar uma grande quantidade de pedidos de uma
     * vez, agrupando os pedidos por status.
     *
     */
    @Override
    public void atualizaStatusDoPedidoNaAPI(List<Pedido> pedidos) throws Exception {
        // An empty list does nothing. Otherwise each order goes into one of five PedidoUpdate
        // groups whose status codes match the single-order mapping. Here "Aguardando Conferência"
        // also counts as 10.
        if (pedidos.size() > 0) {
            PedidoUpdate pedidosCancelados = new PedidoUpdate();
            pedidosCancelados.getData().setStatus(-1);
            PedidoUpdate pedidosProducao = new PedidoUpdate();
            pedidosProducao.getData().setStatus(1);
            PedidoUpdate pedidosDone = new PedidoUpdate();
            pedidosDone.getData().setStatus(2);
            PedidoUpdate pedidosDelivery = new PedidoUpdate();
            pedidosDelivery.getData().setStatus(3);
            PedidoUpdate pedidosFinish = new PedidoUpdate();
            pedidosFinish.getData().setStatus(10);
            // Groups are keyed by numero_pedido. Orders in other situations join no group but are
            // still flagged, merged and messaged.
            for (Pedido pedido : pedidos) {
                if (pedido.getSitucao().equalsIgnoreCase("Cancelado")) {
                    pedidosCancelados.getIds_order().add(pedido.getNumero_pedido());
                } else if (pedido.getSitucao().equalsIgnoreCase("Produção")) {
                    pedidosProducao.getIds_order().add(pedido.getNumero_pedido());
                } else if (pedido.getSitucao().equalsIgnoreCase("Aguardando Entrega")) {
                    pedidosDone.getIds_order().add(pedido.getNumero_pedido());
                } else if (pedido.getSitucao().equalsIgnoreCase("Saiu Entrega")) {
                    pedidosDelivery.getIds_order().add(pedido.getNumero_pedido());
                } else if (pedido.getSitucao().equalsIgnoreCase("Finalizado") || pedido.getSitucao().equalsIgnoreCase("Entregue") || pedido.getSitucao().equalsIgnoreCase("Aguardando Conferência")) {
                    pedidosFinish.getIds_order().add(pedido.getNumero_pedido());
                }
                // Local flagging, merge and messaging happen inside the loop, before any group is
                // posted by updateEmLote below.
                pedido.setSincronizado(true);
                SessaoController.defaultDao.pedidoService.merge(pedido);
                wapp.sendMessageNew(pedido.getNumero_comanda().toString(), pedido);
            }
            // Each non-empty group becomes one POST, in the order cancelled, production, ready,
            // out for delivery, finished.
            if (pedidosCancelados != null && pedidosCancelados.getIds_order() != null && pedidosCancelados.getIds_order().size() > 0) {
                updateEmLote(pedidosCancelados);
            }
            if (pedidosProducao != null && pedidosProducao.getIds_order() != null && pedidosProducao.getIds_order().size() > 0) {
                updateEmLote(pedidosProducao);
            }
            if (pedidosDone != null && pedidosDone.getIds_order() != null && pedidosDone.getIds_order().size() > 0) {
                updateEmLote(pedidosDone);
            }
            if (pedidosDelivery != null && pedidosDelivery.getIds_order() != null && pedidosDelivery.getIds_order().size() > 0) {
                updateEmLote(pedidosDelivery);
            }
            if (pedidosFinish != null && pedidosFinish.getIds_order() != null && pedidosFinish.getIds_order().size() > 0) {
                updateEmLote(pedidosFinish);
            }
        }
    }

    /**
     * Método auxiliar para realizar o update de uma grande quantidade de pedidos
     *
     * @param update JSON de update do pedido
     */
    public void updateEmLote(PedidoUpdate update) {
        // Posts the serialised PedidoUpdate with OkHttp, using the inherited client and JSON media
        // type, instead of Unirest.
        String url = this.config.getBase_url() + "/order/pdv/update";
        RequestBody body = RequestBody.create(new Gson().toJson(update), JSON);
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + currentToken).post(body).build();
        // try-with-resources closes the OkHttp response. Only a 401 is acted on, by logging in
        // again and reposting the same update. Other codes are ignored.
        try (Response res = client.newBuilder().build().newCall(request).execute()) {
            if (res.code() == 401) {
                auth();
                updateEmLote(update);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void auth() {
        // The shared company list is cleared first, so each login rebuilds it from the current
        // companies array without duplicates.
        IntegracoesServices.popDarkKitchen.clear();
        JSONObject body = new JSONObject();
        body.put("username", this.config.getUsername());
        body.put("password", this.config.getPassword());
        // Logs in with the configured username and password. A 200 answer carries the token, this
        // company's id and an optional companies array.
        HttpResponse<String> res = Unirest.post(this.config.getBase_url() + "/user/login")
                .header("x-integration-name", "Metre")
                .header("Content-Type", "application/json")
                .body(body)
                .asString();

        if (res.getStatus() == 200) {
            JSONObject temp = (JSONObject) JSONValue.parse(res.getBody());
            JSONObject o2 = (JSONObject) JSONValue.parse(temp.getAsString("data"));
            this.currentToken = (String) o2.getAsString("token");
            this.idCompany = Integer.parseInt(o2.getAsString("id_company"));
            if (o2.containsKey("companies")) {
                // Each company entry has a name, an id, its own token and an optional image. The
                // entry whose id matches idCompany updates this instance, and every other entry
                // becomes a new instance.
                JSONArray companies = (JSONArray) JSONValue.parse(o2.getAsString("companies"));
                for (int i = 0; i < companies.size(); i++) {
                    JSONObject company = (JSONObject) companies.get(i);
                    String name = company.get("name").toString().trim();
                    String id = company.get("id_company").toString();
                    // image ends up as the downloaded file path, or stays empty when there is no
                    // image object. It becomes null when the download fails, which leaves any
                    // existing logo unchanged.
                    String image = "";
                    JSONObject imageO = (JSONObject) company.get("image");
                    if (imageO != null) {
                        String imgUrl = imageO.getAsString("small");
                        try {
                            image = OUtils.newDownloadFile(imgUrl, ControllerUtils.DIR_SISTEMA + "logo");
                        } catch (Exception e) {
                            e.printStackTrace();
                            image = null;
                        }
                    }
                    // Ids are compared as strings. A second company gets its own instance that
                    // shares this config object and API_NAME but uses the company's own token, id
                    // and name.
                    if (!this.idCompany.toString().equalsIgnoreCase(id)) {
                        IntegracaoPopPedidosService novaInstancia = new IntegracaoPopPedidosService();
                        novaInstancia.setConfig(this.config);
                        novaInstancia.API_NAME = API_NAME;
                        novaInstancia.currentCompany = name.trim();
                        novaInstancia.idCompany = Integer.parseInt(id);
                        novaInstancia.currentToken = company.getAsString("token");
                        if (image != null) {
                            novaInstancia.logo = image;
                        }
                        IntegracoesServices.popDarkKitchen.add(novaInstancia);
                    } else if (this.idCompany.toString().equalsIgnoreCase(id)) {
                        // This instance only takes the name and logo from the list. Its token and
                        // id were already set from the top-level login data.
                        this.currentCompany = name;
                        if (image != null) {
                            this.logo = image;
                        }
                    }
                }
            }
        } else if (res.getStatus() == 400) {
            // Status 400, 401 and any other failure only print a message. currentToken keeps its
            // previous value, so callers that retry after auth send the old token again.
            System.out.println("AUTENTICAÇÃO FALHOU: " + res.getStatus());
        } else if (res.getStatus() == 401) {
            System.out.println();
            System.out.println("VERIFIQUE O USUARIO E SENHA NA INTEGRAÇÂO DO POP PEDIDOS: " + res.getStatus());
        } else {
            System.out.println("RETORNO NÃO TRATADO POP PEDIDOS: " + res.getStatus());
        }
    }

    public PopPedidosApiConfig getConfig() {
        return config;
    }

    public void setConfig(PopPedidosApiConfig config) {
        this.config = config;
    }

}
