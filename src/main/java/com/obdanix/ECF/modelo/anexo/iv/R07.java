package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;

/**
 * Registro R07 do Anexo IV: meios de pagamento de cada cupom ou comprovante não fiscal.
 */
public class R07 extends Bean {
	private String serie;
	private String mfAdicional;
	private String modeloECF;
	private Integer usuario;
	private String coo;
	private String ccf;
	private String gnf;
	private String meioPagamento;
	private BigDecimal valor;
	private String estorno;
	private BigDecimal valorEstorno;

	public R07() {
		padrao = "R07";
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

	public String getCcf() {
		return ccf;
	}

	public void setCcf(String ccf) {
		this.ccf = ccf;
	}

	public String getGnf() {
		return gnf;
	}

	public void setGnf(String gnf) {
		this.gnf = gnf;
	}

	public String getMeioPagamento() {
		return meioPagamento;
	}

	public void setMeioPagamento(String meioPagamento) {
		this.meioPagamento = meioPagamento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getEstorno() {
		return estorno;
	}

	public void setEstorno(String estorno) {
		this.estorno = estorno;
	}

	public BigDecimal getValorEstorno() {
		return valorEstorno;
	}

	public void setValorEstorno(BigDecimal valorEstorno) {
		this.valorEstorno = valorEstorno;
	}

	@Override
	public String toString() {
		return "R07{" + "serie=" + serie + ", mfAdicional=" + mfAdicional + ", modeloECF=" + modeloECF + ", usuario=" + usuario + ", coo=" + coo + ", ccf=" + ccf + ", gnf=" + gnf + ", meioPagamento=" + meioPagamento + ", valor=" + valor + ", estorno=" + estorno + ", valorEstorno=" + valorEstorno + '}';
	}
}
