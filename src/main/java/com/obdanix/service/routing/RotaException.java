package com.obdanix.service.routing;

/**
 * Exceção derivada de falhas no fluxo de montagem, envio e aplicação de rotas
 * de entrega otimizadas. Empacota problemas de comunicação com o servidor de
 * roteirização, respostas indevidas ou validações que impedem o processamento.
 */
public class RotaException extends Exception {

    /**
     * Cria uma nova exceção de rota com a descrição do erro ocorrido.
     *
     * @param mensagem texto descritivo do erro
     */
    public RotaException(String mensagem) {
        super(mensagem);
    }

    /**
     * Cria uma nova exceção de rota agregando a causa original.
     *
     * @param mensagem texto descritivo do erro
     * @param causa    exceção de origem do problema
     */
    public RotaException(String mensagem, Throwable causa) {
        super(mensagem, causa);
    }
}
