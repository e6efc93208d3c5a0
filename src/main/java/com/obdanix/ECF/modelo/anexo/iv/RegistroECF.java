package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

/**
 * Base dos registros R02 a R07 do Anexo IV, que começam pela identificação do ECF: número de
 * série, MF adicional, modelo e número do usuário.
 */
public abstract class RegistroECF extends Bean {

	private String serie;
	private String mfAdicional;
	private String modeloECF;
	private Integer usuario;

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

	public String getModeloECF() {
		return modeloECF;
	}

	public void setModeloECF(String modeloECF) {
		this.modeloECF = modeloECF;
	}

	public Integer getUsuario() {
		return usuario;
	}

	public void setUsuario(Integer usuario) {
		this.usuario = usuario;
	}
}
