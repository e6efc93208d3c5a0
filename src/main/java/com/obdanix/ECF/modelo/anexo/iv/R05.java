/*
 * Holds one R05 record for an item of a fiscal coupon, with padrao set to "R05" by the
 * constructor. Quantity and amounts are BigDecimal, and two Integer decimal counts sit beside
 * them. coo, documento and item are strings, so relating an item to its coupon goes through text.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.math.BigDecimal;

/**
 * Registro R05 do Anexo IV: itens de cada cupom fiscal.
 */
public class R05 extends RegistroECF {
	/**
	 * A String here, while R04 keeps coo and documento as Integer. "000123" and 123 match only
	 * after parsing the string.
	 */
	private String coo;
	private String documento;
	/**
	 * item is text, so sorting by it puts "10" before "9"; numeric order needs parsing.
	 */
	private String item;
	private String codigo;
	private String descricao;
	private BigDecimal quantidade;
	private String unidade;
	private BigDecimal bruto;
	private BigDecimal desconto;
	private BigDecimal acrescimo;
	/**
	 * total is stored, not derived from bruto, desconto and acrescimo, so the caller supplies each
	 * of them.
	 */
	private BigDecimal total;
	private String totalizador;
	/**
	 * The cancel flag and the three cancelado amounts are set independently. Nothing here stops a
	 * flag being set without amounts, or amounts without the flag.
	 */
	private String cancelado;
	private BigDecimal canceladoQtd;
	private BigDecimal canceladoValor;
	private BigDecimal canceladoAcrescimo;
	/**
	 * iat and ippt are text stored as given, like the fields of the same names in P2.
	 */
	private String iat;
	private String ippt;
	/**
	 * These counts are kept apart from the BigDecimal values and are not inferred from their
	 * scale. A quantidade of 1.500 has scale 3 whatever decimalQuantidade says.
	 */
	private Integer decimalQuantidade;
	private Integer decimalValor;

	public R05() {
		padrao = "R05";
	}

	public String getCoo() {
		return coo;
	}

	public void setCoo(String coo) {
		this.coo = coo;
	}

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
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

	public BigDecimal getAcrescimo() {
		return acrescimo;
	}

	public void setAcrescimo(BigDecimal acrescimo) {
		this.acrescimo = acrescimo;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public String getTotalizador() {
		return totalizador;
	}

	public void setTotalizador(String totalizador) {
		this.totalizador = totalizador;
	}

	public String getCancelado() {
		return cancelado;
	}

	public void setCancelado(String cancelado) {
		this.cancelado = cancelado;
	}

	public BigDecimal getCanceladoQtd() {
		return canceladoQtd;
	}

	public void setCanceladoQtd(BigDecimal canceladoQtd) {
		this.canceladoQtd = canceladoQtd;
	}

	public BigDecimal getCanceladoValor() {
		return canceladoValor;
	}

	public void setCanceladoValor(BigDecimal canceladoValor) {
		this.canceladoValor = canceladoValor;
	}

	public BigDecimal getCanceladoAcrescimo() {
		return canceladoAcrescimo;
	}

	public void setCanceladoAcrescimo(BigDecimal canceladoAcrescimo) {
		this.canceladoAcrescimo = canceladoAcrescimo;
	}

	public String getIat() {
		return iat;
	}

	public void setIat(String iat) {
		this.iat = iat;
	}

	public String getIppt() {
		return ippt;
	}

	public void setIppt(String ippt) {
		this.ippt = ippt;
	}

	public Integer getDecimalQuantidade() {
		return decimalQuantidade;
	}

	public void setDecimalQuantidade(Integer decimalQuantidade) {
		this.decimalQuantidade = decimalQuantidade;
	}

	public Integer getDecimalValor() {
		return decimalValor;
	}

	public void setDecimalValor(Integer decimalValor) {
		this.decimalValor = decimalValor;
	}
}
