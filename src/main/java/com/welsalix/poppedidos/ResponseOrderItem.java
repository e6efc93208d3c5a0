/*
 * Holds one received order item (price, quantity, tax, discount, complements, pizza flavors) and
 * turns it into a Pedido_item for a given Pedido. converteToPedidoItem finds the local Produto by
 * sku or name through SessaoController's DAO and fills quantity, date, status and event. It then
 * runs criarMontagemPizza and criarMontagem, which build the item's message text and JSON of the
 * matched flavors or complements. Price, service tax and total are set last. The helpers share
 * totalComplements and read fields already set on the output, so their order and the steps before
 * them matter. Conversion also rewrites the product name and keeps adding to totalComplements, so
 * a second conversion of the same instance starts from changed state.
 */
package com.welsalix.poppedidos;

import com.google.gson.Gson;
import com.obdanix.ECF.Util.ControllerUtils;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.ECF.model.Sabor_pizza;
import com.obdanix.controller.SessaoController;
import com.obdanix.paf.util.OUtils;
import com.vdurmont.emoji.EmojiParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static java.util.stream.Collectors.joining;

public class ResponseOrderItem {

    private Integer id_item;
    private String id_integrated;
    private Integer id_product;
    private Integer id_order;
    private BigDecimal price;
    private BigDecimal quantity;
    private BigDecimal subtotal;
    private BigDecimal total;
    private BigDecimal tax_percent;
    private BigDecimal tax_value;
    private BigDecimal discount;
    /**
     * Starts at zero because both helpers add to it directly; conversion changes it, so after
     * converteToPedidoItem it no longer holds only received data.
     */
    private BigDecimal totalComplements = BigDecimal.ZERO;
    private String observation;
    private String discount_type;
    private ResponseProduct product;
    private String discount_coupon;
    /**
     * Either list may be null or empty; conversion treats both cases alike and the matching helper
     * then does nothing.
     */
    private List<ResponseOrderItemComplement> complements;
    private List<ResponseOrderItemPizzaFlavors> pizza_flavors;
    private Date dt_register;

    public List<ResponseOrderItemComplement> getComplements() {
        return complements;
    }

    public List getPizza_flavors() {
        return pizza_flavors;
    }

    public Integer getId_item() {
        return id_item;
    }

    public void setId_item(Integer id_item) {
        this.id_item = id_item;
    }

    public Integer getId_product() {
        return id_product;
    }

    public void setId_product(Integer id_product) {
        this.id_product = id_product;
    }


    public Integer getId_order() {
        return id_order;
    }

    public void setId_order(Integer id_order) {
        this.id_order = id_order;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTotal() {
        // A null total is replaced by zero and stored, so after the first call the field itself is
        // non-null.
        if (this.total == null){
            this.total = BigDecimal.ZERO;
        }
        return this.total;
    }

    public Date getDt_register() {return dt_register;}

    public void setDt_register(Date dt_register) {
        this.dt_register = dt_register;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }


    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public ResponseProduct getProduct() {
        return product;
    }

    public void setProduct(ResponseProduct product) {
        this.product = product;
    }

    public String getDiscount_coupon() {
        return discount_coupon;
    }

    public void setDiscount_coupon(String discount_coupon) {
        this.discount_coupon = discount_coupon;
    }

    public String getId_integrated() {
        return id_integrated;
    }

    public void setId_integrated(String id_integrated) {
        this.id_integrated = id_integrated;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getTotalComplements() {
        return totalComplements;
    }

    public void setTotalComplements(BigDecimal totalComplements) {
        this.totalComplements = totalComplements;
    }

    public void setComplements(List<ResponseOrderItemComplement> complements) {
        this.complements = complements;
    }

    public void setPizza_flavors(List<ResponseOrderItemPizzaFlavors> pizza_flavors) {
        this.pizza_flavors = pizza_flavors;
    }

    public BigDecimal getTax_percent() {
        return tax_percent;
    }

    public void setTax_percent(BigDecimal tax_percent) {
        this.tax_percent = tax_percent;
    }

    public BigDecimal getTax_value() {
        return tax_value;
    }

    public void setTax_value(BigDecimal tax_value) {
        this.tax_value = tax_value;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    // Escapes single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(Object value) {
        // String.valueOf turns a null value into the text null, so a null sku or name is searched
        // for as that word.
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * Throws when no Produto matches, after showing an info message that names the order origin
     * and item. On success it returns a new Pedido_item; the Pedido passed in is only read.
     */
    public Pedido_item converteToPedidoItem(Pedido pedido) throws Exception {
        Pedido_item saida = new Pedido_item();

        // Without a pedido id the new item keeps its default id_pedido.
        if (pedido.getId_pedido() != null){
            saida.setId_pedido(pedido.getId_pedido());
        }

        // Apostrophes in the name become spaces before the lookup. This changes the shared product
        // object, so later messages and the exception text show the altered name.
        product.setName(product.getName().replace("'", " "));

        // Matches either referencia equal to the sku or descricao equal to the name, so a product
        // is found by either value.
        Produto produto = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto p where p.referencia = '"+escapeSql(product.getSku())+"' or p.descricao = '"+escapeSql(product.getName())+"'", new Produto());
        if (produto == null){
            SessaoController.windowsMensagens.info("METRE PAF", "Falha na integração (" + pedido.getOrigem() + "), o item " + product.getName() + " não foi encontrado.");
            throw new Exception(product.getName() + " não foi encontrado na base Metre! ID ITEM " + id_item);
        }

        // The multiplier block below scales the received quantity. For example, quantity 2 with
        // multiplicador 6 stores 12. A null or non-positive multiplicador keeps 2.
        saida.setId_produto(produto.getId_produto());
        // SE TIVER CONFIGURADO COM MULTIPLICADOR NO PRODUTO
        if (produto.getMultiplicador() != null && produto.getMultiplicador() > 0) {
            // MULTIPLICA O PEDIDO
            saida.setQuantidade(quantity.multiply(new BigDecimal(produto.getMultiplicador())));
        } else {
            // ADICIONA NORMALMENTE A QUANTIDADE DO PEDIDO
            saida.setQuantidade(quantity);
        }
        // Transferred, cancelled and cost amounts start at zero for every converted item.
        saida.setQnt_transferida(BigDecimal.ZERO);
        saida.setQuantidade_cancelada(BigDecimal.ZERO);
        saida.setCusto(BigDecimal.ZERO); //TODO CONFERIR SE FOI CALCULADO CORRETAMENTE
        saida.setCusto_total(BigDecimal.ZERO); //TODO CONFERIR SE FOI CALCULADO CORRETAMENTE

        if (id_item != null) {
            saida.setId_order_item_garcom(id_item);
        }

        // Without a registration date the item is dated at conversion time.
        if (dt_register == null){
            saida.setDt_pedido(new Date());
        } else {
            saida.setDt_pedido(dt_register);
        }
        // Every converted item is recorded under user id 1 with situacao Registrado.
        saida.setId_usuario(1);

        saida.setSituacao("Registrado");
        saida.setProduto(produto.getDescricao());

        // Observacao starts as the emoji-free observation. In the Pizza branch of criarMontagem it
        // is later overwritten with JSON.
        saida.setObservacao(EmojiParser.removeAllEmojis(observation));

        // Only a plain item (no complements and no flavors) gets the observation as its message
        // here; otherwise the helpers build the message.
        if ((this.complements == null || this.complements.size() == 0) && (this.pizza_flavors == null || this.pizza_flavors.size() == 0)){
            saida.setMensagem(EmojiParser.removeAllEmojis(observation));
        }

        // Evento must be set before criarMontagem, which branches on it and calls equalsIgnoreCase
        // on it.
        saida.setEvento(produto.getEvento());
        saida.setBalanca(produto.getBalanca());

        saida.setIp_registro(SessaoController.ipMaquina + " = " + OUtils.getNamePC() + " [GARÇOM DIGITAL]");

        // Pizza runs first because it resets the message to empty. criarMontagem then prepends or
        // appends to that text. In the other order the complement lines would be wiped.
        criarMontagemPizza(saida);
        criarMontagem(saida);

        // Price is set only after the helpers; neither of them reads preco.
        saida.setPreco(price);

        // Tax applies only when tax_percent is above zero. Example: preco 10, quantity 2 and tax
        // 10 give 20 × 10 / 100 = 2, using the scale and rounding from ControllerUtils. A zero or
        // negative percent sets the flag false and no tax value.
        if (tax_percent != null) {
            saida.setIncide_taxa_servico(tax_percent.doubleValue() > 0);
            if (saida.getIncide_taxa_servico()) {
                BigDecimal tot = saida.getPreco().multiply(saida.getQuantidade());
                saida.setTaxa_servico_valor(
                        tot.multiply(tax_percent)
                                .divide(new BigDecimal(100), ControllerUtils.casasDecimaisTaxaServico, ControllerUtils.arredondamentoTaxaServico));
            }
        }

        // Total uses the possibly multiplied quantity. With a multiplier, the block below sets
        // preco to total / quantity, cut to 2 decimals. Example: 10.555 × 12 = 126.660, and
        // 126.660 / 12 = 10.555, stored as 10.55. A zero quantity there throws
        // ArithmeticException.
        saida.setTotal(saida.getPreco().multiply(saida.getQuantidade()));

        // SE TIVER CONFIGURADO COM MULTIPLICADOR NO PRODUTO
        if (produto.getMultiplicador() != null && produto.getMultiplicador() > 0) {
            // ADICIONA O PRECO
            saida.setPreco(saida.getTotal().divide(saida.getQuantidade(), 2, RoundingMode.DOWN));
        }

        return saida;
    }

    /**
     * Runs only when complements has entries. It looks up each complement item as a Produto.
     * Matched items become sub Pedido_items listed in the message and serialized to JSON.
     * Unmatched items go into the message as plain text.
     */
    private void criarMontagem(Pedido_item saida) throws Exception{
        if (complements != null && complements.size() > 0) {
            // Sem sabores a mensagem ainda não foi iniciada; vazia em vez de virar o texto "null"
            if (saida.getMensagem() == null) saida.setMensagem("");
            List<Pedido_item> itensComplementos = new ArrayList<>();
            String customMSG = "";
            for (ResponseOrderItemComplement compl : this.complements) {
                for (ResponseOrderItemComplementItens item : compl.getItems()){
                    Produto produtoComplemento = SessaoController.defaultDao.produtoService.getByIDCustomQuery("select * from produto p where p.referencia = '"+escapeSql(item.getSku())+"' or p.descricao = '"+escapeSql(item.getName())+"'", new Produto());
                    // Every item adds price × quantity here, whether or not a Produto matches.
                    this.totalComplements = this.totalComplements.add(item.getPrice().multiply(item.getQuantity()));

                    // An unmatched item adds a text line such as 2 x name. A matched one becomes a
                    // sub item with zero cost and total quantity × price.
                    if (produtoComplemento == null) {
                        customMSG = customMSG + item.getQuantity() +" x " + item.getName() + "\n";
                    } else {
                        Pedido_item pi = new Pedido_item();
                        pi.setId_produto(produtoComplemento.getId_produto());
                        pi.setProduto(produtoComplemento.getDescricao());
                        pi.setQuantidade(item.getQuantity());
                        pi.setCusto(BigDecimal.ZERO);
                        pi.setPreco(item.getPrice());
                        pi.setTotal(item.getQuantity().multiply(item.getPrice()));
                        itensComplementos.add(pi);
                    }
                }
            }
            // EVENTO
            if (itensComplementos.size() > 0) {
                // When any item matched, totalComplements is replaced by the sum over matched
                // items only. Example: matched 2 × 1.50 and unmatched 1 × 3.00 give 6.00 in the
                // loop, then 3.00 here. Any amount added earlier by criarMontagemPizza is dropped
                // as well.
                this.totalComplements = itensComplementos.stream()
                        .map(m -> m.getQuantidade().multiply(m.getPreco()))
                        .reduce(BigDecimal::add)
                        .orElse(BigDecimal.ZERO);
                // For Pizza-event products the complement lines go after the existing message and
                // their JSON goes to observacao.
                if (saida.getEvento().equalsIgnoreCase("Pizza")) {
                    // With multiplicador_recado on, each shown quantity is multiplied by the item
                    // quantity. Example: complement 2 on an item of quantity 3 shows 6 x name.
                    if (SessaoController.parametroEmpresaLogado.getMultiplicador_recado()) {
                        saida.setMensagem(saida.getMensagem() + "\n" + itensComplementos.stream().map(i -> i.getQuantidade().multiply(saida.getQuantidade()) + " x " + i.getProduto()).collect(joining("\n")));
                    } else {
                        saida.setMensagem(saida.getMensagem() + "\n" + itensComplementos.stream().map(i -> i.getQuantidade() + " x " + i.getProduto()).collect(joining("\n")));
                    }
                    // Replaces the emoji-free observation set earlier in converteToPedidoItem.
                    saida.setObservacao(new Gson().toJson(itensComplementos));
                } else {
                    if (SessaoController.parametroEmpresaLogado.getMultiplicador_recado()) {
                        // For other events the lines, each with a leading space, go before the
                        // existing message and their JSON goes to sabores_pizza.
                        saida.setMensagem(itensComplementos.stream().map(i -> " " + i.getQuantidade().multiply(saida.getQuantidade()) + " x " + i.getProduto()).collect(joining("\n")) + "\n" + saida.getMensagem());
                    } else {
                        saida.setMensagem(itensComplementos.stream().map(i -> " " + i.getQuantidade() + " x " + i.getProduto()).collect(joining("\n")) + "\n" + saida.getMensagem());
                    }
                    // This overwrites any flavor JSON written by criarMontagemPizza.
                    saida.setSabores_pizza(new Gson().toJson(itensComplementos));
                }
            }

            // Unmatched item text comes after everything else and is trimmed. When the message is
            // still empty, the text becomes the whole message.
            if (!customMSG.isEmpty()) {
                saida.setMensagem(saida.getMensagem() != null && !saida.getMensagem().isEmpty() ? saida.getMensagem() + "\n" + customMSG.trim() : customMSG.trim());
            }
            // The message is non-null here because it was defaulted to empty above. The
            // observation is added only if the message does not already contain it.
            if (observation != null && !observation.isEmpty() && !saida.getMensagem().contains(observation)){
                saida.setMensagem(saida.getMensagem() + "\n" + EmojiParser.removeAllEmojis(observation));
            }
        }
    }

    /**
     * Runs only when pizza_flavors has entries. It rebuilds the message from scratch: first
     * matched flavors as 1/N lines, then unmatched ones as quantity/N lines, where N is the number
     * of flavors.
     */
    private void criarMontagemPizza(Pedido_item saida) {

        if (pizza_flavors != null && pizza_flavors.size() > 0) {
            // Clears any message set in converteToPedidoItem before the flavor lines are built.
            saida.setMensagem("");
            List<ResponseOrderItemComplement> complementos = new ArrayList<>();
            List<Sabor_pizza> sabores = new ArrayList<>();
            String customMSG = "";

            for (ResponseOrderItemPizzaFlavors pf : this.pizza_flavors) {
                // Flavors are matched by descricao only, unlike products, which also match by sku.
                Sabor_pizza sabor = SessaoController.defaultDao.Sabor_pizzaService.getByIDCustomQuery("select * from sabor_pizza s where s.descricao = '"+escapeSql(pf.getName())+"'", new Sabor_pizza());
                // Every flavor adds price × quantity to totalComplements, matched or not.
                this.totalComplements = this.totalComplements.add(pf.getPrice().multiply(pf.getQuantity()));

                if (sabor == null || sabor.getId_sabor_pizza() == null) {
                    customMSG = customMSG + pf.getQuantity() + "/" + this.pizza_flavors.size() + " " + pf.getName() + "\n";
                } else {
                    sabores.add(sabor);
                }
            }


            if (sabores != null && sabores.size() > 0) {
                saida.setSabores_pizza(OUtils.gson.toJson(sabores));
                // Matched lines always start with 1/N whatever the flavor's quantity. They are
                // prepended to the still-empty message, so two flavors, A matched and B unmatched,
                // end as 1/2 A, then 1/2 B.
                saida.setMensagem(sabores.stream().map(m -> "1/" + this.pizza_flavors.size() + " " + m.getDescricao()).collect(joining("\n")) + saida.getMensagem());
            }
            if (customMSG != null && !customMSG.isEmpty()) {
                saida.setMensagem(saida.getMensagem() + "\n" + customMSG.trim());
            }

            //COMPLEMENTOS
            if (this.complements != null && this.complements.size() > 0) {
                StringBuilder complements = new StringBuilder("");
                for (ResponseOrderItemComplement ric : this.complements) {
                    for (ResponseOrderItemComplementItens roic : ric.getItems()){
                        complements.append(roic.getQuantity() + " x " + roic.getName());
                        // Here the amount is also scaled by the item quantity. Example: item
                        // quantity 2, complement 1 at 3.00 adds 6.00. criarMontagem later adds
                        // again and may replace the total.
                        this.totalComplements = this.totalComplements.add(saida.getQuantidade().multiply(roic.getQuantity().multiply(roic.getPrice())));
                    }
                }
            } else{
                // With no complements, the observation is added after a blank line unless the
                // message already contains it. With complements, criarMontagem handles it instead.
                if (observation != null && !observation.isEmpty() && !saida.getMensagem().contains(observation)){
                    saida.setMensagem(saida.getMensagem()+ "\n\n" + EmojiParser.removeAllEmojis(observation));
                }
            }

        }

    }


    /**
     * Prints both ids, for example 12 ==== null when no integrated id was received.
     */
    @Override
    public String toString() {
        return id_item + " ==== " + id_integrated;
    }
}
