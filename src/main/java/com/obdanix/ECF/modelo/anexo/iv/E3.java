/*
 * Holds an E3 record with the ECF's identifying data and the moment stock was updated. padrao is
 * set to "E3" by the constructor, and every other field has a plain getter and setter with no
 * checks.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.util.Date;

/**
 * Registro E3 do Anexo IV: ECF e data/hora em que o estoque foi atualizado.
 */
public class E3 extends Bean {
	private String serie;
	private String mfAdicional;
	private String tipoECF;
	private String marcaECF;
	private String modeloECF;
	/**
	 * A single Date carries both the day and the time of the update, so there is no separate time
	 * field.
	 */
	private Date data;

	public E3() {
		padrao = "E3";
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getMfAdicional() {
		return mfAdicional;
	}

	public void setMfAdicional(String mfAdicional) {
		this.mfAdicional = mfAdicional;
	}

	public String getTipoECF() {
		return tipoECF;
	}

	public void setTipoECF(String tipoECF) {
		this.tipoECF = tipoECF;
	}

	public String getMarcaECF() {
		return marcaECF;
	}

	public void setMarcaECF(String marcaECF) {
		this.marcaECF = marcaECF;
	}

	public String getModeloECF() {
		return modeloECF;
	}

	public void setModeloECF(String modeloECF) {
		this.modeloECF = modeloECF;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
}
