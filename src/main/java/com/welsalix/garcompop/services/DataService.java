/*
 * Builds the JSON bodies sent to an external ordering service from local order records: the
 * opening of an order with its pending items, a batch of items to add, and the order's money
 * totals. Every builder reads products, items and sums through the DefaultDao held statically on
 * SessaoController, so that session must be set up first. Items whose event is "Montagem" carry a
 * JSON list of sub-items in getSabores_pizza. Gson decodes that list, and each sub-item is looked
 * up as a product for its description and reference.
 */
package com.welsalix.garcompop.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.conexao.DefaultDao;
import com.obdanix.controller.SessaoController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataService {
	
	private static final String DATE_FORMAT =  "yyyy-MM-dd HH:MM:SS";
	
	
	
	/**
	 * Emits order id, table number and tax percent, then one entry per pending item, and finally
	 * tax_value. The "items" key is omitted when no pending item exists.
	 */
	@NotNull
	public static JSONObject montarConteudoOpenOrder(Pedido p, Mesa m) {
		// cria Pedido
		JSONObject pedido = new JSONObject();

		pedido.put("id_integrated", p.getId_pedido());
		pedido.put("table_number", m.getNumero_mesa());
		
		pedido.put("tax_percent", p.getTaxa_servico());
		
		// buscar pedido itens
		List<Pedido_item> itens = carregarItensDoPedido(p);

		// cria itens
		JSONArray pedidoItens = new JSONArray();

		for (Pedido_item pi : itens) {
			Produto pro = getProdutoByID(pi);

			JSONObject pedidoItem = new JSONObject();

			pedidoItem.put("sku", pro.getReferencia());
			pedidoItem.put("quantity", pi.getQuantidade());
			pedidoItem.put("price", pi.getPreco());
			pedidoItem.put("subtotal", pi.getTotal());
			pedidoItem.put("total", pi.getTotal());
			pedidoItem.put("tax_value", pi.getTaxa_servico_valor());
			
			
			// Only "Montagem" items with a non-empty sub-item string get a {"items": [...]} block
			// under "complements". The TypeToken makes Gson build Pedido_item objects rather than
			// maps.
			if (pi.getSabores_pizza() != null && !pi.getSabores_pizza().isEmpty()
					&& pi.getEvento().equalsIgnoreCase("Montagem")) {
				List<Pedido_item> compls = new Gson().fromJson(pi.getSabores_pizza(), new TypeToken<List<Pedido_item>>() {
				}.getType());

				JSONArray complementos = new JSONArray();

				for (Pedido_item pic : compls) {
					JSONObject complemento = new JSONObject();
					Produto px = getProdutoByID(pic);
					complemento.put("name", px.getDescricao()); 
					complemento.put("quantity", pic.getQuantidade());
					complemento.put("sku", px.getReferencia());
					
					complementos.put(complemento);
				}
				
				JSONObject arr = new JSONObject();
				arr.put("items", complementos);
				pedidoItem.put("complements", arr);
			}

			pedidoItem.put("observation", pi.getMensagem());
			pedidoItem.put("id_integrated", pi.getId_pedido_item());

			pedidoItens.put(pedidoItem);
		}

		// soma valores taxa de serviço
		
		pedido.put("tax_value", itens.stream().filter(Pedido_item::getIncide_taxa_servico).map(Pedido_item::getTaxa_servico_valor).reduce(BigDecimal.ZERO, BigDecimal::add));

		if(pedidoItens.length() > 0) {
			pedido.put("items", pedidoItens);
		}
		
		return pedido;
	}
	
	
	/**
	 * Used for every item and every sub-item, so each costs one product lookup.
	 */
	private static Produto getProdutoByID(Pedido_item pi) {
		return db().produtoService.getByID(pi.getId_produto(), new Produto());
	}


	// enviar os itens
	@NotNull
	public static JSONArray montarConteudoEnvioItens(List<Pedido_item> pis, Pedido pedido) {
		
		// Uses the first item's order id, so pis must be non-empty. The tax check below uses this
		// reloaded rate, while id_order and tax_percent come from the pedido argument.
		Pedido p =  db().pedidoService.getByID(pis.get(0).getId_pedido(), new Pedido());
		
		JSONArray itens = new JSONArray();

		for (Pedido_item pi : pis) {
			Produto pro = getProdutoByID(pi);
			
			JSONObject item = new JSONObject();

			item.put("sku", pro.getReferencia());
			item.put("id_order", pedido.getId_order_garcom());
			item.put("quantity", pi.getQuantidade());
			item.put("price", pi.getPreco());
			item.put("discount", 0);
			item.put("discount_type", "percentage");
			item.put("subtotal", pi.getTotal());
			item.put("dt_register", pi.getDt_pedido());
			
			item.put("total", pi.getTotal());

			if (pi.getId_pedido_item() != null) {
				item.put("id_integrated", pi.getId_pedido_item());
			}
			
			// Side effect: the looked-up product is attached to the caller's item.
			pi.setModelProduto(pro);
	
			// Tax applies only with a positive rate on a flagged product: total × rate / 100,
			// truncated to 2 decimals. Example: 12.35 at 10 gives 1.235, which becomes 1.23.
			// Otherwise both fields are sent as zero.
			if (p.getTaxa_servico() != null && p.getTaxa_servico().doubleValue() > 0 && pro.getIncide_taxa_servico()) {
				item.put("tax_percent", pedido.getTaxa_servico());
				item.put("tax_value",
						pi.getTotal().multiply(p.getTaxa_servico()).divide(new BigDecimal(100), 2, RoundingMode.DOWN));
			} else {
				item.put("tax_percent", BigDecimal.ZERO);			
				item.put("tax_value", BigDecimal.ZERO);			
			}

			// Sub-items are flattened into observation as one "quantity x description" line each,
			// e.g. "2 x A\n1 x B\n". A "Pizza" event sends an empty flavors array string instead.
			if (pi.getSabores_pizza() != null && !pi.getSabores_pizza().isEmpty()) {
				if (pi.getEvento().equalsIgnoreCase("Montagem")) {
					List<Pedido_item> compls = new Gson().fromJson(pi.getSabores_pizza(),
							new TypeToken<List<Pedido_item>>() {
							}.getType());

					JSONArray complementos = new JSONArray();
					
					StringBuilder obs = new StringBuilder();

					for (Pedido_item pic : compls) {
						JSONObject complemento = new JSONObject();
						Produto px = getProdutoByID(pic);
					
						obs.append(pic.getQuantidade()).append(" x ").append(px.getDescricao()).append("\n");
					}

					item.put("observation", obs.toString());
					
				} else if (pi.getEvento().equalsIgnoreCase("Pizza")) {
					item.put("pizza_flavors", "[]");
				}
			}

			itens.put(item);
		}
		return itens;
	}

	/**
	 * Example: an order total of 85 with 30 received in 'Recebido' receipts gives paid_out 30,
	 * subtotal 85 and total 55.
	 */
	@NotNull
	public static JSONObject montarConteudoEnvioDeValores(Pedido p) {
		JSONObject obj = new JSONObject();
		
		BigDecimal total_pay  = getTotal_pay(p);
		
		/*
		 * {"paid_out":0.00,"subtotal":85,"total":85,"tax_percent":10.00,"tax_value":8.50,"add":0.00,"discount":0.00}
		 */
		obj.put("paid_out", total_pay);
		obj.put("subtotal", p.getTotal_pedido());
		obj.put("total", p.getTotal_pedido().subtract(total_pay));
		obj.put("tax_percent", p.getTaxa_servico());
		obj.put("discount", p.getDesconto());
		obj.put("add", p.getAcrescimo());
		
		// somatoria tax_value itens
		obj.put("tax_value", getTaxValue(p));
		
		System.out.println(obj.toString());
		return obj;
	}


	private static BigDecimal getTaxValue(Pedido p) {
		 return db().pedidoService.CustomQueryBigdecimal("Select sum(p.taxa_servico_valor) as total from pedido_item p  WHERE p.incide_taxa_servico = 1 AND p.id_pedido ="+p.getId_pedido());
	}


	private static BigDecimal getTotal_pay(Pedido p) {
		 return db().pedidoService.CustomQueryBigdecimal("Select sum(p.valor_recebido) as total from pedido_recebimento p where p.status = 'Recebido' and p.id_pedido ="+p.getId_pedido());
	}


	/**
	 * Keeps only 'Registrado' items with quantity left after transfers and cancellations. Example:
	 * quantity 3 with 1 transferred and 2 cancelled leaves 0, so the item is skipped.
	 */
	private static List<Pedido_item> carregarItensDoPedido(Pedido p) {
		return db().pedidoItemService.customSelect("Select * from pedido_item where id_pedido = "+ p.getId_pedido() +" and situacao = 'Registrado' AND (quantidade - (qnt_transferida+quantidade_cancelada)) > 0");
	}


	private static DefaultDao db() {
		return SessaoController.defaultDao;
	}
	
}
