/*
 * Describes a table by name and number, both as strings, plus an idempotency key for the table
 * itself and one for its section; converterPedido does not read Order's table field.
 */
package com.rallato.integracao.deliverydireto.model;

public class Table {
    public String idempotencyKey;
    public String name;
    public String number;
    public String tablesectionsIdempotencyKey;

    public String getIdempotencyKey() {
        return idempotencyKey;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getTablesectionsIdempotencyKey() {
        return tablesectionsIdempotencyKey;
    }

    public void setIdempotencyKey(String value) {
        this.idempotencyKey = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public void setTablesectionsIdempotencyKey(String value) {
        this.tablesectionsIdempotencyKey = value;
    }
}
