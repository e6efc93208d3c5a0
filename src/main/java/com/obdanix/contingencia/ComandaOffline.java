/*
 * Holds one open bill and its items as plain mutable fields, with helpers that classify the bill
 * and build its display label from those fields.
 */
package com.obdanix.contingencia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Uma conta aberta (mesa/delivery), guardada localmente pra consulta sem banco. */
public class ComandaOffline {

    /**
     * One line of a bill; quantity, price and total start at zero rather than null.
     */
    public static class ItemOffline {
        public long idPedidoItem;
        public Integer idProduto;
        public String produto;
        public BigDecimal quantidade = BigDecimal.ZERO;
        public BigDecimal preco = BigDecimal.ZERO;
        public BigDecimal total = BigDecimal.ZERO;
        public String situacao;
        public String observacao;
        public Long dtPedido;
    }

    public long idPedido;
    public Integer numeroPedido;
    public Integer idMesa;
    public String numeroMesa;          // "999999999" = balcao
    public String mesaNome;
    public String numeroComanda;
    public String nome;
    public String situacao;
    public String tipoPedido;          // D = delivery
    public Long dtAbertura;            // epoch ms
    public Integer numeroPessoas;

    public BigDecimal totalPedido = BigDecimal.ZERO;
    public BigDecimal desconto = BigDecimal.ZERO;
    public BigDecimal acrescimo = BigDecimal.ZERO;
    public BigDecimal taxaServico = BigDecimal.ZERO;
    public BigDecimal couvert = BigDecimal.ZERO;

    public String telefone;
    public String endereco;
    public BigDecimal taxaEntrega = BigDecimal.ZERO;
    public boolean retirada;

    /**
     * The list reference is final and starts empty, so items are added to it rather than replaced.
     */
    public final List<ItemOffline> itens = new ArrayList<>();

    public boolean isDelivery() {
        return "D".equals(tipoPedido);
    }

    public boolean isBalcao() {
        // Trims before comparing, so a padded value such as " 999999999" still counts as counter.
        return numeroMesa != null && "999999999".equals(numeroMesa.trim());
    }

    /** Rotulo legivel pra grade e impressao */
    public String rotulo() {
        // Checks run in priority order: delivery, counter, table number, comanda number, then id.
        // For example, a delivery with numeroPedido null and idPedido 57 gives "Delivery 57" even
        // when a table number is set.
        if (isDelivery()) {
            return "Delivery " + (numeroPedido != null ? numeroPedido : idPedido);
        }
        if (isBalcao()) return "Balcão";
        if (numeroMesa != null && !numeroMesa.trim().isEmpty()) return "Mesa " + numeroMesa.trim();
        if (numeroComanda != null && !numeroComanda.trim().isEmpty()) return "Comanda " + numeroComanda.trim();
        return "Pedido " + idPedido;
    }
}
