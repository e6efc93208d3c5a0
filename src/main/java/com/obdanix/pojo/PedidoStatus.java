package com.obdanix.pojo;

/**
 * Situations of an order. getStatus gives the text kept in pedido.situcao, the same text the
 * queries compare against ('Aberto', 'Aguardando Entrega', ...).
 */
public enum PedidoStatus {

    Aberto("Aberto"),
    Recebendo("Recebendo"),
    Produção("Produção"),
    Aguardando_Entrega("Aguardando Entrega"),
    Saiu_Entrega("Saiu Entrega"),
    Entregue("Entregue"),
    Aguardando_Conferencia("Aguardando Conferência"),
    Finalizado("Finalizado"),
    Cancelado("Cancelado"),
    Agrupado("Agrupado");

    private final String status;

    private PedidoStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
