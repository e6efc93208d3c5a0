/*
 * Carries one stop of a Chamei Chegou delivery request, and Solicitacao lists these in paradas.
 * The class has only setters and snake_case fields, so when the object is serialized by field, the
 * field names become the body's keys as they stand. Renaming a field would change the body.
 */
package com.rallato.integracao.chameichegou.dto;

/**
 * A delivery stop: the customer and address of one order; id_externo is the order id.
 */
public class Parada {

    private String nome_cliente_parada;
    private String telefone_cliente_parada;
    /**
     * The order id as text, the one field that links this stop to its order.
     */
    private String id_externo;
    private String observacao;
    private String endereco_parada;
    private String bairro_parada;
    private String cidade_parada;
    private String estado_parada;
    /**
     * The complement is sent apart from endereco_parada, not joined into one address line.
     */
    private String complemento_parada;

    public void setNome_cliente_parada(String nome_cliente_parada) {
        this.nome_cliente_parada = nome_cliente_parada;
    }

    public void setTelefone_cliente_parada(String telefone_cliente_parada) {
        this.telefone_cliente_parada = telefone_cliente_parada;
    }

    public void setId_externo(String id_externo) {
        this.id_externo = id_externo;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setEndereco_parada(String endereco_parada) {
        this.endereco_parada = endereco_parada;
    }

    public void setBairro_parada(String bairro_parada) {
        this.bairro_parada = bairro_parada;
    }

    public void setCidade_parada(String cidade_parada) {
        this.cidade_parada = cidade_parada;
    }

    public void setEstado_parada(String estado_parada) {
        this.estado_parada = estado_parada;
    }

    public void setComplemento_parada(String complemento_parada) {
        this.complemento_parada = complemento_parada;
    }
}
