/*
 * Holds one stock movement line for a product. It links to the stock header, product, sector, user
 * and several optional source documents, and keeps quantity, cost, average cost and a stock figure
 * as BigDecimal. Getters and setters pass values straight through, so custo_medio and estoque are
 * stored as given rather than derived from quantidade and custo. Every field starts null until
 * set.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Estoque_produto {

    private Integer id_estoque_produto;
    /**
     * Only the numeric key of the owning Estoque header is held, not the object.
     */
    private Integer id_estoque;
    private Integer id_produto;
    private Integer id_setor;
    private Integer id_usuario;
    /**
     * The nota_entrada, requisicao and pedido_item links are separate nullable keys; nothing here
     * requires exactly one of them to be set.
     */
    private Integer id_nota_entrada;
    /**
     * BigDecimal keeps fractional amounts exact, but equals also compares scale, so 1.0 and 1.00
     * are unequal under equals and compareTo must be used to compare values.
     */
    private BigDecimal quantidade;
    /**
     * Free text; no set of allowed values, and no sign convention for quantidade, is enforced
     * here.
     */
    private String tipo_movimento;
    private BigDecimal custo;
    private BigDecimal custo_medio;
    private String observacao;
    private BigDecimal estoque;
    private String documento;
    private Integer id_requisicao;
    private Integer id_pedido_item;
    /**
     * Not filled automatically: it stays null unless a caller sets it, and the getter returns the
     * same mutable Date instance.
     */
    private Date created_at;

    public Integer getId_estoque_produto() {
        return id_estoque_produto;
    }

    public void setId_estoque_produto(Integer id_estoque_produto) {
        this.id_estoque_produto = id_estoque_produto;
    }

    public Integer getId_estoque() {
        return id_estoque;
    }

    public void setId_estoque(Integer id_estoque) {
        this.id_estoque = id_estoque;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public Integer getId_setor() {
        return id_setor;
    }

    public void setId_setor(Integer id_setor) {
        this.id_setor = id_setor;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public Integer getId_nota_entrada() {
        return id_nota_entrada;
    }

    public void setId_nota_entrada(Integer id_nota_entrada) {
        this.id_nota_entrada = id_nota_entrada;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public String getTipo_movimento() {
        return tipo_movimento;
    }

    public void setTipo_movimento(String tipo_movimento) {
        this.tipo_movimento = tipo_movimento;
    }

    public BigDecimal getCusto() {
        return custo;
    }

    public void setCusto(BigDecimal custo) {
        this.custo = custo;
    }

    public BigDecimal getCusto_medio() {
        return custo_medio;
    }

    public void setCusto_medio(BigDecimal custo_medio) {
        this.custo_medio = custo_medio;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public BigDecimal getEstoque() {
        return estoque;
    }

    public void setEstoque(BigDecimal estoque) {
        this.estoque = estoque;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public Integer getId_requisicao() {
        return id_requisicao;
    }

    public void setId_requisicao(Integer id_requisicao) {
        this.id_requisicao = id_requisicao;
    }

    public Integer getId_pedido_item() {
        return id_pedido_item;
    }

    public void setId_pedido_item(Integer id_pedido_item) {
        this.id_pedido_item = id_pedido_item;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

}
