/*
 * Groups four text values, ecf, cro, arquivo and recibo, filled either together through the
 * four-argument constructor or one by one through setters, with no checks on any of them.
 */
package com.obdanix.pojo;

public class Reducao {


    private String ecf;
    private String cro;
    private String arquivo;
    private String recibo;

//---------------<CONSTRUTORES>--------------------
    public Reducao() {
    }

    public Reducao(String ecf, String cro, String arquivo, String recibo) {
        this.ecf = ecf;
        this.cro = cro;
        this.arquivo = arquivo;
        this.recibo = recibo;
    }
//---------------</CONSTRUTORES>-------------------


    @Override
    public String toString() {
        // Prints all four fields with their names and shows null for any left unset.
        return "Reducao{" + "ecf=" + ecf + ", cro=" + cro + ", arquivo=" + arquivo + ", recibo=" + recibo + '}';
    }

    public String getEcf() {
        return ecf;
    }

    public void setEcf(String ecf) {
        this.ecf = ecf;
    }

    public String getCro() {
        return cro;
    }

    public void setCro(String cro) {
        this.cro = cro;
    }

    public String getArquivo() {
        return arquivo;
    }

    public void setArquivo(String arquivo) {
        this.arquivo = arquivo;
    }

    public String getRecibo() {
        return recibo;
    }

    public void setRecibo(String recibo) {
        this.recibo = recibo;
    }
}
