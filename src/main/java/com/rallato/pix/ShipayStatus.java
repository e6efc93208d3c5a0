/*
 * Holds the decoded reply of ShipayService's status call: order id, paid amount and status, filled
 * by Gson from keys named exactly like the fields.
 */
package com.rallato.pix;

import java.math.BigDecimal;

public class ShipayStatus {

		private String order_id;
		private BigDecimal paid_amount;
		private String status;
		
		public String getOrder_id() {
			return order_id;
		}
		public BigDecimal getPaid_amount() {
			return paid_amount;
		}
		public String getStatus() {
			return status;
		}
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}
		public void setPaid_amount(BigDecimal paid_amount) {
			this.paid_amount = paid_amount;
		}
		public void setStatus(String status) {
			this.status = status;
		}

}
