package com.obdanix.test;

import java.util.Arrays;

/**
 * String checks.
 */
public class StringUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean isNotEmpty(String texto) {
        return !isEmpty(texto);
    }

    /**
     * True when valor equals one of the items.
     */
    public static boolean isInArray(String valor, String[] itens) {
        return valor != null && itens != null && Arrays.asList(itens).contains(valor);
    }

}
