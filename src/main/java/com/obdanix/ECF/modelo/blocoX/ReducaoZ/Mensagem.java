/*
 * Middle layer of the ReducaoZ document, grouping the establishment, the PAF-ECF and the Ecf with
 * its reduction data. Only Ecf can be read back.
 */
package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.obdanix.ECF.modelo.blocoX.Estabelecimento;
import com.obdanix.ECF.modelo.blocoX.PafEcf;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XStream grava os campos na ordem da declaração: Estabelecimento, PafEcf e Ecf.
 */
@XStreamAlias("Mensagem")
public class Mensagem {
	private Estabelecimento Estabelecimento;

	private PafEcf PafEcf;

	private Ecf Ecf;

	public void setEstabelecimento(Estabelecimento Estabelecimento) {
		this.Estabelecimento = Estabelecimento;
	}

	public void setPafEcf(PafEcf PafEcf) {
		this.PafEcf = PafEcf;
	}

	/**
	 * Lets callers reach the nested DadosReducaoZ after building the message.
	 */
	public Ecf getEcf() {
		return Ecf;
	}

	public void setEcf(Ecf Ecf) {
		this.Ecf = Ecf;
	}
}
