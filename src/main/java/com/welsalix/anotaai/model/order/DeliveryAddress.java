/*
 * Holds the delivery address of an order as six public text fields, each also readable through a
 * getter that returns the field as it stands.
 */
package com.welsalix.anotaai.model.order;

/**
 * Delivery address of an order of type DELIVERY.
 */
public class DeliveryAddress {

	/**
	 * Every field is public and starts null, so one never set stays null through its getter too.
	 */
	public String streetName;
	public String streetNumber;
	public String neighborhood;
	public String city;
	public String complement;
	public String reference;

	public String getStreetName() {
		return streetName;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getCity() {
		return city;
	}

	public String getComplement() {
		return complement;
	}

	public String getReference() {
		return reference;
	}

}
