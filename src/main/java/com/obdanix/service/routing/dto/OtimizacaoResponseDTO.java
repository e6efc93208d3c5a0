package com.obdanix.service.routing.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Resposta do servidor de roteirização: se a otimização foi feita, a mensagem
 * em caso de erro, as rotas montadas e a distância total de todas elas.
 */
public class OtimizacaoResponseDTO implements Serializable {

    private Boolean sucesso;
    private String mensagem;
    private List<RotaDTO> rotas;
    private Long distanciaTotalGeral;

    /** Retorna se a otimização foi realizada. @return verdadeiro em caso de sucesso */
    public Boolean getSucesso() {
        return sucesso;
    }

    /** Retorna a mensagem do servidor, informada em caso de erro. @return mensagem */
    public String getMensagem() {
        return mensagem;
    }

    /** Retorna as rotas montadas, uma por veículo. @return lista de rotas */
    public List<RotaDTO> getRotas() {
        return rotas;
    }

    /** Retorna a distância total de todas as rotas, em metros. @return distância total em metros */
    public Long getDistanciaTotalGeral() {
        return distanciaTotalGeral;
    }
}
