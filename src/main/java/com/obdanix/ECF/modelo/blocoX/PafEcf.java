/*
 * XStream element "PafEcf" holding the credential number, commercial name, version, developer CNPJ
 * and developer business name as plain strings, with pass-through accessors and no validation.
 */
package com.obdanix.ECF.modelo.blocoX;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PafEcf")
public class PafEcf {
	/**
	 * XStream uses these field names as the XML child element names, so renaming a field changes
	 * the written document.
	 */
	private String NumeroCredenciamento;

	private String NomeComercial;

	private String Versao;

	/**
	 * Unlike the CNPJ in Estabelecimento, this developer CNPJ is stored exactly as given, with no
	 * transformation in the setter.
	 */
	private String CnpjDesenvolvedor;

	private String NomeEmpresarialDesenvolvedor;

	public String getVersao() {
		return Versao;
	}

	public void setVersao(String Versao) {
		this.Versao = Versao;
	}

	public String getNumeroCredenciamento() {
		return NumeroCredenciamento;
	}

	public void setNumeroCredenciamento(String NumeroCredenciamento) {
		this.NumeroCredenciamento = NumeroCredenciamento;
	}

	public String getNomeEmpresarialDesenvolvedor() {
		return NomeEmpresarialDesenvolvedor;
	}

	public void setNomeEmpresarialDesenvolvedor(String NomeEmpresarialDesenvolvedor) {
		this.NomeEmpresarialDesenvolvedor = NomeEmpresarialDesenvolvedor;
	}

	public String getNomeComercial() {
		return NomeComercial;
	}

	public void setNomeComercial(String NomeComercial) {
		this.NomeComercial = NomeComercial;
	}

	public String getCnpjDesenvolvedor() {
		return CnpjDesenvolvedor;
	}

	public void setCnpjDesenvolvedor(String CnpjDesenvolvedor) {
		this.CnpjDesenvolvedor = CnpjDesenvolvedor;
	}

	@Override
	public String toString() {
		return "ClassPojo [Versao = " + Versao + ", NumeroCredenciamento = " + NumeroCredenciamento + ", NomeEmpresarialDesenvolvedor = " + NomeEmpresarialDesenvolvedor + ", NomeComercial = " + NomeComercial + ", CnpjDesenvolvedor = " + CnpjDesenvolvedor + "]";
	}
}
