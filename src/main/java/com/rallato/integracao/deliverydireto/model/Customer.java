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

    public void setId(int value) {
        this.id = value;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public void setDocument(String value) {
        this.document = value;
    }

    public void setTelephone(String value) {
        this.telephone = value;
    }
}
