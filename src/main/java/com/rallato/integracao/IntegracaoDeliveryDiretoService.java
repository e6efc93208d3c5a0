/*
 * Polls the Delivery Direto admin API for today's WAITING orders and stores each order that is not
 * already present as a local Pedido with its items, then reports APPROVED back to the API.
 * carregaConfiguracoes must run first because every request reads the shared config, which holds
 * the credentials and the cached access token. auth fills that token, and each request then sends
 * it as a bearer header together with the two DeliveryDireto id headers. When automatic
 * confirmation is on, a new order also enters production, plays an audio alert, has its status
 * pushed through atualizaStatusDoPedidoNaAPI and gets its copies printed.
 */
package com.rallato.integracao;

import com.google.gson.Gson;
import com.rallato.integracao.deliverydireto.config.DeliveryDiretoApiConfig;
import com.rallato.integracao.deliverydireto.model.Root;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.vdurmont.emoji.EmojiParser;

import java.util.Date;
import java.util.List;

import javafx.application.Platform;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class IntegracaoDeliveryDiretoService extends IntegracaoAPI {

    /**
     * Shared by all requests and holds the bearer token set by auth; it is null when the company
     * has no JSON, so polling needs carregaConfiguracoes to have found one.
     */
    public DeliveryDiretoApiConfig config;

    public IntegracaoDeliveryDiretoService() {
        this.API_NAME = "DELIVERY_DIRETO";
    }

    @Override
    public IntegracaoConfig getIntegracaoConfig() {
        // Returns null rather than the Delivery Direto config held in this object.
        return null;
    }

    @Override
    public void validaPedidosNaoSincronizados() throws Exception {

        // A token is requested only when none is stored, and once set it is reused on every later
        // poll.
        if (this.config.getCurrentAccessToken() == null)
            auth();

        // Today's date filters the listing; with offset 0 and limit 30, one call fetches at most
        // 30 waiting orders.
        String periodo = OUtils.formataData(new Date(), "YYYY-MM-dd");

        System.out.println("https://deliverydireto.com.br/admin-api/v1/orders?offset=0&limit=30&showItems=true&status=WAITING&dateStart=" + periodo);

        HttpResponse<String> res = Unirest.get("https://deliverydireto.com.br/admin-api/v1/orders?offset=0&limit=30&showItems=true&status=WAITING&dateStart=" + periodo)
                .header("Content-Type", "application/json")
                .header("X-DeliveryDireto-ID", this.config.getX_delivery_direto_id())
                .header("X-DeliveryDireto-Client-Id", this.config.getCLIENT_ID())
                .header("Authorization", "Bearer " + this.config.getCurrentAccessToken())
                .asString();

        // Only a 200 response is processed; 400, 401 and any other status are just logged, and the
        // status text is printed in every case.
        switch (res.getStatus()) {
            case 200 -> {
                Root root = removeEmoji(res);

                if (root.getData().getOrders().size() > 0) {
                    System.out.println("TEM " + root.getData().getOrders().size() + " PEDIDOS NO DELIVERY DIRETO");
                    List<com.rallato.integracao.deliverydireto.model.Order> orders = root.getData().getOrders();

                    for (com.rallato.integracao.deliverydireto.model.Order o : orders) {
                        com.obdanix.ECF.model.Pedido pedido2 = null;
                        // Skips duplicates by looking up the remote order id in numero_comanda,
                        // with single quotes doubled so the id stays inside the SQL literal; an
                        // order stored by an earlier poll is ignored.
                        Pedido existe = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido where numero_comanda = '" + String.valueOf(o.getId()).replace("'", "''") + "'", new Pedido());

                        if (existe == null || existe.getId_pedido() == null) {
                            com.obdanix.ECF.model.Pedido pedido = o.converterPedido();
                            // With automatic confirmation the order is stored already in
                            // "Produção" and marked unsynchronized.
                            if (this.config.getConfirmarAutomatico() != null && this.config.getConfirmarAutomatico()) {
                                pedido.setSitucao("Produção");
                                pedido.setSincronizado(false);
                                IntegracoesServices.tocarAudio();
                            }
                            // The items are taken before the insert because they are written
                            // separately, each tagged with the generated order id.
                            List<Pedido_item> itens = pedido.getPedidoItemList();

                            // If the header insert fails, the error dialog is scheduled on the
                            // JavaFX thread, the error is logged and notified, and pedido2 stays
                            // null.
                            try {
                                pedido2 = SessaoController.defaultDao.pedidoService.insert(pedido);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Platform.runLater(() -> MetreMessage.dialogException(e, null, null));
                                LogUtils.error(e);
                                NotifyExceptions.errorNotify(e, "Integração POP");
                            }

                            // If any item insert fails, the error is shown and the already
                            // inserted header row is deleted.
                            try {
                                for (Pedido_item iten : itens) {
                                    iten.setId_pedido(pedido2.getId_pedido());
                                    SessaoController.defaultDao.pedidoItemService.insertnoreturn(iten);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Platform.runLater(() -> MetreMessage.dialogException(e, null, null));
                                SessaoController.defaultDao.pedidoService.delete(pedido2);
                                LogUtils.error(e);
                                NotifyExceptions.errorNotify(e, "Integração POP");
                            }

                            // The APPROVED confirmation is sent only when the header was stored
                            // and has a generated id.
                            if (pedido2 != null && pedido2.getId_pedido() != null)
                                confirmarIntegracaoPedido(pedido2, pedido2.getNumero_pedido(), false);

                            if (this.config.getConfirmarAutomatico() != null && this.config.getConfirmarAutomatico()) {
                                this.atualizaStatusDoPedidoNaAPI(pedido2);
                                RelatorioUtil.imprimirViasIntegracao(pedido2);
                            }
                        }
                    }
                }
            }
            case 400 -> System.err.println("Requisição inválida delivery direto!");
            case 401 -> System.err.println("Credenciais inválidas do delivery direto!");
            default -> System.err.println("Erro genérico do delivery direto!");
        }
        System.out.println(res.getStatusText());
    }


    /**
     * Sends status APPROVED with a null reason to the order path built from numero_pedido; the
     * idOrder and reconfirmar parameters are not read. Any exception is printed and logged, not
     * rethrown, so the caller is never told of a failure.
     */
    public void confirmarIntegracaoPedido(com.obdanix.ECF.model.Pedido pedido, Integer idOrder, Boolean reconfirmar) {
        try {
            String url = "https://deliverydireto.com.br/admin-api/v1/orders/" + pedido.getNumero_pedido() + "/status";
            JSONObject body = new JSONObject();
            body.put("status", "APPROVED");
            body.put("statusReason", null);

            HttpResponse<String> response = Unirest.put("https://deliverydireto.com.br/admin-api/v1/orders/" + pedido.getNumero_pedido() + "/status")
                    .header("Content-Type", "application/json")
                    .header("X-DeliveryDireto-ID", this.config.getX_delivery_direto_id())
                    .header("X-DeliveryDireto-Client-Id", this.config.getCLIENT_ID())
                    .header("Authorization", "Bearer " + this.config.getCurrentAccessToken())
                    .body(body)
                    .asString();

            System.out.println("Status atualizado? " + response.getStatus());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    /**
     * Cleans the body in two passes before Gson parses it. EmojiParser drops known emoji, then the
     * regex deletes every character that is not a letter, mark, number, punctuation, separator,
     * format, surrogate or whitespace. JSON syntax such as braces, brackets, quotes, colons and
     * commas is punctuation and survives. Symbols are removed, so "Pizza ★" becomes "Pizza ".
     */
    private static Root removeEmoji(HttpResponse<String> res) {
        String regex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
        String response = res.getBody();
        String response2 = EmojiParser.removeAllEmojis(response).replaceAll(regex, "");
        Root root = new Gson().fromJson(response2, Root.class);
        return root;
    }

    @Override
    public void retornarPedido(String idOrder) throws Exception {

    }

    /**
     * Maps the local situation, case-insensitively, to an API status: "Cancelado" to REJECTED,
     * "Produção" to APPROVED, "Saiu Entrega" to IN_TRANSIT, and "Finalizado" or "Entregue" to
     * DONE. Any other situation, such as "Aberto", returns without a request. The order path uses
     * numero_comanda, which holds the remote id checked during polling.
     */
    @Override
    public void atualizaStatusDoPedidoNaAPI(com.obdanix.ECF.model.Pedido pedido) throws Exception {
        String status = "";

        if (pedido.getSitucao().equalsIgnoreCase("Cancelado"))
            status = "REJECTED";
        else if (pedido.getSitucao().equalsIgnoreCase("Produção"))
            status = "APPROVED";
        else if (pedido.getSitucao().equalsIgnoreCase("Saiu Entrega"))
            status = "IN_TRANSIT";
        else if (pedido.getSitucao().equalsIgnoreCase("Finalizado") || pedido.getSitucao().equalsIgnoreCase("Entregue"))
            status = "DONE";
        else
            return;

        try {
            String url = "https://deliverydireto.com.br/admin-api/v1/orders/" + pedido.getNumero_comanda() + "/status";
            JSONObject body = new JSONObject();
            body.put("status", status);
            // The integrated cancellation reason travels as statusReason, so it matters mainly for
            // REJECTED.
            body.put("statusReason", pedido.getMotivo_cancelamento_integrado());

            HttpResponse<String> response = Unirest.put(url)
                    .header("Content-Type", "application/json")
                    .header("X-DeliveryDireto-ID", this.config.getX_delivery_direto_id())
                    .header("X-DeliveryDireto-Client-Id", this.config.getCLIENT_ID())
                    .header("Authorization", "Bearer " + this.config.getCurrentAccessToken())
                    .body(body)
                    .asString();

            System.out.println("Status atualizado? " + response.getStatus());

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(e);
        }
    }

    @Override
    public void atualizaStatusDoPedidoNaAPI(List<Pedido> pedidos) throws Exception {

    }

    /**
     * Reads the company's JSON through getJson_delivery_labs; a null or empty value leaves config
     * null.
     */
    @Override
    public void carregaConfiguracoes() throws Exception {
        String json = SessaoController.empresaLogada.getJson_delivery_labs();

        if (json != null && !json.isEmpty())
            this.config = new DeliveryDiretoApiConfig(new org.json.JSONObject(json));
        else
            this.config = null;
    }

    /**
     * Requests a token with the OAuth password grant, posting the client id and secret plus the
     * username and password from config. On 200 or 201 the access_token field is stored in config;
     * on 400 or any other status only a message is printed and the stored token is left unchanged.
     */
    public void auth() {
        JSONObject body = new JSONObject();
        body.put("grant_type", "password");
        body.put("client_id", this.config.getCLIENT_ID());
        body.put("client_secret", this.config.getCLIENT_SECRET());
        body.put("username", this.config.getUsername());
        body.put("password", this.config.getPassword());

        System.out.println("X-DeliveryDireto-ID " + this.config.getX_delivery_direto_id());
        System.out.println("X-DeliveryDireto-Client-Id " + this.config.getCLIENT_ID());

        HttpResponse<String> response = Unirest.post("https://deliverydireto.com.br/admin-api/token")
                .header("Content-Type", "application/json")
                .header("X-DeliveryDireto-ID", this.config.getX_delivery_direto_id())
                .header("X-DeliveryDireto-Client-Id", this.config.getCLIENT_ID())
                .body(body)
                .asString();


        // Trata dependendo do status
        if (response.getStatus() == 200 || response.getStatus() == 201) {


            // The body is parsed as a JSON object, and getAsString reads access_token from it as
            // text.
            JSONObject temp = (JSONObject) JSONValue.parse(response.getBody());

            this.config.setCurrentAccessToken(temp.getAsString("access_token"));

            System.out.println("TOKEN DD recebido");

        } else if (response.getStatus() == 400) {
            System.out.println("AUTENTICAÇÃO FALHOU: " + response.getStatus());
        } else
            System.out.println("RETORNO NÃO TRATADO DD: " + response.getStatus());

        System.out.println(response.getStatusText());

    }

    public DeliveryDiretoApiConfig getConfig() {
        return config;
    }

    public void setConfig(DeliveryDiretoApiConfig config) {
        this.config = config;
    }
}
