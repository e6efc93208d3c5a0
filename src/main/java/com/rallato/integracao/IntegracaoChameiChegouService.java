/*
 * Sends an order to an external delivery-request API over HTTP and records the delivery id it
 * returns on the order. carregaConfiguracoes loads the request settings from JSON stored on the
 * company record with id 1. enviarPedido uses those settings for the company id and base URL, and
 * the second config object for the header credentials. It builds a pickup point from the logged-in
 * company's address and a single stop from the order's delivery fields. Call carregaConfiguracoes
 * first, otherwise a default-constructed config is used.
 */
package com.rallato.integracao;

import com.google.gson.Gson;
import com.rallato.integracao.chameichegou.ConfigChameiChegou;
import com.rallato.integracao.chameichegou.dto.Parada;
import com.rallato.integracao.chameichegou.dto.Partida;
import com.rallato.integracao.chameichegou.dto.Solicitacao;
import com.rallato.integracao.chameichegou.pojo.ChameiChegouApiConfig;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;

import java.io.IOException;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class IntegracaoChameiChegouService {

    /**
     * Holds the company id and base URL used by enviarPedido, and is replaced wholesale by
     * carregaConfiguracoes.
     */
    private ChameiChegouApiConfig config = new ChameiChegouApiConfig();
    /**
     * Supplies the api-key and Authorization header values.
     */
    private ConfigChameiChegou apiConfig = new ConfigChameiChegou();
    /**
     * One static client is shared by every instance of the service.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public void carregaConfiguracoes() {
        try {
            // Reads the company with id 1, not SessaoController.empresaLogada, which enviarPedido
            // uses for the pickup address.
            Empresa empresa = SessaoController.defaultDao.empresaService.getByID(1, new Empresa());
            if (empresa != null) {
                config = new Gson().fromJson(empresa.getJson_chamei_chegou(), ChameiChegouApiConfig.class);
            }else{
                System.out.println("Empresa principal NULL!!!");
            }
        } catch (Exception e) {
            // On any failure while loading, the settings fall back to a fresh default object.
            config = new ChameiChegouApiConfig();
            e.printStackTrace();
        }
    }

    public Pedido enviarPedido(Pedido p) {

        Gson gson = new Gson();

        Empresa empresa = SessaoController.empresaLogada;

        Partida partida = new Partida();
        partida.setEndereco(empresa.getTipo_logradouro() + " " + empresa.getLogradouro());
        partida.setComplemento(empresa.getComplemento());
        // The neighbourhood, city and state are resolved by id lookups. The city is fetched twice:
        // once for its name and once for its UF.
        partida.setBairro(SessaoController.defaultDao.bairroService.getByID(empresa.getId_bairro(), new Bairro()).getNome());
        partida.setCidade(SessaoController.defaultDao.cidadeService.getByID(empresa.getId_cidade(), new Cidade()).getNome());
        partida.setEstado(SessaoController.defaultDao.cidadeService.getByID(empresa.getId_cidade(), new Cidade()).getUf());

        Parada parada = new Parada();
        parada.setNome_cliente_parada(p.getNome());
        parada.setTelefone_cliente_parada(p.getNumero_telefone());
        // The order id serves both as this stop's external id and as the request's external_id.
        parada.setId_externo(p.getId_pedido().toString());
        parada.setObservacao(p.getObservacao());
        parada.setEndereco_parada(p.getLogradouro_entrega());
        parada.setBairro_parada(p.getBairro_entrega());
        parada.setCidade_parada(p.getCidade_entrega());
        parada.setEstado_parada(p.getUf_entrega());
        parada.setComplemento_parada(p.getComplemento_entrega());

        Solicitacao solicitacao = new Solicitacao();
        solicitacao.setForma_pagamento("R");
        solicitacao.setEmpresa_id(config.getIdCompany());
        solicitacao.setTaxista_id("0");
        solicitacao.setExternal_id(p.getId_pedido().toString());
        solicitacao.setData(OUtils.formataData(new Date()));
        // The date is today and the time is now plus 60 minutes, so a request made at 14:10 sends
        // 15:10.
        solicitacao.setHora(OUtils.formataHora(OUtils.addMinute(new Date(), 60)));//Hora da Solicitacao: agora + 60 minutos
        solicitacao.setSource("Acme Software");
        // Matches PAGO as a whole word in any case. "Cliente pago" sets retorno false, while
        // "PAGOU" or an empty observation sets it true.
        if (p.getObservacao() != null && p.getObservacao().toUpperCase().matches(".*\\bPAGO\\b.*")) {
            solicitacao.setRetorno(false);
        } else {
            solicitacao.setRetorno(true);
        }

        solicitacao.setPartida(partida);

        // Each request carries exactly one stop.
        solicitacao.getParadas().add(parada);


        try {
            // Converter a solicitação para JSON
            String jsonString = gson.toJson(solicitacao);

            // Criar o RequestBody
            RequestBody body = RequestBody.create(
                    jsonString,
                    MediaType.parse("application/json")
            );

            // Construir a requisição
            Request request = new Request.Builder()
                    .url(config.getBase_url() + "/abrirSolicitacao")
                    .post(body)
                    .addHeader("accept", "application/json")
                    .addHeader("api-key", apiConfig.getApiKey())
                    .addHeader("Authorization", apiConfig.getAuthorization())
                    .addHeader("Content-Type", "application/json")
                    .build();


            // A blocking call that runs on whichever thread calls enviarPedido.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                JSONObject jsonResponse = new JSONObject(responseBody);

                System.out.println("Resposta completa da API: " + responseBody);

                // id_mch is set only when the body has success true. On a non-2xx status, a false
                // success or an IOException, the order comes back without a new id_mch.
                if (jsonResponse.getBoolean("success")) {
                    String idMch = jsonResponse.getJSONObject("response").getString("id_mch");
                    p.setId_mch(idMch); // setando id_mch no objeto Pedido
                    System.out.println("Código de entrega Chamei chegou: " + idMch);
                }
            } else {
                // Log detalhado do erro
                System.out.println("Erro na requisição HTTP:");
                System.out.println("Código: " + response.code());
                System.out.println("URL: " + request.url());
                System.out.println("Corpo da Resposta: " + response.body().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The same Pedido instance that was passed in is always returned, possibly with id_mch
        // filled in.
        return p;
    }


    public ChameiChegouApiConfig getConfig() {
        return config;
    }

    public void setConfig(ChameiChegouApiConfig config) {
        this.config = config;
    }


    public ConfigChameiChegou getApiConfig() {
        return apiConfig;
    }

    public void setApiConfig(ConfigChameiChegou apiConfig) {
        this.apiConfig = apiConfig;
    }
}
