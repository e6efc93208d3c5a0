/*
 * Holds an integration's on/off flag and base URL, reading a null flag as false and removing one
 * trailing slash from the URL.
 */
package com.rallato.integracao;

public class IntegracaoConfig {
    
    private Boolean habilitado;
    private String base_url;

    public Boolean getHabilitado() {
        if(habilitado == null){
            habilitado = false;
        }
        return habilitado;
    }

    public void setHabilitado(Boolean habilitado) {
        this.habilitado = habilitado;
    }

    public String getBase_url() {
        // Each call strips at most one slash and stores the result, so "x//" becomes "x/", then
        // "x" on the next read.
        if(base_url != null && base_url.endsWith("/")){
            base_url = base_url.substring(0 , (base_url.length()-1));
        }
        return base_url;
    }

    public void setBase_url(String base_url) {
        this.base_url = base_url;
    }
}
