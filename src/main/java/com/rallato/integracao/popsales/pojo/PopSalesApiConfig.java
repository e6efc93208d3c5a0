/*
 * Smaller settings holder for a sales integration: a company id and an auto-confirm flag on top of
 * the shared IntegracaoConfig fields.
 */
package com.rallato.integracao.popsales.pojo;

import com.rallato.integracao.IntegracaoConfig;

public class PopSalesApiConfig extends IntegracaoConfig {

    private String company_id;
    private Boolean confirmarAutomatico;

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public Boolean getConfirmarAutomatico() {
        // An unset flag is read as false and written back, so this getter never returns null.
        if (confirmarAutomatico == null) confirmarAutomatico = false;
        return confirmarAutomatico;
    }

    public void setConfirmarAutomatico(Boolean confirmarAutomatico) {
        this.confirmarAutomatico = confirmarAutomatico;
    }

    @Override
    public String toString() {
        return "PopSalesApiConfig{" +
                "company_id=" + company_id +
                '}';
    }
}
