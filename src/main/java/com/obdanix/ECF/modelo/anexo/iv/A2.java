package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Registro A2 do Anexo IV: total diário de cada meio de pagamento. tipoPagamento é 1 (cupom
 * fiscal), 2 (comprovante não fiscal) ou 3 (nota fiscal).
 */
public class A2 extends Bean {
	private Date data;
	private String meioPagamento;
	private String tipoPagamento;
	private BigDecimal valor;

	public A2() {
		padrao = "A2";
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getMeioPagamento() {
		return meioPagamento;
	}

	public void setMeioPagamento(String meioPagamento) {
		this.meioPagamento = meioPagamento;
	}

	public String getTipoPagamento() {
		return tipoPagamento;
	}

	public void setTipoPagamento(String tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
