/*
 * Keeps the last emitted NFC-e number and a mode in public static fields, so one pair of values is
 * shared by the whole program instead of by each object.
 */
package com.obdanix.pojo;

public class SessaoNfceStatus {

    public static Integer ultimaNFCEEmitida;
    public static String modo;

    /**
     * Creating an instance overwrites the shared static values for every other user; the new
     * object itself holds nothing of its own.
     */
    public SessaoNfceStatus(Integer ultimaNFCEEmitida, String modo) {
        SessaoNfceStatus.ultimaNFCEEmitida = ultimaNFCEEmitida;
        SessaoNfceStatus.modo = modo;
    }

    public static Integer getUltimaNFCEEmitida() {
        return ultimaNFCEEmitida;
    }

    public static void setUltimaNFCEEmitida(Integer ultimaNFCEEmitida) {
        SessaoNfceStatus.ultimaNFCEEmitida = ultimaNFCEEmitida;
    }

    public static void setModo(String modo) {
        SessaoNfceStatus.modo = modo;
    }

    public static String getModo() {
        return modo;
    }
}
