/*
 * Holds one R02 record for a Z reduction, extending RegistroECF, with padrao set to "R02". The
 * counters crz, coo and cro are strings, so their digits and any leading zeros are kept exactly as
 * given.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Registro R02 do Anexo IV: reduções Z emitidas no período.
 */
public class R02 extends RegistroECF {
	/**
	 * R03 has the same crz field, which can relate its partial totals to this record.
	 */
	private String crz;
	private String coo;
	private String cro;
	/**
	 * movimento and emissao are two separate dates, set independently and never compared here.
	 */
	private Date movimento;
	private Date emissao;
	private BigDecimal bruto;
	private String issqn;

	public R02() {
		padrao = "R02";
	}

	public String getCrz() {
		return crz;
	}

	public void setCrz(String crz) {
		this.crz = crz;
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public String getCro() {
		return cro;
	}

	public void setCro(String cro) {
		this.cro = cro;
	}

	public Date getMovimento() {
		return movimento;
	}

	public void setMovimento(Date movimento) {
		this.movimento = movimento;
	}

	public Date getEmissao() {
		return emissao;
	}

	public void setEmissao(Date emissao) {
		this.emissao = emissao;
	}

	public BigDecimal getBruto() {
		return bruto;
	}

	public void setBruto(BigDecimal bruto) {
		this.bruto = bruto;
	}

	public String getIssqn() {
		return issqn;
	}

	public void setIssqn(String issqn) {
		this.issqn = issqn;
	}
}
