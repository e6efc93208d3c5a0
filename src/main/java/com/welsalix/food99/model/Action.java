/*
 * Lists the order-handling actions and maps each one to the URL path segment used for that action.
 */
package com.welsalix.food99.model;

/**
 * Acoes de manipulacao de pedido e seus respectivos caminhos de URL.
 */
public enum Action {
	CONFIRM,
	READY_FOR_PICKUP,
	PICKED_UP,
	DISPATCH,
	DELIVERED,
	REQUEST_CANCEL,
	ACCEPT_CANCEL,
	DENY_CANCEL;

	/**
	 * Matching ignores case, e.g. "ready_for_pickup" gives READY_FOR_PICKUP; a null or unknown
	 * name gives null instead of an exception.
	 */
	public static Action byName(String name) {
		if (name == null) {
			return null;
		}
		try {
			return Action.valueOf(name.toUpperCase());
		} catch (Exception e) {
			return null;
		}
	}

	public String getURL() {
		switch (this) {
			case CONFIRM:
				return "/confirm";
			case READY_FOR_PICKUP:
				return "/readyForPickup";
			case PICKED_UP:
				return "/pickedUp";
			case DISPATCH:
				return "/dispatch";
			case DELIVERED:
				return "/delivered";
			case REQUEST_CANCEL:
				return "/requestCancellation";
			case ACCEPT_CANCEL:
				return "/acceptCancellation";
			case DENY_CANCEL:
				return "/denyCancellation";
			// Every constant has a case; the default gives the method a return on all paths, as
			// the compiler requires.
			default:
				return "";
		}
	}

}
