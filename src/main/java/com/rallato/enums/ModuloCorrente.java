/*
 * Three constants for the current module: SALAO, BALCAO and DELIVERY.
 */
package com.rallato.enums;

public enum ModuloCorrente {
	SALAO,
	BALCAO,
	DELIVERY;
}
