/*
 * XStream element "Mensagem" that nests the establishment, PafEcf and stock data objects, so
 * Estoque, Mensagem, DadosEstoque, Produtos and Produto form a tree that XStream walks when
 * writing or reading the document.
 */
package com.obdanix.ECF.modelo.blocoX.Estoque;

import com.obdanix.ECF.modelo.blocoX.Estabelecimento;
import com.obdanix.ECF.modelo.blocoX.PafEcf;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Mensagem")
public class Mensagem {
	/**
	 * Each child is held by reference, not copied, and one left null is left out when XStream
	 * writes the tree.
	 */
	private Estabelecimento Estabelecimento;

	private PafEcf PafEcf;

	private DadosEstoque DadosEstoque;

	public Estabelecimento getEstabelecimento() {
		return Estabelecimento;
	}

	public void setEstabelecimento(Estabelecimento Estabelecimento) {
		this.Estabelecimento = Estabelecimento;
	}

	public DadosEstoque getDadosEstoque() {
		return DadosEstoque;
	}

	public void setDadosEstoque(DadosEstoque DadosEstoque) {
		this.DadosEstoque = DadosEstoque;
	}
  
	public PafEcf getPafEcf() {
		return PafEcf;
	}

	public void setPafEcf(PafEcf PafEcf) {
		this.PafEcf = PafEcf;
	}

	@Override
	public String toString() {
		return "ClassPojo [Estabelecimento = " + Estabelecimento + ", DadosEstoque = " + DadosEstoque + ", PafEcf = " + PafEcf + "]";
	}
}
