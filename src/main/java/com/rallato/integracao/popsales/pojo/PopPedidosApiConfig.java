/*
 * Holds the settings for a pedidos integration on top of the shared IntegracaoConfig fields: a
 * company id, an API value, login credentials and two on/off flags. The two Boolean getters turn
 * an unset (null) flag into false and store that false back in the field, so callers can unbox the
 * result without a null check.
 */
package com.rallato.integracao.popsales.pojo;

import com.rallato.integracao.IntegracaoConfig;

public class PopPedidosApiConfig extends IntegracaoConfig {

    private String company_id;
    private String api;
    private Boolean confirmarAutomatico;
    private String username;
    private String password;
    private Boolean habilitarGarcomDigital;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public Boolean getConfirmarAutomatico() {
        if (confirmarAutomatico == null) confirmarAutomatico = false;
        return confirmarAutomatico;
    }

    public void setConfirmarAutomatico(Boolean confirmarAutomatico) {
        this.confirmarAutomatico = confirmarAutomatico;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getHabilitarGarcomDigital() {
        if (habilitarGarcomDigital == null) habilitarGarcomDigital = false;
            return habilitarGarcomDigital;
    }

    public void setHabilitarGarcomDigital(Boolean habilitarGarcomDigital) {
        this.habilitarGarcomDigital = habilitarGarcomDigital;
    }

    @Override
    public String toString() {
        // The text includes only company_id; the API value, username, password and both flags do
        // not appear in it.
        return "PopSalesApiConfig{" +
                "company_id=" + company_id +
                '}';
    }
}
