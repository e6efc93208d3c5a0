/*
 * Root XStream element "Estoque" carrying a version string and the Mensagem payload; its toString
 * prints only the message, not the version.
 */
package com.obdanix.ECF.modelo.blocoX.Estoque;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Estoque")
public class Estoque {

	private String Versao;

	private Mensagem Mensagem;

	public String getVersao() {
		return Versao;
	}

	public void setVersao(String Versao) {
		this.Versao = Versao;
	}

	public Mensagem getMensagem() {
		return Mensagem;
	}

	public void setMensagem(Mensagem Mensagem) {
		this.Mensagem = Mensagem;
	}

	@Override
	public String toString() {
		return "Estoque{" + "Mensagem=" + Mensagem + '}';
	}

}
