package com.rallato.tef;

import com.rallato.cappta.services.enums.TipoInformacao;
import com.rallato.cappta.services.enums.TipoVia;
import com.rallato.elgin.impl.ElginException;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A card terminal client (Elgin, Cappta or PayGo), built by TefFactory from the TEF ini.
 * Operations block until the terminal answers, so callers run them off the FX thread.
 */
public interface TEF {

    /**
     * Connects to the terminal service with the configured data; true when it accepted them.
     */
    boolean Autenticacao();

    RetornoTEF pagarCredito(BigDecimal valor) throws ElginException;

    RetornoTEF pagarDebito(BigDecimal valor) throws ElginException;

    RetornoTEF pagarPIX(BigDecimal valor) throws ElginException;

    /**
     * Cancels the transaction with this control number, authorised by the TEF password.
     */
    RetornoTEF cancelarPagamento(String senha, String numeroControle);

    /**
     * Cancels the transaction authorised on that date with that NSU and amount.
     */
    RetornoTEF cancelarPagamento(Date dataTransacao, String nsu, BigDecimal valor) throws ElginException;

    /**
     * Reprints the receipt of the transaction with this control number; null means the last one.
     */
    RetornoTEF reimprimirTEF(String numeroControle, TipoVia tipoVia);

    RetornoTEF reimprimirTEF(Date dataTransacao, String nsu, TipoVia tipoVia) throws ElginException;

    /**
     * Statement of the transactions of one day.
     */
    RetornoTEF extratoDiario(Date data) throws ElginException;

    /**
     * Asks the customer to type the information on the pinpad; returns what was typed, or the
     * message of the terminal when nothing was captured.
     */
    String dadosPinPad(TipoInformacao tipoInformacao);
}
