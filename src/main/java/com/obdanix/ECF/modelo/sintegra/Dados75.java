/*
 * Plain data holder for one 75 product line, with four text fields and no checks. The Sintegra
 * holder keeps these in a flat list beside the 60M records rather than inside them.
 */
package com.obdanix.ECF.modelo.sintegra;

/**
 * Registro 75 do Sintegra: código, NCM, descrição e unidade de cada produto.
 */
public class Dados75 {
	private String codigo;
	private String ncm;
	private String descricao;
	private String und;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getUnd() {
		return und;
	}

	public void setUnd(String und) {
		this.und = und;
	}
}
