/*
 * Lists the supported device brands as enum constants and derives name and model lists from them.
 */
package com.obdanix.ECF.Util;

import java.util.ArrayList;
import java.util.List;

public enum MarcaEnum {

    DEMONSTRACAO, NFCE;

    /**
     * Returns the constant names in declaration order: DEMONSTRACAO, then NFCE.
     */
    public static List<String> getMarcas() {
        List<String> lista = new ArrayList<>();

        for (MarcaEnum marca : MarcaEnum.values()) {
            lista.add(marca.name());
        }

        return lista;
    }

    public static List<String> getModelos() {
        List<String> lista = new ArrayList<>();

        for (MarcaEnum value : MarcaEnum.values()) {
            lista.addAll(getModelos(value));
        }

        return lista;
    }

    /**
     * Every branch leaves the new list empty, so each brand yields no models and getModelos()
     * returns an empty list; a null marca makes the switch throw NullPointerException.
     */
    public static List<String> getModelos(MarcaEnum marca) {
        List<String> lista = new ArrayList<>();

        switch (marca) {
            case DEMONSTRACAO:
                lista.clear();
                break;
            default:
                break;
        }

        return lista;
    }

}
