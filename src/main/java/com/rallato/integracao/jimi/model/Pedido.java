package com.rallato.integracao.jimi.model;

import java.util.List;

/**
 * Reply of the robot: the items served since the last query.
 */
public class Pedido {

    private List<PedidoRet> pedidos;

    public List<PedidoRet> getPedidos() {
        return pedidos;
    }
}
