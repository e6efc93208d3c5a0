package com.rallato.services.impressoes;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImpressaoFechamentoContaService {

    private static final Logger logger = Logger.getLogger(ImpressaoFechamentoContaService.class.getName());

    /**
     * Prints the bill of the order again, the same account closing PedidoDao.imprimirConta prints
     * for its table. A printing failure is logged.
     */
    public static void imprimir(Pedido pedido, List<Pedido_item> itens) {
        try {
            Mesa mesa = SessaoController.defaultDao.mesaService.getByID(pedido.getId_mesa(), new Mesa());
            SessaoController.defaultDao.pedidoDao.imprimirConta(pedido, mesa, itens);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erro ao imprimir o fechamento da conta do pedido " + pedido.getId_pedido(), e);
        }
    }
}
