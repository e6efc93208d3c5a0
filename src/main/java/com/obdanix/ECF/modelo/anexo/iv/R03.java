package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;

/**
 * Registro R03 do Anexo IV: totalizadores parciais de cada redução Z.
 */
public class R03 extends Bean {
	private String serie;
	private String mfAdicional;
	private String modeloECF;
	private Integer usuario;
	private String crz;
	private String totalizador;
	private BigDecimal valor;

	public R03() {
		padrao = "R03";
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

	@Override
	public String toString() {
		return "R03{" + "serie=" + serie + ", mfAdicional=" + mfAdicional + ", modeloECF=" + modeloECF + ", usuario=" + usuario + ", crz=" + crz + ", totalizador=" + totalizador + ", valor=" + valor + '}';
	}
}
