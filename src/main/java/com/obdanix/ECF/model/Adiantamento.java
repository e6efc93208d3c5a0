/*
 * Plain data holder made of boxed fields, accessors and a toString. It has no equals or hashCode,
 * so two instances compare by identity.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Adiantamento {

    /**
     * Every field is a wrapper type with no default, so each getter returns null until its setter
     * runs; unboxing such a null into int or boolean throws NullPointerException.
     */
    private Integer id_adiantamento;
    private Integer id_pagamento;
    private Integer id_colaborador;
    private Integer id_plano_contas;
    private Integer id_recebimento;
    /**
     * getData returns this same Date object, so changes made through the returned value alter the
     * record itself.
     */
    private Date data;
    /**
     * Unlike taxa in the administradora classes, valor gets no zero default, so arithmetic on it
     * needs a null check.
     */
    private BigDecimal valor;
    private String origem;
    private String observacao;
    private String tipo;
    private Integer id_empresa;
    private Integer id_usuario;
    private Integer id_fornecedor;
    private Integer id_cliente;
    private Integer id_pedido_recebimento;
    /**
     * The Boolean flags baixado, gerar_credito and estornado have three states: true, false, and
     * null when never set.
     */
    private Boolean baixado;
    private Integer id_pedido;
    private Boolean gerar_credito;
    /**
     * estornado has package access, so other classes in com.obdanix.ECF.model can read or set it
     * without going through its accessors.
     */
    Boolean estornado;
    private String por_conta;

    @Override
    public String toString() {
        // Lists the fields up to baixado only; id_pedido, gerar_credito, estornado and por_conta
        // are left out of the text.
        return "Adiantamento{" + "id_adiantamento=" + id_adiantamento + ", id_pagamento=" + id_pagamento + ", id_colaborador=" + id_colaborador + ", id_plano_contas=" + id_plano_contas + ", id_recebimento=" + id_recebimento + ", data=" + data + ", valor=" + valor + ", origem=" + origem + ", observacao=" + observacao + ", tipo=" + tipo + ", id_empresa=" + id_empresa + ", id_usuario=" + id_usuario + ", id_fornecedor=" + id_fornecedor + ", id_cliente=" + id_cliente + ", id_pedido_recebimento=" + id_pedido_recebimento + ", baixado=" + baixado + '}';
    }

    public Integer getId_adiantamento() {
        return id_adiantamento;
    }

    public void setId_adiantamento(Integer id_adiantamento) {
        this.id_adiantamento = id_adiantamento;
    }

    public Integer getId_pagamento() {
        return id_pagamento;
    }

    public void setId_pagamento(Integer id_pagamento) {
        this.id_pagamento = id_pagamento;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public Integer getId_plano_contas() {
        return id_plano_contas;
    }

    public void setId_plano_contas(Integer id_plano_contas) {
        this.id_plano_contas = id_plano_contas;
    }

    public Integer getId_recebimento() {
        return id_recebimento;
    }

    public void setId_recebimento(Integer id_recebimento) {
        this.id_recebimento = id_recebimento;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getOrigem() {
        return origem;
    }

    public void setOrigem(String origem) {
        this.origem = origem;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public Integer getId_cliente() {
        return id_cliente;
    }

    public void setId_cliente(Integer id_cliente) {
        this.id_cliente = id_cliente;
    }

    public Integer getId_pedido_recebimento() {
        return id_pedido_recebimento;
    }

    public void setId_pedido_recebimento(Integer id_pedido_recebimento) {
        this.id_pedido_recebimento = id_pedido_recebimento;
    }

    public Boolean getBaixado() {
        return baixado;
    }

    public void setBaixado(Boolean baixado) {
        this.baixado = baixado;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    public Boolean getGerar_credito() {
        return gerar_credito;
    }

    public void setGerar_credito(Boolean gerar_credito) {
        this.gerar_credito = gerar_credito;
    }

    /**
     * Returns the package-access field, which may also have been set directly by same-package
     * code.
     */
    public Boolean getEstornado() {
        return estornado;
    }

    public void setEstornado(Boolean estornado) {
        this.estornado = estornado;
    }

    public String getPor_conta() {
        return por_conta;
    }

    public void setPor_conta(String por_conta) {
        this.por_conta = por_conta;
    }

}
