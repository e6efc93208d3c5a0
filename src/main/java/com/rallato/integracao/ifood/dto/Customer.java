package com.rallato.integracao.ifood.dto;

import lombok.Data;

/**
 * The iFood customer; taxPayerIdentificationNumber is the CPF or CNPJ when given.
 */
@Data
public class Customer {
    private String id;
    private String name;
    private String phone;
    private String taxPayerIdentificationNumber;
}
