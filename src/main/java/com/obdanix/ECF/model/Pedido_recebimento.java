/*
 * Models one payment received against an order: amount, date, payment method and customer, with
 * cheque, receivable and advance data carried as JSON strings, plus card-terminal receipt, PIX and
 * Stone order details. Four constructors fill different subsets of fields, and none sets the
 * record's own id, which comes only from setId_pedido_recebimento. The constructor taking an
 * Object copies card-terminal fields from an approved RetornoCappta result or from a Transacao_tef
 * record. equals, hashCode and toString each read their own fixed subset of fields, and
 * getTaxa_desagio turns a missing rate into zero.
 */
package com.obdanix.ECF.model;

import com.rallato.cappta.RetornoAprovado;
import com.rallato.cappta.RetornoCappta;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Pedido_recebimento {


    /**
     * Null on every constructed instance until setId_pedido_recebimento is called; hashCode and
     * toString read it, equals does not.
     */
    private Integer id_pedido_recebimento;
    private Integer id_pedido;
    private Date dt_recebimento;
    private BigDecimal valor_recebido;
    private String nome_cliente;
    private String observacao;
    /**
     * Filled from the constructor argument id_forma_recebimento or id_forma_quitacao; it is one of
     * the three fields equals compares.
     */
    private Integer id_forma_quitacao;
    private Integer id_bandeira;
    private Integer id_administradora;
    private Integer id_cheque;
    private Integer id_empresa;
    private Integer id_administradora_tipo;
    private Integer id_contas_receber;
    private Integer id_cliente;
    /**
     * contas_receber_json, cheque_json and adiantamento_json hold JSON as plain strings; nothing
     * here parses or checks them.
     */
    private String contas_receber_json;
    private String cheque_json;
    private Integer id_adiantamento;
    private String adiantamento_json;
    private String despesa;
    /**
     * Set only through setStatus; no constructor touches it.
     */
    private String status;

    /**
     * The card-terminal block below is filled only by the constructor taking an Object or by the
     * setters; every other constructor leaves it null.
     */
    private String comprovante_tef_completo;
    private String comprovante_tef_loja;
    private String comprovante_tef_reduzido;
    private String adiquirente_tef;
    private String bandeira_tef;
    private String nsu_tef;
    private String numero_autorizacao_tef;
    private String numero_controle_tef;
    private String numero_cartao_tef;
    private String nsu_tef_tef;

    /**
     * Set from the card-terminal data (getIdBandeiraCartao or getId_bandeira), apart from
     * id_bandeira, which comes from the constructor arguments.
     */
    private Integer id_bandeira_cartao;

    private Integer id_administradora_bandeira;

    private Date data_autorizacao;


    /**
     * May stay null; getTaxa_desagio reports null as zero.
     */
    private BigDecimal taxa_desagio;


    /**
     * The PIX order id, id_usuario, origem and the Stone order fields below are filled only
     * through their setters.
     */
    private String order_id_pix;

    private Integer id_usuario;

    private String origem;


    private String code_order_connect_stone;
    private String info_connect_temp;
    private String status_order_connect_stone;
    private Integer id_order_connect_stone;


    /**
     * Leaves every field null, for callers that fill the object through setters.
     */
    public Pedido_recebimento() {
    }

    /**
     * Copies its fifteen arguments into the matching fields, except that id_forma_recebimento goes
     * to id_forma_quitacao; despesa, status and all card-terminal fields stay null.
     */
    public Pedido_recebimento(Integer id_pedido, Date dt_recebimento, BigDecimal valor_recebido, String nome_cliente, String observacao, Integer id_forma_recebimento, Integer id_bandeira, Integer id_administradora, Integer id_cheque, Integer id_empresa, Integer id_administradora_tipo, Integer id_contas_receber, Integer id_cliente, String contasReceberJson, String chequeJson) {
        this.id_pedido = id_pedido;
        this.dt_recebimento = dt_recebimento;
        this.valor_recebido = valor_recebido;
        this.nome_cliente = nome_cliente;
        this.observacao = observacao;
        this.id_forma_quitacao = id_forma_recebimento;
        this.id_bandeira = id_bandeira;
        this.id_administradora = id_administradora;
        this.id_cheque = id_cheque;
        this.id_empresa = id_empresa;
        this.id_administradora_tipo = id_administradora_tipo;
        this.id_contas_receber = id_contas_receber;
        this.id_cliente = id_cliente;
        this.contas_receber_json = contasReceberJson;
        this.cheque_json = chequeJson;
    }

    /**
     * Same assignments as the fifteen-argument constructor, plus despesa.
     */
    public Pedido_recebimento(Integer id_pedido, Date dt_recebimento, BigDecimal valor_recebido, String nome_cliente, String observacao, Integer id_forma_recebimento, Integer id_bandeira, Integer id_administradora, Integer id_cheque, Integer id_empresa, Integer id_administradora_tipo, Integer id_contas_receber, Integer id_cliente, String contasReceberJson, String chequeJson, String despesa) {
        this.id_pedido = id_pedido;
        this.dt_recebimento = dt_recebimento;
        this.valor_recebido = valor_recebido;
        this.nome_cliente = nome_cliente;
        this.observacao = observacao;
        this.id_forma_quitacao = id_forma_recebimento;
        this.id_bandeira = id_bandeira;
        this.id_administradora = id_administradora;
        this.id_cheque = id_cheque;
        this.id_empresa = id_empresa;
        this.id_administradora_tipo = id_administradora_tipo;
        this.id_contas_receber = id_contas_receber;
        this.id_cliente = id_cliente;
        this.contas_receber_json = contasReceberJson;
        this.cheque_json = chequeJson;
        this.despesa = despesa;
    }


    /**
     * Same assignments as the sixteen-argument constructor, then copies card-terminal data from
     * tef when it is one of the two types handled below.
     */
    public Pedido_recebimento(Integer id_pedido, Date dt_recebimento, BigDecimal valor_recebido, String nome_cliente, String observacao, Integer id_forma_recebimento, Integer id_bandeira, Integer id_administradora, Integer id_cheque, Integer id_empresa, Integer id_administradora_tipo, Integer id_contas_receber, Integer id_cliente, String contasReceberJson, String chequeJson, String despesa, Object tef) {
        this.id_pedido = id_pedido;
        this.dt_recebimento = dt_recebimento;
        this.valor_recebido = valor_recebido;
        this.nome_cliente = nome_cliente;
        this.observacao = observacao;
        this.id_forma_quitacao = id_forma_recebimento;
        this.id_bandeira = id_bandeira;
        this.id_administradora = id_administradora;
        this.id_cheque = id_cheque;
        this.id_empresa = id_empresa;
        this.id_administradora_tipo = id_administradora_tipo;
        this.id_contas_receber = id_contas_receber;
        this.id_cliente = id_cliente;
        this.contas_receber_json = contasReceberJson;
        this.cheque_json = chequeJson;
        this.despesa = despesa;
        // A null tef leaves all card-terminal fields null and the rest of the object filled as
        // usual.
        if( tef != null ){
            // The RetornoCappta check comes first, so a RetornoCappta that is not a
            // RetornoAprovado copies nothing and never reaches the Transacao_tef branch; a tef of
            // any other type is ignored as well.
            if( tef instanceof  RetornoCappta ){
                if( tef instanceof RetornoAprovado) {
                    RetornoAprovado tefAprovado = (RetornoAprovado) tef;
                    comprovante_tef_completo = tefAprovado.getComprovanteClienteCompleto();
                    comprovante_tef_loja = tefAprovado.getComprovanteLojaCompleto();
                    comprovante_tef_reduzido = tefAprovado.getComprovanteReduzido();
                    adiquirente_tef = tefAprovado.getAdiquirente();
                    bandeira_tef = tefAprovado.getBandeira();
                    nsu_tef = tefAprovado.getNsu();
                    numero_autorizacao_tef = tefAprovado.getNumAutorizacao();
                    numero_cartao_tef = tefAprovado.getNumeroCartao();
                    numero_controle_tef = tefAprovado.getNumeroControle();
                    data_autorizacao = tefAprovado.getDataAutorizacao();
                    id_bandeira_cartao = tefAprovado.getIdBandeiraCartao();
                    // toString is called directly on getNsuTEF(), so this branch needs a non-null
                    // value there or the constructor throws NullPointerException.
                    nsu_tef_tef =  tefAprovado.getNsuTEF().toString();
                }
            }else if( tef instanceof  Transacao_tef){
                // Fills the same twelve fields as the RetornoAprovado branch; nsu_tef_tef already
                // arrives as a String and is copied as is.
                Transacao_tef ttef = (Transacao_tef) tef;
                comprovante_tef_completo = ttef.getComprovante_completo();
                comprovante_tef_loja = ttef.getComprovante_loja();
                comprovante_tef_reduzido = ttef.getComprovante_reduzido();
                adiquirente_tef = ttef.getAdiquirente();
                bandeira_tef = ttef.getBandeira();
                nsu_tef = ttef.getNsu_tef();
                numero_autorizacao_tef = ttef.getNumero_autorizacao();
                numero_cartao_tef = ttef.getNumero_cartao();
                numero_controle_tef = ttef.getNumero_controle();
                data_autorizacao = ttef.getData_autorizacao();
                id_bandeira_cartao = ttef.getId_bandeira();
                nsu_tef_tef = ttef.getNsu_tef_tef();


            }
        }



    }

    /**
     * Builds a receipt tied to an advance: stores adiantamento_json and takes id_empresa from the
     * Empresa object; bandeira, cheque, receivable and card-terminal fields stay null.
     */
    public Pedido_recebimento(Integer id_pedido, Date dt_recebimento, BigDecimal valor_recebido, String nome_cliente, String observacao, Integer id_forma_quitacao, String adiantamento_json, Empresa empresa) {
        try {
            this.id_pedido = id_pedido;
            this.dt_recebimento = dt_recebimento;
            this.valor_recebido = valor_recebido;
            this.nome_cliente = nome_cliente;
            this.observacao = observacao;
            // If empresa is null this throws before id_forma_quitacao and adiantamento_json are
            // set; the catch below logs it and the constructor returns normally with the first
            // five fields set and those three left null.
            this.id_empresa = empresa.getId_empresa();
            this.id_forma_quitacao = id_forma_quitacao;
            this.adiantamento_json = adiantamento_json;

        } catch (Exception ex) {
            // The exception is logged at SEVERE with a null message and not rethrown, so the
            // caller receives the partly filled object rather than an error.
            Logger.getLogger(Pedido_recebimento.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public String getNome_cliente() {
        return nome_cliente;
    }

    /**
     * Starts at 7 and, for each of id_pedido_recebimento, id_pedido, dt_recebimento and
     * valor_recebido, multiplies by 53 and adds that field's hash, with null counting as 0; with
     * all four null the result is 7 * 53^4 = 55233367. Larger values wrap around in int arithmetic
     * without error.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.id_pedido_recebimento);
        hash = 53 * hash + Objects.hashCode(this.id_pedido);
        hash = 53 * hash + Objects.hashCode(this.dt_recebimento);
        hash = 53 * hash + Objects.hashCode(this.valor_recebido);
        return hash;
    }

    /**
     * Lists only the record id and the fields set by the fifteen-argument constructor; despesa,
     * status and the card-terminal, PIX and Stone fields are left out, and JSON strings are
     * printed in full.
     */
    @Override
    public String toString() {
        return "Pedido_recebimento{" + "id_pedido_recebimento=" + id_pedido_recebimento + ", id_pedido=" + id_pedido + ", dt_recebimento=" + dt_recebimento + ", valor_recebido=" + valor_recebido + ", nome_cliente=" + nome_cliente + ", observacao=" + observacao + ", id_forma_quitacao=" + id_forma_quitacao + ", id_bandeira=" + id_bandeira + ", id_administradora=" + id_administradora + ", id_cheque=" + id_cheque + ", id_empresa=" + id_empresa + ", id_administradora_tipo=" + id_administradora_tipo + ", id_contas_receber=" + id_contas_receber + ", id_cliente=" + id_cliente + ", contas_receber_json=" + contas_receber_json + ", cheque_json=" + cheque_json + '}';
    }

    /**
     * Two receipts are equal when dt_recebimento, valor_recebido and id_forma_quitacao all match,
     * whatever their ids or orders; getClass is compared, so a subclass instance never equals a
     * Pedido_recebimento.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pedido_recebimento other = (Pedido_recebimento) obj;
        if (!Objects.equals(this.dt_recebimento, other.dt_recebimento)) {
            return false;
        }
        // BigDecimal.equals also compares scale, so amounts of 10.0 and 10.00 make two receipts
        // unequal.
        if (!Objects.equals(this.valor_recebido, other.valor_recebido)) {
            return false;
        }
        if (!Objects.equals(this.id_forma_quitacao, other.id_forma_quitacao)) {
            return false;
        }
        return true;
    }

    /**
     * Returns BigDecimal.ZERO when no rate was set, so callers can do arithmetic without a null
     * check; the field itself stays null.
     */
    public BigDecimal getTaxa_desagio() {

        if( taxa_desagio == null ){
            return BigDecimal.ZERO;
        }

        return taxa_desagio;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    /**
     * Setting the id changes hashCode but not the result of equals.
     */
    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Date getDt_recebimento() {
        return dt_recebimento;
    }

    /**
     * The Date reference is stored as given, so later changes to the caller's Date object also
     * change this receipt's date, its hash and equals.
     */
    public void setDt_recebimento(Date dt_recebimento) {
        this.dt_recebimento = dt_recebimento;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public void setNome_cliente(String nome_cliente) {
        this.nome_cliente = nome_cliente;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_bandeira() {
        return id_bandeira;
    }

    public void setId_bandeira(Integer id_bandeira) {
        this.id_bandeira = id_bandeira;
    }

    public Integer getId_administradora() {
        return id_administradora;
    }

    public void setId_administradora(Integer id_administradora) {
        this.id_administradora = id_administradora;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
    }

    public Integer getId_contas_receber() {
        return id_contas_receber;
    }

    public void setId_contas_receber(Integer id_contas_receber) {
        this.id_contas_receber = id_contas_receber;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getContas_receber_json() {
        return contas_receber_json;
    }

    public void setContas_receber_json(String contas_receber_json) {
        this.contas_receber_json = contas_receber_json;
    }

    public String getCheque_json() {
        return cheque_json;
    }

    public void setCheque_json(String cheque_json) {
        this.cheque_json = cheque_json;
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public String getAdiantamento_json() {
        return adiantamento_json;
    }

    public void setAdiantamento_json(String adiantamento_json) {
        this.adiantamento_json = adiantamento_json;
    }

    public String getDespesa() {
        return despesa;
    }

    public void setDespesa(String despesa) {
        this.despesa = despesa;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComprovante_tef_completo() {
        return comprovante_tef_completo;
    }

    public String getComprovante_tef_loja() {
        return comprovante_tef_loja;
    }

    public String getComprovante_tef_reduzido() {
        return comprovante_tef_reduzido;
    }

    public String getAdiquirente_tef() {
        return adiquirente_tef;
    }

    public String getBandeira_tef() {
        return bandeira_tef;
    }

    public String getNsu_tef() {
        return nsu_tef;
    }

    public String getNumero_autorizacao_tef() {
        return numero_autorizacao_tef;
    }

    public String getNumero_controle_tef() {
        return numero_controle_tef;
    }

    public String getNumero_cartao_tef() {
        return numero_cartao_tef;
    }

    public String getNsu_tef_tef() {
        return nsu_tef_tef;
    }

    public void setComprovante_tef_completo(String comprovante_tef_completo) {
        this.comprovante_tef_completo = comprovante_tef_completo;
    }

    public void setComprovante_tef_loja(String comprovante_tef_loja) {
        this.comprovante_tef_loja = comprovante_tef_loja;
    }

    public void setComprovante_tef_reduzido(String comprovante_tef_reduzido) {
        this.comprovante_tef_reduzido = comprovante_tef_reduzido;
    }

    public void setAdiquirente_tef(String adiquirente_tef) {
        this.adiquirente_tef = adiquirente_tef;
    }

    public void setBandeira_tef(String bandeira_tef) {
        this.bandeira_tef = bandeira_tef;
    }

    public void setNsu_tef(String nsu_tef) {
        this.nsu_tef = nsu_tef;
    }

    public void setNumero_autorizacao_tef(String numero_autorizacao_tef) {
        this.numero_autorizacao_tef = numero_autorizacao_tef;
    }

    public void setNumero_controle_tef(String numero_controle_tef) {
        this.numero_controle_tef = numero_controle_tef;
    }

    public void setNumero_cartao_tef(String numero_cartao_tef) {
        this.numero_cartao_tef = numero_cartao_tef;
    }

    public void setNsu_tef_tef(String nsu_tef_tef) {
        this.nsu_tef_tef = nsu_tef_tef;
    }

    public Integer getId_bandeira_cartao() {
        return id_bandeira_cartao;
    }

    public void setId_bandeira_cartao(Integer id_bandeira_cartao) {
        this.id_bandeira_cartao = id_bandeira_cartao;
    }

    public Integer getId_administradora_bandeira() {
        return id_administradora_bandeira;
    }

    public void setId_administradora_bandeira(Integer id_administradora_bandeira) {
        this.id_administradora_bandeira = id_administradora_bandeira;
    }

    public Date getData_autorizacao() {
        return data_autorizacao;
    }

    public void setData_autorizacao(Date data_autorizacao) {
        this.data_autorizacao = data_autorizacao;
    }

    /**
     * Accepts null, which getTaxa_desagio then reports as zero.
     */
    public void setTaxa_desagio(BigDecimal taxa_desagio) {
        this.taxa_desagio = taxa_desagio;
    }

    public String getOrder_id_pix() {
        return order_id_pix;
    }

    public void setOrder_id_pix(String order_id_pix) {
        this.order_id_pix = order_id_pix;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getCode_order_connect_stone() {
        return code_order_connect_stone;
    }

    public String getInfo_connect_temp() {
        return info_connect_temp;
    }

    public String getStatus_order_connect_stone() {
        return status_order_connect_stone;
    }

    public void setCode_order_connect_stone(String code_order_connect_stone) {
        this.code_order_connect_stone = code_order_connect_stone;
    }

    public void setInfo_connect_temp(String info_connect_temp) {
        this.info_connect_temp = info_connect_temp;
    }

    public void setStatus_order_connect_stone(String status_order_connect_stone) {
        this.status_order_connect_stone = status_order_connect_stone;
    }

    public Integer getId_order_connect_stone() {
        return id_order_connect_stone;
    }

    public void setId_order_connect_stone(Integer id_order_connect_stone) {
        this.id_order_connect_stone = id_order_connect_stone;
    }
}
