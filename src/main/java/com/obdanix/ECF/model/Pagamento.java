/*
 * Holds one payment record as a mutable bean. It carries id_pagamento, the Integer keys
 * id_forma_quitacao, id_contas_pagar, id_cheque, id_conta_corrente and id_cartao, a date, an
 * amount, destino text, troco_cheque and an estornado flag. Every field is a nullable wrapper with
 * a plain getter and setter, none of them validated or derived from another.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Pagamento {

    private Integer id_pagamento;
    private Integer id_forma_quitacao;
    private Integer id_contas_pagar;
    private Integer id_cheque;
    private Integer id_conta_corrente;
    private Integer id_cartao;
    /**
     * Date is mutable, and the setter stores the passed object while the getter returns that same
     * object. Changing the Date afterwards, through either reference, changes this payment's date
     * too.
     */
    private Date dt_pagamento;
    /**
     * Any value is accepted, including null, zero and negative amounts. troco_cheque is not
     * subtracted from it here.
     */
    private BigDecimal valor;
    private String destino;
    private BigDecimal troco_cheque;
    /**
     * As a Boolean wrapper it has three states. An unset field is null, and getEstornado() used
     * directly in an if or with ! unboxes it and throws NullPointerException.
     */
    private Boolean estornado;

    public Integer getId_pagamento() {
        return id_pagamento;
    }

    public void setId_pagamento(Integer id_pagamento) {
        this.id_pagamento = id_pagamento;
    }

    public Integer getId_forma_quitacao() {
        return id_forma_quitacao;
    }

    public void setId_forma_quitacao(Integer id_forma_quitacao) {
        this.id_forma_quitacao = id_forma_quitacao;
    }

    public Integer getId_contas_pagar() {
        return id_contas_pagar;
    }

    public void setId_contas_pagar(Integer id_contas_pagar) {
        this.id_contas_pagar = id_contas_pagar;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
    }

    public Integer getId_conta_corrente() {
        return id_conta_corrente;
    }

    public void setId_conta_corrente(Integer id_conta_corrente) {
        this.id_conta_corrente = id_conta_corrente;
    }

    public Integer getId_cartao() {
        return id_cartao;
    }

    public void setId_cartao(Integer id_cartao) {
        this.id_cartao = id_cartao;
    }

    public Date getDt_pagamento() {
        return dt_pagamento;
    }

    public void setDt_pagamento(Date dt_pagamento) {
        this.dt_pagamento = dt_pagamento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public String getDestino() {
        return destino;
    }

    public void setDestino(String destino) {
        this.destino = destino;
    }

    public BigDecimal getTroco_cheque() {
        return troco_cheque;
    }

    public void setTroco_cheque(BigDecimal troco_cheque) {
        this.troco_cheque = troco_cheque;
    }

    public Boolean getEstornado() {
        return estornado;
    }

    public void setEstornado(Boolean estornado) {
        this.estornado = estornado;
    }




}
