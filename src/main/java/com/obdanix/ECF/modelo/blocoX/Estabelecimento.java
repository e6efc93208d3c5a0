/*
 * XStream-mapped element named "Estabelecimento" holding IE, CNPJ and business-name strings; the
 * CNPJ setter is the only one that transforms its input.
 */
package com.obdanix.ECF.modelo.blocoX;

import com.obdanix.ECF.Util.Util;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Estabelecimento")
public class Estabelecimento {
	private String Ie;

	private String Cnpj;

	private String NomeEmpresarial;

	public String getCnpj() {
		return Cnpj;
	}

	/**
	 * Stores the result of Util.retiraCaracteresEspeciais rather than the argument, so getCnpj may
	 * return a different string than the one passed in.
	 */
	public void setCnpj(String Cnpj) {
		this.Cnpj = Util.retiraCaracteresEspeciais(Cnpj);
	}

	public String getNomeEmpresarial() {
		return NomeEmpresarial;
	}

	public void setNomeEmpresarial(String NomeEmpresarial) {
		this.NomeEmpresarial = NomeEmpresarial;
	}

	public String getIe() {
		return Ie;
	}

	public void setIe(String Ie) {
		this.Ie = Ie;
	}

	@Override
	public String toString() {
		return "ClassPojo [Cnpj = " + Cnpj + ", NomeEmpresarial = " + NomeEmpresarial + ", Ie = " + Ie + "]";
	}
}
