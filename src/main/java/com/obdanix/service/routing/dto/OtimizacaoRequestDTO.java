package com.obdanix.service.routing.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Estrutura enviada ao servidor de roteirização para solicitar a otimização
 * das rotas de entrega, contendo a quantidade de veículos, o endereço de
 * partida e a lista de pedidos.
 */
public class OtimizacaoRequestDTO implements Serializable {

    private Integer numeroVeiculos;
    private String enderecoRestaurante;
    private List<PedidoEntregaDTO> pedidos;

    /** Construtor padrão. */
    public OtimizacaoRequestDTO() {
    }

    /**
     * Cria um pedido de otimização com todos os parâmetros informados.
     *
     * @param numeroVeiculos quantidade de veículos a serem utilizados
     * @param enderecoRestaurante endereço de partida de todas as rotas
     * @param pedidos lista de pedidos com endereço válido para entrega
     */
    public OtimizacaoRequestDTO(Integer numeroVeiculos, String enderecoRestaurante, List<PedidoEntregaDTO> pedidos) {
        this.numeroVeiculos = numeroVeiculos;
        this.enderecoRestaurante = enderecoRestaurante;
        this.pedidos = pedidos;
    }

    /** Retorna a quantidade de veículos a serem utilizados. @return quantidade de veículos */
    public Integer getNumeroVeiculos() {
        return numeroVeiculos;
    }

    /** Define a quantidade de veículos a serem utilizados. @param numeroVeiculos quantidade de veículos */
    public void setNumeroVeiculos(Integer numeroVeiculos) {
        this.numeroVeiculos = numeroVeiculos;
    }

    /** Retorna o endereço de partida de todas as rotas. @return endereço do restaurante */
    public String getEnderecoRestaurante() {
        return enderecoRestaurante;
    }

    /** Define o endereço de partida de todas as rotas. @param enderecoRestaurante endereço do restaurante */
    public void setEnderecoRestaurante(String enderecoRestaurante) {
        this.enderecoRestaurante = enderecoRestaurante;
    }

    /** Retorna a lista de pedidos com endereço válido para entrega. @return lista de pedidos de entrega */
    public List<PedidoEntregaDTO> getPedidos() {
        return pedidos;
    }

    /** Define a lista de pedidos com endereço válido para entrega. @param pedidos lista de pedidos de entrega */
    public void setPedidos(List<PedidoEntregaDTO> pedidos) {
        this.pedidos = pedidos;
    }
}
