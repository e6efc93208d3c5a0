package com.rallato.paygo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.paygo.dto.IntencaoVenda;
import com.rallato.paygo.dto.Status;
import com.rallato.tef.paygo.PagamentoExterno;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class PayGoTest {

    private static IntencaoVenda intencao(int status, String nome, PagamentoExterno pagamento) {
        IntencaoVenda iv = new IntencaoVenda();
        iv.setId(321);
        iv.setData("05/03/2024");
        iv.setHora("14:07:30");
        Status s = new Status();
        s.setId(status);
        s.setNome(nome);
        iv.setIntencaoVendaStatus(s);
        iv.setPagamentosExternos(pagamento == null ? null : Collections.singletonList(pagamento));
        return iv;
    }

    @Test
    void vendaCreditadaEAprovada() {
        PagamentoExterno pe = new PagamentoExterno();
        pe.setAdquirente("CIELO");
        pe.setBandeira("VISA");
        pe.setNsuTid("777");
        pe.setAutorizacao("AUT1");
        pe.setComprovanteCliente("VIA CLIENTE");
        pe.setComprovanteEstabelecimento("VIA LOJA");
        RetornoCappta r = PayGo.converter(intencao(PayGo.STATUS_CREDITADO, "Creditado", pe));
        assertTrue(r instanceof RetornoAprovado);
        RetornoAprovado a = (RetornoAprovado) r;
        assertEquals("321", a.getNumeroControle());
        assertEquals(321, a.getNsuTEF());
        assertEquals("CIELO", a.getAdiquirente());
        assertEquals("777", a.getNsu());
        assertEquals("VIA LOJA", a.getComprovanteLojaCompleto());
    }

    @Test
    void outroStatusFinalERecusado() {
        PagamentoExterno pe = new PagamentoExterno();
        pe.setMensagemRespostaAdquirente("NEGADA");
        RetornoCappta r = PayGo.converter(intencao(15, "Expirado", pe));
        assertTrue(r instanceof RetornoRecusado);
        assertEquals("NEGADA", ((RetornoRecusado) r).getMotivo());
        assertEquals("Expirado", ((RetornoRecusado) PayGo.converter(intencao(25, "Expirado", null))).getMotivo());
    }

    @Test
    void valorComVirgula() {
        assertEquals("12,50", PayGo.valorTexto(new BigDecimal("12.5")));
    }
}
