/*
 * Six plain constants with no fields, constructor or methods.
 */
package com.obdanix.ECF.Util;

public enum Liberacoes {

    //LIBERAÇÕES
    CANCELAMENTO_ITEM,
    CANCELAMENTO_CONTA,
    DESCONTO,
    ACRESCIMO,
    TRANSFERENCIA,
    ALTERAR_PRECO_BALCAO
}
