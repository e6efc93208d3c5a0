package com.rallato.elgin.enums;

/**
 * Payment asked of the Elgin TEF. DEV closes the payment as approved without contacting the
 * pinpad; the kiosk uses it only with the "dev" environment variable set and the TEF off.
 */
public enum Operacao {
    CREDITO,
    DEBITO,
    PIX,
    DEV
}
