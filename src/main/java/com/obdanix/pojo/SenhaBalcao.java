/*
 * Holds caixa, data and senha values set by the three-argument constructor or by setters. data is
 * kept as a String, so its format is whatever the caller stores, and comparing two values compares
 * text, not dates.
 */
package com.obdanix.pojo;

public class SenhaBalcao {
    private Integer caixa;
    private String data;
    private Integer senha;

    public SenhaBalcao(Integer caixa, String data, Integer senha) {
        this.caixa = caixa;
        this.data = data;
        this.senha = senha;
    }

    public SenhaBalcao() {
    }

    public Integer getCaixa() {
        return caixa;
    }

    public void setCaixa(Integer caixa) {
        this.caixa = caixa;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getSenha() {
        return senha;
    }

    public void setSenha(Integer senha) {
        this.senha = senha;
    }
}
