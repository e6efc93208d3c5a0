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

    /** Define o identificador do pedido. @param idPedido identificador do pedido */
    public void setIdPedido(Integer idPedido) {
        this.idPedido = idPedido;
    }

    /** Retorna o endereço completo de entrega. @return endereço de entrega */
    public String getEndereco() {
        return endereco;
    }

    /** Define o endereço completo de entrega. @param endereco endereço de entrega */
    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }
}
