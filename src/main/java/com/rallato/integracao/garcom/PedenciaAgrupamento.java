/*
 * Pairs one order item with the order it came from and the order it was grouped into. Equality and
 * hashing use only the item, so a hash-based set keeps at most one entry per item, whatever its
 * orders.
 */
package com.rallato.integracao.garcom;

import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;

import java.util.Objects;

public class PedenciaAgrupamento {
    private Pedido_item item;
    private Pedido pedidoOrigem;
    private Pedido pedidoAgrupado;

    public PedenciaAgrupamento(Pedido_item item, Pedido pedidoOrigem, Pedido pedidoAgrupado) {
        this.item = item;
        this.pedidoOrigem = pedidoOrigem;
        this.pedidoAgrupado = pedidoAgrupado;
    }

    /**
     * The two orders are ignored here, so entries with equal items but different orders count as
     * duplicates.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PedenciaAgrupamento)) return false;
        PedenciaAgrupamento that = (PedenciaAgrupamento) o;
        return Objects.equals(item, that.item);
    }


    @Override
    public int hashCode() {
        return Objects.hash(item);
    }

    public Pedido_item getItem() {
        return item;
    }

    public Pedido getPedidoOrigem() {
        return pedidoOrigem;
    }

    public Pedido getPedidoAgrupado() {
        return pedidoAgrupado;
    }

    /**
     * Changing the item changes the hash, so an entry already in a hash-based collection is no
     * longer found under its new item.
     */
    public void setItem(Pedido_item item) {
        this.item = item;
    }

    public void setPedidoOrigem(Pedido pedidoOrigem) {
        this.pedidoOrigem = pedidoOrigem;
    }

    public void setPedidoAgrupado(Pedido pedidoAgrupado) {
        this.pedidoAgrupado = pedidoAgrupado;
    }
}
