/*
 * Holds one entry that pairs a product key with a main product key and a quantity. It also carries
 * thirteen separate nullable sabor pizza keys, one per size or custom slot. Every field has a
 * plain getter and setter with no logic, validation or default, so any combination of keys can be
 * set or left null.
 */
package com.obdanix.ECF.model;

import java.math.BigDecimal;

public class Ficha_tecnica {

    private Integer id_ficha_tecnica;
    /**
     * id_produto and id_produto_principal are independent keys; nothing here stops them from being
     * equal or requires either to be set.
     */
    private Integer id_produto;
    /**
     * BigDecimal holds the quantity exactly, including fractions; no range or sign is checked.
     */
    private BigDecimal quantidade;
    private Integer id_produto_principal;

    /**
     * Each of the thirteen sabor pizza fields is its own Integer slot rather than an entry in a
     * collection. Code that reads them must name each getter, and adding another slot means adding
     * a field with its own getter and setter.
     */
    private Integer id_sabor_pizza_fatia;
    private Integer id_sabor_pizza_brotinho;
    private Integer id_sabor_pizza_pequena;
    private Integer id_sabor_pizza_media;
    private Integer id_sabor_pizza_grande;
    private Integer id_sabor_pizza_gigante;
    private Integer id_sabor_pizza_familia;
    private Integer id_sabor_pizza_extra;
    /**
     * The plain customizada field and customizada1 through customizada4 are five distinct slots;
     * nothing here links or orders them.
     */
    private Integer id_sabor_pizza_customizada;
    private Integer id_sabor_pizza_customizada1;
    private Integer id_sabor_pizza_customizada2;
    private Integer id_sabor_pizza_customizada3;
    private Integer id_sabor_pizza_customizada4;

    /**
     * Each accessor from here on reads or replaces only its own field, with no effect on the
     * others.
     */
    public Integer getId_ficha_tecnica() {
        return id_ficha_tecnica;
    }

    public void setId_ficha_tecnica(Integer id_ficha_tecnica) {
        this.id_ficha_tecnica = id_ficha_tecnica;
    }

    public Integer getId_produto() {
        return id_produto;
    }

    public void setId_produto(Integer id_produto) {
        this.id_produto = id_produto;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public Integer getId_produto_principal() {
        return id_produto_principal;
    }

    public void setId_produto_principal(Integer id_produto_principal) {
        this.id_produto_principal = id_produto_principal;
    }

    /**
     * A null from any sabor getter means the slot was never set or was set to null; the class does
     * not tell those two cases apart.
     */
    public Integer getId_sabor_pizza_fatia() {
        return id_sabor_pizza_fatia;
    }

    public void setId_sabor_pizza_fatia(Integer id_sabor_pizza_fatia) {
        this.id_sabor_pizza_fatia = id_sabor_pizza_fatia;
    }

    public Integer getId_sabor_pizza_brotinho() {
        return id_sabor_pizza_brotinho;
    }

    public void setId_sabor_pizza_brotinho(Integer id_sabor_pizza_brotinho) {
        this.id_sabor_pizza_brotinho = id_sabor_pizza_brotinho;
    }

    public Integer getId_sabor_pizza_pequena() {
        return id_sabor_pizza_pequena;
    }

    public void setId_sabor_pizza_pequena(Integer id_sabor_pizza_pequena) {
        this.id_sabor_pizza_pequena = id_sabor_pizza_pequena;
    }

    public Integer getId_sabor_pizza_media() {
        return id_sabor_pizza_media;
    }

    public void setId_sabor_pizza_media(Integer id_sabor_pizza_media) {
        this.id_sabor_pizza_media = id_sabor_pizza_media;
    }

    public Integer getId_sabor_pizza_grande() {
        return id_sabor_pizza_grande;
    }

    public void setId_sabor_pizza_grande(Integer id_sabor_pizza_grande) {
        this.id_sabor_pizza_grande = id_sabor_pizza_grande;
    }

    public Integer getId_sabor_pizza_gigante() {
        return id_sabor_pizza_gigante;
    }

    public void setId_sabor_pizza_gigante(Integer id_sabor_pizza_gigante) {
        this.id_sabor_pizza_gigante = id_sabor_pizza_gigante;
    }

    public Integer getId_sabor_pizza_familia() {
        return id_sabor_pizza_familia;
    }

    public void setId_sabor_pizza_familia(Integer id_sabor_pizza_familia) {
        this.id_sabor_pizza_familia = id_sabor_pizza_familia;
    }

    public Integer getId_sabor_pizza_extra() {
        return id_sabor_pizza_extra;
    }

    public void setId_sabor_pizza_extra(Integer id_sabor_pizza_extra) {
        this.id_sabor_pizza_extra = id_sabor_pizza_extra;
    }

    public Integer getId_sabor_pizza_customizada() {
        return id_sabor_pizza_customizada;
    }

    public void setId_sabor_pizza_customizada(Integer id_sabor_pizza_customizada) {
        this.id_sabor_pizza_customizada = id_sabor_pizza_customizada;
    }

    public Integer getId_sabor_pizza_customizada1() {
        return id_sabor_pizza_customizada1;
    }

    public void setId_sabor_pizza_customizada1(Integer id_sabor_pizza_customizada1) {
        this.id_sabor_pizza_customizada1 = id_sabor_pizza_customizada1;
    }

    public Integer getId_sabor_pizza_customizada2() {
        return id_sabor_pizza_customizada2;
    }

    public void setId_sabor_pizza_customizada2(Integer id_sabor_pizza_customizada2) {
        this.id_sabor_pizza_customizada2 = id_sabor_pizza_customizada2;
    }

    public Integer getId_sabor_pizza_customizada3() {
        return id_sabor_pizza_customizada3;
    }

    public void setId_sabor_pizza_customizada3(Integer id_sabor_pizza_customizada3) {
        this.id_sabor_pizza_customizada3 = id_sabor_pizza_customizada3;
    }

    public Integer getId_sabor_pizza_customizada4() {
        return id_sabor_pizza_customizada4;
    }

    public void setId_sabor_pizza_customizada4(Integer id_sabor_pizza_customizada4) {
        this.id_sabor_pizza_customizada4 = id_sabor_pizza_customizada4;
    }

}
