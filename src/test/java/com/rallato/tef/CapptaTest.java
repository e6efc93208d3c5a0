/*
 * Feeds hand-built IteracaoTef objects to Cappta.converter and checks the reply class and fields
 * for an approved, a refused and a pending operation. It also checks the refusal a debit payment
 * returns when it cannot start. The pending reply is cast to RetornoRecusado, so RetornoPendente
 * is a kind of refusal, while a plain refusal is not a RetornoPendente. A caller testing for
 * RetornoRecusado therefore catches both.
 */
package com.rallato.tef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Pedido_recebimento;
import com.obdanix.ECF.model.Transacao_tef;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoPendente;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.cappta.services.IteracaoTef;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The final iteration of the Cappta client as Cappta turns it into the reply the receiving
 * screens handle: approved (recorded as Transacao_tef and in the Pedido_recebimento, which
 * a refund later matches by control number), refused and pending (the screens show the motivo of
 * both through RetornoRecusado).
 */
class CapptaTest {

    @Test
    void aprovadaViraTransacaoERecebimentoComOMesmoNumeroDeControle() {
        Date autorizacao = new Date();
        IteracaoTef it = new IteracaoTef(IteracaoTef.OPERACAO_APROVADA);
        it.setCupomCliente("CLIENTE");
        it.setCupomLojista("LOJA");
        it.setNomeAdquirente("STONE");
        it.setNomeBandeiraCartao("MASTERCARD");
        it.setCodigoBandeiraCartao(2);
        it.setNsuAdquirente("987");
        it.setNsuTef(55);
        it.setCodigoAutorizacaoAdquirente("XYZ");
        // The control number 0001 must come out the same in both the Transacao_tef and the
        // Pedido_recebimento built below.
        it.setNumeroControle("0001");
        it.setDataHoraAutorizacao(autorizacao);

        RetornoCappta r = Cappta.converter(it);
        assertTrue(r instanceof RetornoAprovado);

        Transacao_tef tt = new Transacao_tef((RetornoAprovado) r);
        assertEquals("CLIENTE", tt.getComprovante_completo());
        assertEquals("LOJA", tt.getComprovante_loja());
        assertEquals("STONE", tt.getAdiquirente());
        assertEquals("MASTERCARD", tt.getBandeira());
        assertEquals("987", tt.getNsu_tef());
        // nsu_tef takes the acquirer's NSU string, while nsu_tef_tef takes the integer TEF NSU 55
        // as text.
        assertEquals("55", tt.getNsu_tef_tef());
        assertEquals("XYZ", tt.getNumero_autorizacao());
        assertEquals(2, tt.getId_bandeira_cartao());
        assertEquals(autorizacao, tt.getData_autorizacao());
        // A freshly converted approval is not marked cancelled.
        assertFalse(tt.getCancelado());

        // The reply itself is the last argument, and the control number and TEF NSU asserted below
        // are read from it.
        Pedido_recebimento pr = new Pedido_recebimento(1, new Date(), BigDecimal.TEN, "", "", 1, 1, 1, null, 1, 1, null, 1, "", "", null, r);
        assertEquals(tt.getNumero_controle(), pr.getNumero_controle_tef());
        assertEquals("0001", pr.getNumero_controle_tef());
        assertEquals("55", pr.getNsu_tef_tef());
    }

    @Test
    void recusadaTrazOMotivo() {
        IteracaoTef it = new IteracaoTef(IteracaoTef.OPERACAO_RECUSADA);
        it.setMotivo("Saldo insuficiente");
        // The numeric reason code, 51 here, travels with the text reason.
        it.setCodigoMotivo(51);
        RetornoCappta r = Cappta.converter(it);
        assertTrue(r instanceof RetornoRecusado);
        assertFalse(r instanceof RetornoPendente);
        assertEquals("Saldo insuficiente", ((RetornoRecusado) r).getMotivo());
        assertEquals(51, ((RetornoRecusado) r).getCodigoMotivo());
    }

    @Test
    void pendenteERecusaComAMensagemDoTerminal() {
        IteracaoTef it = new IteracaoTef(IteracaoTef.TRANSACAO_PENDENTE);
        // In the pending case the terminal's message becomes the motivo, since setMotivo is never
        // called, and the control number is kept on the reply.
        it.setMensagem("Existe uma transação pendente");
        it.setNumeroControle("0002");
        RetornoCappta r = Cappta.converter(it);
        assertTrue(r instanceof RetornoPendente);
        assertEquals("Existe uma transação pendente", ((RetornoRecusado) r).getMotivo());
        assertEquals("0002", ((RetornoPendente) r).getNumeroControle());
    }

    @Test
    void pagamentoQueNaoIniciaERecusado() {
        // Here the payment cannot start, and pagarDebito reports that as a RetornoRecusado instead
        // of throwing.
        RetornoCappta r = new Cappta("12345678000190", "1", "chave").pagarDebito(new BigDecimal("10.00"));
        assertTrue(r instanceof RetornoRecusado);
        assertTrue(((RetornoRecusado) r).getMotivo().startsWith("Não foi possível iniciar"));
    }
}
