/*
 * Models one cash book entry as a mutable record and builds the counter entries that cancel
 * earlier ones. Each of the three cancel methods hands the original entry to the private estorno
 * helper. The helper copies the original's cash register, value, payment form and id_plano_contas,
 * prefixes its history text and stamps the current date and time. Only the client-credit variant
 * then adds the client and advance links. Nullable Boolean flags read as false through their
 * getters, and getDataHora joins the date and time for display.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.model.enums.CaixaItemStatus;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cash book entry of a cash register: tipo_movimento is C (credit, money in) or D (debit, money
 * out); the optional ids link it to what it came from.
 */
public class Caixa_item {

    /**
     * Row key; estorno never copies it, so a counter entry keeps null here until it is stored.
     */
    private Integer id_caixa_item;
    /**
     * Cash register the entry is booked to; counter entries keep the original's register.
     */
    private Integer id_caixa;
    private String historico;
    /**
     * Counter entries copy this value unchanged and flip tipo_movimento instead, so a 50.00 debit
     * is cancelled by a 50.00 credit, not by -50.00.
     */
    private BigDecimal valor;
    private String tipo_movimento;
    /**
     * Counter entries set this to the description of CaixaItemStatus.ESTORNO.
     */
    private String tipo;
    private Date data;
    /**
     * Kept apart from data: getDataHora takes only the day from data and only the hours and
     * minutes from hora.
     */
    private Date hora;
    private Integer id_forma_quitacao;
    private String forma_quitacao;
    private Integer id_plano_contas;
    private Integer id_centro_custo;
    private Integer id_usuario;
    private Integer id_cliente;
    private Integer id_pedido;
    private Integer id_pedido_recebimento;
    private Integer id_recebimento;
    private Integer id_contas_receber;
    private Integer id_adiantamento;
    private Integer id_conta;
    /**
     * Null reads as false through getEstornado; estorno stores an explicit false.
     */
    private Boolean estornado;
    private Boolean recebimento_encerramento_conta;
    private String recebimento_json;
    /**
     * estorno sets this to "S" on every counter entry it builds.
     */
    private String recebimento_json_processado;

    public Caixa_item() {
    }

    /**
     * Sets only these five fields; every other reference, ids and flags included, stays null, and
     * the Boolean getters then report false.
     */
    public Caixa_item(Integer id_caixa, String historico, BigDecimal valor, String tipo_movimento, Date data) {
        this.id_caixa = id_caixa;
        this.historico = historico;
        this.valor = valor;
        this.tipo_movimento = tipo_movimento;
        this.data = data;
    }

    public Boolean getEstornado() {
        return estornado == null ? false : estornado;
    }

    public Boolean getRecebimento_encerramento_conta() {
        return recebimento_encerramento_conta == null ? false : recebimento_encerramento_conta;
    }

    /**
     * Counter entry for an employee advance taken from the cash: the same value back into the cash
     * (credit), on the same payment form and account.
     */
    public Caixa_item cancelarAdiantamento(Caixa_item ci, Centro_Custo centro) {
        // Does not read this instance: the result depends only on ci and centro, and a null ci
        // throws NullPointerException inside estorno.
        return estorno(ci, centro, "Estorno do adiantamento: ", "C");
    }

    /**
     * Counter entry for a payment made from the cash: the same value back into the cash (credit).
     */
    public Caixa_item cancelarPagamento(Caixa_item ci, Centro_Custo centro) {
        return estorno(ci, centro, "Estorno do pagamento: ", "C");
    }

    /**
     * Counter entry for a client credit received in the cash: the same value out of the cash
     * (debit), linked to the advance that takes the credit back from the client.
     */
    public Caixa_item cancelarAdiantamentoDeCliente(Caixa_item ci, Centro_Custo centro, Adiantamento retorno) {
        Caixa_item item = estorno(ci, centro, "Estorno do crédito do cliente: ", "D");
        // estorno does not copy the client, so it is set here; the other two cancel variants leave
        // it null.
        item.setId_cliente(ci.getId_cliente());
        // With no returning advance the link stays null rather than failing.
        item.setId_adiantamento(retorno == null ? null : retorno.getId_adiantamento());
        return item;
    }

    /**
     * Builds the counter entry that all three cancel methods share. Example: cancelarPagamento on
     * an original with historico "Venda 7" and valor 30.00 yields historico "Estorno do pagamento:
     * Venda 7", valor 30.00, tipo_movimento C, dated now. A null original historico is appended as
     * the text "null".
     */
    private static Caixa_item estorno(Caixa_item ci, Centro_Custo centro, String historico, String tipo_movimento) {
        Caixa_item item = new Caixa_item(ci.getId_caixa(), historico + ci.getHistorico(), ci.getValor(), tipo_movimento, new Date());
        // hora is set here because the constructor takes only data; without it getDataHora would
        // show the date alone.
        item.setHora(new Date());
        item.setTipo(CaixaItemStatus.ESTORNO.getDescricao());
        item.setId_forma_quitacao(ci.getId_forma_quitacao());
        item.setForma_quitacao(ci.getForma_quitacao());
        item.setId_plano_contas(ci.getId_plano_contas());
        // A null cost centre leaves the entry without one instead of throwing.
        item.setId_centro_custo(centro == null ? null : centro.getId_centro_custo());
        // The flags are stored as an explicit false rather than left null, so the built entry
        // carries a value even though the getters would already read null as false.
        item.setEstornado(false);
        item.setRecebimento_encerramento_conta(false);
        item.setRecebimento_json_processado("S");
        return item;
    }

    /**
     * Date and time of the entry as dd/MM/yyyy HH:mm, for lists and filters; empty when unset.
     */
    public String getDataHora() {
        // New formatter instances are made on each call and use the JVM's default time zone.
        String d = data == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(data);
        String h = hora == null ? "" : new SimpleDateFormat("HH:mm").format(hora);
        // Each part falls back to empty on null, and trim drops the joining space. With only data
        // set the result is "dd/MM/yyyy", with only hora it is "HH:mm", and with neither it is an
        // empty string.
        return (d + " " + h).trim();
    }

    public Integer getId_caixa_item() {
        return id_caixa_item;
    }

    public void setId_caixa_item(Integer id_caixa_item) {
        this.id_caixa_item = id_caixa_item;
    }

    public Integer getId_caixa() {
        return id_caixa;
    }

    public void setId_caixa(Integer id_caixa) {
        this.id_caixa = id_caixa;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getTipo_movimento() {
        return tipo_movimento;
    }

    public void setTipo_movimento(String tipo_movimento) {
        this.tipo_movimento = tipo_movimento;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public String getForma_quitacao() {
        return forma_quitacao;
    }

    public void setForma_quitacao(String forma_quitacao) {
        this.forma_quitacao = forma_quitacao;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public Integer getId_centro_custo() {
        return id_centro_custo;
    }

    public void setId_centro_custo(Integer id_centro_custo) {
        this.id_centro_custo = id_centro_custo;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public Integer getId_conta() {
        return id_conta;
    }

    public void setId_conta(Integer id_conta) {
        this.id_conta = id_conta;
    }

    /**
     * Accepts null, which getEstornado still reports as false.
     */
    public void setEstornado(Boolean estornado) {
        this.estornado = estornado;
    }

    public void setRecebimento_encerramento_conta(Boolean recebimento_encerramento_conta) {
        this.recebimento_encerramento_conta = recebimento_encerramento_conta;
    }

    public String getRecebimento_json() {
        return recebimento_json;
    }

    public void setRecebimento_json(String recebimento_json) {
        this.recebimento_json = recebimento_json;
    }

    public String getRecebimento_json_processado() {
        return recebimento_json_processado;
    }

    public void setRecebimento_json_processado(String recebimento_json_processado) {
        this.recebimento_json_processado = recebimento_json_processado;
    }
}
