package com.rallato.paygo;

import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;
import com.rallato.cappta.RetornoRecusado;
import com.rallato.cappta.services.enums.TipoInformacao;
import com.rallato.cappta.services.enums.TipoVia;
import com.rallato.paygo.dto.Cancelamento;
import com.rallato.paygo.dto.IntencaoVenda;
import com.rallato.paygo.dto.Venda;
import com.rallato.paygo.enums.Pagamento;
import com.rallato.tef.TEF;
import com.rallato.tef.paygo.PagamentoExterno;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * TEF through the PayGo web API: a sale intent is created for the configured terminal, which
 * then runs the card or wallet payment, and the intent is polled until it ends. The replies are
 * the same approved and refused ones the Cappta screens handle; the control number is the
 * sale intent id, which is what a cancellation needs.
 */
public class PayGo implements TEF {

    /**
     * Status id of a sale intent whose payment was credited.
     */
    static final int STATUS_CREDITADO = 10;

    private final Boolean integracao;
    private final String codigoIntegracao;
    private final int terminal;

    public PayGo(Boolean integracao, String codigoIntegracao, int terminal) {
        this.integracao = integracao;
        this.codigoIntegracao = codigoIntegracao;
        this.terminal = terminal;
    }

    /**
     * The integration must be switched on, with an integration code and a terminal.
     */
    @Override
    public boolean Autenticacao() {
        return Boolean.TRUE.equals(integracao) && codigoIntegracao != null && !codigoIntegracao.trim().isEmpty() && terminal > 0;
    }

    @Override
    public RetornoCappta pagarCredito(BigDecimal valor) {
        return vender(Pagamento.CREDITO, valor);
    }

    @Override
    public RetornoCappta pagarDebito(BigDecimal valor) {
        return vender(Pagamento.DEBITO, valor);
    }

    @Override
    public RetornoCappta pagarPIX(BigDecimal valor) {
        return vender(Pagamento.PIX, valor);
    }

    private RetornoCappta vender(Pagamento pagamento, BigDecimal valor) {
        try {
            PayGoService service = new PayGoService();
            IntencaoVenda intencao = service.criarVenda(new Venda(pagamento.getCodigo(), terminal, true, valorTexto(valor)));
            return converter(new PollingService().aguardarConfirmacao(intencao.getId()));
        } catch (PayGoException e) {
            return new RetornoRecusado(e.getMessage(), null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new RetornoRecusado("Operação interrompida", null);
        }
    }

    /**
     * Cancels the sale intent whose id is the control number, authorised by the technical
     * password, and waits up to a minute for the intent to leave the credited status. Approved
     * means cancelled.
     */
    @Override
    public RetornoCappta cancelarPagamento(String senha, String numeroControle) {
        try {
            int id = Integer.parseInt(numeroControle.trim());
            PayGoService service = new PayGoService();
            IntencaoVenda intencao = service.cancelarVenda(new Cancelamento(id, terminal, true, senha));
            long limite = System.currentTimeMillis() + 60000;
            while (!(intencao.isFinalizado() && intencao.getIntencaoVendaStatus().getId() != STATUS_CREDITADO)) {
                if (System.currentTimeMillis() > limite) {
                    return new RetornoRecusado("Tempo de espera excedido", null);
                }
                Thread.sleep(2000);
                intencao = service.consultarPorId(id);
            }
            RetornoAprovado cancelado = new RetornoAprovado();
            cancelado.setNumeroControle(String.valueOf(id));
            cancelado.setNsuTEF(id);
            return cancelado;
        } catch (PayGoException e) {
            return new RetornoRecusado(e.getMessage(), null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new RetornoRecusado("Operação interrompida", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new RetornoRecusado("Não foi possível cancelar a venda " + numeroControle, null);
        }
    }

    @Override
    public RetornoCappta cancelarPagamento(Date dataTransacao, String nsu, BigDecimal valor) {
        return naoDisponivel("Cancelamento por data e NSU");
    }

    @Override
    public RetornoCappta reimprimirTEF(String numeroControle, TipoVia tipoVia) {
        return naoDisponivel("Reimpressão");
    }

    @Override
    public RetornoCappta reimprimirTEF(Date dataTransacao, String nsu, TipoVia tipoVia) {
        return naoDisponivel("Reimpressão");
    }

    @Override
    public RetornoCappta extratoDiario(Date data) {
        return naoDisponivel("Extrato diário");
    }

    @Override
    public String dadosPinPad(TipoInformacao tipoInformacao) {
        return "Captura no pinpad não é feita pelo PayGo";
    }

    /**
     * A finished sale intent credited with its payment is approved and carries the data of its
     * first external payment; any other final status is refused, with the acquirer's message when
     * there is one.
     */
    static RetornoCappta converter(IntencaoVenda intencao) {
        PagamentoExterno pagamento = intencao.getPagamentosExternos() == null || intencao.getPagamentosExternos().isEmpty() ? null : intencao.getPagamentosExternos().get(0);
        if (intencao.getIntencaoVendaStatus().getId() != STATUS_CREDITADO) {
            String motivo = pagamento != null && pagamento.getMensagemRespostaAdquirente() != null ? pagamento.getMensagemRespostaAdquirente() : intencao.getIntencaoVendaStatus().getNome();
            return new RetornoRecusado(motivo, intencao.getIntencaoVendaStatus().getId());
        }
        RetornoAprovado aprovado = new RetornoAprovado();
        aprovado.setNumeroControle(String.valueOf(intencao.getId()));
        aprovado.setNsuTEF(intencao.getId());
        aprovado.setDataAutorizacao(data(intencao.getData(), intencao.getHora()));
        if (pagamento != null) {
            aprovado.setComprovanteClienteCompleto(pagamento.getComprovanteCliente());
            aprovado.setComprovanteLojaCompleto(pagamento.getComprovanteEstabelecimento());
            aprovado.setAdiquirente(pagamento.getAdquirente());
            aprovado.setBandeira(pagamento.getBandeira());
            aprovado.setNsu(pagamento.getNsuTid());
            aprovado.setNumAutorizacao(pagamento.getAutorizacao());
        }
        return aprovado;
    }

    /**
     * The API sends date and time apart, as "dd/MM/yyyy" and "HH:mm:ss"; anything else gives
     * null.
     */
    private static Date data(String data, String hora) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(data + " " + hora);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The amount goes as text with a decimal comma, e.g. 12.5 as "12,50".
     */
    static String valorTexto(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP).toPlainString().replace(".", ",");
    }

    private static RetornoRecusado naoDisponivel(String operacao) {
        return new RetornoRecusado(operacao + " não é feita pelo PayGo", null);
    }
}
