/*
 * Lists the three states an order can be in: opened, canceled or closed.
 */
package com.rallato.integracao.deliveryMuch.pojo;

public enum STATUS {
	OPENED, CANCELED, CLOSED
}
