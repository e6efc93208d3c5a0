/*
 * Data holder for a payable bill, linking a company and a supplier by id. Getters and setters pass
 * values through unchanged, with no defaults or checks.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Bill to pay to a supplier.
 */
public class Contas_pagar {

    private Integer id_contas_pagar;
    private Integer id_empresa;
    private Integer id_fornecedor;
    /**
     * Unlike the prepaid credit, this amount has no zero default, so getValor returns null until a
     * value is set.
     */
    private BigDecimal valor;
    private Date dt_vencimento;
    /**
     * Kept as free text; no set of allowed states is enforced here.
     */
    private String situacao;

    public Integer getId_contas_pagar() {
        return id_contas_pagar;
    }

    public void setId_contas_pagar(Integer id_contas_pagar) {
        this.id_contas_pagar = id_contas_pagar;
    }

    public Integer getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(Integer id_empresa) {
        this.id_empresa = id_empresa;
    }

    public Integer getId_fornecedor() {
        return id_fornecedor;
    }

    public void setId_fornecedor(Integer id_fornecedor) {
        this.id_fornecedor = id_fornecedor;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public Date getDt_vencimento() {
        return dt_vencimento;
    }

    public void setDt_vencimento(Date dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }
}
