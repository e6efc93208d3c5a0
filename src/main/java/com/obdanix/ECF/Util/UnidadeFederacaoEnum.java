package com.obdanix.ECF.Util;

/**
 * Siglas das unidades da federação, na ordem alfabética.
 */
public enum UnidadeFederacaoEnum {

    AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO;

}
