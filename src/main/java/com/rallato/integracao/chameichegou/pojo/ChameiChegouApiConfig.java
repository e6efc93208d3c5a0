package com.rallato.integracao.chameichegou.pojo;

import com.rallato.integracao.IntegracaoConfig;

/**
 * Chamei Chegou settings kept as JSON in empresa.json_chamei_chegou: besides the address and the
 * flag, the company id the delivery requests are opened for.
 */
public class ChameiChegouApiConfig extends IntegracaoConfig {

    private String idCompany;

    public String getIdCompany() {
        return idCompany;
    }
}
