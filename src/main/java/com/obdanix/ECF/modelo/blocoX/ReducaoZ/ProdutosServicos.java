package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * Implícita: cada produto é gravado como um elemento Produto, sem outro invólucro.
 */
@XStreamAlias("ProdutosServicos")
public class ProdutosServicos {
	@XStreamImplicit
	private List<Produto> Produto;

	public void setProduto(List<Produto> Produto) {
		this.Produto = Produto;
	}
}
