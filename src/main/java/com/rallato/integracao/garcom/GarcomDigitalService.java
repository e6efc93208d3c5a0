/*
 * Fetches the logged company's pending orders from a remote waiter API, stores their items in the
 * local database and sends them to the kitchen printers. getOrders reads each order and finds its
 * table. It opens a new Pedido when the table is free, or reuses the table's current one, then
 * inserts one Pedido_item per item and hands those items to listaDestinoImpressao. That method
 * turns items into Pedido_Impressao rows and groups them by primary print destination. Depending
 * on the company's order-print mode, it prints them all together, split by subgroup or family, or
 * one item per ticket. Printers of type "1" get a formatted text receipt and other printers get a
 * report, with optional copies to secondary destinations. Session state comes from
 * SessaoController, and order ids are posted back as integrated only after at least one table
 * received items.
 */
package com.rallato.integracao.garcom;

import com.google.gson.Gson;
import com.rallato.services.interfaces.Impressoes;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.ComprovantesFactory;
import com.obdanix.paf.util.OUtils;
import com.obdanix.paf.util.RelatorioUtil;
import com.obdanix.pojo.Impressora;
import com.obdanix.pojo.Pedido_Impressao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Instances keep the HTTP client and the parsed waiter settings; nothing else carries over between
 * calls.
 */
@Deprecated
public class GarcomDigitalService {

    /**
     * Reused for the order fetch and for the follow-up post that marks orders as integrated.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * Base of both endpoints: /order/{company id} for fetching and /order/integrated for
     * confirming.
     */
    public static final String URL = "http://garcom.example/api";

    /**
     * Content type of the {"ids":[...]} body sent to /order/integrated.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Stays null when the logged company has no stored waiter JSON.
     */
    public UserGarcom config = null;

    /**
     * Reads the waiter settings once, at construction time, so later changes to the company's JSON
     * do not reach this instance's config.
     */
    public GarcomDigitalService() {
        if(SessaoController.empresaLogada.getJson_garcom_digital()!=null)
            this.config = new Gson().fromJson(SessaoController.empresaLogada.getJson_garcom_digital(),UserGarcom.class);
    }

    /**
     * Runs one polling round: fetch the company's orders, integrate each one, then confirm them.
     * The settings JSON is parsed again here instead of using config. If it is absent, Gson
     * returns null, and the NullPointerException on getId_company happens before the try, so it
     * reaches the caller.
     */
    public void getOrders(){
        UserGarcom user = new Gson().fromJson(SessaoController.empresaLogada.getJson_garcom_digital(),UserGarcom.class);
        Request request = new Request.Builder()
                .url(URL+"/order/"+user.getId_company().toString()).get().header("Content-Type","application/json").build();
        // Try-with-resources closes the fetch response. Any exception inside, from parsing,
        // database access or item conversion, is logged and stops the remaining orders, and then
        // no confirmation is posted.
        try (Response response = client.newCall(request).execute()) {
            // Any status other than 200 falls through to the no-order message below.
            if(response.code() == 200) {
                // Table numbers that received items, used for the on-screen summary and to decide
                // whether to confirm.
                List<String> mesas = new ArrayList<>();
                System.out.println("JSON CVEIO");
                String js = response.body().string();
                System.out.println(js);
                // The body must be a top-level JSON array; anything else fails the cast and lands
                // in the catch.
                JSONArray objs = (JSONArray) JSONValue.parse(js);
                // Collects the id of each order before the table check, so orders refused below
                // are included in the confirmation too.
                List<String> ids = new ArrayList<>();

                for (int i = 0; i<objs.size(); i++){
                    JSONObject obj = (JSONObject) objs.get(i);
                    String numMesa = obj.getAsString("num_mesa");
                    // O numero da mesa entra direto na consulta, por isso so aceita digitos
                    Mesa m = numMesa != null && numMesa.matches("\\d+")
                            ? SessaoController.defaultDao.mesaService.getByIDCustomQuery("select * from mesa m where m.numero_mesa = "+numMesa, new Mesa())
                            : null;
                    Pedido p = null;
                    ids.add(obj.getAsString("id"));
                    // Orders are integrated only for a known table whose situation is not
                    // "Recebendo"; the others are only reported on screen and in the log.
                    if(m != null && !m.getSituacao().equalsIgnoreCase("Recebendo")){
                        // A free table gets a new open order first, because its generated id is
                        // needed for pedido_corrente and for the items. User 1, the final-consumer
                        // client and type "M" are fixed values here.
                        if(m.getSituacao().equalsIgnoreCase("Livre")){
                            Pedido new_p = new Pedido();
                            new_p.setDt_abertura(new Date());
                            new_p.setId_mesa(m.getId_mesa());
                            new_p.setSitucao("Aberto");
                            new_p.setId_usuario(1);
                            new_p.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
                            new_p.setTipo_pedido("M");
                            new_p.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                            p = SessaoController.defaultDao.pedidoService.insert(new_p);
                            // The table is marked "Aberta" and pointed at the new order, so the
                            // next order for this table takes the else branch.
                            m.setSituacao("Aberta");
                            m.setPedido_corrente(p.getId_pedido());
                            SessaoController.defaultDao.mesaService.merge(m);
                        }else{
                            // For an occupied table, the order is found through the table's
                            // pedido_corrente; numMesa has already been checked to contain only
                            // digits.
                            p = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("select * from pedido p where p.id_pedido in (select m.pedido_corrente from mesa m where m.numero_mesa = "+numMesa+")", new Pedido());
                        }

                        // Added once per integrated order, so a table with two orders in one round
                        // appears twice in the message.
                        mesas.add(m.getNumero_mesa());
                        // The itens field holds a JSON array encoded as a string, so it is parsed
                        // a second time.
                        JSONArray itens = (JSONArray) JSONValue.parse(obj.getAsString("itens"));

                        List<Pedido_item> ped_itens = new ArrayList<>();
                        for(int j = 0; j < itens.size(); j++){
                            JSONObject item = (JSONObject) itens.get(j);
                            // idProduto must be an integer string; otherwise parseInt throws and
                            // the outer catch ends the round.
                            Produto prod = SessaoController.defaultDao.produtoService.getByID(Integer.parseInt(item.getAsString("idProduto")), new Produto());
                            // Builds the kitchen note: montagem with each "|" turned into a line
                            // break, then recado on its own line. Example: montagem "A|B" and
                            // recado "sem gelo" give "A\nB\nsem gelo"; recado alone gives "\nsem
                            // gelo", which the trim below turns into "sem gelo".
                            String recado = (item.getAsString("montagem")==null ? "" : item.getAsString("montagem").replace("|","\n"))
                                    +(item.getAsString("recado")==null? "" : "\n"+item.getAsString("recado"));
                            // Each item is inserted right away, so if a later item fails, the
                            // earlier ones of the same order stay saved without being printed. The
                            // four amounts are built from strings such as "2" or "12.50"; a
                            // missing field makes the BigDecimal constructor throw.
                            Pedido_item pi = new Pedido_item(prod, new Date(), 1, "Garcom-Digital", new BigDecimal(item.getAsString("quantidade")), new BigDecimal(item.getAsString("preco")), new BigDecimal(item.getAsString("total")), new BigDecimal(item.getAsString("preco_ads")), recado.trim(), p.getId_pedido());
                            SessaoController.defaultDao.pedidoItemService.insert(pi);
                            ped_itens.add(pi);
                        }
                        // num_mesa becomes the ticket's table and table_number its comanda;
                        // listaDestinoImpressao drops the comanda when both match.
                        listaDestinoImpressao(ped_itens, "Registro",obj.getAsString("num_mesa"), obj.getAsString("table_number"), p);
                    } else {
                        SessaoController.windowsMensagens.info("CAIXA PAF", "Um pedido do garçom digital não pode ser integrado, mesa recebendo ou inexistente. Mesa "+obj.getAsString("num_mesa")+"");
                        LogUtils.error("GARÇOM DIGITAL::: O pedido "+obj.getAsString("id")+" não pode ser integrado, pois a mesa não existe ou está com situação recebendo!!");
                    }

                }
                // ids.toString() gives the list form without quotes around each id. For example,
                // ids "12" and "15" become {"ids":[12, 15]}.
                if(mesas.size()>0){
                    SessaoController.windowsMensagens.info("CAIXA PAF", "Novos itens registrados através do garçom digital. Mesas "+mesas.toString()+"");
                    RequestBody body = RequestBody.create("{\"ids\":"+ids.toString()+"}", JSON);
                    Request request2 = new Request.Builder()
                            .url(URL+"/order/integrated").post(body).header("Content-Type","application/json").build();
                    client.newCall(request2).execute();
                    // Returning here skips the no-order message, which is printed both for non-200
                    // replies and for rounds where no table received items.
                    return;
                }

            }
            //Chegou aqui sem pedido
            System.out.println("--- NENHUM PEDIDO ENCONTRADO ---");
        } catch (Exception e){
            e.printStackTrace();
            LogUtils.error(e);
        }

    }

    /**
     * Turns stored items into print rows and dispatches them by the modo_impressao_pedido
     * parameter: TJ, AG, FA or IS. Any other mode builds the rows but prints nothing.
     */
    public void listaDestinoImpressao(List<Pedido_item> itensOrigem, String tipo, String num_mesa, String comanda, Pedido pedido) {

        String mesa = num_mesa;
        // Only ever empty here; it is passed on as the report's pHash parameter.
        String hash = "";

        // Example: num_mesa "5" with table_number "5" or null prints no comanda, while
        // table_number "12" is kept.
        if(comanda == null || comanda.equals(mesa)) comanda = "";

        List<Pedido_Impressao> prods = new ArrayList();

        List<List<Pedido_Impressao>> Lprods = new ArrayList<>();

        // A HashSet keeps each destination once, but its iteration order is unspecified, so the
        // order of tickets across destinations does not follow the item order.
        Collection<String> destinosSeparados = new HashSet<>();

        Produto produto = null;

        for (Pedido_item pi : itensOrigem) {

            // Loads only the columns needed for printing and grouping.
            produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("Select descricao, impressao_destino, id_grupo, id_familia, impressora_secundaria, id_subgrupo, evento from produto where id_produto = " + pi.getId_produto(), new Produto());

            // Items whose destination is null, empty or either spelling of "do not print" are left
            // out of the print rows.
            String impressaoDestino = produto.getImpressao_destino();

            // Adiciona somente os itens destinos que serao impressos
            if (impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.isEmpty() && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {

                String descricao = produto.getDescricao();

                // The fifth argument is the grouping key that is read back as getSubgrupo. It is 1
                // for TJ and unknown modes, the subgroup id for AG and the family id for FA, so FA
                // tickets are split by family even though the getter says subgroup.
                if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {

                    prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                }
                else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {

                    prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_subgrupo(), produto.getImpressora_secundaria()));
                }
                else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {

                    prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), produto.getId_familia(), produto.getImpressora_secundaria()));
                }
                else {
                    prods.add(new Pedido_Impressao(descricao, pi.getQuantidade(), impressaoDestino, pi.getMensagem(), 1, produto.getImpressora_secundaria()));
                }

            }

            if(impressaoDestino != null && !impressaoDestino.equalsIgnoreCase("Não Imprimir") && !impressaoDestino.equalsIgnoreCase("NAO IMPRIMIR")) {

                destinosSeparados.add(impressaoDestino);
            }

            produto = null;

        }

        List<Pedido_Impressao> produtosSeparados = null;

        // Builds one list per destination by scanning all rows, keeping item order within a
        // destination. Example: rows for Cozinha, Bar, Cozinha give a Cozinha list of two and a
        // Bar list of one.
        for (String s : destinosSeparados) {

            produtosSeparados = new ArrayList();

            for (Pedido_Impressao prod : prods) {

                if (s.equals(prod.getDestino())) {

                    produtosSeparados.add(prod);
                }
            }

            Lprods.add(produtosSeparados);
        }


        // AG and FA share one printer routine; they differ only in the key chosen above.
        if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("TJ")) {

            imprimirTudoJunto(Lprods, mesa, comanda, hash, pedido);
        }
        else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("AG")) {
            // se nao possuir o subgrupo no agrupamento então já divide separando grupos por folha
            imprimirItensAgrupados(Lprods, mesa, comanda, hash, pedido);
        }
        else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("FA")) {
            // se nao possuir o subgrupo no agrupamento então já divide separando grupos por folha
            imprimirItensAgrupados(Lprods, mesa, comanda, hash, pedido);
        }
        else if(SessaoController.parametroEmpresaLogado.getModo_impressao_pedido().equals("IS")) {

            imprimirItensSeparados(Lprods, mesa, comanda, hash, pedido);
        }

        prods.clear();
        Lprods.clear();
        destinosSeparados.clear();
        mesa = null;
        comanda = null;
    }

    /**
     * Prints one ticket per destination list with all of its items. The whole loop is in one try,
     * so a failure on one destination, such as a printer lookup error, stops the later ones.
     */
    private void imprimirTudoJunto(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, String hash,Pedido pedido){
        Impressora impre = null;
        String printerCur = "";
        try {
            for (List<Pedido_Impressao> lp : Lprods) {

                // Each list was built for one destination, so its first row names the printer for
                // all of them; an empty list would throw here.
                printerCur = lp.get(0).getDestino();

                impre = OUtils.procurarImpressora(printerCur);

                // Type "1" printers get a plain text receipt; any other type gets the
                // IMPRESSAO_PEDIDO report.
                if("1".equals(impre.getTipo())) {

                    // Quantity left-aligned in 6 characters, a space, then the product padded to
                    // 25. For example, 2 and "Suco" give "2" plus five spaces, a space, then
                    // "Suco" padded. The text path prints the quantity with its stored scale, such
                    // as 2.000, because rescaling happens only in the report path.
                    final String format = "%1$-6s %2$-25s\n";

                    StringBuilder sb = new StringBuilder();

                    lp.forEach(pp -> {

                        sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));

                        // A note goes on its own line, indented by one space in this routine only.
                        if(pp.getMensagem().length() > 0) {
                            sb.append(" ").append(pp.getMensagem()).append("\n");
                        }
                    });


                    // The main copy is labelled "Conta"; the replicated copy below is labelled
                    // "Mesa".
                    ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta",comanda);

                    // Comprovante auxiliar replicado

                    if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()
                            && !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                        // Whether and where to replicate is decided by the first row's secondary
                        // destination alone, and the whole text goes to that one printer.
                        Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());

                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Mesa",comanda);
                    }
                } else {
                    // Report parameters are built once per destination and reused for the
                    // replicated copies.
                    final Map parametros = new HashMap();
                    parametros.put("pedido", pedido.getId_pedido().toString());
                    parametros.put("pMesa", mesa);
                    parametros.put("pComanda", comanda);
                    parametros.put("pAtendente", "Garçom Digital");
                    String cliente = pedido.getNome()==null ? "" : pedido.getNome();
                    parametros.put("pConsumidor", cliente);
                    parametros.put("pHash", hash);
                    parametros.put("hora_registro", new Date());
                    String heigth ="";
                    // heigth holds one newline per configured top line; for example, 3 gives
                    // "\n\n\n".
                    for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                        heigth = heigth+"\n";
                    }
                    parametros.put("heigth",heigth);
                    if(SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()){
                        parametros.put("impressora","Cadastro: "+impre.getImpressora()+"\n Config: "+impre.getOrigem()+"\nImpressora: "+impre.getImpressora());
                    }
                    // An empty printer name is only logged; printing is still attempted with it.
                    if(impre.getImpressora()==null || impre.getImpressora().isEmpty()) {
                        LogUtils.error("CHEGOU NULO NA IMPRESSORA (CADASTRO PRODUTO : "+printerCur+") (REFERENCIA IMPRESSORAS : "+impre.getImpressora()+") ");
                    }
                    // Whole quantities are rescaled to 0 decimals so that 2.000 prints as 2. This
                    // changes the shared rows, so replicated copies printed afterwards show the
                    // same value.
                    for (Pedido_Impressao pi : lp) {
                        if(OUtils.isInteiro(pi.getQuantidade())){
                            pi.setQuantidade(pi.getQuantidade().setScale(0));
                        }
                    }
                    RelatorioUtil.imprimirDireto(parametros, lp,impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                    // Comprovante auxiliar replicado

                    if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {

                        // In the report path, replication is decided per row: rows marked "NAO
                        // IMPRIMIR" are dropped, and the rest are grouped by secondary
                        // destination, one report per printer.
                        List<Pedido_Impressao> lp2 = lp.stream()

                                .filter(pi -> {

                                    return !pi.getDestinoSecundario().equals("NAO IMPRIMIR") ;})

                                .collect(Collectors.toList());

                        Collection<List<Pedido_Impressao>> col =
                                lp2.stream()
                                        .collect(Collectors.groupingBy(p -> p.getDestinoSecundario()))
                                        .values();

                        for (List<Pedido_Impressao> list : col ) {

                            // Each group shares one secondary destination, so its first row names
                            // the printer.
                            Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());


                            RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
                        }
                    }
                }
            }
        }catch(Exception e) {
            LogUtils.error(e);
        }
    }

    /**
     * Works like imprimirTudoJunto, but each destination list is split by the grouping key
     * (subgroup for AG, family for FA) and each group gets its own ticket.
     */
    private void imprimirItensAgrupados(List<List<Pedido_Impressao>> Lprods, String mesa , String comanda, String hash, Pedido pedido) {

        Map parametros = null;
        Impressora impre = null;
        String printerCur ="";
        try {
            for (List<Pedido_Impressao> lp : Lprods) {

                // groupingBy here collects into a HashMap, so the order of groups on the printer
                // is unspecified.
                Collection<List<Pedido_Impressao>> pedidosAgrupadosPorSubGrupo =

                        lp.stream()
                                .collect(Collectors.groupingBy(s -> s.getSubgrupo()))
                                .values();

                //( LISTA AGRUPADA POR SEUS SUBGRUPOS AGRUPADOS NOVAMENTE POR IMPRESSORA)

                // Agrupa por SubGrupos
                for (List<Pedido_Impressao> lps : pedidosAgrupadosPorSubGrupo ) {

                    printerCur = lps.get(0).getDestino();

                    // Reassigning the variable does not disturb the loop, which keeps iterating
                    // the collection it started with; the clear after the loop acts on this new
                    // empty list.
                    pedidosAgrupadosPorSubGrupo = new ArrayList<List<Pedido_Impressao>>();

                    impre = OUtils.procurarImpressora(printerCur);

                    if("1".equals(impre.getTipo())) {

                        final String format = "%1$-6s %2$-25s\n";

                        StringBuilder sb = new StringBuilder();

                        lps.forEach(pp -> {

                            sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));

                            if(pp.getMensagem().length() > 0) {
                                // In this routine the note follows without indentation.
                                sb.append(pp.getMensagem()).append("\n");
                            }
                        });

                        // Both the main and the replicated text copies are labelled "Conta" here.
                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta",comanda);

                        // Comprovante auxiliar replicado

                        if(SessaoController.parametroEmpresaLogado.getImpressao_replicada() &&
                                !lps.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                            Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());


                            ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Conta",comanda);
                        }
                    } else {
                        // A new parameter map is built per group, since each group is printed as
                        // its own ticket.
                        parametros = new HashMap();
                        parametros.put("pedido", pedido.getId_pedido().toString());
                        parametros.put("pMesa", mesa);
                        parametros.put("pComanda", comanda);
                        parametros.put("pAtendente", "Garçom Digital");
                        String cliente = pedido.getNome()==null ? "" : pedido.getNome();
                        parametros.put("pConsumidor", cliente);
                        parametros.put("pHash", hash);
                        if(SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()){
                            parametros.put("impressora","Cadastro: "+impre.getImpressora()+"\n Config: "+impre.getOrigem()+"\nImpressora: "+impre.getImpressora());
                        }
                        String heigth ="";
                        for (int i = 0; i < SessaoController.parametroEmpresaLogado.getNumero_linhas_topo_impressao(); i++) {
                            heigth = heigth+"\n";
                        }
                        parametros.put("heigth",heigth);
                        parametros.put("hora_registro", new Date());

                        // Same rescaling as in imprimirTudoJunto, limited to this group's rows.
                        for (Pedido_Impressao pi : lps) {
                            if(OUtils.isInteiro(pi.getQuantidade())){
                                pi.setQuantidade(pi.getQuantidade().setScale(0));
                            }
                        }
                        RelatorioUtil.imprimirDireto(parametros, lps,impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                        // Comprovante auxiliar replicado

                        if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {

                            // Per-row replication as in imprimirTudoJunto, limited to this group.
                            List<Pedido_Impressao> lp2 = lps.stream()

                                    .filter(pi -> {

                                        return !pi.getDestinoSecundario().equals("NAO IMPRIMIR") ;})

                                    .collect(Collectors.toList());

                            Collection<List<Pedido_Impressao>> col =
                                    lp2.stream()
                                            .collect(Collectors.groupingBy(p -> p.getDestinoSecundario()))
                                            .values();

                            for (List<Pedido_Impressao> list : col ) {

                                Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());


                                RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
                            }
                        }

                        parametros =null;
                    }
                }
                pedidosAgrupadosPorSubGrupo.clear();
            }
        }catch(Exception e) {
            LogUtils.error(e);
        }

    }

    /**
     * Prints one ticket per row: each item of each destination list goes alone to the
     * destination's printer, with per-item replicated copies when enabled.
     */
    private void imprimirItensSeparados(List<List<Pedido_Impressao>> Lprods, String mesa, String comanda, String hash, Pedido pedido) {

        List<Pedido_Impressao> ptempo = null;
        Map parametros = new HashMap();
        Impressora impre = null;
        String printerCur ="";

        try {
            for (List<Pedido_Impressao> lp : Lprods) {

                // ptempo is rebuilt for every item below, so the clear at the end of the loop only
                // empties the last one-row list.
                ptempo = new ArrayList();

                printerCur = lp.get(0).getDestino();

                impre = OUtils.procurarImpressora(printerCur);

                if("1".equals(impre.getTipo())) {

                    final String format = "%1$-6s %2$-25s\n";

                    for (Pedido_Impressao pp : lp) {

                        // A fresh builder per row makes each text receipt carry a single item.
                        StringBuilder sb = new StringBuilder();

                        sb.append(String.format(format, pp.getQuantidade(), pp.getProduto()));

                        if(pp.getMensagem().length() > 0) {
                            sb.append(pp.getMensagem()).append("\n");
                        }

                        ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impre.getImpressora(), "Conta",comanda);

                        // Comprovante auxiliar replicado

                        if(SessaoController.parametroEmpresaLogado.getImpressao_replicada() &&
                                !lp.get(0).getDestinoSecundario().equals("NAO IMPRIMIR")) {

                            // This check reads the first row of the list, so all items of the
                            // destination go to the same secondary printer or to none.
                            Impressora impres = OUtils.procurarImpressora(lp.get(0).getDestinoSecundario());

                            ComprovantesFactory.comprovantePedido(sb.toString(), mesa, impres.getImpressora(), "Conta",comanda);
                        }
                    }

                } else {

                    for (Pedido_Impressao pi : lp) {

                        // The report gets a one-row list so that each item becomes its own ticket.
                        ptempo = new ArrayList();
                        ptempo.add(pi);

                        // Unlike the other two routines, this map sets no heigth or hora_registro.
                        parametros = new HashMap();
                        parametros.put("pedido", pedido.getId_pedido().toString());
                        parametros.put("pMesa", mesa);
                        parametros.put("pComanda", comanda);
                        parametros.put("pHash", hash);
                        parametros.put("pAtendente", "Garçom Digital");
                        String cliente = pedido.getNome()==null ? "" : pedido.getNome();
                        parametros.put("pConsumidor", cliente);

                        if(SessaoController.parametroEmpresaLogado.getDetalhar_impressora_pedido()){
                            parametros.put("impressora","Cadastro: "+impre.getImpressora()+"\nConfig: "+impre.getOrigem()+"\nImpressora: "+impre.getImpressora());
                        }


                        for (Pedido_Impressao pii : ptempo) {
                            if(OUtils.isInteiro(pii.getQuantidade())){
                                pii.setQuantidade(pii.getQuantidade().setScale(0));
                            }
                        }
                        RelatorioUtil.imprimirDireto(parametros, ptempo,impre.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());

                        // Comprovante auxiliar replicado

                        if(SessaoController.parametroEmpresaLogado.getImpressao_replicada()) {

                            // With a single row, at most one secondary copy is printed per item.
                            List<Pedido_Impressao> lp2 = ptempo.stream()

                                    .filter(ppi -> {

                                        return !ppi.getDestinoSecundario().equals("NAO IMPRIMIR") ;})

                                    .collect(Collectors.toList());

                            Collection<List<Pedido_Impressao>> col =
                                    lp2.stream()
                                            .collect(Collectors.groupingBy(p -> p.getDestinoSecundario()))
                                            .values();

                            for (List<Pedido_Impressao> list : col ) {

                                Impressora impres = OUtils.procurarImpressora(list.get(0).getDestinoSecundario());

                                RelatorioUtil.imprimirDireto(parametros, list, impres.getImpressora(), Impressoes.IMPRESSAO_PEDIDO.getPath());
                            }
                        }
                    }
                }
                ptempo.clear();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }



}
