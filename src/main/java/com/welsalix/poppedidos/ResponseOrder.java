/*
 * Maps one POP Pedidos order onto the register's delivery Pedido. converterPedido fills the order
 * header in a set sequence: number, status, names, discounts, then pickup or delivery address. It
 * then calls carregarCliente, which finds the customer by phone or saves a new one with its
 * neighborhood and phone, and after that sets fees, change and payment through formaPagamento,
 * converting the items last. It reads the logged company, its parameters and the DAOs from
 * SessaoController, so a session must be loaded before conversion. Customer, neighborhood and
 * phone rows may be written to the database while it runs.
 */
package com.welsalix.poppedidos;

import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.PedidoDao;
import com.obdanix.paf.util.OUtils;
import com.vdurmont.emoji.EmojiParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An order as the POP Pedidos API lists it (GET /order). converterPedido turns it into a delivery
 * Pedido with its items in pedidoItemList, not yet saved.
 */
public class ResponseOrder {

    private Integer id_order;
    private String name_client;
    private String phone_client;
    private String delivery_type;
    private String street_name;
    private String street_number;
    private String neighborhood;
    private String city;
    private String state;
    private String complement;
    private String reference;
    private String observation;
    private String payment_method;
    private BigDecimal cash_change;
    private BigDecimal delivery_cost;
    private BigDecimal discount;
    private BigDecimal coupon_discount;
    private BigDecimal total;
    private Date dt_register;
    private List<ResponseOrderItem> items;

    public Integer getId_order() {
        return id_order;
    }

    public String getName_client() {
        return name_client;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public List<ResponseOrderItem> getItems() {
        return items;
    }

    /**
     * The POP order id is kept as numero_comanda, which is also the id the status updates are
     * sent to. delivery_type "withdrawal" is a pickup; anything else is delivered to the address
     * of the order. A product not found in the register throws, so the order is not taken.
     */
    public Pedido converterPedido() throws Exception {
        Pedido pedido = new Pedido();
        pedido.setId_empresa(1);
        // The mesa id comes from a lookup by a fixed numero_mesa, run again on each conversion.
        pedido.setId_mesa(SessaoController.defaultDao.mesaService.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '999999999'"));
        // When the company parameter for sequential delivery numbering is on, numero_pedido is set
        // by IntegracoesServices; otherwise it is the POP id itself.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            IntegracoesServices.setarNumeroPedidoSequencial(pedido);
        } else {
            pedido.setNumero_pedido(id_order);
        }
        pedido.setNumero_comanda(String.valueOf(id_order));
        pedido.setSitucao("Aguardando Aceite");
        pedido.setNome(EmojiParser.removeAllEmojis(name_client));
        if (observation != null && !observation.isEmpty()) {
            pedido.setObservacao(EmojiParser.removeAllEmojis(observation));
        }
        pedido.setNumero_pessoas(1);
        // An order without dt_register is opened at the moment of conversion.
        pedido.setDt_abertura(dt_register == null ? new Date() : dt_register);
        pedido.setId_usuario(1);
        // The total is taken as the API sends it, not summed from the items; the change below is
        // computed from it, so it must be set first.
        pedido.setTotal_pedido(total);
        // Both discounts are added with null counted as zero, e.g. discount 5.00 and no
        // coupon_discount gives 5.00.
        pedido.setDesconto(valor(discount).add(valor(coupon_discount)));

        // equalsIgnoreCase is called on the literal, so a null delivery_type does not fail and is
        // treated as a delivery.
        if ("withdrawal".equalsIgnoreCase(delivery_type)) {
            pedido.setRetirada(true);
        } else {
            pedido.setRetirada(false);
            pedido.setLogradouro_entrega(street_name);
            pedido.setNumero_entrega(street_number);
            pedido.setBairro_entrega(neighborhood);
            pedido.setCidade_entrega(city);
            pedido.setUf_entrega(state);
            // Text over 200 characters is cut to its first 198, e.g. a 250-character complement
            // keeps 198; text of 200 or fewer is kept whole, and null stays null.
            pedido.setComplemento_entrega(complement != null && complement.length() > 200 ? complement.substring(0, 198) : complement);
            pedido.setPonto_referencia(reference != null && reference.length() > 200 ? reference.substring(0, 198) : reference);
        }
        // carregarCliente reads getRetirada to choose the customer's address, so it must run after
        // the branch above.
        carregarCliente(pedido);
        pedido.setNumero_telefone(OUtils.formataTelefone(phone_client));

        pedido.setValor_recebido(BigDecimal.ZERO);
        pedido.setTaxa_servico(BigDecimal.ZERO);
        pedido.setCouvert(BigDecimal.ZERO);
        // A pickup gets no delivery fee even if delivery_cost is sent; a missing delivery_cost
        // becomes zero.
        pedido.setTaxa_entrega(pedido.getRetirada() ? BigDecimal.ZERO : valor(delivery_cost));

        // cash_change is the note the customer pays with; the change to take is that minus the
        // total, e.g. 100.00 on a 72.50 order gives 27.50.
        if (cash_change != null && cash_change.doubleValue() > 0) {
            pedido.setLevar_troco(true);
            pedido.setTroco_para(cash_change);
            pedido.setValor_troco(cash_change.subtract(pedido.getTotal_pedido()));
        } else {
            // A null, zero or negative cash_change means no change is taken, and valor_troco is
            // not set.
            pedido.setLevar_troco(false);
            pedido.setTroco_para(null);
        }
        pedido.setAcrescimo(BigDecimal.ZERO);
        pedido.setTipo_pedido("D");
        pedido.setForma_pagamento(formaPagamento());
        pedido.setOrigem("POPPEDIDOS");

        // Items last: each one reads the origin set above for its error message.
        pedido.setPedidoItemList(new ArrayList<>());
        // A null items list leaves an empty item list; an item that fails to convert throws and
        // stops the whole conversion.
        if (items != null) {
            for (ResponseOrderItem item : items) {
                pedido.getPedidoItemList().add(item.converteToPedidoItem(pedido));
            }
        }
        return pedido;
    }

    /**
     * Maps payment_method case-insensitively: credit and debit become the card names, null or
     * money become Dinheiro, and any other value passes through unchanged, e.g. pix stays pix.
     */
    private String formaPagamento() {
        if ("credit".equalsIgnoreCase(payment_method)) {
            return "Cartão de Crédito";
        }
        if ("debit".equalsIgnoreCase(payment_method)) {
            return "Cartão de Débito";
        }
        if (payment_method == null || "money".equalsIgnoreCase(payment_method)) {
            return "Dinheiro";
        }
        return payment_method;
    }

    /**
     * The customer is found by phone (as sent or formatted); otherwise a new one is saved with the
     * order's address (the company's address for a pickup) and the phone.
     */
    private void carregarCliente(Pedido pedido) throws Exception {
        // cliente stays null when no phone is sent, so an order without a phone always creates a
        // new customer.
        Cliente cliente = null;
        if (phone_client != null && !phone_client.trim().isEmpty()) {
            Map<String, Object> telefones = new HashMap<>();
            telefones.put("numero", phone_client.trim());
            telefones.put("formatado", OUtils.formataTelefone(phone_client.trim()));
            // Matching either the trimmed phone or its formatted form finds customers whose phone
            // was saved either way; limit 1 picks a single one when several share the number.
            cliente = SessaoController.defaultDao.clienteService.SelectWithParameters("Select * from cliente c where c.id_cliente in (select t.id_cliente from telefone t where t.numero = :numero or t.numero = :formatado) limit 1", new Cliente(), telefones);
        }
        if (cliente == null || cliente.getId_cliente() == null) {
            cliente = new Cliente();
            cliente.setNome(EmojiParser.removeAllEmojis(name_client));
            cliente.setTipo_pessoa("F");
            cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            if (pedido.getRetirada()) {
                cliente.setLogradouro(SessaoController.empresaLogada.getLogradouro());
                cliente.setNumero(SessaoController.empresaLogada.getNumero());
                cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
                cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
            } else {
                cliente.setLogradouro(street_name);
                cliente.setNumero(street_number);
                cliente.setComplemento(complement);
                cliente.setReferencia(reference);
                // The city is matched by exact name; an unknown city falls back to the logged
                // company's city and state.
                Cidade cidade = SessaoController.defaultDao.cidadeService.SelectWithParameters("select * from cidade c where c.nome = :nome", new Cidade(), Collections.singletonMap("nome", city));
                if (cidade != null && cidade.getId_cidade() != null) {
                    cliente.setId_cidade(cidade.getId_cidade());
                    cliente.setId_estado(cidade.getId_estado());
                } else {
                    cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                    cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
                }
                // The neighborhood is looked up by name and, if absent, inserted under the city
                // chosen above, which is why the city is resolved first.
                Bairro bairro = SessaoController.defaultDao.bairroService.SelectWithParameters("select * from bairro b where b.nome = :nome", new Bairro(), Collections.singletonMap("nome", neighborhood));
                if (bairro == null || bairro.getId_bairro() == null) {
                    bairro = SessaoController.defaultDao.bairroDao.insert(neighborhood, cliente.getId_cidade());
                }
                cliente.setId_bairro(bairro.getId_bairro());
            }
            // A failed save stops the conversion with an exception, so no order is built without a
            // customer id.
            Cliente salvo = PedidoDao.salvar(cliente);
            if (salvo == null || salvo.getId_cliente() == null) {
                throw new Exception("Não foi possivel salvar o cliente!");
            }
            if (phone_client != null && !phone_client.trim().isEmpty()) {
                // The phone is stored formatted, which the :formatado parameter of the lookup
                // matches on the next order from the same number.
                SessaoController.defaultDao.telefoneService.insert(new Telefone(OUtils.formataTelefone(phone_client.trim()), salvo.getId_cliente()));
            }
            cliente = salvo;
        }
        pedido.setId_cliente(cliente.getId_cliente());
    }

    /**
     * Turns a missing amount into zero so the sums and fee fields above do not meet null.
     */
    private static BigDecimal valor(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

}
