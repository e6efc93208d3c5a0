/*
 * Converts one order item into a Pedido_item. converteToPedidoItem finds the local Produto by
 * reference or description, copies quantities, prices and product flags, and then builds the
 * printable mensagem from subItems. For products whose evento is Pizza, subItems are split into
 * flavors, matched to sabor_pizza rows by getSaborByExernalCode, and complements; for other
 * products criarMontagem treats every subItem as a complement. A missing product shows a message
 * window and throws ProductNotFound, which Info turns into a null order.
 */
package com.welsalix.anotaai.model.order;

import com.welsalix.poppedidos.ResponseOrderItemComplementItens;
import com.welsalix.poppedidos.ResponseOrderItemPizzaFlavors;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.vdurmont.emoji.EmojiParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class Item {

	public String _id;
	public int id;
	public String name;
	public BigDecimal quantity;
	public String observation;
	public String internalId;
	public String externalId;
	public BigDecimal price;
	public BigDecimal total;
	/**
	 * Must be non-null for conversion, since both message builders iterate it without a check.
	 */
	public ArrayList<SubItem> subItems;

	// dobra aspas simples para uso seguro dentro de literais SQL
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public Pedido_item converteToPedidoItem(String origem) throws ProductNotFound {
		Pedido_item saida = new Pedido_item();
		Produto produto = (Produto) SessaoController.defaultDao.produtoService
				.getByIDCustomQuery("select * from produto p where p.referencia = '" + escapeSql(externalId) + "' or p.descricao = '"+escapeSql(name) +"'", new Produto());
		// With a null externalId, String.valueOf in escapeSql would turn the reference comparison
		// into the text null, so only the description is matched. Otherwise a row matching either
		// the reference or the description is accepted.
		if(externalId == null) {
			produto = (Produto) SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto p where p.descricao = '"+escapeSql(name) +"'", new Produto());
		}else {
		produto = (Produto) SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto p where p.referencia = '" + escapeSql(externalId) + "' or p.descricao = '"+escapeSql(name) +"'", new Produto());
		}
		if(produto != null) {
			saida.setId_produto(produto.getId_produto());			
			saida.setQuantidade(quantity);
			// A positive multiplicador scales the quantity by its integer part, e.g. quantity 2
			// with multiplicador 6 stores 12; a null or zero multiplicador leaves the quantity as
			// received.
			if (produto.getMultiplicador() != null && produto.getMultiplicador().intValue()>0) {
				saida.setQuantidade(quantity.multiply(new BigDecimal(produto.getMultiplicador().intValue())));
			}
			saida.setQnt_transferida(BigDecimal.ZERO);
			saida.setQuantidade_cancelada(BigDecimal.ZERO);
			saida.setCusto(BigDecimal.ZERO);
			saida.setCusto_total(BigDecimal.ZERO);
			saida.setDt_pedido(new Date());
			saida.setId_usuario(1);
			saida.setSituacao("Registrado");
			saida.setProduto(produto.getDescricao());
			// Any failure while stripping emojis is ignored, leaving observacao unset.
			try {
				if(observation != null && !observation.isEmpty()) {
					saida.setObservacao(EmojiParser.removeAllEmojis(observation));					
				}
			}catch(Exception e) {
				
			}
			
			saida.setEvento(produto.getEvento());
			saida.setBalanca(produto.getBalanca());
			saida.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
			saida.setTotal(total);
			saida.setPreco(price);
			// Needs evento set above, since criarPizzaEMontagem branches on it.
			criarPizzaEMontagem(saida);		
		}else {
			SessaoController.windowsMensagens.info("METRE PAF", "Falha na integração ("+origem+"), o item "+name+" não foi encontrado.");
			throw new ProductNotFound(name+" não foi encontrado na base Metre!");
		}
		return saida;
	}

	private void criarPizzaEMontagem(Pedido_item saida) {
		if(saida.getEvento().equalsIgnoreCase("Pizza")) {
			// fazer pizza

			saida.setMensagem("");
			List<ResponseOrderItemComplementItens> complementsString = new ArrayList<>();
			List<Sabor_pizza> sabores = new ArrayList<>();
			
			String customMSG ="";
				List<ResponseOrderItemPizzaFlavors> flavors = new ArrayList<>();
				List<ResponseOrderItemComplementItens> complements = new ArrayList<>();
				for (SubItem o : subItems) {
					// A subItem whose externalId starts with S or s is a flavor; a null externalId
					// or any other prefix makes it a complement.
					if(o.getExternalId() != null && o.getExternalId().toUpperCase().startsWith("S")) {
						ResponseOrderItemPizzaFlavors flavor = new ResponseOrderItemPizzaFlavors();
						flavor.setPrice(o.getPrice());
						flavor.setName(o.getName());
						flavor.setQuantity(o.getQuantity());
						flavor.setSku(o.getExternalId());
						flavors.add(flavor);
					}else {
						ResponseOrderItemComplementItens complemento = new ResponseOrderItemComplementItens();
						complemento.setPrice(o.getPrice());
						complemento.setName(o.getName());
						complemento.setQuantity(o.getQuantity());
						complemento.setSku(o.getExternalId());
						complements.add(complemento);
					}	
				}
				for(ResponseOrderItemPizzaFlavors pf : flavors) {
					// The code is upper-cased and every S is removed before the lookup, e.g. s12
					// becomes 12.
					Sabor_pizza sabor = getSaborByExernalCode(pf.getSku().toUpperCase().replace("S", ""), pf.getName());
					if(sabor != null && sabor.getId_sabor_pizza() != null) {
						sabores.add(sabor);
					}else {
						// Unmatched flavors are still listed by name, as quantity/flavor count.
						customMSG = customMSG+  pf.getQuantity() +"/"+ flavors.size() +" "+pf.getName()+"\n";
					}
				}
				if(sabores!= null && sabores.size()>0) {
					saida.setSabores_pizza(OUtils.gson.toJson(sabores));
					// Matched flavors are serialized to JSON in sabores_pizza and listed as "1/N
					// description", where N counts all flavor subItems, matched or not, e.g. two
					// flavors give 1/2 lines.
					saida.setMensagem(sabores.stream().map(m -> "1/"+flavors.size()+" "+ m.getDescricao()).collect(Collectors.joining("\n")) + saida.getMensagem());					
				}
				if(customMSG != null && !customMSG.isEmpty()) {
					saida.setMensagem(saida.getMensagem()+  "\n"+customMSG.trim());		
				}
	
				if(complements != null && complements.size() >0) {
					StringBuilder complementsx = new StringBuilder("");
					for(ResponseOrderItemComplementItens roic : complements) {
						complementsx.append(roic.getQuantity()+" x "+ roic.getName()).append("\n");
					}
				
				// Each complement becomes a "quantity x name" line after a newline, and any
				// observation is appended straight after the last line.
				saida.setMensagem(saida.getMensagem() + "\n"+complementsx.toString());
				}
				if(observation != null && !observation.isEmpty()) {
					saida.setMensagem(saida.getMensagem() + EmojiParser.removeAllEmojis(observation));
				}
			
		}else {
			// fazer produto padrão com montagens
			criarMontagem(saida);	
		}
	}

	private void criarMontagem(Pedido_item saida) {
		if(!saida.getEvento().equalsIgnoreCase("Pizza")) {

			saida.setMensagem("");
			
			String customMSG ="";
				List<ResponseOrderItemComplementItens> complements = new ArrayList<>();
				for (SubItem o : subItems) {
					ResponseOrderItemComplementItens complemento = new ResponseOrderItemComplementItens();
						complemento.setPrice(o.getPrice());
						complemento.setName(o.getName());
						complemento.setQuantity(o.getQuantity());
						complemento.setSku(o.getExternalId());
						complements.add(complemento);
				}
				
				if(customMSG != null && !customMSG.isEmpty()) {
					saida.setMensagem(saida.getMensagem()+  "\n"+customMSG.trim());		
				}
	
				if(complements != null && complements.size() >0) {
					StringBuilder complementsx = new StringBuilder("");
					for(ResponseOrderItemComplementItens roic : complements) {
						complementsx.append(roic.getQuantity()+" x "+ roic.getName());
					}
				
				// The message becomes the complement text, a newline, then any earlier message;
				// the observation is appended after that.
				saida.setMensagem(complementsx + "\n" + (!saida.getMensagem().isEmpty()? saida.getMensagem()+"\n":""));
				}
				if(observation != null && !observation.isEmpty()) {
					saida.setMensagem(saida.getMensagem() + EmojiParser.removeAllEmojis(observation));
				}
				
				System.out.println("MENSAGEM");
				System.out.println(saida.getMensagem());
			
		}	
	}

	/**
	 * A code made only of digits is matched unquoted against id_sabor_pizza. For any other code,
	 * or when no row matches, the flavor name is matched against descricao. Returns null when both
	 * searches miss.
	 */
	private Sabor_pizza getSaborByExernalCode(String getExternalId, String name) {
		String codigo = getExternalId.trim();
		Sabor_pizza sabor = null;
		if(codigo.matches("\\d+")) {
			sabor = (Sabor_pizza) SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where id_sabor_pizza = "+ codigo , new Sabor_pizza());
		}
		if(sabor == null) {
			sabor = (Sabor_pizza) SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where descricao = '"+ escapeSql(name)+"'", new Sabor_pizza());
		}
		return sabor;
	}

	public String get_id() {
		return _id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public String getObservation() {
		return observation;
	}

	public String getInternalId() {
		return internalId;
	}

	public String getExternalId() {
		return externalId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public ArrayList<SubItem> getSubItems() {
		return subItems;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public void setSubItems(ArrayList<SubItem> subItems) {
		this.subItems = subItems;
	}

}
