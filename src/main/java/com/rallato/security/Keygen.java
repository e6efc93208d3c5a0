/*
 * Holds the client licence data carried in an encrypted key. The constructor passes the key string
 * to CriptoUtils.decripto with the "MD5" and "AES" arguments, parses the resulting text as JSON
 * into a temporary Keygen with Gson, and copies each field onto itself. The getters and setters
 * then expose those values. Gson matches JSON keys to field names, so the key's JSON must use
 * these exact names.
 */
package com.rallato.security;

import com.google.gson.Gson;
import com.obdanix.ECF.Util.CriptoUtils;

import java.util.Date;
import java.util.List;

public class Keygen {

    private String cnpj;
    private String nomeFantasia;
    private String razaoSocial;
    private String tipoSistema;

    /**
     * List of Sistema entries read from the key's JSON array with the same name; it stays null
     * when the key has no such field.
     */
    private List<Sistema> sistema;

    /**
     * Gson parses this value from the JSON date text with its default date handling, so a date in
     * another format makes the constructor fail.
     */
    private Date dtVencimento;

    private String tipoComercio;

    /**
     * Gson builds the temporary object without calling this constructor, so there is no recursion.
     * A decrypt or parse error reaches the caller unchecked, and decrypted text that is empty
     * makes Gson return null, which fails at the first getter call.
     */
    public Keygen(String chave) {
        String saida = CriptoUtils.decripto(chave, "MD5", "AES");
        System.out.println(saida);
        Keygen cliente = new Gson().fromJson(saida, Keygen.class);
        this.cnpj = cliente.getCnpj();
        this.nomeFantasia = cliente.getNomeFantasia();
        this.razaoSocial = cliente.getRazaoSocial();
        this.dtVencimento = cliente.getDtVencimento();
        this.sistema = cliente.getSistema();
        this.tipoSistema = cliente.getTipoSistema();
        this.tipoComercio = cliente.getTipoComercio();
    }

    @Override
    public String toString() {
        return "Keygen{" + "cnpj=" + cnpj + ", nomeFantasia=" + nomeFantasia + ", razaoSocial=" + razaoSocial + ", tipoSistema=" + tipoSistema + ", sistema=" + sistema + ", dtVencimento=" + dtVencimento + '}';
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getTipoSistema() {
        return tipoSistema;
    }

    public List<Sistema> getSistema() {
        return sistema;
    }

    public Date getDtVencimento() {
        return dtVencimento;
    }

    public String getTipoComercio() {
        return tipoComercio;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setTipoSistema(String tipoSistema) {
        this.tipoSistema = tipoSistema;
    }

    public void setSistema(List<Sistema> sistema) {
        this.sistema = sistema;
    }

    public void setDtVencimento(Date dtVencimento) {
        this.dtVencimento = dtVencimento;
    }

    public void setTipoComercio(String tipoComercio) {
        this.tipoComercio = tipoComercio;
    }

}
