/*
 * Checked exception that carries only a message string.
 */
package com.welsalix.exceptions;

public class AuthException extends Exception {

	public AuthException(String msg){
		super(msg);
	}
	
	
}
