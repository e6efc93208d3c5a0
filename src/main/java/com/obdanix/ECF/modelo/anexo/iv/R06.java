package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.util.Date;

/**
 * Registro R06 do Anexo IV: documentos não fiscais emitidos (relatórios gerenciais e
 * comprovantes).
 */
public class R06 extends Bean {
	private String serie;
	private String mfAdicional;
	private String modeloECF;
	private Integer usuario;
	private String coo;
	private String gnf;
	private String grg;
	private String cdc;
	private String tipo;
	private Date data;

	public R06() {
		padrao = "R06";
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

	@Override
	public String toString() {
		return "R06{" + "serie=" + serie + ", mfAdicional=" + mfAdicional + ", modeloECF=" + modeloECF + ", usuario=" + usuario + ", coo=" + coo + ", gnf=" + gnf + ", grg=" + grg + ", cdc=" + cdc + ", tipo=" + tipo + ", data=" + data + '}';
	}
}
