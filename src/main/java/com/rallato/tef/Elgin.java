package com.rallato.tef;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallato.cappta.services.enums.TipoInformacao;
import com.rallato.cappta.services.enums.TipoVia;
import com.rallato.elgin.enums.OperacaoAdministrativa;
import com.rallato.elgin.impl.E1Tef;
import com.rallato.elgin.impl.ElginException;
import com.rallato.elgin.impl.RetornoElgin;
import com.rallato.elgin.listener.TitleListener;
import com.rallato.elgin.retornos.DadosAprovacao;
import com.rallato.elgin.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * TEF client for the ElginTEF service, reached through the E1_Tef01 library. Every operation
 * opens the service, runs the collection in which the service asks for data step by step,
 * confirms an approved transaction and closes the service. Messages, the key being collected and
 * option lists go to the TitleListener; an option is answered through setValueSelected.
 * Operations block, so callers run them off the FX thread.
 */
public class Elgin implements TEF {

    private static final String VERSAO_AC = "3.4.G";
    /**
     * Seconds an option list waits for setValueSelected when the service sends no timeout.
     */
    private static final int ESPERA_PADRAO = 120;
    /**
     * Codes of RealizarPagamentoTEF for the card type.
     */
    private static final int CARTAO_CREDITO = 1;
    private static final int CARTAO_DEBITO = 2;
    /**
     * Increasing number sent with each new operation. After a restart the service answers
     * retorno "2" with the next valid one, which the operation then uses.
     */
    private static final AtomicInteger SEQUENCIAL = new AtomicInteger(0);

    /**
     * What the final reply of an operation means to its caller.
     */
    enum Modo {
        PAGAMENTO, CANCELAMENTO, COMPROVANTE
    }

    private interface Chamada {
        String executar(String dadosCaptura, boolean novaTransacao);
    }

    private final String ip;
    private final String porta;
    private final String textoPinPad;
    private final String estabelecimento;
    private final String loja;
    private final String pontoCaptura;
    private TitleListener listener;

    private volatile boolean cancelamentoSolicitado = false;
    private volatile String valorSelecionado;
    private volatile boolean houveEscolha = false;

    public Elgin(String ip, String porta, String textoPinPad, String estabelecimento, String loja, String pontoCaptura, TitleListener listener) {
        this.ip = ip;
        this.porta = porta;
        this.textoPinPad = textoPinPad;
        this.estabelecimento = estabelecimento;
        this.loja = loja;
        this.pontoCaptura = pontoCaptura;
        this.listener = listener;
    }

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }

    /**
     * Answers the option list last sent through changeOptions.
     */
    public void setValueSelected(String valor) {
        this.valorSelecionado = valor;
    }

    /**
     * true asks the running operation to stop at its next collection step; false withdraws the
     * request. Each new operation starts without one.
     */
    public void cancelarPix(boolean cancelar) {
        this.cancelamentoSolicitado = cancelar;
    }

    @Override
    public boolean Autenticacao() {
        try {
            return codigo(ler(E1Tef.SetClientTCP(ip, Integer.parseInt(porta.trim())))) == 0
                    && codigo(ler(E1Tef.ConfigurarDadosPDV(textoPinPad, VERSAO_AC, estabelecimento, loja, pontoCaptura))) == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RetornoElgin pagarCredito(BigDecimal valor) throws ElginException {
        return pagar(CARTAO_CREDITO, "Credito", valor);
    }

    @Override
    public RetornoElgin pagarDebito(BigDecimal valor) throws ElginException {
        return pagar(CARTAO_DEBITO, "Debito", valor);
    }

    /**
     * The service shows the QR code on the pinpad and sends it as "QRCODE;hex;..." in the
     * messages; the amount goes in cents.
     */
    @Override
    public RetornoElgin pagarPIX(BigDecimal valor) throws ElginException {
        JsonObject dados = new JsonObject();
        dados.addProperty("valorTotal", valor.movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
        Map<String, String> respostas = new HashMap<>();
        respostas.put("transacao_valor", valorTexto(valor));
        return executar(E1Tef::RealizarPixTEF, dados, respostas, Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
    }

    private RetornoElgin pagar(int codigoCartao, String tipoCartao, BigDecimal valor) throws ElginException {
        JsonObject dados = new JsonObject();
        dados.addProperty("valorTotal", valorTexto(valor));
        Map<String, String> respostas = new HashMap<>();
        respostas.put("transacao_valor", valorTexto(valor));
        respostas.put("transacao_tipo_cartao", tipoCartao);
        respostas.put("transacao_pagamento", "A vista");
        return executar((d, n) -> E1Tef.RealizarPagamentoTEF(codigoCartao, d, n), dados, respostas, Modo.PAGAMENTO, TipoVia.TIPO_VIA_CLIENTE);
    }

    /**
     * Cancels by the transaction's unique id; the password goes as the administrative one. A
     * failure comes back as a reply not cancelled.
     */
    @Override
    public RetornoTEF cancelarPagamento(String senha, String numeroControle) {
        JsonObject dados = new JsonObject();
        dados.addProperty("admSenha", senha);
        dados.addProperty("uniqueID", numeroControle);
        try {
            return executar(administrativa(OperacaoAdministrativa.CANCELAMENTO), dados, new HashMap<>(), Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS);
        } catch (ElginException e) {
            avisar(e.getMessage());
            return lerRetorno(null, Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS);
        }
    }

    @Override
    public RetornoElgin cancelarPagamento(Date dataTransacao, String nsu, BigDecimal valor) throws ElginException {
        JsonObject dados = new JsonObject();
        dados.addProperty("nsuTerminal", nsu);
        dados.addProperty("valorTotal", valorTexto(valor));
        Map<String, String> respostas = new HashMap<>();
        respostas.put("transacao_nsu", nsu);
        respostas.put("transacao_valor", valorTexto(valor));
        respostas.put("transacao_data", dataTexto(dataTransacao));
        return executar(administrativa(OperacaoAdministrativa.CANCELAMENTO), dados, respostas, Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS);
    }

    /**
     * Without a control number the service reprints its last transaction (NSU "0"). A failure
     * comes back as a reply without receipt.
     */
    @Override
    public RetornoTEF reimprimirTEF(String numeroControle, TipoVia tipoVia) {
        JsonObject dados = new JsonObject();
        if (numeroControle == null) {
            dados.addProperty("nsuTerminal", "0");
        } else {
            dados.addProperty("uniqueID", numeroControle);
        }
        try {
            return executar(administrativa(OperacaoAdministrativa.REIMPRESSAO), dados, new HashMap<>(), Modo.COMPROVANTE, tipoVia);
        } catch (ElginException e) {
            avisar(e.getMessage());
            return lerRetorno(null, Modo.COMPROVANTE, tipoVia);
        }
    }

    @Override
    public RetornoElgin reimprimirTEF(Date dataTransacao, String nsu, TipoVia tipoVia) throws ElginException {
        JsonObject dados = new JsonObject();
        dados.addProperty("nsuTerminal", nsu);
        Map<String, String> respostas = new HashMap<>();
        respostas.put("transacao_nsu", nsu);
        respostas.put("transacao_data", dataTexto(dataTransacao));
        return executar(administrativa(OperacaoAdministrativa.REIMPRESSAO), dados, respostas, Modo.COMPROVANTE, tipoVia);
    }

    @Override
    public RetornoElgin extratoDiario(Date data) throws ElginException {
        Map<String, String> respostas = new HashMap<>();
        respostas.put("transacao_data", dataTexto(data));
        return executar(administrativa(OperacaoAdministrativa.EXTRATO), new JsonObject(), respostas, Modo.COMPROVANTE, TipoVia.TIPO_VIA_TODAS);
    }

    /**
     * Runs the pending-transactions service; each pending transaction is offered to the listener
     * as an option list. Returns true when there was one to decide.
     */
    public Boolean verificarPendenciasBol() throws ElginException {
        houveEscolha = false;
        executar(administrativa(OperacaoAdministrativa.PENDENCIAS), new JsonObject(), new HashMap<>(), Modo.CANCELAMENTO, TipoVia.TIPO_VIA_TODAS);
        return houveEscolha;
    }

    /**
     * Collects on the pinpad, masked, and confirmed by the customer: CPF is collection 2 and
     * phone 4 of the library. Returns the typed data, or the service message otherwise.
     */
    @Override
    public String dadosPinPad(TipoInformacao tipoInformacao) {
        try {
            configurarCliente();
            JsonObject resposta = ler(E1Tef.RealizarColetaPinPad(tipoInformacao == TipoInformacao.CPF ? 2 : 4, true));
            JsonObject tef = tef(resposta);
            if ("1".equals(texto(tef, "retorno"))) {
                return texto(tef, "resultadoCapturaPinPad");
            }
            return mensagem(tef, resposta);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    private static Chamada administrativa(OperacaoAdministrativa operacao) {
        return (d, n) -> E1Tef.RealizarAdmTEF(operacao.getCodigo(), d, n);
    }

    private void configurarCliente() throws ElginException {
        if (StringUtil.isNotNullEmpty(ip) && StringUtil.isNotNullEmpty(porta)) {
            verificar(E1Tef.SetClientTCP(ip, Integer.parseInt(porta.trim())));
        }
    }

    /**
     * Opens the service with this PDV's data; any retorno other than 0 or 1 is an error.
     */
    private void iniciar() throws ElginException {
        configurarCliente();
        JsonObject dados = new JsonObject();
        dados.addProperty("textoPinpad", textoPinPad);
        dados.addProperty("versaoAC", VERSAO_AC);
        dados.addProperty("nomeEstabelecimento", estabelecimento);
        dados.addProperty("loja", loja);
        dados.addProperty("identificadorPontoCaptura", pontoCaptura);
        JsonObject resposta = verificar(E1Tef.IniciarOperacaoTEF(dados.toString()));
        JsonObject tef = tef(resposta);
        String retorno = texto(tef, "retorno");
        if (retorno != null && !retorno.equals("0") && !retorno.equals("1")) {
            throw new ElginException(mensagem(tef, resposta));
        }
    }

    private RetornoElgin executar(Chamada chamada, JsonObject dados, Map<String, String> respostas, Modo modo, TipoVia tipoVia) throws ElginException {
        cancelamentoSolicitado = false;
        iniciar();
        try {
            dados.addProperty("sequencial", String.valueOf(SEQUENCIAL.incrementAndGet()));
            JsonObject tef = tefObrigatorio(chamada.executar(dados.toString(), true));
            if ("2".equals(texto(tef, "retorno")) && texto(tef, "sequencial") != null) {
                // sequencial recusado: o serviço informa o próximo válido
                SEQUENCIAL.set(Integer.parseInt(texto(tef, "sequencial").trim()) - 1);
                dados.addProperty("sequencial", String.valueOf(SEQUENCIAL.incrementAndGet()));
                tef = tefObrigatorio(chamada.executar(dados.toString(), true));
            }
            while (texto(tef, "retorno") == null) {
                JsonObject resposta = coletar(tef, respostas);
                if (resposta == null) {
                    break;
                }
                tef = tefObrigatorio(chamada.executar(resposta.toString(), false));
            }
            if (texto(tef, "retorno") != null) {
                avisar(texto(tef, "mensagemResultado"));
            }
            if ("0".equals(texto(tef, "retorno"))) {
                // a transação aprovada só vale depois de confirmada
                String sequencial = texto(tef, "sequencial") != null ? texto(tef, "sequencial") : texto(dados, "sequencial");
                JsonObject confirmacao = ler(E1Tef.ConfirmarOperacaoTEF(Integer.parseInt(sequencial.trim()), 1));
                if (codigo(confirmacao) != 0) {
                    avisar(mensagem(tef(confirmacao), confirmacao));
                    return lerRetorno(null, modo, tipoVia);
                }
            }
            return lerRetorno(tef, modo, tipoVia);
        } finally {
            E1Tef.FinalizarOperacaoTEF(1);
        }
    }

    /**
     * Answers one collection step. The data the caller already knows is sent at once; an option
     * list is put to the listener; typed data nobody supplies, or a cancel request, ends the
     * collection with retorno "9". Returns null when the service ended the collection.
     */
    private JsonObject coletar(JsonObject tef, Map<String, String> respostas) {
        avisar(texto(tef, "mensagemResultado"));
        if (!"0".equals(texto(tef, "automacao_coleta_retorno"))) {
            return null;
        }
        JsonObject resposta = new JsonObject();
        resposta.addProperty("automacao_coleta_sequencial", texto(tef, "automacao_coleta_sequencial"));
        resposta.addProperty("automacao_coleta_retorno", "0");

        String palavraChave = texto(tef, "automacao_coleta_palavra_chave");
        if (palavraChave != null && listener != null) {
            listener.action(palavraChave);
        }
        if (cancelamentoSolicitado) {
            resposta.addProperty("automacao_coleta_retorno", "9");
            return resposta;
        }
        if (texto(tef, "automacao_coleta_tipo") != null) {
            String informacao = palavraChave == null ? null : respostas.get(palavraChave);
            List<String> opcoes = opcoes(texto(tef, "automacao_coleta_opcao"));
            if (informacao == null && !opcoes.isEmpty()) {
                String timeout = texto(tef, "automacao_coleta_timeout");
                informacao = aguardarEscolha(opcoes, timeout == null ? ESPERA_PADRAO : Integer.parseInt(timeout.trim()));
            }
            if (informacao == null) {
                resposta.addProperty("automacao_coleta_retorno", "9");
            } else {
                resposta.addProperty("automacao_coleta_informacao", informacao);
            }
        }
        return resposta;
    }

    private String aguardarEscolha(List<String> opcoes, int segundos) {
        if (listener == null) {
            return null;
        }
        houveEscolha = true;
        valorSelecionado = null;
        listener.changeOptions(opcoes);
        long limite = System.currentTimeMillis() + segundos * 1000L;
        while (valorSelecionado == null && !cancelamentoSolicitado && System.currentTimeMillis() < limite) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        String escolha = valorSelecionado;
        valorSelecionado = null;
        return cancelamentoSolicitado ? null : escolha;
    }

    /**
     * Reads the final "tef" object of an operation (null when it failed before one came).
     * retorno "0" or "1" is success: a payment then carries the approval data and the cardholder
     * receipt, a cancellation is marked cancelled, and a reprint or statement carries the
     * receipts of the asked copy. Anything else is a payment not made, a cancellation not done,
     * or no receipt.
     */
    static RetornoElgin lerRetorno(JsonObject tef, Modo modo, TipoVia tipoVia) {
        RetornoElgin re = new RetornoElgin();
        String retorno = texto(tef, "retorno");
        boolean sucesso = "0".equals(retorno) || "1".equals(retorno);
        switch (modo) {
            case PAGAMENTO:
                if (sucesso) {
                    DadosAprovacao da = new Gson().fromJson(tef, DadosAprovacao.class);
                    re.setDadosAprovacao(da);
                    re.setCancelado(false);
                    re.setComprovanteExtrato(da.getComprovanteDiferenciadoPortador());
                    re.setExisteExtrato(StringUtil.isNotNullEmpty(da.getComprovanteDiferenciadoPortador()));
                } else {
                    re.setCancelado(true);
                    re.setComprovanteExtrato(null);
                }
                break;
            case CANCELAMENTO:
                re.setCancelado(sucesso);
                break;
            case COMPROVANTE:
                String comprovante = sucesso ? comprovante(tef, tipoVia) : null;
                re.setComprovanteExtrato(comprovante);
                re.setExisteExtrato(StringUtil.isNotNullEmpty(comprovante));
                break;
        }
        return re;
    }

    private static String comprovante(JsonObject tef, TipoVia tipoVia) {
        String portador = texto(tef, "comprovanteDiferenciadoPortador");
        String loja = texto(tef, "comprovanteDiferenciadoLoja");
        switch (tipoVia) {
            case TIPO_VIA_CLIENTE:
                return portador;
            case TIPO_VIA_LOJA:
                return loja;
            default:
                return Arrays.asList(portador, loja).stream().filter(StringUtil::isNotNullEmpty).collect(Collectors.joining("\n\n"));
        }
    }

    /**
     * Options come separated by ";" and may be quoted, e.g. "Confirmar";"Desfazer".
     */
    static List<String> opcoes(String opcao) {
        if (StringUtil.isNullEmpty(opcao)) {
            return Collections.emptyList();
        }
        List<String> lista = new ArrayList<>();
        for (String o : opcao.split(";")) {
            String limpa = o.trim().replace("\"", "").replace("”", "").replace("“", "");
            if (!limpa.isEmpty()) {
                lista.add(limpa);
            }
        }
        return lista;
    }

    private void avisar(String mensagem) {
        if (listener != null && StringUtil.isNotNullEmpty(mensagem)) {
            listener.change(mensagem);
        }
    }

    private static String valorTexto(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String dataTexto(Date data) {
        return new SimpleDateFormat("dd/MM/yy").format(data);
    }

    private static JsonObject ler(String json) {
        if (StringUtil.isNullEmpty(json)) {
            JsonObject vazio = new JsonObject();
            vazio.addProperty("codigo", -1);
            vazio.addProperty("mensagem", "Sem resposta do ElginTEF");
            return vazio;
        }
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static JsonObject verificar(String json) throws ElginException {
        JsonObject resposta = ler(json);
        if (codigo(resposta) != 0) {
            throw new ElginException(mensagem(tef(resposta), resposta));
        }
        return resposta;
    }

    private static JsonObject tefObrigatorio(String json) throws ElginException {
        JsonObject resposta = verificar(json);
        JsonObject tef = tef(resposta);
        if (tef == null) {
            throw new ElginException(mensagem(null, resposta));
        }
        return tef;
    }

    private static int codigo(JsonObject resposta) {
        JsonElement codigo = resposta.get("codigo");
        return codigo == null || codigo.isJsonNull() ? -1 : codigo.getAsInt();
    }

    private static JsonObject tef(JsonObject resposta) {
        JsonElement tef = resposta == null ? null : resposta.get("tef");
        return tef != null && tef.isJsonObject() ? tef.getAsJsonObject() : null;
    }

    private static String mensagem(JsonObject tef, JsonObject resposta) {
        String mensagem = texto(tef, "mensagemResultado");
        return mensagem != null ? mensagem : texto(resposta, "mensagem");
    }

    static String texto(JsonObject objeto, String chave) {
        if (objeto == null) {
            return null;
        }
        JsonElement valor = objeto.get(chave);
        return valor == null || valor.isJsonNull() ? null : valor.getAsString();
    }
}
