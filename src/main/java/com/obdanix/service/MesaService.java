package com.obdanix.service;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.controller.SessaoController;

/**
 * Table lookups.
 */
public class MesaService {

    /**
     * The table of the order. For an order without a table (counter, delivery) a new Mesa whose
     * number is the order's comanda, or "", is returned.
     */
    public static Mesa mesa(Integer idPedido) {
        Pedido pedido = SessaoController.defaultDao.pedidoService.getByID(idPedido, new Pedido());
        if (pedido != null && pedido.getId_mesa() != null) {
            Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            if (mesa != null) {
                return mesa;
            }
        }
        Mesa mesa = new Mesa();
        mesa.setNumero_mesa(pedido != null && pedido.getNumero_comanda() != null ? pedido.getNumero_comanda() : "");
        return mesa;
    }

}
