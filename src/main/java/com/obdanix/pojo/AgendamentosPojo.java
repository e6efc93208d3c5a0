package com.obdanix.pojo;

import org.sql2o.data.Row;

/**
 * Scheduled delivery orders of one time slot: the time (HH:mm), how many orders and their ids
 * (comma separated).
 */
public class AgendamentosPojo {

    private String horario;
    private int quantidade;
    private String ids;

    public AgendamentosPojo(Row r) {
        this.horario = r.getString("hora");
        this.quantidade = r.getInteger("total_pedidos");
        this.ids = r.getString("ids");
    }

    public String getHorario() {
        return horario;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public String getIds() {
        return ids;
    }
}
