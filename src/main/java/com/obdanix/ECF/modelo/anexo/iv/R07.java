/*
 * Plain data holder for one R07 payment line, with the ECF identification inherited from
 * RegistroECF. The document keys coo, ccf and gnf are text, the amounts are BigDecimal, and no
 * setter validates or rounds its input.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.math.BigDecimal;

/**
 * Registro R07 do Anexo IV: meios de pagamento de cada cupom ou comprovante não fiscal.
 */
public class R07 extends RegistroECF {
	private String coo;
	private String ccf;
	private String gnf;
	private String meioPagamento;
	private BigDecimal valor;
	/**
	 * Held as text, apart from the BigDecimal valorEstorno; setting one never changes the other.
	 */
	private String estorno;
	private BigDecimal valorEstorno;

	public R07() {
		// The record code is set at construction, so every R07 carries it.
		padrao = "R07";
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
}
