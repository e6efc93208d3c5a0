/*
 * Represents one accounts-receivable entry: two ids, a selection flag, a document, a customer
 * name, a status, an amount and two dates kept as text. Values go in through the full constructor
 * or the setters and come back unchanged through the getters; nothing is parsed, validated or
 * computed. Lombok @Data adds equals, hashCode and toString over all nine fields, so selecionado
 * takes part in equality.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class ContasReceber {
        private Integer idContaReceber;
        private Integer idCliente;
        /**
         * This is a Boolean rather than a boolean, so it is null unless set, and unboxing it in a
         * condition then throws NullPointerException.
         */
        private Boolean selecionado;
        private String documento;
        private String cliente;
        private String situacao;
        private BigDecimal valor;        
        /**
         * The due and posting dates are plain Strings, and their format is whatever the caller
         * supplies.
         */
        private String vencimento;
        private String lancamento;
        
        public ContasReceber(){
            
        }
        
        /**
         * idCliente comes first and idContaReceber second, the reverse of the field order; a call
         * with the two ids swapped still compiles and mixes them up.
         */
        public ContasReceber(Integer idCliente, Integer idContaReceber, Boolean selecionado,String documento, String cliente, String situacao, BigDecimal valor, String vencimento, String lancamento){
            this.idContaReceber = idContaReceber;
            this.idCliente=idCliente;
            this.selecionado = selecionado;
            this.documento=documento;
            this.cliente=cliente;
            this.situacao=situacao;
            this.valor=valor;
            this.vencimento=vencimento;
            this.lancamento=lancamento;
            
        }

    public Integer getIdContaReceber() {
        return idContaReceber;
    }

    public Integer getIdCliente() {
        return idCliente;
    }

    public Boolean getSelecionado() {
        return selecionado;
    }

    public String getDocumento() {
        return documento;
    }

    public String getCliente() {
        return cliente;
    }

    public String getSituacao() {
        return situacao;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public String getVencimento() {
        return vencimento;
    }

    public String getLancamento() {
        return lancamento;
    }

    public void setIdContaReceber(Integer idContaReceber) {
        this.idContaReceber = idContaReceber;
    }

    public void setIdCliente(Integer idCliente) {
        this.idCliente = idCliente;
    }

    public void setSelecionado(Boolean selecionado) {
        this.selecionado = selecionado;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }

    public void setLancamento(String lancamento) {
        this.lancamento = lancamento;
    }
        
       
}
