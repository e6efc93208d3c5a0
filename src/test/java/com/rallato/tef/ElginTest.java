/*
 * Checks Elgin.lerRetorno, which turns a JSON reply from the ElginTEF service into a RetornoElgin
 * according to the mode (payment, cancellation or receipt) and the receipt copy asked for. The
 * approved case then goes through TEFUtilView: first verificarConfiguracaoAdministradora, then
 * inserirTransacaoTef, against a real order row. It reads the stored transacao_tef back, joined to
 * its card provider, type and brand. The refusal case also calls a real Elgin client with no
 * service answering and expects an ElginException.
 */
package com.rallato.tef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdanix.ECF.model.Mesa;
import com.obdanix.ECF.model.Pedido;
import com.obdanix.teste.AmbienteTeste;
import com.rallato.cappta.services.enums.TipoVia;
import com.rallato.controllers.util.TEFUtilView;
import com.rallato.elgin.impl.ElginException;
import com.rallato.elgin.impl.RetornoElgin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/**
 * The final reply of the ElginTEF service as Elgin reads it, and an approved payment stored the
 * way the self-service payment screen stores it (TEFUtilView).
 */
class ElginTest {

    /**
     * Parses a JSON literal into the object that lerRetorno takes.
     */
    private static JsonObject tef(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A cardholder receipt as the service prints it, longer than one text line of the table. */
    private static String comprovante(String via) {
        StringBuilder sb = new StringBuilder();
        for (String linha : new String[]{"REDE", via, "RESTAURANTE EXEMPLO LTDA", "CNPJ: 27.865.757/0001-02",
                "RUA DAS FLORES, 100 - SAO PAULO - SP", "CREDITO A VISTA", "VISA ************1111",
                "05/03/2024 14:07:30  NSU 000123", "AUTORIZACAO A1B2C3", "VALOR APROVADO: R$ 42,90",
                "TRANSACAO AUTORIZADA MEDIANTE USO DE SENHA PESSOAL", "DOC 000123  TERM ELGIN01  EC 1234567890"}) {
            // Each of the twelve lines is padded to 40 characters plus a newline, 492 characters
            // in all, and the stored column must give it back unchanged.
            sb.append(String.format("%-40s", linha)).append('\n');
        }
        return sb.toString();
    }

    @Test
    void pagamentoAprovadoFicaGravadoNoPedido() throws Exception {
        AmbienteTeste.carregarSessao();
        // The nanoTime suffix makes the provider name new on each run, so the administradora
        // joined below must be the one named after this reply.
        String adquirente = "REDE " + System.nanoTime();
        JsonObject resposta = new JsonObject();
        // Code 0 is the approved case, while the other tests use 4 for a refusal and 1 for a
        // reprint.
        resposta.addProperty("retorno", "0");
        resposta.addProperty("mensagemResultado", "Transacao aprovada.");
        resposta.addProperty("comprovanteDiferenciadoPortador", comprovante("VIA CLIENTE"));
        resposta.addProperty("comprovanteDiferenciadoLoja", comprovante("VIA ESTABELECIMENTO"));
        resposta.addProperty("nomeProvedor", adquirente);
        resposta.addProperty("nomeBandeira", "VISA");
        resposta.addProperty("nomeProduto", "Credito");
        resposta.addProperty("tipoCartao", "Credito");
        resposta.addProperty("nsuTerminal", "000123");
        resposta.addProperty("codigoAutorizacao", "A1B2C3");
        resposta.addProperty("panMascarado", "411111******1111");
        // The uniqueID, also unique per run, becomes the stored control number.
        resposta.addProperty("uniqueID", "u-" + System.nanoTime());
        resposta.addProperty("dataHoraTransacao", "05/03/2024 14:07:30");

        RetornoElgin re = Elgin.lerRetorno(resposta, Elgin.Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
        assertNotNull(re.getDadosAprovacao(), "only an approval carries its data, and only then the screen records it");
        assertTrue(re.getExisteExtrato());

        Pedido pedido = new Pedido();
        try (Connection c = AmbienteTeste.root(); Statement st = c.createStatement()) {
            // An open order of type B for company 1, the company the seed provides, gives the
            // transaction a real id_pedido.
            st.executeUpdate("insert into pedido (id_empresa, tipo_pedido, situcao) values (1, 'B', 'Aberto')", Statement.RETURN_GENERATED_KEYS);
            try (ResultSet rs = st.getGeneratedKeys()) {
                rs.next();
                pedido.setId_pedido(rs.getInt(1));
            }
        }
        // The screen's collaborators are null, and only the two calls below run, in the order the
        // self-service screen uses.
        TEFUtilView tv = new TEFUtilView(null, null, null, null, null);
        tv.verificarConfiguracaoAdministradora(re, new BigDecimal("42.90"), pedido, new Mesa());
        assertNotNull(tv.inserirTransacaoTef(re, new BigDecimal("42.90"), pedido), "the transaction was not stored");

        try (Connection c = AmbienteTeste.root(); PreparedStatement ps = c.prepareStatement(
                "select t.*, a.nome administradora, at.tipo tipo_cartao, b.nome nome_bandeira from transacao_tef t"
                + " join administradora a on a.id_administradora = t.id_administradora"
                + " join administradora_tipo at on at.id_administradora_tipo = t.id_administradora_tipo"
                + " join bandeira b on b.id_bandeira = t.id_bandeira"
                + " join administradora_bandeira ab on ab.id_administradora_bandeira = t.id_administradora_bandeira"
                + " where t.id_pedido = ?")) {
            ps.setInt(1, pedido.getId_pedido());
            try (ResultSet rs = ps.executeQuery()) {
                // Inner joins drop the row if any of the four links is missing, so finding the row
                // proves all of them exist.
                assertTrue(rs.next(), "no transacao_tef row linked to its card provider, type and brand");
                assertEquals(comprovante("VIA CLIENTE"), rs.getString("comprovante_completo"));
                assertEquals(comprovante("VIA ESTABELECIMENTO"), rs.getString("comprovante_loja"));
                assertEquals(adquirente, rs.getString("adiquirente"));
                assertEquals(adquirente, rs.getString("administradora"));
                // The card type Credito is stored as the code C.
                assertEquals("C", rs.getString("tipo_cartao"));
                assertEquals("VISA", rs.getString("nome_bandeira"));
                assertEquals("000123", rs.getString("nsu_tef"));
                assertEquals("A1B2C3", rs.getString("numero_autorizacao"));
                assertEquals("411111******1111", rs.getString("numero_cartao"));
                assertEquals(re.getDadosAprovacao().getUniqueID(), rs.getString("numero_controle"));
                assertEquals("Credito", rs.getString("tipo"));
                assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("05/03/2024 14:07:30"), rs.getTimestamp("data_autorizacao"));
                // compareTo ignores scale, so 42.90 matches the column whatever its scale.
                assertEquals(0, new BigDecimal("42.90").compareTo(rs.getBigDecimal("valor")));
                assertFalse(rs.getBoolean("cancelado"));
                // Exactly one transaction is stored for the order.
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void pagamentoRecusadoOuSemServicoNaoTemAprovacao() {
        // In payment mode code 4 counts as cancelled, and the reply carries no receipt text.
        RetornoElgin re = Elgin.lerRetorno(tef("{\"retorno\":\"4\",\"mensagemResultado\":\"Transacao cancelada pelo cliente\"}"), Elgin.Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
        assertNull(re.getDadosAprovacao());
        assertTrue(re.getCancelado());
        assertNull(re.getComprovantesExtrato());

        // without the ElginTEF service the payment screen gets the service's message as ElginException
        Elgin elgin = new Elgin("127.0.0.1", "60906", "PDV", "Loja", "01", "T01", null);
        // The call must throw instead of returning a reply, and the exception must carry a message
        // for the screen to show.
        ElginException e = assertThrows(ElginException.class, () -> elgin.pagarCredito(new BigDecimal("10.00")));
        assertNotNull(e.getMessage());
    }

    @Test
    void cancelamentoSoFicaCanceladoQuandoAprovado() {
        // In cancellation mode only code 0 sets cancelado, and any other code, such as 9, leaves
        // it false.
        assertTrue(Elgin.lerRetorno(tef("{\"retorno\":\"0\",\"sequencial\":\"3\"}"), Elgin.Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS).getCancelado());
        assertFalse(Elgin.lerRetorno(tef("{\"retorno\":\"9\"}"), Elgin.Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS).getCancelado());
    }

    @Test
    void reimpressaoTrazAViaPedida() {
        JsonObject json = tef("{\"retorno\":\"1\",\"comprovanteDiferenciadoPortador\":\"CLIENTE\",\"comprovanteDiferenciadoLoja\":\"LOJA\"}");
        // TipoVia picks the receipt that becomes the extract: the cardholder copy, the store copy,
        // or both joined by one blank line.
        assertEquals("CLIENTE", Elgin.lerRetorno(json, Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_CLIENTE).getComprovantesExtrato());
        assertEquals("LOJA", Elgin.lerRetorno(json, Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_LOJA).getComprovantesExtrato());
        assertEquals("CLIENTE\n\nLOJA", Elgin.lerRetorno(json, Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_TODAS).getComprovantesExtrato());
        // With no receipt fields, existeExtrato stays false even for TIPO_VIA_TODAS.
        assertFalse(Elgin.lerRetorno(tef("{\"retorno\":\"6\"}"), Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_TODAS).getExisteExtrato());
    }
}
