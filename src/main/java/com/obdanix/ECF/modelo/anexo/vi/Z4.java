/*
 * Plain data holder for one Z4 line, extending Bean directly. It holds the buyer's CPF or CNPJ as
 * text, the period total as a BigDecimal, the period bounds dataIni and dataFim, and when the
 * record was written.
 */
package com.obdanix.ECF.modelo.anexo.vi;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Registro Z4 do Anexo VI: total das vendas a um CPF/CNPJ no período.
 */
public class Z4 extends Bean {
	private String cpfcnpj;
	private BigDecimal total;
	private Date dataIni;
	private Date dataFim;
	private Date dataGravacao;
	/**
	 * The time of recording is a Date separate from dataGravacao; nothing here merges the two, so
	 * each is set and read on its own.
	 */
	private Date horaGravacao;

	public Z4() {
		padrao = "Z4";
	}

	public String getCpfcnpj() {
		return cpfcnpj;
	}

	public void setCpfcnpj(String cpfcnpj) {
		this.cpfcnpj = cpfcnpj;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public Date getDataIni() {
		return dataIni;
	}

	public void setDataIni(Date dataIni) {
		this.dataIni = dataIni;
	}

	public Date getDataFim() {
		return dataFim;
	}

	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}

	public Date getDataGravacao() {
		return dataGravacao;
	}

	public void setDataGravacao(Date dataGravacao) {
		this.dataGravacao = dataGravacao;
	}

	public Date getHoraGravacao() {
		return horaGravacao;
	}

	public void setHoraGravacao(Date horaGravacao) {
		this.horaGravacao = horaGravacao;
	}
}
