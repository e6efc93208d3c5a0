/*
 * Lists the sizes as enum constants, each with a display description and a posicao from 0 to 12
 * that follows declaration order.
 */
package com.obdanix.pojo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum TamanhoPizza {

    Fatia("Fatia", 0),
    Brotinho("Brotinho", 1),
    Pequena("Pequena", 2),
    Media("Media", 3),
    Grande("Grande", 4),
    Gigante("Gigante", 5),
    Familia("Familia", 6),
    Extra("Extra", 7),
    Customizada("Customizada", 8),
    Customizada1("Customizada 1", 9),
    Customizada2("Customizada 2", 10),
    Customizada3("Customizada 3", 11),
    Customizada4("Customizada 4", 12);

    private String descricao;
    private Integer posicao;

    private TamanhoPizza() {
    }

    private TamanhoPizza(String descricao, Integer posicao) {
        this.descricao = descricao;
        this.posicao = posicao;
    }

    /**
     * Overwrites this constant's description and returns the same constant; enum constants are
     * single shared instances, so the new text is seen everywhere and changes what findTamanho
     * will match afterwards.
     */
    public TamanhoPizza getTamanho(String tamanho) {
        this.descricao = tamanho;
        return this;
    }

    /**
     * Compares descriptions with equals, so matching is exact and case-sensitive: "Customizada 1"
     * finds Customizada1, while "customizada 1" or "Customizada1" returns null.
     */
    public static TamanhoPizza findTamanho(String nome) {
        for (TamanhoPizza v : TamanhoPizza.values()) {
            if (v.getDescricao().equals(nome)) {
                return v;
            }
        }
        return null;
    }

    /**
     * EnumSet iterates in declaration order, so the list runs from Fatia to Customizada4, and each
     * call returns a new ArrayList.
     */
    public static List<TamanhoPizza> getList() {
        List<TamanhoPizza> somethingList =
                new ArrayList<TamanhoPizza>(EnumSet.allOf(TamanhoPizza.class));

        return somethingList;
    }


    @Override
    public String toString() {
        return "TamanhoPizza{" + "descricao=" + descricao + ", posicao=" + posicao + '}';
    }


    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }


    public Integer getPosicao() {
        return posicao;
    }

    public void setPosicao(Integer posicao) {
        this.posicao = posicao;
    }
}
