/*
 * Turns one order from the delivery integration into a local Pedido through converterPedido, which
 * fills the order number, customer name, dates, totals, discounts, address, change and payment
 * name, then calls carregarCliente and carregarItens. Database access goes through the static
 * SessaoController.defaultDao services and the session's company and parameter objects, so a
 * session must be set up before any conversion. carregarCliente reuses a matching cliente or
 * inserts a new one with its neighborhood and phone, and can copy those rows to the homologation
 * database. The order of steps matters: discounts are summed after the base discount is set, the
 * customer step reads the pickup flag, and items read the origin.
 */
package com.rallato.integracao.deliverydireto.model;

import com.google.gson.Gson;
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

public class Order {
    /**
     * Kept as text and parsed as an XML Schema dateTime by converterPedido, which throws if the
     * text does not fit that format.
     */
    public String created;
    public boolean isGuessCustomer;
    public Date modified;
    public String status;
    /**
     * Compared case-insensitively with DELIVERY; any other value makes the Pedido a pickup and
     * leaves the address unread.
     */
    public String type;
    public Total total;
    public OperationTime operationTime;
    public Metadata metadata;
    public Customer customer;
    public String source;
    public PaymentMethod paymentMethod;
    public ScheduledOrder scheduledOrder;
    /**
     * Read only when type is DELIVERY, both for the Pedido's delivery fields and for a newly
     * created cliente.
     */
    public Address address;
    public Voucher voucher;
    public Loyaltyprogram loyaltyprogram;
    public MemberGetMember memberGetMember;
    public DeliveryArea deliveryArea;
    public Table table;
    public Boolean isCanceled;
    public Boolean isOnlinePayment;
    public LoyaltyprogramReward loyaltyprogramReward;
    public int customerOrderNumber;
    /**
     * Platform order id: becomes the comanda number and, when sequential delivery numbering is
     * off, the order number as well.
     */
    public int id;
    public boolean isNewCustomer;
    public boolean isGuestCustomer;
    public boolean isRegisteredInvoice;
    public String notes;
    public int orderNumber;
    public String registeredDocument;
    public String statusReason;
    /**
     * Each entry becomes one PedidoItem in the same order; a null or empty list yields an empty
     * item list on the Pedido.
     */
    public ArrayList<Item> items;
    public ArrayList<CompositeItem> compositeItems;
    public int sequentialId;
    /**
     * Neighborhood map bound to the homologation connection and built anew for each Order;
     * carregarCliente inserts new neighborhoods through it only when the company's dados_seguros
     * flag is on.
     */
    public SqlMap<Bairro> bairroService = new SqlMap(new Bairro(), Conexao.getSql2oHomologacao());

    /**
     * Builds a new Pedido and writes side data along the way: it may advance the delivery counter
     * in parametro and insert cliente, bairro and telefone rows. It needs customer, total,
     * total.total, total.deliveryFee and paymentMethod set, and address as well when type is
     * DELIVERY.
     */
    public Pedido converterPedido() throws Exception {
        Pedido p = new Pedido();
        p.setId_empresa(1);
        // Every converted order is attached to the mesa row whose numero_mesa equals this fixed
        // value.
        p.setId_mesa(SessaoController.defaultDao.mesaService.CustomQueryInteger("select id_mesa from mesa where numero_mesa = '999999999'"));
        // With sequential delivery numbering on, the number comes from the counter in parametro;
        // otherwise it is the platform id.
        if (SessaoController.parametroEmpresaLogado.getTrabalha_pedido_sequencial_delivery()) {
            // verifica a quantidade de pedidos delivery que já tiveram num pedido para indicar o proximo
            String sql = "select ultimo_pedido_delivery_lancado from parametro";
            Integer numUltPedidoDelivery = SessaoController.defaultDao.pedidoService.CustomQueryInteger(sql);
            // If the column holds null, numbering starts from the company's configured initial
            // number, so the first order gets that number plus one.
            if(numUltPedidoDelivery == null){
                numUltPedidoDelivery = SessaoController.parametroEmpresaLogado.getNum_pedido_inicial_delivery();
            }
            // Example: a stored value of 41 gives order number 42; the update below then stores
            // 42, so the next order gets 43.
            if (p.getNumero_pedido() == null) {
                p.setNumero_pedido(numUltPedidoDelivery + 1);
            }
            // Runs whether or not a number was assigned above, so the counter advances once per
            // conversion.
            SessaoController.defaultDao.pedidoService.execute("update parametro p set p.ultimo_pedido_delivery_lancado = p.ultimo_pedido_delivery_lancado + 1");
        } else {
            try
            {
                // The id is turned into decimal text and parsed back, so the result equals id; the
                // catch assigns id directly if parsing throws.
                p.setNumero_pedido(Integer.parseInt(this.id + ""));
            }
            catch (Exception e)
            {
                p.setNumero_pedido(this.id);
            }
        }
        p.setNumero_comanda(this.id + "");
        p.setSitucao("Aguardando Aceite");
        p.setNome(EmojiParser.removeAllEmojis(this.customer.getFirstName() + " " + this.customer.getLastName()));
        p.setObservacao(EmojiParser.removeAllEmojis(this.notes));
        p.setNumero_pessoas(1);
        p.setDt_abertura(DatatypeConverter.parseDateTime(this.created).getTime());
        // The scheduled date is optional: with no scheduledOrder or no scheduledDate the Pedido
        // gets null, set explicitly.
        if (this.scheduledOrder != null && this.scheduledOrder.getScheduledDate() != null) {
            p.setDt_agendamento(DatatypeConverter.parseDateTime(this.scheduledOrder.getScheduledDate()).getTime());
        } else {
            p.setDt_agendamento(null);
        }
        p.setId_usuario(1);
        p.setTotal_pedido(this.total.getTotal().getValue());
        // A missing discount or discount value counts as zero, so processaDesconto always has a
        // non-null base to add to.
        if (this.total.getDiscount() != null && this.total.getDiscount().getValue() != null) {
            p.setDesconto(this.total.getDiscount().getValue());
        } else {
            p.setDesconto(BigDecimal.ZERO);
        }
        // Must run after desconto is set above, since it adds onto that value.
        processaDesconto(p);

        if (this.type.equalsIgnoreCase("DELIVERY")) {
            p.setRetirada(Boolean.FALSE);
            p.setLogradouro_entrega(this.address.getStreet());
            p.setNumero_entrega(this.address.getNumber());
            p.setBairro_entrega(this.address.getNeighborhood());
            p.setCidade_entrega(this.address.getCity());
            p.setUf_entrega(this.address.getState());
             // Complement and reference point longer than 200 characters are cut to their first
             // 198; a 250-character complement is stored as 198 characters, while one of exactly
             // 200 is kept whole.
             p.setComplemento_entrega( this.address.getComplement() != null && this.address.getComplement().length() > 200 ? this.address.getComplement().substring(0,198) : this.address.getComplement());
            p.setPonto_referencia( this.address.getReference_point() != null && this.address.getReference_point().length() > 200 ? this.address.getReference_point().substring(0,198) : this.address.getReference_point());

        } else {
            p.setRetirada(Boolean.TRUE);
        }
        // Runs after retirada is set, because carregarCliente picks the new cliente's address from
        // the company or from the order according to that flag.
        carregarCliente(p);
        p.setValor_recebido(BigDecimal.ZERO);
        p.setTaxa_servico(BigDecimal.ZERO);
        p.setCouvert(BigDecimal.ZERO);
        // total.getDeliveryFee() must be non-null here or this call throws; its value is copied as
        // given.
        p.setTaxa_entrega(this.total.getDeliveryFee().getValue());
        // Change is requested only for a positive amount; the change due is that amount minus
        // total_pedido, so paying with 50.00 for a 37.50 order gives 12.50.
        if (this.total.getRequiredChange() != null && this.total.getRequiredChange().getValue().doubleValue() > 0) {
            p.setLevar_troco(true);
            p.setTroco_para(this.total.getRequiredChange().getValue());
            p.setValor_troco(p.getTroco_para().subtract(p.getTotal_pedido()));
        } else {
            p.setLevar_troco(false);
            p.setTroco_para(null);
        }
        p.setAcrescimo(BigDecimal.ZERO);
        p.setTipo_pedido("D");
        p.setForma_pagamento(paymentMethod.getName());
        p.setOrigem("DELIVERY_DIRETO");

        // Items are converted last, after origem is set, because each item receives p.getOrigem().
        carregarItens(p);
        return p;
    }

    /**
     * Replaces the Pedido's item list with a new one, then appends one converted PedidoItem per
     * order item; a conversion failure propagates out of converterPedido.
     */
    private void carregarItens(Pedido p) throws Exception {
        p.setPedidoItemList(new ArrayList<>());
        if (this.items != null && this.items.size() > 0) {
            for (Item item : this.items) {
                p.getPedidoItemList().add(item.converteToPedidoItem(p.getOrigem()));
            }
        }
    }

    private void processaDesconto(Pedido p) {
        // Sums the base discount and the payment-method discount, so 5.00 plus 2.00 gives 7.00.
        p.setDesconto(p.getDesconto().add(this.total.getPaymentMethodDiscount()));
    }

    // Escapes a value for use inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // Backslashes and single quotes are each doubled, so it's becomes it''s and a\b becomes
        // a\\b; null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Sets id_cliente and numero_telefone on the Pedido, reusing an existing cliente when one
     * matches and otherwise inserting a new one with its neighborhood and phone. Lookups run in
     * order: by document, then by raw or formatted phone number, then by codigo_custom equal to
     * the customer id.
     */
    private void carregarCliente(Pedido p) throws Exception {
        boolean found;
        Cliente cliente = new Cliente();
        // A null or empty document skips this query, leaving cliente as the blank instance created
        // above.
        if (this.customer.getDocument() != null && !this.customer.getDocument().isEmpty()) {
            cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("Select * from cliente c where c.cgcpf ='" + escapeSql(this.customer.getDocument()) + "'", new Cliente());
        }
        // Runs only when the document query ran and returned null and a phone is present; the
        // codigo_custom query follows only if the phone query also finds nothing.
        if (cliente == null && this.customer.getTelephone() != null) {
            cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("Select * from cliente c where c.id_cliente in (select t.id_cliente from telefone t where t.numero = '" + escapeSql(this.customer.getTelephone().trim()) + "' or t.numero = '" + escapeSql(OUtils.formataTelefone(this.customer.getTelephone().trim())) + "' ) limit 1", new Cliente());
            if (cliente == null || cliente.getId_cliente() == null) {
                cliente = SessaoController.defaultDao.clienteService.getByIDCustomQuery("Select * from cliente c where c.codigo_custom = '" + escapeSql(String.valueOf(this.customer.getId())) + "'", new Cliente());
            }
        }

        // A null cliente from the queries makes getId_cliente throw, and the catch treats that as
        // not found, the same as a cliente with no id.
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
            cliente.setCodigo_custom(this.customer.getId() + "");
            cliente.setNome(this.customer.getFirstName() + " " + this.customer.getLastName());
            cliente.setTipo_pessoa("F");
            cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());

            // A null document leaves cgcpf unset; an empty one is copied as it is.
            if (this.customer.getDocument() != null) {
                cliente.setCgcpf(this.customer.getDocument());
            }
            // Pickup orders take the company's own street, number, city and neighborhood as the
            // cliente address.
            if (p.getRetirada()) {
                cliente.setLogradouro(SessaoController.empresaLogada.getLogradouro());
                cliente.setNumero(SessaoController.empresaLogada.getNumero());
                cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                cliente.setId_bairro(SessaoController.empresaLogada.getId_bairro());
            } else {
                cliente.setLogradouro(this.address.getStreet());
                cliente.setNumero(this.address.getNumber());
                cliente.setComplemento(this.address.getComplement());
                System.out.println("Bairro " + this.address.getNeighborhood());
                // The city is matched by exact name; with no match the company's city and state
                // are used instead.
                Cidade cidadeEncontrda = SessaoController.defaultDao.cidadeService.getByIDCustomQuery("select * from cidade b where b.nome = '" + escapeSql(this.address.getCity()) + "'", new Cidade());
                if (cidadeEncontrda != null) {
                    cliente.setId_cidade(cidadeEncontrda.getId_cidade());
                    cliente.setId_estado(cidadeEncontrda.getId_estado());
                } else {
                    cliente.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                    cliente.setId_estado(SessaoController.empresaLogada.getId_estado());
                }
                // An unknown neighborhood is created under the cliente's city with entrega set to
                // true, and its id comes from the main database insert.
                Bairro bairroEncontrado = SessaoController.defaultDao.bairroService.getByIDCustomQuery("select * from bairro b where b.nome = '" + escapeSql(this.address.getNeighborhood()) + "'", new Bairro());
                if (bairroEncontrado != null) {
                    cliente.setId_bairro(bairroEncontrado.getId_bairro());
                } else {
                    Bairro bairro = new Bairro();
                    bairro.setId_cidade(cliente.getId_cidade());
                    bairro.setNome(this.address.getNeighborhood());
                    bairro.setEntrega(true);
                    Bairro b2 = SessaoController.defaultDao.bairroService.insert(bairro);
                    // With dados_seguros on, the same Bairro object is also inserted into the
                    // homologation base through the bairroService field.
                    if(SessaoController.empresaLogada.getDados_seguros()){
                        bairroService.insert(bairro);
                    }
                    cliente.setId_bairro(b2.getId_bairro());
                }
            }
            // A null result or a missing id aborts the conversion with an exception, after any
            // neighborhood insert has already happened.
            Cliente cliente2 = SessaoController.defaultDao.clienteService.insert(cliente);
            if (cliente2 == null || cliente2.getId_cliente() == null) {
                throw new Exception("Não foi possivel salvar o cliente!");
            }
            // The phone is stored formatted and tied to the new cliente's id.
            Telefone fone = SessaoController.defaultDao.telefoneService.insert(new Telefone(OUtils.formataTelefone(this.customer.getTelephone()), cliente2.getId_cliente()));
            // replica o cliente e o telefone na base de homologação mantendo o mesmo id
            if(SessaoController.empresaLogada.getDados_seguros()){
                // Any failure in the copy to homologation is printed and swallowed, so the order
                // still gets the main database's cliente id.
                try {
                    SqlMap<Cliente> clienteService = new SqlMap(new Cliente(), Conexao.getSql2oHomologacao());
                    SqlMap<Telefone> telefoneService = new SqlMap(new Telefone(), Conexao.getSql2oHomologacao());
                    // A non-null city is replaced with the company's city before the homologation
                    // insert; this changes cliente2 itself.
                    if(cliente2.getId_cidade() != null)
                        cliente2.setId_cidade(SessaoController.empresaLogada.getId_cidade());
                    Cliente cliente111 = clienteService.insert(cliente2);
                    if(cliente111 != null){
                        // If the homologation base assigned a different id, its row is renumbered
                        // to the main id so both bases share it; main id 120 and homologation id
                        // 87 turn row 87 into 120.
                        if(!Objects.equals(cliente111.getId_cliente(), cliente2.getId_cliente())){
                            clienteService.CustomMerge("update cliente set id_cliente = " + cliente2.getId_cliente() + " where id_cliente = " + cliente111.getId_cliente());
                            cliente111.setId_cliente(cliente2.getId_cliente());
                        }
                    }else{
                        LogUtils.error("O Sistema não conseguiu fazer a inserção do cliente chef " + new Gson().toJson(cliente111));
                    }
                    fone.setId_cliente(cliente111.getId_cliente());
                    telefoneService.insert(fone);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            p.setId_cliente(cliente2.getId_cliente());
        } else {
            p.setId_cliente(cliente.getId_cliente());
        }
        // Runs for both found and new clientes, so the Pedido always carries the formatted phone
        // from the order.
        p.setNumero_telefone(OUtils.formataTelefone(this.customer.getTelephone()));

    }


    public String getCreated() {
        return created;
    }

    public boolean isGuessCustomer() {
        return isGuessCustomer;
    }

    public Date getModified() {
        return modified;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Total getTotal() {
        return total;
    }

    public OperationTime getOperationTime() {
        return operationTime;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getSource() {
        return source;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public ScheduledOrder getScheduledOrder() {
        return scheduledOrder;
    }

    public Address getAddress() {
        return address;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public Loyaltyprogram getLoyaltyprogram() {
        return loyaltyprogram;
    }

    public MemberGetMember getMemberGetMember() {
        return memberGetMember;
    }

    public DeliveryArea getDeliveryArea() {
        return deliveryArea;
    }

    public Table getTable() {
        return table;
    }

    public Boolean getIsCanceled() {
        return isCanceled;
    }

    public Boolean getIsOnlinePayment() {
        return isOnlinePayment;
    }

    public LoyaltyprogramReward getLoyaltyprogramReward() {
        return loyaltyprogramReward;
    }

    public int getCustomerOrderNumber() {
        return customerOrderNumber;
    }

    public int getId() {
        return id;
    }

    public boolean isNewCustomer() {
        return isNewCustomer;
    }

    public boolean isGuestCustomer() {
        return isGuestCustomer;
    }

    public boolean isRegisteredInvoice() {
        return isRegisteredInvoice;
    }

    public String getNotes() {
        return notes;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getRegisteredDocument() {
        return registeredDocument;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public ArrayList<CompositeItem> getCompositeItems() {
        return compositeItems;
    }

    public int getSequentialId() {
        return sequentialId;
    }

    public SqlMap<Bairro> getBairroService() {
        return bairroService;
    }

    public void setCreated(String value) {
        this.created = value;
    }

    public void setGuessCustomer(boolean value) {
        this.isGuessCustomer = value;
    }

    public void setModified(Date value) {
        this.modified = value;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setTotal(Total value) {
        this.total = value;
    }

    public void setOperationTime(OperationTime value) {
        this.operationTime = value;
    }

    public void setMetadata(Metadata value) {
        this.metadata = value;
    }

    public void setCustomer(Customer value) {
        this.customer = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setPaymentMethod(PaymentMethod value) {
        this.paymentMethod = value;
    }

    public void setScheduledOrder(ScheduledOrder value) {
        this.scheduledOrder = value;
    }

    public void setAddress(Address value) {
        this.address = value;
    }

    public void setVoucher(Voucher value) {
        this.voucher = value;
    }

    public void setLoyaltyprogram(Loyaltyprogram value) {
        this.loyaltyprogram = value;
    }

    public void setMemberGetMember(MemberGetMember value) {
        this.memberGetMember = value;
    }

    public void setDeliveryArea(DeliveryArea value) {
        this.deliveryArea = value;
    }

    public void setTable(Table value) {
        this.table = value;
    }

    public void setIsCanceled(Boolean value) {
        this.isCanceled = value;
    }

    public void setIsOnlinePayment(Boolean value) {
        this.isOnlinePayment = value;
    }

    public void setLoyaltyprogramReward(LoyaltyprogramReward value) {
        this.loyaltyprogramReward = value;
    }

    public void setCustomerOrderNumber(int value) {
        this.customerOrderNumber = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setNewCustomer(boolean value) {
        this.isNewCustomer = value;
    }

    public void setGuestCustomer(boolean value) {
        this.isGuestCustomer = value;
    }

    public void setRegisteredInvoice(boolean value) {
        this.isRegisteredInvoice = value;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public void setOrderNumber(int value) {
        this.orderNumber = value;
    }

    public void setRegisteredDocument(String value) {
        this.registeredDocument = value;
    }

    public void setStatusReason(String value) {
        this.statusReason = value;
    }

    public void setItems(ArrayList<Item> value) {
        this.items = value;
    }

    public void setCompositeItems(ArrayList<CompositeItem> value) {
        this.compositeItems = value;
    }

    public void setSequentialId(int value) {
        this.sequentialId = value;
    }

    /**
     * Replaces the homologation neighborhood map that carregarCliente uses when dados_seguros is
     * on.
     */
    public void setBairroService(SqlMap<Bairro> value) {
        this.bairroService = value;
    }
}
