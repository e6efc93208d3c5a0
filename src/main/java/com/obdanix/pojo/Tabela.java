/*
 * Pairs a name with a list of Coluna, set once by the constructor and never exposed through
 * getters.
 */
package com.obdanix.pojo;

import java.util.List;

public class Tabela {

    private String nome;
    private List<Coluna> colunas;

    public Tabela(String nome, List<Coluna> colunas) {
        this.nome = nome;
        this.colunas = colunas;
    }

}
