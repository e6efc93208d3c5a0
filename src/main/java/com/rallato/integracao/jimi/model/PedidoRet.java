package com.rallato.integracao.jimi.model;

/**
 * One item the robot served: the comanda it goes to ("NaoIdentificada" when it could not read
 * one), the product's ERP code, the quantity and the total, both as decimal texts such as
 * "0.350" and "12.50".
 */
public class PedidoRet {

    private String comanda;
    private String codProdutoErp;
    private String quantidade;
    private String valorTotal;

    public String getComanda() {
        return comanda;
    }

    public String getCodProdutoErp() {
        return codProdutoErp;
    }

    public String getQuantidade() {
        return quantidade;
    }

    public String getValorTotal() {
        return valorTotal;
    }
}
