package com.welsalix.anotaai.model.order;

/**
 * The customer of an order; phone is plain text as typed in the app.
 */
public class Customer {

	public String id;
	public String name;
	public String phone;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

}
