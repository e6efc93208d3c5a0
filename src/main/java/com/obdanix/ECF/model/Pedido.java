/*
 * Holds one order as a mutable bean: identifiers, status, amounts, delivery address, payment
 * details and marketplace fields, along with in-memory links to its items, receipts, customer,
 * table and charges. Many amount and flag getters turn a null field into zero, false or 1, and
 * several of them write that default back, so a read can change what toString and hashCode see
 * later. copiarPedido and getClone copy an order in two different ways: the first goes through
 * those getters and so normalises values, while the second is a shallow field copy. The charge
 * helpers filter and sum the encargos list, and the address helpers build multi-line and
 * single-line text from the delivery fields.
 */
package com.obdanix.ECF.model;

import com.obdanix.ECF.anotacoes.NoGenerateSQL;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Implementing Cloneable is what lets the super.clone call in getClone succeed instead of throwing
 * CloneNotSupportedException.
 */
public class Pedido implements Cloneable {

    /**
     * The only field equals compares. add copies it into each item, so it has to be set before
     * items are added, or those items keep a null order id.
     */
    private Integer id_pedido;
    private Integer id_empresa;
    private Integer id_local;
    private Integer id_mesa;
    private Integer numero_pedido;
    /**
     * Status text copied by copiarPedido and printed by toString. Nothing in this class keeps it
     * in step with situacaoCustom.
     */
    private String situcao;
    private Boolean reservada;
    private String nome;
    private String observacao;
    /**
     * May hold null or 0 as stored. getNumero_pessoas replaces both with 1 and writes that back,
     * so after one read the field is never null or zero.
     */
    private Integer numero_pessoas;
    private Integer id_shows;
    private Date dt_abertura;
    private Date dt_fechamento;
    private Integer id_usuario;
    /**
     * Read through getTotal_pedido, which truncates it in place to two decimals.
     * getTotal_pedidoSave returns it exactly as stored.
     */
    private BigDecimal total_pedido;
    private BigDecimal desconto;
    private BigDecimal desconto_ifood;
    private Integer id_cliente;
    private String numero_comanda;
    private BigDecimal valor_recebido;
    private BigDecimal valor_troco;
    /**
     * Like couvert, taxa_entrega and desconto below, this is replaced by zero and stored the first
     * time its getter runs while it is null.
     */
    private BigDecimal taxa_servico;
    private BigDecimal couvert;
    private BigDecimal taxa_entrega;
    private String cep_entrega;
    private String logradouro_entrega;
    private String numero_entrega;
    private String bairro_entrega;
    private String cidade_entrega;
    /**
     * May arrive as null or as the literal text "null". getComplemento_entrega turns both into an
     * empty string, but getEnderecoEntrega reads this field directly.
     */
    private String complemento_entrega;
    private String latitude_entrega;
    private String longitude_entrega;
    private String distancia;
    /**
     * getRetirada stores false here when it is null. getBalcao, for the field below, returns its
     * value unchanged.
     */
    private Boolean retirada;
    private Boolean balcao;
    private String uf_entrega;
    private String numero_telefone;
    private Integer distancia_entrega_metros;
    private String ponto_referencia;
    private String forma_pagamento;
    /**
     * getLevar_troco reports false for null but leaves the field null.
     */
    private Boolean levar_troco;
    private BigDecimal troco_para;
    private String tipo_pedido;
    private Integer id_colaborador_entregador;
    /**
     * getAcrescimo returns zero for null without storing it, so toString and hashCode still see
     * null.
     */
    private BigDecimal acrescimo;
    private Boolean entrega_programada;
    private Integer id_cupom_fiscal;
    private Date hora_entrega;
    private Date data_faturamento;
    private BigDecimal total_real;
    private Integer id_relatorio_gerencial;
    private Date dt_alteracao;
    private String senha;
    /**
     * Written by setSistema and printed by toString. getSistema does not read it.
     */
    private Boolean sistema;
    private Integer id_administradora_tipo;
    private Integer id_administradora;
    private Integer id_bandeira;
    private Integer num_pedido;
    private Integer usuario_responsavel;
    private Date dt_fim_producao;
    private Date dt_retorno_entrega;
    private Date dt_saiu_entrega;
    private BigDecimal desconto_promocional;
    private String informacoes_fisco;
    private Integer terminal;
    private String tipo_logradouro_entrega;

    private String nome_entregador;
    private String url_maps_delivery;
    private String cpfcnpj;
    private BigDecimal desconto_cliente;
    private Integer id_couvert;
    private BigDecimal valor_couvert_pessoa;
    private String motivo_cancelamento_integrado;
    /**
     * isMarketPlace compares it case-insensitively against three fixed names.
     */
    private String origem;
    /**
     * getSincronizado stores false here on its first read if it is null.
     */
    private Boolean sincronizado;
    private Date dt_abertura_banco;
    private Date dt_localizacao;
    private String numero_docto_emitido;
    private String origem_abertura;
    private Date dt_agendamento;
    private Boolean confirmou_agendamento;
    private Boolean pedido_impresso;
    private String desconto_app_origem;
    private String id_order_garcom;
    private Date dt_integracao_garcom_pop;
    private String jsonifood;
    private String orderid;
    private String deliveredby;
    private String ordertype;
    private String ordertiming;
    private String displayid;
    private String merchantid;
    private Boolean namesa;
    private String numeromesa;
    private String statusifood;
    private Integer nfce;
    /**
     * Read as false when null by getTaxa_servico_removida, and the field below is read the same
     * way by getCouvert_removido. Neither getter stores anything.
     */
    private Boolean taxa_servico_removida;
    private Boolean couvert_removido;
    private String codigo_retirada;
    private Date dt_estimativa_entrega;
    private String id_mch;
    private Integer numero_mesa;
    /**
     * Read as false when null, and so is pago_online below. valor_pago_online is returned as
     * stored, which may be null.
     */
    private Boolean pago_antes;
    private Boolean pago_online;
    private BigDecimal valor_pago_online;

    /**
     * Copied by copiarPedido and included in hashCode, but left out of equals and toString.
     */
    @NoGenerateSQL
    private String nomeCliente;

    /**
     * Charges and discounts of a marketplace order, each with who pays it. Set when the order is
     * converted from the platform; not stored.
     */
    @NoGenerateSQL
    private List<Encargo> encargos;

    /**
     * Status held as a property for the expedition rows that bind to it. Transient so the JSON
     * copies of the order leave it out.
     */
    @NoGenerateSQL
    private transient StringProperty situacaoCustom = new SimpleStringProperty();

    /**
     * Starts null. add appends to it directly, so a list has to be given through setPedidoItemList
     * before the first add.
     */
    @NoGenerateSQL
    private List<Pedido_item> pedidoItemList;

    /**
     * Shared by reference: copiarPedido and getClone both point the copy at the same customer
     * object, and the same holds for mesa.
     */
    @NoGenerateSQL
    private Cliente cliente;

    @NoGenerateSQL
    private Mesa mesa;

    /**
     * Starts as an empty list, unlike pedidoItemList and encargos. getRecebimentosList therefore
     * returns null only if setRecebimentosList was given null.
     */
    @NoGenerateSQL
    private List<Pedido_recebimento> recebimentosList = new ArrayList<>();

    /**
     * Stamps the item with this order's current id before appending it. If id_pedido is still
     * null, the item gets null, and a later id change does not reach items already added.
     */
    public void add(Pedido_item pi) {
        pi.setId_pedido(id_pedido);
        pedidoItemList.add(pi);
    }

    public Cliente getCliente() {
        return cliente;
    }

    /**
     * Always returns true whatever setSistema stored. Because copiarPedido copies through this
     * getter, every copy ends up with sistema set to true.
     */
    public Boolean getSistema() {
        return true;
    }

    /**
     * Stores a zero built from BigInteger.ZERO on the first read of a null field. Its scale is 0,
     * so it compares equal to BigDecimal.ZERO.
     */
    public BigDecimal getTaxa_servico() {

        if (taxa_servico == null) {
            taxa_servico = new BigDecimal(BigInteger.ZERO);
        }

        return taxa_servico;
    }

    /**
     * Returns the field exactly as stored, with none of the defaulting or truncation of
     * getTotal_pedido. If no total was set, the result is null.
     */
    public BigDecimal getTotal_pedidoSave() {
        try {
            return total_pedido;
        } catch (NullPointerException e) {
            return new BigDecimal(BigInteger.ZERO);
        }

    }

    public Mesa getMesa() {
        return mesa;
    }

    /**
     * Returns BigDecimal.ZERO for a null field without storing it, so repeated reads leave the
     * field untouched.
     */
    public BigDecimal getAcrescimo() {
        if (acrescimo == null) {
            return BigDecimal.ZERO;
        } else {
            return acrescimo;
        }

    }

    /**
     * Maps null to false without writing it back. copiarPedido relies on this, so a copy always
     * gets a non-null flag.
     */
    public Boolean getLevar_troco() {
        if (levar_troco == null) {
            return false;
        } else {
            return levar_troco;
        }
    }

    /**
     * Reads the fields directly, so an amount shows null unless one of the storing getters has
     * already put zero there. It also embeds the toString text of the item list, customer, table
     * and receipt list, which makes the output long for large orders.
     */
    @Override
    public String toString() {
        return "Pedido{" + "id_pedido=" + id_pedido + ", id_cliente=" + id_cliente + ", id_empresa=" + id_empresa + ", id_local=" + id_local + ", id_mesa=" + id_mesa + ", numero_pedido=" + numero_pedido + ", situcao=" + situcao + ", reservada=" + reservada + ", nome=" + nome + ", observacao=" + observacao + ", numero_pessoas=" + numero_pessoas + ", id_shows=" + id_shows + ", dt_abertura=" + dt_abertura + ", data_faturamento=" + data_faturamento + ", dt_fechamento=" + dt_fechamento + ", total_pedido=" + total_pedido + ", valor_recebido=" + valor_recebido + ", taxa_servico=" + taxa_servico + ", couvert=" + couvert + ", taxa_entrega=" + taxa_entrega + ", desconto=" + desconto + ", acrescimo=" + acrescimo + ", id_usuario=" + id_usuario + ", numero_comanda=" + numero_comanda + ", pedidoItemList=" + pedidoItemList + ", cliente=" + cliente + ", mesa=" + mesa + ", valor_troco=" + valor_troco + ", cep_entrega=" + cep_entrega + ", logradouro_entrega=" + logradouro_entrega + ", id_relatorio_gerencial=" + id_relatorio_gerencial + ", numero_entrega=" + numero_entrega + ", bairro_entrega=" + bairro_entrega + ", cidade_entrega=" + cidade_entrega + ", complemento_entrega=" + complemento_entrega + ", latitude_entrega=" + latitude_entrega + ", longitude_entrega=" + longitude_entrega + ", uf_entrega=" + uf_entrega + ", distancia=" + distancia + ", numero_telefone=" + numero_telefone + ", retirada=" + retirada + ", balcao=" + balcao + ", distancia_entrega_metros=" + distancia_entrega_metros + ", ponto_referencia=" + ponto_referencia + ", forma_pagamento=" + forma_pagamento + ", levar_troco=" + levar_troco + ", troco_para=" + troco_para + ", tipo_pedido=" + tipo_pedido + ", id_colaborador_entregador=" + id_colaborador_entregador + ", entrega_programada=" + entrega_programada + ", hora_entrega=" + hora_entrega + ", id_cupom_fiscal=" + id_cupom_fiscal + ", total_real=" + total_real + ", dt_alteracao=" + dt_alteracao + ", senha=" + senha + ", id_administradora_tipo=" + id_administradora_tipo + ", id_administradora=" + id_administradora + ", id_bandeira=" + id_bandeira + ", recebimentosList=" + recebimentosList + ", sistema=" + sistema + '}';
    }

    /**
     * Returns the stored text unless it is null or exactly "null", and both of those give an empty
     * string. Example: a complement of "null" read from an import is shown as "", while "apto 3"
     * is returned unchanged. The field itself is never changed here.
     */
    public String getComplemento_entrega() {
        if (complemento_entrega != null) {
            if (!complemento_entrega.equals("null")) {
                return complemento_entrega;
            }
        }
        return "";
    }

    /**
     * Normalises the field on every read: null becomes BigDecimal.ZERO, and any other value is
     * truncated to two decimals and stored back.
     */
    public BigDecimal getTotal_pedido() {
        if (total_pedido == null) {
            total_pedido = BigDecimal.ZERO;
        } else {
            // RoundingMode.DOWN drops extra digits without rounding up. For example 10.999 becomes
            // 10.99, -3.456 becomes -3.45, and 5 becomes 5.00.
            total_pedido = total_pedido.setScale(2, RoundingMode.DOWN);
        }
        return total_pedido;
    }

    /**
     * Null becomes zero and is stored back, so from then on toString and hashCode see 0 instead of
     * null.
     */
    public BigDecimal getCouvert() {
        if (couvert == null) {
            couvert = BigDecimal.ZERO;
        }
        return couvert;
    }

    /**
     * Same storing default as couvert: the first read of a null delivery fee saves zero into the
     * field.
     */
    public BigDecimal getTaxa_entrega() {
        if (taxa_entrega == null) {
            taxa_entrega = BigDecimal.ZERO;
        }
        return taxa_entrega;
    }

    /**
     * Stores zero for a null discount. copiarPedido reads through here, so the source order is
     * changed too.
     */
    public BigDecimal getDesconto() {
        if (desconto == null) {
            desconto = BigDecimal.ZERO;
        }
        return desconto;
    }

    /**
     * Two orders are equal exactly when their id_pedido values are equal, whatever their other
     * fields hold. Two new orders whose ids are both null therefore compare equal, because
     * Objects.equals(null, null) is true.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses the exact runtime class, so an instance of a subclass never equals a plain Pedido
        // even with the same id.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pedido other = (Pedido) obj;
        if (!Objects.equals(this.id_pedido, other.id_pedido)) {
            return false;
        }

        return true;
    }

    /**
     * Null becomes zero and is stored back, the same storing pattern as the other amount getters.
     */
    public BigDecimal getValor_recebido() {
        if (valor_recebido == null) {
            valor_recebido = BigDecimal.ZERO;
        }
        return valor_recebido;
    }

    /**
     * Stores zero for null. It is read by copiarPedido and is part of hashCode.
     */
    public BigDecimal getDesconto_promocional() {
        if (desconto_promocional == null) {
            desconto_promocional = BigDecimal.ZERO;
        }
        return desconto_promocional;
    }

    /**
     * Stores false into a null field, so after one read the field is never null.
     */
    public Boolean getRetirada() {
        if (retirada == null) {
            retirada = false;
        }
        return retirada;
    }

    /**
     * Stores zero for null, which keeps later arithmetic on the change amount free of null checks.
     */
    public BigDecimal getTroco_para() {
        if (troco_para == null) {
            troco_para = BigDecimal.ZERO;
        }
        return troco_para;
    }

    /**
     * Stores zero for null. copiarPedido reads it along with couvert and id_couvert.
     */
    public BigDecimal getValor_couvert_pessoa() {
        if (valor_couvert_pessoa == null) {
            valor_couvert_pessoa = BigDecimal.ZERO;
        }
        return valor_couvert_pessoa;
    }

    /**
     * Returns zero for null without storing it, unlike the getters above.
     */
    public BigDecimal getDesconto_cliente() {
        if (desconto_cliente == null) {
            return BigDecimal.ZERO;
        }
        return desconto_cliente;
    }

    /**
     * Returns zero for null without storing it. There is no matching field comparison anywhere
     * else in this class.
     */
    public BigDecimal getDesconto_ifood() {
        if (desconto_ifood == null) {
            return BigDecimal.ZERO;
        }
        return desconto_ifood;
    }

    /**
     * Leaves every field null except recebimentosList and situacaoCustom, which have initialisers.
     */
    public Pedido() {
    }

    /**
     * Sets only the id, which is enough for equals to match this order against any other Pedido
     * with the same id.
     */
    public Pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    /**
     * Overwrites this order's fields with values taken through the source's getters, then returns
     * this so the call can be chained. id_pedido, the item, receipt and charge lists, origem,
     * sincronizado, desconto_ifood, desconto_cliente and the marketplace fields are not copied, so
     * this order keeps its own values for them.
     */
    public Pedido copiarPedido(Pedido pedido) {

        this.id_cliente = pedido.getId_cliente();
        this.num_pedido = pedido.getNum_pedido();
        this.id_empresa = pedido.getId_empresa();
        this.id_local = pedido.getId_local();
        this.id_mesa = pedido.getId_mesa();
        this.numero_pedido = pedido.getNumero_pedido();
        this.situcao = pedido.getSitucao();
        this.reservada = pedido.getReservada();
        this.nome = pedido.getNome();
        this.observacao = pedido.getObservacao();
        // getNumero_pessoas turns a source value of null or 0 into 1, both in the source and here.
        this.numero_pessoas = pedido.getNumero_pessoas();
        this.id_shows = pedido.getId_shows();
        this.dt_abertura = pedido.getDt_abertura();
        this.data_faturamento = pedido.getData_faturamento();
        this.dt_fechamento = pedido.getDt_fechamento();
        // Because this goes through getTotal_pedido, both orders end up holding the truncated
        // total. For example, a source total of 12.349 becomes 12.34 in the source and in this
        // copy.
        this.total_pedido = pedido.getTotal_pedido();
        this.valor_recebido = pedido.getValor_recebido();
        this.taxa_servico = pedido.getTaxa_servico();
        this.couvert = pedido.getCouvert();
        this.valor_couvert_pessoa = pedido.getValor_couvert_pessoa();
        this.id_couvert = pedido.getId_couvert();
        this.taxa_entrega = pedido.getTaxa_entrega();
        this.desconto = pedido.getDesconto();
        this.acrescimo = pedido.getAcrescimo();
        this.id_usuario = pedido.getId_usuario();
        this.terminal = pedido.getTerminal();
        this.numero_comanda = pedido.getNumero_comanda();
        this.cliente = pedido.getCliente();
        this.mesa = pedido.getMesa();
        this.valor_troco = pedido.getValor_troco();
        this.cep_entrega = pedido.getCep_entrega();
        this.logradouro_entrega = pedido.getLogradouro_entrega();
        this.tipo_logradouro_entrega = pedido.getTipo_logradouro_entrega();
        this.id_relatorio_gerencial = pedido.getId_relatorio_gerencial();
        this.numero_entrega = pedido.getNumero_entrega();
        this.bairro_entrega = pedido.getBairro_entrega();
        this.cidade_entrega = pedido.getCidade_entrega();
        // The getter turns null or "null" into "", so the copy never holds either of them.
        this.complemento_entrega = pedido.getComplemento_entrega();
        this.latitude_entrega = pedido.getLatitude_entrega();
        this.longitude_entrega = pedido.getLongitude_entrega();
        this.uf_entrega = pedido.getUf_entrega();
        this.distancia = pedido.getDistancia();
        this.numero_telefone = pedido.getNumero_telefone();
        this.retirada = pedido.getRetirada();
        this.balcao = pedido.getBalcao();
        this.distancia_entrega_metros = pedido.getDistancia_entrega_metros();
        this.ponto_referencia = pedido.getPonto_referencia();
        this.forma_pagamento = pedido.getForma_pagamento();
        this.levar_troco = pedido.getLevar_troco();
        this.troco_para = pedido.getTroco_para();
        this.tipo_pedido = pedido.getTipo_pedido();
        this.id_colaborador_entregador = pedido.getId_colaborador_entregador();
        this.entrega_programada = pedido.getEntrega_programada();
        this.hora_entrega = pedido.getHora_entrega();
        this.id_cupom_fiscal = pedido.getId_cupom_fiscal();
        this.total_real = pedido.getTotal_real();
        this.dt_alteracao = pedido.getDt_alteracao();
        this.senha = pedido.getSenha();
        this.id_administradora_tipo = pedido.getId_administradora_tipo();
        this.id_administradora = pedido.getId_administradora();
        this.id_bandeira = pedido.getId_bandeira();
        this.usuario_responsavel = pedido.getUsuario_responsavel();
        this.dt_fim_producao = pedido.getDt_fim_producao();
        this.dt_saiu_entrega = pedido.getDt_saiu_entrega();
        this.dt_retorno_entrega = pedido.getDt_retorno_entrega();
        this.informacoes_fisco = pedido.getInformacoes_fisco();
        this.nome_entregador = pedido.getNome_entregador();
        this.url_maps_delivery = pedido.getUrl_maps_delivery();
        this.cpfcnpj = pedido.getCpfcnpj();
        this.nomeCliente = pedido.getNomeCliente();
        // Always true, because getSistema ignores the source's stored flag.
        this.sistema = pedido.getSistema();
        this.desconto_promocional = pedido.getDesconto_promocional();
        return this;
    }

    /**
     * Turns null or 0 into 1 and stores it. Negative values pass through unchanged, so -2 is
     * returned as -2.
     */
    public Integer getNumero_pessoas() {
        if (numero_pessoas == null) {
            numero_pessoas = 1;
        } else if (numero_pessoas == 0) {
            numero_pessoas = 1;
        }
        return numero_pessoas;
    }

    /**
     * Null becomes false and is stored back. setSincronizado is the only other way the field
     * changes.
     */
    public Boolean getSincronizado() {
        if (sincronizado == null) {
            sincronizado = false;
        }
        return sincronizado;
    }

    /**
     * Starts at 5 and folds in each listed field with a multiplier of 67, letting int overflow
     * wrap. The result depends on all of these fields, including the item and receipt lists, so it
     * changes whenever any of them changes.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + Objects.hashCode(this.id_pedido);
        hash = 67 * hash + Objects.hashCode(this.id_cliente);
        hash = 67 * hash + Objects.hashCode(this.num_pedido);
        hash = 67 * hash + Objects.hashCode(this.id_empresa);
        hash = 67 * hash + Objects.hashCode(this.id_local);
        hash = 67 * hash + Objects.hashCode(this.id_mesa);
        hash = 67 * hash + Objects.hashCode(this.numero_pedido);
        hash = 67 * hash + Objects.hashCode(this.situcao);
        hash = 67 * hash + Objects.hashCode(this.reservada);
        hash = 67 * hash + Objects.hashCode(this.nome);
        hash = 67 * hash + Objects.hashCode(this.observacao);
        hash = 67 * hash + Objects.hashCode(this.numero_pessoas);
        hash = 67 * hash + Objects.hashCode(this.id_shows);
        hash = 67 * hash + Objects.hashCode(this.dt_abertura);
        hash = 67 * hash + Objects.hashCode(this.data_faturamento);
        hash = 67 * hash + Objects.hashCode(this.dt_fechamento);
        hash = 67 * hash + Objects.hashCode(this.total_pedido);
        hash = 67 * hash + Objects.hashCode(this.valor_recebido);
        hash = 67 * hash + Objects.hashCode(this.taxa_servico);
        hash = 67 * hash + Objects.hashCode(this.couvert);
        hash = 67 * hash + Objects.hashCode(this.valor_couvert_pessoa);
        hash = 67 * hash + Objects.hashCode(this.id_couvert);
        hash = 67 * hash + Objects.hashCode(this.taxa_entrega);
        hash = 67 * hash + Objects.hashCode(this.desconto);
        hash = 67 * hash + Objects.hashCode(this.acrescimo);
        hash = 67 * hash + Objects.hashCode(this.id_usuario);
        hash = 67 * hash + Objects.hashCode(this.terminal);
        hash = 67 * hash + Objects.hashCode(this.numero_comanda);
        hash = 67 * hash + Objects.hashCode(this.pedidoItemList);
        hash = 67 * hash + Objects.hashCode(this.cliente);
        hash = 67 * hash + Objects.hashCode(this.mesa);
        hash = 67 * hash + Objects.hashCode(this.valor_troco);
        hash = 67 * hash + Objects.hashCode(this.cep_entrega);
        hash = 67 * hash + Objects.hashCode(this.logradouro_entrega);
        hash = 67 * hash + Objects.hashCode(this.tipo_logradouro_entrega);
        hash = 67 * hash + Objects.hashCode(this.id_relatorio_gerencial);
        hash = 67 * hash + Objects.hashCode(this.numero_entrega);
        hash = 67 * hash + Objects.hashCode(this.bairro_entrega);
        hash = 67 * hash + Objects.hashCode(this.cidade_entrega);
        hash = 67 * hash + Objects.hashCode(this.complemento_entrega);
        hash = 67 * hash + Objects.hashCode(this.latitude_entrega);
        hash = 67 * hash + Objects.hashCode(this.longitude_entrega);
        hash = 67 * hash + Objects.hashCode(this.uf_entrega);
        hash = 67 * hash + Objects.hashCode(this.distancia);
        hash = 67 * hash + Objects.hashCode(this.numero_telefone);
        hash = 67 * hash + Objects.hashCode(this.retirada);
        hash = 67 * hash + Objects.hashCode(this.balcao);
        hash = 67 * hash + Objects.hashCode(this.distancia_entrega_metros);
        hash = 67 * hash + Objects.hashCode(this.ponto_referencia);
        hash = 67 * hash + Objects.hashCode(this.forma_pagamento);
        hash = 67 * hash + Objects.hashCode(this.levar_troco);
        hash = 67 * hash + Objects.hashCode(this.troco_para);
        hash = 67 * hash + Objects.hashCode(this.tipo_pedido);
        hash = 67 * hash + Objects.hashCode(this.id_colaborador_entregador);
        hash = 67 * hash + Objects.hashCode(this.entrega_programada);
        hash = 67 * hash + Objects.hashCode(this.hora_entrega);
        hash = 67 * hash + Objects.hashCode(this.id_cupom_fiscal);
        hash = 67 * hash + Objects.hashCode(this.total_real);
        hash = 67 * hash + Objects.hashCode(this.dt_alteracao);
        hash = 67 * hash + Objects.hashCode(this.senha);
        hash = 67 * hash + Objects.hashCode(this.id_administradora_tipo);
        hash = 67 * hash + Objects.hashCode(this.id_administradora);
        hash = 67 * hash + Objects.hashCode(this.id_bandeira);
        hash = 67 * hash + Objects.hashCode(this.usuario_responsavel);
        hash = 67 * hash + Objects.hashCode(this.dt_fim_producao);
        hash = 67 * hash + Objects.hashCode(this.dt_saiu_entrega);
        hash = 67 * hash + Objects.hashCode(this.dt_retorno_entrega);
        hash = 67 * hash + Objects.hashCode(this.informacoes_fisco);
        hash = 67 * hash + Objects.hashCode(this.nome_entregador);
        hash = 67 * hash + Objects.hashCode(this.url_maps_delivery);
        hash = 67 * hash + Objects.hashCode(this.cpfcnpj);
        hash = 67 * hash + Objects.hashCode(this.nomeCliente);
        hash = 67 * hash + Objects.hashCode(this.motivo_cancelamento_integrado);
        hash = 67 * hash + Objects.hashCode(this.recebimentosList);
        hash = 67 * hash + Objects.hashCode(this.sistema);
        hash = 67 * hash + Objects.hashCode(this.desconto_promocional);
        hash = 67 * hash + Objects.hashCode(this.desconto_cliente);
        hash = 67 * hash + Objects.hashCode(this.origem);
        hash = 67 * hash + Objects.hashCode(this.sincronizado);
        return hash;
    }

    /**
     * Returns the raw value, which may be null. isMarketPlace treats null as not a marketplace
     * order.
     */
    public String getOrigem() {
        return origem;
    }

    /**
     * Builds a multi-line address: an optional type prefix, then "street, Nº number - district",
     * the city on its own line, and then the complement and the reference point each on a new line
     * when they are not null.
     */
    public String getEnderecoEntrega() {

        StringBuilder sb = new StringBuilder();
        if (tipo_logradouro_entrega != null) {
            sb.append(tipo_logradouro_entrega).append(" ");
        }
        // These four parts are appended without null checks, so StringBuilder writes any missing
        // one as the text null. Example: "Rua", "A", "10", "Centro", "X" gives "Rua A, Nº 10 -
        // Centro\nX\n".
        sb.append(logradouro_entrega).append(", Nº ").append(numero_entrega).append(" - ").append(bairro_entrega).append("\n").append(cidade_entrega).append("\n");
        // Tests the raw field, not getComplemento_entrega, so a stored "null" text is printed as
        // it stands.
        if (complemento_entrega != null) {
            sb.append(complemento_entrega).append("\n");
        }

        if (ponto_referencia != null) {
            sb.append(ponto_referencia).append("\n");
        }

        return sb.toString();
    }

    /**
     * Null means false. The field is left unchanged.
     */
    public Boolean getTaxa_servico_removida() {
        return taxa_servico_removida == null ? false : taxa_servico_removida;
    }

    /**
     * Null means false, matching getTaxa_servico_removida.
     */
    public Boolean getCouvert_removido() {
        return couvert_removido == null ? false : couvert_removido;
    }

    /**
     * Returns a shallow field-by-field copy from Object.clone. The copy shares pedidoItemList,
     * recebimentosList, encargos, cliente, mesa and the situacaoCustom property with the original,
     * so changing any of them affects both orders.
     */
    public Pedido getClone() {
        try {
            // Since the class implements Cloneable, this call succeeds, and the fallback that
            // returns this is not reached.
            return (Pedido) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(" Cloning not allowed. ");
            return this;
        }
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_local() {
        return id_local;
    }

    public void setId_local(Integer id_local) {
        this.id_local = id_local;
    }

    public Integer getId_mesa() {
        return id_mesa;
    }

    public void setId_mesa(Integer id_mesa) {
        this.id_mesa = id_mesa;
    }

    public Integer getNumero_pedido() {
        return numero_pedido;
    }

    public void setNumero_pedido(Integer numero_pedido) {
        this.numero_pedido = numero_pedido;
    }

    public String getSitucao() {
        return situcao;
    }

    public void setSitucao(String situcao) {
        this.situcao = situcao;
    }

    public Boolean getReservada() {
        return reservada;
    }

    public void setReservada(Boolean reservada) {
        this.reservada = reservada;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    /**
     * Stores the value as given. A 0 set here is read back as 1 by getNumero_pessoas, which then
     * stores the 1.
     */
    public void setNumero_pessoas(Integer numero_pessoas) {
        this.numero_pessoas = numero_pessoas;
    }

    public Integer getId_shows() {
        return id_shows;
    }

    public void setId_shows(Integer id_shows) {
        this.id_shows = id_shows;
    }

    public Date getDt_abertura() {
        return dt_abertura;
    }

    public void setDt_abertura(Date dt_abertura) {
        this.dt_abertura = dt_abertura;
    }

    public Date getDt_fechamento() {
        return dt_fechamento;
    }

    public void setDt_fechamento(Date dt_fechamento) {
        this.dt_fechamento = dt_fechamento;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    /**
     * Stores the value as given. Truncation to two decimals happens on the next getTotal_pedido
     * call, not here.
     */
    public void setTotal_pedido(BigDecimal total_pedido) {
        this.total_pedido = total_pedido;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public void setDesconto_ifood(BigDecimal desconto_ifood) {
        this.desconto_ifood = desconto_ifood;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public String getNumero_comanda() {
        return numero_comanda;
    }

    public void setNumero_comanda(String numero_comanda) {
        this.numero_comanda = numero_comanda;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public BigDecimal getValor_troco() {
        return valor_troco;
    }

    public void setValor_troco(BigDecimal valor_troco) {
        this.valor_troco = valor_troco;
    }

    public void setTaxa_servico(BigDecimal taxa_servico) {
        this.taxa_servico = taxa_servico;
    }

    public void setCouvert(BigDecimal couvert) {
        this.couvert = couvert;
    }

    public void setTaxa_entrega(BigDecimal taxa_entrega) {
        this.taxa_entrega = taxa_entrega;
    }

    public String getCep_entrega() {
        return cep_entrega;
    }

    public void setCep_entrega(String cep_entrega) {
        this.cep_entrega = cep_entrega;
    }

    public String getLogradouro_entrega() {
        return logradouro_entrega;
    }

    public void setLogradouro_entrega(String logradouro_entrega) {
        this.logradouro_entrega = logradouro_entrega;
    }

    public String getNumero_entrega() {
        return numero_entrega;
    }

    public void setNumero_entrega(String numero_entrega) {
        this.numero_entrega = numero_entrega;
    }

    public String getBairro_entrega() {
        return bairro_entrega;
    }

    public void setBairro_entrega(String bairro_entrega) {
        this.bairro_entrega = bairro_entrega;
    }

    public String getCidade_entrega() {
        return cidade_entrega;
    }

    public void setCidade_entrega(String cidade_entrega) {
        this.cidade_entrega = cidade_entrega;
    }

    /**
     * Accepts any text, including "null". Only getComplemento_entrega and
     * getEnderecoEntregaSingleLine hide that value.
     */
    public void setComplemento_entrega(String complemento_entrega) {
        this.complemento_entrega = complemento_entrega;
    }

    public String getLatitude_entrega() {
        return latitude_entrega;
    }

    public void setLatitude_entrega(String latitude_entrega) {
        this.latitude_entrega = latitude_entrega;
    }

    public String getLongitude_entrega() {
        return longitude_entrega;
    }

    public void setLongitude_entrega(String longitude_entrega) {
        this.longitude_entrega = longitude_entrega;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setRetirada(Boolean retirada) {
        this.retirada = retirada;
    }

    public void setBalcao(Boolean balcao) {
        this.balcao = balcao;
    }

    /**
     * Returns the raw flag, which may be null, unlike getRetirada, which defaults to false.
     */
    public Boolean getBalcao() {
        return balcao;
    }

    public String getUf_entrega() {
        return uf_entrega;
    }

    public void setUf_entrega(String uf_entrega) {
        this.uf_entrega = uf_entrega;
    }

    public void setNumero_telefone(String numero_telefone) {
        this.numero_telefone = numero_telefone;
    }

    public String getNumero_telefone() {
        return numero_telefone;
    }

    public void setDistancia_entrega_metros(Integer distancia_entrega_metros) {
        this.distancia_entrega_metros = distancia_entrega_metros;
    }

    public Integer getDistancia_entrega_metros() {
        return distancia_entrega_metros;
    }

    public void setPonto_referencia(String ponto_referencia) {
        this.ponto_referencia = ponto_referencia;
    }

    public String getPonto_referencia() {
        return ponto_referencia;
    }

    public void setForma_pagamento(String forma_pagamento) {
        this.forma_pagamento = forma_pagamento;
    }

    public String getForma_pagamento() {
        return forma_pagamento;
    }

    public void setLevar_troco(Boolean levar_troco) {
        this.levar_troco = levar_troco;
    }

    public void setTroco_para(BigDecimal troco_para) {
        this.troco_para = troco_para;
    }

    public void setTipo_pedido(String tipo_pedido) {
        this.tipo_pedido = tipo_pedido;
    }

    public String getTipo_pedido() {
        return tipo_pedido;
    }

    public void setId_colaborador_entregador(Integer id_colaborador_entregador) {
        this.id_colaborador_entregador = id_colaborador_entregador;
    }

    public Integer getId_colaborador_entregador() {
        return id_colaborador_entregador;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public void setEntrega_programada(Boolean entrega_programada) {
        this.entrega_programada = entrega_programada;
    }

    public Boolean getEntrega_programada() {
        return entrega_programada;
    }

    public void setId_cupom_fiscal(Integer id_cupom_fiscal) {
        this.id_cupom_fiscal = id_cupom_fiscal;
    }

    public Integer getId_cupom_fiscal() {
        return id_cupom_fiscal;
    }

    public void setHora_entrega(Date hora_entrega) {
        this.hora_entrega = hora_entrega;
    }

    public Date getHora_entrega() {
        return hora_entrega;
    }

    public Date getData_faturamento() {
        return data_faturamento;
    }

    public void setData_faturamento(Date data_faturamento) {
        this.data_faturamento = data_faturamento;
    }

    public void setTotal_real(BigDecimal total_real) {
        this.total_real = total_real;
    }

    public BigDecimal getTotal_real() {
        return total_real;
    }

    public Integer getId_relatorio_gerencial() {
        return id_relatorio_gerencial;
    }

    public void setId_relatorio_gerencial(Integer id_relatorio_gerencial) {
        this.id_relatorio_gerencial = id_relatorio_gerencial;
    }

    public Date getDt_alteracao() {
        return dt_alteracao;
    }

    public void setDt_alteracao(Date dt_alteracao) {
        this.dt_alteracao = dt_alteracao;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setSistema(Boolean sistema) {
        this.sistema = sistema;
    }

    public Integer getId_administradora_tipo() {
        return id_administradora_tipo;
    }

    public void setId_administradora_tipo(Integer id_administradora_tipo) {
        this.id_administradora_tipo = id_administradora_tipo;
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

    public Integer getNum_pedido() {
        return num_pedido;
    }

    public void setNum_pedido(Integer num_pedido) {
        this.num_pedido = num_pedido;
    }

    public Integer getUsuario_responsavel() {
        return usuario_responsavel;
    }

    public void setUsuario_responsavel(Integer usuario_responsavel) {
        this.usuario_responsavel = usuario_responsavel;
    }

    public Date getDt_fim_producao() {
        return dt_fim_producao;
    }

    public void setDt_fim_producao(Date dt_fim_producao) {
        this.dt_fim_producao = dt_fim_producao;
    }

    public Date getDt_retorno_entrega() {
        return dt_retorno_entrega;
    }

    public void setDt_retorno_entrega(Date dt_retorno_entrega) {
        this.dt_retorno_entrega = dt_retorno_entrega;
    }

    public Date getDt_saiu_entrega() {
        return dt_saiu_entrega;
    }

    public void setDt_saiu_entrega(Date dt_saiu_entrega) {
        this.dt_saiu_entrega = dt_saiu_entrega;
    }

    public void setDesconto_promocional(BigDecimal desconto_promocional) {
        this.desconto_promocional = desconto_promocional;
    }

    public String getInformacoes_fisco() {
        return informacoes_fisco;
    }

    public void setInformacoes_fisco(String informacoes_fisco) {
        this.informacoes_fisco = informacoes_fisco;
    }

    public Integer getTerminal() {
        return terminal;
    }

    public void setTerminal(Integer terminal) {
        this.terminal = terminal;
    }

    public String getTipo_logradouro_entrega() {
        return tipo_logradouro_entrega;
    }

    public void setTipo_logradouro_entrega(String tipo_logradouro_entrega) {
        this.tipo_logradouro_entrega = tipo_logradouro_entrega;
    }

    public void setNome_entregador(String nome_entregador) {
        this.nome_entregador = nome_entregador;
    }

    public String getNome_entregador() {
        return nome_entregador;
    }

    public void setUrl_maps_delivery(String url_maps_delivery) {
        this.url_maps_delivery = url_maps_delivery;
    }

    public String getUrl_maps_delivery() {
        return url_maps_delivery;
    }

    public void setCpfcnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
    }

    public String getCpfcnpj() {
        return cpfcnpj;
    }

    public void setDesconto_cliente(BigDecimal desconto_cliente) {
        this.desconto_cliente = desconto_cliente;
    }

    public void setId_couvert(Integer id_couvert) {
        this.id_couvert = id_couvert;
    }

    public Integer getId_couvert() {
        return id_couvert;
    }

    public void setValor_couvert_pessoa(BigDecimal valor_couvert_pessoa) {
        this.valor_couvert_pessoa = valor_couvert_pessoa;
    }

    public String getMotivo_cancelamento_integrado() {
        return motivo_cancelamento_integrado;
    }

    public void setMotivo_cancelamento_integrado(String motivo_cancelamento_integrado) {
        this.motivo_cancelamento_integrado = motivo_cancelamento_integrado;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Date getDt_abertura_banco() {
        return dt_abertura_banco;
    }

    public void setDt_abertura_banco(Date dt_abertura_banco) {
        this.dt_abertura_banco = dt_abertura_banco;
    }

    public Date getDt_localizacao() {
        return dt_localizacao;
    }

    public void setDt_localizacao(Date dt_localizacao) {
        this.dt_localizacao = dt_localizacao;
    }

    public String getNumero_docto_emitido() {
        return numero_docto_emitido;
    }

    public void setNumero_docto_emitido(String numero_docto_emitido) {
        this.numero_docto_emitido = numero_docto_emitido;
    }

    public String getOrigem_abertura() {
        return origem_abertura;
    }

    public void setOrigem_abertura(String origem_abertura) {
        this.origem_abertura = origem_abertura;
    }

    public Date getDt_agendamento() {
        return dt_agendamento;
    }

    public void setDt_agendamento(Date dt_agendamento) {
        this.dt_agendamento = dt_agendamento;
    }

    public Boolean getConfirmou_agendamento() {
        return confirmou_agendamento;
    }

    public void setConfirmou_agendamento(Boolean confirmou_agendamento) {
        this.confirmou_agendamento = confirmou_agendamento;
    }

    public Boolean getPedido_impresso() {
        return pedido_impresso;
    }

    public void setPedido_impresso(Boolean pedido_impresso) {
        this.pedido_impresso = pedido_impresso;
    }

    public String getDesconto_app_origem() {
        return desconto_app_origem;
    }

    public void setDesconto_app_origem(String desconto_app_origem) {
        this.desconto_app_origem = desconto_app_origem;
    }

    public String getId_order_garcom() {
        return id_order_garcom;
    }

    public void setId_order_garcom(String id_order_garcom) {
        this.id_order_garcom = id_order_garcom;
    }

    public Date getDt_integracao_garcom_pop() {
        return dt_integracao_garcom_pop;
    }

    public void setDt_integracao_garcom_pop(Date dt_integracao_garcom_pop) {
        this.dt_integracao_garcom_pop = dt_integracao_garcom_pop;
    }

    public String getJsonifood() {
        return jsonifood;
    }

    public void setJsonifood(String jsonifood) {
        this.jsonifood = jsonifood;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getDeliveredby() {
        return deliveredby;
    }

    public void setDeliveredby(String deliveredby) {
        this.deliveredby = deliveredby;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getOrdertiming() {
        return ordertiming;
    }

    public void setOrdertiming(String ordertiming) {
        this.ordertiming = ordertiming;
    }

    public String getDisplayid() {
        return displayid;
    }

    public void setDisplayid(String displayid) {
        this.displayid = displayid;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public Boolean getNamesa() {
        return namesa;
    }

    public void setNamesa(Boolean namesa) {
        this.namesa = namesa;
    }

    public String getNumeromesa() {
        return numeromesa;
    }

    public void setNumeromesa(String numeromesa) {
        this.numeromesa = numeromesa;
    }

    public String getStatusifood() {
        return statusifood;
    }

    public void setStatusifood(String statusifood) {
        this.statusifood = statusifood;
    }

    public Integer getNfce() {
        return nfce;
    }

    public void setNfce(Integer nfce) {
        this.nfce = nfce;
    }

    public void setTaxa_servico_removida(Boolean taxa_servico_removida) {
        this.taxa_servico_removida = taxa_servico_removida;
    }

    public void setCouvert_removido(Boolean couvert_removido) {
        this.couvert_removido = couvert_removido;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    /**
     * Returns the list object itself, not a copy, so callers that change it change this order's
     * items. It is null until a list is set.
     */
    public List<Pedido_item> getPedidoItemList() {
        return pedidoItemList;
    }

    public void setPedidoItemList(List<Pedido_item> pedidoItemList) {
        this.pedidoItemList = pedidoItemList;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public void setMesa(Mesa mesa) {
        this.mesa = mesa;
    }

    /**
     * Returns the stored list itself, so additions made by a caller become part of this order.
     */
    public List<Pedido_recebimento> getRecebimentosList() {
        return recebimentosList;
    }

    public void setRecebimentosList(List<Pedido_recebimento> recebimentosList) {
        this.recebimentosList = recebimentosList;
    }

    public String getCodigo_retirada() {
        return codigo_retirada;
    }

    public void setCodigo_retirada(String codigo_retirada) {
        this.codigo_retirada = codigo_retirada;
    }

    public Date getDt_estimativa_entrega() {
        return dt_estimativa_entrega;
    }

    public void setDt_estimativa_entrega(Date dt_estimativa_entrega) {
        this.dt_estimativa_entrega = dt_estimativa_entrega;
    }

    public String getId_mch() {
        return id_mch;
    }

    public void setId_mch(String id_mch) {
        this.id_mch = id_mch;
    }

    public Integer getNumero_mesa() {
        return numero_mesa;
    }

    public void setNumero_mesa(Integer numero_mesa) {
        this.numero_mesa = numero_mesa;
    }

    /**
     * Null means false. The field keeps its null.
     */
    public Boolean getPago_antes() {
        return pago_antes == null ? false : pago_antes;
    }

    public void setPago_antes(Boolean pago_antes) {
        this.pago_antes = pago_antes;
    }

    /**
     * Null means false, the same as getPago_antes.
     */
    public Boolean getPago_online() {
        return pago_online == null ? false : pago_online;
    }

    public void setPago_online(Boolean pago_online) {
        this.pago_online = pago_online;
    }

    /**
     * Unlike the other amount getters, this returns null when no value was set.
     */
    public BigDecimal getValor_pago_online() {
        return valor_pago_online;
    }

    public void setValor_pago_online(BigDecimal valor_pago_online) {
        this.valor_pago_online = valor_pago_online;
    }

    /**
     * Returns the stored list or null. The helpers below treat null as having no charges.
     */
    public List<Encargo> getEncargos() {
        return encargos;
    }

    public void setEncargos(List<Encargo> encargos) {
        this.encargos = encargos;
    }

    /**
     * Returns the same property object every time, so bindings made on it stay attached for the
     * life of this order. getClone's copy shares it.
     */
    public StringProperty getSituacaoCustom() {
        return situacaoCustom;
    }

    /**
     * Sum of the charges of the given type (DELIVERY_FEE, SERVICE_FEE, TIP...); zero when there is
     * none.
     */
    public BigDecimal getValorEncargosPorTipo(String tipo) {
        // With no list there is nothing to add, so the sum is zero. An empty list also gives zero,
        // through the reduce identity.
        if (encargos == null) {
            return BigDecimal.ZERO;
        }
        // Charges with a null value are skipped. tipo is only used inside the filter, so a null
        // tipo throws only when the list has elements. Example: DELIVERY_FEE 5.00, DELIVERY_FEE
        // 2.50 and TIP 3.00, asked for DELIVERY_FEE, give 7.50.
        return encargos.stream()
                .filter(e -> tipo.equals(e.getTipo()) && e.getValor() != null)
                .map(Encargo::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * The discount charges (types DISCOUNT_*), one per sponsor.
     */
    public List<Encargo> getDescontosDetalhados() {
        // A fresh empty list is returned instead of null, so callers can loop over the result
        // without a check.
        if (encargos == null) {
            return new ArrayList<>();
        }
        // Collectors.toList builds a new list, so removing entries from the result leaves encargos
        // unchanged.
        return encargos.stream().filter(Encargo::isDesconto).collect(Collectors.toList());
    }

    /**
     * The fee charges that make up the surcharge: every charge that is not a discount, except the
     * delivery fee, which has its own line (taxa_entrega).
     */
    public List<Encargo> getTaxasDetalhados() {
        // As with getDescontosDetalhados, a missing list gives a new empty list.
        if (encargos == null) {
            return new ArrayList<>();
        }
        // Example: SERVICE_FEE, TIP, DELIVERY_FEE and a discount give SERVICE_FEE and TIP. The
        // delivery fee is compared case-sensitively, so any other spelling of DELIVERY_FEE stays
        // in the result.
        return encargos.stream()
                .filter(e -> !e.isDesconto() && !"DELIVERY_FEE".equals(e.getTipo()))
                .collect(Collectors.toList());
    }

    /**
     * True for orders received from a marketplace app (iFood, Keeta, 99 Food).
     */
    public boolean isMarketPlace() {
        // A null origem gives false, because equalsIgnoreCase(null) is false. The third name must
        // include its space, so "99FOOD" does not match.
        return "IFOOD".equalsIgnoreCase(origem) || "KEETA".equalsIgnoreCase(origem) || "99 Food".equalsIgnoreCase(origem);
    }

    /**
     * The delivery address on one line: "[type ]street, number - district, city". With
     * comComplemento the complement and the reference point follow, separated by " - ". Empty
     * parts are left out.
     */
    public String getEnderecoEntregaSingleLine(boolean comComplemento) {
        // Unlike getEnderecoEntrega, each part is checked for null before it is appended, so no
        // "null" text appears. The street is appended even when it is empty.
        StringBuilder sb = new StringBuilder();
        if (tipo_logradouro_entrega != null && !tipo_logradouro_entrega.isEmpty()) {
            sb.append(tipo_logradouro_entrega).append(" ");
        }
        if (logradouro_entrega != null) {
            sb.append(logradouro_entrega);
        }
        // Each separator is added only together with its part. For example, a missing number and
        // district give "Rua A, X" instead of leaving dangling commas or dashes.
        if (numero_entrega != null && !numero_entrega.isEmpty()) {
            sb.append(", ").append(numero_entrega);
        }
        if (bairro_entrega != null && !bairro_entrega.isEmpty()) {
            sb.append(" - ").append(bairro_entrega);
        }
        if (cidade_entrega != null && !cidade_entrega.isEmpty()) {
            sb.append(", ").append(cidade_entrega);
        }
        // Example with comComplemento true: "Rua", "A", "10", "Centro", "X" and complement "apto
        // 2" give "Rua A, 10 - Centro, X - apto 2". With false, the text stops after "X".
        if (comComplemento) {
            // Goes through the getter, so a stored null or "null" complement is skipped.
            if (!getComplemento_entrega().isEmpty()) {
                sb.append(" - ").append(getComplemento_entrega());
            }
            if (ponto_referencia != null && !ponto_referencia.isEmpty()) {
                sb.append(" - ").append(ponto_referencia);
            }
        }
        return sb.toString();
    }

    /**
     * Defaults to including the complement and the reference point.
     */
    public String getEnderecoEntregaSingleLine() {
        return getEnderecoEntregaSingleLine(true);
    }

}
