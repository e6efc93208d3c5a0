/*
 * Data holder that tags itself with the code "N1" and exposes the CNPJ, IE, IM and razao fields it
 * inherits from Cabecalho through overriding accessors that read and write those fields directly.
 */
package com.obdanix.ECF.modelo.anexo.iii;

import com.obdanix.ECF.modelo.anexo.Cabecalho;

public class N1 extends Cabecalho{

	public N1() {
		padrao = "N1";
	}

	@Override
	public String getCnpj() {
		return cnpj;
	}

	@Override
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	@Override
	public String getIe() {
		return ie;
	}

	@Override
	public void setIe(String ie) {
		this.ie = ie;
	}

	@Override
	public String getIm() {
		return im;
	}

	@Override
	public void setIm(String im) {
		this.im = im;
	}

	@Override
	public String getRazao() {
		return razao;
	}

	@Override
	public void setRazao(String razao) {
		this.razao = razao;
	}
	
	
	
}
