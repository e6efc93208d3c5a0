package com.obdanix.ECF.modelo.anexo.vi;

import com.obdanix.ECF.modelo.anexo.Bean;

/**
 * Registro Z9 do Anexo VI: totalização, com o número de registros Z4.
 */
public class Z9 extends Bean {
	private String cnpj;
	private String ie;
	private int registros;

	public Z9() {
		padrao = "Z9";
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getIe() {
		return ie;
	}

	public void setIe(String ie) {
		this.ie = ie;
	}

	public int getRegistros() {
		return registros;
	}

	public void setRegistros(int registros) {
		this.registros = registros;
	}
}
