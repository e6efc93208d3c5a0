/*
 * Holds one order's values as a flat set of nullable properties for use as a table item. It is
 * built from a Pedido and then read and changed through plain getter and setter pairs. The
 * constructor takes id_pedido, id_cliente and num_pedido from the model's getters. Identity rests
 * on id_pedido alone: equals and hashCode read only that field, so two instances with the same
 * id_pedido count as the same row whatever their other values. No accessor here validates,
 * converts or copies a value; each one reads or writes its field directly.
 */
package com.obdanix.components;

import com.obdanix.ECF.model.Pedido;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

/**
 * Every property is a wrapper or reference type, so any of them can be null, and a caller that
 * unboxes a null Integer or Boolean gets a NullPointerException.
 */
public class TablePedido {

    /**
     * This is the only field that equals and hashCode read, so it acts as the row key, and
     * changing it changes which rows this instance matches.
     */
    private Integer id_pedido;
    private Integer id_cliente;
    /**
     * num_pedido is separate from numero_pedido below, and neither takes part in equals or
     * hashCode, so two rows with the same order number but different id_pedido stay distinct.
     */
    private Integer num_pedido;
    private Integer id_empresa;
    private Integer id_local;
    private Integer id_mesa;
    private Integer numero_pedido;
    private String situcao;
    /**
     * Boolean is used as a wrapper rather than a boolean, so null is a third state separate from
     * false. Code such as if (row.getReservada()) throws a NullPointerException when the value is
     * null, and the same holds for the other Boolean fields below.
     */
    private Boolean reservada;
    private String nome;
    private String observacao;
    private Integer numero_pessoas;
    private Integer id_shows;
    /**
     * java.util.Date is mutable, and the getters and setters pass the same reference through, so
     * altering a Date obtained from a getter also alters this row's value.
     */
    private Date dt_abertura;
    private Date data_faturamento;
    private Date dt_fechamento;
    /**
     * BigDecimal.equals compares scale, so 10.0 and 10.00 are not equal there, while compareTo
     * returns 0 for them. Use compareTo when comparing amounts read from these fields.
     */
    private BigDecimal total_pedido;
    private BigDecimal valor_recebido;
    private BigDecimal taxa_servico;
    private BigDecimal couvert;
    private BigDecimal taxa_entrega;
    private BigDecimal desconto;
    private BigDecimal acrescimo;
    private Integer id_usuario;
    /**
     * This field is kept as a String, unlike the Integer num_pedido and numero_pedido, so values
     * with leading zeros or letters are returned exactly as set.
     */
    private String numero_comanda;
    private BigDecimal valor_troco;
    private String cep_entrega;
    private String logradouro_entrega;
    private Integer id_relatorio_gerencial;
    private String numero_entrega;
    private String bairro_entrega;
    private String cidade_entrega;
    private String complemento_entrega;
    /**
     * Coordinates are kept as text, and nothing in this class parses or checks them, so whatever
     * format a caller sets is returned as is.
     */
    private String latitude_entrega;
    private String longitude_entrega;
    private String uf_entrega;
    /**
     * distancia is free text, while distancia_entrega_metros holds an Integer, and this class does
     * nothing to keep the two in step.
     */
    private String distancia;
    private String numero_telefone;
    private Boolean retirada;
    private Boolean balcao;
    private Integer distancia_entrega_metros;
    private String ponto_referencia;
    private String forma_pagamento;
    private Boolean levar_troco;
    /**
     * No check here ties troco_para to levar_troco, so either can be set without the other.
     */
    private BigDecimal troco_para;
    private String tipo_pedido;
    private Integer id_colaborador_entregador;
    private Boolean entrega_programada;
    private Date hora_entrega;
    private Integer id_cupom_fiscal;
    private BigDecimal total_real;
    private Date dt_alteracao;
    private String senha;
    private Integer id_administradora_tipo;
    private Integer id_administradora;
    private Integer id_bandeira;
    private Boolean selecionado;

    /**
     * Reads from the given Pedido through its getters, so a null model throws a
     * NullPointerException at the first call, before any field is assigned.
     */
    public TablePedido(Pedido model){

        this.id_pedido = model.getId_pedido();
        this.id_cliente = model.getId_cliente();
        this.num_pedido = model.getNum_pedido();
        this.id_empresa = id_empresa;
        this.id_local = id_local;
        this.id_mesa = id_mesa;
        this.numero_pedido = numero_pedido;
        this.situcao = situcao;
        this.reservada = reservada;
        this.nome = nome;
        this.observacao = observacao;
        this.numero_pessoas = numero_pessoas;
        this.id_shows = id_shows;
        this.dt_abertura = dt_abertura;
        this.data_faturamento = data_faturamento;
        this.dt_fechamento = dt_fechamento;
        this.total_pedido = total_pedido;
        this.valor_recebido = valor_recebido;
        this.taxa_servico = taxa_servico;
        this.couvert = couvert;
        this.taxa_entrega = taxa_entrega;
        this.desconto = desconto;
        this.acrescimo = acrescimo;
        this.id_usuario = id_usuario;
        this.numero_comanda = numero_comanda;
        this.valor_troco = valor_troco;
        this.cep_entrega = cep_entrega;
        this.logradouro_entrega = logradouro_entrega;
        this.id_relatorio_gerencial = id_relatorio_gerencial;
        this.numero_entrega = numero_entrega;
        this.bairro_entrega = bairro_entrega;
        this.cidade_entrega = cidade_entrega;
        this.complemento_entrega = complemento_entrega;
        this.latitude_entrega = latitude_entrega;
        this.longitude_entrega = longitude_entrega;
        this.uf_entrega = uf_entrega;
        this.distancia = distancia;
        this.numero_telefone = numero_telefone;
        this.retirada = retirada;
        this.balcao = balcao;
        this.distancia_entrega_metros = distancia_entrega_metros;
        this.ponto_referencia = ponto_referencia;
        this.forma_pagamento = forma_pagamento;
        this.levar_troco = levar_troco;
        this.troco_para = troco_para;
        this.tipo_pedido = tipo_pedido;
        this.id_colaborador_entregador = id_colaborador_entregador;
        this.entrega_programada = entrega_programada;
        this.hora_entrega = hora_entrega;
        this.id_cupom_fiscal = id_cupom_fiscal;
        this.total_real = total_real;
        this.dt_alteracao = dt_alteracao;
        this.senha = senha;
        this.id_administradora_tipo = id_administradora_tipo;
        this.id_administradora = id_administradora;
        this.id_bandeira = id_bandeira;
        this.selecionado = selecionado;
    }

    /**
     * Built from id_pedido alone to match equals, so instances that are equal there always produce
     * the same hash.
     */
    @Override
    public int hashCode() {
        // Worked example: with id_pedido 12, Objects.hashCode gives 12, so the result is 79 * 5 +
        // 12 = 407. With id_pedido null, Objects.hashCode returns 0 and the result is 395.
        int hash = 5;
        hash = 79 * hash + Objects.hashCode(this.id_pedido);
        return hash;
    }

    /**
     * The checks run in order: the same reference returns true at once, null returns false, and a
     * different runtime class returns false. Only then is the cast done, so the cast can never
     * throw a ClassCastException.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because this uses getClass rather than instanceof, an instance of a subclass never
        // equals a TablePedido, even when both have the same id_pedido.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TablePedido other = (TablePedido) obj;
        // Objects.equals treats two null ids as equal, so two rows without an id_pedido compare
        // equal and collapse into one entry in a Set or as a Map key.
        if (!Objects.equals(this.id_pedido, other.id_pedido)) {
            return false;
        }
        return true;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    /**
     * Changing the id while the instance sits in a HashSet, or is used as a HashMap key, changes
     * its hash code, and the collection can then no longer find it. Remove the instance first and
     * add it back after the change.
     */
    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getNum_pedido() {
        return num_pedido;
    }

    public void setNum_pedido(Integer num_pedido) {
        this.num_pedido = num_pedido;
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

    public Integer getNumero_pessoas() {
        return numero_pessoas;
    }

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

    public Date getData_faturamento() {
        return data_faturamento;
    }

    public void setData_faturamento(Date data_faturamento) {
        this.data_faturamento = data_faturamento;
    }

    public Date getDt_fechamento() {
        return dt_fechamento;
    }

    public void setDt_fechamento(Date dt_fechamento) {
        this.dt_fechamento = dt_fechamento;
    }

    public void setTotal_pedido(BigDecimal total_pedido) {
        this.total_pedido = total_pedido;
    }

    public BigDecimal getTotal_pedido() {
        return total_pedido;
    }

    public void setValor_recebido(BigDecimal valor_recebido) {
        this.valor_recebido = valor_recebido;
    }

    public BigDecimal getValor_recebido() {
        return valor_recebido;
    }

    public void setTaxa_servico(BigDecimal taxa_servico) {
        this.taxa_servico = taxa_servico;
    }

    public BigDecimal getCouvert() {
        return couvert;
    }

    public void setCouvert(BigDecimal couvert) {
        this.couvert = couvert;
    }

    public BigDecimal getTaxa_entrega() {
        return taxa_entrega;
    }

    public void setTaxa_entrega(BigDecimal taxa_entrega) {
        this.taxa_entrega = taxa_entrega;
    }

    public BigDecimal getDesconto() {
        return desconto;
    }

    public void setDesconto(BigDecimal desconto) {
        this.desconto = desconto;
    }

    public void setAcrescimo(BigDecimal acrescimo) {
        this.acrescimo = acrescimo;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getNumero_comanda() {
        return numero_comanda;
    }

    public void setNumero_comanda(String numero_comanda) {
        this.numero_comanda = numero_comanda;
    }

    public BigDecimal getValor_troco() {
        return valor_troco;
    }

    public void setValor_troco(BigDecimal valor_troco) {
        this.valor_troco = valor_troco;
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

    public Integer getId_relatorio_gerencial() {
        return id_relatorio_gerencial;
    }

    public void setId_relatorio_gerencial(Integer id_relatorio_gerencial) {
        this.id_relatorio_gerencial = id_relatorio_gerencial;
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

    public String getUf_entrega() {
        return uf_entrega;
    }

    public void setUf_entrega(String uf_entrega) {
        this.uf_entrega = uf_entrega;
    }

    public void setDistancia(String distancia) {
        this.distancia = distancia;
    }

    public String getDistancia() {
        return distancia;
    }

    public void setNumero_telefone(String numero_telefone) {
        this.numero_telefone = numero_telefone;
    }

    public String getNumero_telefone() {
        return numero_telefone;
    }

    public void setRetirada(Boolean retirada) {
        this.retirada = retirada;
    }

    public Boolean getRetirada() {
        return retirada;
    }

    public void setBalcao(Boolean balcao) {
        this.balcao = balcao;
    }

    public Boolean getBalcao() {
        return balcao;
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

    public Boolean getLevar_troco() {
        return levar_troco;
    }

    public void setTroco_para(BigDecimal troco_para) {
        this.troco_para = troco_para;
    }

    public BigDecimal getTroco_para() {
        return troco_para;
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

    public void setEntrega_programada(Boolean entrega_programada) {
        this.entrega_programada = entrega_programada;
    }

    public Boolean getEntrega_programada() {
        return entrega_programada;
    }

    public void setHora_entrega(Date hora_entrega) {
        this.hora_entrega = hora_entrega;
    }

    public Date getHora_entrega() {
        return hora_entrega;
    }

    public void setId_cupom_fiscal(Integer id_cupom_fiscal) {
        this.id_cupom_fiscal = id_cupom_fiscal;
    }

    public Integer getId_cupom_fiscal() {
        return id_cupom_fiscal;
    }

    /**
     * total_real and total_pedido are separate fields with no link in this class, so setting one
     * never updates the other.
     */
    public void setTotal_real(BigDecimal total_real) {
        this.total_real = total_real;
    }

    public BigDecimal getTotal_real() {
        return total_real;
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

    public Boolean getSelecionado() {
        return selecionado;
    }

    public void setSelecionado(Boolean selecionado) {
        this.selecionado = selecionado;
    }
}
