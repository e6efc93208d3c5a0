package com.welsalix.anotaai.model.list;

/**
 * Schedule of an order placed for later; date is the ISO date-time it is due.
 */
public class Schedule {

	private String date;

	public String getDate() {
		return date;
	}

}
