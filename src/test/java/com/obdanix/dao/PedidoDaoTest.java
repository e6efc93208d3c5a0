/*
 * Creates a Mesa and an open Pedido, then saves two Pedido_item rows through PedidoDao.Salvar.
 * pedidoPorID must return both items, with a total of 13.00, which counts only the "Registrado"
 * item. The Mesa's situacao must become "Aberta". The finally block deletes the items, the order
 * and the table, in that order, even when an assertion fails.
 */
package com.obdanix.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.teste.AmbienteTeste;

import org.junit.jupiter.api.Test;

/**
 * An order and its items saved through PedidoDao: insert, the item insert that recomputes the
 * order total (read by key, custom select of the items, merge of order and table).
 */
class PedidoDaoTest {

    /**
     * The quantity is always 2 and preco is total divided by 2, so "13.00" gives 6.50. Halving
     * always gives a finite decimal, so divide with no MathContext cannot throw.
     */
    private static Pedido_item item(Integer idPedido, String situacao, String total) {
        Pedido_item pi = new Pedido_item();
        pi.setId_pedido(idPedido);
        pi.setId_produto(1);
        pi.setProduto("Refrigerante");
        pi.setQuantidade(new BigDecimal("2"));
        pi.setPreco(new BigDecimal(total).divide(new BigDecimal("2")));
        pi.setTotal(new BigDecimal(total));
        pi.setSituacao(situacao);
        pi.setDt_pedido(new Date());
        pi.setIncide_taxa_servico(true);
        pi.setTaxa_servico_valor(BigDecimal.ZERO);
        return pi;
    }

    @Test
    void itemSalvoEntraNoTotalDoPedidoENaMesa() throws Exception {
        AmbienteTeste.carregarSessao();
        PedidoDao dao = SessaoController.defaultDao.pedidoDao;
        Mesa mesa = new Mesa();
        mesa.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        // A "9" followed by nanoTime modulo 1000 makes a table number that is unlikely to repeat
        // between runs.
        mesa.setNumero_mesa("9" + (System.nanoTime() % 1000));
        mesa.setSituacao("Livre");
        mesa.setInativo(false);
        // insert returns the Mesa with its generated id_mesa, which the order refers to.
        mesa = SessaoController.defaultDao.mesaService.insert(mesa);
        assertNotNull(mesa);

        Pedido pedido = new Pedido();
        pedido.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        pedido.setId_mesa(mesa.getId_mesa());
        pedido.setSitucao("Aberto");
        pedido.setDt_abertura(new Date());
        pedido.setNumero_pessoas(1);
        pedido.setTotal_pedido(BigDecimal.ZERO);
        // The saved order is reassigned because its generated id_pedido is needed for the items
        // and for cleanup.
        pedido = dao.Salvar(pedido);
        assertNotNull(pedido);
        try {
            dao.Salvar(item(pedido.getId_pedido(), "Registrado", "13.00"));
            // an item still being ordered is not in the total
            dao.Salvar(item(pedido.getId_pedido(), "Pedido", "7.00"));

            Pedido lido = dao.pedidoPorID(pedido.getId_pedido());
            assertEquals(2, lido.getPedidoItemList().size());
            // compareTo accepts 13.00 at any scale. The 7.00 item with situacao "Pedido" must not
            // be added.
            assertEquals(0, new BigDecimal("13.00").compareTo(lido.getTotal_pedido()));
            assertEquals("Aberta", SessaoController.defaultDao.mesaService.getByID(mesa.getId_mesa(), new Mesa()).getSituacao());
        } finally {
            try (Connection c = AmbienteTeste.root(); Statement st = c.createStatement()) {
                // Items go first, then the order, then the table, because each refers to the next
                // by id.
                st.executeUpdate("delete from pedido_item where id_pedido = " + pedido.getId_pedido());
                st.executeUpdate("delete from pedido where id_pedido = " + pedido.getId_pedido());
                st.executeUpdate("delete from mesa where id_mesa = " + mesa.getId_mesa());
            }
        }
    }
}
