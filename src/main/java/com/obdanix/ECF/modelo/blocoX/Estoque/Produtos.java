/*
 * Wrapper element "Produtos" whose list is marked implicit, so XStream writes each Produto
 * directly inside it, with no extra element for the list itself.
 */
package com.obdanix.ECF.modelo.blocoX.Estoque;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("Produtos")
public class Produtos {
	@XStreamImplicit
	private List<Produto> Produto;

	public List<Produto> getProduto() {
		return Produto;
	}

	public void setProduto(List<Produto> Produto) {
		this.Produto = Produto;
	}

	@Override
	public String toString() {
		return "ClassPojo [Produto = " + Produto + "]";
	}
}
