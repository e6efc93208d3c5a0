/*
 * Integrates an order received from the digital waiter into the local database. integrar finds the
 * table (mesa) and open bill (pedido) for the order. It stops early when that bill is tied to a
 * different waiter order. Otherwise it inserts the order's new items and re-totals the bill.
 * verificarMesaExiste and verificarPedido find or create the table and bill, and integrarItens
 * converts, deduplicates and inserts the items. integrar stores the ServicoGarcomPop it receives
 * in a field that integrarItens later uses, and all persistence goes through the shared DAO and
 * session state in SessaoController.
 */
package com.welsalix.garcompop.model;

import com.welsalix.garcompop.thread.ServicoGarcomPop;
import com.welsalix.poppedidos.ResponseOrderItem;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.pojo.PedidoStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Holds the waiter order's header fields and items as received; of these, only id_order,
 * id_integrated, table_number and items feed the integration.
 */
public class Order {

	private Integer id_order;
	/**
	 * Id of the local pedido this order was integrated into before; integrar loads that pedido by
	 * it.
	 */
	private Integer id_integrated;
	private Integer id_company;
	private Date dt_start;
	private Date dt_end;
	private String table_number;
	private String status;
	private BigDecimal subtotal;
	private BigDecimal discount;
	private BigDecimal add;
	private BigDecimal total;
	private BigDecimal paid_out;
	/**
	 * Items of this order; integrarItens processes only those whose id_order matches the bill's
	 * stored waiter order id and whose id_integrated is null.
	 */
	private List<ResponseOrderItem> items;
	private ServicoGarcomPop servicoGarcomPop;
	/**
	 * 
	 * Metodo que ira integrar o pedido gerado no garcom digital ao pedido no metre
	 * @param origem origem do pedido
	 * @param servicoGarcomPop servico usado para notificar os itens ja integrados
	 * @return Map com pedido, itens e mesa, ou null se nada foi integrado
	 */
	public Map integrar(String origem,ServicoGarcomPop servicoGarcomPop) {
		// Stored so integrarItens can notify the waiter service about items it finds already
		// integrated.
		this.servicoGarcomPop = servicoGarcomPop;
		Map m = new HashMap<>();
		
		Pedido pedido = null;
		Mesa mesa =	null;
		
		//Caso o id_integrated for null, significa que esse pedido nunca fora integrado!
		if(this.id_integrated == null) {
			//Verificamos se já existe uma mesa com esse numero cadastrado.
			mesa = verificarMesaExiste(this.table_number);
			
			//Verificamos se já existe uma conta aberta para essa mesa
			pedido = verificarPedido(null,mesa,this.id_order.toString());
			
			System.out.println(pedido);
		}else {
			// Reloads the bill integrated before; only table-type ('M') bills match. If that bill
			// has since been finalized, a table and bill are found again as for a new order;
			// otherwise the bill's own table is loaded.
			pedido = SessaoController.defaultDao.pedidoService.getByIDCustomQuery("Select * from pedido p where p.tipo_pedido = 'M' and p.id_pedido = " + this.id_integrated, new Pedido());
			if(pedido.getSitucao().equalsIgnoreCase("Finalizado")) {
				//Verificamos se já existe uma mesa com esse numero cadastrado.
				mesa = verificarMesaExiste(this.table_number);
				
				//Verificamos se já existe uma conta aberta para essa mesa
				pedido = verificarPedido(null,mesa,this.id_order.toString());
			}else {
				mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(),new Mesa());
			}
		}
		
		// A bill with no waiter order id yet is claimed by this order and saved, so the check
		// below passes for it.
		if(pedido.getId_order_garcom() == null) {
			pedido.setId_order_garcom(this.id_order.toString());
			SessaoController.defaultDao.pedidoService.mergenoreturn(pedido);
		}
		
		// A different stored id means the table's open bill belongs to another waiter order.
		// Nothing is integrated and null is returned, after that bill is possibly closed.
		if(!this.id_order.toString().equalsIgnoreCase(pedido.getId_order_garcom())) {
			//Id do order do garçom e do bd metre diferentes: a conta do metre é finalizada
			//se estiver sem itens, zerada ou já recebida.
			
			Mesa mesaX = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
			
			System.out.println(
					  "Identificamos que o id_order do garçom digital está diferente do id_order no metre!");
			
			System.out.println(
					  "O sistema irá verificar se a mesa do metre está sem itens ou com valor zerado e irá finalizá-la automaticamente!");
			
			// Values are recomputed here, before the checks below read total_pedido and
			// valor_recebido.
			SessaoController.defaultDao.pedidoDao.preProcessarValoresConta(mesaX, pedido);
			
			// Finalizes the bill when its total is zero or negative, when it is fully received
			// (e.g. total 50.00 and received 50.00), or when its item quantities sum to 0.
			if(pedido.getTotal_pedido().doubleValue() <= 0 ||
					(pedido.getTotal_pedido().doubleValue() > 0 && pedido.getTotal_pedido().doubleValue() == pedido.getValor_recebido().doubleValue()) ||
					SessaoController.defaultDao.pedidoItemService.CustomQueryInteger("SELECT ifnull(SUM(p.quantidade),0) FROM pedido_item p WHERE p.id_pedido = "+pedido.getId_pedido()) == 0) {

				System.out.println(
						  "O sistema irá feinalizar a mesa "+mesaX.getNumero_mesa()+" do pedido "+pedido.getId_pedido()+" pois o mesmo está com valores zerados ou já foi recebido");
				
				SessaoController.defaultDao.pedidoDao.finalizarPedido(pedido);
			}
			
			return null;
		}
		
		// A null or empty list (nothing new, or a failure while inserting) ends the integration
		// with null.
		List<Pedido_item> itens = integrarItens(pedido);		
		
		if(itens == null || itens.size() == 0)
			return null;
		
		// E.g. 5 received items and 3 returned logs that 2 were not integrated; items skipped as
		// duplicates or as already integrated count here.
		if(this.items.size() > itens.size()) {
			System.out.println("Sitema não integrou  " + (this.items.size() - itens.size()) + " item(s)!");
		}
		
		
		if(itens.size() > 0) {
			System.out.println("Foi integrado " + itens.size() + " item(s)!");
			
			// The bill is re-totaled only after the new items are in the database, then saved with
			// its origin; the caller reads the result under the keys pedido, itens and mesa.
			pedido.setTotal_pedido(SessaoController.defaultDao.pedidoDao.totalizarPedido(pedido));
			
			pedido.setOrigem(origem);
			
			SessaoController.defaultDao.pedidoService.merge(pedido);
		
			m.put("pedido", pedido);
			m.put("itens", itens);
			m.put("mesa", mesa);
			
			return m;
		}
		
		return null;
	}
	
	/**
	 * Looks the table up by this order's table_number field. When none exists, it inserts a new
	 * table in state Livre for the logged company, numbered with the number argument; integrar
	 * passes table_number, so both are the same value.
	 */
	public Mesa verificarMesaExiste(String number) {
		//Escapa barras e aspas do numero da mesa antes de montar a consulta
		String numeroEscapado = String.valueOf(this.table_number).replace("\\", "\\\\").replace("'", "''");
		Mesa mesa = SessaoController.defaultDao.mesaService.getByIDCustomQuery("Select * from mesa where numero_mesa = '" + numeroEscapado +"'", new Mesa());	
		if(mesa == null || mesa.getId_mesa() == null) {
			mesa = SessaoController.defaultDao.mesaService.insert(
					new Mesa(SessaoController.empresaLogada.getId_empresa(),
							number,
							false,
							"Livre"));
		}
		return mesa;
	}
	
	/**
	 * Returns the table's current bill when the table is Aberta or Recebendo and has a current
	 * bill. Otherwise it creates a new table-type bill for order_id, links it as the table's
	 * current bill and marks the table Aberta.
	 */
	public Pedido verificarPedido(String id_integration,Mesa mesa,String order_id) {
		Pedido pedido = null;
		
		if((!mesa.getSituacao().equalsIgnoreCase("Aberta") && !mesa.getSituacao().equalsIgnoreCase("Recebendo"))
				|| mesa.getPedido_corrente() == null){
			pedido = new Pedido();
			pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
			pedido.setId_mesa(mesa.getId_mesa());
			pedido.setSitucao(PedidoStatus.Aberto.getStatus());
			pedido.setNumero_pessoas(1);
			pedido.setDt_abertura(new Date());
			pedido.setId_usuario(1);
			pedido.setTotal_pedido(BigDecimal.ZERO);
			pedido.setDesconto(BigDecimal.ZERO);
			pedido.setId_cliente(SessaoController.consumidorFinal.getId_cliente());
			pedido.setValor_recebido(BigDecimal.ZERO);
			
			// The service fee is zero for table numbers inside the configured fee-free range,
			// inclusive at both ends (e.g. range 900 to 999 and table 950). Otherwise the
			// company's taxa_servico is read from parametro.
			if(SessaoController.parametroEmpresaLogado.getUtiliza_contas_sem_taxa() && 
					SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa() != null &&
					SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa() != null) {
				
				// Integer.parseInt throws for a non-numeric table number, so fee-free ranges need
				// numeric table numbers.
				Integer numeroMesa = Integer.parseInt(mesa.getNumero_mesa());
				if(numeroMesa >= SessaoController.parametroEmpresaLogado.getConta_inicio_sem_taxa() &&
						numeroMesa <= SessaoController.parametroEmpresaLogado.getConta_fim_sem_taxa()) {
								
					pedido.setTaxa_servico(BigDecimal.ZERO);
					
				}else {
					
					pedido.setTaxa_servico(SessaoController.defaultDao.parametroService.CustomQueryBigdecimal("select taxa_servico from parametro where id_empresa = "+ SessaoController.empresaLogada.getId_empresa()));
				}
			}else {
				
				pedido.setTaxa_servico(SessaoController.defaultDao.parametroService.CustomQueryBigdecimal("select taxa_servico from parametro where id_empresa = "+ SessaoController.empresaLogada.getId_empresa()));
				
			}

			pedido.setCouvert(BigDecimal.ZERO);
			pedido.setTaxa_entrega(BigDecimal.ZERO);
			pedido.setRetirada(false);
			pedido.setLevar_troco(false);
			pedido.setId_empresa(1);
			pedido.setValor_troco(BigDecimal.ZERO);
			pedido.setTipo_pedido("M");
			pedido.setAcrescimo(BigDecimal.ZERO);
			pedido.setDesconto_promocional(BigDecimal.ZERO);
			pedido.setId_order_garcom(order_id);
			pedido.setDt_integracao_garcom_pop(new Date());
			
			// The inserted copy is used from here on because it carries the generated id_pedido
			// that the table needs.
			Pedido p2 = SessaoController.defaultDao.pedidoService.insert(pedido);
			pedido = p2;
			
			mesa.setPedido_corrente(p2.getId_pedido());
			mesa.setSituacao("Aberta");
			
			SessaoController.defaultDao.mesaService.merge(mesa);
		}else {
			
			pedido = SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());					
			
		}
				
		return pedido;
	}
	
	/**
	 * Converts this order's pending items into bill items, inserts those not yet in pedido_item
	 * and returns the inserted rows, read back by hash. Returns an empty list when nothing is new
	 * and null when the insert step fails.
	 */
	public List<Pedido_item> integrarItens(Pedido pedido){
		List<Pedido_item> itensIntegrados = new ArrayList<>();
		
		System.out.println("VAI ITEGRAR "+this.items.size()+" PRODUTOS NO GARCOM (#"+pedido.getId_pedido()+") NA MESA "+this.table_number+" ID ORDER GD "+this.id_order);
		
		List<String> hashs = new ArrayList<>();
		
		// The bill's waiter order id is parsed as an integer to compare with each item's id_order,
		// so a non-numeric id throws here.
		this.items.stream().filter(c -> c.getId_order().equals(Integer.parseInt(pedido.getId_order_garcom()))).forEach(p ->{
			
			if(p.getId_integrated() == null) {
				
				// A fresh random hash tags each new item so the inserted rows can be selected back
				// after the batch insert.
				String hash = UUID.randomUUID().toString();
				
				try {
					
					Pedido_item pi1 = p.converteToPedidoItem(pedido);
					pi1.setHash(hash);
										
					// An item whose id_order_item_garcom already exists is not inserted; the
					// stored row is sent to the waiter service instead. The return only moves on
					// to the next item.
					Pedido_item pix = SessaoController.defaultDao.pedidoItemService.getByIDCustomQuery("Select * from pedido_item where id_order_item_garcom = "+pi1.getId_order_item_garcom(), new Pedido_item());					
					
					if(pix == null || pix.getId_pedido_item() == null) {
											
						pi1.setId_pedido(pedido.getId_pedido());
						itensIntegrados.add(pi1);
						hashs.add(hash);
					}else {
						System.out.println("item já foi integrado no sistema! #["+pi1.getId_order_item_garcom()+"]");
						
						servicoGarcomPop.notificarOrderItens(new ArrayList<>(Arrays.asList(pix)), pedido);
						
						return;
					}
					
				} catch (Exception e) {
					// A conversion or lookup failure drops only this item.
					System.err.println(e.getMessage());
					return ;
				}					
			}
			
		});
		
		// Builds a quoted SQL list, e.g. 'a1','b2'; it is empty when no item was collected.
		String inH = hashs.stream().map(m -> "'" + m + "'").collect(Collectors.joining(","));
		
		try {
			
			List<Pedido_item> itensInsert = new ArrayList<Pedido_item>();
			
			for(Pedido_item pi : itensIntegrados) {
				
				// Checks again just before inserting. An item found here keeps its hash in the
				// list, but since it is not inserted it does not come back from the final select.
				Pedido_item pias = SessaoController.defaultDao.pedidoItemService.getByIDCustomQuery("Select * from pedido_item where id_order_item_garcom = "+pi.getId_order_item_garcom(), new Pedido_item());
												
				if(pias == null || pias.getId_pedido() == null) {
					itensInsert.add(pi);
				}else {
					System.out.println("ITEM JÀ FOI INSERIDO NO BANCO DE DADOS!");
				}
			}
			
			SessaoController.defaultDao.pedidoItemService.insert(itensInsert);
				
			if(inH == null || inH.isEmpty())
				return new ArrayList<>();
				
			return SessaoController.defaultDao.pedidoItemService.customSelect("Select * From Pedido_item where hash in ("+inH+")");
				
		} catch (Exception e) {			
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Integer getId_order() {
		return id_order;
	}
	public Integer getId_integrated() {
		return id_integrated;
	}
	public Integer getId_company() {
		return id_company;
	}
	public Date getDt_start() {
		return dt_start;
	}
	public Date getDt_end() {
		return dt_end;
	}
	public String getTable_number() {
		return table_number;
	}
	public String getStatus() {
		return status;
	}
	public BigDecimal getSubtotal() {
		return subtotal;
	}
	public BigDecimal getDiscount() {
		return discount;
	}
	public BigDecimal getAdd() {
		return add;
	}
	public BigDecimal getTotal() {
		return total;
	}
	public BigDecimal getPaid_out() {
		return paid_out;
	}
	public List<ResponseOrderItem> getItems() {
		return items;
	}
	
	public ServicoGarcomPop getServicoGarcomPop() {
		return servicoGarcomPop;
	}

	public void setId_order(Integer id_order) {
		this.id_order = id_order;
	}
	public void setId_integrated(Integer id_integrated) {
		this.id_integrated = id_integrated;
	}
	public void setId_company(Integer id_company) {
		this.id_company = id_company;
	}
	public void setDt_start(Date dt_start) {
		this.dt_start = dt_start;
	}
	public void setDt_end(Date dt_end) {
		this.dt_end = dt_end;
	}
	public void setTable_number(String table_number) {
		this.table_number = table_number;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}
	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}
	public void setAdd(BigDecimal add) {
		this.add = add;
	}
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	public void setPaid_out(BigDecimal paid_out) {
		this.paid_out = paid_out;
	}
	public void setItems(List<ResponseOrderItem> items) {
		this.items = items;
	}
	
	/**
	 * Must be set before integrarItens is called directly, since that method notifies duplicates
	 * through this service.
	 */
	public void setServicoGarcomPop(ServicoGarcomPop servicoGarcomPop) {
		this.servicoGarcomPop = servicoGarcomPop;
	}
}
