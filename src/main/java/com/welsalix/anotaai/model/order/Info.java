/*
 * Holds one incoming order as deserialized fields and turns it into a local Pedido through
 * converterPedido. converterPedido fills the header, totals, delivery and payment fields. It then
 * calls carregarCliente to find or create the customer, writing cliente, bairro and telefone rows
 * through SessaoController.defaultDao and also through the homologacao connection when the logged
 * company's getDados_seguros is true. Last, carregarItens converts each Item. Because customer
 * rows are written before items are converted, an item whose product lookup fails makes
 * converterPedido return null while any new customer stays saved.
 */
package com.welsalix.anotaai.model.order;

import com.google.gson.Gson;
import com.welsalix.anotaai.model.list.Schedule;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.conexao.Conexao;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.vdurmont.emoji.EmojiParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import javax.xml.bind.DatatypeConverter;

public class Info {

	public String id;
	public String createdAt;
	public String type;
	public String salesChannel;
	public BigDecimal total;
	public BigDecimal deliveryFee;
	public String observation;
	public int menu_version;
	public int check;
	public String table;
	public String from;
	public Date time_max;
	public Date updatedAt;
	public String _id;
	public int shortReference;
	public Date preparationStartDateTime;
	public Object waiter_info;
	public ArrayList<Object> additionalFees;
	public ArrayList<Discount> discounts;

	public Merchant merchant;
	public Customer customer;
	public Pdv pdv;
	public DeliveryAddress deliveryAddress;
	public ArrayList<Item> items;
	public ArrayList<Payment> payments;

	/**
	 * When this holds a date, converterPedido parses it as the order's scheduling date; otherwise
	 * dt_agendamento is set to null.
	 */
	private Schedule schedule_order;

	public Schedule getSchedule_order() {
		return schedule_order;
	}

	public void setSchedule_order(Schedule schedule_order) {
		this.schedule_order = schedule_order;
	}

	/**
	 * Built for every Info instance on the homologacao connection; converterPedido writes through
	 * it only when it creates a new bairro and the logged company's getDados_seguros is true.
	 */
	public SqlMap<Bairro> bairroService = new SqlMap<Bairro>(new Bairro(), Conexao.getSql2oHomologacao());

	// dobra aspas simples para uso seguro dentro de literais SQL
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	public Pedido converterPedido() throws Exception {
		Pedido pedido = new Pedido();
		pedido.setId_empresa(1);
		// Looks up the id of the mesa row whose numero_mesa equals the fixed value in the query,
		// so every converted order gets that same table.
		pedido.setId_mesa(SessaoController.defaultDao.mesaService
				.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '999999999'"));
		pedido.setNumero_pedido(shortReference);
		pedido.setNumero_comanda(id);
		pedido.setSitucao("Aguardando Aceite");
		// The customer name has its emojis removed and is stored both as nomeCliente and as nome.
		pedido.setNomeCliente(EmojiParser.removeAllEmojis(customer.getName()));
		pedido.setNome(EmojiParser.removeAllEmojis(customer.getName()));
		if (observation != null && !observation.isEmpty()) {
			pedido.setObservacao(EmojiParser.removeAllEmojis(observation));
		}
		pedido.setNumero_pessoas(1);
		// createdAt is parsed as an XML Schema dateTime, so a value in another format makes
		// parseDateTime throw IllegalArgumentException out of converterPedido.
		pedido.setDt_abertura(DatatypeConverter.parseDateTime(createdAt).getTime());
		if (schedule_order != null && schedule_order.getDate() != null) {
			pedido.setDt_agendamento(DatatypeConverter.parseDateTime(schedule_order.getDate()).getTime());
		} else {
			pedido.setDt_agendamento(null);
		}

		pedido.setId_usuario(1);
		pedido.setTotal_pedido(total);
		// The discount is the sum of every discount amount, e.g. 5.00 and 2.50 give 7.50; a null
		// or empty list gives zero.
		if (this.discounts != null && this.discounts.size() > 0) {
			pedido.setDesconto(discounts.stream().map(m -> m.getAmount()).reduce(BigDecimal.ZERO, (a, b) -> a.add(b)));
		} else {
			pedido.setDesconto(BigDecimal.ZERO);
		}

		// Only a type of DELIVERY, in any case, copies the delivery address. Every other type is
		// stored as a pickup (retirada true), which carregarCliente later reads to choose the new
		// customer's address.
		if (this.type.equalsIgnoreCase("DELIVERY")) {
			pedido.setRetirada(false);
			pedido.setLogradouro_entrega(deliveryAddress.getStreetName());
			pedido.setNumero_entrega(deliveryAddress.getStreetNumber());
			pedido.setBairro_entrega(deliveryAddress.getNeighborhood());
			pedido.setCidade_entrega(this.deliveryAddress.getCity());
			pedido.setUf_entrega("");
			// Complement and reference strings longer than 200 characters are cut to their first
			// 198, e.g. 250 characters keep 198. Strings of 200 or fewer pass unchanged, and null
			// stays null.
			pedido.setComplemento_entrega(deliveryAddress.getComplement() != null
					&& deliveryAddress.getComplement().length() > 200
							? deliveryAddress.getComplement().substring(0, 198)
							: deliveryAddress.getComplement());
			pedido.setPonto_referencia(deliveryAddress.getReference() != null
					&& deliveryAddress.getReference().length() > 200 ? deliveryAddress.getReference().substring(0, 198)
							: deliveryAddress.getReference());
		} else {
			pedido.setRetirada(true);
		}
		// Must run after setRetirada, because carregarCliente branches on pedido.getRetirada()
		// when it builds a new customer.
		this.carregarCliente(pedido);
		pedido.setValor_recebido(BigDecimal.ZERO);
		pedido.setTaxa_servico(BigDecimal.ZERO);
		pedido.setCouvert(BigDecimal.ZERO);
		pedido.setTaxa_entrega(this.deliveryFee);
		// The first payment supplies the change amount and the payment name used below.
		Payment p = this.payments.stream().findFirst().get();

		// True when at least one payment is prepaid; its only effect is the " (Online) " suffix on
		// forma_pagamento.
		Boolean temPagamentoOnline = this.payments.stream().filter(px -> {
			return px.getPrepaid();
		}).count() > 0;

		// Change is requested when any payment has a changeFor above zero. The amount is then
		// taken from the first payment, and valor_troco = troco_para - total, e.g. 100.00 for a
		// 73.50 order gives 26.50.
		if (this.payments != null && this.payments.size() > 0
				&& payments.stream().filter(f -> f.getChangeFor() != null && f.getChangeFor().doubleValue() > 0.0).count() > 0) {
			pedido.setLevar_troco(true);
			pedido.setTroco_para(p.getChangeFor());
			pedido.setValor_troco(pedido.getTroco_para().subtract(pedido.getTotal_pedido()));
		} else {
			pedido.setLevar_troco(false);
			pedido.setTroco_para(null);
		}

		pedido.setAcrescimo(BigDecimal.ZERO);
		pedido.setTipo_pedido("D");
		pedido.setForma_pagamento(p.getNomeMetre() + (temPagamentoOnline ? " (Online) " : ""));
		pedido.setOrigem("ANOTAAI");
		// Items are converted last. A ProductNotFound from any item turns the whole result into
		// null, after carregarCliente has already saved any new customer.
		try {
			this.carregarItens(pedido);
			return pedido;
		} catch (ProductNotFound pnf) {
			return null;
		}

	}

	/**
	 * Starts from an empty list, so a null or empty items leaves the order with no lines. Each
	 * Item receives the order's origem, which it uses in its error message.
	 */
	private void carregarItens(Pedido pedido) throws ProductNotFound {
		pedido.setPedidoItemList(new ArrayList<>());
		if (items != null && items.size() > 0) {
			for (Item item : items) {
				pedido.getPedidoItemList().add(item.converteToPedidoItem(pedido.getOrigem()));
			}
		}

	}

	/**
	 * Resolves pedido.id_cliente in up to three searches. It first matches cliente by
	 * codigo_custom equal to the customer id. When that misses and a phone exists, it matches a
	 * telefone row against the phone as given or as formatted by OUtils.formataTelefone. If that
	 * also misses, it repeats the codigo_custom search.
	 */
	private void carregarCliente(Pedido pedido) throws Exception {
		Boolean found = false;
		Cliente cliente = new Cliente();
		cliente = (Cliente) SessaoController.defaultDao.clienteService.getByIDCustomQuery(
				"Select * from cliente c where c.codigo_custom ='"+escapeSql(customer.getId())+"'", new Cliente());
		if (cliente == null && customer.getPhone() != null) {
			cliente = (Cliente) SessaoController.defaultDao.clienteService.getByIDCustomQuery(
					"Select * from cliente c where " + "c.id_cliente in (select t.id_cliente from telefone t where "
							+ "t.numero = '" + escapeSql(customer.getPhone().trim()) + "' or "
							+ "t.numero = '" + escapeSql(OUtils.formataTelefone(customer.getPhone().trim()))+ "' ) " 
					+ "limit 1",
					new Cliente());
			if (cliente == null || cliente.getId_cliente() == null) {
				cliente = (Cliente) SessaoController.defaultDao.clienteService
						.getByIDCustomQuery("Select * from cliente c where c.codigo_custom = '"+escapeSql(customer.getId())+"'", new Cliente());
			}
		}
		// A lookup that returned null throws on getId_cliente; the exception is caught and counted
		// as not found, the same as a row without an id.
		try {
			if (cliente.getId_cliente() == null) {
				found = false;
			} else {
				System.out.println(cliente.getId_cliente());
				found = true;
			}
		} catch (Exception e) {
			found = false;
		}
		if (!found) {
			cliente = new Cliente();
			cliente.setCodigo_custom(customer.getId()+"");
			cliente.setNome(customer.getName());
			cliente.setTipo_pessoa("F");
			cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
			// Pickup orders give the new customer the logged company's address. Delivery orders
			// use the delivery address and resolve the city and neighborhood by name.
			if (pedido.getRetirada()) {
				cliente.setLogradouro(SessaoController.empresaLogada.getLogradouro());
				cliente.setNumero(SessaoController.empresaLogada.getNumero());
				cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
				cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
			} else {
				cliente.setLogradouro(deliveryAddress.getStreetName());
				cliente.setNumero(deliveryAddress.getStreetNumber());
				cliente.setComplemento(deliveryAddress.getComplement());
				System.out.println("Bairro " + deliveryAddress.getNeighborhood());
				Cidade cidade = (Cidade) SessaoController.defaultDao.cidadeService
						.getByIDCustomQuery("select * from cidade b where b.nome = '"+escapeSql(this.deliveryAddress.getCity())+"'", new Cidade());
				// An unknown city name falls back to the company's city and state.
				if (cidade != null) {
					cliente.setId_cidade(cidade.getId_cidade());
					cliente.setId_estado(cidade.getId_estado());
				} else {
					cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
					cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
				}
				Bairro bairro = (Bairro) SessaoController.defaultDao.bairroService
						.getByIDCustomQuery("select * from bairro b where b.nome = '"+escapeSql(this.deliveryAddress.getNeighborhood())+"'", new Bairro());
				// An unknown neighborhood is inserted with entrega true under the resolved city,
				// and the id generated for it is used.
				if (bairro != null) {
					cliente.setId_bairro(bairro.getId_bairro());
				} else {
					Bairro bairro1 = new Bairro();
					bairro1.setId_cidade(cliente.getId_cidade());
					bairro1.setNome(this.deliveryAddress.getNeighborhood());
					bairro1.setEntrega(true);
					Bairro b2 = SessaoController.defaultDao.bairroService.insert(bairro1);
					// The same bairro object is also inserted through the homologacao service when
					// getDados_seguros is true.
					if(SessaoController.empresaLogada.getDados_seguros()) {
						bairroService.insert(bairro1);
					}
					cliente.setId_bairro(b2.getId_bairro());
				}
			}
			// A save that returns null or no id aborts with an exception, which propagates out of
			// converterPedido.
			Cliente saved = SessaoController.defaultDao.clienteService.insert(cliente);
			if (saved != null && saved.getId_cliente() != null) {
				Telefone fone = (Telefone) SessaoController.defaultDao.telefoneService
						.insert(new Telefone(OUtils.formataTelefone(customer.getPhone()), saved.getId_cliente()));
				// With getDados_seguros, the new customer and its phone are copied to the
				// homologacao connection. If that insert yields a different id_cliente, the row is
				// updated to the default database's id so both keep the same key. Errors in this
				// copy are printed and do not stop the order.
				if(SessaoController.empresaLogada.getDados_seguros()) {
					try {
						SqlMap<Cliente> clienteService = new SqlMap<Cliente>(new Cliente(), Conexao.getSql2oHomologacao());
						SqlMap<Telefone> telefoneService = new SqlMap<Telefone>(new Telefone(), Conexao.getSql2oHomologacao());
						if(saved.getId_cidade() != null) {
						saved.setId_cidade(SessaoController.empresaLogada.getId_cidade());
						}
						Cliente c4 = clienteService.insert(saved);
						if(c4 != null) {
							if(!Objects.equals(c4.getId_cliente(), saved.getId_cliente())) {
								clienteService.CustomMerge("update cliente set id_cliente = "+saved.getId_cliente()+ " where id_cliente = "+c4.getId_cliente());
								c4.setId_cliente(saved.getId_cliente());
							}
						}else {
							LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente chef "+new Gson().toJson(c4));
						}
						fone.setId_cliente(c4.getId_cliente());
						telefoneService.insert(fone);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				pedido.setId_cliente(saved.getId_cliente());
			} else {
				throw new Exception("Não foi possivel salvar o cliente!");
			}

		} else {
			pedido.setId_cliente(cliente.getId_cliente());
		}
		// Runs in both the found and the new-customer branches, so the order carries the formatted
		// phone either way.
		pedido.setNumero_telefone(OUtils.formataTelefone(this.customer.getPhone()));

	}

	public String get_id() {
		return _id;
	}

	public ArrayList<Object> getAdditionalFees() {
		return additionalFees;
	}

	public int getCheck() {
		return check;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public Customer getCustomer() {
		return customer;
	}

	public DeliveryAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	public BigDecimal getDeliveryFee() {
		return deliveryFee;
	}

	public ArrayList<Discount> getDiscounts() {
		return discounts;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public ArrayList<Item> getItems() {
		return items;
	}

	public int getMenu_version() {
		return menu_version;
	}

	public Merchant getMerchant() {
		return merchant;
	}

	public String getObservation() {
		return observation;
	}

	public ArrayList<Payment> getPayments() {
		return payments;
	}

	public Pdv getPdv() {
		return pdv;
	}

	public Date getPreparationStartDateTime() {
		return preparationStartDateTime;
	}

	public String getSalesChannel() {
		return salesChannel;
	}

	public int getShortReference() {
		return shortReference;
	}

	public String getTable() {
		return table;
	}

	public Date getTime_max() {
		return time_max;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public String getType() {
		return type;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public Object getWaiter_info() {
		return waiter_info;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setAdditionalFees(ArrayList<Object> additionalFees) {
		this.additionalFees = additionalFees;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setDeliveryFee(BigDecimal deliveryFee) {
		this.deliveryFee = deliveryFee;
	}

	public void setDiscounts(ArrayList<Discount> discounts) {
		this.discounts = discounts;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItems(ArrayList<Item> items) {
		this.items = items;
	}

	public void setMenu_version(int menu_version) {
		this.menu_version = menu_version;
	}

	public void setMerchant(Merchant merchant) {
		this.merchant = merchant;
	}

	public void setObservation(String observation) {
		this.observation = observation;
	}

	public void setPayments(ArrayList<Payment> payments) {
		this.payments = payments;
	}

	public void setPdv(Pdv pdv) {
		this.pdv = pdv;
	}

	public void setPreparationStartDateTime(Date preparationStartDateTime) {
		this.preparationStartDateTime = preparationStartDateTime;
	}

	public void setSalesChannel(String salesChannel) {
		this.salesChannel = salesChannel;
	}

	public void setShortReference(int shortReference) {
		this.shortReference = shortReference;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void setTime_max(Date time_max) {
		this.time_max = time_max;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setWaiter_info(Object waiter_info) {
		this.waiter_info = waiter_info;
	}

	public SqlMap<Bairro> getBairroService() {
		return bairroService;
	}

	public void setBairroService(SqlMap<Bairro> bairroService) {
		this.bairroService = bairroService;
	}

}
