package com.welsalix.anotaai.model.order;

import java.math.BigDecimal;

/**
 * A choice made inside an item: a pizza flavour when externalId starts with "S", otherwise a
 * complement.
 */
public class SubItem {

	public String name;
	public BigDecimal quantity;
	public BigDecimal price;
	public String externalId;

	public String getName() {
		return name;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public String getExternalId() {
		return externalId;
	}

}
