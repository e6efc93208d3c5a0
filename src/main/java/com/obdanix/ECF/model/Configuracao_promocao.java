/*
 * Plain data holder for one promotion setting, with no logic of its own. Each getter returns its
 * field unchanged and each setter stores the argument as given. There are no defaults and no
 * validation, so any field left unset reads back as null.
 */
package com.obdanix.ECF.model;

import java.util.Date;

/**
 * Promotion of a weekday (sequencia): the products (JSON list) sold at their promotional price
 * between hora_inicio and hora_fim; dia_final names the weekday the promotion ends on.
 */
public class Configuracao_promocao {

    private Integer id_configuracao_promocao;
    private Integer sequencia;
    private String dia_final;
    /**
     * The start and end are kept as java.util.Date values, and nothing here checks that
     * hora_inicio comes before hora_fim or that both are set.
     */
    private Date hora_inicio;
    private Date hora_fim;
    /**
     * The product list is held as raw text; nothing in this class parses or checks it, so
     * malformed content is stored and returned exactly as given.
     */
    private String produtos;

    public Integer getId_configuracao_promocao() {
        return id_configuracao_promocao;
    }

    public void setId_configuracao_promocao(Integer id_configuracao_promocao) {
        this.id_configuracao_promocao = id_configuracao_promocao;
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public String getDia_final() {
        return dia_final;
    }

    public void setDia_final(String dia_final) {
        this.dia_final = dia_final;
    }

    public Date getHora_inicio() {
        return hora_inicio;
    }

    public void setHora_inicio(Date hora_inicio) {
        this.hora_inicio = hora_inicio;
    }

    public Date getHora_fim() {
        return hora_fim;
    }

    public void setHora_fim(Date hora_fim) {
        this.hora_fim = hora_fim;
    }

    public String getProdutos() {
        return produtos;
    }

    public void setProdutos(String produtos) {
        this.produtos = produtos;
    }
}
