/*
 * XStream element "PafEcfDesbloqueio" holding an end date and a signature, both kept as unparsed
 * strings and set or read without any check.
 */
package com.obdanix.ECF.modelo.blocoX;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PafEcfDesbloqueio")
public class PafEcfDesbloqueio {

	private String DataFim;

	private String Signature;

	@Override
	public String toString() {
		return "PafEcfDesbloqueio{" + "DataFim=" + DataFim + ", Signature=" + Signature + '}';
	}

	public String getDataFim() {
		return DataFim;
	}

	public void setDataFim(String DataFim) {
		this.DataFim = DataFim;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String Signature) {
		this.Signature = Signature;
	}
}
