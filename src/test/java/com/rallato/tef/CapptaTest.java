package com.rallato.tef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdanix.ECF.model.Transacao_tef;
import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoPendente;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.cappta.services.IteracaoTef;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class CapptaTest {

    @Test
    void iteracaoAprovadaViraRetornoAprovadoEGravaATransacao() {
        Date autorizacao = new Date();
        IteracaoTef it = new IteracaoTef(IteracaoTef.OPERACAO_APROVADA);
        it.setCupomCliente("CLIENTE");
        it.setCupomLojista("LOJA");
        it.setCupomReduzido("REDUZIDO");
        it.setNomeAdquirente("STONE");
        it.setNomeBandeiraCartao("MASTERCARD");
        it.setCodigoBandeiraCartao(2);
        it.setNsuAdquirente("987");
        it.setNsuTef(55);
        it.setCodigoAutorizacaoAdquirente("XYZ");
        it.setNumeroCartao("5555");
        it.setNumeroControle("0001");
        it.setDataHoraAutorizacao(autorizacao);

        RetornoCappta r = Cappta.converter(it);
        assertTrue(r instanceof RetornoAprovado);

        Transacao_tef tt = new Transacao_tef((RetornoAprovado) r);
        assertEquals("CLIENTE", tt.getComprovante_completo());
        assertEquals("LOJA", tt.getComprovante_loja());
        assertEquals("REDUZIDO", tt.getComprovante_reduzido());
        assertEquals("STONE", tt.getAdiquirente());
        assertEquals("MASTERCARD", tt.getBandeira());
        assertEquals("987", tt.getNsu_tef());
        assertEquals("55", tt.getNsu_tef_tef());
        assertEquals("XYZ", tt.getNumero_autorizacao());
        assertEquals("0001", tt.getNumero_controle());
        assertEquals(2, tt.getId_bandeira_cartao());
        assertEquals(autorizacao, tt.getData_autorizacao());
        assertFalse(tt.getCancelado());
    }

    @Test
    void iteracaoRecusadaTrazOMotivo() {
        IteracaoTef it = new IteracaoTef(IteracaoTef.OPERACAO_RECUSADA);
        it.setMotivo("Saldo insuficiente");
        it.setCodigoMotivo(51);
        RetornoCappta r = Cappta.converter(it);
        assertTrue(r instanceof RetornoRecusado);
        assertFalse(r instanceof RetornoPendente);
        assertEquals("Saldo insuficiente", ((RetornoRecusado) r).getMotivo());
        assertEquals(51, ((RetornoRecusado) r).getCodigoMotivo());
    }

    @Test
    void transacaoPendenteERecusaComAMensagemDoTerminal() {
        IteracaoTef it = new IteracaoTef(IteracaoTef.TRANSACAO_PENDENTE);
        it.setMensagem("Existe uma transação pendente");
        it.setNumeroControle("0002");
        RetornoCappta r = Cappta.converter(it);
        assertTrue(r instanceof RetornoPendente);
        // the screens read the reason of a pending reply through RetornoRecusado
        assertEquals("Existe uma transação pendente", ((RetornoRecusado) r).getMotivo());
        assertEquals("0002", ((RetornoPendente) r).getNumeroControle());
    }

    @Test
    void mensagemNaoEFinal() {
        assertNull(Cappta.converter(new IteracaoTef(IteracaoTef.MENSAGEM)));
    }

    @Test
    void semCapptaOPagamentoERecusado() {
        Cappta cappta = new Cappta("12345678000190", "1", "chave");
        assertFalse(cappta.Autenticacao());
        RetornoCappta r = cappta.pagarDebito(new BigDecimal("10.00"));
        assertTrue(r instanceof RetornoRecusado);
        assertTrue(cappta.pagarPIX(BigDecimal.ONE) instanceof RetornoRecusado);
    }
}
