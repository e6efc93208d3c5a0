/*
 * TEXTO carries code "1" and GRAFICO code "0", both returned by getTipo.
 */
package com.rallato.enums;

public enum ImpressoraTipo {
	TEXTO("1"), GRAFICO("0");

	private String tipo;

	ImpressoraTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getTipo() {
		return tipo;
	}
}
