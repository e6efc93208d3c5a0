/*
 * Carries an integrated id, a Data payload and a list of order ids. The constructor creates the
 * Data object up front, so getData().setStatus(...) works without a null check. The id list starts
 * empty, not null.
 */
package com.welsalix.poppedidos;

import java.util.ArrayList;
import java.util.List;

public class PedidoUpdate {

    private Integer id_integrated;
    private Data data;
    private List<Integer> ids_order = new ArrayList<>();


    public PedidoUpdate() {
        this.data = new Data();
    }

    public Integer getId_integrated() {
        return id_integrated;
    }

    public void setId_integrated(Integer id_integrated) {
        this.id_integrated = id_integrated;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public List<Integer> getIds_order() {
        return ids_order;
    }

    public void setIds_order(List<Integer> ids_order) {
        this.ids_order = ids_order;
    }

}
