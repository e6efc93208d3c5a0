/*
 * Lists street types as enum constants and offers their names as a JavaFX observable list.
 */
package com.obdanix.pojo;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public enum TipoLogradouro {

    RUA, AVENIDA, ALAMEDA, TRAVESSA, BECO, VIELA, PRAÇA, RODOVIA, RURAL;


    /**
     * Builds a new list of constant names in declaration order via toString, such as "RUA" or
     * "PRAÇA" with its accent.
     */
    public static ObservableList getTiposLogradouro() {
        ObservableList<String> tipos = FXCollections.observableArrayList();
        for (TipoLogradouro value : TipoLogradouro.values()) {
            tipos.add(value.toString());
        }
        return tipos;
    }
}
