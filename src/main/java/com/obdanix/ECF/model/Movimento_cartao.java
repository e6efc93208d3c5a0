/*
 * Holds one card movement. The full constructor builds a new open entry from the card
 * administrator, brand, administrator type, brand settings, amount and an optional order receipt.
 * That constructor copies the rate from the brand settings and derives the fee amount from it. It
 * stamps the launch date, computes the due date from the brand's prazo, sets the status text to
 * "Aberto" and starts the received amount at zero. Fields it does not touch, such as iof, tarifa,
 * lote, taxa_antecipacao and dt_recebimento, stay null, and every accessor after the constructors
 * returns or stores its field unchanged.
 */
package com.obdanix.ECF.model;

import com.obdanix.paf.util.OUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class Movimento_cartao {

    private Integer id_movimento_cartao;
    private BigDecimal valor_taxa;
    private Boolean conciliado;
    private Date dt_lancamento;
    private Date dt_vencimento;
    private BigDecimal iof;
    private String lote;
    private String situacao;
    private BigDecimal tarifa;
    private BigDecimal taxa;
    private BigDecimal taxa_antecipacao;
    private String tipo;
    private BigDecimal valor;
    private BigDecimal valor_recebido;
    private String documento;
    private Date dt_recebimento;
    private BigDecimal valor_taxa_antecipacao;
    private Integer id_adiantamento;
    private Integer id_administradora;
    private Integer id_bandeira;
    private Integer id_pedido;
    private Integer id_pedido_recebimento;
    private Integer id_contas_receber;

    /**
     * Leaves every field null, including conciliado, situacao and valor_recebido, which the full
     * constructor would otherwise fill in.
     */
    public Movimento_cartao() {
    }

    /**
     * administradora, bandeira, adminTipo, adminBandeira and valor must be non-null, or the
     * constructor throws a NullPointerException. Only pr may be null.
     */
    public Movimento_cartao(Administradora administradora, Bandeira bandeira, Administradora_tipo adminTipo,
            Administradora_bandeira adminBandeira, BigDecimal valor, Parametro parametro, Pedido_recebimento pr) {
        this.conciliado = false;
        // A null brand rate becomes zero, which gives a fee of 0.00 rather than a failure in the
        // multiplication below.
        this.taxa = (adminBandeira.getTaxa() == null ? BigDecimal.ZERO : adminBandeira.getTaxa());
        // dt_lancamento and the base date for dt_vencimento come from two separate new Date()
        // calls, so they can differ by a few milliseconds.
        this.dt_lancamento = new Date();
        // The due date is obtained by passing the current date and the brand's prazo to
        // OUtils.addDia.
        this.dt_vencimento = OUtils.addDia(new Date(), adminBandeira.getPrazo());
        this.valor = valor;
        // The rate is treated as a percentage and the fee is truncated to two decimals. For
        // example, 99.99 × 3.19 = 318.9681, and dividing by 100 with scale 2 and RoundingMode.DOWN
        // gives 3.18, where HALF_UP would give 3.19.
        this.valor_taxa = this.valor.multiply(this.taxa).divide(new BigDecimal(100), 2, RoundingMode.DOWN);
        // Each new movement starts unreconciled, with the "Aberto" status and nothing received.
        this.situacao = "Aberto";
        this.tipo = adminTipo.getTipo();
        this.valor_recebido = BigDecimal.ZERO;
        this.id_administradora = administradora.getId_administradora();
        this.id_bandeira = bandeira.getId_bandeira();
        if(pr != null) { // Se informou um recebimento faz o vínculo
            // documento holds the order id as text. A receipt whose getId_pedido returns null
            // throws here.
            this.documento = pr.getId_pedido().toString();
            this.id_pedido = pr.getId_pedido();
            this.id_pedido_recebimento = pr.getId_pedido_recebimento();
        }
    }

    public Integer getId_movimento_cartao() {
        return id_movimento_cartao;
    }

    public void setId_movimento_cartao(Integer id_movimento_cartao) {
        this.id_movimento_cartao = id_movimento_cartao;
    }

    public BigDecimal getValor_taxa() {
        return valor_taxa;
    }

    public void setValor_taxa(BigDecimal valor_taxa) {
        this.valor_taxa = valor_taxa;
    }

    public Boolean getConciliado() {
        return conciliado;
    }

    public void setConciliado(Boolean conciliado) {
        this.conciliado = conciliado;
    }

    public Date getDt_lancamento() {
        return dt_lancamento;
    }

    public void setDt_lancamento(Date dt_lancamento) {
        this.dt_lancamento = dt_lancamento;
    }

    public Date getDt_vencimento() {
        return dt_vencimento;
    }

    public void setDt_vencimento(Date dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }

    public BigDecimal getIof() {
        return iof;
    }

    public void setIof(BigDecimal iof) {
        this.iof = iof;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public BigDecimal getTarifa() {
        return tarifa;
    }

    public void setTarifa(BigDecimal tarifa) {
        this.tarifa = tarifa;
    }

    public BigDecimal getTaxa() {
        return taxa;
    }

    public void setTaxa(BigDecimal taxa) {
        this.taxa = taxa;
    }

    public BigDecimal getTaxa_antecipacao() {
        return taxa_antecipacao;
    }

    public void setTaxa_antecipacao(BigDecimal taxa_antecipacao) {
        this.taxa_antecipacao = taxa_antecipacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public Date getDt_recebimento() {
        return dt_recebimento;
    }

    public void setDt_recebimento(Date dt_recebimento) {
        this.dt_recebimento = dt_recebimento;
    }

    public BigDecimal getValor_taxa_antecipacao() {
        return valor_taxa_antecipacao;
    }

    public void setValor_taxa_antecipacao(BigDecimal valor_taxa_antecipacao) {
        this.valor_taxa_antecipacao = valor_taxa_antecipacao;
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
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

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }
}
