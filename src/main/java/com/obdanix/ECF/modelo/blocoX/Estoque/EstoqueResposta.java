/*
 * XStream element "EstoqueResposta" holding an integer code and a message text, read and set
 * through plain accessors; Codigo stays 0 until it is set.
 */
package com.obdanix.ECF.modelo.blocoX.Estoque;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("EstoqueResposta")
public class EstoqueResposta {

	private int Codigo;
	private String Mensagem;

	@Override
	public String toString() {
		return "EstoqueResposta{" + "Codigo=" + Codigo + ", Mensagem=" + Mensagem + '}';
	}

	public int getCodigo() {
		return Codigo;
	}

	public void setCodigo(int Codigo) {
		this.Codigo = Codigo;
	}

	public String getMensagem() {
		return Mensagem;
	}

	public void setMensagem(String Mensagem) {
		this.Mensagem = Mensagem;
	}

}
