/*
 * Holds one order received from the delivery platform as plain fields and turns it into a stored
 * Pedido with its client, charges and item rows. convert first refuses an order id that already
 * exists in the pedido table. It then resolves or creates the Cliente through tratarCliente, and
 * tratarDadosDelivery copies dates, totals, fees, discounts, address, payment and notes onto a new
 * Pedido, inserts it and passes it to tratarItens. Each item is matched to a Produto by reference
 * or description and inserted as a Pedido_item, and a missing product removes the order's items
 * and the order. The work reads session state kept in SessaoController, such as the default DAO
 * and the logged company, and posts UI alerts through Platform.runLater.
 */
package com.welsalix.food99.model;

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
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.application.Platform;

// Modelo do pedido recebido da 99Food
public class Order {
    
    /**
     * Platform order id: checked against pedido.orderid to detect duplicates, stored as orderid,
     * and used as the comanda number when displayId is blank.
     */
    private String id;
    /**
     * Short order number; it becomes numero_comanda whenever it is non-null and non-empty.
     */
    private String displayId;
    /**
     * Anything other than DELIVERY, compared ignoring case and including null, is handled as a
     * pickup in tratarDadosDelivery.
     */
    private String type; // "DELIVERY" ou retirada
    private String sourceAppId;
    /**
     * JSON date-time text; it is parsed by OUtils.getLocalDateTimeByJson and read as a UTC instant
     * to set the opening date.
     */
    private String createdAt;
    /**
     * Copied verbatim into the Pedido's ordertiming.
     */
    private String orderTiming;
    private String preparationStartDateTime;

    /**
     * The merchant id is written to both id_mch and merchantid of the Pedido.
     */
    private Merchant merchant;

    /**
     * Each non-null item that has a name becomes one Pedido_item; nested options only add text to
     * that item's message.
     */
    private List<Item> items;
    
    // Taxas e acréscimos do pedido
    private List<OtherFee> otherFees;
    /**
     * Read twice: montarEncargos turns the sponsor shares into DISCOUNT_ charges, and
     * tratarDadosDelivery builds the sponsor text from the same lists.
     */
    private List<Discount> discounts;

    // CAMPOS FINANCEIROS / PAGAMENTO
    private Total total;
    /**
     * prepaid above zero marks the order as paid in advance; methods supply the payment
     * description and the cash change.
     */
    private Payments payments;

    /**
     * The customer id is the lookup key (codigo_custom) for the local client, and the name and
     * phone go onto the Pedido.
     */
    private Customer customer;
    /**
     * Source of deliveredBy, the estimated delivery time, the pickup code and the delivery
     * address.
     */
    private Delivery delivery;
    /**
     * When present, its takeoutDateTime becomes the Pedido's scheduling date.
     */
    private Takeout takeout; // Para pedidos de retirada presencial
    /**
     * Appended to the Pedido's observation after any change note.
     */
    private String extraInfo;

    /**
     * Entry point: a count above zero for rows whose orderid equals this id raises
     * PedidoIntegradoException with the current date-time. If client resolution throws or returns
     * null, the order falls back to client id 1. The result is whatever tratarDadosDelivery
     * returns, which is null when inserting the order or any of its items fails.
     */
    public Pedido convert() throws PedidoIntegradoException, ProdutoNaoEncontradoException {
        // The id goes through escapar, so it is trimmed and any apostrophe is doubled inside the
        // quoted literal.
        Boolean pedidoJaExiste = SessaoController.defaultDao.pedidoService.CustomQueryInteger("Select count(*) from pedido where orderid = '"+ escapar(this.id) +"'") > 0;
        if (pedidoJaExiste) {
            throw new PedidoIntegradoException("O pedido " + this.id + " já foi integrado no sistema! Tentativa de integração às " + OUtils.formataDataTime(new Date()));
        }
        
        // The Pedido exists only in memory until tratarDadosDelivery inserts it.
        Pedido pedido = new Pedido();
        // tratarCliente already catches its own errors, so this catch mainly covers a null
        // Cliente, where getId_cliente would throw.
        try { pedido.setId_cliente(this.tratarCliente().getId_cliente()); } 
        catch (Exception e) { pedido.setId_cliente(1); }
        
        return this.tratarDadosDelivery(pedido);
    }

    /**
     * Fills the Pedido in a fixed order: payment flags, sequence number, identifiers and defaults,
     * dates, totals and charges, platform discount, address, customer, payment text, notes and
     * merchant. It then inserts the Pedido and converts the items. Returns the inserted Pedido, or
     * null if the insert fails, an item fails, or any exception arises on the way.
     */
    private Pedido tratarDadosDelivery(Pedido pedido) throws ProdutoNaoEncontradoException {
        try {
            // A null type gives true, because equalsIgnoreCase(null) returns false.
            boolean retirada = !"DELIVERY".equalsIgnoreCase(type);
            
            // Example: prepaid null or 0 gives false and leaves valor_pago_online unset; prepaid
            // 35.90 gives true, and valor_pago_online becomes 35.90. pago_online simply mirrors
            // pago_antes.
            pedido.setPago_antes(payments != null && payments.getPrepaid() != null && payments.getPrepaid().doubleValue() > 0);
            pedido.setPago_online(pedido.getPago_antes());
            if (pedido.getPago_antes()) {
                pedido.setValor_pago_online(payments.getPrepaid());
            }

            // The sequence number is assigned only when the logged company's parameter asks for
            // it, and before the insert so that it is saved with the row.
            if(SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()){
                IntegracoesServices.setarNumeroPedidoSequencial(pedido);
            }
            
            pedido.setOrderid(id);
            pedido.setOrdertype(type);
            pedido.setOrdertiming(orderTiming);
            pedido.setDisplayid(displayId);
            // Example: displayId "1234" gives comanda "1234"; a null or empty displayId gives the
            // full order id.
            pedido.setNumero_comanda(displayId != null && !displayId.isEmpty() ? displayId : id);
            
            // Empresa padrão e mesa padrão do delivery (999999999)
            pedido.setId_empresa(1);
            // Without a delivery block the value is MERCHANT. A value equal to MERCHANT in any
            // case is stored upper-case, and any other value is kept exactly as received.
            pedido.setDeliveredby(delivery != null ? (delivery.getDeliveredBy().equalsIgnoreCase("MERCHANT") ? "MERCHANT" : delivery.getDeliveredBy()) : "MERCHANT");
            // The table id is looked up by its number on every conversion, not cached.
            pedido.setId_mesa(SessaoController.defaultDao.mesaService.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '999999999'"));
            
            // Status e Datas
            pedido.setSitucao("Aguardando Aceite");
            // Fixed values for every order built here: one person and user id 1.
            pedido.setNumero_pessoas(1);
            pedido.setId_usuario(1);
            // createdAt is parsed as a local date-time and taken as UTC before it becomes a Date.
            pedido.setDt_abertura(Date.from(OUtils.getLocalDateTimeByJson(this.createdAt).toInstant(ZoneOffset.UTC)));
            
            // Estimativas e Scheduling
            if (delivery != null && delivery.getEstimatedDeliveryDateTime() != null && !delivery.getEstimatedDeliveryDateTime().isEmpty()) {
                // Set only when an estimate string is present and non-empty, using the same UTC
                // reading as the opening date.
                pedido.setDt_estimativa_entrega(Date.from(OUtils.getLocalDateTimeByJson(delivery.getEstimatedDeliveryDateTime()).toInstant(ZoneOffset.UTC)));
            }
            if (this.delivery != null && this.delivery.getPickupCode() != null && !this.delivery.getPickupCode().isEmpty()) {
                // The pickup code is copied only when it is non-empty; otherwise the field stays
                // unset.
                pedido.setCodigo_retirada(this.delivery.getPickupCode());
            } 
            
            pedido.setDt_abertura(Date.from(OUtils.getLocalDateTimeByJson(this.createdAt).toInstant(ZoneOffset.UTC)));
            // Type "D" and the origin label are the same for every order converted by this class.
            pedido.setTipo_pedido("D");
            pedido.setOrigem("99 Food");
            // The pickup flag also decides below that the delivery fee is zero and that no address
            // is copied.
            pedido.setRetirada(retirada);
            
            if (takeout != null) {
                // The scheduling date follows whenever a takeout block exists, even for orders
                // typed DELIVERY.
                pedido.setDt_agendamento(Date.from(OUtils.getLocalDateTimeByJson(takeout.getTakeoutDateTime()).toInstant(ZoneOffset.UTC)));
            }
            
            // Valores Base
            pedido.setTotal_pedido(this.total != null && this.total.getOrderAmount() != null ? this.total.getOrderAmount().getValue() : BigDecimal.ZERO);
            // The discount is the order-level total.discount value, or zero when any part of that
            // path is null.
            pedido.setDesconto((total != null && total.getDiscount() != null && total.getDiscount().getValue() != null) ? total.getDiscount().getValue() : BigDecimal.ZERO);
            // The received amount, service charge and couvert all start at zero for integrated
            // orders.
            pedido.setValor_recebido(BigDecimal.ZERO);
            pedido.setTaxa_servico(BigDecimal.ZERO);
            pedido.setCouvert(BigDecimal.ZERO);

            // OUTRAS TAXAS (OTHER FEES) E DESCONTOS PATROCINADOS
            List<Encargo> encargos = this.montarEncargos();
            pedido.setEncargos(encargos);
            // The surcharge is the SERVICE_FEE total plus the TIP total read back through
            // getValorEncargosPorTipo. For example, a service fee of 2.00 and a tip of 3.00 give
            // 5.00.
            pedido.setAcrescimo(pedido.getValorEncargosPorTipo("SERVICE_FEE").add(pedido.getValorEncargosPorTipo("TIP")));
            // A pickup order stores a zero delivery fee, whatever the fee list contains; a
            // delivery order uses the DELIVERY_FEE total.
            pedido.setTaxa_entrega(retirada ? BigDecimal.ZERO : pedido.getValorEncargosPorTipo("DELIVERY_FEE"));

            // Desconto arcado pela plataforma (pago por MARKETPLACE)
            if (this.discounts != null && !this.discounts.isEmpty()) {
                // Adds only charges that isDesconto flags and whose payer is MARKETPLACE, ignoring
                // case, skipping null values. For example, shares of 5.00 and 2.50 paid by
                // MARKETPLACE give 7.50, and a share paid by any other sponsor adds nothing.
                BigDecimal descontoPlataforma = encargos.stream()
                        .filter(e -> e.isDesconto() && "MARKETPLACE".equalsIgnoreCase(e.getPagoPor()))
                        .map(Encargo::getValor)
                        .filter(Objects::nonNull)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                // Origem do desconto ("quem arcou: valor") para rastreabilidade do benefício no cupom
                StringBuilder origemDesconto = new StringBuilder();
                // Within one discount, sponsors are joined as "name: value" with ", "; text from
                // successive discounts is appended directly after the previous one.
                for (Discount discount : this.discounts) {
                    // A discount without sponsor shares adds no text, matching the skip in
                    // montarEncargos.
                    if (discount.getSponsorshipValues() == null) {
                        continue;
                    }
                    origemDesconto.append(discount.getSponsorshipValues().stream()
                            .map(m -> m.getName() + ": " + m.getAmount().getValue())
                            .collect(Collectors.joining(", ")));
                }

                // Both discount-origin fields are set only when the discount list is non-empty;
                // otherwise they keep their defaults.
                pedido.setDesconto_ifood(descontoPlataforma);
                pedido.setDesconto_app_origem(origemDesconto.toString());
            }

            // ENDEREÇO DE ENTREGA
            if (!retirada && delivery != null && delivery.getDeliveryAddress() != null) {
                // Each address getter falls back to parsing formattedAddress when its own field is
                // blank, so these values can come from that text.
                DeliveryAddress endereco = delivery.getDeliveryAddress();
                pedido.setLogradouro_entrega(endereco.getStreet());
                pedido.setNumero_entrega(endereco.getNumber());
                pedido.setBairro_entrega(endereco.getDistrict());
                pedido.setCidade_entrega(endereco.getCity());
                pedido.setUf_entrega(endereco.getState());
                // Complement and reference pass through cortar: text longer than 200 characters
                // keeps only its first 198.
                pedido.setComplemento_entrega(this.cortar(endereco.getComplement()));
                pedido.setPonto_referencia(this.cortar(endereco.getReference()));
                pedido.setCep_entrega(endereco.getPostalCode());
                
                // String.valueOf turns a null Double into the text "null".
                if (endereco.getCoordinates() != null) {
                    pedido.setLatitude_entrega(String.valueOf(endereco.getCoordinates().getLatitude()));
                    pedido.setLongitude_entrega(String.valueOf(endereco.getCoordinates().getLongitude()));
                }
            }
            
            // Dados do Portador/Cliente
            if (customer != null) {
                // Emojis are stripped from the name; the phone number is copied only when a phone
                // object is present.
                pedido.setNome(limpar(customer.getName()));
                if(customer.getPhone() != null){pedido.setNumero_telefone(customer.getPhone().getNumber());}
            }
            
            // PAGAMENTOS E CÁLCULO DE TROCO
            if (payments != null && payments.getMethods() != null) {
                // Only the first CASH method that has a positive changeFor is used; cash without
                // changeFor means no change is recorded.
                PaymentMethod dinheiro = payments.getMethods().stream()
                        .filter(p -> "CASH".equalsIgnoreCase(p.getMethod()) && p.getChangeFor() != null && p.getChangeFor().doubleValue() > 0)
                        .findFirst()
                        .orElse(null);

                if (dinheiro != null) {
                    pedido.setLevar_troco(true);
                    pedido.setTroco_para(dinheiro.getChangeFor());
                    // Change is measured against total_pedido. Example: change for 50.00 on a
                    // total of 42.50 gives valor_troco 7.50.
                    pedido.setValor_troco(pedido.getTroco_para().subtract(pedido.getTotal_pedido()));
                    
                    // The change note is written only when someone other than MARKETPLACE
                    // (compared ignoring case) delivers. At this point it is the first text in
                    // observacao, so extraInfo is added after it.
                    if (pedido.getDeliveredby() != null && !pedido.getDeliveredby().equalsIgnoreCase("MARKETPLACE")) {
                        pedido.setObservacao("Troco para: " + OUtils.formataParaMoeda(pedido.getTroco_para()) + "\nTroco de retorno: " + OUtils.formataParaMoeda(pedido.getValor_troco()));
                    }
                }
                
                // Formas de pagamento, exceto cupom (Ex: Crédito, Pix)
                pedido.setForma_pagamento(payments.getMethods().stream()
                        .filter(p -> !"COUPON".equalsIgnoreCase(p.getMethod()))
                        .map(this::tratarForma)
                        .collect(Collectors.joining(", ")));
            }
            
            // Observações Extras do Portador
            if (this.extraInfo != null) {
                // With a change note already present, extraInfo goes on a new line after it;
                // otherwise it becomes the whole observation.
                if (pedido.getObservacao() != null && !pedido.getObservacao().isEmpty()) {
                    pedido.setObservacao(pedido.getObservacao() + "\n" + this.extraInfo);
                } else {
                    pedido.setObservacao(this.extraInfo);
                }
            }

            if(merchant != null){
                // The same merchant id fills both merchant columns.
                pedido.setId_mch(merchant.getId());
                pedido.setMerchantid(merchant.getId());
            }
            
            Pedido pedidoInserido;
            try {
                // The Pedido returned by insertThrows, not the local one, is the one used for
                // items, so the items take their id_pedido from it.
                pedidoInserido = SessaoController.defaultDao.pedidoService.insertThrows(pedido);
                // The latest-delivery marker is updated right after a successful insert, before
                // any item is converted.
                IntegracoesServices.atualizarUltimoPedidoDeliveryLancado(pedidoInserido);
            } catch (Exception e) {
                // Error dialogs and notifications are posted to the JavaFX application thread. The
                // method then returns null, and no items are attempted.
                Platform.runLater(() -> {
                    Mensagem.mensagemException(e);
                    NotifyExceptions.errorNotify(e, "Integração 99Food");
                });
                return null;
            }
            
            // tratarItens returns null when an item insert fails; in that case the inserted order
            // row is deleted and null is returned. An empty item list is not null, so it keeps the
            // order.
            if(this.tratarItens(pedidoInserido) != null){
                return pedidoInserido;
            } else {
                SessaoController.defaultDao.pedidoService.delete(pedidoInserido);
                return null;
            }
        } catch(Exception ex) {
            // Exceptions thrown anywhere above, including a missing product during item
            // conversion, end here: they are printed and the result is null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Monta a lista de encargos do pedido: outras taxas ({@code otherFees}, com quem
     * recebe) e descontos patrocinados ({@code discounts[].sponsorshipValues}, com quem arcou).
     */
    private List<Encargo> montarEncargos() {
        // Fees come first and discount shares after them, each in list order. A fee or share with
        // no price is kept with value zero rather than dropped.
        List<Encargo> encargos = new ArrayList<>();

        // Taxas (tx. prestação de serviço, entrega, etc.) — quem embolsa está no receivedBy
        if (this.otherFees != null) {
            for (OtherFee f : this.otherFees) {
                // Example: a DELIVERY_FEE of 7.00 received by MERCHANT becomes
                // Encargo("DELIVERY_FEE", "MERCHANT", 7.00).
                BigDecimal valor = f.getPrice() != null && f.getPrice().getValue() != null ? f.getPrice().getValue() : BigDecimal.ZERO;
                encargos.add(new Encargo(f.getType(), f.getReceivedBy(), valor));
            }
        }

        // Descontos patrocinados ("sponsorshipValues" = quem arcou + quanto). A categoria
        // deriva do campo "target" do desconto: DISCOUNT_<target>, ou DISCOUNT_CART sem target.
        if (this.discounts != null) {
            for (Discount discount : this.discounts) {
                // Discounts without sponsor shares produce no charges.
                if (discount.getSponsorshipValues() == null) {
                    continue;
                }
                String tipo = "DISCOUNT_" + (discount.getTarget() != null ? discount.getTarget() : "CART");
                // Each sponsor gets its own charge, so a discount split between two sponsors gives
                // two entries with the same DISCOUNT_ type.
                for (SponsorshipValue sv : discount.getSponsorshipValues()) {
                    // A missing amount or value becomes zero, the same rule as for fees.
                    BigDecimal valor = sv.getAmount() != null && sv.getAmount().getValue() != null ? sv.getAmount().getValue() : BigDecimal.ZERO;
                    encargos.add(new Encargo(tipo, sv.getName(), valor));
                }
            }
        }

        return encargos;
    }

    /**
     * Maps a payment code, ignoring case, to a Portuguese label. Debit, credit and both voucher
     * kinds add " - brand" when a brand is present; for example, credit with brand B gives "Cartão
     * de Crédito - B". Unknown codes are returned unchanged, and a null code gives "Desconhecido".
     */
    private String tratarForma(PaymentMethod m) {
        if (m.getMethod() == null) return "Desconhecido";
        
        switch (m.getMethod().toUpperCase()) {
            case "CASH":            return "Dinheiro";
            case "DEBIT":           return "Cartão de Débito" + (m.getBrand() != null ? " - " + m.getBrand() : "");
            case "CREDIT":          return "Cartão de Crédito" + (m.getBrand() != null ? " - " + m.getBrand() : "");
            case "MEAL_VOUCHER":    return "Vale Refeição" + (m.getBrand() != null ? " - " + m.getBrand() : "");
            case "FOOD_VOUCHER":    return "Vale Alimentação" + (m.getBrand() != null ? " - " + m.getBrand() : "");
            case "DIGITAL_WALLET":  return "Carteira Digital";
            case "PIX":             return "Pix";
            default:                return m.getMethod();
        }
    }

    /**
     * Finds the local client whose codigo_custom equals the customer id, or builds and saves a new
     * one. The logged company is loaded first when it is missing, because a new client copies its
     * company, state, city and bairro ids. Any exception is printed, and client id 1 is returned
     * instead.
     */
    private Cliente tratarCliente() {
        try {
            String customerId = this.customer != null ? this.customer.getId() : null;
            Cliente cliente = null;

            // Without a customer id no lookup runs, so a new client is created every time.
            if (customerId != null) {
                cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("select * from cliente c where c.codigo_custom = '"+escapar(customerId)+"'", new Cliente());
            }
            
            // Company id 1 is loaded into the session even when an existing client was found,
            // because the check runs before the branch.
            if (SessaoController.empresaLogada == null || SessaoController.empresaLogada.getId_empresa() == null) {
                SessaoController.empresaLogada = SessaoController.defaultDao.empresaService.getByID(1, new Empresa());
            }
            
            // Both a null result and a Cliente without an id count as not found.
            if (cliente == null || cliente.getId_cliente() == null) {
                cliente = new Cliente();
                // Falls back to a fixed default name when the order has no customer name.
                cliente.setNome(this.customer != null && this.customer.getName() != null ? this.customer.getName() : "Cliente 99Food");
                cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
                cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
                cliente.setTipo_pessoa("F");
                // Storing the customer id here lets a later order from the same customer find this
                // client through the lookup above.
                cliente.setCodigo_custom(customerId);
                cliente.setCartao(false);
                cliente.setInativo(false);
                cliente.setBloqueado(false);
                cliente.setLimite_credito(BigDecimal.ZERO);
                cliente.setCredito(BigDecimal.ZERO);
                cliente.setDt_cadastro(new Date());
                
                if (this.delivery != null && this.delivery.getDeliveryAddress() != null) {
                    DeliveryAddress endereco = this.delivery.getDeliveryAddress();
                    
                    // Bairro and city are matched by exact name after escapar trims and doubles
                    // apostrophes.
                    Bairro bairro = SessaoController.defaultDao.bairroService.getByIDCustomQuery("select * from bairro b where b.nome = '"+escapar(endereco.getDistrict())+"'", new Bairro());
                    Cidade cidade = SessaoController.defaultDao.cidadeService.getByIDCustomQuery("select * from cidade b where b.nome = '"+escapar(endereco.getCity())+"'", new Cidade());
                    
                    // An unknown city name falls back to the logged company's city.
                    cliente.setId_cidade(cidade != null ? cidade.getId_cidade() : SessaoController.empresaLogada.getId_cidade());
                    
                    if (bairro == null) {
                        // A missing bairro is inserted under the logged company's city id, and the
                        // new row's id is used.
                        Bairro novoBairro = SessaoController.defaultDao.bairroDao.insert(endereco.getDistrict(), SessaoController.empresaLogada.getId_cidade());
                        cliente.setId_bairro(novoBairro.getId_bairro());
                    } else {
                        cliente.setId_bairro(bairro.getId_bairro());
                    }
                    
                    cliente.setCep(endereco.getPostalCode());
                    cliente.setNumero(endereco.getNumber());
                    cliente.setLogradouro(endereco.getStreet());
                    cliente.setComplemento(endereco.getComplement());
                    cliente.setReferencia(endereco.getReference());
                } else {
                    // Without a delivery address the client takes the company's city and bairro.
                    cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                    cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
                }
                
                // The saved client returned by PedidoDao.salvar is what convert reads the id from.
                cliente = PedidoDao.salvar(cliente);
            }
            return cliente;
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback client with id 1, the same id convert uses when this returns nothing.
            return SessaoController.defaultDao.clienteService.getByID(1, new Cliente());
        }
    }

    /**
     * Converts items in list order and stops at the first one that fails, showing an alert and
     * returning null. A null item list returns an empty list, so the order is kept without items.
     * Null or nameless items are skipped silently.
     */
    private List<Pedido_item> tratarItens(Pedido pedido) throws ProdutoNaoEncontradoException {
        List<Pedido_item> saida = new ArrayList<>();
        if (this.items == null) {
            return saida; // Retorno preventivo para lista nula
        }
        
        for (Item item : this.items) {
            // A name is required because converterItem uses it for the product lookup and for the
            // observation.
            if (item == null || item.getName() == null) continue;
            Pedido_item pi = this.converterItem(item, pedido);
            // A null here means the item insert failed; a missing product does not reach this
            // point, because converterItem throws instead.
            if (pi == null) {
                Platform.runLater(()->MetreMessage.dialogAlert("Não conseguimos inserir o produto " + item.getName() + " na integração do 99Food!"));
                return null;
            }
            saida.add(pi);
        }
        return saida;
    }

    /**
     * Looks up the Produto and inserts one Pedido_item built from the item, its options and its
     * instructions, returning the stored item or null if the insert fails. When no product
     * matches, it deletes every item already saved for the order and the order itself, shows an
     * error window and throws ProdutoNaoEncontradoException.
     */
    private Pedido_item converterItem(Item item, Pedido pedido) throws ProdutoNaoEncontradoException {
        // Apostrophes in the name become spaces; this cleaned name is used for the description
        // match, the observation and the error text.
        String nome = item.getName().replace("'", " ");
        
        // Busca o produto pela referência ou pela descrição
        Produto produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery(
                "Select * from produto p where p.referencia = '" + escapar(item.getId()) 
                + "' or p.descricao = '" + escapar(nome) + "'", new Produto());

        // The query matches either referencia equal to the item id or descricao equal to the
        // cleaned name.
        if (produto != null && produto.getId_produto() != null) {
            // A missing quantity counts as one.
            BigDecimal quantidade = item.getQuantity() == null ? BigDecimal.ONE : item.getQuantity();
            BigDecimal totalItem = item.getTotalPrice() != null && item.getTotalPrice().getValue() != null
                    ? item.getTotalPrice().getValue() : BigDecimal.ZERO;

            Pedido_item pi = new Pedido_item();
            pi.setId_pedido(pedido.getId_pedido());
            pi.setId_produto(produto.getId_produto());
            pi.setQuantidade(quantidade);
            pi.setQuantidade_cancelada(BigDecimal.ZERO);
            pi.setQnt_transferida(BigDecimal.ZERO);
            // Cost prefers the average cost, then the plain cost, then zero.
            pi.setCusto(produto.getCusto_medio() != null ? produto.getCusto_medio() : produto.getCusto() != null ? produto.getCusto() : BigDecimal.ZERO);
            pi.setTotal(totalItem);
            // Example: total 45.00 for quantity 2 gives unit price 22.50; total 10.00 for quantity
            // 3 gives 3.33 with HALF_UP. A zero quantity leaves the price unset and avoids a
            // division by zero.
            if (quantidade.compareTo(BigDecimal.ZERO) != 0) {
                pi.setPreco(totalItem.divide(quantidade, 2, RoundingMode.HALF_UP)); // Calcula o preço unitário embutindo sabores!
            }
            pi.setDt_pedido(pedido.getDt_abertura());
            pi.setId_usuario(1);
            pi.setSituacao("Registrado");
            pi.setProduto(produto.getDescricao());
            pi.setEvento(produto.getEvento());
            pi.setBalanca(produto.getBalanca());
            pi.setIncide_taxa_servico(false);
            pi.setTaxa_servico_valor(BigDecimal.ZERO);
            // Records the session IP and the machine name joined by " = ".
            pi.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC());
            pi.setDesconto_unitario(BigDecimal.ZERO);
            pi.setAcrescimo_unitario(BigDecimal.ZERO);
            pi.setItem_promocional(false);

            // DETALHAMENTO DE SABORES / MODIFICADORES
            StringBuilder recado = new StringBuilder();
            // Each option adds a line "quantity x name"; a missing quantity prints 1, and intValue
            // drops any fraction, so 1.5 prints 1.
            if (item.getOptions() != null) {
                for (Item opcao : item.getOptions()) {
                    recado.append(opcao.getQuantity() == null ? 1 : opcao.getQuantity().intValue())
                          .append(" x ")
                          .append(opcao.getName())
                          .append("\n");
                }
            }
            // The text is trimmed and stripped of emojis; with no options it is an empty string.
            pi.setMensagem(limpar(recado.toString().trim()));

            // Special instructions go after the option lines on a new line, or alone, and they do
            // not pass through limpar.
            if (item.getSpecialInstructions() != null && !item.getSpecialInstructions().isEmpty()) {
                if (pi.getMensagem() != null && !pi.getMensagem().isEmpty()) {
                    pi.setMensagem(pi.getMensagem() + "\n" + item.getSpecialInstructions());
                } else {
                    pi.setMensagem(item.getSpecialInstructions());
                }
            }
            
            // The observation holds the cleaned item name with emojis removed.
            pi.setObservacao(limpar(nome));

            // A failed insert is reported on the JavaFX thread and returns null, which tratarItens
            // turns into a failed order.
            try { return SessaoController.defaultDao.pedidoItemService.insertThrows(pi); } 
            catch (Exception e) {
                Platform.runLater(() -> {
                    Mensagem.mensagemException(e);
                    NotifyExceptions.errorNotify(e, "Integração 99Food");
                });
                return null;
            }
        } else {
            // Items converted earlier in the loop were already inserted, so they are removed
            // before the order row itself.
            SessaoController.defaultDao.pedidoItemService.CustomMerge("delete from pedido_item where id_pedido = " + pedido.getId_pedido());
            SessaoController.defaultDao.pedidoService.delete(pedido);
            Platform.runLater(() -> Mensagem.WindowErrorIntegration(nome, "Item não encontrado no Metre!\nNão irá receber o pedido 99Food!\nCadastre o item ou corrija o código!", ""));
            throw new ProdutoNaoEncontradoException("O produto " + nome + " não foi encontrado no banco do sistema Metre!\nVerificar os cadastros no METRE e 99Food!");
        }
    }

    /**
     * Null-tolerant emoji removal through EmojiParser.
     */
    private static String limpar(String s) { return s == null ? null : EmojiParser.removeAllEmojis(s); }
    /**
     * Example: a 250-character string becomes its first 198 characters; a string of exactly 200
     * characters is returned unchanged.
     */
    private static String cortar(String s) { return s != null && s.length() > 200 ? s.substring(0, 198) : s; }
    /**
     * Trims, then doubles every apostrophe for use inside a quoted SQL literal, so "Rua d'Água "
     * becomes "Rua d''Água"; null becomes an empty string.
     */
    private static String escapar(String s) { return s == null ? "" : s.trim().replace("'", "''"); }


    // Getters
    public String getId() { return id; }
    public String getDisplayId() { return displayId; }
    public String getType() { return type; }
    public String getSourceAppId() { return sourceAppId; }
    public String getCreatedAt() { return createdAt; }
    public String getOrderTiming() { return orderTiming; }
    public String getPreparationStartDateTime() { return preparationStartDateTime; }
    public Merchant getMerchant() { return merchant; }
    public List<Item> getItems() { return items; }
    public List<OtherFee> getOtherFees() { return otherFees; }
    public List<Discount> getDiscounts() { return discounts; }
    public Total getTotal() { return total; }
    public Payments getPayments() { return payments; }
    public Customer getCustomer() { return customer; }
    public Delivery getDelivery() { return delivery; }
    public Takeout getTakeout() { return takeout; }
    public String getExtraInfo() { return extraInfo; }

    // Setters
    public void setId(String id) { this.id = id; }
    public void setDisplayId(String displayId) { this.displayId = displayId; }
    public void setType(String type) { this.type = type; }
    public void setSourceAppId(String sourceAppId) { this.sourceAppId = sourceAppId; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setOrderTiming(String orderTiming) { this.orderTiming = orderTiming; }
    public void setPreparationStartDateTime(String dt) { this.preparationStartDateTime = dt; }
    public void setMerchant(Merchant merchant) { this.merchant = merchant; }
    public void setItems(List<Item> items) { this.items = items; }
    public void setOtherFees(List<OtherFee> otherFees) { this.otherFees = otherFees; }
    public void setDiscounts(List<Discount> discounts) { this.discounts = discounts; }
    public void setTotal(Total total) { this.total = total; }
    public void setPayments(Payments payments) { this.payments = payments; }
    public void setCustomer(Customer customer) { this.customer = customer; }
    public void setDelivery(Delivery delivery) { this.delivery = delivery; }
    public void setTakeout(Takeout takeout) { this.takeout = takeout; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }

    // -----------------------------
    // CLASSES ANINHADAS
    // -----------------------------

    public static class Merchant {
        /**
         * Written to both merchant columns of the Pedido.
         */
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
    }

    public static class Price {
        /**
         * Amount read by the conversion code; several callers treat a null value as zero.
         */
        private BigDecimal value;
        private String currency;

        public BigDecimal getValue() { return value; }
        public String getCurrency() { return currency; }
        public void setValue(BigDecimal value) { this.value = value; }
        public void setCurrency(String currency) { this.currency = currency; }
    }

    public static class Total {
        /**
         * Of these totals only discount and orderAmount are read here; orderAmount becomes
         * total_pedido, and change is computed from it.
         */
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

    public static class Payments {
        private BigDecimal pending;
        /**
         * A value above zero marks the order as paid in advance and is stored as the online paid
         * amount.
         */
        private BigDecimal prepaid;
        /**
         * The first CASH entry with a positive changeFor drives the change; all entries except
         * COUPON form the payment description.
         */
        private List<PaymentMethod> methods;

        public BigDecimal getPending() { return pending; }
        public BigDecimal getPrepaid() { return prepaid; }
        public List<PaymentMethod> getMethods() { return methods; }

        public void setPending(BigDecimal pending) { this.pending = pending; }
        public void setPrepaid(BigDecimal prepaid) { this.prepaid = prepaid; }
        public void setMethods(List<PaymentMethod> methods) { this.methods = methods; }
    }

    public static class PaymentMethod {
        private BigDecimal value;
        private String currency;
        private String type;
        /**
         * Compared ignoring case, both for the labels in tratarForma and for the CASH and COUPON
         * filters.
         */
        private String method; // "CASH", "DEBIT", "CREDIT", "PIX", "COUPON", etc.
        /**
         * Appended to the label only for debit, credit and the two voucher kinds.
         */
        private String brand;
        private BigDecimal changeFor; // Troco no dinheiro
        private String methodInfo;

        public BigDecimal getValue() { return value; }
        public String getCurrency() { return currency; }
        public String getType() { return type; }
        public String getMethod() { return method; }
        public String getBrand() { return brand; }
        public BigDecimal getChangeFor() { return changeFor; }
        public String getMethodInfo() { return methodInfo; }

        public void setValue(BigDecimal value) { this.value = value; }
        public void setCurrency(String currency) { this.currency = currency; }
        public void setType(String type) { this.type = type; }
        public void setMethod(String method) { this.method = method; }
        public void setBrand(String brand) { this.brand = brand; }
        public void setChangeFor(BigDecimal changeFor) { this.changeFor = changeFor; }
        public void setMethodInfo(String methodInfo) { this.methodInfo = methodInfo; }
    }

    public static class Discount {
        private Price amount;
        private String target; // Alvo do desconto (sem alvo, tratado como CART)
        private String targetId;
        /**
         * Each share becomes one DISCOUNT_ charge and one "name: value" fragment in the
         * discount-origin text.
         */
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

    public static class SponsorshipValue {
        private String name; // Quem arcou com o desconto (ex.: MARKETPLACE)
        /**
         * Its value is counted as the share's amount, or zero when missing.
         */
        private Price amount;

        public String getName() { return name; }
        public Price getAmount() { return amount; }
        public void setName(String name) { this.name = name; }
        public void setAmount(Price amount) { this.amount = amount; }
    }

    public static class OtherFee {
        private String name;
        /**
         * Matched exactly in getValorEncargosPorTipo lookups for SERVICE_FEE, TIP and
         * DELIVERY_FEE, since it becomes the charge type.
         */
        private String type; // SERVICE_FEE, TIP, DELIVERY_FEE, etc.
        private String receivedBy; // Quem recebe a taxa
        private Price price;

        public String getName() { return name; }
        public String getType() { return type; }
        public String getReceivedBy() { return receivedBy; }
        public Price getPrice() { return price; }

        public void setName(String name) { this.name = name; }
        public void setType(String type) { this.type = type; }
        public void setReceivedBy(String receivedBy) { this.receivedBy = receivedBy; }
        public void setPrice(Price price) { this.price = price; }
    }

    public static class Customer {
        /**
         * Key stored in the client's codigo_custom and used to find that client again.
         */
        private String id;
        private String name;
        private Phone phone;
        /**
         * Not read by the conversion.
         */
        private Integer ordersCountOnMerchant;

        public String getId() { return id; }
        public String getName() { return name; }
        public Phone getPhone() { return phone; }
        public Integer getOrdersCountOnMerchant() { return ordersCountOnMerchant; }

        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setPhone(Phone phone) { this.phone = phone; }
        public void setOrdersCountOnMerchant(Integer ordersCountOnMerchant) { this.ordersCountOnMerchant = ordersCountOnMerchant; }
    }

    public static class Phone {
        private String number;
        public String getNumber() { return number; }
        public void setNumber(String number) { this.number = number; }
    }

    public static class Delivery {
        private String deliveredBy; // MERCHANT, MARKETPLACE
        /**
         * Optional; when present and non-empty it is parsed as UTC into the estimated delivery
         * date.
         */
        private String estimatedDeliveryDateTime;
        /**
         * Used both for the Pedido's delivery fields and for the address of a newly created
         * client.
         */
        private DeliveryAddress deliveryAddress;
        /**
         * Copied into codigo_retirada only when non-empty.
         */
        private String pickupCode;

        public String getDeliveredBy() { return deliveredBy; }
        public String getEstimatedDeliveryDateTime() { return estimatedDeliveryDateTime; }
        public DeliveryAddress getDeliveryAddress() { return deliveryAddress; }
        public String getPickupCode() { return pickupCode; }

        public void setDeliveredBy(String deliveredBy) { this.deliveredBy = deliveredBy; }
        public void setEstimatedDeliveryDateTime(String estimatedDeliveryDateTime) { this.estimatedDeliveryDateTime = estimatedDeliveryDateTime; }
        public void setDeliveryAddress(DeliveryAddress deliveryAddress) { this.deliveryAddress = deliveryAddress; }
        public void setPickupCode(String pickupCode) { this.pickupCode = pickupCode; }
    }

    public static class DeliveryAddress {
        private String country;
        private String state;
        private String city;
        private String district;
        private String street;
        private String number;
        private String complement;
        private String reference;
        /**
         * Source for the fallback getters below when a specific field is blank.
         */
        private String formattedAddress; // Endereço completo em texto, separado por vírgulas
        private String postalCode;
        private Coordinates coordinates;

        // Defesa nos getters: se os campos específicos vierem vazios, extraímos do
        // formattedAddress.

        public String getCountry() {
            // A blank country reads as "Brasil".
            return vazio(country) ? "Brasil" : country;
        }

        public String getState() {
            // A blank state falls back to the fifth part of formattedAddress.
            String valor = vazio(state) ? partesDoEndereco()[4] : state;
            // Still blank after the fallback gives null rather than an empty string.
            if (vazio(valor)) {
                return null;
            }
            // Nome do estado por extenso -> sigla; valores de até 2 letras vão em maiúsculas.
            return valor.length() > 2 ? OUtils.siglaByEstado(valor) : valor.toUpperCase();
        }

        public String getCity() {
            // City, district, street, number and postal code all follow the same rule: a blank
            // field is replaced by its slot from partesDoEndereco, which can itself be empty.
            return vazio(city) ? partesDoEndereco()[3] : city;
        }

        public String getDistrict() {
            return vazio(district) ? partesDoEndereco()[2] : district;
        }

        public String getStreet() {
            return vazio(street) ? partesDoEndereco()[0] : street;
        }

        public String getNumber() {
            return vazio(number) ? partesDoEndereco()[1] : number;
        }

        public String getComplement() { return complement; }
        public String getReference() { return reference; }
        public String getFormattedAddress() { return formattedAddress; }

        public String getPostalCode() {
            return vazio(postalCode) ? partesDoEndereco()[5] : postalCode;
        }

        public Coordinates getCoordinates() { return coordinates; }

        // Quebra o formattedAddress em [0]logradouro [1]número [2]bairro [3]cidade [4]UF [5]CEP.
        private String[] partesDoEndereco() {
            // Six empty slots exist up front, so every index the getters read is present even when
            // the text is blank or short.
            String[] saida = {"", "", "", "", "", ""};
            if (vazio(formattedAddress)) {
                return saida;
            }
            // Example: "Rua A, 10, Centro, Cidade B, UF. 12345-678" splits into five parts: street
            // "Rua A", number "10", district "Centro", city "Cidade B", then "UF" and "12345-678"
            // from the last part.
            String[] partes = formattedAddress.split(",");
            // Only the first four parts fill street, number, district and city; with fewer parts
            // the remaining slots stay empty.
            for (int i = 0; i < partes.length && i < 4; i++) {
                saida[i] = partes[i].trim();
            }
            // The state and postal code come from the last part only, so with six or more parts
            // the parts between the fourth and the last are ignored.
            if (partes.length > 4) {
                // Último trecho: UF e CEP separados por ponto
                String resto = partes[partes.length - 1].trim();
                // Splits at the first '.', which separates the state from the postal code.
                int ponto = resto.indexOf('.');
                if (ponto >= 0) {
                    saida[4] = resto.substring(0, ponto).trim();
                    saida[5] = resto.substring(ponto + 1).trim();
                } else {
                    // Without a '.', the whole last part is taken as the state and the postal code
                    // stays empty.
                    saida[4] = resto;
                }
            }
            return saida;
        }

        private static boolean vazio(String s) {
            // Null and whitespace-only text both count as empty.
            return s == null || s.trim().isEmpty();
        }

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

    public static class Coordinates {
        /**
         * Boxed values that may be null; they are written to the Pedido as text.
         */
        private Double latitude;
        private Double longitude;

        public Double getLatitude() { return latitude; }
        public Double getLongitude() { return longitude; }
        public void setLatitude(Double latitude) { this.latitude = latitude; }
        public void setLongitude(Double longitude) { this.longitude = longitude; }
    }

    public static class Takeout {
        private String mode;
        /**
         * Parsed as a JSON date-time in UTC into the scheduling date.
         */
        private String takeoutDateTime;

        public String getMode() { return mode; }
        public String getTakeoutDateTime() { return takeoutDateTime; }
        public void setMode(String mode) { this.mode = mode; }
        public void setTakeoutDateTime(String takeoutDateTime) { this.takeoutDateTime = takeoutDateTime; }
    }

    public static class Item {
        /**
         * Compared with produto.referencia in the product lookup.
         */
        private String id;
        private Integer index;
        private String name;
        private String unit;
        /**
         * A null quantity counts as one, both for the item and for each option line.
         */
        private BigDecimal quantity;
        private Price unitPrice;
        private Price originalPrice;
        /**
         * The item total, whose value divided by the quantity gives the stored unit price.
         */
        private Price totalPrice;
        private List<Item> options; // Complementos do item pai (complementos, flavors)
        private String specialInstructions; // Observação exclusiva deste PLU

        public String getId() { return id; }
        public Integer getIndex() { return index; }
        public String getName() { return name; }
        public String getUnit() { return unit; }
        public BigDecimal getQuantity() { return quantity; }
        public Price getUnitPrice() { return unitPrice; }
        public Price getOriginalPrice() { return originalPrice; }
        public Price getTotalPrice() { return totalPrice; }
        public List<Item> getOptions() { return options; }
        public String getSpecialInstructions() { return specialInstructions; }

        public void setId(String id) { this.id = id; }
        public void setIndex(Integer index) { this.index = index; }
        public void setName(String name) { this.name = name; }
        public void setUnit(String unit) { this.unit = unit; }
        public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
        public void setUnitPrice(Price unitPrice) { this.unitPrice = unitPrice; }
        public void setOriginalPrice(Price originalPrice) { this.originalPrice = originalPrice; }
        public void setTotalPrice(Price totalPrice) { this.totalPrice = totalPrice; }
        public void setOptions(List<Item> options) { this.options = options; }
        public void setSpecialInstructions(String specialInstructions) { this.specialInstructions = specialInstructions; }
    }
}
