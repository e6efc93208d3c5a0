/*
 * Records stock withdrawals for a sales order (Pedido). Each call first inserts an Estoque
 * movement header. Each order item is then sent, by its evento, to a routine that may expand it
 * into component products: the recipe (ficha_tecnica) rows, the pizza flavours, or the assembly
 * accompaniments. Every such path ends in BaixarEstoque, which inserts one Estoque_produto row of
 * type "S" carrying the running balance and writes that balance back to the Produto.
 * estornarEstoque posts the reverse entry ("E"). The SessaoController session fields
 * (empresaLogada, parametrosLocais, caixaCorrente) must be set before any call, and failures are
 * caught and logged rather than rethrown, so rows written before a failure remain.
 */
package com.obdanix.view;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Estoque;
import com.obdanix.ECF.model.Estoque_produto;
import com.obdanix.ECF.model.Ficha_tecnica;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.ECF.model.Setor;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.AcompanhamentoMontagem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FechamentoContaEstoqueAnother {
	
	/**
	 * Data-access maps for every table this class reads or writes; all seven are assigned together
	 * by the constructor from one of two sources.
	 */
	private SqlMap<Estoque> estoqueService;
	private SqlMap<Estoque_produto> estoqueProdutoService;
	private SqlMap<Pedido> pedidoService;
	private SqlMap<Pedido_item> pedidoItemService;
	private SqlMap<Produto> produtoService;
	private SqlMap<Ficha_tecnica> fichaTecnicaService;
	private SqlMap<Setor> SetorService;
	
	
	
	/**
	 * type must be non-null. "another", compared ignoring case, builds new maps on the connection
	 * from Conexao.getSql2oHomologacao(); any other value reuses the shared maps held in
	 * SessaoController.defaultDao.
	 */
	public FechamentoContaEstoqueAnother(String type) {

		
		if(type.equalsIgnoreCase("another")){
			
			this.estoqueService = new SqlMap<Estoque>(new Estoque(), Conexao.getSql2oHomologacao());
			this.pedidoService = new SqlMap<Pedido>(new Pedido(), Conexao.getSql2oHomologacao());
			this.pedidoItemService = new SqlMap<Pedido_item>(new Pedido_item(), Conexao.getSql2oHomologacao());
			this.produtoService = new SqlMap<Produto>(new Produto(), Conexao.getSql2oHomologacao()); 
			this.fichaTecnicaService = new SqlMap<Ficha_tecnica>(new Ficha_tecnica(), Conexao.getSql2oHomologacao()); 
			this.estoqueProdutoService = new SqlMap<Estoque_produto>(new Estoque_produto(), Conexao.getSql2oHomologacao());
			this.SetorService = new SqlMap<Setor>(new Setor(), Conexao.getSql2oHomologacao());
			
		}else{
		
			this.estoqueService = SessaoController.defaultDao.estoqueService;
			this.pedidoService = SessaoController.defaultDao.pedidoService;
			this.pedidoItemService = SessaoController.defaultDao.pedidoItemService;
			this.produtoService = SessaoController.defaultDao.produtoService; 
			this.fichaTecnicaService = SessaoController.defaultDao.fichaTecnicaService; 
			this.estoqueProdutoService = SessaoController.defaultDao.estoqueProdutoService;
			this.SetorService = SessaoController.defaultDao.SetorService;
		}
	}

	/**
	 * Loads the order's items itself and processes only those with situacao "Registrado" and a
	 * positive remaining quantity. Items whose evento is none of Normal, Ficha Técnica, Adicional,
	 * Combo, Pizza or Montagem are skipped without a movement.
	 */
	public void baixarEstoque(Pedido pedido) {
		try {
			// primeiro cria um movimento de estoque
			EstoqueView estoque = new EstoqueView();
			Estoque est = new Estoque();
			est.setDt_estoque(new Date());
			est.setDt_processamento(new Date());
			est.setStatus(true);
			est.setTipo("Venda Frente");
			est.setId_empresa(SessaoController.empresaLogada.getId_empresa());
			est.setId_setor(SessaoController.parametrosLocais.getIdSetorTrabalho());
			// The returned header's id becomes id_estoque on every Estoque_produto row posted for
			// this order, grouping them under one movement.
			Estoque esto = estoqueService.insert(est);

			List<Pedido_item> itens = pedidoItemService
					.customSelect("select * from pedido_item  where id_pedido = "
							+ pedido.getId_pedido());
			// baixa cada item registrado conforme o seu evento
			for (Pedido_item pie : itens) {

				// Remaining quantity is quantidade minus (transferred + cancelled); e.g. 5
				// ordered, 1 transferred, 2 cancelled gives 2, so the item is processed, while 5,
				// 3, 2 gives 0 and it is skipped.
				double qntDisponivel = pie
						.getQuantidade()
						.subtract(
								pie.getQnt_transferida().add(
										pie.getQuantidade_cancelada()))
						.doubleValue();

				if (pie.getSituacao().equalsIgnoreCase("Registrado")
						&& qntDisponivel > 0) {

					if (pie.getEvento().equals("Normal")) {// baixo direto o
															// estoque
						baixaEstoqueNormal(estoque, esto, pie, pedido);
					} else if (pie.getEvento().equals("Ficha Técnica")
							|| pie.getEvento().equals("Adicional")
							|| pie.getEvento().equals("Combo")) {// ficha
						baixaEstoqueFichaTecnicaEAdicional(pie, estoque, esto,
								pedido);
					} else if (pie.getEvento().equals("Pizza")) {
						baixarEstoquePizza(pie, estoque, esto, pedido);
					} else if(pie.getEvento().equals("Montagem")){
						baixarItensMontagem(pie,estoque,esto,pedido);
					}
					
				}
			}

		} catch (Exception e) {
			// The helpers catch their own errors, so an exception here comes from the header
			// insert, the item query or a null situacao/evento; it stops the remaining items,
			// while rows already inserted stay.
			e.printStackTrace();
			LogUtils.info("O SISTEMA NÃO CONSEGUIU BAIXAR ESTOQUE DO PEDIDO "+pedido.getId_pedido());
			LogUtils.error(e);
		}

	}

		
		/**
		 * Same dispatch, but over items supplied by the caller with no situacao or
		 * remaining-quantity filter, so the caller decides which items are posted; the helpers
		 * still derive net quantities from each item's own counters.
		 */
		public void baixarEstoque(Pedido pedido,List<Pedido_item> itens) {
			try {
				// primeiro cria um movimento de estoque
				EstoqueView estoque = new EstoqueView();
				Estoque est = new Estoque();
				est.setDt_estoque(new Date());
				est.setDt_processamento(new Date());
				est.setStatus(true);
				est.setTipo("Venda Frente");
				est.setId_empresa(SessaoController.empresaLogada.getId_empresa());
				est.setId_setor(SessaoController.parametrosLocais.getIdSetorTrabalho());
				Estoque esto = estoqueService.insert(est);
				for (Pedido_item pie : itens) {
					if (pie.getEvento().equals("Normal")) {// baixo direto o
															// estoque
						baixaEstoqueNormal(estoque, esto, pie, pedido);
					} else if (pie.getEvento().equals("Ficha Técnica")
							|| pie.getEvento().equals("Adicional")
							|| pie.getEvento().equals("Combo")) {// ficha
						baixaEstoqueFichaTecnicaEAdicional(pie, estoque, esto,
								pedido);
					} else if (pie.getEvento().equals("Pizza")) {
						baixarEstoquePizza(pie, estoque, esto, pedido);
					} else if(pie.getEvento().equals("Montagem")){
						baixarItensMontagem(pie,estoque,esto,pedido);
					}
				}
	
			} catch (Exception e) {
				LogUtils.info("O SISTEMA NÃO CONSEGUIU BAIXAR ESTOQUE DO PEDIDO "+pedido.getId_pedido());
				LogUtils.error(e);
			}
	
		}
		
		
		/**
		 * An assembled item first posts its own recipe, then each accompaniment listed in the
		 * item's sabores_pizza text is posted as a product of its own.
		 */
		private void baixarItensMontagem(Pedido_item pie,EstoqueView estoque,Estoque esto,Pedido pedido){
			
			baixaEstoqueFichaTecnicaEAdicional(pie, estoque, esto, pedido);
			
			List<AcompanhamentoMontagem> acompanhamentos = AcompanhamentoMontagem.lista(pie.getSabores_pizza());
			
			acompanhamentos.stream().forEach(am -> {
				
				// Each accompaniment's product is loaded with this class's map, while the count
				// query below goes through the shared defaultDao map whatever the constructor
				// chose.
				Produto produto = produtoService.getByID(am.getId_produto(),new Produto());
				
				SessaoController.defaultDao.produtoService.CustomQueryInteger("select count(*) from grupo_montagem_produto where id_produto = "+produto.getId_produto());
				
				if(produto.getEvento().equals("Normal")){
					
					// Withdraws accompaniment quantity × net item quantity, labelled "Adicional";
					// e.g. accompaniment 2, item 3, cancelled 1, transferred 0 gives 2 × 2 = 4,
					// with the accompaniment's own custo as cost.
					BaixarEstoque(esto, produto, am.getQuantidade().multiply(pie.getQuantidade().subtract(pie.getQuantidade_cancelada()).subtract(pie.getQnt_transferida())), pedido.getId_pedido(),pie,am.getCusto(),"Adicional");
					
				}else if(produto.getEvento().equals("Ficha Técnica") || produto.getEvento().equals("Adicional")
						|| produto.getEvento().equals("Combo")){
					// Recipe-type accompaniments are expanded through the product's own recipe,
					// scaled by the item's net quantity.
					baixaEstoqueFichaTecnicaEAdicional(produto,pie, estoque, esto, pedido);
				}
			});
			
		}
		

		/**
		 * The pizza product's tamanho_pizza picks which ficha_tecnica column links recipe rows to
		 * a flavour. Each row is divided by the number of flavours, then multiplied by the item's
		 * gross quantidade, without subtracting cancelled or transferred units.
		 */
		private void baixarEstoquePizza(Pedido_item pie, EstoqueView estoque,
				Estoque esto, Pedido pedido) throws JsonSyntaxException {
			try {
				String tamanho = produtoService.getByID(pie.getId_produto(),
						new Produto()).getTamanho_pizza();
	   
				Sabor_pizza[] sabores = new Gson().fromJson(
						pie.getSabores_pizza(), Sabor_pizza[].class);

				List<List<Ficha_tecnica>> fichasDasPizzas = new ArrayList<List<Ficha_tecnica>>();
				List<Ficha_tecnica> itensDaFicha = null;

				// buscar os sabores quem vem da pizza
				for (Sabor_pizza sp : sabores) {
					itensDaFicha = new ArrayList<Ficha_tecnica>();

					// A null size throws inside the switch and ends in the catch below. An
					// unlisted size hits default, leaving the empty list, so that flavour posts
					// nothing.
					switch (tamanho) {
					case "Fatia":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_fatia = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Brotinho":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_brotinho = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Pequena":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_pequena = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Media":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_media = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Grande":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_grande = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Gigante":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_gigante = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Familia":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_familia = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Extra":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_extra = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Customizada":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_customizada = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Customizada 1":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_customizada1 = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Customizada 2":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_customizada2 = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;
					case "Customizada 3":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_customizada3 = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;

					case "Customizada 4":
						itensDaFicha = fichaTecnicaService
								.customSelect(
										"select * from ficha_tecnica where id_sabor_pizza_customizada4  = "
												+ sp.getId_sabor_pizza(),
										new Ficha_tecnica());
						break;

					default:
						break;
					}

					// agora vamos dividir as quantidades pelo numero de sabores
					// caso seja mais de uma
					itensDaFicha.forEach(p -> {
						// divide with only a rounding mode keeps the quantity's own scale; e.g.
						// 0.300 over 2 flavours is 0.150, but 0.1 over 3 rounds HALF_UP at one
						// decimal to 0.0. The loaded Ficha_tecnica objects are changed in place.
						p.setQuantidade(p.getQuantidade().divide(
								new BigDecimal(sabores.length),
								RoundingMode.HALF_UP));
					});

					fichasDasPizzas.add(itensDaFicha);
				}

				for (List<Ficha_tecnica> ficha : fichasDasPizzas) {

					for (Ficha_tecnica ft : ficha) {

						Produto produto = produtoService.getByID(ft.getId_produto(),new Produto());
						BigDecimal custo = BigDecimal.ZERO;
						// Cost is recorded only when the product has a positive cost, and is the
						// divided recipe quantity × unit cost, not scaled by the item quantity.
						if(produto.getCusto().doubleValue() > 0){
							custo  = ft.getQuantidade().multiply(produto.getCusto());
						} 
						// Posted with evento "Ficha Técnica", so the observation reads as a recipe
						// withdrawal rather than a pizza one.
						BaixarEstoque(esto, produto, ft.getQuantidade().multiply(pie.getQuantidade()), pedido.getId_pedido(),pie,custo,"Ficha Técnica");
					}

				}

			} catch (Exception e) {
				LogUtils.info("Erro ao baixar estoque de pizza");
				LogUtils.error(e);
				e.printStackTrace();
			}

		}


		/**
		 * Expands the item's own product through ficha_tecnica rows whose id_produto_principal is
		 * that product. Each component withdraws recipe quantity × (quantidade − (cancelled +
		 * transferred)); e.g. 0.2 × (3 − 1) = 0.4.
		 */
		private void baixaEstoqueFichaTecnicaEAdicional(Pedido_item pie,
				EstoqueView estoque, Estoque esto, Pedido pedido) {
			try {
				List<Ficha_tecnica> itensDaFicha = fichaTecnicaService
						.customSelect(
								"Select * from ficha_tecnica where id_produto_principal = "
										+ pie.getId_produto());
				Produto produto = null;
				
				
				for (Ficha_tecnica ft : itensDaFicha) {
					produto = produtoService.getByID(ft.getId_produto(),
							new Produto());
					
					
					
					BigDecimal custo = BigDecimal.ZERO;
					if(produto.getCusto().doubleValue() > 0){
						// Here cost is recipe quantity × unit cost for one unit, unlike the
						// overload below, which scales cost by the item quantity too.
						custo  = ft.getQuantidade().multiply(produto.getCusto());
					} 

					BaixarEstoque(esto, produto, ft.getQuantidade().multiply(pie
							.getQuantidade().subtract(pie.getQuantidade_cancelada().add(pie.getQnt_transferida()))), pedido.getId_pedido(),pie,custo,"Ficha Técnica");
				}

			} catch (Exception e) {
				LogUtils.info("Erro ao baixar estoque de baixaEstoqueFichaTecnicaEAdicional");
				LogUtils.error(e);
			}

		}
		
		
		
		
		/**
		 * Same expansion for a given product (used for assembly accompaniments), while quantities
		 * still come from the order item passed alongside.
		 */
		private void baixaEstoqueFichaTecnicaEAdicional(Produto pro, Pedido_item pie,
				EstoqueView estoque, Estoque esto, Pedido pedido) {
			try {
				List<Ficha_tecnica> itensDaFicha = fichaTecnicaService
						.customSelect(
								"Select * from ficha_tecnica where id_produto_principal = "
										+ pro.getId_produto());
				Produto produto = null;
				
				
				for (Ficha_tecnica ft : itensDaFicha) {
					produto = produtoService.getByID(ft.getId_produto(),
							new Produto());
					
					BigDecimal custo = BigDecimal.ZERO;
					// qntFT feeds both the withdrawal and the cost; e.g. recipe 0.2, net item 2
					// gives 0.4, and a unit cost of 10 gives custo 4.0.
					BigDecimal qntFT = ft.getQuantidade().multiply(pie
									.getQuantidade().subtract(pie.getQnt_transferida()).subtract(pie.getQuantidade_cancelada()));
					
					if(produto.getCusto().doubleValue() > 0){
						custo  = qntFT.multiply(produto.getCusto());
					} 
					
					BaixarEstoque(esto, produto, qntFT, pedido.getId_pedido(),pie,custo,"Ficha Técnica");
					
				}

			} catch (Exception e) {
				LogUtils.info("Erro ao baixar estoque de baixaEstoqueFichaTecnicaEAdicional");
				LogUtils.error(e);
			}

		}
		

		/**
		 * A plain item withdraws its own product for the net quantity, using the item's custo as
		 * the movement cost.
		 */
		private void baixaEstoqueNormal(EstoqueView estoque, Estoque esto,
				Pedido_item pie, Pedido pedido) {
			try {
				BaixarEstoque(
						esto,
						produtoService.getByID(pie.getId_produto(),
								new Produto()),
						pie.getQuantidade().subtract(
								pie.getQuantidade_cancelada().add(pie.getQnt_transferida())), pedido.getId_pedido(),pie,pie.getCusto(),"Normal");
			} catch (Exception e) {
				LogUtils.info("Erro ao baixar estoque de baixaEstoqueNormal");
				LogUtils.error(e);
			}

		}
		
		/**
		 * Posts an entry ("E") for the item's full quantidade, ignoring cancelled and transferred
		 * counters. The new balance comes from the product's stored estoque, not from the last
		 * movement as in BaixarEstoque. Errors are only printed.
		 */
		public void estornarEstoque(Estoque estoque, Pedido_item pedido_item,
				Pedido pedido) {
			try {
				Estoque_produto ep = new Estoque_produto();
				ep.setId_estoque(estoque.getId_estoque());
				ep.setId_produto(pedido_item.getId_produto());
				ep.setId_setor(checaProdutoSetor().getId_setor());
				ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
				ep.setQuantidade(pedido_item.getQuantidade());
				ep.setTipo_movimento("E");
				ep.setId_pedido_item(pedido_item.getId_pedido_item());
				BigDecimal custo = new BigDecimal(BigInteger.ZERO);
				ep.setCusto(pedido_item.getCusto());
	
				Produto produto = produtoService.getByID(
						pedido_item.getId_produto(), new Produto());
	
				// Recorded balance is the stored stock plus the returned quantity; e.g. stock 7,
				// quantidade 3 gives 10.
				ep.setEstoque(produto.getEstoque().add(
						pedido_item.getQuantidade()));
				ep.setCusto_medio(produto.getCusto_medio());
				ep.setDocumento(pedido.getId_pedido().toString());
				Estoque_produto epR = estoqueProdutoService.insert(ep);
	
				if (pedido_item.getQuantidade().doubleValue() < 0) {
					
	
				}
	
				
				// The same quantity is added to both estoque and quantidade before the product is
				// merged back, after the movement row is inserted.
				produto.setEstoque(produto.getEstoque().add(  pedido_item.getQuantidade() ));
				produto.setQuantidade(produto.getQuantidade().add(  pedido_item.getQuantidade() ));
				
				
				
				produtoService.mergenoreturn(produto);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		/**
		 * Every withdrawal path ends here. It builds one "S" row for the given product and
		 * quantity, computes the new balance from the latest active movement, inserts the row and
		 * then merges the product with that balance.
		 */
		public void BaixarEstoque(Estoque estoque, Produto produto,
				BigDecimal qnt, Integer numero,Pedido_item pedido_item,BigDecimal custo,String evento){
			
			
			// item de preço fixo pesado na balança usa a quantidade da balança
			
			if(pedido_item.getPreco_fixo() && pedido_item.getQuantidade_balanca() != null && pedido_item.getQuantidade_balanca().doubleValue() > 0){
			   // Every caller passes the order item, so a fixed-price item with a positive scale
			   // weight replaces the computed quantity, recipe-derived ones included. This check
			   // sits outside the try, so its exceptions reach the caller's catch.
			   qnt = pedido_item.getQuantidade_balanca();
			}
			try{
				Estoque_produto ep = new Estoque_produto();
				ep.setId_estoque(estoque.getId_estoque());
				ep.setId_produto(produto.getId_produto());
				ep.setId_setor(checaProdutoSetor().getId_setor());
				ep.setId_usuario(SessaoController.caixaCorrente.getId_usuario());
				ep.setQuantidade(qnt);
				ep.setTipo_movimento("S");
				// A negative quantity is labelled as a cancellation of the given kind; an evento
				// not listed leaves observacao unset.
				switch (evento) {
				case "Normal":
					if(qnt.doubleValue() < 0){
						ep.setObservacao("Cancelamento Item Normal");
					}else{
						ep.setObservacao("Baixa normal");
					}
					break;
				case "Ficha Técnica":
					if(qnt.doubleValue() < 0){
						ep.setObservacao("Cancelamento Item de ficha técnica");
					}else{
						ep.setObservacao("Baixa de ficha técnica");
					}
					break;
				case "Adicional":
					if(qnt.doubleValue() < 0){
						ep.setObservacao("Cancelamento Item de ficha técnica/adicional");
					}else{
						ep.setObservacao("Baixa de ficha técnica/adicional");
					}
					break;	
				case "Combo":
					if(qnt.doubleValue() < 0){
						ep.setObservacao("Cancelamento Item do combo");
					}else{
						ep.setObservacao("Baixa de combo");
					}
					break;
				
				case "Pizza":
					if(qnt.doubleValue() < 0){
						ep.setObservacao("Cancelamento Item da pizza");
					}else{
						ep.setObservacao("Baixa de pizza");
					}
					break;
					
				case "Montagem":
					if(qnt.doubleValue() < 0){
						ep.setObservacao("Cancelamento Item da montagem");
					}else{
						ep.setObservacao("Baixa de montagem");
					}
					break;
	
				default:
					break;
				}
				ep.setId_pedido_item(pedido_item.getId_pedido_item());
				ep.setCusto(custo);
				// A positive stored average cost wins; otherwise the movement's own cost doubles
				// as the average.
				if(produto.getCusto_medio() != null && produto.getCusto_medio().doubleValue() > 0){
					ep.setCusto_medio(produto.getCusto_medio());
				}else{
					ep.setCusto_medio(custo);
				}
					
				
				BigDecimal UltimoMovimento = BigDecimal.ZERO;
				try{
				// Previous balance is the estoque of the newest row for this product under an
				// active header (status = 1), ordered by header date and then row id. A failed
				// query counts as zero.
				UltimoMovimento =  produtoService.CustomQueryBigdecimal("SELECT p.estoque FROM estoque_produto p inner join estoque e on e.id_estoque = p.id_estoque WHERE p.id_produto = "+ produto.getId_produto() + " and e.status = 1  ORDER BY e.dt_estoque DESC, p.id_estoque_produto DESC LIMIT 1 ;");
				}catch(Exception E){
					UltimoMovimento = BigDecimal.ZERO;
				}
				// A null or zero previous balance gives −qnt, otherwise previous − qnt; e.g. 10
				// and 3 give 7, and 0 and 3 give −3.
				if( UltimoMovimento == null || UltimoMovimento.doubleValue() == 0){
					ep.setEstoque(qnt.negate());
				}else{
					ep.setEstoque(UltimoMovimento.subtract(qnt));
				}
				
				
				ep.setDocumento(numero.toString());
				// estoque and quantidade on the product are both overwritten with the new balance,
				// so the product mirrors the latest movement rather than being decremented.
				produto.setEstoque(ep.getEstoque());
				produto.setQuantidade(ep.getEstoque());
				ep.setCreated_at(new Date());
	
				// The movement is inserted before the product merge; if the merge then fails, the
				// row stays while the product keeps its old balance, and the error is only
				// printed.
				ep = estoqueProdutoService.insert(ep);
	
				System.out.println("BAIXANDO "+qnt+" NO ESTOQUE DO "+produto.getDescricao()+" REGISTRO #"+ep.getId_estoque_produto() );
				produtoService.mergenoreturn(produto);
				}catch(Exception e){
					e.printStackTrace();
				}
		}

		/**
		 * @return o setor principal da empresa logada, criando-o caso não exista
		 */
		public Setor checaProdutoSetor(){
			
		
			// Runs once for every movement row posted. It looks up the logged company's sector
			// flagged principal = 1 and creates one when none exists.
			Setor setorPadrao = SetorService.getByIDCustomQuery("Select * from setor where id_empresa = "+SessaoController.empresaLogada.getId_empresa()+" and principal = 1",new Setor());
			if(setorPadrao == null){
				
				//criar o Setor
				Setor setor = new Setor(1, SessaoController.empresaLogada.getId_empresa(), "Setor Principal", true);
				
				// The inserted sector is returned directly, so later calls find it through the
				// query above instead of creating another.
				setorPadrao = SetorService.insert(setor);
				
			}
			
				return setorPadrao;
			}




}
