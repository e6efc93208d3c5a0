/*
 * Two order kinds, BALCAO and DELIVERY, carrying no data beyond the constant.
 */
package com.obdanix.enums;

public enum TipoPedido {
	
	BALCAO,
	DELIVERY;

}
