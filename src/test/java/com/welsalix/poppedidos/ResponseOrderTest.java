package com.welsalix.poppedidos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.obdanix.ECF.db.SqlMap;
import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Parametro;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.ECF.model.Pedido_item;
import com.obdanix.ECF.model.Produto;
import com.obdanix.conexao.DefaultDao;
import com.obdanix.controller.SessaoController;

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.sql2o.Sql2o;

import sun.misc.Unsafe;

/**
 * A POP Pedidos order, as the API lists it, becomes a delivery Pedido with its items. The
 * register is played by in-memory mappers: the delivery table, a known customer (found by phone)
 * and two products (X-Burger sku 101, Bacon sku 201).
 */
class ResponseOrderTest {

    private static final String JSON = "{"
            + "\"id_order\":1501,\"secret_id_order\":\"a1b2c3\",\"name_client\":\"Maria Souza\","
            + "\"phone_client\":\"11999990000\",\"delivery_type\":\"delivery\","
            + "\"street_name\":\"Rua das Flores\",\"street_number\":\"120\",\"neighborhood\":\"Centro\","
            + "\"city\":\"Campinas\",\"state\":\"SP\",\"complement\":\"Apto 3\",\"reference\":\"Perto da praça\","
            + "\"observation\":\"Interfone quebrado\",\"payment_method\":\"money\",\"cash_change\":100.00,"
            + "\"delivery_cost\":7.00,\"discount\":2.00,\"coupon_discount\":3.00,\"total\":72.50,"
            + "\"items\":[{\"id_item\":11,\"price\":30.00,\"quantity\":2,\"observation\":\"Sem cebola\","
            + "\"product\":{\"name\":\"X-Burger\",\"sku\":\"101\"},"
            + "\"complements\":[{\"items\":[{\"name\":\"Bacon\",\"sku\":\"201\",\"price\":2.50,\"quantity\":1}]}]}]"
            + "}";

    @Test
    void converterPedidoTurnsTheOrderIntoADeliveryPedido() throws Exception {
        SessaoController.defaultDao = cadastro();
        SessaoController.parametroEmpresaLogado = new Parametro();
        SessaoController.parametroEmpresaLogado.setTrabalha_pedido_sequencial_delivery(false);
        SessaoController.ipMaquina = "127.0.0.1";

        ResponseOrder order = new Gson().fromJson(JSON, ResponseOrder.class);
        Pedido pedido = order.converterPedido();

        assertEquals(Integer.valueOf(1501), pedido.getNumero_pedido());
        assertEquals("1501", pedido.getNumero_comanda());
        assertEquals("POPPEDIDOS", pedido.getOrigem());
        assertEquals("D", pedido.getTipo_pedido());
        assertEquals("Aguardando Aceite", pedido.getSitucao());
        assertEquals(Integer.valueOf(77), pedido.getId_cliente());
        assertEquals("Maria Souza", pedido.getNome());
        assertFalse(pedido.getRetirada());
        assertEquals("Rua das Flores", pedido.getLogradouro_entrega());
        assertEquals("120", pedido.getNumero_entrega());
        assertEquals("Centro", pedido.getBairro_entrega());
        assertEquals("Campinas", pedido.getCidade_entrega());
        assertEquals(0, new BigDecimal("72.50").compareTo(pedido.getTotal_pedido()));
        assertEquals(0, new BigDecimal("7.00").compareTo(pedido.getTaxa_entrega()));
        assertEquals(0, new BigDecimal("5.00").compareTo(pedido.getDesconto()));
        assertTrue(pedido.getLevar_troco());
        assertEquals(0, new BigDecimal("27.50").compareTo(pedido.getValor_troco()));
        assertEquals("Dinheiro", pedido.getForma_pagamento());
        assertEquals("Interfone quebrado", pedido.getObservacao());

        assertEquals(1, pedido.getPedidoItemList().size());
        Pedido_item item = pedido.getPedidoItemList().get(0);
        assertEquals(Integer.valueOf(5), item.getId_produto());
        assertEquals(0, new BigDecimal("2").compareTo(item.getQuantidade()));
        assertEquals(0, new BigDecimal("30.00").compareTo(item.getPreco()));
        assertEquals(0, new BigDecimal("60.00").compareTo(item.getTotal()));
        assertEquals(" 1 x BACON\n\nSem cebola", item.getMensagem());
    }

    /** An empty DefaultDao (its constructor opens the database) whose mappers answer from memory. */
    private static DefaultDao cadastro() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        DefaultDao dao = (DefaultDao) ((Unsafe) f.get(null)).allocateInstance(DefaultDao.class);

        dao.mesaService = new SqlMap<com.obdanix.ECF.model.Mesa>(new com.obdanix.ECF.model.Mesa(), (Sql2o) null) {
            @Override
            public Integer CustomQueryInteger(String sql) {
                return sql.contains("999999999") ? 9 : null;
            }
        };
        dao.clienteService = new SqlMap<Cliente>(new Cliente(), (Sql2o) null) {
            @Override
            public Cliente getByIDCustomQuery(String sql, Cliente t) {
                if (!sql.contains("11999990000")) {
                    return null;
                }
                Cliente c = new Cliente();
                c.setId_cliente(77);
                return c;
            }
        };
        dao.produtoService = new SqlMap<Produto>(new Produto(), (Sql2o) null) {
            @Override
            public Produto getByIDCustomQuery(String sql, Produto t) {
                if (sql.contains("'101'")) {
                    return produto(5, "X-BURGER");
                }
                if (sql.contains("'201'")) {
                    return produto(6, "BACON");
                }
                return null;
            }
        };
        return dao;
    }

    private static Produto produto(int id, String descricao) {
        Produto p = new Produto();
        p.setId_produto(id);
        p.setDescricao(descricao);
        p.setEvento("Normal");
        p.setBalanca(false);
        return p;
    }
}
