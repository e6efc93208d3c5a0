package com.rallato.integracao.deliverydireto.model;

/**
 * The customer of an order; document is the CPF or CNPJ when given.
 */
public class Customer {
    public int id;
    public String firstName;
    public String lastName;
    public String document;
    public String telephone;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDocument() {
        return document;
    }

    public String getTelephone() {
        return telephone;
    }
}
