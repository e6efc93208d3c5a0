/*
 * Declares three statuses; ordinal() follows declaration order, from AGUARDANDO at 0 to FINALIZADO
 * at 2.
 */
package com.obdanix.ECF.model;

public enum StatusFila {
    AGUARDANDO,
    PRODUZINDO,
    FINALIZADO
}
