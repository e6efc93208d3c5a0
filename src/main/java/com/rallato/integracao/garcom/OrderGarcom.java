/*
 * Plain data holder for one waiter order: the table number as text, the company id and its list of
 * ItemGarcom entries, each field with a matching getter and setter and no validation.
 */
package com.rallato.integracao.garcom;

import java.util.List;

public class OrderGarcom {

    private String num_mesa;
    private Integer id_company;
    private List<ItemGarcom> itens;

    public String getNum_mesa() {
        return num_mesa;
    }

    public void setNum_mesa(String num_mesa) {
        this.num_mesa = num_mesa;
    }

    public Integer getId_company() {
        return id_company;
    }

    public void setId_company(Integer id_company) {
        this.id_company = id_company;
    }

    public List<ItemGarcom> getItens() {
        return itens;
    }

    public void setItens(List<ItemGarcom> itens) {
        this.itens = itens;
    }
}
