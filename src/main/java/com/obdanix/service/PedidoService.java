/*
 * Static lookups of orders, their items and their clients through the shared session DAO.
 */
package com.obdanix.service;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.util.List;

public class PedidoService {
    
    /**
     * Returns every item row whose id_pedido equals the given id, built by concatenating the id
     * into the SQL.
     */
    public static List<Pedido_item> itensPedido(Integer idPedido) {
        return SessaoController.defaultDao.pedidoItemService.customSelect("select * from pedido_item where id_pedido = " + idPedido);
    }
    

    /**
     * Loads the order that the table currently points to.
     */
    public static Pedido getPedido(Mesa mesa) {
        return SessaoController.defaultDao.pedidoService.getByID(mesa.getPedido_corrente(), new Pedido());
    }
    
    public static Pedido getPedido(Integer pedido) {
        return SessaoController.defaultDao.pedidoService.getByID(pedido, new Pedido());
    }

    public static Cliente getCliente(Pedido pedido) {
        return SessaoController.defaultDao.clienteService.getByID(pedido.getId_cliente(), new Cliente());
    }
    
    /**
     * Takes an order id, not an order, and makes two lookups: first the order, then its client.
     */
    public static Cliente getCliente(Integer pedido) {
        return SessaoController.defaultDao.clienteService.getByID(getPedido(pedido).getId_cliente(), new Cliente());
    }
    
}
