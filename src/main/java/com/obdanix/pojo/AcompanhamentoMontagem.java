package com.obdanix.pojo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One accompaniment chosen for an assembled item, read from the item JSON kept in
 * pedido_item.sabores_pizza (the serialized Pedido_item list); other keys of that JSON are
 * ignored.
 */
public class AcompanhamentoMontagem {

    private Integer id_produto;
    private BigDecimal quantidade;
    private BigDecimal custo;

    /**
     * Reads the accompaniments from the item's JSON; an empty or missing JSON gives an empty list.
     */
    public static List<AcompanhamentoMontagem> lista(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new ArrayList<>();
        }
        List<AcompanhamentoMontagem> lista = new Gson().fromJson(json, new TypeToken<List<AcompanhamentoMontagem>>() {
        }.getType());
        return lista == null ? new ArrayList<>() : lista;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public BigDecimal getCusto() {
        return custo;
    }
}
