package com.obdanix.service.routing.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Estrutura que consolida uma rota de entrega montada pelo servidor de
 * roteirização, amarrando o veículo responsável, a sequência de pedidos a
 * atender e a distância total estimada da rota.
 */
public class RotaDTO implements Serializable {

    private Integer veiculo;
    private List<Integer> idsPedidos;
    private List<PedidoEntregaDTO> entregas;
    private Long distanciaTotal;

    /** Retorna o identificador do veículo ao qual a rota está vinculada. @return número do veículo */
    public Integer getVeiculo() {
        return veiculo;
    }

    /** Define o identificador do veículo ao qual a rota está vinculada. @param veiculo número do veículo */
    public void setVeiculo(Integer veiculo) {
        this.veiculo = veiculo;
    }

    /** Retorna a lista de identificadores de pedido da rota. @return identificadores dos pedidos */
    public List<Integer> getIdsPedidos() {
        return idsPedidos;
    }

    /** Define a lista de identificadores de pedido. @param idsPedidos identificadores dos pedidos */
    public void setIdsPedidos(List<Integer> idsPedidos) {
        this.idsPedidos = idsPedidos;
    }

    /** Retorna a sequência ordenada de entregas a serem feitas pelo veículo. @return lista ordenada de entregas */
    public List<PedidoEntregaDTO> getEntregas() {
        return entregas;
    }

    /** Define a sequência ordenada de entregas da rota. @param entregas lista ordenada de entregas */
    public void setEntregas(List<PedidoEntregaDTO> entregas) {
        this.entregas = entregas;
    }

    /** Retorna a distância total estimada da rota, em metros. @return distância total da rota em metros */
    public Long getDistanciaTotal() {
        return distanciaTotal;
    }

    /** Define a distância total estimada da rota, em metros. @param distanciaTotal distância total em metros */
    public void setDistanciaTotal(Long distanciaTotal) {
        this.distanciaTotal = distanciaTotal;
    }

    /**
     * Retorna a distância total da rota convertida para quilômetros.
     *
     * @return distância total em quilômetros (zero quando não informada)
     */
    public double getDistanciaTotalKm() {
        return distanciaTotal == null ? 0.0 : distanciaTotal / 1000.0;
    }
}
