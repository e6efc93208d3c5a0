package com.obdanix.ECF.modelo.sintegra;

/**
 * Registro 60A do Sintegra (analítico): valor acumulado, em centavos, de cada situação
 * tributária/alíquota no dia.
 */
public class Dados60A {
	private String totalizador;
	private long valor;

	public String getTotalizador() {
		return totalizador;
	}

	public void setTotalizador(String totalizador) {
		this.totalizador = totalizador;
	}

	public long getValor() {
		return valor;
	}

	public void setValor(long valor) {
		this.valor = valor;
	}
}
