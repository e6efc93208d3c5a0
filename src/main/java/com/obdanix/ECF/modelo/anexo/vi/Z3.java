/*
 * Bean subclass tagged "Z3" in its constructor, holding three text fields, laudo, aplicativo and
 * versao, with plain accessors and no checks on the values.
 */
package com.obdanix.ECF.modelo.anexo.vi;

import com.obdanix.ECF.modelo.anexo.Bean;

public class Z3 extends Bean{
	private String laudo;
	private String aplicativo;
	private String versao;
	
	public Z3(){
		padrao = "Z3";
	}

	public String getLaudo() {
		return laudo;
	}

	public void setLaudo(String laudo) {
		this.laudo = laudo;
	}

	public String getAplicativo() {
		return aplicativo;
	}

	public void setAplicativo(String aplicativo) {
		this.aplicativo = aplicativo;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}
}
