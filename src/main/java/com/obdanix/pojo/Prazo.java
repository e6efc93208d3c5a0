/*
 * Holds a payment term as a description plus a number of days, and supplies the fixed set of
 * terms, from 7 to 150 days, as a JavaFX observable list.
 */
package com.obdanix.pojo;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class Prazo {

    private String descricao;
    private Integer dia;

    public Prazo() {
    }

    public Prazo(String descricao, Integer dia) {
        this.descricao = descricao;
        this.dia = dia;
    }

    /**
     * Returns only the description, so any control that renders items by toString shows text such
     * as "Pagamento Para 30 Dias" and never the day count; a Prazo made with the empty constructor
     * shows null.
     */
    @Override
    public String toString() {
        return this.descricao;
    }

    /**
     * Builds a new list on each call, so callers may change it freely. It reads no fields, so even
     * an empty Prazo can supply it, and its eleven entries run in ascending order of days.
     */
    public ObservableList<Prazo> getPrazos() {
        ObservableList<Prazo> prazos = FXCollections.observableArrayList();
        prazos.add(new Prazo("Pagamento Para 7 Dias", 7));
        prazos.add(new Prazo("Pagamento Para 15 Dias", 15));
        prazos.add(new Prazo("Pagamento Para 30 Dias", 30));
        prazos.add(new Prazo("Pagamento Para 45 Dias", 45));
        prazos.add(new Prazo("Pagamento Para 60 Dias", 60));
        prazos.add(new Prazo("Pagamento Para 75 Dias", 75));
        prazos.add(new Prazo("Pagamento Para 90 Dias", 90));
        prazos.add(new Prazo("Pagamento Para 105 Dias", 105));
        prazos.add(new Prazo("Pagamento Para 120 Dias", 120));
        prazos.add(new Prazo("Pagamento Para 135 Dias", 135));
        prazos.add(new Prazo("Pagamento Para 150 Dias", 150));
        return prazos;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getDia() {
        return dia;
    }

    public void setDia(Integer dia) {
        this.dia = dia;
    }
}
