/*
 * Polls a partner delivery API for orders in analysis and saves each new one as a local Pedido
 * with its items. The JSON is cleaned of emoji and symbols before Gson parses it. When
 * auto-confirm is configured, each saved order is marked Produção and accepted remotely at once.
 * atualizaStatusDoPedidoNaAPI maps a local situation string to the matching cancel, accept, ready
 * or finalize request. Both calls send the authorization from the AnotaAiConfig given to the
 * constructor.
 */
package com.rallato.integracao;

import com.google.gson.Gson;
import com.welsalix.anotaai.AnotaAiConfig;
import com.welsalix.anotaai.model.list.Doc;
import com.welsalix.anotaai.model.list.Root;
import com.welsalix.anotaai.model.order.Info;
import com.welsalix.anotaai.services.DataService;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import okhttp3.Request;
import okhttp3.Response;

public class AnotaAiService extends IntegracaoAPI {

	AnotaAiConfig config; 
	DataService service; 

	public AnotaAiService(AnotaAiConfig config) {
		this.API_NAME = "ANOTAAI";
		this.config = config;
		// The DataService is built from the same authorization that every request sends.
		this.service = new DataService(config.getAuthorization());
	}

	@Override
	public IntegracaoConfig getIntegracaoConfig() {
		return null;
	}

	@Override
	public void validaPedidosNaoSincronizados() throws Exception {
		// GET of the order list filtered to orders in analysis, sent through the inherited OkHttp
		// client.
		Request request = new Request.Builder()
				.url("https://api-parceiros.anota.ai/partnerauth/ping/list?inAnalysis=true")
				.get()
				.addHeader("Content-Type", "application/json")
				.addHeader("Authorization", config.getAuthorization())
				.build();
		
	    // The try-with-resources closes the response whatever the status code.
	    try (Response response = client.newCall(request).execute()) {
	    	 int code = response.code();

		        switch (code) {
		            case 200:
		            	String json = response.body().string();

		                // The string is parsed only after emoji and symbol characters are removed,
		                // because raw customer text may contain them.
		                Root root = removeEmoji(json);
		                if(root.isSuccess()) {
		                	   System.out.println("VEIO "+root.getInfo().getDocs().size() +" PEDIDOS! ");
		                	for (Doc d : root.getInfo().getDocs()) {
		                		try {
		                			// Only docs for which PedidoJaFoiIntegrado returns false get
		                			// their detail fetched and are inserted.
		                			if(!d.PedidoJaFoiIntegrado()) {
		                				Info info = d.getDetalhe(config.getAuthorization());
		                				Pedido pedido = info.converterPedido();
		                				if(pedido != null) {

		                						// The situation is set before insertion, so the
		                						// stored row already reads Produção with
		                						// sincronizado false.
		                						if(config.getConfirmarAutomatico()) {
		                							pedido.setSitucao("Produção");
		                							pedido.setSincronizado(false);
		                						}
		                					
			                				Pedido ped = inserirPedido(pedido);

		                					// The status is posted with the inserted Pedido
		                					// returned by inserirPedido, not the converted one.
		                					if(config.getConfirmarAutomatico()) {
		                						atualizaStatusDoPedidoNaAPI(ped);
		                						OUtils.tocarAudio();
		                					}
		                				}
		                			}

								} catch (Exception e) {
									e.printStackTrace();
								}
		                	}
		                }  
		                break;
		            // On 401 or any other code nothing is inserted; only a message is printed.
		            case 401:
		                System.err.println("Credenciais inválidas!");
		                break;

		            default:
		                System.err.println("Erro genérico do delivery direto!");
		                break;
		        }
	    }
	    
	    
	}

	 /**
	  * Returns the inserted header x. Each item gets x's id before all items are inserted
	  * together, so the items never reference an unsaved order.
	  */
	 private Pedido inserirPedido(Pedido pedido) {
		// insere o pedido primeiro para obter o id usado nos itens
		Pedido x = SessaoController.defaultDao.pedidoService.insert(pedido);
		
		for (Pedido_item item : pedido.getPedidoItemList()) {
			item.setId_pedido(x.getId_pedido());
		}
		
		SessaoController.defaultDao.pedidoItemService.insert(pedido.getPedidoItemList());
		return x;
	}

	@Override
	public void retornarPedido(String idOrder) throws Exception {

	}

	@Override
	public void atualizaStatusDoPedidoNaAPI(Pedido pedido) throws Exception {
		// The body stays an empty JSON object except for cancellation, which adds the
		// justification.
		String url = "";
		JSONObject body = new JSONObject();
		
		// Matching ignores case. For example, "Aguardando Retirada" with comanda 57 posts to the
		// ready path ending in /57.
		if(pedido.getSitucao().equalsIgnoreCase("Cancelado")) {
			body.put("justification", pedido.getMotivo_cancelamento_integrado()); 
			url = "https://api-parceiros.anota.ai/partnerauth/order/cancel/"+pedido.getNumero_comanda();
		}else if(pedido.getSitucao().equalsIgnoreCase("Produção")) {
			url = "https://api-parceiros.anota.ai/partnerauth/order/accept/"+pedido.getNumero_comanda();
		}else if(pedido.getSitucao().equalsIgnoreCase("Saiu Entrega") 
				|| pedido.getSitucao().equalsIgnoreCase("Aguardando Entrega")
				|| pedido.getSitucao().equalsIgnoreCase("Aguardando Retirada")) {
			url = "https://api-parceiros.anota.ai/partnerauth/order/ready/"+pedido.getNumero_comanda();
		}else if(pedido.getSitucao().equalsIgnoreCase("Finalizado") 
				|| pedido.getSitucao().equalsIgnoreCase("Entregue")) {
			url = "https://api-parceiros.anota.ai/partnerauth/order/finalize/"+pedido.getNumero_comanda();
		}else {
			// Any other situation sends nothing.
			return;
		}
		
		
		System.out.println("URL "+url);
		HttpResponse<String> response = Unirest.post(url).header("Content-Type", "application/json")
				.header("Authorization", config.getAuthorization())
				.body(body).asString();

		System.out.println("STATUS CODE "+response.getStatus());
		if (response.getStatus() == 200 || response.getStatus() == 201) {
			JSONObject object = (JSONObject) JSONValue.parse(response.getBody());
		} else if (response.getStatus() == 400) {
			System.out.println("AUTENTICAÇÃO FALHOU: " + response.getStatus());
		} else {
			System.out.println("RETORNO NÃO TRATADO DD: " + response.getStatus());
		}
		System.out.println(response.getStatusText());
	}

	@Override
	public void atualizaStatusDoPedidoNaAPI(List<Pedido> pedidos) throws Exception {

	}

	@Override
	public void carregaConfiguracoes() throws Exception {

	}
	
	/**
	 * EmojiParser removes emoji first. The regex then deletes every character that is not a
	 * letter, mark, number, punctuation, separator, format, surrogate or whitespace, so symbols go
	 * too: "R$ 10" becomes "R 10". Gson then maps the result to Root.
	 */
	private static Root removeEmoji(String res) {
		String regex = "[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{Z}\\p{Cf}\\p{Cs}\\s]";
		String response2 = EmojiParser.removeAllEmojis(res).replaceAll(regex, "");
		Root root = new Gson().fromJson(response2, Root.class);
		return root;
	}

}
