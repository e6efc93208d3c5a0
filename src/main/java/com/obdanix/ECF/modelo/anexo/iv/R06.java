/*
 * Plain data holder for one R06 line. The ECF identification comes from RegistroECF, and this
 * class adds the coo, gnf, grg and cdc counters and tipo as text, plus a data date. Each setter
 * stores whatever it is given, null included.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.util.Date;

/**
 * Registro R06 do Anexo IV: documentos não fiscais emitidos (relatórios gerenciais e
 * comprovantes).
 */
public class R06 extends RegistroECF {
	private String coo;
	private String gnf;
	private String grg;
	private String cdc;
	private String tipo;
	private Date data;

	public R06() {
		// Tags each instance with its record code before any field is set.
		padrao = "R06";
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public String getGnf() {
		return gnf;
	}

	public void setGnf(String gnf) {
		this.gnf = gnf;
	}

	public String getGrg() {
		return grg;
	}

	public void setGrg(String grg) {
		this.grg = grg;
	}

	public String getCdc() {
		return cdc;
	}

	public void setCdc(String cdc) {
		this.cdc = cdc;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
}
