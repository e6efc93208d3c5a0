package com.rallato.tef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdanix.ECF.model.Transacao_tef;
import com.rallato.cappta.services.enums.TipoVia;
import com.rallato.elgin.impl.ElginException;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.retornos.DadosAprovacao;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ElginTest {

    private static JsonObject tef(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static final String APROVADA = "{\"retorno\":\"0\",\"sequencial\":\"12\",\"mensagemResultado\":\"Transacao aprovada.\","
            + "\"comprovanteDiferenciadoPortador\":\"VIA CLIENTE\",\"comprovanteDiferenciadoLoja\":\"VIA LOJA\","
            + "\"nomeProvedor\":\"REDE\",\"nomeBandeira\":\"VISA\",\"nomeProduto\":\"Credito\",\"tipoCartao\":\"Credito\","
            + "\"nsuTerminal\":\"000123\",\"codigoAutorizacao\":\"A1B2C3\",\"panMascarado\":\"411111******1111\","
            + "\"uniqueID\":\"u-1\",\"dataHoraTransacao\":\"05/03/2024 14:07:30\"}";

    @Test
    void pagamentoAprovadoTrazOsDadosDaAprovacao() {
        RetornoElgin re = Elgin.lerRetorno(tef(APROVADA), Elgin.Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
        DadosAprovacao da = re.getDadosAprovacao();
        assertNotNull(da);
        assertFalse(re.getCancelado());
        assertEquals("VIA CLIENTE", re.getComprovantesExtrato());
        assertTrue(re.getExisteExtrato());
        assertEquals("REDE", da.getNomeProvedor());
        assertEquals("VISA", da.getNomeBandeira());
        assertEquals("000123", da.getNsuTerminal());
        assertEquals("A1B2C3", da.getCodigoAutorizacao());
        assertEquals("u-1", da.getUniqueID());
    }

    @Test
    void transacaoGravadaAPartirDaAprovacao() throws Exception {
        Transacao_tef tt = new Transacao_tef(Elgin.lerRetorno(tef(APROVADA), Elgin.Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE));
        assertEquals("VIA CLIENTE", tt.getComprovante_completo());
        assertEquals("VIA LOJA", tt.getComprovante_loja());
        assertEquals("REDE", tt.getAdiquirente());
        assertEquals("000123", tt.getNsu_tef());
        assertEquals("411111******1111", tt.getNumero_cartao());
        assertEquals("u-1", tt.getNumero_controle());
        assertEquals("Credito", tt.getTipo());
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("05/03/2024 14:07:30"), tt.getData_autorizacao());
        assertFalse(tt.getCancelado());
    }

    @Test
    void pagamentoRecusadoNaoTemAprovacao() {
        RetornoElgin re = Elgin.lerRetorno(tef("{\"retorno\":\"4\",\"mensagemResultado\":\"Transacao cancelada pelo cliente\"}"), Elgin.Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
        assertNull(re.getDadosAprovacao());
        assertTrue(re.getCancelado());
        assertNull(re.getComprovantesExtrato());
    }

    @Test
    void pagamentoSemRespostaFinalNaoTemAprovacao() {
        RetornoElgin re = Elgin.lerRetorno(null, Elgin.Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
        assertNull(re.getDadosAprovacao());
        assertTrue(re.getCancelado());
    }

    @Test
    void cancelamentoAprovadoFicaCancelado() {
        assertTrue(Elgin.lerRetorno(tef("{\"retorno\":\"0\",\"sequencial\":\"3\"}"), Elgin.Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS).getCancelado());
        assertFalse(Elgin.lerRetorno(tef("{\"retorno\":\"9\"}"), Elgin.Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS).getCancelado());
    }

    @Test
    void reimpressaoTrazAViaPedida() {
        String json = "{\"retorno\":\"1\",\"comprovanteDiferenciadoPortador\":\"CLIENTE\",\"comprovanteDiferenciadoLoja\":\"LOJA\"}";
        assertEquals("CLIENTE", Elgin.lerRetorno(tef(json), Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_CLIENTE).getComprovantesExtrato());
        assertEquals("LOJA", Elgin.lerRetorno(tef(json), Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_LOJA).getComprovantesExtrato());
        assertEquals("CLIENTE\n\nLOJA", Elgin.lerRetorno(tef(json), Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_TODAS).getComprovantesExtrato());
        RetornoElgin semExtrato = Elgin.lerRetorno(tef("{\"retorno\":\"6\"}"), Elgin.Modo.COMPROVANTE, TipoVia.TIPO_VIA_TODAS);
        assertFalse(semExtrato.getExisteExtrato());
    }

    @Test
    void opcoesDaColeta() {
        assertEquals(Arrays.asList("Confirmar", "Desfazer"), Elgin.opcoes("\"Confirmar\";\"Desfazer\""));
        assertEquals(Arrays.asList("A vista", "Parcelado"), Elgin.opcoes("A vista;Parcelado"));
        assertTrue(Elgin.opcoes(null).isEmpty());
    }

    @Test
    void semElginTefOPagamentoFalhaComAMensagemDoServico() {
        Elgin elgin = new Elgin("127.0.0.1", "60906", "PDV", "Loja", "01", "T01", null);
        assertFalse(elgin.Autenticacao());
        ElginException e = assertThrows(ElginException.class, () -> elgin.pagarCredito(new BigDecimal("10.00")));
        assertNotNull(e.getMessage());
        RetornoElgin cancelamento = (RetornoElgin) elgin.cancelarPagamento("senha", "u-1");
        assertFalse(cancelamento.getCancelado());
    }

    @Test
    void aprovacaoDeDesenvolvimentoTemComprovanteEDataDoMomento() throws Exception {
        DadosAprovacao da = new DadosAprovacao(true);
        assertNotNull(da.getComprovanteDiferenciadoPortador());
        assertNotNull(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(da.getDataHoraTransacao()));
        assertNull(new DadosAprovacao(false).getComprovanteDiferenciadoPortador());
    }
}
