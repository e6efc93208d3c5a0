package com.welsalix.anotaai.services;

/**
 * Holds the partner token the Anota AI calls are authorised with.
 */
public class DataService {

	private final String authorization;

	public DataService(String authorization) {
		this.authorization = authorization;
	}

}
