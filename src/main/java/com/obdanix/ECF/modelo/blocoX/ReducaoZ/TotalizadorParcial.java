/*
 * Serialized as a TotalizadorParcial element with its name and value as text, then the
 * ProdutosServicos wrapper, whose list writes Produto elements directly.
 */
package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Totalizador parcial da Redução Z, com os produtos vendidos nele.
 */
@XStreamAlias("TotalizadorParcial")
public class TotalizadorParcial {
	private String Nome;

	private String Valor;

	/**
	 * A null wrapper is omitted by XStream, which gives a totalizer with no product list.
	 */
	private ProdutosServicos ProdutosServicos;

	public String getNome() {
		return Nome;
	}

	public void setNome(String Nome) {
		this.Nome = Nome;
	}

	public String getValor() {
		return Valor;
	}

	public void setValor(String Valor) {
		this.Valor = Valor;
	}

	public ProdutosServicos getProdutosServicos() {
		return ProdutosServicos;
	}

	public void setProdutosServicos(ProdutosServicos ProdutosServicos) {
		this.ProdutosServicos = ProdutosServicos;
	}
}
