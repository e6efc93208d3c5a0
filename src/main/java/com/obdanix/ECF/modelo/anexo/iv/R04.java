/*
 * Holds one R04 fiscal coupon record, with padrao set to "R04". Amounts are BigDecimal here, while
 * J1 keeps amounts of the same kind as cent strings, so code that fills both from one sale must
 * convert them in two different ways.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Registro R04 do Anexo IV: cupons fiscais emitidos, com o adquirente.
 */
public class R04 extends RegistroECF {
	/**
	 * documento and coo are Integer here but String in R05, so matching a coupon to its items
	 * needs a conversion on one side.
	 */
	private Integer documento;
	private Integer coo;
	private Date data;
	private BigDecimal bruto;
	private BigDecimal desconto;
	/**
	 * Each tipo field is text set separately from its amount, and neither is checked against the
	 * other.
	 */
	private String tipoDesconto;
	private BigDecimal acrescimo;
	private String tipoAcrescimo;
	/**
	 * liquido is stored as given rather than derived from bruto, desconto and acrescimo, so the
	 * caller supplies all four.
	 */
	private BigDecimal liquido;
	/**
	 * cancelado is text and canceladoAcrescimo a separate amount, and no rule here links them.
	 */
	private String cancelado;
	private BigDecimal canceladoAcrescimo;
	private String ordemAcresDesc;
	private String clienteNome;
	/**
	 * Stored as given, so the CPF keeps whatever punctuation or leading zeros the caller used.
	 */
	private String clienteCPF;

	public R04() {
		padrao = "R04";
	}

	public Integer getDocumento() {
		return documento;
	}

	public void setDocumento(Integer documento) {
		this.documento = documento;
	}

	public Integer getCoo() {
		return coo;
	}

	public void setCoo(Integer coo) {
		this.coo = coo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public BigDecimal getBruto() {
		return bruto;
	}

	public void setBruto(BigDecimal bruto) {
		this.bruto = bruto;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public String getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(String tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public String getTipoAcrescimo() {
		return tipoAcrescimo;
	}

	public void setTipoAcrescimo(String tipoAcrescimo) {
		this.tipoAcrescimo = tipoAcrescimo;
	}

	public BigDecimal getLiquido() {
		return liquido;
	}

	public void setLiquido(BigDecimal liquido) {
		this.liquido = liquido;
	}

	public String getCancelado() {
		return cancelado;
	}

	public void setCancelado(String cancelado) {
		this.cancelado = cancelado;
	}

	public BigDecimal getCanceladoAcrescimo() {
		return canceladoAcrescimo;
	}

	public void setCanceladoAcrescimo(BigDecimal canceladoAcrescimo) {
		this.canceladoAcrescimo = canceladoAcrescimo;
	}

	public String getOrdemAcresDesc() {
		return ordemAcresDesc;
	}

	public void setOrdemAcresDesc(String ordemAcresDesc) {
		this.ordemAcresDesc = ordemAcresDesc;
	}

	public String getClienteNome() {
		return clienteNome;
	}

	public void setClienteNome(String clienteNome) {
		this.clienteNome = clienteNome;
	}

	public String getClienteCPF() {
		return clienteCPF;
	}

	public void setClienteCPF(String clienteCPF) {
		this.clienteCPF = clienteCPF;
	}
}
