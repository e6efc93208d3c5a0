/*
 * Keeps local orders (Pedido) and their items (Pedido_item) in step with a remote waiter-ordering
 * REST API, using OkHttp for every call. auth stores a bearer token and company id in static
 * SessaoController fields, and almost every request reads them; validarAutenticacao logs in only
 * when no token is held. buscarPedidos is the inbound path: it first replays the failure queues
 * kept in SessaoController, then pulls orders that are not yet integrated, hands each one to its
 * integrar method, links the ids both ways and routes the items to printing. The other public
 * methods push local changes outward: new orders, items, quantities, status, payments and item
 * regrouping. Whenever a local order has no remote order id, buscarPorNumeroMesa looks for one by
 * table number, or opens a new remote order.
 */
package com.welsalix.garcompop.thread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsalix.garcompop.config.GarcomPopConfig;
import com.welsalix.garcompop.model.Actions;
import com.welsalix.garcompop.model.Order;
import com.welsalix.garcompop.services.DataService;
import com.welsalix.poppedidos.ResponseOrderItem;
import com.rallato.integracao.garcom.PedenciaAgrupamento;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.app.MainApp;
import com.obdanix.controller.GarcomProductNotIntegrated;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.PedidoStatus;
import com.vdurmont.emoji.EmojiParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONArray;

public class ServicoGarcomPop {

    /**
     * Holds the credentials that auth reads. The constructor sets it.
     */
    public GarcomPopConfig config = null;
    final static Logger logger = LogManager.getLogger(ServicoGarcomPop.class.getName());
    private static final String BASEURL = "https://api.poppedidos.com.br/waiter";

     public ServicoGarcomPop(GarcomPopConfig config) {
        this.config = config;

    }

    /**
     * Logs in and, on status 200 or 201, stores the token and company id in SessaoController.
     * Every later request sends that token, and buscarPedidos and buscarPorNumeroMesa filter by
     * that company id. On any other status nothing is stored, so the token stays null and the next
     * validarAutenticacao call tries again.
     */
    public void auth() {
      
         // The JSON body is built by string concatenation. JSONValue.escape escapes quotes and
         // backslashes, so a password such as a"b still yields valid JSON.
         String json = "{\"username\": \""+JSONValue.escape(config.getUsuario()) +"\", \"password\": \"" + JSONValue.escape(config.getSenha())+"\"}";
         String URL = "https://api.poppedidos.com.br/user/login";
        try {
            /////////LOG
            logger.warn("\n\nAutenticando Garçom Digital");
            logger.warn("POST " + URL);            
            // This logged copy of the body masks the password with asterisks, so the real password
            // is never written to the log.
            logger.warn(">>>> {\"username\": \"" + JSONValue.escape(config.getUsuario()) + "\", \"password\": \"****\"}");
            
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, json);
            Request request = new Request.Builder().url(URL).method("POST", bodyS)
                .addHeader("x-integration-name","Metre")
             .addHeader("Content-Type", "application/json").build();
            Response response = client.newCall(request).execute();
            int code = response.code();
            String body = response.body().string();
            ////////LOG
            logger.warn("<<<< [" + code + "]" + body + "\n");
            
            if(code == 200 || code == 201){
    
                // The response's data member is turned back into text and parsed a second time,
                // which yields the object that holds token and id_company.
                JSONObject temp = (JSONObject) JSONValue.parse(body);
                JSONObject o = (JSONObject) JSONValue.parse(temp.getAsString("data"));
                SessaoController.tokenGarcomPopPedidos =  o.getAsString("token");
                SessaoController.idCompanyGarcom = o.getAsNumber("id_company").intValue();
            }
            else if(code == 400){
                System.out.println("AUTENTICAÇÃO FALHOU: " + code);
            }else if(code == 401){
               // A 401 means the credentials were rejected, so the user is alerted. runLater is
               // needed because this method can run off the JavaFX application thread, and dialogs
               // must be created on that thread.
               Platform.runLater(()-> MetreMessage.dialogAlert("O garçom digital não está conseguindo fazer login no serviço\n\nVerifique a configuração do usuario e senha no metre!", null, null));
               
            }else{
                System.out.println("RETORNO NÃO TRATADO POP PEDIDOS: " +code);
            }
            

        } catch (Exception e) {
            // Network and parse errors are swallowed here, which leaves the previous token
            // untouched.
            e.printStackTrace();
           logger.error(e);

        }

    }
    
    /**
     * Fetches pending waiter actions and appends them to SessaoController.actionsRequireds.
     * Nothing here clears that list; it only grows.
     */
    public void buscarAcoes() {

        // validarConfiguracaoAtiva returns true when the integration is off, so a true result
        // means this call is skipped.
        if (validarConfiguracaoAtiva(IntegracoesServices.garcomLocalAcoes)) {
            return;
        }
        
        validarAutenticacao();
        
        /////////////LOG
        logger.warn("\n\nBUSCANDO ACOES");
        System.out.println ("BUSCANDO ACOES");
        try {
            String URL = "https://api.poppedidos.com.br/waiter/call_action";
            
            /////////////LOG
            logger.warn("GET " + URL);
            
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder().url(URL).method("GET", null).addHeader("x-integration-name", "Metre")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + SessaoController.tokenGarcomPopPedidos).build();
            
            Response response = client.newCall(request).execute();
            String body = response.body().string();
            ///////////LOG
            logger.warn(body);
            System.out.println(body);
            response.code();
            
            // The body is parsed whatever the HTTP status. A reply without a data member adds
            // nothing, and a reply that is not JSON throws and is logged below.
            org.json.JSONObject obj = new org.json.JSONObject(body);
            if (obj.has("data")) {
                List<Actions> actions = new Actions().getActions(obj.get("data").toString());
                SessaoController.actionsRequireds.addAll(actions);
            }

        } 
        
        catch(SocketTimeoutException se){
            // A timeout retries the whole fetch by calling this method again on the same thread.
            buscarAcoes();
        }
        
        catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
        }
    }

/**
 * Loads one remote order by its id and maps the data member onto Order with Gson. It returns null
 * when fetching is disabled, when the request or parsing fails, or when the reply has no data
 * member.
 */
public Order buscarPedido(String id) {
    // The fetch flag is checked only when the integrations service exists. In that case a null or
    // false garcomLocalBuscar disables fetching, and with no service object the fetch goes ahead.
    if(SessaoController.integracoesServices != null){
     
        if(IntegracoesServices.garcomLocalBuscar == null){
            System.out.println("RETONROU NULL");
            return null;
        }else if (!IntegracoesServices.garcomLocalBuscar){
             System.out.println("RETONROU NULL");
            return null;
        }
    }

    validarAutenticacao();

    org.json.JSONObject obj  = null;
    
            try {
            String URL = "https://api.poppedidos.com.br/waiter/order/" + id;
                        
            ///////LOG
            logger.warn("\n\nBuscar pedido por id #{" + id + "}");
            logger.warn("GET " + URL);
            
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder().url(URL).method("GET", null)
                    .addHeader("x-integration-name","Metre")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", "Bearer " + SessaoController.tokenGarcomPopPedidos).build();

            Response response = client.newCall(request).execute();
            String body = response.body().string();
            int code = response.code();

            /////// LOG
            logger.warn("<<<< [" + code + "]" + body + "\n");

            // An exception leaves obj null, and the check below turns that into a null return.
            obj  = new org.json.JSONObject(body);
   
        }catch (Exception e) {
            e.printStackTrace();
        }


        if(obj == null) return null;

        if(obj.has("data")){

       
                String json = obj.getJSONObject("data").toString();
                Order Order = new Gson().fromJson(json, Order.class);
                if(Order == null) return null;
               return Order;
        }

                return null;

}

    /**
     * One polling pass. It replays queued outbound work, then downloads orders that are not yet
     * integrated and integrates them one by one.
     */
    public void buscarPedidos() {
        if(SessaoController.integracoesServices != null){
     
            if(IntegracoesServices.garcomLocalBuscar == null){
               return;
            }else if (!IntegracoesServices.garcomLocalBuscar){
                return;
            }
        }

        // Replaying the queues first also makes sure a token is present, because
        // validacoesDePendencias begins with validarAutenticacao.
        validacoesDePendencias();
    
        // Asks for orders that are not yet integrated, in status 1 or 2, at most 50 per pass, for
        // the company id that auth stored.
        String URL = "https://api.poppedidos.com.br/waiter/order/?integrated=false&status=1,2&date_diff=1&limit=50&id_company=" + SessaoController.idCompanyGarcom;
        org.json.JSONObject obj  = null;
        System.out.println(URL);
        
        //////LOG
        logger.warn("\n\nBUSCAR PEDIDOS");
        logger.warn("GET " + URL);
         try {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder().url(URL).method("GET", null).addHeader("x-integration-name","Metre")
            .addHeader("Content-Type","application/json")
            .addHeader("Authorization","Bearer " + SessaoController.tokenGarcomPopPedidos).build();

            Response response = client.newCall(request).execute();
            String jx = response.body().string();

            int code = response.code();

            //////////LOG
            logger.warn("<<<< [" + code + "] " + jx + "\n");
            
             obj  = new org.json.JSONObject(jx);
             
             if(obj == null) return;
             
             if(obj.has("data")){
             
              // Matches any character that is not a letter, mark, number, punctuation, separator,
              // format character, surrogate or whitespace, so symbols are dropped. For example,
              // "R$ 5" becomes "R 5". JSON braces, brackets, quotes, colons and commas are
              // punctuation, so the structure survives.
              String regex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";

            String json = obj.getJSONObject("data").get("results").toString();
            // Emoji are stripped first, then the regex removes the remaining symbols, before Gson
            // reads the results array as a list of Order.
            List<Order> Order = new Gson().fromJson(EmojiParser.removeAllEmojis(json).replaceAll(regex, ""),new TypeToken<List<Order>>(){}.getType());
            Long start = System.currentTimeMillis();

            if(Order.size() > 0){
                System.out.println("CHEGOU " + Order.size() + " PEDIDOS NO GD ");
            }else{
                System.out.println("NENHUM PEDIDO PENDENTE NO GD ");
            }
            if(Order == null) return;  
            
            // Each order is integrated on its own. An exception in one is logged and the loop
            // moves on to the next.
            Order.forEach(p ->{

                System.out.println("Integrando a mesa "+ p.getTable_number() + " ID ORDER " + p.getId_order() + " ID PEDIDO " + p.getId_integrated());
                
                try {

                    // The returned map carries the keys pedido, mesa and itens, which
                    // notificarIntegracao reads. A null or empty map means there is nothing to
                    // link or print.
                    Map m = p.integrar("GARÇOM DIGITAL", this);
                    if(m != null && m.size() > 0){
                        notificarIntegracao(m);
                    }
                } catch (Exception e1) {

                    e1.printStackTrace();
                    logger.error(e1);
                }
                
            });
            
              if(Order.size() > 0){
                 long elapsed = System.currentTimeMillis() - start;

             // elapsed is in milliseconds and the division is integer division, so 1999 ms prints
             // as 1.
             System.out.println("Integração do Garçom Digital rodou em: "+ elapsed/1000 + " SEGUNDOS ");
            }
            
            
        }else
            System.out.println("ERRO AO TENTAR BUSCAR " + obj.get("error"));
            
        } catch (Exception e) {
            obj = null;
            e.printStackTrace();
            logger.error(e);
        }
        }
    

    
    /**
     * Tells the remote side which local id_pedido belongs to the remote order, by sending a PUT
     * with id_integrated to that order.
     */
    public void notificarOrder(Pedido p) {

        // Without a local id there is nothing to link, so the method returns without any request.
        if(p == null) return;
        if(p.getId_pedido() == null) return;

        org.json.JSONObject obj = new org.json.JSONObject();
        obj.put("id_integrated", p.getId_pedido());

        // When the remote order id is missing, the lookup by table number fills it into this same
        // Pedido and merges it, so the URL below can use it.
        if(p.getId_order_garcom() == null){
            buscarPorNumeroMesa(p);
        }

        String URL = "https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom();

        /////////////LOG
        logger.warn("\n\nNOTIFICAR ORDER");
        logger.warn("PUT " + URL);

        try {

                        
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, obj.toString());
            //////LOG
            logger.warn(">>>> " + obj.toString());
            Request request = new Request.Builder().url(URL).method("PUT", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
            /////////LOG
            logger.warn("<<<< [" + code + "] " + body + "\n");

            System.out.println("RESPOSTA DA NOTIFICACAO DO ORDER " + code);
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }

    }

    /**
     * Sends one PUT with an array that pairs each remote item id (id_item) with its local id
     * (id_integrated). For two items the body is [{"id_item":..,"id_integrated":..},{..}].
     */
    public void notificarOrderItens(List<Pedido_item> itns, Pedido p) {

        if(p == null) return;
        
        // The remote order id is resolved before the empty-list check, so this lookup, and
        // possibly an openOrder, still happens when no item is passed.
        if(p.getId_order_garcom() == null){
            buscarPorNumeroMesa(p);
        }
        
        if(itns.size() == 0){
            System.out.println("Nenhum item para notificar!");
            return;
        }
        
        
        JSONArray arrs = new JSONArray();
        
        for(Pedido_item pi : itns){
            org.json.JSONObject obj = new org.json.JSONObject();
            obj.put("id_item", pi.getId_order_item_garcom());
            obj.put("id_integrated", pi.getId_pedido_item());
            arrs.put(obj);
        }
        
        String bd = arrs.toString().replaceFirst("", "");
        
        String URL = "https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom()+ "/item";
        
        /////////////LOG
        logger.warn("\n\nNOTIFICAR ORDER ITEMS");
        logger.warn("PUT " + URL);

        try {

            ///////////LOG
            logger.warn(">>>> " + bd.toString());
            // HttpItens handles its own network errors, and this catch covers only what escapes
            // from it.
            HttpItens(bd.toString(), URL);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the PUT for notificarOrderItens. A SocketTimeoutException rebuilds the request, with
     * whatever token is current at that moment, and retries by recursion. Other IOExceptions are
     * only logged.
     */
    private static void HttpItens(String bd, String URL){
        
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody bodyS = RequestBody.create(mediaType, bd);
        Request request = new Request.Builder().url(URL).method("PUT", bodyS)
                .addHeader("x-integration-name","Metre")
                .addHeader("Content-Type","application/json")
                .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
        try {
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
            //////LOG
            logger.warn("<<<< [" + code + "] " + body + "\n");

            System.out.println("RESPOSTA DA NOTIFICACAO DO ORDER ITENS " + code);
        } catch(SocketTimeoutException e){
            logger.error(e);
            HttpItens(bd, URL);
        }
        catch (IOException e) {
            logger.error(e);
            e.printStackTrace();
        }

    }

    /**
     * Creates the remote order from the local Pedido and Mesa with force=true. It writes the
     * remote order id and item ids back to the pedido and pedido_item tables, then returns the
     * matching entry of openOrdersMaps so that validacoesDePendencias can remove it from the
     * queue.
     */
    public Map openOrder(Pedido p, Mesa m, Boolean renew) {

        if(validarConfiguracaoAtiva(IntegracoesServices.garcomLocal)){
            return null;
        }

        validarAutenticacao();

        // The payload is built outside the try, so any exception raised while building it reaches
        // the caller.
        org.json.JSONObject objPedido = DataService.montarConteudoOpenOrder(p,m);
            
        try {
     
             String URL = "https://api.poppedidos.com.br/waiter/order?force=true";

             /////////LOG
             logger.warn("\n\nOPEN ORDER ");
             logger.warn("POST " + URL);
             logger.warn(">>>> " + objPedido.toString());           
             
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, objPedido.toString());
            Request request = new Request.Builder().url(URL).method("POST", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
            
            /////////LOG
             logger.warn("<<<< [" + code + "] " + body + "\n");
                        
            // The order object can come either as data or as data nested inside data, and both
            // shapes are unwrapped to the inner object.
            org.json.JSONObject data = new org.json.JSONObject(body).getJSONObject("data");
            if(data.has("data")){
                data = data.getJSONObject("data");
            }

            Order or = new Gson().fromJson(data.toString(), Order.class);

            // valorNumerico turns the ids into bare SQL numeric literals. A null id becomes the
            // text null, and since "where id_pedido = null" is never true, the update then changes
            // no rows.
            SessaoController.defaultDao.pedidoService.CustomMerge("update pedido set id_order_garcom = " + valorNumerico(or.getId_order()) + " where id_pedido = " + valorNumerico(or.getId_integrated()));
            
            if(or.getItems() != null) {
                for(ResponseOrderItem c : or.getItems()){
                    SessaoController.defaultDao.pedidoService.CustomMerge("update pedido_item set id_order_item_garcom = " + valorNumerico(c.getId_item()) + " where id_pedido_item = " +  valorNumerico(c.getId_integrated()));
                }
            }

            // An empty queue returns null. This happens, for example, when openOrder is reached
            // from buscarPorNumeroMesa rather than from the retry queue.
            if(SessaoController.openOrdersMaps.size() <= 0){
                return null;
            }

            // Queue entries are matched by equal id_pedido, and only the first match is returned.
            Optional<Map> opt = SessaoController.openOrdersMaps.stream().filter( pcx-> ((Pedido)pcx.get("pedido")).getId_pedido().equals(p.getId_pedido())).findFirst();

            if(opt.isPresent() == false) return null;

            System.out.println("REMOVER AGORA ");
            return opt.get();
            
            


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends only the items that are missing on the remote side: those with no remote item id, or
     * those that came by transfer (transferencia_origem set). Of three items where one already has
     * a remote id and no origin, two are sent.
     */
    public void enviarRegistroItem(List<Pedido_item> pis) {

        if(validarConfiguracaoAtiva(IntegracoesServices.garcomLocal)){
            return;
        }

        validarAutenticacao();

        // pis is only read here, so the filter makes a new list. That matters when pis is the
        // shared itensNaoIntegradosGarcom list, which criarItens changes later.
        List<Pedido_item> itensACriar = pis.stream().filter(p-> p.getId_order_item_garcom() == null || p.getTransferencia_origem() !=null).collect(Collectors.toList());

        if(itensACriar.size() > 0)
                criarItens(itensACriar);
   
    }

    /**
     * Posts new items to the remote order of the first item's Pedido. Precondition: the list is
     * non-empty and every item belongs to that same Pedido. validarItensMetreNaoIntegradoNoGarcom
     * groups items by order for this reason.
     */
    public void criarItens(List<Pedido_item> pis){

        Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(pis.get(0).getId_pedido(), new Pedido());

        if(pedido.getId_order_garcom() == null){
            buscarPorNumeroMesa(pedido);
        }

        JSONArray body = DataService.montarConteudoEnvioItens(pis, pedido);

        System.out.println(body);
        
        System.out.println("https://api.poppedidos.com.br/waiter/order/" + pedido.getId_order_garcom()+ "/item");
        
        logger.warn("\n\nOPEN ORDER ");
        logger.warn("POST https://api.poppedidos.com.br/waiter/order/" + pedido.getId_order_garcom()+ "/item");
        logger.warn(">>>> " + body.toString());
       
        
        try {

            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, body.toString());
            Request request = new Request.Builder().url("https://api.poppedidos.com.br/waiter/order/" + pedido.getId_order_garcom()+ "/item")
                    .method("POST", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            String jas = response.body().string();
            
            int code = response.code();
            
            logger.warn("<<<< [" + code + "] " + jas + "\n");
            System.out.println("CODE " + code);
            System.out.println("RESPONSE " + jas);
                        
            // On 400 or 404 the items are not removed from itensNaoIntegradosGarcom, so the next
            // polling pass sends them again. A 400 that mentions product paused gets its own
            // console warning.
            if(code == 400){
                String msg = new org.json.JSONObject(jas).getString("error");
                if(msg.contains("product paused")){
                   System.err.println("PRODUTO PAUSADOOOOOOOOOOOOOOOOOOOOOO NO POP! ATENÇÂO PELO AMOR DE DEUS!!!!!!");

                }else {
                    System.out.println(msg);
                }
            }else if(code == 404){

                System.out.println("response " + code);
            }else{
                // Every other status is treated as success. If the body has no data array,
                // getJSONArray throws and the exception is logged below.
                JSONArray retornoData = new org.json.JSONObject(jas).getJSONArray("data");
                List<ResponseOrderItem> items = new Gson().fromJson(retornoData.toString(), new TypeToken<List<ResponseOrderItem>>(){}.getType());
                
                items.forEach(item ->{
                    // Each returned remote item id is stored on the local row whose id matches
                    // id_integrated.
                    SessaoController.defaultDao.pedidoItemService.CustomMerge("update pedido_item set id_order_item_garcom = '"+valorNumerico(item.getId_item())+"'  where id_pedido_item = " + valorNumerico(item.getId_integrated()));
                });
                  // The pending queue is cleared of these items only on this success branch.
                  // removeAll compares with equals.
                  SessaoController.itensNaoIntegradosGarcom.removeAll(pis);
            }
            
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends either the order's service-tax percent (changeTax true) or the item's remaining
     * quantity. Quantity 5 with 1 cancelled and 2 transferred sends 2. The item is rebuilt into
     * the retry queue when the request throws.
     */
    public void enviarAtualizacaoQuantidade(Pedido_item pi, Boolean changeTax){
        
        if(validarConfiguracaoAtiva(IntegracoesServices.garcomLocal)){
            return;
        }

        validarAutenticacao();
        
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(pi.getId_pedido(), new Pedido());

        if(p.getId_order_garcom() == null){
            buscarPorNumeroMesa(p);
        }

        org.json.JSONObject obj = new org.json.JSONObject();

        // changeTax is a Boolean and is unboxed here.
        if(changeTax){
            obj.put("tax_percent", p.getTaxa_servico());
        }else{
            obj.put("quantity", (pi.getQuantidade().subtract(pi.getQuantidade_cancelada())).subtract(pi.getQnt_transferida()));
        }
             
      
        logger.warn("\n\nATUALIZAR QUANTIDADE");
        logger.warn("PUT https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom() + "/item/" + pi.getId_order_item_garcom());
        logger.warn(">>>> " + obj.toString());
       
        try {
             OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, obj.toString());
            Request request = new Request.Builder().url("https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom() + "/item/" + pi.getId_order_item_garcom()).method("PUT", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .header("version", "1")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
                       
            logger.warn("<<<<"  + body + "\n");

        System.out.println("RESPOSTA ATT QUANTIDADE " + code);
        
           // The response code is not checked, so any reply counts as sent and removes the item
           // from the retry queue. Only an exception re-queues it.
           if(SessaoController.itensAtualizarGarcom.indexOf(pi) != -1){
            SessaoController.itensAtualizarGarcom.remove(pi);
        }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            SessaoController.itensAtualizarGarcom.add(pi);
        }
        
    }
    
    /**
     * Moves an item between remote orders when local orders are grouped. The PUT goes to the item
     * under pedidoAgrupado's remote order and carries pedidoCorrente's remote order id. On an
     * exception all three values are queued as a PedenciaAgrupamento.
     */
    public void atualizarIdOrderAgrupamento(Pedido_item pi, Pedido pedidoCorrente, Pedido pedidoAgrupado){
        
        if(validarConfiguracaoAtiva(IntegracoesServices.garcomLocal)){
            return;
        }

        validarAutenticacao();
        
        Pedido p = SessaoController.defaultDao.pedidoService.getByID(pi.getId_pedido(), new Pedido());

        if(p.getId_order_garcom() == null){
            buscarPorNumeroMesa(p);
        }

        org.json.JSONObject obj = new org.json.JSONObject();

        obj.put("id_order", pedidoCorrente.getId_order_garcom());
      
        logger.warn("\n\nATUALIZAR QUANTIDADE");
        logger.warn("PUT https://api.poppedidos.com.br/waiter/order/" + pedidoAgrupado.getId_order_garcom() + "/item/" + pi.getId_order_item_garcom());
        logger.warn(">>>> " + obj.toString());
       
        try {
             OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, obj.toString());
            Request request = new Request.Builder().url("https://api.poppedidos.com.br/waiter/order/" + pedidoAgrupado.getId_order_garcom() + "/item/" + pi.getId_order_item_garcom()).method("PUT", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .header("version", "1")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
                       
            logger.warn("<<<<"  + body + "\n");

        System.out.println("RESPOSTA ATT ID ORDER " + code);
        
           // The same rule as the quantity queue applies: any HTTP reply removes the entry, and
           // only an exception adds one.
           if(SessaoController.itensAtualizarAgrupamentoGarcom.contains(pi)){
            SessaoController.itensAtualizarAgrupamentoGarcom.remove(pi);
        }
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            SessaoController.itensAtualizarAgrupamentoGarcom.add(new PedenciaAgrupamento(pi, pedidoCorrente, pedidoAgrupado));
        }
        
    }

    /**
     * Sends the payment data that DataService builds for the order as a PUT on the remote order. A
     * timeout retries by recursion with the same Pedido.
     */
    public void enviarRecebimentoValor(Pedido p){
        
        if(validarConfiguracaoAtiva(IntegracoesServices.garcomLocal)){
            return;
        }

        validarAutenticacao();
        // The payload is built before the remote order id is resolved below, so it is made from
        // the Pedido as it stood on entry.
        org.json.JSONObject obj = DataService.montarConteudoEnvioDeValores(p);
        
        if(p.getId_order_garcom() == null){
            buscarPorNumeroMesa(p);
        }
        
        logger.warn("\n\nENVIAR RECEBIMENTO VALOR");
        logger.warn("PUT https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom() );
        logger.warn(">>>> " +obj.toString() );
        try {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, obj.toString());
            Request request = new Request.Builder().url("https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom()).method("PUT", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .header("version", "1")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
                       
            logger.warn("<<<< [" + code + "] " + body + "\n");

        }catch(SocketTimeoutException e){
            logger.error(e);            
            enviarRecebimentoValor(p);
        }
        
        catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
         
        }
        
    }

    /**
     * Replays the failure queues in a fixed order: open orders, then new items, then quantity
     * updates, then regrouping. Orders come first because openOrder stores the remote order ids
     * that the item requests then use.
     */
    private void validacoesDePendencias(){
        validarAutenticacao();

        if(SessaoController.openOrdersMaps.size() > 0){
            Map integrat = null;
            for(Map m : SessaoController.openOrdersMaps){
                 Pedido pedidoxx = (Pedido)m.get("pedido");
                 Mesa mesaxx = (Mesa)m.get("mesa");
                 Boolean renewxx = (Boolean)m.get("renew");

                // integrat keeps only the value from the last iteration, and that is the entry
                // removed after the loop.
                integrat = openOrder(pedidoxx, mesaxx, renewxx);

            }
            if(integrat != null){
                SessaoController.openOrdersMaps.remove(integrat);
            }

        }

        if(SessaoController.itensNaoIntegradosGarcom != null && SessaoController.itensNaoIntegradosGarcom.size() > 0){
           
               System.out.println("ENVIANDO ITENS PENDENTES");
                // The shared list is passed in. enviarRegistroItem filters it into a new list
                // before criarItens removes the sent items from it.
                enviarRegistroItem(SessaoController.itensNaoIntegradosGarcom);
               
        }

        if(SessaoController.itensAtualizarGarcom != null && SessaoController.itensAtualizarGarcom.size() > 0){
           
            System.out.println("ENVIANDO ITENS PENDENTES");
            for(Pedido_item pi : SessaoController.itensAtualizarGarcom){
                enviarAtualizacaoQuantidade(pi, false);  
            }  
        }
        
        if(SessaoController.itensAtualizarAgrupamentoGarcom != null && SessaoController.itensAtualizarAgrupamentoGarcom.size() > 0){
           
            System.out.println("ENVIANDO ITENS PENDENTES");
            for(PedenciaAgrupamento pi : SessaoController.itensAtualizarAgrupamentoGarcom){
                // Entries leave this queue only through the success branch of
                // atualizarIdOrderAgrupamento.
                atualizarIdOrderAgrupamento(pi.getItem(), pi.getPedidoOrigem(), pi.getPedidoOrigem());  
            }  
        }
        
   
         
    }

    /**
     * Maps the local status to the remote one: Finalizado, Cancelado or Agrupado send "0",
     * Recebendo sends "2", and anything else, such as an open order, sends "1". The value is sent
     * as a JSON string.
     */
    public void updateStatus(Pedido p){

        if(validarConfiguracaoAtiva(IntegracoesServices.garcomLocal)){
            return;
        }

        if(p.getId_order_garcom() == null){
            buscarPorNumeroMesa(p);
        }

       org.json.JSONObject obj = new org.json.JSONObject();

       obj.put("status", p.getSitucao().equalsIgnoreCase(PedidoStatus.Finalizado.getStatus()) || 
       p.getSitucao().equalsIgnoreCase(PedidoStatus.Cancelado.getStatus())  ||
        p.getSitucao().equalsIgnoreCase(PedidoStatus.Agrupado.getStatus()) ? "0" : p.getSitucao().equalsIgnoreCase(PedidoStatus.Recebendo.getStatus()) ? "2" : "1");

        
        logger.warn("\n\nUPDATE STATUS");
        logger.warn("PUT https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom() );
        logger.warn(">>>> " +obj.toString() );

        try {

            OkHttpClient client = new OkHttpClient().newBuilder().build();
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody bodyS = RequestBody.create(mediaType, obj.toString());
            Request request = new Request.Builder()
            .url("https://api.poppedidos.com.br/waiter/order/" + p.getId_order_garcom()).method("PUT", bodyS)
                    .addHeader("x-integration-name","Metre")
                    .header("version", "1").addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
                       
            logger.warn("<<<< [" + code + "] " + body + "\n");

        } catch (Exception e) {
          e.printStackTrace();
          logger.error(e);
        }
        
    }

    /**
     * Completes an inbound integration. It links the order id, then the item ids, then stamps
     * every item with the order's print hash and the status Pedido, and sends them to the print
     * routing tagged Garcom and the table number.
     */
    private void notificarIntegracao(Map m){
        Pedido p = ((Pedido)m.get("pedido"));
        Mesa mx = ((Mesa)m.get("mesa"));
        List<Pedido_item> itns = ((List<Pedido_item>)m.get("itens"));
                
        
        notificarOrder(p);
        notificarOrderItens(itns, p);
        
        // One hash is taken per order and shared by every item in this batch, so they are grouped
        // as a single print job.
        String hash = SessaoController.getHashImpressao(p.getId_pedido());        
        itns.forEach(px->{
            px.setHash(hash);
            px.setSituacao("Pedido");
        });
        RelatorioUtil.listaDestinoImpressao(itns, "Garcom", mx.getNumero_mesa(), p);
    }

    /**
     * Shows a modal, undecorated dialog that names a product that could not be integrated. The
     * home screen's overlay region stays visible while showAndWait blocks, and it is hidden again
     * after the dialog closes. showAndWait must run on the JavaFX application thread.
     */
    public void openWindowError(String produtoError){
    
        System.out.println("OPEN WINDOWS " +produtoError);
        
         try {
             
            
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/GarcomProductNotIntegrated.fxml"));

            AnchorPane page = (AnchorPane) loader.load();
     
            Stage dialogStage = new Stage();
                      
            dialogStage.initModality(Modality.APPLICATION_MODAL);
            dialogStage.initStyle(StageStyle.UNDECORATED);
          
            Scene scene = new Scene(page);
            dialogStage.setScene(scene);

            GarcomProductNotIntegrated controller = loader.getController();
            controller.load(produtoError);                     
            dialogStage.toFront(); 
            
            
            SessaoController.homeController.region.setVisible(true);
            dialogStage.showAndWait();
            
            SessaoController.homeController.region.setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
}
    
    /**
     * Logs in only when no token is held. A token that is already stored is reused as it is.
     */
    private void validarAutenticacao(){
        if(SessaoController.tokenGarcomPopPedidos == null) auth();
    }

    /**
     * Produces a plain SQL numeric literal. For example, " 12 " gives "12", "1E+3" gives "1000",
     * and null gives "null". Text that is not numeric makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private static String valorNumerico(Object valor){
        if(valor == null) return "null";
        return new BigDecimal(valor.toString().trim()).toPlainString();
    }
    
    /**
     * Returns true when the caller must skip its work: there is no integrations service, the
     * actions flag is null, or the given flag is false. garcomLocalAcoes is checked for every
     * caller, whichever flag is passed.
     */
    private boolean validarConfiguracaoAtiva(Boolean garcomLocal){
       
        if(SessaoController.integracoesServices == null || IntegracoesServices.garcomLocalAcoes == null || garcomLocal == false){
            return true;
        }else
        return false; 
    }

    /**
     * Finds the remote order for the Pedido's table: open orders in status 1 or 2, limit 1. If one
     * is found, its id is stored on this Pedido and merged to the database; otherwise openOrder
     * creates the remote order with renew true. The same Pedido instance is returned.
     */
    public Pedido buscarPorNumeroMesa(Pedido pedido){
        Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa() , new Mesa());
        logger.warn("\n\nBUSCAR ORDER PO NUMERO DE MESA");
        logger.warn("GET https://api.poppedidos.com.br/waiter/order/?table_number="+mesa.getNumero_mesa() + "&status=1,2&limit=1&id_company=" + SessaoController.idCompanyGarcom);

        try {
            OkHttpClient client = new OkHttpClient().newBuilder().build();
            Request request = new Request.Builder().url("https://api.poppedidos.com.br/waiter/order/?table_number="+mesa.getNumero_mesa() + "&status=1,2&limit=1&id_company=" + SessaoController.idCompanyGarcom).method("GET", null)
                    .addHeader("x-integration-name","Metre").header("version", "1")
                    .addHeader("Content-Type","application/json")
                    .addHeader("Authorization","Bearer " +SessaoController.tokenGarcomPopPedidos).build();
            Response response = client.newCall(request).execute();

            int code = response.code();
            String body = response.body().string();
            logger.warn("<<<< [" + code + "]" + body + "\n");        

            org.json.JSONObject ojb = new org.json.JSONObject(body);

            // getJSONArray throws when results is missing rather than returning null. In that case
            // the exception is logged and the Pedido comes back unchanged.
            if(ojb.getJSONArray("results") != null && ojb.getJSONArray("results").length() > 0){

                org.json.JSONObject order = ojb.getJSONArray("results").getJSONObject(0);
                // The integer id is kept as a string on the Pedido.
                pedido.setId_order_garcom(order.getInt("id_order")+ "");
                SessaoController.defaultDao.pedidoService.merge(pedido);
            }else {
                openOrder(pedido, mesa, true);                
            }
            
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
        }

        return pedido;
    }

    /**
     * Finds local items that were never sent and sends them. The query takes items with no remote
     * id, in orders that are Aberto or Recebendo, created in the last 30 minutes, with some
     * quantity left, and in the Registrado state. With quantity 5, 2 transferred and 3 cancelled,
     * 5 > 5 is false, so that item is skipped.
     */
    public void validarItensMetreNaoIntegradoNoGarcom(){

        String sql = "SELECT * FROM pedido_item p WHERE p.id_order_item_garcom IS NULL AND p.id_pedido IN (SELECT px.id_pedido FROM pedido px WHERE px.situcao IN ('Aberto', 'Recebendo') )  and p.dt_pedido > NOW() - INTERVAL 30 minute AND p.quantidade > (p.qnt_transferida + p.quantidade_cancelada) AND p.situacao = 'Registrado'";
        List<Pedido_item> itens = SessaoController.defaultDao.pedidoItemService.customSelect(sql);

        // A null or empty result means nothing is pending, so the method ends without any request.
        if(itens == null || itens.size() <= 0) return;
 
    

            System.out.println("Atualizando itens pendentes no metre que nao foram enviados para o garcom");
            System.out.println("VAI INTEGRAR ITENS QUE NAO FORAM" + itens.stream().map(m -> m.getId_pedido_item().toString()).collect(Collectors.joining(",") ));
        
            // Grouping by id_pedido is required because criarItens sends the whole list to the
            // first item's order.
            Collection<List<Pedido_item>> itensPorPedido = itens.stream().collect(Collectors.groupingBy(Pedido_item::getId_pedido)).values();
            for(List<Pedido_item> pedido : itensPorPedido){                
                enviarRegistroItem(pedido);               
            }
    
       
    }
    
}
