/*
 * Holds one R03 partial total, identified by crz and a totalizador code, with padrao set to "R03"
 * by the constructor. valor is a BigDecimal with no scale or sign check.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.math.BigDecimal;

/**
 * Registro R03 do Anexo IV: totalizadores parciais de cada redução Z.
 */
public class R03 extends RegistroECF {
	private String crz;
	private String totalizador;
	private BigDecimal valor;

	public R03() {
		padrao = "R03";
	}

	public String getCrz() {
		return crz;
	}

	public void setCrz(String crz) {
		this.crz = crz;
	}

	public String getTotalizador() {
		return totalizador;
	}

	public void setTotalizador(String totalizador) {
		this.totalizador = totalizador;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
