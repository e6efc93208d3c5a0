/*
 * Builds PayGo sale intents by hand and passes them through PayGo.converter. The credited status
 * with an external payment must give a RetornoAprovado whose fields carry over into a
 * Transacao_tef. Any other status gives a RetornoRecusado.
 */
package com.rallato.paygo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Transacao_tef;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.paygo.dto.IntencaoVenda;
import com.rallato.paygo.dto.Status;
import com.rallato.tef.paygo.PagamentoExterno;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * A finished PayGo sale intent as PayGo turns it into the reply the receiving screens handle.
 */
class PayGoTest {

    /**
     * Sets only id, date, time, status and payments. A null payment leaves the list null, not
     * empty, and the second refusal case relies on that.
     */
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
    void vendaCreditadaEAprovadaEGravadaComoTransacao() {
        PagamentoExterno pe = new PagamentoExterno();
        pe.setAdquirente("CIELO");
        pe.setBandeira("VISA");
        pe.setNsuTid("777");
        pe.setAutorizacao("AUT1");
        pe.setComprovanteCliente("VIA CLIENTE");
        pe.setComprovanteEstabelecimento("VIA LOJA");
        RetornoCappta r = PayGo.converter(intencao(PayGo.STATUS_CREDITADO, "Creditado", pe));
        assertTrue(r instanceof RetornoAprovado);

        // the receiving screens record an approval as a Transacao_tef; the sale intent id is the
        // control number a cancellation needs
        Transacao_tef tt = new Transacao_tef((RetornoAprovado) r);
        // The intent id 321 becomes both the control number and nsu_tef_tef, while the payment's
        // own NSU 777 goes into nsu_tef.
        assertEquals("321", tt.getNumero_controle());
        assertEquals("321", tt.getNsu_tef_tef());
        assertEquals("CIELO", tt.getAdiquirente());
        assertEquals("VISA", tt.getBandeira());
        assertEquals("777", tt.getNsu_tef());
        assertEquals("AUT1", tt.getNumero_autorizacao());
        assertEquals("VIA CLIENTE", tt.getComprovante_completo());
        assertEquals("VIA LOJA", tt.getComprovante_loja());
        // The separate date and time strings are joined into one authorisation date, so formatting
        // it with the same pattern gives them back.
        assertEquals("05/03/2024 14:07:30", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(tt.getData_autorizacao()));
    }

    @Test
    void outroStatusFinalERecusado() {
        PagamentoExterno pe = new PagamentoExterno();
        pe.setMensagemRespostaAdquirente("NEGADA");
        // Status 15 is not the credited one, so the reply is a refusal whose motivo is the
        // acquirer's response message.
        RetornoCappta r = PayGo.converter(intencao(15, "Expirado", pe));
        assertTrue(r instanceof RetornoRecusado);
        assertEquals("NEGADA", ((RetornoRecusado) r).getMotivo());
        // With no external payment, the motivo is the status name instead.
        assertEquals("Expirado", ((RetornoRecusado) PayGo.converter(intencao(25, "Expirado", null))).getMotivo());
    }
}
