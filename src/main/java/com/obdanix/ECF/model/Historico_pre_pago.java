/*
 * Records one movement on a prepaid account: the account, user and order ids, a value, a text and
 * the moment of the movement. The five-argument constructor stamps that moment itself. The
 * no-argument constructor leaves everything null for setters to fill.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;
import java.util.Date;

public class Historico_pre_pago{
    private Integer id_historico_pre_pago, id_conta_pre_pago, id_usuario, id_pedido;
    private Date dt_movimento;
    private BigDecimal valor;
    private String historico;
    
    /**
     * dt_movimento stays null here until setDt_movimento is called.
     */
    public Historico_pre_pago(){}
    
    /**
     * The timestamp is new Date() at the moment the object is built, not when it is saved.
     * id_historico_pre_pago stays null. The value is stored as given, with no check on its sign or
     * scale.
     */
    public Historico_pre_pago(Integer id_conta_pre_pago, Integer id_usuario, Integer id_pedido, BigDecimal valor, String historico){
        this.id_conta_pre_pago = id_conta_pre_pago;
        this.id_usuario = id_usuario;
        this.id_pedido = id_pedido;
        this.valor = valor;
        this.historico = historico;
        this.dt_movimento = new Date();
    }

    public Integer getId_historico_pre_pago() {
        return id_historico_pre_pago;
    }

    public Integer getId_conta_pre_pago() {
        return id_conta_pre_pago;
    }

    public Integer getId_usuario() {
        return id_usuario;
    }

    public Integer getId_pedido() {
        return id_pedido;
    }

    public Date getDt_movimento() {
        return dt_movimento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public String getHistorico() {
        return historico;
    }

    public void setId_historico_pre_pago(Integer id_historico_pre_pago) {
        this.id_historico_pre_pago = id_historico_pre_pago;
    }

    public void setId_conta_pre_pago(Integer id_conta_pre_pago) {
        this.id_conta_pre_pago = id_conta_pre_pago;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public void setId_pedido(Integer id_pedido) {
        this.id_pedido = id_pedido;
    }

    /**
     * Can replace the timestamp the five-argument constructor took.
     */
    public void setDt_movimento(Date dt_movimento) {
        this.dt_movimento = dt_movimento;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }
}
