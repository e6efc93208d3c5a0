/*
 * Four constants naming what is synchronized: CATEGORIAS, CARDAPIO, CARDAPIO_COMPLETO and PEDIDO.
 */
package com.rallato.integracao;

public enum ESincronizacao {
	CATEGORIAS,
	CARDAPIO,
	CARDAPIO_COMPLETO,
	PEDIDO
}
