/*
 * XStream element "Produto" describing one stock item, with every value held as a string; quantity
 * and unit value are changed to a comma decimal separator, while the other fields pass through
 * unchanged.
 */
package com.obdanix.ECF.modelo.blocoX.Estoque;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Produto")
public class Produto {
	private String Descricao;

	private String Codigo;

	private String CodigoTipo;

	private String Quantidade;

	private String Unidade;

	private String ValorUnitario;

	private String SituacaoTributaria;

	private String Aliquota;

	private String IsArredondado;

	private String Ippt;

	private String SituacaoEstoque;

	/**
	 * Repeats the dot-to-comma swap on read, so a value placed in the field without going through
	 * the setter still comes out with commas; a value that already has commas comes back
	 * unchanged.
	 */
	public String getValorUnitario() {
		return ValorUnitario.replace(".", ",");
	}

	/**
	 * Example: "12.50" is stored as "12,50". A null argument throws NullPointerException, because
	 * replace is called on it.
	 */
	public void setValorUnitario(String ValorUnitario) {
		this.ValorUnitario = ValorUnitario.replace(".", ",");
	}

	public String getUnidade() {
		return Unidade;
	}

	public void setUnidade(String Unidade) {
		this.Unidade = Unidade;
	}

	public String getCodigo() {
		return Codigo;
	}

	public void setCodigo(String Codigo) {
		this.Codigo = Codigo;
	}

	public String getSituacaoTributaria() {
		return SituacaoTributaria;
	}

	public void setSituacaoTributaria(String SituacaoTributaria) {
		this.SituacaoTributaria = SituacaoTributaria;
	}

	public String getSituacaoEstoque() {
		return SituacaoEstoque;
	}

	public void setSituacaoEstoque(String SituacaoEstoque) {
		this.SituacaoEstoque = SituacaoEstoque;
	}

	public String getDescricao() {
		return Descricao;
	}

	public void setDescricao(String Descricao) {
		this.Descricao = Descricao;
	}

	public String getIsArredondado() {
		return IsArredondado;
	}

	public void setIsArredondado(String IsArredondado) {
		this.IsArredondado = IsArredondado;
	}

	public String getIppt() {
		return Ippt;
	}

	public void setIppt(String Ippt) {
		this.Ippt = Ippt;
	}

	public String getCodigoTipo() {
		return CodigoTipo;
	}

	public void setCodigoTipo(String CodigoTipo) {
		this.CodigoTipo = CodigoTipo;
	}

	public String getAliquota() {
		return Aliquota;
	}

	public void setAliquota(String Aliquota) {
		this.Aliquota = Aliquota;
	}

	/**
	 * Same conversion as the unit value: a stored "3.000" is returned as "3,000".
	 */
	public String getQuantidade() {
		return Quantidade.replace(".", ",");
	}

	public void setQuantidade(String Quantidade) {
		this.Quantidade = Quantidade.replace(".", ",");
	}

	/**
	 * Prints the raw fields, so a quantity or unit value that bypassed the setters may show a dot
	 * here even though its getter returns a comma.
	 */
	@Override
	public String toString() {
		return "ClassPojo [ValorUnitario = " + ValorUnitario + ", Unidade = " + Unidade + ", Codigo = " + Codigo + ", SituacaoTributaria = " + SituacaoTributaria + ", SituacaoEstoque = " + SituacaoEstoque + ", Descricao = " + Descricao + ", IsArredondado = " + IsArredondado + ", Ippt = " + Ippt + ", CodigoTipo = " + CodigoTipo + ", Aliquota = " + Aliquota + ", Quantidade = " + Quantidade + "]";
	}
}
