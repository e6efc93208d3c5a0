package com.obdanix.service.routing.dto;

import java.io.Serializable;

/**
 * Pedido de entrega enviado ao servidor de roteirização e devolvido nas rotas,
 * identificado pelo pedido e pelo endereço completo de entrega.
 */
public class PedidoEntregaDTO implements Serializable {

    private Integer idPedido;
    private String endereco;

    /** Construtor padrão. */
    public PedidoEntregaDTO() {
    }

    /**
     * Cria a entrega de um pedido.
     *
     * @param idPedido identificador do pedido
     * @param endereco endereço completo de entrega
     */
    public PedidoEntregaDTO(Integer idPedido, String endereco) {
        this.idPedido = idPedido;
        this.endereco = endereco;
    }

    /** Retorna o identificador do pedido. @return identificador do pedido */
    public Integer getIdPedido() {
        return idPedido;
    }

    /** Retorna o endereço completo de entrega. @return endereço de entrega */
    public String getEndereco() {
        return endereco;
    }
}
