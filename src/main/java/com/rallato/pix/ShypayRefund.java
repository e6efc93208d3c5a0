package com.rallato.pix;

/**
 * Reply of a PIX refund, read by Gson in ShipayService. status is the order's state after the
 * request (e.g. "refund_pending" while the refund settles); code is the HTTP code of the reply,
 * set by the service, since 422 and 500 replies are read as well.
 */
public class ShypayRefund {

	private String status;
	private Integer code;

	public String getStatus() {
		return status;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

}
