/*
 * Holds one private nsuTerminal string, with no accessors or other members.
 */
package com.rallato.elgin.retornos;

public class Transacao {
	private String nsuTerminal;

	
}
