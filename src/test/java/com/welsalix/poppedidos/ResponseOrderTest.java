/*
 * Parses a POP Pedidos order with Gson into ResponseOrder, converts it with converterPedido, and
 * saves it through the session's services: the order first, then each item with the new order id.
 * Products are matched by SKU against rows the test inserts, tagged with RODADA so that runs do
 * not collide. A SKU with no product makes converterPedido throw. The saved order is read back
 * with its delivery table, customer and phone, and its single item is checked for price, total and
 * a message that includes the complement.
 */
package com.welsalix.poppedidos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.controller.SessaoController;
import com.obdanix.teste.AmbienteTeste;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A POP Pedidos order, as the API lists it and the integration service reads it with Gson, turned
 * into the program's delivery order by converterPedido and saved as the service saves it (the
 * order, then each item), then read back from the database.
 */
class ResponseOrderTest {

    /** Makes names, SKUs, phone and order id of one run its own. */
    private static final long RODADA = System.nanoTime() % 100000000L;

    @BeforeAll
    static void sessao() throws Exception {
        // Loads the seed and session once for both tests, since the session's DAOs below depend on
        // them.
        AmbienteTeste.carregarSessao();
        // the delivery table the orders are attached to
        SessaoController.defaultDao.mesaDao.getMesaTemporaria();
    }

    /**
     * Inserts an active, unweighed product for company 1 and returns its generated id. Its
     * referencia is what an order's SKU must match.
     */
    private static int produto(String descricao, String referencia) throws Exception {
        try (Connection c = AmbienteTeste.root(); PreparedStatement ps = c.prepareStatement(
                "insert into produto (id_empresa, descricao, referencia, evento, balanca, inativo) values (1, ?, ?, 'Normal', 0, 0)",
                Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, descricao);
            ps.setString(2, referencia);
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Builds one order with one item and one complement, with amounts chosen so that the discount,
     * change and item total can be checked exactly.
     */
    private static String pedidoJson(int idOrder, String telefone, String produto, String sku, String complemento, String skuComplemento) {
        return "{\"id_order\":" + idOrder + ",\"secret_id_order\":\"a1b2c3\",\"name_client\":\"Maria Souza\","
                + "\"phone_client\":\"" + telefone + "\",\"delivery_type\":\"delivery\","
                + "\"street_name\":\"Rua das Flores\",\"street_number\":\"120\",\"neighborhood\":\"Centro\","
                + "\"city\":\"Campinas\",\"state\":\"SP\",\"complement\":\"Apto 3\",\"reference\":\"Perto da praça\","
                + "\"observation\":\"Interfone quebrado\",\"payment_method\":\"money\",\"cash_change\":100.00,"
                + "\"delivery_cost\":7.00,\"discount\":2.00,\"coupon_discount\":3.00,\"total\":72.50,"
                + "\"items\":[{\"id_item\":11,\"price\":30.00,\"quantity\":2,\"observation\":\"Sem cebola\","
                + "\"product\":{\"name\":\"" + produto + "\",\"sku\":\"" + sku + "\"},"
                + "\"complements\":[{\"items\":[{\"name\":\"" + complemento + "\",\"sku\":\"" + skuComplemento + "\",\"price\":2.50,\"quantity\":1}]}]}]}";
    }

    @Test
    void pedidoDoPopPedidosEGravadoComoPedidoDelivery() throws Exception {
        int xBurger = produto("X-BURGER " + RODADA, "POP" + RODADA);
        produto("BACON " + RODADA, "POPB" + RODADA);
        // RODADA is already below 100000000, so this modulo leaves it as is.
        int idOrder = (int) (RODADA % 1000000000L);
        // Eight zero-padded digits after 119 make eleven digits, so RODADA 1234567 gives
        // 11901234567.
        String telefone = "119" + String.format("%08d", RODADA);

        // The JSON name X-Burger differs from the stored description, so the match comes from the
        // SKU, and the item is saved under the stored name.
        ResponseOrder order = new Gson().fromJson(pedidoJson(idOrder, telefone, "X-Burger", "POP" + RODADA, "Bacon", "POPB" + RODADA), ResponseOrder.class);
        Pedido pedido = order.converterPedido();
        // insert returns the order with its generated id, and each item gets that id before it is
        // inserted.
        Pedido salvo = SessaoController.defaultDao.pedidoService.insert(pedido);
        for (Pedido_item item : pedido.getPedidoItemList()) {
            item.setId_pedido(salvo.getId_pedido());
            SessaoController.defaultDao.pedidoItemService.insertnoreturn(item);
        }

        try (Connection c = AmbienteTeste.root()) {
            try (PreparedStatement ps = c.prepareStatement("select p.*, m.numero_mesa mesa_delivery, cl.nome nome_cliente,"
                    + " (select count(*) from telefone t where t.id_cliente = p.id_cliente and t.numero = ?) telefones"
                    + " from pedido p join mesa m on m.id_mesa = p.id_mesa join cliente cl on cl.id_cliente = p.id_cliente where p.id_pedido = ?")) {
                // The phone is stored with the mask: for 11901234567, substring(3,7) is 0123 and
                // substring(7) is 4567, giving (11) 90123-4567.
                ps.setString(1, "(11) 9" + telefone.substring(3, 7) + "-" + telefone.substring(7));
                ps.setInt(2, salvo.getId_pedido());
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next(), "order not saved with its table and customer");
                    // Delivery orders are attached to the temporary table loaded in the setup,
                    // whose number is 999999999.
                    assertEquals("999999999", rs.getString("mesa_delivery"));
                    assertEquals(idOrder, rs.getInt("numero_pedido"));
                    assertEquals(String.valueOf(idOrder), rs.getString("numero_comanda"));
                    assertEquals("POPPEDIDOS", rs.getString("origem"));
                    assertEquals("D", rs.getString("tipo_pedido"));
                    assertEquals("Aguardando Aceite", rs.getString("situcao"));
                    assertEquals("Maria Souza", rs.getString("nome"));
                    assertEquals("Maria Souza", rs.getString("nome_cliente"));
                    assertEquals(1, rs.getInt("telefones"), "the new customer keeps the order's phone");
                    assertFalse(rs.getBoolean("retirada"));
                    assertEquals("Rua das Flores", rs.getString("logradouro_entrega"));
                    assertEquals("120", rs.getString("numero_entrega"));
                    assertEquals("Centro", rs.getString("bairro_entrega"));
                    assertEquals(0, new BigDecimal("72.50").compareTo(rs.getBigDecimal("total_pedido")));
                    assertEquals(0, new BigDecimal("7.00").compareTo(rs.getBigDecimal("taxa_entrega")));
                    // The discount is discount plus coupon_discount: 2.00 + 3.00 = 5.00.
                    assertEquals(0, new BigDecimal("5.00").compareTo(rs.getBigDecimal("desconto")));
                    assertTrue(rs.getBoolean("levar_troco"));
                    // The change is cash_change minus total: 100.00 - 72.50 = 27.50. The money
                    // payment method is stored as Dinheiro.
                    assertEquals(0, new BigDecimal("27.50").compareTo(rs.getBigDecimal("valor_troco")));
                    assertEquals("Dinheiro", rs.getString("forma_pagamento"));
                    assertEquals("Interfone quebrado", rs.getString("observacao"));
                }
            }
            try (PreparedStatement ps = c.prepareStatement("select * from pedido_item where id_pedido = ?")) {
                ps.setInt(1, salvo.getId_pedido());
                try (ResultSet rs = ps.executeQuery()) {
                    assertTrue(rs.next(), "item not saved");
                    assertEquals(xBurger, rs.getInt("id_produto"));
                    assertEquals("X-BURGER " + RODADA, rs.getString("produto"));
                    assertEquals(0, new BigDecimal("2").compareTo(rs.getBigDecimal("quantidade")));
                    assertEquals(0, new BigDecimal("30.00").compareTo(rs.getBigDecimal("preco")));
                    // The total is price times quantity, 30.00 x 2 = 60.00, and the complement's
                    // 2.50 is not added.
                    assertEquals(0, new BigDecimal("60.00").compareTo(rs.getBigDecimal("total")));
                    // The complement is written as " quantity x name" using the stored name,
                    // followed by a blank line and the item's observation.
                    assertEquals(" 1 x BACON " + RODADA + "\n\nSem cebola", rs.getString("mensagem"));
                    assertEquals("Registrado", rs.getString("situacao"));
                    assertFalse(rs.next(), "the complement is part of its item's message, not an item");
                }
            }
        }
    }

    @Test
    void produtoForaDoCadastroRecusaOPedido() throws Exception {
        // Both SKUs are unknown, so the error message names the product as the JSON gives it.
        ResponseOrder order = new Gson().fromJson(pedidoJson(1, "119" + String.format("%08d", RODADA + 1), "Inexistente " + RODADA, "NAO" + RODADA, "Bacon", "NAOB" + RODADA), ResponseOrder.class);
        Exception e = assertThrows(Exception.class, order::converterPedido);
        assertTrue(e.getMessage().contains("Inexistente " + RODADA + " não foi encontrado"), e.getMessage());
    }
}
