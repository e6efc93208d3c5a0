/*
 * Holds three text values, data, arquivo and recibo, filled by the three-argument constructor or
 * by the setters. Nothing is parsed, so data stays a String in whatever form it was given.
 */
package com.obdanix.pojo;

public class Estoque {
    private String data;
    private String arquivo;
    private String recibo;

    public Estoque() {
    }
    
    
    public Estoque(String data, String arquivo, String recibo) {
        this.data = data;
        this.arquivo = arquivo;
        this.recibo = recibo;
    }

    @Override
    public String toString() {
        // Includes all three fields; a null field prints as the text null.
        return "Estoque{" + "data=" + data + ", arquivo=" + arquivo + ", recibo=" + recibo + '}';
    }

    

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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
