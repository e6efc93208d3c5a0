/*
 * Two capture modes, PESO and VALOR, each storing its code letter in modo.
 */
package com.obdanix.enums;

public enum ModoCaptura {
	
	PESO("P"), VALOR("V");
	
	public String modo;
	
	private ModoCaptura (String modo) {
		this.modo = modo;
	}

}
