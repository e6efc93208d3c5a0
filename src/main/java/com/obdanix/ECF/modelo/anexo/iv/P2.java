/*
 * Holds one P2 product line, with padrao set to "P2" by the constructor and plain getters and
 * setters for the rest. Unlike the text amounts of J1 and J2, the rate and price are BigDecimal,
 * so their output form, scale and rounding are left to whatever writes the line.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;

/**
 * Registro P2 do Anexo IV: tabela de produtos cadastrados para venda.
 */
public class P2 extends Bean {
	private String cnpj;
	private String codigo;
	private String descricao;
	private String unidade;
	/**
	 * iat and ippt are stored as given, with no check on their values.
	 */
	private String iat;
	private String ippt;
	private String tributacao;
	/**
	 * No range or scale is checked, and an aliquota that was never set stays null.
	 */
	private BigDecimal aliquota;
	private BigDecimal valor;

	public P2() {
		padrao = "P2";
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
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

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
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

	public String getTributacao() {
		return tributacao;
	}

	public void setTributacao(String tributacao) {
		this.tributacao = tributacao;
	}

	public BigDecimal getAliquota() {
		return aliquota;
	}

	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
