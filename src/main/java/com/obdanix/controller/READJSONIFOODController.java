/*
 * Converts a delivery-platform order into a local Pedido with its Pedido_item list, using SqlMap
 * queries to find the customer, products and pizza flavours. Each Pedido is built in the shared
 * pedidoCorrente field, which carregaPedidoByOrder resets and then fills in a fixed order.
 * Customer, payment, item and discount helpers each change that same object. Items read
 * dt_abertura and id_usuario, so those must be set first. Discounts run last because they change
 * the total and append to the observation left by the payment step. converter only parses pasted
 * JSON into a ResponseOrder and prints it.
 */
package com.obdanix.controller;

import com.google.gson.Gson;
import com.welsalix.ifood.services.OrderService;
import com.welsalix.poppedidos.ResponseOrder;
import com.jfoenix.controls.JFXTextArea;
import com.jfoenix.controls.JFXTextField;
import com.rallato.integracao.ifood.dto.Benefit;
import com.rallato.integracao.ifood.dto.Customer;
import com.rallato.integracao.ifood.dto.Item;
import com.rallato.integracao.ifood.dto.Order;
import com.rallato.integracao.ifood.dto.Payment;
import com.rallato.integracao.ifood.dto.SaborPizzaMontagem;
import com.rallato.services.IntegracoesServices;
import com.obdanix.ECF.Util.LogUtils;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.conexao.Conexao;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;

public class READJSONIFOODController implements Initializable {

    public static String user = "metre";
    public static String password = "PASSWORD_PLACEHOLDER";
    @FXML
    private JFXTextField iptBanco;
    @FXML
    private JFXTextArea iptIfood;
    @FXML
    private JFXTextArea iptPedido;

    /**
     * Working order shared by every carrega* helper; each carregaPedidoByOrder call replaces it,
     * and getPedidoByComanda can replace it too.
     */
    private Pedido pedidoCorrente;
    private SqlMap<Mesa> mesaService;
    private SqlMap<Pedido> pedidoService;
    private SqlMap<Produto> produtoService;
    private SqlMap<Bairro> bairroService;
    private SqlMap<Cidade> cidadeService;

    private SqlMap<Sabor_pizza> Sabor_pizzaService;

    OrderService os = new OrderService(IntegracoesServices.IfoodConfig2);

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

    }

    @FXML
    private void converter(ActionEvent event) {

        try {

            // Gson maps the text area's JSON onto ResponseOrder; the result is only printed, and
            // malformed JSON throws into the catch below.
            ResponseOrder ret = new Gson().fromJson(iptIfood.getText(), ResponseOrder.class);
            System.out.println(ret);
        } catch (Exception e) {
            // Any parse failure is shown to the operator in an exception dialog as well as
            // printed.
            MetreMessage.dialogException(e, null, null);
            e.printStackTrace();
        }
    }

    public Pedido carregaPedidoByOrder(Order order) {

        try {

            // Starts with an empty, mutable item list so carregaItensByOrder and its sub-item
            // branch can add to it.
            pedidoCorrente = new Pedido();
            pedidoCorrente.setPedidoItemList(new ArrayList<>());

            pedidoCorrente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            // The table id is whatever row has the fixed numero_mesa in this query, so every
            // converted order is attached to that one table.
            pedidoCorrente.setId_mesa(mesaService.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '" + 999999999 + "'"));

            pedidoCorrente.setSitucao("Aguardando Aceite");

            // Runs before the rest of the fields; it sets id_cliente and numero_telefone, and any
            // exception it rethrows lands in the catch below, making the method return null.
            carregaClienteByConsumer(order);
            pedidoCorrente.setNome(order.getCustomer().getName());
            pedidoCorrente.setObservacao("");
            pedidoCorrente.setOrigem("IFOOD");
            pedidoCorrente.setSincronizado(Boolean.FALSE);
            // parseInt throws on a non-numeric short reference, which also ends in a null result.
            pedidoCorrente.setNumero_pedido(Integer.parseInt(order.getShortReference()));
            pedidoCorrente.setNumero_comanda(order.getReference());
            // The external order id is kept in informacoes_fisco, and the long reference becomes
            // numero_comanda.
            pedidoCorrente.setInformacoes_fisco(order.getId());
            pedidoCorrente.setNumero_pessoas(1);
            // The JSON timestamp is read as a LocalDateTime and treated as UTC; for example 12:00
            // in createdAt becomes the instant 12:00 UTC, shown in local time by Date.
            Date dtAbertura = Date.from(OUtils.getLocalDateTimeByJson(order.getCreatedAt()).toInstant(ZoneOffset.UTC));
            pedidoCorrente.setDt_abertura(dtAbertura);
            // Starts as the gross order total; carregaDescontosNoPedido later subtracts each
            // benefit from it.
            pedidoCorrente.setTotal_pedido(OUtils.getBigDecimalByValor(order.getTotalPrice().doubleValue()));
            pedidoCorrente.setDesconto(BigDecimal.ZERO);
            pedidoCorrente.setValor_recebido(BigDecimal.ZERO);
            pedidoCorrente.setValor_troco(BigDecimal.ZERO);
            pedidoCorrente.setTaxa_servico(BigDecimal.ZERO);
            pedidoCorrente.setCouvert(BigDecimal.ZERO);

            // Each delivery field dereferences getDeliveryAddress(); a null address or coordinates
            // throws and the whole conversion returns null.
            pedidoCorrente.setCep_entrega(order.getDeliveryAddress().getPostalCode());
            pedidoCorrente.setLogradouro_entrega(order.getDeliveryAddress().getStreetName());
            pedidoCorrente.setNumero_entrega(order.getDeliveryAddress().getStreetNumber());
            pedidoCorrente.setBairro_entrega(order.getDeliveryAddress().getNeighborhood());
            pedidoCorrente.setCidade_entrega(order.getDeliveryAddress().getCity());
            pedidoCorrente.setComplemento_entrega(order.getDeliveryAddress().getComplement());
            pedidoCorrente.setLatitude_entrega(order.getDeliveryAddress().getCoordinates().getLatitude().toString());
            pedidoCorrente.setLongitude_entrega(order.getDeliveryAddress().getCoordinates().getLongitude().toString());
            pedidoCorrente.setDistancia("");

            // Takeout is detected by the delivery mode, compared without regard to case.
            pedidoCorrente.setRetirada(order.getDeliveryMethod().getMode().equalsIgnoreCase("TAKEOUT"));
            pedidoCorrente.setTaxa_entrega(OUtils.getBigDecimalByValor(order.getDeliveryFee().doubleValue()));
            // A takeout order always ends with zero delivery fee; for example, a fee of 5.00 with
            // mode TAKEOUT is stored as 0.
            if (pedidoCorrente.getRetirada()) {
                pedidoCorrente.setTaxa_entrega(BigDecimal.ZERO);
            }

            pedidoCorrente.setUf_entrega(order.getDeliveryAddress().getState());
            pedidoCorrente.setPonto_referencia(order.getDeliveryAddress().getReference());

            pedidoCorrente.setTipo_pedido("D");

            pedidoCorrente.setAcrescimo(BigDecimal.ZERO);
            pedidoCorrente.setSistema(Boolean.TRUE);
            pedidoCorrente.setDesconto_promocional(BigDecimal.ZERO);
            pedidoCorrente.setTerminal(99);
            pedidoCorrente.setTipo_logradouro_entrega("");
            pedidoCorrente.setValor_couvert_pessoa(BigDecimal.ZERO);
            pedidoCorrente.setDesconto_cliente(BigDecimal.ZERO);
            pedidoCorrente.setId_usuario(SessaoController.usuarioCorrente.getId_usuario());

            // Payment runs before discounts because discounts append to the observation that
            // payment may have replaced. Items come after dt_abertura and id_usuario, which
            // getPedidoItemByItem copies.
            carregaFormaPagamentoByOrder(order);
            carregaItensByOrder(order.getItems());
            carregaDescontosNoPedido(order);
            return pedidoCorrente;
        } catch (Exception e) {
            // Callers receive null on any failure and must check for it before saving.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Escapa aspas simples para uso do valor dentro de um literal SQL.
     */
    private static String escapeSql(String valor) {
        // Doubles each single quote so the value stays inside the SQL literal; O'Neil becomes
        // O''Neil. Null is returned unchanged, and string concatenation then writes the text null
        // between the quotes.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Metodo que carrega o o pedido atraves do N\u00ba da Comanda
     *
     * @param comanda String
     * @throws Exception
     */
    protected void getPedidoByComanda(String comanda) throws Exception {
        // The comanda is quoted through escapeSql; when no row matches, pedidoCorrente ends up
        // null.
        pedidoCorrente = pedidoService.getByIDCustomQuery("Select * from pedido p where p.numero_comanda = '" + escapeSql(comanda) + "'", new Pedido());
        if (pedidoCorrente == null) {
            pedidoCorrente = null;
        }
    }

    /**
     * metodo que carrega os itens no pedido atual
     *
     * @param itens List Item
     */
    protected void carregaItensByOrder(List<Item> itens) {
        // Each top-level item is resolved to a Produto and becomes one Pedido_item, with its
        // sub-items folded in below.
        for (Item item : itens) {
            System.out.println(item.getName());
            try {
                // A product matches when either its descricao equals the item name or its
                // referencia equals the external code.
                Produto produto = produtoService.getByIDCustomQuery("Select * from produto p where "
                        + "p.descricao = '" + escapeSql(item.getName()) + "' or p.referencia = '" + escapeSql(item.getExternalCode()) + "'", new Produto());
                if (produto != null) {
                    Pedido_item pedidoItem = getPedidoItemByItem(item, produto);
                    // Sub-items produce two outputs: a list serialized into sabores_pizza, and a
                    // text built in recadoMontado that becomes the item message.
                    if (item.getSubItems() != null) {
                        List lista = new ArrayList<>();
                        StringBuilder recadoMontado = new StringBuilder();
                        BigDecimal totalItensMOntagem = BigDecimal.ZERO;
                        for (Item subItem : item.getSubItems()) {
                            System.out.println("BUSCANDO SUB ITEM: " + subItem.getName() + " EXTERNAL CODE: " + subItem.getExternalCode());
                            Produto produtoAdicionado = produtoService.getByIDCustomQuery("Select * from produto p where "
                                    + "p.descricao = '" + escapeSql(subItem.getName()) + "' or p.referencia = '" + escapeSql(subItem.getExternalCode()) + "'", new Produto());

                            // The branch depends on the parent product's evento. Under a Pizza
                            // parent, a sub-item that is itself a product becomes its own order
                            // line. A sub-item that is not a product is treated as a flavour.
                            if (produto.getEvento().equalsIgnoreCase("Pizza")) {
                                if (produtoAdicionado != null) {
                                    Pedido_item itemAdicional = getPedidoItemByItem(subItem, produtoAdicionado);
                                    pedidoCorrente.getPedidoItemList().add(itemAdicional);
                                    // For quantity 2 and name Borda this appends "|| 2x Borda"
                                    // plus a newline.
                                    recadoMontado.append("|| " + Integer.parseInt(subItem.getQuantity().toString()) + "x " + subItem.getName()).append("\n");
                                } else {
                                    // Falls back to a Sabor_pizza lookup by external code, then by
                                    // name; if neither matches, only the raw name goes into the
                                    // message.
                                    Sabor_pizza sabor = getSaborByExernalCode(subItem.getExternalCode(), subItem.getName());
                                    if (sabor != null) {
                                        lista.add(sabor);
                                        // Flavours are appended without a newline, so two flavours
                                        // read "|| Calabresa|| Mussarela" on one line.
                                        recadoMontado.append("|| ").append(sabor.getDescricao());
                                    } else {
                                        recadoMontado.append("|| ").append(subItem.getName());
                                    }
                                }
                            } else {
                                // For a non-pizza parent, each sub-item becomes a montage entry
                                // carrying the product id, cost, unit price and a line total. For
                                // example, price 3.00 with quantity 2 gives total 6.00.
                                SaborPizzaMontagem spm = new SaborPizzaMontagem();
                                spm.setId_produto(produtoAdicionado.getId_produto());
                                spm.setQuantidade(new BigDecimal(subItem.getQuantity().floatValue()));
                                spm.setCusto(produtoAdicionado.getCusto_medio());
                                spm.setPreco(new BigDecimal(subItem.getPrice().doubleValue()));
                                spm.setTotal(new BigDecimal(subItem.getPrice().doubleValue()).multiply(spm.getQuantidade()));
                                totalItensMOntagem = totalItensMOntagem.add(spm.getTotal());
                                lista.add(spm);
                                recadoMontado.append("||").append(produtoAdicionado.getDescricao()).append("\n");
                            }

                            // Serialized again after every sub-item, so sabores_pizza always holds
                            // the whole list built so far. It stays unset when the list is empty,
                            // as when all pizza sub-items were products.
                            if (!lista.isEmpty()) {
                                pedidoItem.setSabores_pizza(new Gson().toJson(lista));
                            }
                        }
                        // Observations already copied into mensagem by getPedidoItemByItem follow
                        // the built text, separated by a space.
                        String recado = pedidoItem.getMensagem() == null ? "" : " " + pedidoItem.getMensagem().trim();
                        pedidoItem.setMensagem(recadoMontado.toString() + recado);
                    }
                    // The parent line is added after any sub-item lines, so in a pizza order the
                    // additions come before the pizza they belong to.
                    pedidoCorrente.getPedidoItemList().add(pedidoItem);
                } else {
                    System.out.println("PRODUTO " + item.getName() + " N\u00c3O ENCONTRADO NA BASE DO METRE PARA INTEGRAR");
                    LogUtils.error("PRODUTO " + item.getName() + " N\u00c3O ENCONTRADO NA BASE DO METRE PARA INTEGRAR");
                    // Returns from the method rather than continuing, so items after an unmatched
                    // product are not loaded either.
                    return;
                }
            } catch (Exception e) {
                // An exception stops only the current item; the loop goes on with the next one.
                e.printStackTrace();
            }
        }

    }

    /**
     * Cost falls back from custo_medio to custo to zero, so custo_total is never computed on a
     * null cost.
     */
    protected BigDecimal getCustoByProduto(Produto produto) {
        if (produto.getCusto_medio() != null) {
            return produto.getCusto_medio();
        } else if (produto.getCusto() != null) {
            return produto.getCusto();
        }
        return BigDecimal.ZERO;
    }

    private Pedido_item getPedidoItemByItem(Item item, Produto produto) {
        Pedido_item pedidoItem = new Pedido_item();
        System.out.println("Produto: " + produto);
        pedidoItem.setId_produto(produto.getId_produto());
        // Quantity goes through float into BigDecimal, so a whole quantity such as 2 stays exact.
        pedidoItem.setQuantidade(new BigDecimal(item.getQuantity().floatValue()));
        pedidoItem.setCusto(getCustoByProduto(produto));
        // Total cost is rounded to two places half-up; 3 × 1.335 = 4.005 becomes 4.01.
        pedidoItem.setCusto_total(pedidoItem.getQuantidade().multiply(pedidoItem.getCusto()).setScale(2, RoundingMode.HALF_UP));
        // When the unit price is zero but a total price is present, the total is totalPrice ×
        // quantity and the unit price is taken back from it. For example, price 0, totalPrice 10
        // and quantity 2 give total 20 and preco 10.
        if (item.getPrice().doubleValue() == 0.0 && item.getTotalPrice() > 0.0) {
            pedidoItem.setTotal(new BigDecimal(item.getTotalPrice().doubleValue() * item.getQuantity().floatValue()));
            pedidoItem.setPreco(pedidoItem.getTotal().divide(pedidoItem.getQuantidade()));
        } else {
            // Otherwise the unit price includes the sub-items' price; price 30 with subItemsPrice
            // 5 and quantity 2 gives preco 35 and total 70.
            pedidoItem.setPreco(new BigDecimal(item.getPrice().doubleValue() + item.getSubItemsPrice().doubleValue()));
            pedidoItem.setTotal(pedidoItem.getPreco().multiply(pedidoItem.getQuantidade()));

        }
        // Copies opening date and user from pedidoCorrente, which carregaPedidoByOrder must
        // already have set.
        pedidoItem.setDt_pedido(pedidoCorrente.getDt_abertura());
        pedidoItem.setId_usuario(pedidoCorrente.getId_usuario());
        pedidoItem.setSituacao("Registrado");
        pedidoItem.setProduto(produto.getDescricao());
        pedidoItem.setObservacao(item.getObservations());
        pedidoItem.setQuantidade_cancelada(BigDecimal.ZERO);
        pedidoItem.setQnt_transferida(BigDecimal.ZERO);
        pedidoItem.setEvento(produto.getEvento());
        pedidoItem.setBalanca(Boolean.FALSE);
        pedidoItem.setSistema(Boolean.TRUE);
        pedidoItem.setIncide_taxa_servico(Boolean.FALSE);
        pedidoItem.setTaxa_servico_valor(BigDecimal.ZERO);
        pedidoItem.setBaixado(Boolean.FALSE);
        pedidoItem.setDesconto_unitario(new BigDecimal(item.getDiscount().doubleValue()));
        pedidoItem.setAcrescimo_unitario(new BigDecimal(item.getAddition().doubleValue()));
        pedidoItem.setItem_promocional(Boolean.FALSE);
        pedidoItem.setAlterado(Boolean.FALSE);
        // The message starts as the raw observations; carregaItensByOrder prefixes the sub-item
        // text when there are sub-items.
        pedidoItem.setMensagem(item.getObservations());
        return pedidoItem;
    }

    /**
     * Customer reads and inserts go through the connection from Conexao.getSql2oHomologacao().
     */
    public SqlMap<Cliente> clienteService = new SqlMap<>(new Cliente(), Conexao.getSql2oHomologacao());

    protected void carregaClienteByConsumer(Order order) throws Exception {
        try {
            Customer customer = order.getCustomer();
            String telefone = customer.getPhone();
            // The tax id is formatted first; its length later decides the person type, and an
            // empty result skips the document lookup.
            String cpf = OUtils.formataCNPJeCPF(customer.getTaxPayerIdentificationNumber());
            // Trimming dereferences state, city and neighbourhood, so a missing one throws and is
            // rethrown as a wrapped Exception.
            String nomeEstado = order.getDeliveryAddress().getState().trim();
            String nomeCidade = order.getDeliveryAddress().getCity().trim();
            String nomeBairro = order.getDeliveryAddress().getNeighborhood().trim();

            Cliente cliente = null;
            if (!cpf.isEmpty()) {
                cliente = clienteService.getByIDCustomQuery("Select * from cliente c where c.cgcpf ='" + escapeSql(cpf) + "'", new Cliente());
            }
            // Without a match on document, the customer is looked up by the platform's customer id
            // stored in codigo_custom.
            if (cliente == null || cliente.getId_cliente() == null) {
                cliente = clienteService.getByIDCustomQuery("Select * from cliente c where c.codigo_custom ='" + escapeSql(order.getCustomer().getId()) + "'", new Cliente());
            }

            // An existing customer is only linked by id; its stored data is not updated from the
            // order.
            if (cliente != null && cliente.getId_cliente() != null) {
                pedidoCorrente.setId_cliente(cliente.getId_cliente());
            } else {
                // criando as variaveis

                cliente = new Cliente();
                cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
                /**
                 * LOCALIZANDO O ID DO BAIRRO ATAVES DO SEU NOME
                 */
                Bairro bairro = bairroService.getByIDCustomQuery("select * from bairro b where b.nome = '" + escapeSql(nomeBairro) + "'", new Bairro());
                Cidade cidade = cidadeService.getByIDCustomQuery("select * from cidade b where b.nome = '" + escapeSql(nomeCidade) + "'", new Cidade());
                if (cidade == null) {
                    cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                } else
                    cliente.setId_cidade(cidade.getId_cidade());
                if (bairro == null) {
                    cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
                }
                else
                    cliente.setId_bairro(bairro.getId_bairro());

                cliente.setCodigo_custom(order.getCustomer().getId());
                cliente.setNome(customer.getName().trim().toUpperCase());
                // A formatted CNPJ such as 12.345.678/0001-90 has 18 characters and gives J; any
                // other length, such as a 14-character formatted CPF, gives F.
                cliente.setTipo_pessoa(cpf.length() == 18 ? "J" : "F");
                cliente.setCgcpf(cpf);
                cliente.setTipo_logradouro("");
                cliente.setLogradouro(OUtils.formatStringUTF8(order.getDeliveryAddress().getStreetName()).toUpperCase());
                cliente.setNumero(order.getDeliveryAddress().getStreetNumber());
                cliente.setComplemento(OUtils.formatStringUTF8(order.getDeliveryAddress().getComplement()));
                cliente.setCep(OUtils.formataCEP(order.getDeliveryAddress().getPostalCode()));
                cliente.setTipo_contribuinte("9"); //    1 - Contribuninte ICMS     2 - Contribuinte Isento    9 - N\u00e3o contribuinte
                cliente.setReferencia(OUtils.formatStringUTF8(order.getDeliveryAddress().getReference()));
                // On a failed insert the method logs and returns without setting id_cliente or the
                // phone on the order.
                Cliente clienteCadastrado = clienteService.insert(cliente);
                if (clienteCadastrado == null) {
                    LogUtils.error("O Sistema n\u00e3o conseguiu fazer a inser\u00e7\u00e3o do cliente mydata " + new Gson().toJson(clienteCadastrado));
                    return;
                }
                // When the company's dados_seguros flag is set, the same customer is inserted a
                // second time. If the new row got a different id, it is updated to the first row's
                // id so both share it.
                if (SessaoController.empresaLogada.getDados_seguros()) {
                    Cliente c3 = clienteService.insert(cliente);
                    if (c3 != null) {
                        if (!Objects.equals(c3.getId_cliente(), clienteCadastrado.getId_cliente())) {
                            clienteService.CustomMerge("update cliente set id_cliente = " + clienteCadastrado.getId_cliente() + " where id_cliente = " + c3.getId_cliente());
                            c3.setId_cliente(clienteCadastrado.getId_cliente());
                        }
                    } else {
                        LogUtils.error("O Sistema n\u00e3o conseguiu fazer a inser\u00e7\u00e3o do cliente chef " + new Gson().toJson(c3));
                    }
                }
                pedidoCorrente.setId_cliente(clienteCadastrado.getId_cliente());
            }
            // The phone is set for both found and newly inserted customers.
            pedidoCorrente.setNumero_telefone(telefone);
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping keeps the cause, and carregaPedidoByOrder turns it into a null result.
            throw new Exception(e);
        }
    }

    /**
     * metodo que carrega a Forma de Pagamento do pedido de acordo com seus pagamentos.
     *
     * @param order Order
     * @throws Exception
     */
    protected void carregaFormaPagamentoByOrder(Order order) throws Exception {
        try {
            // Stays as this platform label when every payment is prepaid.
            String formaPagamento = "Ifood";
            // Each payment overwrites the payment method and observation, so the last one wins. A
            // prepaid payment followed by a card payment gives Cartão with the card-machine note.
            for (Payment payment : order.getPayments()) {
                if (!payment.getPrepaid()) {
                    // Payment codes starting with DIN are treated as cash.
                    if (payment.getCode().startsWith("DIN")) {
                        formaPagamento = "Dinheiro";
                        // Change is needed only when changeFor exceeds the amount; a value of 42
                        // with change for 50 gives levar_troco true and change of 8.
                        pedidoCorrente.setLevar_troco(payment.getChangeFor() != null && payment.getChangeFor().doubleValue() > payment.getValue().doubleValue());
                        if (pedidoCorrente.getLevar_troco()) {
                            BigDecimal trocoPara = new BigDecimal(payment.getChangeFor().floatValue());
                            BigDecimal valorPagamento = new BigDecimal(payment.getValue().floatValue());
                            BigDecimal valorTroco = trocoPara.subtract(valorPagamento);
                            if (trocoPara.doubleValue() > 0) {
                                pedidoCorrente.setTroco_para(trocoPara);
                                pedidoCorrente.setObservacao("Troco para " + OUtils.formataParaMoeda(trocoPara) + " e o troco \u00e9 " + OUtils.formataParaMoeda(valorTroco));
                            }
                        }
                    } else {
                        formaPagamento = "Cart\u00e3o";
                        pedidoCorrente.setObservacao("Levar maquina de Cart\u00e3o de Cr\u00e9dito!");
                    }
                } else {
                    // A prepaid payment changes only the observation, leaving the method from
                    // earlier payments or the default.
                    pedidoCorrente.setObservacao("Pago pelo Ifood!");
                }
            }
            pedidoCorrente.setForma_pagamento(formaPagamento);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Each benefit's value is added to desconto and subtracted from the total; a 50.00 order with
     * a 10.00 benefit ends with desconto 10.00 and total 40.00.
     */
    private void carregaDescontosNoPedido(Order order) {
        if (order.getBenefits() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Benefit benefit : order.getBenefits()) {
            pedidoCorrente.setDesconto(pedidoCorrente.getDesconto().add(BigDecimal.valueOf(benefit.getValue().doubleValue())));
            pedidoCorrente.setTotal_pedido(pedidoCorrente.getTotal_pedido().subtract(BigDecimal.valueOf(benefit.getValue().doubleValue())));
            // The platform's and the restaurant's sponsored shares each get their own line. The
            // target CART or DELIVERY_FEE picks the wording, and any other target is described as
            // the order's items.
            if (benefit.getSponsorshipValues().getIFOOD() > 0) {
                sb.append("\n").append("Desconto concedido pelo IFOOD ");
                sb.append(benefit.getTarget().equalsIgnoreCase("CART") ? "no Carrinho " : benefit.getTarget().equalsIgnoreCase("DELIVERY_FEE") ? "na Taxa de Entrega " : "nos Itens do Pedido ");
                sb.append("com  valor:").append(OUtils.formataParaMoeda(benefit.getSponsorshipValues().getIFOOD()));
            }
            if (benefit.getSponsorshipValues().getMERCHANT() > 0) {
                sb.append("\n").append("Desconto concedido pelo RESTAURANTE ");
                sb.append(benefit.getTarget().equalsIgnoreCase("CART") ? "no Carrinho " : benefit.getTarget().equalsIgnoreCase("DELIVERY_FEE") ? "na Taxa de Entrega " : "nos Itens do Pedido ");
                sb.append("com  valor:").append(OUtils.formataParaMoeda(benefit.getSponsorshipValues().getMERCHANT()));
            }
        }
        System.out.println("Benefits: " + sb.toString());
        // observacao starts as an empty string in carregaPedidoByOrder, so the benefit lines are
        // appended to it, or to the payment note.
        pedidoCorrente.setObservacao(pedidoCorrente.getObservacao() + sb.toString());
    }

    /**
     * Pesquisa o SAbor da Pizza Atraves do ExternalCode OU Nome caso n\u00e3o
     * encontre nenhum resultado.
     *
     * @param externalCode String C\u00f3digo externo do produto
     * @param name String Nome do Sabor
     * @return Sabor_pizza
     */
    private Sabor_pizza getSaborByExernalCode(String externalCode, String name) {
        // Trimming requires a non-null external code; a code of digits, with an optional minus
        // sign, is used directly as id_sabor_pizza.
        String codigo = externalCode.trim();
        Sabor_pizza sabor = null;
        if (codigo.matches("-?\\d+")) {
            sabor = Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where id_sabor_pizza = " + codigo, new Sabor_pizza());
        }
        // Falls back to an exact description match when the code is not numeric or no flavour has
        // that id.
        if (sabor == null) {
            sabor = Sabor_pizzaService.getByIDCustomQuery("Select * from sabor_pizza where descricao = '" + escapeSql(name) + "'", new Sabor_pizza());
        }
        return sabor;
    }
}
