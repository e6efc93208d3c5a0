/*
 * Lists the four stages an order moves through, from waiting on the company to delivered.
 */
package com.rallato.integracao.deliveryMuch.pojo;

public enum STAGE {
	WAITING_COMPANY, CONFIRMED, READY, DELIVERED
}
