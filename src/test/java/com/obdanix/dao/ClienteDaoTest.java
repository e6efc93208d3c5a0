/*
 * Saves a Cliente with PedidoDao.salvar and gives it a Telefone. It then checks that ClienteDao
 * finds the client by phone digits and by CPF. After merge sets inativo, it checks that neither
 * search finds it any more. The rows are deleted in a finally block even when an assertion fails.
 */
package com.obdanix.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.stream.Collectors;

import com.obdanix.ECF.model.Cliente;
import com.obdanix.ECF.model.Telefone;
import com.obdanix.controller.SessaoController;
import com.obdanix.teste.AmbienteTeste;

import org.junit.jupiter.api.Test;

/**
 * A client saved as the marketplace orders save theirs (PedidoDao.salvar), then found by the
 * delivery screen's phone search and by CPF, and no longer once inactive.
 */
class ClienteDaoTest {

    @Test
    void clienteSalvoEAchadoPorTelefoneECpfEnquantoAtivo() throws Exception {
        AmbienteTeste.carregarSessao();
        ClienteDao dao = SessaoController.defaultDao.clienteDao;
        // The last eight digits of nanoTime, zero-padded, vary the CPF and phone for each run. For
        // example, 12345678 gives CPF 123.456.780-00, phone (11) 91234-5678 and search text
        // 11912345678.
        String n = String.format("%08d", System.nanoTime() % 100000000L);
        String cpf = n.substring(0, 3) + "." + n.substring(3, 6) + "." + n.substring(6) + "0-00";
        Cliente cliente = new Cliente();
        cliente.setId_empresa(SessaoController.empresaLogada.getId_empresa());
        cliente.setNome("Cliente Teste");
        cliente.setTipo_pessoa("F");
        cliente.setCgcpf(cpf);
        cliente.setDt_cadastro(new Date());
        cliente.setCredito(BigDecimal.ZERO);
        cliente.setInativo(false);
        cliente.setBloqueado(false);
        cliente.setCartao(false);
        Cliente salvo = PedidoDao.salvar(cliente);
        assertNotNull(salvo);
        try {
            SessaoController.defaultDao.telefoneService.insertnoreturn(
                    new Telefone("(11) 9" + n.substring(0, 4) + "-" + n.substring(4), salvo.getId_cliente()));

            // The result may include other clients, so the test only requires this id to be among
            // them.
            assertTrue(dao.listarClientes("119" + n).stream().map(Cliente::getId_cliente).collect(Collectors.toList())
                    .contains(salvo.getId_cliente()));
            assertEquals(salvo.getId_cliente(), dao.clientePorCPF(cpf).getId_cliente());

            salvo.setInativo(true);
            SessaoController.defaultDao.clienteService.merge(salvo);
            // Once the client is inactive, the search by this run's phone digits must return
            // nothing at all.
            assertTrue(dao.listarClientes("119" + n).isEmpty());
            assertNull(dao.clientePorCPF(cpf));
        } finally {
            try (Connection c = AmbienteTeste.root(); Statement st = c.createStatement()) {
                // The telefone rows are deleted before the cliente row, because they refer to it
                // through id_cliente.
                st.executeUpdate("delete from telefone where id_cliente = " + salvo.getId_cliente());
                st.executeUpdate("delete from cliente where id_cliente = " + salvo.getId_cliente());
            }
        }
    }
}
