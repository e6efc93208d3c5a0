/*
 * Serialized by XStream as the DadosReducaoZ element. Every counter and total is a String, so
 * values are written exactly as set, and only CRZ has a getter.
 */
package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Contadores e totais da Redução Z; a data de referência vai como yyyy-MM-dd.
 */
@XStreamAlias("DadosReducaoZ")
public class DadosReducaoZ {
	/**
	 * Plain text with no parsing, so a wrongly formatted date passes straight into the output.
	 */
	private String DataReferencia;

	private String CRZ;

	private String COO;

	private String CRO;

	private String VendaBrutaDiaria;

	private String GT;

	/**
	 * Nested element that holds the partial totalizers.
	 */
	private TotalizadoresParciais TotalizadoresParciais;

	public void setDataReferencia(String DataReferencia) {
		this.DataReferencia = DataReferencia;
	}

	public String getCRZ() {
		return CRZ;
	}

	public void setCRZ(String CRZ) {
		this.CRZ = CRZ;
	}

	public void setCOO(String COO) {
		this.COO = COO;
	}

	public void setCRO(String CRO) {
		this.CRO = CRO;
	}

	public void setVendaBrutaDiaria(String VendaBrutaDiaria) {
		this.VendaBrutaDiaria = VendaBrutaDiaria;
	}

	public void setGT(String GT) {
		this.GT = GT;
	}

	public void setTotalizadoresParciais(TotalizadoresParciais TotalizadoresParciais) {
		this.TotalizadoresParciais = TotalizadoresParciais;
	}
}
