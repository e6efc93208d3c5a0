/*
 * Gson data holder for a single event returned by the API, with plain getters and setters and no
 * logic.
 */
package com.welsalix.food99.model;

import com.google.gson.annotations.SerializedName;

public class Events {

	/**
	 * Gson reads the value from either the "id" or the "eventId" key and writes it back as "id".
	 * If both keys are present, the last one read wins.
	 */
	@SerializedName(value = "id", alternate = "eventId")
	private String id;
	private String eventType;
	private String orderId;
	private String orderURL;
	/**
	 * Kept as the raw text from the JSON; it is not parsed into a date here.
	 */
	private String createdAt;
	private String sourceAppId;

	public String getId() {
		return id;
	}

	public String getEventType() {
		return eventType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderURL() {
		return orderURL;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getSourceAppId() {
		return sourceAppId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderURL(String orderURL) {
		this.orderURL = orderURL;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setSourceAppId(String sourceAppId) {
		this.sourceAppId = sourceAppId;
	}

}
