package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Documento da Redução Z do Bloco X. XStream usa os nomes dos campos como nomes dos elementos.
 */
@XStreamAlias("ReducaoZ")
public class ReducaoZ {
	private String Versao;

	private Mensagem Mensagem;

	public void setVersao(String Versao) {
		this.Versao = Versao;
	}

	public Mensagem getMensagem() {
		return Mensagem;
	}

	public void setMensagem(Mensagem Mensagem) {
		this.Mensagem = Mensagem;
	}
}
