package com.rallato.integracao.garcom;

/**
 * An item of a digital waiter order (OrderGarcom.itens). Nothing of it is read, so it has no
 * fields and Gson skips its data.
 */
public class ItemGarcom {
}
