package com.rallato.integracao.garcom;

/**
 * The company's account in the digital waiter service, kept as JSON in
 * empresa.json_garcom_digital; its orders are fetched by id_company.
 */
public class UserGarcom {

    private Integer id_company;

    public Integer getId_company() {
        return id_company;
    }
}
