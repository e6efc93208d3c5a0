package com.welsalix.anotaai.model.order;

import java.math.BigDecimal;

/**
 * One discount granted on the order; the amounts of all discounts make up the order discount.
 */
public class Discount {

	public BigDecimal amount;

	public BigDecimal getAmount() {
		return amount;
	}

}
