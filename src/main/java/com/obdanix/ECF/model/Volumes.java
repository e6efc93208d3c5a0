/*
 * Plain mutable bean with a volume id, two Integer links named id_nota_entrada and id_nota_saida,
 * a quantity, two weights and two text fields. It declares no equals or hashCode, so two instances
 * are equal only when they are the same object.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Volumes {

    private Integer id_volume;
    /**
     * Both note links are independent; nothing here requires exactly one of them to be set.
     */
    private Integer id_nota_entrada;
    /**
     * The quantity and both weights are BigDecimal with no scale or sign enforced, and every
     * setter stores its argument as is, null included.
     */
    private BigDecimal quantidade_volume;
    private String especie;
    private String numero_volume;
    private BigDecimal peso_liquido;
    private BigDecimal peso_bruto;
    private Integer id_nota_saida;

    public Integer getId_volume() {
        return id_volume;
    }

    public void setId_volume(Integer id_volume) {
        this.id_volume = id_volume;
    }

    public Integer getId_nota_entrada() {
        return id_nota_entrada;
    }

    public void setId_nota_entrada(Integer id_nota_entrada) {
        this.id_nota_entrada = id_nota_entrada;
    }

    public BigDecimal getQuantidade_volume() {
        return quantidade_volume;
    }

    public void setQuantidade_volume(BigDecimal quantidade_volume) {
        this.quantidade_volume = quantidade_volume;
    }

    public String getEspecie() {
        return especie;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public String getNumero_volume() {
        return numero_volume;
    }

    public void setNumero_volume(String numero_volume) {
        this.numero_volume = numero_volume;
    }

    public BigDecimal getPeso_liquido() {
        return peso_liquido;
    }

    public void setPeso_liquido(BigDecimal peso_liquido) {
        this.peso_liquido = peso_liquido;
    }

    public BigDecimal getPeso_bruto() {
        return peso_bruto;
    }

    public void setPeso_bruto(BigDecimal peso_bruto) {
        this.peso_bruto = peso_bruto;
    }

    public Integer getId_nota_saida() {
        return id_nota_saida;
    }

    public void setId_nota_saida(Integer id_nota_saida) {
        this.id_nota_saida = id_nota_saida;
    }
}
