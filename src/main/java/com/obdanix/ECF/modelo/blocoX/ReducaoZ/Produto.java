/*
 * XStream writes one Produto element per item, with six text children in declaration order.
 * Quantity and unit price stay strings, so the caller does all number formatting before setting
 * them.
 */
package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Produto vendido em um totalizador parcial; o valor unitário vem com vírgula decimal.
 */
@XStreamAlias("Produto")
public class Produto {
	private String Codigo;

	private String Descricao;

	private String CodigoTipo;

	private String Quantidade;

	private String Unidade;

	/**
	 * Stored as text, so a price of twelve and a half must be set as "12,50"; nothing here
	 * converts a BigDecimal or a dot-decimal string.
	 */
	private String ValorUnitario;

	public String getCodigo() {
		return Codigo;
	}

	public void setCodigo(String Codigo) {
		this.Codigo = Codigo;
	}

	public String getDescricao() {
		return Descricao;
	}

	public void setDescricao(String Descricao) {
		this.Descricao = Descricao;
	}

	public String getCodigoTipo() {
		return CodigoTipo;
	}

	public void setCodigoTipo(String CodigoTipo) {
		this.CodigoTipo = CodigoTipo;
	}

	public String getQuantidade() {
		return Quantidade;
	}

	public void setQuantidade(String Quantidade) {
		this.Quantidade = Quantidade;
	}

	public String getUnidade() {
		return Unidade;
	}

	public void setUnidade(String Unidade) {
		this.Unidade = Unidade;
	}

	public String getValorUnitario() {
		return ValorUnitario;
	}

	public void setValorUnitario(String ValorUnitario) {
		this.ValorUnitario = ValorUnitario;
	}
}
