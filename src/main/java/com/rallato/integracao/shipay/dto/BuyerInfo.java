/*
 * Declares a buyer class with no fields, constructors or methods of its own.
 */
package com.rallato.integracao.shipay.dto;

public class BuyerInfo {
}
