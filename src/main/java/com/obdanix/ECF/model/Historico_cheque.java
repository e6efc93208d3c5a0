/*
 * Records one history line for a cheque: the cheque id, a date and a text. It can be built with
 * those three values or empty and then filled through setters.
 */
package com.obdanix.ECF.model;

import java.util.Date;

public class Historico_cheque{
    
    private Integer id_historico_cheque;
    private Integer id_cheque;
    private Date dt_historico;
    private String historico;
    
    /**
     * id_historico_cheque stays null and has to be set later. The date is stored exactly as passed
     * in, with no stamp of the current time.
     */
    public Historico_cheque(Integer id_cheque, Date dt_historico, String historico){
        this.id_cheque = id_cheque;
        this.dt_historico = dt_historico;
        this.historico = historico;
    }
    /**
     * Leaves every field null for code that fills the object through setters.
     */
    public Historico_cheque(){}

    public Integer getId_historico_cheque() {
        return id_historico_cheque;
    }

    public void setId_historico_cheque(Integer id_historico_cheque) {
        this.id_historico_cheque = id_historico_cheque;
    }

    public Integer getId_cheque() {
        return id_cheque;
    }

    public void setId_cheque(Integer id_cheque) {
        this.id_cheque = id_cheque;
    }

    public Date getDt_historico() {
        return dt_historico;
    }

    public void setDt_historico(Date dt_historico) {
        this.dt_historico = dt_historico;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }
    
}
