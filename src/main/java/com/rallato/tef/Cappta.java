package com.rallato.tef;

import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoPendente;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.cappta.services.ClienteCappta;
import com.rallato.cappta.services.IteracaoTef;
import com.rallato.cappta.services.enums.TipoInformacao;
import com.rallato.cappta.services.enums.TipoVia;

import java.math.BigDecimal;
import java.util.Date;

/**
 * TEF client for the Cappta checkout. An operation is started on the Cappta client and then
 * iterated until it answers approved, refused or pending; approved payments and cancellations
 * are confirmed before the reply is returned. Operations the checkout does not offer answer a
 * refusal saying so.
 */
public class Cappta implements TEF {

    private final String cnpj;
    private final String pdv;
    private final String chave;
    private final ClienteCappta cliente = new ClienteCappta();

    public Cappta(String cnpj, String pdv, String chave) {
        this.cnpj = cnpj;
        this.pdv = pdv;
        this.chave = chave;
    }

    /**
     * The PDV number must be numeric; the client answers 0 when it accepts CNPJ, PDV and key.
     */
    @Override
    public boolean Autenticacao() {
        try {
            return cliente.autenticarPdv(cnpj, Integer.parseInt(pdv.trim()), chave) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RetornoCappta pagarCredito(BigDecimal valor) {
        return executar(cliente.pagamentoCredito(valor.doubleValue()), true);
    }

    @Override
    public RetornoCappta pagarDebito(BigDecimal valor) {
        return executar(cliente.pagamentoDebito(valor.doubleValue()), true);
    }

    @Override
    public RetornoCappta pagarPIX(BigDecimal valor) {
        return naoDisponivel("Pagamento PIX");
    }

    @Override
    public RetornoCappta cancelarPagamento(String senha, String numeroControle) {
        return executar(cliente.cancelarPagamento(senha, numeroControle), true);
    }

    @Override
    public RetornoCappta cancelarPagamento(Date dataTransacao, String nsu, BigDecimal valor) {
        return naoDisponivel("Cancelamento por data e NSU");
    }

    /**
     * A null control number reprints the last receipt.
     */
    @Override
    public RetornoCappta reimprimirTEF(String numeroControle, TipoVia tipoVia) {
        int resultado = numeroControle == null ? cliente.reimprimirUltimoCupom(tipoVia.getCodigo()) : cliente.reimprimirCupom(numeroControle, tipoVia.getCodigo());
        return executar(resultado, false);
    }

    @Override
    public RetornoCappta reimprimirTEF(Date dataTransacao, String nsu, TipoVia tipoVia) {
        return naoDisponivel("Reimpressão por data e NSU");
    }

    @Override
    public RetornoCappta extratoDiario(Date data) {
        return naoDisponivel("Extrato diário");
    }

    @Override
    public String dadosPinPad(TipoInformacao tipoInformacao) {
        return cliente.solicitarInformacoesPinpad(tipoInformacao.getCodigo());
    }

    private RetornoCappta executar(int resultadoInicio, boolean confirmar) {
        if (resultadoInicio != 0) {
            return new RetornoRecusado("Não foi possível iniciar a operação no Cappta (código " + resultadoInicio + ")", resultadoInicio);
        }
        while (true) {
            IteracaoTef iteracao = cliente.iterarOperacaoTef();
            if (iteracao.getTipoIteracao() == IteracaoTef.MENSAGEM) {
                System.out.println("CAPPTA: " + iteracao.getMensagem());
                continue;
            }
            RetornoCappta retorno = converter(iteracao);
            if (retorno != null) {
                if (confirmar && retorno instanceof RetornoAprovado) {
                    cliente.confirmarPagamentos();
                }
                return retorno;
            }
        }
    }

    /**
     * Turns a final iteration of the client into the reply the screens handle: approved carries
     * the receipts and transaction data, refused its reason, pending the message about the
     * transaction still open. Any other iteration is not final and gives null.
     */
    static RetornoCappta converter(IteracaoTef iteracao) {
        switch (iteracao.getTipoIteracao()) {
            case IteracaoTef.OPERACAO_APROVADA:
                RetornoAprovado aprovado = new RetornoAprovado();
                aprovado.setComprovanteClienteCompleto(iteracao.getCupomCliente());
                aprovado.setComprovanteLojaCompleto(iteracao.getCupomLojista());
                aprovado.setComprovanteReduzido(iteracao.getCupomReduzido());
                aprovado.setAdiquirente(iteracao.getNomeAdquirente());
                aprovado.setBandeira(iteracao.getNomeBandeiraCartao());
                aprovado.setIdBandeiraCartao(iteracao.getCodigoBandeiraCartao());
                aprovado.setNsu(iteracao.getNsuAdquirente());
                aprovado.setNsuTEF(iteracao.getNsuTef());
                aprovado.setNumAutorizacao(iteracao.getCodigoAutorizacaoAdquirente());
                aprovado.setNumeroCartao(iteracao.getNumeroCartao());
                aprovado.setNumeroControle(iteracao.getNumeroControle());
                aprovado.setDataAutorizacao(iteracao.getDataHoraAutorizacao());
                return aprovado;
            case IteracaoTef.OPERACAO_RECUSADA:
                return new RetornoRecusado(iteracao.getMotivo(), iteracao.getCodigoMotivo());
            case IteracaoTef.TRANSACAO_PENDENTE:
                return new RetornoPendente(iteracao.getMensagem(), iteracao.getNumeroControle());
            default:
                return null;
        }
    }

    private static RetornoRecusado naoDisponivel(String operacao) {
        return new RetornoRecusado(operacao + " não é feito pelo TEF Cappta", null);
    }
}
