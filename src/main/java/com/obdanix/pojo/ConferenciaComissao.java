/*
 * Holds one row of a commission check: a user id, a collaborator id, a name and three BigDecimal
 * amounts. All of them are set and read through plain accessors, with no arithmetic between them.
 * Lombok's @Data adds equals, hashCode and toString over all six fields, and skips generating the
 * getters and setters written here.
 */
package com.obdanix.pojo;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class ConferenciaComissao {   
    private Integer id_usuario;
    private Integer id_colaborador;
    private String nome;
    /**
     * No relation between totalVendas, comissao and valorPagar is enforced here; each holds
     * whatever the caller sets, and is null until then.
     */
    private BigDecimal totalVendas;
    private BigDecimal comissao;
    private BigDecimal valorPagar;

    public Integer getId_usuario() {
        return id_usuario;
    }

    public Integer getId_colaborador() {
        return id_colaborador;
    }

    public String getNome() {
        return nome;
    }

    public BigDecimal getTotalVendas() {
        return totalVendas;
    }

    public BigDecimal getComissao() {
        return comissao;
    }

    public BigDecimal getValorPagar() {
        return valorPagar;
    }

    public void setId_usuario(Integer id_usuario) {
        this.id_usuario = id_usuario;
    }

    public void setId_colaborador(Integer id_colaborador) {
        this.id_colaborador = id_colaborador;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setTotalVendas(BigDecimal totalVendas) {
        this.totalVendas = totalVendas;
    }

    public void setComissao(BigDecimal comissao) {
        this.comissao = comissao;
    }

    public void setValorPagar(BigDecimal valorPagar) {
        this.valorPagar = valorPagar;
    }
    
    
}
