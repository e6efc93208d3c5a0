/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.obdanix.view;

public class DeliveryPendenteView {
	
}
