/*
 * Converts one order payload from the delivery marketplace into local Pedido, Cliente and
 * Pedido_item rows and saves them through the DAOs held by SessaoController. convert() first
 * rejects an order whose id is already in the pedido table. It then finds or creates the customer
 * and passes a new Pedido to tratarDadosDelivery, which fills the header, charges, discounts and
 * address, inserts the header and then calls tratarItens. tratarItens runs converterItem on each
 * item; converterItem looks up the product, builds option and pizza-flavour details and inserts
 * the line. Static session state (DAO, logged company, parameters, temporary table, machine IP) is
 * read throughout, and the nested classes only hold the payload's fields.
 */
package com.welsalix.keeta.model;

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

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Normalizer;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;

/**
 * Holds the order payload as plain fields. The only logic is the conversion chain that convert()
 * starts; the getters and setters at the end return and assign fields without transforming them.
 */
public class Order {

    /**
     * The marketplace order identifier. convert() uses it for the duplicate check, and it is
     * stored as pedido.orderid, so a second integration of the same id is rejected.
     */
    private String id;
    /**
     * Compared case-insensitively with DELIVERY, TAKEOUT and INDOOR. Of the three, only the INDOOR
     * result changes the outcome below, where it selects the table-number branch when no SD
     * delivery address applies.
     */
    private String type;
    /**
     * Copied to both displayid and numero_comanda. The address branches in tratarDadosDelivery and
     * tratarCliente also require it to contain "SD" before they use the delivery address.
     */
    private String displayId;
    private String sourceAppId;
    private String salesChannel;
    private String virtualBrand;
    private String category;
    /**
     * Parsed by OUtils.getLocalDateTimeByJson and read as UTC to set dt_abertura. Each item line
     * later copies that value into dt_pedido.
     */
    private String createdAt;
    private String lastEvent;
    private String orderTiming;
    private String preparationStartDateTime;
    /**
     * Its id is written to both id_mch and merchantid on the Pedido.
     */
    private OrderMerchant merchant;
    /**
     * Cleaned in place before conversion. Each non-null entry that has a name then becomes one
     * inserted Pedido_item.
     */
    private List<Item> items;
    /**
     * Each fee becomes one Encargo keyed by its type. The MIN_ORDER_FEE, SERVICE_FEE and TIP types
     * feed acrescimo, and DELIVERY_FEE feeds taxa_entrega.
     */
    private List<OtherFee> otherFees;
    /**
     * Each sponsorship value becomes one DISCOUNT_<target> Encargo. The names and amounts are also
     * joined into desconto_app_origem.
     */
    private List<Discount> discounts;
    /**
     * orderAmount becomes total_pedido (zero when absent), and discount becomes desconto.
     */
    private Total total;
    /**
     * Its methods drive the prepaid flags, the online-paid sum, the change calculation and the
     * forma_pagamento text.
     */
    private Payments payments;
    private Customer customer;
    private Schedule schedule;
    /**
     * Supplies deliveredBy, pickupCode and the address. The address is only used when displayId
     * contains "SD".
     */
    private Delivery delivery;
    private Takeout takeout;
    /**
     * Supplies the table number, read only when type is INDOOR and the address branch did not
     * apply.
     */
    private Indoor indoor;
    private Boolean sendPreparing;
    private Boolean sendDelivered;
    private Boolean sendPickedUp;
    private Boolean sendTracking;
    private String extraInfo;

    /**
     * Entry point of the conversion. It checks for duplicates, resolves the customer and delegates
     * the rest to tratarDadosDelivery. It returns the persisted Pedido, or null when an item
     * insert failed. A product missing from the database surfaces as
     * ProdutoNaoEncontradoException, and a repeated order surfaces as PedidoIntegradoException.
     */
    public Pedido convert() throws PedidoIntegradoException, ProdutoNaoEncontradoException {
        // Counts pedido rows with the same orderid. Any count above zero stops the integration
        // here, before anything is written.
        Boolean pedidoJaExiste = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from pedido where orderid = '" + escaparSql(id) + "'") > 0;
        if (pedidoJaExiste) {
            // The message carries the order id and the current time, so repeated attempts can be
            // told apart in the logs or dialogs that show it.
            throw new PedidoIntegradoException("O pedido " + id + " já foi integrado no sistema! Tentativa de integração ás " + OUtils.formataDataTime(new Date()));
        }

        Pedido pedido = new Pedido();
        try {
            // tratarCliente already falls back to customer 1 when its own steps fail. This catch
            // also covers a null return or a failing fallback and forces id_cliente 1 in that
            // case.
            pedido.setId_cliente(tratarCliente().getId_cliente());
        } catch (Exception e) {
            pedido.setId_cliente(1);
        }

        // All remaining mapping, persistence and item insertion happen in tratarDadosDelivery, and
        // its result is returned unchanged.
        return tratarDadosDelivery(pedido);
    }

    /**
     * Fills the Pedido header from the payload, inserts it, then inserts its items. If tratarItens
     * returns null, the header row is deleted and null is returned. The order of steps matters:
     * total_pedido must be set before the change calculation, and the encargos must be set before
     * any getValorEncargosPorTipo call reads them from the Pedido.
     */
    private Pedido tratarDadosDelivery(Pedido pedido) throws ProdutoNaoEncontradoException {

        // SANITIZAR ESPECIAL INSTRUCTIONS (remover _ e espaços vazios) ANTES DE SALVAR
        // Primeiro, garantir que não há strings vazias ou só com espaços
        if (getItems() != null) {
            // This cleaning changes the shared Item objects, so converterItem later sees the
            // cleaned text or null. Example: "  __no onion_ " trims to "__no onion_", becomes "
            // no onion " once underscores are replaced, and trims to "no onion". A value made only
            // of underscores ends up empty and is stored as null.
            getItems().stream()
                    .filter(Objects::nonNull)
                    .forEach(item -> {
                        if (item.getSpecialInstructions() != null) {
                            String cleaned = item.getSpecialInstructions().trim();
                            cleaned = cleaned.replaceAll("_", " ").trim();
                            item.setSpecialInstructions(cleaned.isEmpty() ? null : cleaned);
                        }
                    });
        }

        // A null type makes all three comparisons false. An order without a usable SD address then
        // goes to the plain pickup branch.
        boolean isDelivery = "DELIVERY".equalsIgnoreCase(getType());
        boolean isTakeout = "TAKEOUT".equalsIgnoreCase(getType());
        boolean isIndoor = "INDOOR".equalsIgnoreCase(getType());

        // True when any payment method has type PREPAID, in any case. Methods whose type is null
        // are ignored and do not cause an exception.
        pedido.setPago_antes(getPayments() != null && getPayments().getMethods() != null &&
                getPayments().getMethods().stream().anyMatch(p -> p.getType() != null && "PREPAID".equalsIgnoreCase(p.getType())));

        pedido.setPago_online(getPayments() != null && getPayments().getMethods() != null &&
                getPayments().getMethods().stream().anyMatch(p -> p.getType() != null && "PREPAID".equalsIgnoreCase(p.getType())));

        // Adds up the value of every PREPAID method and skips null values. With no payments or no
        // methods the result stays zero. Example: PREPAID 30.00, PREPAID 12.50 and a method of
        // another type at 10.00 give 42.50.
        BigDecimal valorPagoOnline = BigDecimal.ZERO;
        if (getPayments() != null && getPayments().getMethods() != null) {
            valorPagoOnline = getPayments().getMethods().stream()
                    .filter(p -> p.getType() != null && "PREPAID".equalsIgnoreCase(p.getType()) && p.getValue() != null)
                    .map(p -> p.getValue())
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
        }
        pedido.setValor_pago_online(valorPagoOnline);

        // Runs only when the logged company's parameter enables sequential delivery numbering. It
        // is called before the marketplace fields below are copied onto the order.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            IntegracoesServices.setarNumeroPedidoSequencial(pedido);
        }

        // orderid is the column that the duplicate check in convert() queries on later
        // integrations.
        pedido.setOrderid(getId());
        pedido.setOrdertype(getType());
        pedido.setOrdertiming(getOrderTiming());
        pedido.setDisplayid(getDisplayId());
        pedido.setNumero_comanda(getDisplayId());
        // The company id is fixed to 1 here, whatever SessaoController.empresaLogada holds.
        pedido.setId_empresa(1);

        // delivery is read directly, so a null delivery throws NullPointerException, and the catch
        // turns that into MERCHANT. A delivery object whose deliveredBy is null stores null
        // instead.
        try {
            pedido.setDeliveredby(delivery.getDeliveredBy());
        } catch (Exception e) {
            pedido.setDeliveredby("MERCHANT");
        }

        // Every integrated order is attached to the session's temporary table, so
        // SessaoController.mesaTemporaria must already be loaded when this runs.
        pedido.setId_mesa(SessaoController.mesaTemporaria.getId_mesa());
        // New orders start with the status text "Aguardando Aceite".
        pedido.setSitucao("Aguardando Aceite");

        // Total do pedido
        pedido.setTotal_pedido(getTotal() != null && getTotal().getOrderAmount() != null ?
                getTotal().getOrderAmount().getValue() : BigDecimal.ZERO);

        // With no customer object the name stays null; there is no default name here.
        pedido.setNome(getCustomer() != null ? getCustomer().getName() : null);

        // The document is stored exactly as received. tratarCliente formats it with
        // OUtils.formataCNPJeCPF before using it for the client record.
        if (getCustomer() != null && getCustomer().getDocumentNumber() != null) {
            pedido.setCpfcnpj(getCustomer().getDocumentNumber());
        }

        // Troco - usar paymentMethod.changeFor
        if (getPayments() != null && getPayments().getMethods() != null) {
            // Picks the first method whose method field (not type) is CASH and whose changeFor is
            // positive. Later CASH entries are ignored.
            PaymentMethod cashMethod = getPayments().getMethods().stream()
                    .filter(p -> "CASH".equalsIgnoreCase(p.getMethod()) &&
                            p.getChangeFor() != null &&
                            p.getChangeFor().doubleValue() > 0)
                    .findFirst()
                    .orElse(null);

            if (cashMethod != null) {
                pedido.setLevar_troco(true);
                pedido.setTroco_para(cashMethod.getChangeFor());
                // Change returned is changeFor minus total_pedido, which is already set at this
                // point. Example: changeFor 100.00 on a total of 72.50 gives valor_troco 27.50.
                pedido.setValor_troco(pedido.getTroco_para().subtract(pedido.getTotal_pedido()));
                if (cashMethod.getChangeFor().doubleValue() > 0) {
                    // observacao is replaced, not appended to, and holds the two formatted change
                    // lines.
                    pedido.setObservacao("Troco para: " + OUtils.formataParaMoeda(pedido.getTroco_para()) + "\n" +
                            "Troco de Retorno: " + OUtils.formataParaMoeda(pedido.getValor_troco()));
                    pedido.setLevar_troco(true);
                }
            }
        }

        pedido.setNumero_pessoas(1);
        // createdAt is parsed to a LocalDateTime and treated as UTC, not as the machine's time
        // zone, when it is turned into a Date.
        pedido.setDt_abertura(Date.from(OUtils.getLocalDateTimeByJson(getCreatedAt()).toInstant(ZoneOffset.UTC)));
        pedido.setId_usuario(1);

        // =====================================================
        // ENCARGOS DO PEDIDO (SERVICE FEE, DELIVERY FEE, etc)
        // =====================================================
        List<Encargo> encargos = montarEncargos();
        // The list goes onto the Pedido before the getValorEncargosPorTipo calls below, which are
        // made on the Pedido.
        pedido.setEncargos(encargos);

        // Acrescimo = pedido mínimo + taxa de serviço + gorjeta
        BigDecimal acrescimoEncargos = pedido.getValorEncargosPorTipo("MIN_ORDER_FEE");

        // Service fee is added to the minimum-order fee.
        BigDecimal taxaServico = pedido.getValorEncargosPorTipo("SERVICE_FEE");
        acrescimoEncargos = acrescimoEncargos.add(taxaServico);

        // The tip is added to the same running sum.
        BigDecimal tip = pedido.getValorEncargosPorTipo("TIP");
        acrescimoEncargos = acrescimoEncargos.add(tip);

        // Example: MIN_ORDER_FEE 2.00, SERVICE_FEE 0.99 and TIP 5.00 give acrescimo 7.99.
        // DELIVERY_FEE is kept out of this sum and goes to taxa_entrega instead.
        pedido.setAcrescimo(acrescimoEncargos);

        // =====================================================
        // DESCONTOS
        // =====================================================

        // Desconto total do pedido
        if (getTotal() != null && getTotal().getDiscount() != null) {
            // The order-level discount from total.discount. When it is absent, desconto keeps
            // whatever default the Pedido has.
            pedido.setDesconto(getTotal().getDiscount().getValue());
        }

        // Runs only when at least one discount exists. descontoKeeta reuses the encargos already
        // built, rather than reading discounts again, and adds up the entries that report
        // isDesconto and whose getPagoPor equals MARKETPLACE ignoring case.
        if (discounts != null && discounts.size() > 0) {
            // Quanto o marketplace subsidiou
            // Usa somente encargos de desconto pagos pelo marketplace
            BigDecimal descontoKeeta = encargos.stream()
                    .filter(e1 -> e1.isDesconto() && "MARKETPLACE".equalsIgnoreCase(e1.getPagoPor()))
                    .map(e1 -> e1.getValor())
                    .filter(Objects::nonNull)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // Quem bancou o desconto
            StringBuilder origemDesconto = new StringBuilder();
            // Collects who paid each discount as "name: amount" pairs, joined by ", " within each
            // discount. Example: sponsors MARKETPLACE 5.00 and MERCHANT 3.00 give "MARKETPLACE:
            // 5.00, MERCHANT: 3.00".
            for (Discount discount : discounts) {
                if (discount.getSponsorshipValues() != null) {
                    origemDesconto.append(discount.getSponsorshipValues().stream()
                            .map(m -> m.getName() + ": " + m.getAmount().getValue())
                            .collect(Collectors.joining(", ")));
                }
            }

            // The marketplace-paid sum is stored in the desconto_ifood column under that existing
            // name.
            pedido.setDesconto_ifood(descontoKeeta);
            pedido.setDesconto_app_origem(origemDesconto.toString());
        }

        // Received value, service fee and couvert are zeroed. The service fee reaches the order
        // through acrescimo instead of taxa_servico.
        pedido.setValor_recebido(BigDecimal.ZERO);
        pedido.setTaxa_servico(BigDecimal.ZERO);
        pedido.setCouvert(BigDecimal.ZERO);

        // Taxa de entrega via encargo do tipo DELIVERY_FEE
        pedido.setTaxa_entrega(pedido.getValorEncargosPorTipo("DELIVERY_FEE"));

        // Código de retirada
        if (getDelivery() != null && getDelivery().getPickupCode() != null) {
            // The pickup code is copied only when present, so a missing code leaves the field
            // untouched.
            pedido.setCodigo_retirada(getDelivery().getPickupCode());
        }

        // Endereço de entrega
        if (getDelivery() != null && getDelivery().getDeliveryAddress() != null && displayId.contains("SD")) {
            // Only reached when the address exists and displayId contains "SD". Otherwise even a
            // DELIVERY order goes to the indoor or pickup branches and is stored with retirada
            // true.
            DeliveryAddress end = getDelivery().getDeliveryAddress();
            pedido.setLogradouro_entrega(end.getStreet());

            // Números com prefixo ENC_ não são usados como número da casa; ficam vazios.
            String numeroEntrega = end.getNumber();
            if (numeroEntrega != null && numeroEntrega.startsWith("ENC_")) {
                numeroEntrega = "";
            }
            // A null number stays null; only values with the ENC_ prefix are blanked.
            pedido.setNumero_entrega(numeroEntrega);

            pedido.setBairro_entrega(end.getDistrict());
            pedido.setCidade_entrega(end.getCity());
            pedido.setComplemento_entrega(end.getComplement());
            pedido.setPonto_referencia(end.getReference());

            // String.valueOf on a null Double yields the text "null". A coordinates object with a
            // missing latitude or longitude therefore stores that text.
            if (end.getCoordinates() != null) {
                pedido.setLatitude_entrega(String.valueOf(end.getCoordinates().getLatitude()));
                pedido.setLongitude_entrega(String.valueOf(end.getCoordinates().getLongitude()));
            }

            // Only this address branch marks the order as not a pickup.
            pedido.setRetirada(false);
            // The state may arrive as a code or a full name, and converterParaUF reduces either
            // form to two letters.
            pedido.setUf_entrega(converterParaUF(end.getState()));

        } else if (isIndoor) {
            // Indoor orders count as pickups as well.
            pedido.setRetirada(true);
            if (getIndoor() != null) {
                try {
                    // place must be a plain integer string. "12" gives table 12, while "A12", a
                    // blank value or null all fall to 0. A null indoor object leaves numero_mesa
                    // unset.
                    pedido.setNumero_mesa(Integer.valueOf(getIndoor().getPlace()));
                } catch (Exception e) {
                    pedido.setNumero_mesa(0);
                }
            }
        } else {
            // Takeout orders, orders with a null type and delivery orders without an SD address
            // all end here as pickups.
            pedido.setRetirada(true);
        }

        if (getCustomer() != null && getCustomer().getPhone() != null) {
            // Only the phone number is copied; extension is ignored.
            pedido.setNumero_telefone(getCustomer().getPhone().getNumber());
        }

        // Forma de pagamento - apenas o método, sem troco
        StringBuilder formasPagto = new StringBuilder();
        // Each method is mapped by tratarForma, and the labels are joined with commas and no
        // spaces. Example: PIX followed by CASH gives "Pix,Dinheiro".
        if (getPayments() != null && getPayments().getMethods() != null) {
            formasPagto.append(getPayments().getMethods().stream()
                    .map(this::tratarForma)
                    .collect(Collectors.joining(",")));
        }
        // With no payments this stores an empty string, not null.
        pedido.setForma_pagamento(formasPagto.toString());

        // Every order integrated here gets tipo_pedido D, whatever its type.
        pedido.setTipo_pedido("D");

        if (getMerchant() != null) {
            pedido.setId_mch(getMerchant().getId());
            pedido.setMerchantid(getMerchant().getId());
        }

        // Marks the order's source so it can be told apart from orders entered in other ways.
        pedido.setOrigem("KEETA");

        // The schedule start is parsed as UTC, like createdAt. The order starts with
        // confirmou_agendamento false, and orders without a schedule leave both fields untouched.
        if (getSchedule() != null && getSchedule().getScheduledDateTimeStart() != null) {
            pedido.setDt_agendamento(Date.from(OUtils.getLocalDateTimeByJson(getSchedule().getScheduledDateTimeStart()).toInstant(ZoneOffset.UTC)));
            pedido.setConfirmou_agendamento(false);
        }

        Pedido pedidoID = null;
        try {
            // The returned object, not the local pedido, is what the rest of this method uses.
            // Item lines take their id_pedido from it.
            pedidoID = SessaoController.defaultDao.pedidoService.insertThrows(pedido);
            // Reached only when the insert succeeded.
            IntegracoesServices.atualizarUltimoPedidoDeliveryLancado(pedidoID);

        } catch (Exception e) {
            // The error is shown and reported on the JavaFX application thread. pedidoID stays
            // null, and execution continues to tratarItens.
            Platform.runLater(() -> {
                Mensagem.mensagemException(e);
                NotifyExceptions.errorNotify(e, "Integração Keeta");
            });
        }

        // A non-null list, even an empty one, keeps the order. null means an item insert failed,
        // so the header is deleted and convert() returns null. A missing product never reaches
        // this check, because converterItem deletes the order itself and throws.
        if (tratarItens(pedidoID) != null) {
            return pedidoID;
        } else {
            SessaoController.defaultDao.pedidoService.delete(pedidoID);
            return null;
        }
    }

    /**
     * Builds one Encargo per other fee and one per sponsorship value. Null prices or amounts
     * become zero instead of being skipped, and a discount without sponsorship values adds
     * nothing. Example: a DELIVERY_FEE of 6.00, plus a discount targeting ITEM with sponsors A
     * 2.00 and B 1.00, gives three entries: DELIVERY_FEE 6.00, DISCOUNT_ITEM 2.00 and
     * DISCOUNT_ITEM 1.00.
     */
    private List<Encargo> montarEncargos() {
        // Monta os encargos do pedido a partir de otherFees e discounts.

        List<Encargo> encargos = new ArrayList<>();

        if (otherFees != null) {
            for (OtherFee f : otherFees) {
                BigDecimal valor = f.getPrice() != null && f.getPrice().getValue() != null
                        ? f.getPrice().getValue() : BigDecimal.ZERO;
                // The fee's receivedBy is passed as the second argument. The same position holds
                // the sponsor name for discount entries.
                encargos.add(new Encargo(f.getType(), f.getReceivedBy(), valor));
            }
        }

        if (discounts != null) {
            for (Discount discount : discounts) {
                if (discount.getSponsorshipValues() == null) continue;

                // A null target defaults to CART, which gives the type DISCOUNT_CART.
                String tipo = "DISCOUNT_" + (discount.getTarget() != null ? discount.getTarget() : "CART");

                for (SponsorshipValue sv : discount.getSponsorshipValues()) {
                    BigDecimal valor = sv.getAmount() != null && sv.getAmount().getValue() != null
                            ? sv.getAmount().getValue() : BigDecimal.ZERO;
                    encargos.add(new Encargo(tipo, sv.getName(), valor));
                }
            }
        }

        return encargos;
    }

    /**
     * Maps the method code to a Portuguese label, ignoring case. Card and voucher labels append
     * the brand, or nothing when the brand is null, which leaves a trailing " - ". Unknown codes
     * are returned unchanged; for example, BOLETO stays BOLETO.
     */
    private String tratarForma(PaymentMethod c) {
        if (c.getMethod() == null) return "Desconhecido";
        if (c.getMethod().equalsIgnoreCase("CASH")) return "Dinheiro";
        if (c.getMethod().equalsIgnoreCase("DEBIT")) return "Cartão de Débito - " + (c.getBrand() != null ? c.getBrand() : "");
        if (c.getMethod().equalsIgnoreCase("CREDIT")) return "Cartão de Crédito - " + (c.getBrand() != null ? c.getBrand() : "");
        if (c.getMethod().equalsIgnoreCase("MEAL_VOUCHER")) return "Vale Refeição - " + (c.getBrand() != null ? c.getBrand() : "");
        if (c.getMethod().equalsIgnoreCase("FOOD_VOUCHER")) return "Vale Alimentação - " + (c.getBrand() != null ? c.getBrand() : "");
        if (c.getMethod().equalsIgnoreCase("DIGITAL_WALLET")) return "Carteira Digital";
        if (c.getMethod().equalsIgnoreCase("PIX")) return "Pix";
        return c.getMethod();
    }

    /**
     * Finds the local Cliente first by the marketplace customer id stored in id_ifood_app, then by
     * the formatted document in cgcpf, and creates and saves a new client when neither matches.
     * Any exception returns client 1 instead. When no company is logged, it also loads empresa 1
     * into SessaoController.empresaLogada, and that change remains after the call.
     */
    private Cliente tratarCliente() {
        try {
            String customerId = getCustomer() != null ? getCustomer().getId() : null;
            String documentNumber = getCustomer() != null ? getCustomer().getDocumentNumber() : null;

            // Starts as an empty Cliente with no id, so a missing customer id leads straight to
            // the document lookup.
            Cliente cliente = new Cliente();
            if (customerId != null) {
                cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("select * from cliente c where c.id_ifood_app = '" + escaparSql(customerId) + "'", new Cliente());
            }

            // A lookup that returns null, or a row without id_cliente, counts as not found.
            if (cliente == null || cliente.getId_cliente() == null) {
                if (documentNumber != null) {
                    // The search uses the formatted document, which is also how cgcpf is stored
                    // when a client is created below.
                    String docFormatado = OUtils.formataCNPJeCPF(documentNumber);
                    cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("select * from cliente c where c.cgcpf = '" + escaparSql(docFormatado) + "'", new Cliente());
                }
            }

            // The company is needed for the new client's company, state and default city, so it is
            // loaded before the create path.
            if (SessaoController.empresaLogada == null || SessaoController.empresaLogada.getId_empresa() == null) {
                SessaoController.empresaLogada = SessaoController.defaultDao.empresaService.getByID(1, new Empresa());
            }

            if (cliente == null || (cliente != null && cliente.getId_cliente() == null)) {
                cliente = new Cliente();
                // The name "Cliente Keeta" is used only when there is no customer object at all; a
                // customer whose name is null keeps null.
                cliente.setNome(getCustomer() != null ? getCustomer().getName() : "Cliente Keeta");
                cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                cliente.setId_estado(SessaoController.empresaLogada.getId_estado());

                // A 14-character raw document gives person type J. Any other length, including an
                // 11-character one, and a null document give F.
                if (documentNumber != null && documentNumber.length() == 14) {
                    cliente.setTipo_pessoa("J");
                } else {
                    cliente.setTipo_pessoa("F");
                }

                if (documentNumber != null) {
                    cliente.setCgcpf(OUtils.formataCNPJeCPF(documentNumber));
                }

                cliente.setCartao(false);
                cliente.setInativo(false);
                cliente.setBloqueado(false);
                cliente.setLimite_credito(BigDecimal.ZERO);
                cliente.setCredito(BigDecimal.ZERO);
                cliente.setDt_cadastro(new Date());
                // Storing the marketplace id lets the first lookup find this client on later
                // orders.
                cliente.setId_ifood_app(customerId);

                // Address data is attached only to clients created from SD orders with a delivery
                // address, using the same condition as the order's address branch.
                if (getDelivery() != null && getDelivery().getDeliveryAddress() != null && displayId.contains("SD")) {
                    DeliveryAddress end = getDelivery().getDeliveryAddress();

                    // Neighbourhood and city are matched by exact name after quote escaping.
                    Bairro bairro = SessaoController.defaultDao.bairroService.getByIDCustomQuery("select * from bairro b where b.nome = '" + escaparSql(end.getDistrict()) + "'", new Bairro());
                    Cidade cidade = SessaoController.defaultDao.cidadeService.getByIDCustomQuery("select * from cidade b where b.nome = '" + escaparSql(end.getCity()) + "'", new Cidade());

                    // An unknown city falls back to the logged company's city.
                    if (cidade == null) {
                        cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                    } else {
                        cliente.setId_cidade(cidade.getId_cidade());
                    }

                    // A missing neighbourhood is inserted under the company's city, even when the
                    // city lookup above found a different city.
                    if (bairro == null) {
                        Bairro novoBairro = SessaoController.defaultDao.bairroDao.insert(end.getDistrict(), SessaoController.empresaLogada.getId_cidade());
                        cliente.setId_bairro(novoBairro.getId_bairro());
                    } else {
                        cliente.setId_bairro(bairro.getId_bairro());
                    }

                    cliente.setCep(end.getPostalCode());
                    cliente.setNumero(end.getNumber());
                    cliente.setLogradouro(end.getStreet());
                    cliente.setComplemento(end.getComplement());
                    cliente.setReferencia(end.getReference());
                }

                // The saved client is returned, and convert() reads its id_cliente.
                cliente = PedidoDao.salvar(cliente);
            }

            return cliente;
        } catch (Exception e) {
            // The stack trace is printed, and client 1 is returned as the fallback.
            e.printStackTrace();
            return SessaoController.defaultDao.clienteService.getByID(1, new Cliente());
        }
    }

    /**
     * Converts and inserts the items in order. It returns the inserted lines, an empty list when
     * items is null, or null at the first line whose insert fails; later items are not processed.
     * Null or nameless items are logged to stderr and skipped, so they do not stop the order.
     */
    public List<Pedido_item> tratarItens(Pedido pedido) throws ProdutoNaoEncontradoException {
        List<Pedido_item> saida = new ArrayList<>();

        if (getItems() == null) {
            System.err.println("Keeta: getItems() retornou null");
            return saida;
        }

        for (Item i : getItems()) {
            if (i == null || i.getName() == null) {
                System.err.println("Keeta: Item ou nome do item é null: " + i);
                continue;
            }

            Pedido_item pi = converterItem(i, pedido);
            if (pi == null) {
                // The alert runs on the JavaFX thread, because this code may run off that thread.
                Platform.runLater(() -> {
                    MetreMessage.dialogAlert("Não conseguimos inserir o produto " + i.getName() + " na integração do Keeta!");
                });
                return null;
            }
            saida.add(pi);
        }
        return saida;
    }

    /**
     * Looks up the product by externalCode as reference or by name as description, then prices the
     * line, gathers its options into sabores_pizza JSON and a text note, inserts it and returns
     * the stored line. When no product matches, it deletes the order's lines and the order, shows
     * an error window and throws ProdutoNaoEncontradoException, so one unknown product rejects the
     * whole order. It returns null only when the insert fails.
     */
    private Pedido_item converterItem(Item i, Pedido pedido) throws ProdutoNaoEncontradoException {
        Pedido_item pi = new Pedido_item();

        // Single quotes in the name become spaces before the lookup. The changed name is also what
        // later goes into observacao and the messages.
        i.setName(i.getName().replace("'", " "));
        // Either field matching is enough. A null externalCode is escaped to null and turns into
        // the literal text null inside the quotes.
        String sql = "Select * from produto p where p.referencia = '" + escaparSql(i.getExternalCode()) + "' or p.descricao = '" + escaparSql(i.getName()) + "'";

        Produto produtoPrincipal = SessaoController.defaultDao.produtoService.getByIDCustomQuery(sql, new Produto());

        // A result without id_produto counts as not found, the same as null.
        if (produtoPrincipal != null && produtoPrincipal.getId_produto() != null) {
            pi.setId_pedido(pedido.getId_pedido());
            pi.setId_produto(produtoPrincipal.getId_produto());

            // New lines start with nothing cancelled or transferred.
            pi.setQuantidade_cancelada(BigDecimal.ZERO);
            pi.setQnt_transferida(BigDecimal.ZERO);

            // Quantidade
            pi.setQuantidade(i.getQuantity());

            // Preço e total
            BigDecimal originalUnitPrice = BigDecimal.ZERO;
            // originalPrice is preferred over unitPrice. totalPrice is kept separately because the
            // discount step below compares against it.
            if (i.getOriginalPrice() != null && i.getOriginalPrice().getValue() != null) {
                originalUnitPrice = i.getOriginalPrice().getValue();
            } else if (i.getUnitPrice() != null && i.getUnitPrice().getValue() != null) {
                originalUnitPrice = i.getUnitPrice().getValue();
            }

            BigDecimal totalPriceValue = i.getTotalPrice() != null && i.getTotalPrice().getValue() != null
                    ? i.getTotalPrice().getValue() : BigDecimal.ZERO;

            // With a positive unit price and a nonzero quantity, the total is price times
            // quantity. Otherwise a positive totalPrice becomes the total, and the unit price is
            // derived and truncated to two decimals. Example: totalPrice 10.00 for quantity 3
            // gives preco 3.33. When neither case applies, preco and total stay unset.
            if (originalUnitPrice.compareTo(BigDecimal.ZERO) > 0 && pi.getQuantidade() != null && pi.getQuantidade().compareTo(BigDecimal.ZERO) != 0) {
                pi.setPreco(originalUnitPrice);
                pi.setTotal(originalUnitPrice.multiply(pi.getQuantidade()));
            } else if (totalPriceValue.compareTo(BigDecimal.ZERO) > 0) {
                pi.setTotal(totalPriceValue);
                if (pi.getQuantidade() != null && pi.getQuantidade().compareTo(BigDecimal.ZERO) != 0 && pi.getTotal() != null) {
                    pi.setPreco(pi.getTotal().divide(pi.getQuantidade(), 2, RoundingMode.DOWN));
                }
            }

            // The line's date is the order's opening date, so it depends on the header having been
            // filled from createdAt.
            pi.setDt_pedido(pedido.getDt_abertura());
            pi.setId_usuario(1);
            pi.setSituacao("Registrado");
            // The product description comes from the local record, not from the payload name.
            pi.setProduto(produtoPrincipal.getDescricao());

            // STRINGBUILDER PARA OBSERVAÇÕES
            StringBuilder recado = new StringBuilder();

            // OPTIONS
            if (i.getOptions() != null && i.getOptions().size() > 0) {
                // itensMontagem collects options that match a product, and saboresPizza collects
                // pizza flavours. Both are serialised into sabores_pizza after the loop.
                List<Pedido_item> itensMontagem = new ArrayList<>();
                List<Sabor_pizza> saboresPizza = new ArrayList<>();

                for (Item si : i.getOptions()) {
                    // The main product's evento decides, for every option, whether the pizza rules
                    // apply.
                    if (produtoPrincipal.getEvento() != null && produtoPrincipal.getEvento().equalsIgnoreCase("Pizza")) {
                        // Verificar se é sabor ou adicional pelo externalCode
                        if (si.getExternalCode() != null && si.getExternalCode().toUpperCase().startsWith("S")) {
                            // É sabor de pizza
                            Sabor_pizza sabor = getSaborByExternalCode(si.getExternalCode().replace("S", ""), si.getName());
                            // A flavour is added to the list only when getSaborByExternalCode
                            // finds a row.
                            if (sabor != null) {
                                saboresPizza.add(sabor);
                            }
                            // The flavour name goes into the note whether or not a row was found.
                            recado.append(si.getName()).append("\n");
                        } else {
                            // É adicional
                            Produto adicional = SessaoController.defaultDao.produtoService.getByIDCustomQuery(
                                    "Select * from produto p where p.referencia = '" + escaparSql(si.getExternalCode()) + "' or p.descricao = '" + escaparSql(si.getName()) + "'",
                                    new Produto());
                            // The option's own unitPrice times its quantity gives its total, for
                            // example 2 x 1.50 = 3.00. Cost comes from the local product.
                            if (adicional != null) {
                                Pedido_item piA = new Pedido_item();
                                piA.setId_produto(adicional.getId_produto());
                                piA.setQuantidade(si.getQuantity());
                                piA.setCusto(adicional.getCusto());
                                piA.setPreco(si.getUnitPrice() != null ? si.getUnitPrice().getValue() : BigDecimal.ZERO);
                                piA.setTotal(piA.getQuantidade().multiply(piA.getPreco()));
                                piA.setProduto(adicional.getDescricao());
                                itensMontagem.add(piA);
                            }
                            // Note lines read "quantity x name", for example "2 x Bacon".
                            recado.append(si.getQuantity()).append(" x ").append(si.getName()).append("\n");
                        }
                    } else {
                        // Produto normal com options
                        Produto adicional = SessaoController.defaultDao.produtoService.getByIDCustomQuery(
                                "Select * from produto p where p.referencia = '" + escaparSql(si.getExternalCode()) + "' or p.descricao = '" + escaparSql(si.getName()) + "'",
                                new Produto());
                        // Uses the same lookup and line building as the pizza add-on branch. Every
                        // option, found or not, is listed in the note.
                        if (adicional != null) {
                            Pedido_item piA = new Pedido_item();
                            piA.setId_produto(adicional.getId_produto());
                            piA.setQuantidade(si.getQuantity());
                            piA.setCusto(adicional.getCusto());
                            piA.setPreco(si.getUnitPrice() != null ? si.getUnitPrice().getValue() : BigDecimal.ZERO);
                            piA.setTotal(piA.getQuantidade().multiply(piA.getPreco()));
                            piA.setProduto(adicional.getDescricao());
                            itensMontagem.add(piA);
                        }
                        recado.append(si.getQuantity()).append(" x ").append(si.getName()).append("\n");
                    }
                }

                if (saboresPizza != null && saboresPizza.size() > 0) {
                    // Flavours are serialised with the shared OUtils.gson instance.
                    pi.setSabores_pizza(OUtils.gson.toJson(saboresPizza));
                }

                if (itensMontagem != null && itensMontagem.size() > 0) {
                    // When both lists have entries, the add-on JSON is written directly after the
                    // flavour JSON in the same field.
                    pi.setSabores_pizza(pi.getSabores_pizza() != null ?
                            pi.getSabores_pizza() + OUtils.gson.toJson(itensMontagem) :
                            OUtils.gson.toJson(itensMontagem));
                }
            }

            // SPECIAL INSTRUCTIONS
            if (i.getSpecialInstructions() != null && !i.getSpecialInstructions().isEmpty()) {
                // Remover underscores e espaços extras das observações
                String cleanedInstructions = i.getSpecialInstructions().trim();
                cleanedInstructions = cleanedInstructions.replaceAll("_", " ").trim();
                if (!cleanedInstructions.isEmpty()) {
                    // Instructions go on a new line after the option note, in upper case. Example:
                    // note "1 x Bacon\n" plus "no onion" gives "1 x Bacon\n\nNO ONION".
                    pi.setMensagem(recado + "\n" + cleanedInstructions.toUpperCase());
                } else {
                    pi.setMensagem(recado.toString());
                }
            } else {
                pi.setMensagem(recado.toString());
            }

            // Garantir que mensagem seja string vazia em vez de null
            if (pi.getMensagem() == null || pi.getMensagem().equalsIgnoreCase("null") || pi.getMensagem().isEmpty()) {
                // A blank message, or one that reads "null" in any case, is stored as an empty
                // string.
                pi.setMensagem("");
            }

            // observacao holds the item name as changed above, with quotes already replaced.
            pi.setObservacao(i.getName());
            pi.setEvento(produtoPrincipal.getEvento());
            pi.setBalanca(produtoPrincipal.getBalanca());
            pi.setIncide_taxa_servico(false);
            pi.setTaxa_servico_valor(BigDecimal.ZERO);
            // Records the session IP and the PC name as "ip = name".
            pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());

            // DESCONTO
            if (pi.getTotal() != null && pi.getQuantidade() != null && pi.getQuantidade().compareTo(BigDecimal.ZERO) != 0) {
                // Comparar o total calculado do item com o total final
                BigDecimal originalTotal = pi.getTotal();
                // lineDiscount compares the computed total with totalPrice. A positive value
                // becomes a per-unit discount and a negative one a per-unit surcharge, both
                // truncated to two decimals. Example: preco 12.00 x 2 = 24.00 against totalPrice
                // 20.00 gives desconto_unitario 2.00, and against 25.00 it gives
                // acrescimo_unitario 0.50. An absent totalPrice counts as zero here.
                BigDecimal lineDiscount = originalTotal.subtract(totalPriceValue);

                if (lineDiscount.compareTo(BigDecimal.ZERO) > 0) {
                    // Desconto do item
                    pi.setDesconto_unitario(lineDiscount.divide(pi.getQuantidade(), 2, RoundingMode.DOWN));
                    pi.setAcrescimo_unitario(BigDecimal.ZERO);
                } else if (lineDiscount.compareTo(BigDecimal.ZERO) < 0) {
                    // Acréscimo
                    pi.setAcrescimo_unitario(lineDiscount.abs().divide(pi.getQuantidade(), 2, RoundingMode.DOWN));
                    pi.setDesconto_unitario(BigDecimal.ZERO);
                } else {
                    pi.setDesconto_unitario(BigDecimal.ZERO);
                    pi.setAcrescimo_unitario(BigDecimal.ZERO);
                }
            } else {
                pi.setDesconto_unitario(BigDecimal.ZERO);
                pi.setAcrescimo_unitario(BigDecimal.ZERO);
            }

            pi.setItem_promocional(false);

            try {
                // Returns the stored line as the insert returns it.
                return SessaoController.defaultDao.pedidoItemService.insertThrows(pi);
            } catch (Exception e) {
                // The failure is reported on the JavaFX thread, and the method falls through to
                // return null, which makes tratarItens stop.
                Platform.runLater(() -> {
                    Mensagem.mensagemException(e);
                    e.printStackTrace();
                    NotifyExceptions.errorNotify(e, "Integração Keeta");
                });
            }
        } else {
            // Lines already inserted for this order are removed first, then the order itself.
            SessaoController.defaultDao.pedidoItemService.CustomMerge("delete from pedido_item where id_pedido  = " + pedido.getId_pedido());
            SessaoController.defaultDao.pedidoService.delete(pedido);

            Platform.runLater(() -> Mensagem.WindowErrorIntegration(i.getName(), "Item não encontrado no Metre!\nNão irá receber o pedido Keeta!\nCadastre o item ou corrija o código!", ""));
            // This exception passes through tratarItens and tratarDadosDelivery up to the caller
            // of convert().
            throw new ProdutoNaoEncontradoException("O produto " + i.getName() + " não foi encontrado no banco do sistema metre!\nVerificar os cadastros no METRE e Keeta!");
        }

        return null;
    }

    /**
     * Tries the numeric code as id_sabor_pizza first, then the flavour name as descricao;
     * non-numeric codes go straight to the name lookup. Example: "S12" arrives as "12" and is
     * matched by id, while "SABC" arrives as "ABC" and is matched by name.
     */
    public Sabor_pizza getSaborByExternalCode(String externalCode, String name) {
        String codigo = externalCode.trim();
        Sabor_pizza sabor = null;
        // The \d+ check makes sure only digits are put into the unquoted id comparison.
        if (codigo.matches("\\d+")) {
            sabor = SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery(
                    "Select * from sabor_pizza where id_sabor_pizza = " + codigo,
                    new Sabor_pizza()
            );
        }
        if (sabor == null) {
            sabor = SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery(
                    "Select * from sabor_pizza where descricao = '" + escaparSql(name) + "'",
                    new Sabor_pizza()
            );
        }
        return sabor;
    }

    // Duplica aspas simples para uso seguro dentro de literais SQL
    private static String escaparSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Turns a state into its two-letter code. Two-character input is only upper-cased, a full name
     * is looked up after removing accents and normalising letter case, and anything unmatched
     * falls back to its first two characters in upper case. Null or empty input gives an empty
     * string.
     */
    private String converterParaUF(String state) {
        if (state == null || state.isEmpty()) return "";
        // Example: "sp" becomes "SP" without a map lookup.
        if (state.length() == 2) return state.toUpperCase();

        // Keys are unaccented names, which is why the input is normalised before the lookup.
        Map<String, String> ufMap = new HashMap<>();
        ufMap.put("Acre", "AC");
        ufMap.put("Alagoas", "AL");
        ufMap.put("Amapa", "AP");
        ufMap.put("Amazonas", "AM");
        ufMap.put("Bahia", "BA");
        ufMap.put("Ceara", "CE");
        ufMap.put("Distrito Federal", "DF");
        ufMap.put("Espirito Santo", "ES");
        ufMap.put("Goias", "GO");
        ufMap.put("Maranhao", "MA");
        ufMap.put("Mato Grosso", "MT");
        ufMap.put("Mato Grosso do Sul", "MS");
        ufMap.put("Minas Gerais", "MG");
        ufMap.put("Para", "PA");
        ufMap.put("Paraiba", "PB");
        ufMap.put("Parana", "PR");
        ufMap.put("Pernambuco", "PE");
        ufMap.put("Piaui", "PI");
        ufMap.put("Rio de Janeiro", "RJ");
        ufMap.put("Rio Grande do Norte", "RN");
        ufMap.put("Rio Grande do Sul", "RS");
        ufMap.put("Rondonia", "RO");
        ufMap.put("Roraima", "RR");
        ufMap.put("Santa Catarina", "SC");
        ufMap.put("Sao Paulo", "SP");
        ufMap.put("Sergipe", "SE");
        ufMap.put("Tocantins", "TO");

        // Remover acentos e normalizar
        String normalized = Normalizer.normalize(state, Normalizer.Form.NFD)
                .replaceAll("\\p{Mn}", "")
                .trim();

        if (!normalized.isEmpty()) {
            // Only the first letter is upper-cased and the rest lowered. Example: "CEARÁ" loses
            // its accent, becomes "Ceara" and maps to CE.
            normalized = normalized.substring(0, 1).toUpperCase() + normalized.substring(1).toLowerCase();
        }

        // The fallback uses the raw input, not the normalised text. Example: "Xyz" gives "XY".
        return ufMap.getOrDefault(normalized, state.substring(0, Math.min(2, state.length())).toUpperCase());
    }

    // Getters
    public String getId() { return id; }
    public String getType() { return type; }
    public String getDisplayId() { return displayId; }
    public String getSourceAppId() { return sourceAppId; }
    public String getSalesChannel() { return salesChannel; }
    public String getVirtualBrand() { return virtualBrand; }
    public String getCategory() { return category; }
    public String getCreatedAt() { return createdAt; }
    public String getLastEvent() { return lastEvent; }
    public String getOrderTiming() { return orderTiming; }
    public String getPreparationStartDateTime() { return preparationStartDateTime; }
    public OrderMerchant getMerchant() { return merchant; }
    public List<Item> getItems() { return items; }
    public List<OtherFee> getOtherFees() { return otherFees; }
    public List<Discount> getDiscounts() { return discounts; }
    public Total getTotal() { return total; }
    public Payments getPayments() { return payments; }
    public Customer getCustomer() { return customer; }
    public Schedule getSchedule() { return schedule; }
    public Delivery getDelivery() { return delivery; }
    public Takeout getTakeout() { return takeout; }
    public Indoor getIndoor() { return indoor; }
    public Boolean getSendPreparing() { return sendPreparing; }
    public Boolean getSendDelivered() { return sendDelivered; }
    public Boolean getSendPickedUp() { return sendPickedUp; }
    public Boolean getSendTracking() { return sendTracking; }
    public String getExtraInfo() { return extraInfo; }

    // Setters
    public void setId(String id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public void setDisplayId(String displayId) { this.displayId = displayId; }
    public void setSourceAppId(String sourceAppId) { this.sourceAppId = sourceAppId; }
    public void setSalesChannel(String salesChannel) { this.salesChannel = salesChannel; }
    public void setVirtualBrand(String virtualBrand) { this.virtualBrand = virtualBrand; }
    public void setCategory(String category) { this.category = category; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setLastEvent(String lastEvent) { this.lastEvent = lastEvent; }
    public void setOrderTiming(String orderTiming) { this.orderTiming = orderTiming; }
    public void setPreparationStartDateTime(String preparationStartDateTime) { this.preparationStartDateTime = preparationStartDateTime; }
    public void setMerchant(OrderMerchant merchant) { this.merchant = merchant; }
    public void setItems(List<Item> items) { this.items = items; }
    public void setOtherFees(List<OtherFee> otherFees) { this.otherFees = otherFees; }
    public void setDiscounts(List<Discount> discounts) { this.discounts = discounts; }
    public void setTotal(Total total) { this.total = total; }
    public void setPayments(Payments payments) { this.payments = payments; }
    public void setCustomer(Customer customer) { this.customer = customer; }
    public void setSchedule(Schedule schedule) { this.schedule = schedule; }
    public void setDelivery(Delivery delivery) { this.delivery = delivery; }
    public void setTakeout(Takeout takeout) { this.takeout = takeout; }
    public void setIndoor(Indoor indoor) { this.indoor = indoor; }
    public void setSendPreparing(Boolean sendPreparing) { this.sendPreparing = sendPreparing; }
    public void setSendDelivered(Boolean sendDelivered) { this.sendDelivered = sendDelivered; }
    public void setSendPickedUp(Boolean sendPickedUp) { this.sendPickedUp = sendPickedUp; }
    public void setSendTracking(Boolean sendTracking) { this.sendTracking = sendTracking; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }

    /**
     * Static, unlike the other nested types, so it can be created without an enclosing Order
     * instance.
     */
    public static class OrderMerchant {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * Used both for order lines and, through options, for their add-ons and pizza flavours. The
     * conversion reads name, externalCode, quantity, specialInstructions, unitPrice,
     * originalPrice, totalPrice and options.
     */
    public class Item {
        private String id;
        private Integer index;
        private String name;
        private String externalCode;
        private String unit;
        private String ean;
        private BigDecimal quantity;
        private String specialInstructions;
        private Price unitPrice;
        private Price originalPrice;
        private Boolean scalePriceApplied;
        private Price optionsPrice;
        private Price subtotalPrice;
        private Price totalPrice;
        private ItemIndoor indoor;
        /**
         * Each option is handled as an add-on or a flavour by converterItem. An option's own
         * options are not visited.
         */
        private List<Item> options;

        public String getId() { return id; }
        public Integer getIndex() { return index; }
        public String getName() { return name; }
        public String getExternalCode() { return externalCode; }
        public String getUnit() { return unit; }
        public String getEan() { return ean; }
        public BigDecimal getQuantity() { return quantity; }
        public String getSpecialInstructions() { return specialInstructions; }
        public Price getUnitPrice() { return unitPrice; }
        public Price getOriginalPrice() { return originalPrice; }
        public Boolean getScalePriceApplied() { return scalePriceApplied; }
        public Price getOptionsPrice() { return optionsPrice; }
        public Price getSubtotalPrice() { return subtotalPrice; }
        public Price getTotalPrice() { return totalPrice; }
        public ItemIndoor getIndoor() { return indoor; }
        public List<Item> getOptions() { return options; }

        public void setId(String id) { this.id = id; }
        public void setIndex(Integer index) { this.index = index; }
        public void setName(String name) { this.name = name; }
        public void setExternalCode(String externalCode) { this.externalCode = externalCode; }
        public void setUnit(String unit) { this.unit = unit; }
        public void setEan(String ean) { this.ean = ean; }
        public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
        public void setSpecialInstructions(String specialInstructions) { this.specialInstructions = specialInstructions; }
        public void setUnitPrice(Price unitPrice) { this.unitPrice = unitPrice; }
        public void setOriginalPrice(Price originalPrice) { this.originalPrice = originalPrice; }
        public void setScalePriceApplied(Boolean scalePriceApplied) { this.scalePriceApplied = scalePriceApplied; }
        public void setOptionsPrice(Price optionsPrice) { this.optionsPrice = optionsPrice; }
        public void setSubtotalPrice(Price subtotalPrice) { this.subtotalPrice = subtotalPrice; }
        public void setTotalPrice(Price totalPrice) { this.totalPrice = totalPrice; }
        public void setIndoor(ItemIndoor indoor) { this.indoor = indoor; }
        public void setOptions(List<Item> options) { this.options = options; }
    }

    /**
     * Monetary wrapper. The conversion reads only value; currency is carried along but not
     * checked.
     */
    public class Price {
        private BigDecimal value;
        private String currency;

        public BigDecimal getValue() { return value; }
        public String getCurrency() { return currency; }

        public void setValue(BigDecimal value) { this.value = value; }
        public void setCurrency(String currency) { this.currency = currency; }
    }

    public class ItemIndoor {
        private String productionPoint;

        public String getProductionPoint() { return productionPoint; }
        public void setProductionPoint(String productionPoint) { this.productionPoint = productionPoint; }
    }

    /**
     * type, receivedBy and price feed montarEncargos, and the other fields are not read by the
     * conversion.
     */
    public class OtherFee {
        private String name;
        private String type;
        private String receivedBy;
        private String receiverDocument;
        private Price price;
        private String observation;

        public String getName() { return name; }
        public String getType() { return type; }
        public String getReceivedBy() { return receivedBy; }
        public String getReceiverDocument() { return receiverDocument; }
        public Price getPrice() { return price; }
        public String getObservation() { return observation; }

        public void setName(String name) { this.name = name; }
        public void setType(String type) { this.type = type; }
        public void setReceivedBy(String receivedBy) { this.receivedBy = receivedBy; }
        public void setReceiverDocument(String receiverDocument) { this.receiverDocument = receiverDocument; }
        public void setPrice(Price price) { this.price = price; }
        public void setObservation(String observation) { this.observation = observation; }
    }

    /**
     * target names the DISCOUNT_ encargo type, and sponsorshipValues splits the amount among its
     * payers.
     */
    public class Discount {
        private Price amount;
        private String target;
        private String targetId;
        private List<SponsorshipValue> sponsorshipValues;

        public Price getAmount() { return amount; }
        public String getTarget() { return target; }
        public String getTargetId() { return targetId; }
        public List<SponsorshipValue> getSponsorshipValues() { return sponsorshipValues; }

        public void setAmount(Price amount) { this.amount = amount; }
        public void setTarget(String target) { this.target = target; }
        public void setTargetId(String targetId) { this.targetId = targetId; }
        public void setSponsorshipValues(List<SponsorshipValue> sponsorshipValues) { this.sponsorshipValues = sponsorshipValues; }
    }

    /**
     * name identifies the payer, both in the encargo and in the desconto_app_origem text.
     */
    public class SponsorshipValue {
        private String name;
        private Price amount;
        private String discountCode;

        public String getName() { return name; }
        public Price getAmount() { return amount; }
        public String getDiscountCode() { return discountCode; }

        public void setName(String name) { this.name = name; }
        public void setAmount(Price amount) { this.amount = amount; }
        public void setDiscountCode(String discountCode) { this.discountCode = discountCode; }
    }

    /**
     * The conversion reads only orderAmount and discount from here.
     */
    public class Total {
        private Price itemsPrice;
        private Price otherFees;
        private Price discount;
        private Price orderAmount;

        public Price getItemsPrice() { return itemsPrice; }
        public Price getOtherFees() { return otherFees; }
        public Price getDiscount() { return discount; }
        public Price getOrderAmount() { return orderAmount; }

        public void setItemsPrice(Price itemsPrice) { this.itemsPrice = itemsPrice; }
        public void setOtherFees(Price otherFees) { this.otherFees = otherFees; }
        public void setDiscount(Price discount) { this.discount = discount; }
        public void setOrderAmount(Price orderAmount) { this.orderAmount = orderAmount; }
    }

    /**
     * Only methods is read. The PREPAID sum is recomputed from the methods rather than taken from
     * prepaid.
     */
    public class Payments {
        private BigDecimal prepaid;
        private BigDecimal pending;
        private List<PaymentMethod> methods;

        public BigDecimal getPrepaid() { return prepaid; }
        public BigDecimal getPending() { return pending; }
        public List<PaymentMethod> getMethods() { return methods; }

        public void setPrepaid(BigDecimal prepaid) { this.prepaid = prepaid; }
        public void setPending(BigDecimal pending) { this.pending = pending; }
        public void setMethods(List<PaymentMethod> methods) { this.methods = methods; }
    }

    /**
     * type separates PREPAID from other settlements. method names the instrument that tratarForma
     * and the change logic check, and changeFor drives the change calculation.
     */
    public class PaymentMethod {
        private BigDecimal value;
        private String currency;
        private String type;
        private String method;
        private String brand;
        private String methodInfo;
        private BigDecimal changeFor;
        private Transaction transaction;

        public BigDecimal getValue() { return value; }
        public String getCurrency() { return currency; }
        public String getType() { return type; }
        public String getMethod() { return method; }
        public String getBrand() { return brand; }
        public String getMethodInfo() { return methodInfo; }
        public BigDecimal getChangeFor() { return changeFor; }
        public Transaction getTransaction() { return transaction; }

        public void setValue(BigDecimal value) { this.value = value; }
        public void setCurrency(String currency) { this.currency = currency; }
        public void setType(String type) { this.type = type; }
        public void setMethod(String method) { this.method = method; }
        public void setBrand(String brand) { this.brand = brand; }
        public void setMethodInfo(String methodInfo) { this.methodInfo = methodInfo; }
        public void setChangeFor(BigDecimal changeFor) { this.changeFor = changeFor; }
        public void setTransaction(Transaction transaction) { this.transaction = transaction; }
    }

    public class Transaction {
        private String authorizationCode;
        private String acquirerDocument;

        public String getAuthorizationCode() { return authorizationCode; }
        public String getAcquirerDocument() { return acquirerDocument; }

        public void setAuthorizationCode(String authorizationCode) { this.authorizationCode = authorizationCode; }
        public void setAcquirerDocument(String acquirerDocument) { this.acquirerDocument = acquirerDocument; }
    }

    /**
     * id and documentNumber drive the client lookup, and name and phone are copied onto the order.
     */
    public class Customer {
        private String id;
        private String name;
        private String documentNumber;
        private Phone phone;
        private String email;
        private BigDecimal ordersCountOnMerchant;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getDocumentNumber() { return documentNumber; }
        public Phone getPhone() { return phone; }
        public String getEmail() { return email; }
        public BigDecimal getOrdersCountOnMerchant() { return ordersCountOnMerchant; }

        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setDocumentNumber(String documentNumber) { this.documentNumber = documentNumber; }
        public void setPhone(Phone phone) { this.phone = phone; }
        public void setEmail(String email) { this.email = email; }
        public void setOrdersCountOnMerchant(BigDecimal ordersCountOnMerchant) { this.ordersCountOnMerchant = ordersCountOnMerchant; }
    }

    public class Phone {
        private String number;
        private String extension;

        public String getNumber() { return number; }
        public String getExtension() { return extension; }

        public void setNumber(String number) { this.number = number; }
        public void setExtension(String extension) { this.extension = extension; }
    }

    /**
     * Only the start time is read; it becomes dt_agendamento.
     */
    public class Schedule {
        private String scheduledDateTimeStart;
        private String scheduledDateTimeEnd;

        public String getScheduledDateTimeStart() { return scheduledDateTimeStart; }
        public String getScheduledDateTimeEnd() { return scheduledDateTimeEnd; }

        public void setScheduledDateTimeStart(String scheduledDateTimeStart) { this.scheduledDateTimeStart = scheduledDateTimeStart; }
        public void setScheduledDateTimeEnd(String scheduledDateTimeEnd) { this.scheduledDateTimeEnd = scheduledDateTimeEnd; }
    }

    /**
     * deliveredBy, pickupCode and deliveryAddress are read, the address only for SD orders.
     */
    public class Delivery {
        private String mode;
        private String deliveredBy;
        private DeliveryAddress deliveryAddress;
        private String estimatedDeliveryDateTime;
        private String deliveryDateTime;
        private String pickupCode;

        public String getMode() { return mode; }
        public String getDeliveredBy() { return deliveredBy; }
        public DeliveryAddress getDeliveryAddress() { return deliveryAddress; }
        public String getEstimatedDeliveryDateTime() { return estimatedDeliveryDateTime; }
        public String getDeliveryDateTime() { return deliveryDateTime; }
        public String getPickupCode() { return pickupCode; }

        public void setMode(String mode) { this.mode = mode; }
        public void setDeliveredBy(String deliveredBy) { this.deliveredBy = deliveredBy; }
        public void setDeliveryAddress(DeliveryAddress deliveryAddress) { this.deliveryAddress = deliveryAddress; }
        public void setEstimatedDeliveryDateTime(String estimatedDeliveryDateTime) { this.estimatedDeliveryDateTime = estimatedDeliveryDateTime; }
        public void setDeliveryDateTime(String deliveryDateTime) { this.deliveryDateTime = deliveryDateTime; }
        public void setPickupCode(String pickupCode) { this.pickupCode = pickupCode; }
    }

    /**
     * Every field except country and formattedAddress is copied onto the order or the new client.
     */
    public class DeliveryAddress {
        private String country;
        private String state;
        private String city;
        private String district;
        private String street;
        private String number;
        private String complement;
        private String reference;
        private String formattedAddress;
        private String postalCode;
        private Coordinates coordinates;

        public String getCountry() { return country; }
        public String getState() { return state; }
        public String getCity() { return city; }
        public String getDistrict() { return district; }
        public String getStreet() { return street; }
        public String getNumber() { return number; }
        public String getComplement() { return complement; }
        public String getReference() { return reference; }
        public String getFormattedAddress() { return formattedAddress; }
        public String getPostalCode() { return postalCode; }
        public Coordinates getCoordinates() { return coordinates; }

        public void setCountry(String country) { this.country = country; }
        public void setState(String state) { this.state = state; }
        public void setCity(String city) { this.city = city; }
        public void setDistrict(String district) { this.district = district; }
        public void setStreet(String street) { this.street = street; }
        public void setNumber(String number) { this.number = number; }
        public void setComplement(String complement) { this.complement = complement; }
        public void setReference(String reference) { this.reference = reference; }
        public void setFormattedAddress(String formattedAddress) { this.formattedAddress = formattedAddress; }
        public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
        public void setCoordinates(Coordinates coordinates) { this.coordinates = coordinates; }
    }

    /**
     * Boxed values, so a missing coordinate is null and String.valueOf turns it into the text
     * "null".
     */
    public class Coordinates {
        private Double latitude;
        private Double longitude;

        public Double getLatitude() { return latitude; }
        public Double getLongitude() { return longitude; }

        public void setLatitude(Double latitude) { this.latitude = latitude; }
        public void setLongitude(Double longitude) { this.longitude = longitude; }
    }

    public class Takeout {
        private String mode;
        private String takeoutDateTime;

        public String getMode() { return mode; }
        public String getTakeoutDateTime() { return takeoutDateTime; }

        public void setMode(String mode) { this.mode = mode; }
        public void setTakeoutDateTime(String takeoutDateTime) { this.takeoutDateTime = takeoutDateTime; }
    }

    /**
     * Only place is read, parsed as the table number.
     */
    public class Indoor {
        private String mode;
        private String indoorDateTime;
        private String place;
        private String tab;
        private String seat;
        private String waiterCode;

        public String getMode() { return mode; }
        public String getIndoorDateTime() { return indoorDateTime; }
        public String getPlace() { return place; }
        public String getTab() { return tab; }
        public String getSeat() { return seat; }
        public String getWaiterCode() { return waiterCode; }

        public void setMode(String mode) { this.mode = mode; }
        public void setIndoorDateTime(String indoorDateTime) { this.indoorDateTime = indoorDateTime; }
        public void setPlace(String place) { this.place = place; }
        public void setTab(String tab) { this.tab = tab; }
        public void setSeat(String seat) { this.seat = seat; }
        public void setWaiterCode(String waiterCode) { this.waiterCode = waiterCode; }
    }
}
