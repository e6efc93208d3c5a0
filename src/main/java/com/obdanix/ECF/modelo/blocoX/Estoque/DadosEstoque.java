/*
 * XStream element "DadosEstoque" pairing an initial and a final reference date, both kept as plain
 * strings, with the Produtos wrapper that holds the item list.
 */
package com.obdanix.ECF.modelo.blocoX.Estoque;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("DadosEstoque")
public class DadosEstoque {
	/**
	 * Because the dates stay strings, neither their format nor the order between initial and final
	 * date is checked here.
	 */
	private String DataReferenciaInicial;

	private String DataReferenciaFinal;

	/**
	 * XStream uses the field name as the child element name when writing this object.
	 */
	private Produtos Produtos;

	public String getDataReferenciaInicial() {
		return DataReferenciaInicial;
	}

	public void setDataReferenciaInicial(String DataReferenciaInicial) {
		this.DataReferenciaInicial = DataReferenciaInicial;
	}

	public String getDataReferenciaFinal() {
		return DataReferenciaFinal;
	}

	public void setDataReferenciaFinal(String DataReferenciaFinal) {
		this.DataReferenciaFinal = DataReferenciaFinal;
	}

	public Produtos getProdutos() {
		return Produtos;
	}

	public void setProdutos(Produtos Produtos) {
		this.Produtos = Produtos;
	}

	@Override
	public String toString() {
		return "ClassPojo [DataReferenciaInicial = " + DataReferenciaInicial + ", DataReferenciaFinal = " + DataReferenciaFinal + ", Produtos = " + Produtos + "]";
	}
}
