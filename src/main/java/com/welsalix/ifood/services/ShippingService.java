/*
 * Declares a public service class that has no fields or methods.
 */
package com.welsalix.ifood.services;

public class ShippingService {
}
