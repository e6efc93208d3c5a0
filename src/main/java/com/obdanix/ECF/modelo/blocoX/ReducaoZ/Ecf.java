/*
 * XStream writes an Ecf element with the device's identification fields, each as given, followed
 * by the nested DadosReducaoZ.
 */
package com.obdanix.ECF.modelo.blocoX.ReducaoZ;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * ECF que emitiu a Redução Z, com os dados da redução.
 */
@XStreamAlias("Ecf")
public class Ecf {
	private String NumeroFabricacao;

	private String Tipo;

	private String Marca;

	private String Modelo;

	private String Versao;

	/**
	 * An Integer, so a null caixa is left out of the XML by XStream instead of being written as
	 * zero.
	 */
	private Integer Caixa;

	/**
	 * Declared last, so the Redução Z data follow all the identification elements.
	 */
	private DadosReducaoZ DadosReducaoZ;

	public String getNumeroFabricacao() {
		return NumeroFabricacao;
	}

	public void setNumeroFabricacao(String NumeroFabricacao) {
		this.NumeroFabricacao = NumeroFabricacao;
	}

	public void setTipo(String Tipo) {
		this.Tipo = Tipo;
	}

	public void setMarca(String Marca) {
		this.Marca = Marca;
	}

	public void setModelo(String Modelo) {
		this.Modelo = Modelo;
	}

	public void setVersao(String Versao) {
		this.Versao = Versao;
	}

	public void setCaixa(Integer Caixa) {
		this.Caixa = Caixa;
	}

	public DadosReducaoZ getDadosReducaoZ() {
		return DadosReducaoZ;
	}

	public void setDadosReducaoZ(DadosReducaoZ DadosReducaoZ) {
		this.DadosReducaoZ = DadosReducaoZ;
	}
}
