/*
 * Carries one cash-register payment or advance as a mutable bean. The accessors are uneven: tipo,
 * idPlanoContas, idFornecedor and documento can only be set here, and idColaborador can only be
 * read, so its value has to come in without the setters.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Payment or employee advance made from the cash register; kept as JSON in
 * caixa_item.recebimento_json until the register is closed.
 */
public class CaixaPagamentoAdiantamento {

    /**
     * Any string is accepted; no allowed values are checked here.
     */
    private String tipo;
    private Date dtMovimento;
    private Integer idPlanoContas;
    private Integer idFornecedor;
    private String nomeFornecedor;
    /**
     * No setter exists in this class, so the value stays null unless the object is filled by other
     * means.
     */
    private Integer idColaborador;
    private String porConta;
    private String documento;
    /**
     * Neither the sign nor the scale is checked; the amount is stored as given.
     */
    private BigDecimal valor;

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public Date getDtMovimento() {
        return dtMovimento;
    }

    public void setDtMovimento(Date dtMovimento) {
        this.dtMovimento = dtMovimento;
    }

    public void setIdPlanoContas(Integer idPlanoContas) {
        this.idPlanoContas = idPlanoContas;
    }

    public void setIdFornecedor(Integer idFornecedor) {
        this.idFornecedor = idFornecedor;
    }

    public String getNomeFornecedor() {
        return nomeFornecedor;
    }

    public void setNomeFornecedor(String nomeFornecedor) {
        this.nomeFornecedor = nomeFornecedor;
    }

    public Integer getIdColaborador() {
        return idColaborador;
    }

    public String getPorConta() {
        return porConta;
    }

    public void setPorConta(String porConta) {
        this.porConta = porConta;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }
}
