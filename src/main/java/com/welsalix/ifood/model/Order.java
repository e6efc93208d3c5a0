/*
 * Turns one iFood order, read into this object and its nested classes, into a saved delivery
 * Pedido with its Pedido_item rows. convert() first checks that the order id is not already in
 * pedido, then resolves or creates the Cliente, and hands over to tratarDadosDelivery, which fills
 * the Pedido, inserts it and then saves each item through tratarItens and converterItem. The steps
 * share the static state in SessaoController: the DAO services, the logged company and its
 * parameters. Failures while saving are shown on the JavaFX thread, and the half-saved order is
 * deleted so that no Pedido is left without its items.
 */
package com.welsalix.ifood.model;

import com.welsalix.exceptions.PedidoIntegradoException;
import com.welsalix.exceptions.ProdutoNaoEncontradoException;
import com.rallato.services.IntegracoesServices;
import com.rallato.services.NotifyExceptions;
import com.obdanix.ECF.model.Bairro;
import com.obdanix.ECF.model.Cidade;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Empresa;
import com.obdanix.ECF.model.Encargo;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.controller.SessaoController;
import com.obdanix.dao.PedidoDao;
import com.obdanix.paf.util.Mensagem;
import com.obdanix.paf.util.MetreMessage;
import com.obdanix.paf.util.OUtils;
import com.vdurmont.emoji.EmojiParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;

/**
 * An iFood order as GET /order/v1.0/orders/{id} returns it. convert() saves it as a delivery
 * Pedido with its Pedido_item rows, creating the Cliente (and Bairro) when they are new.
 */
public class Order {

    /**
     * iFood order id; stored as pedido.orderid and used by convert to spot an order that was
     * already integrated.
     */
    private String id;
    /**
     * Short number shown to the customer; it becomes numero_comanda when present, otherwise the
     * full id is used.
     */
    private String displayId;
    /**
     * DELIVERY is the only value that fills the delivery address and fee; INDOOR reads the table
     * number, and any other value, including null, counts as a pickup.
     */
    private String orderType;
    /**
     * SCHEDULED makes the order keep the start of its schedule window as dt_agendamento.
     */
    private String orderTiming;
    private String createdAt;
    /**
     * Customer's note for the whole order, added to the Pedido observation after any change note.
     */
    private String extraInfo;
    private Merchant merchant;
    private Customer customer;
    private List<Item> items;
    private List<Benefit> benefits;
    /**
     * Each entry becomes one Encargo in montarEncargos.
     */
    private List<AdditionalFee> additionalFees;
    /**
     * Order totals; a null block leaves every total, discount, surcharge and fee at zero.
     */
    private Total total;
    private Payments payments;
    private Delivery delivery;
    private Schedule schedule;
    private Indoor indoor;

    /**
     * Rejects an order whose id is already in pedido, resolves the customer (customer id 1 when
     * that fails) and saves the order. Returns null when the order or one of its items could not
     * be saved; a product missing from the register throws, with nothing left saved.
     */
    public Pedido convert() throws PedidoIntegradoException, ProdutoNaoEncontradoException {
        // The query returns a Pedido when any row has this orderid; a non-null result means the
        // order was already integrated.
        Boolean pedidoJaExiste = SessaoController.defaultDao.pedidoService.SelectWithParameters("select id_pedido from pedido where orderid = :orderid limit 1", new Pedido(), Collections.singletonMap("orderid", id)) != null;
        if (pedidoJaExiste) {
            // The message carries the current time so repeated attempts can be told apart.
            throw new PedidoIntegradoException("O pedido " + id + " já foi integrado no sistema! Tentativa de integração às " + OUtils.formataDataTime(new Date()));
        }

        Pedido pedido = new Pedido();
        try {
            // tratarCliente already falls back to customer 1 by itself; this catch also covers a
            // null result, whose getId_cliente call would throw here.
            pedido.setId_cliente(tratarCliente().getId_cliente());
        } catch (Exception e) {
            pedido.setId_cliente(1);
        }
        // Returns null or the saved Pedido; a ProdutoNaoEncontradoException from the items passes
        // through to the caller.
        return tratarDadosDelivery(pedido);
    }

    private Pedido tratarDadosDelivery(Pedido pedido) throws ProdutoNaoEncontradoException {
        // TAKEOUT, DINE_IN and INDOOR are all taken at the store.
        boolean retirada = !"DELIVERY".equalsIgnoreCase(orderType);

        // payments.prepaid is the part already paid in the app.
        BigDecimal prepago = payments != null ? valor(payments.prepaid) : BigDecimal.ZERO;
        // Any prepaid amount above zero marks the order as paid before, e.g. prepaid 35.00 gives
        // true and prepaid 0 or missing gives false.
        pedido.setPago_antes(prepago.compareTo(BigDecimal.ZERO) > 0);
        // Online payment mirrors pago_antes, and the amount is stored even when it is zero.
        pedido.setPago_online(pedido.getPago_antes());
        pedido.setValor_pago_online(prepago);

        // Sequential numbering is applied only when the logged company's parameter asks for it,
        // before any other field is set.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            IntegracoesServices.setarNumeroPedidoSequencial(pedido);
        }

        pedido.setOrderid(id);
        pedido.setOrdertype(orderType);
        pedido.setOrdertiming(orderTiming);
        pedido.setDisplayid(displayId);
        // An empty or null displayId falls back to the full order id.
        pedido.setNumero_comanda(displayId != null && !displayId.isEmpty() ? displayId : id);
        pedido.setId_empresa(1);
        // deliveredBy is IFOOD when the app's courier takes the order, MERCHANT otherwise.
        pedido.setDeliveredby(delivery != null && delivery.deliveredBy != null ? delivery.deliveredBy : "MERCHANT");
        // Delivery orders hang on the mesa whose number is 999999999.
        pedido.setId_mesa(SessaoController.defaultDao.mesaService.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '999999999'"));
        // Every integrated order starts waiting to be accepted.
        pedido.setSitucao("Aguardando Aceite");
        pedido.setNumero_pessoas(1);
        pedido.setId_usuario(1);
        // createdAt is parsed and read as UTC by data().
        pedido.setDt_abertura(data(createdAt));
        if (delivery != null && delivery.deliveryDateTime != null && !delivery.deliveryDateTime.isEmpty()) {
            pedido.setDt_estimativa_entrega(data(delivery.deliveryDateTime));
        }
        if (delivery != null && delivery.pickupCode != null && !delivery.pickupCode.isEmpty()) {
            pedido.setCodigo_retirada(delivery.pickupCode);
        }
        // A scheduled order keeps the start of its window and waits for the store to confirm it.
        if ("SCHEDULED".equalsIgnoreCase(orderTiming) && schedule != null && schedule.deliveryDateTimeStart != null) {
            pedido.setDt_agendamento(data(schedule.deliveryDateTimeStart));
            // The schedule still has to be confirmed by the store, so the flag starts false.
            pedido.setConfirmou_agendamento(false);
        }
        pedido.setTipo_pedido("D");
        pedido.setOrigem("IFOOD");
        pedido.setRetirada(retirada);

        // orderAmount is what the customer pays: items + delivery fee + additional fees - benefits.
        pedido.setTotal_pedido(total != null ? valor(total.orderAmount) : BigDecimal.ZERO);
        // total.benefits is the whole discount, whoever pays it; the app's part goes separately
        // into desconto_ifood below.
        pedido.setDesconto(total != null ? valor(total.benefits) : BigDecimal.ZERO);
        pedido.setAcrescimo(total != null ? valor(total.additionalFees) : BigDecimal.ZERO);
        // A pickup order never carries a delivery fee, even when total.deliveryFee holds a value.
        pedido.setTaxa_entrega(retirada || total == null ? BigDecimal.ZERO : valor(total.deliveryFee));
        pedido.setValor_recebido(BigDecimal.ZERO);
        pedido.setTaxa_servico(BigDecimal.ZERO);
        pedido.setCouvert(BigDecimal.ZERO);

        // The encargos are built before the discount split because desconto_ifood is summed from
        // them.
        List<Encargo> encargos = montarEncargos();
        pedido.setEncargos(encargos);

        if (benefits != null && !benefits.isEmpty()) {
            // The part of the discount the app pays, e.g. a 10.00 benefit split IFOOD 6.00 and
            // MERCHANT 4.00 gives desconto_ifood 6.00 and origin "IFOOD: 6.00, MERCHANT: 4.00".
            pedido.setDesconto_ifood(encargos.stream()
                    .filter(e -> e.isDesconto() && "MARKETPLACE".equalsIgnoreCase(e.getPagoPor()))
                    .map(Encargo::getValor)
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add));
            // Sponsors are listed in the order of the benefits and their sponsorship values; a
            // sponsor with no value shows 0.
            pedido.setDesconto_app_origem(benefits.stream()
                    .filter(b -> b.sponsorshipValues != null)
                    .flatMap(b -> b.sponsorshipValues.stream())
                    .map(s -> s.name + ": " + valor(s.value))
                    .collect(Collectors.joining(", ")));
        }

        // The address is copied only for a DELIVERY order that has one; pickup orders keep no
        // address.
        if (!retirada && delivery != null && delivery.deliveryAddress != null) {
            DeliveryAddress end = delivery.deliveryAddress;
            pedido.setLogradouro_entrega(end.streetName);
            pedido.setNumero_entrega(end.streetNumber);
            pedido.setBairro_entrega(end.neighborhood);
            pedido.setCidade_entrega(end.city);
            pedido.setUf_entrega(end.state);
            pedido.setCep_entrega(end.postalCode);
            // Complement and reference are cut by cortar to at most 198 characters when longer
            // than 200.
            pedido.setComplemento_entrega(cortar(end.complement));
            pedido.setPonto_referencia(cortar(end.reference));
            if (end.coordinates != null) {
                // String.valueOf turns a null coordinate into the text "null".
                pedido.setLatitude_entrega(String.valueOf(end.coordinates.latitude));
                pedido.setLongitude_entrega(String.valueOf(end.coordinates.longitude));
            }
        } else if ("INDOOR".equalsIgnoreCase(orderType) && indoor != null) {
            try {
                // A table label that is not a whole number, e.g. "A3", or a null one ends in table
                // 0.
                pedido.setNumero_mesa(Integer.valueOf(indoor.table));
            } catch (Exception e) {
                pedido.setNumero_mesa(0);
            }
        }

        if (customer != null) {
            // Emojis are stripped from the name so it can be stored as plain text.
            pedido.setNome(limpar(customer.name));
            if (customer.documentNumber != null && !customer.documentNumber.isEmpty()) {
                // An empty document is not written, leaving cpfcnpj unset.
                pedido.setCpfcnpj(customer.documentNumber);
            }
            if (customer.phone != null) {
                // Only the phone number is kept.
                pedido.setNumero_telefone(customer.phone.number);
            }
        }

        if (payments != null && payments.methods != null) {
            // Only the first cash payment asking for change is used, e.g. change for 100.00 on a
            // 72.50 order gives 27.50 to take.
            PaymentMethod dinheiro = payments.methods.stream()
                    .filter(p -> "CASH".equalsIgnoreCase(p.method) && p.cash != null && p.cash.changeFor != null && p.cash.changeFor.doubleValue() > 0)
                    .findFirst()
                    .orElse(null);
            if (dinheiro != null) {
                // The troco fields are set only when such a cash payment exists; other orders keep
                // their defaults.
                pedido.setLevar_troco(true);
                pedido.setTroco_para(dinheiro.cash.changeFor);
                // valor_troco is the change to take: changeFor minus total_pedido.
                pedido.setValor_troco(pedido.getTroco_para().subtract(pedido.getTotal_pedido()));
                // The change note is written first, so extraInfo is later appended below it.
                pedido.setObservacao("Troco para: " + OUtils.formataParaMoeda(pedido.getTroco_para()) + "\nTroco de retorno: " + OUtils.formataParaMoeda(pedido.getValor_troco()));
            }
            // Every method is listed, e.g. cash plus a credit card of brand X gives "Dinheiro,
            // Cartão de Crédito - X".
            pedido.setForma_pagamento(payments.methods.stream().map(this::tratarForma).collect(Collectors.joining(", ")));
        }

        if (extraInfo != null && !extraInfo.isEmpty()) {
            // With a change note the customer's text goes on a new line below it; otherwise it
            // becomes the whole observation.
            pedido.setObservacao(pedido.getObservacao() != null && !pedido.getObservacao().isEmpty() ? pedido.getObservacao() + "\n" + limpar(extraInfo) : limpar(extraInfo));
        }

        if (merchant != null) {
            // The store id goes into both id_mch and merchantid.
            pedido.setId_mch(merchant.getId());
            pedido.setMerchantid(merchant.getId());
        }

        Pedido pedidoInserido;
        try {
            // The Pedido must be inserted first because the items need its generated id_pedido.
            pedidoInserido = SessaoController.defaultDao.pedidoService.insertThrows(pedido);
            // Recorded as the last delivery order launched only after a successful insert.
            IntegracoesServices.atualizarUltimoPedidoDeliveryLancado(pedidoInserido);
        } catch (Exception e) {
            // The error is shown through Platform.runLater because this code may run off the
            // JavaFX application thread.
            Platform.runLater(() -> {
                Mensagem.mensagemException(e);
                NotifyExceptions.errorNotify(e, "Integração Ifood");
            });
            return null;
        }

        // An item that could not be saved takes the order away with it.
        if (tratarItens(pedidoInserido) != null) {
            // An order with no items, or with only null or unnamed items, still counts as saved.
            return pedidoInserido;
        }
        // Deletes the saved Pedido; item rows saved before the failing one are not removed here.
        SessaoController.defaultDao.pedidoService.delete(pedidoInserido);
        return null;
    }

    /**
     * One encargo per additional fee (with who bears it) and one DISCOUNT_&lt;target&gt; per
     * sponsor of each benefit; the app (IFOOD) is recorded as MARKETPLACE.
     */
    private List<Encargo> montarEncargos() {
        // Fees come first, then benefit discounts, each in the order the order lists them.
        List<Encargo> encargos = new ArrayList<>();
        if (additionalFees != null) {
            for (AdditionalFee f : additionalFees) {
                // Only the first liability is used as the payer; a fee with none has a null payer.
                String pagoPor = f.liabilities != null && !f.liabilities.isEmpty() ? pagador(f.liabilities.get(0).name) : null;
                // A null fee value is stored as zero.
                encargos.add(new Encargo(f.type, pagoPor, valor(f.value)));
            }
        }
        if (benefits != null) {
            for (Benefit b : benefits) {
                // A benefit without sponsorship values adds nothing.
                if (b.sponsorshipValues == null) {
                    continue;
                }
                // A benefit without a target is recorded as DISCOUNT_CART; e.g. target ITEM with
                // two sponsors adds two DISCOUNT_ITEM encargos, one per sponsor.
                String tipo = "DISCOUNT_" + (b.target != null ? b.target : "CART");
                for (SponsorshipValue s : b.sponsorshipValues) {
                    encargos.add(new Encargo(tipo, pagador(s.name), valor(s.value)));
                }
            }
        }
        return encargos;
    }

    private static String pagador(String nome) {
        // The match ignores case, so "ifood" also becomes MARKETPLACE; any other name, null
        // included, passes unchanged.
        return "IFOOD".equalsIgnoreCase(nome) ? "MARKETPLACE" : nome;
    }

    /**
     * Label of a payment method as stored in forma_pagamento; unknown methods pass unchanged.
     */
    private String tratarForma(PaymentMethod m) {
        // A payment without a method cannot be labelled and shows "Desconhecido".
        if (m.method == null) return "Desconhecido";
        // The card brand is only appended to the card and voucher labels below.
        String bandeira = m.card != null && m.card.brand != null ? " - " + m.card.brand : "";
        // Upper-casing first lets "credit" and "CREDIT" get the same label.
        switch (m.method.toUpperCase()) {
            case "CASH":           return "Dinheiro";
            case "CREDIT":         return "Cartão de Crédito" + bandeira;
            case "DEBIT":          return "Cartão de Débito" + bandeira;
            case "MEAL_VOUCHER":   return "Vale Refeição" + bandeira;
            case "FOOD_VOUCHER":   return "Vale Alimentação" + bandeira;
            case "DIGITAL_WALLET": return "Carteira Digital";
            case "PIX":            return "Pix";
            // An unknown method keeps its original spelling.
            default:               return m.method;
        }
    }

    /**
     * Finds the customer by iFood customer id (id_ifood_app), then by CPF/CNPJ; otherwise saves a
     * new one with the delivery address. Any failure gives customer 1.
     */
    private Cliente tratarCliente() {
        try {
            // Without a customer block both keys stay null, so no lookup runs and a new customer
            // is created.
            String customerId = customer != null ? customer.id : null;
            String documento = customer != null ? customer.documentNumber : null;

            Cliente cliente = null;
            // The iFood customer id is tried first because it is the most specific key.
            if (customerId != null) {
                cliente = SessaoController.defaultDao.clienteService.SelectWithParameters("select * from cliente c where c.id_ifood_app = :id", new Cliente(), Collections.singletonMap("id", customerId));
            }
            // The document lookup runs only when the id search found nothing.
            if ((cliente == null || cliente.getId_cliente() == null) && documento != null && !documento.isEmpty()) {
                // The document is formatted the same way it is stored in cgcpf so the comparison
                // can match.
                cliente = SessaoController.defaultDao.clienteService.SelectWithParameters("select * from cliente c where c.cgcpf = :cgcpf", new Cliente(), Collections.singletonMap("cgcpf", OUtils.formataCNPJeCPF(documento)));
            }
            if (cliente != null && cliente.getId_cliente() != null) {
                return cliente;
            }

            // A missing logged company is loaded as company 1 into the shared SessaoController
            // field, so later code sees it too.
            if (SessaoController.empresaLogada == null || SessaoController.empresaLogada.getId_empresa() == null) {
                SessaoController.empresaLogada = SessaoController.defaultDao.empresaService.getByID(1, new Empresa());
            }

            cliente = new Cliente();
            cliente.setNome(customer != null && customer.name != null ? limpar(customer.name) : "Cliente Ifood");
            cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
            cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
            // Only a raw 14-character document is taken as a company (J); any other length, or no
            // document, gives a person (F).
            cliente.setTipo_pessoa(documento != null && documento.length() == 14 ? "J" : "F");
            if (documento != null && !documento.isEmpty()) {
                cliente.setCgcpf(OUtils.formataCNPJeCPF(documento));
            }
            cliente.setCartao(false);
            cliente.setInativo(false);
            cliente.setBloqueado(false);
            cliente.setLimite_credito(BigDecimal.ZERO);
            cliente.setCredito(BigDecimal.ZERO);
            cliente.setDt_cadastro(new Date());
            // Storing the iFood id lets the next order from this customer be found by the first
            // lookup.
            cliente.setId_ifood_app(customerId);

            if ("DELIVERY".equalsIgnoreCase(orderType) && delivery != null && delivery.deliveryAddress != null) {
                DeliveryAddress end = delivery.deliveryAddress;
                // The city is matched by exact name; without a match the logged company's city is
                // used.
                Cidade cidade = SessaoController.defaultDao.cidadeService.SelectWithParameters("select * from cidade c where c.nome = :nome", new Cidade(), Collections.singletonMap("nome", end.city));
                cliente.setId_cidade(cidade != null && cidade.getId_cidade() != null ? cidade.getId_cidade() : SessaoController.empresaLogada.getId_cidade());
                Bairro bairro = SessaoController.defaultDao.bairroService.SelectWithParameters("select * from bairro b where b.nome = :nome", new Bairro(), Collections.singletonMap("nome", end.neighborhood));
                if (bairro == null || bairro.getId_bairro() == null) {
                    // A neighbourhood not yet registered is created under the customer's city.
                    bairro = SessaoController.defaultDao.bairroDao.insert(end.neighborhood, cliente.getId_cidade());
                }
                cliente.setId_bairro(bairro.getId_bairro());
                cliente.setCep(end.postalCode);
                cliente.setLogradouro(end.streetName);
                cliente.setNumero(end.streetNumber);
                cliente.setComplemento(end.complement);
                cliente.setReferencia(end.reference);
            } else {
                // Orders without a delivery address take the company's own city and neighbourhood.
                cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
            }
            // Returns the saved customer, whose id convert stores on the Pedido.
            return PedidoDao.salvar(cliente);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, including an insert error, gives customer 1.
            return SessaoController.defaultDao.clienteService.getByID(1, new Cliente());
        }
    }

    /**
     * Returns null as soon as one item fails to save; an empty list when there are no items.
     */
    private List<Pedido_item> tratarItens(Pedido pedido) throws ProdutoNaoEncontradoException {
        // The list is only needed to tell success (non-null) from failure (null).
        List<Pedido_item> saida = new ArrayList<>();
        if (items == null) {
            return saida;
        }
        for (Item item : items) {
            // Null items and items without a name are skipped without failing the order.
            if (item == null || item.name == null) continue;
            Pedido_item pi = converterItem(item, pedido);
            if (pi == null) {
                // The alert names the item that failed; items saved before it stay in the
                // database.
                Platform.runLater(() -> MetreMessage.dialogAlert("Não conseguimos inserir o produto " + item.name + " na integração do Ifood!"));
                return null;
            }
            saida.add(pi);
        }
        return saida;
    }

    /**
     * Finds the product by externalCode (produto.referencia) or name. On a pizza, options whose
     * externalCode starts with S are flavours (S12 is flavour 12); other options are add-ons kept
     * as assembly items when they are registered products. Each option is also written in the
     * item's message, followed by the customer's observation.
     */
    private Pedido_item converterItem(Item item, Pedido pedido) throws ProdutoNaoEncontradoException {
        // Apostrophes are replaced by spaces before the name is used for the lookup and the
        // observation.
        String nome = item.name.replace("'", " ");
        Produto produto = buscarProduto(item.externalCode, nome);

        if (produto == null || produto.getId_produto() == null) {
            // All item rows of the order and the order itself are deleted before throwing, so
            // convert's caller gets nothing half-saved.
            SessaoController.defaultDao.pedidoItemService.CustomMerge("delete from pedido_item where id_pedido = " + pedido.getId_pedido());
            SessaoController.defaultDao.pedidoService.delete(pedido);
            Platform.runLater(() -> Mensagem.WindowErrorIntegration(nome, "Item não encontrado no Metre!\nNão irá receber o pedido Ifood!\nCadastre o item ou corrija o código!", ""));
            throw new ProdutoNaoEncontradoException("O produto " + nome + " não foi encontrado no banco do sistema Metre!\nVerificar os cadastros no METRE e Ifood!", item);
        }

        // A missing quantity counts as 1.
        BigDecimal quantidade = item.quantity == null ? BigDecimal.ONE : item.quantity;
        // totalPrice already holds the options, so the unit price carries them too, e.g. 2 x
        // (30.00 + 5.00) gives total 70.00 and price 35.00.
        BigDecimal totalItem = valor(item.totalPrice);

        Pedido_item pi = new Pedido_item();
        pi.setId_pedido(pedido.getId_pedido());
        pi.setId_produto(produto.getId_produto());
        pi.setQuantidade(quantidade);
        pi.setQuantidade_cancelada(BigDecimal.ZERO);
        pi.setQnt_transferida(BigDecimal.ZERO);
        // Cost prefers the product's average cost, then its plain cost, then zero.
        pi.setCusto(produto.getCusto_medio() != null ? produto.getCusto_medio() : produto.getCusto() != null ? produto.getCusto() : BigDecimal.ZERO);
        pi.setTotal(totalItem);
        // A quantity of zero leaves preco unset instead of dividing by zero.
        if (quantidade.compareTo(BigDecimal.ZERO) != 0) {
            pi.setPreco(totalItem.divide(quantidade, 2, RoundingMode.HALF_UP));
        }
        pi.setDt_pedido(pedido.getDt_abertura());
        pi.setId_usuario(1);
        pi.setSituacao("Registrado");
        pi.setProduto(produto.getDescricao());
        pi.setEvento(produto.getEvento());
        pi.setBalanca(produto.getBalanca());
        pi.setIncide_taxa_servico(false);
        pi.setTaxa_servico_valor(BigDecimal.ZERO);
        // Recorded as the machine IP, " = ", then the computer name.
        pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
        pi.setDesconto_unitario(BigDecimal.ZERO);
        pi.setAcrescimo_unitario(BigDecimal.ZERO);
        pi.setItem_promocional(false);

        StringBuilder recado = new StringBuilder();
        if (item.options != null && !item.options.isEmpty()) {
            // Flavours are told apart from add-ons only when the product's evento is Pizza, in any
            // case.
            boolean pizza = "Pizza".equalsIgnoreCase(produto.getEvento());
            List<Sabor_pizza> sabores = new ArrayList<>();
            List<Pedido_item> montagem = new ArrayList<>();
            for (Option o : item.options) {
                // A missing option quantity counts as 1.
                BigDecimal qtd = o.quantity == null ? BigDecimal.ONE : o.quantity;
                if (pizza && o.externalCode != null && o.externalCode.toUpperCase().startsWith("S")) {
                    // Every S is removed from the upper-cased code, e.g. "s12" becomes "12"; a
                    // flavour that is not found is still written to the message.
                    Sabor_pizza sabor = getSaborByExternalCode(o.externalCode.toUpperCase().replace("S", ""), o.name);
                    if (sabor != null) {
                        sabores.add(sabor);
                    }
                    recado.append(o.name).append("\n");
                } else {
                    // Any option that is not a flavour is looked up as a product the same way as
                    // the item.
                    Produto adicional = buscarProduto(o.externalCode, o.name);
                    if (adicional != null && adicional.getId_produto() != null) {
                        Pedido_item piA = new Pedido_item();
                        piA.setId_produto(adicional.getId_produto());
                        piA.setQuantidade(qtd);
                        piA.setCusto(adicional.getCusto());
                        piA.setPreco(valor(o.unitPrice));
                        // Add-on total is quantity times unit price, e.g. 2 x 3.50 gives 7.00; a
                        // missing unit price gives 0.
                        piA.setTotal(qtd.multiply(piA.getPreco()));
                        piA.setProduto(adicional.getDescricao());
                        montagem.add(piA);
                    }
                    // The option is written in the message even when it is not a registered
                    // product, e.g. "2 x Bacon".
                    recado.append(qtd).append(" x ").append(o.name).append("\n");
                }
            }
            if (!sabores.isEmpty()) {
                pi.setSabores_pizza(OUtils.gson.toJson(sabores));
            }
            if (!montagem.isEmpty()) {
                // The add-on JSON is appended straight after any flavour JSON in the same
                // sabores_pizza field.
                pi.setSabores_pizza(pi.getSabores_pizza() != null ? pi.getSabores_pizza() + OUtils.gson.toJson(montagem) : OUtils.gson.toJson(montagem));
            }
        }
        // recado is never null here, so the isEmpty check below is always safe.
        pi.setMensagem(limpar(recado.toString().trim()));
        if (item.observations != null && !item.observations.trim().isEmpty()) {
            // The observation goes on its own line after the options, or becomes the whole message
            // when there are none.
            pi.setMensagem(pi.getMensagem().isEmpty() ? limpar(item.observations.trim()) : pi.getMensagem() + "\n" + limpar(item.observations.trim()));
        }
        pi.setObservacao(limpar(nome));

        try {
            // Returns the inserted row; any failure is shown to the user and gives null, which
            // makes tratarItens stop.
            return SessaoController.defaultDao.pedidoItemService.insertThrows(pi);
        } catch (Exception e) {
            Platform.runLater(() -> {
                Mensagem.mensagemException(e);
                NotifyExceptions.errorNotify(e, "Integração Ifood");
            });
            return null;
        }
    }

    private static Produto buscarProduto(String codigo, String nome) {
        Map<String, Object> parametros = new HashMap<>();
        // Null arguments are bound as empty strings so the query always gets both parameters.
        parametros.put("codigo", codigo == null ? "" : codigo);
        parametros.put("nome", nome == null ? "" : nome);
        // Matches the reference code or the exact description; the item fails only when no product
        // matches at all.
        return SessaoController.defaultDao.produtoService.SelectWithParameters(
                "Select * from produto p where p.referencia = :codigo or p.descricao = :nome", new Produto(), parametros);
    }

    /**
     * A numeric code is looked up by sabor_pizza id, then the name by description.
     */
    private static Sabor_pizza getSaborByExternalCode(String codigo, String nome) {
        Sabor_pizza sabor = null;
        // Only a code made of digits, after trimming, is tried as a sabor_pizza id.
        if (codigo.trim().matches("\\d+")) {
            sabor = SessaoController.defaultDao.Sabor_pizzaService.SelectWithParameters("Select * from sabor_pizza where id_sabor_pizza = :id", new Sabor_pizza(), Collections.singletonMap("id", codigo.trim()));
        }
        if (sabor == null) {
            // When the id lookup finds nothing, or the code is not numeric, the option name is
            // matched against the description.
            sabor = SessaoController.defaultDao.Sabor_pizzaService.SelectWithParameters("Select * from sabor_pizza where descricao = :nome", new Sabor_pizza(), Collections.singletonMap("nome", nome));
        }
        return sabor;
    }

    private static Date data(String json) {
        // The parsed local date-time is taken as UTC when turned into a Date.
        return Date.from(OUtils.getLocalDateTimeByJson(json).toInstant(ZoneOffset.UTC));
    }

    private static BigDecimal valor(BigDecimal v) {
        // Lets a missing amount count as zero in every total and sum above.
        return v == null ? BigDecimal.ZERO : v;
    }

    private static String limpar(String s) {
        // Null passes through unchanged.
        return s == null ? null : EmojiParser.removeAllEmojis(s);
    }

    private static String cortar(String s) {
        // Only strings longer than 200 characters are cut, and then to the first 198, e.g. 250
        // characters become 198.
        return s != null && s.length() > 200 ? s.substring(0, 198) : s;
    }

    public String getId() {
        return id;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public Customer getCustomer() {
        return customer;
    }

    public List<Item> getItems() {
        return items;
    }

    public Total getTotal() {
        return total;
    }

    public static class Customer {
        /**
         * iFood customer id, matched against and stored in cliente.id_ifood_app.
         */
        private String id;
        private String name;
        /**
         * CPF or CNPJ; its raw length decides whether a new customer is a person or a company.
         */
        private String documentNumber;
        private Phone phone;

        public String getName() {
            return name;
        }
    }

    public static class Phone {
        private String number;
    }

    public static class Item {
        /**
         * Used to find the product when externalCode does not match, after apostrophes are
         * replaced.
         */
        private String name;
        /**
         * Compared with produto.referencia.
         */
        private String externalCode;
        private BigDecimal quantity;
        /**
         * Price of the whole line, options included; the unit price is derived from it.
         */
        private BigDecimal totalPrice;
        private String observations;
        private List<Option> options;
    }

    public static class Option {
        private String name;
        /**
         * On a pizza, a code starting with S marks a flavour; otherwise it is matched with
         * produto.referencia.
         */
        private String externalCode;
        private BigDecimal quantity;
        private BigDecimal unitPrice;
    }

    public static class Benefit {
        /**
         * Becomes the suffix of the DISCOUNT_ encargo type; null gives CART.
         */
        private String target;
        private List<SponsorshipValue> sponsorshipValues;
    }

    public static class SponsorshipValue {
        /**
         * Who pays this part of the discount; IFOOD is recorded as MARKETPLACE.
         */
        private String name;
        private BigDecimal value;
    }

    public static class AdditionalFee {
        private String type;
        private BigDecimal value;
        /**
         * Only the first entry's name is used as the payer.
         */
        private List<Liability> liabilities;
    }

    public static class Liability {
        private String name;
    }

    public static class Total {
        private BigDecimal deliveryFee;
        private BigDecimal benefits;
        private BigDecimal additionalFees;
        /**
         * Stored as the order total and used to work out the change.
         */
        private BigDecimal orderAmount;

        public BigDecimal getOrderAmount() {
            return orderAmount;
        }
    }

    public static class Payments {
        /**
         * Amount already paid in the app; above zero the order is marked as paid online.
         */
        private BigDecimal prepaid;
        private List<PaymentMethod> methods;
    }

    public static class PaymentMethod {
        private String method;
        private Card card;
        private Cash cash;
    }

    public static class Card {
        private String brand;
    }

    public static class Cash {
        /**
         * Amount the customer will pay with; only a value above zero asks for change.
         */
        private BigDecimal changeFor;
    }

    public static class Delivery {
        /**
         * Copied as deliveredby, MERCHANT when missing.
         */
        private String deliveredBy;
        private String deliveryDateTime;
        private String pickupCode;
        private DeliveryAddress deliveryAddress;
    }

    public static class DeliveryAddress {
        private String streetName;
        private String streetNumber;
        private String neighborhood;
        private String complement;
        private String reference;
        private String postalCode;
        /**
         * Matched by name against the cidade table when a new customer is created.
         */
        private String city;
        private String state;
        private Coordinates coordinates;
    }

    public static class Coordinates {
        private Double latitude;
        private Double longitude;
    }

    public static class Schedule {
        /**
         * Start of the scheduled window, parsed as UTC into dt_agendamento.
         */
        private String deliveryDateTimeStart;
    }

    public static class Indoor {
        /**
         * Kept as text; it becomes numero_mesa only when it is a whole number.
         */
        private String table;
    }
}
