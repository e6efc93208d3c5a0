/*
 * Holds the fields of one E2 stock line as plain getters and setters. The constructor fixes padrao
 * to "E2" so the line can open with its record type, and no formatting is applied here.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;

/**
 * Registro E2 do Anexo IV: estoque de cada produto; mensuracao é "+" ou "-" conforme o sinal
 * do estoque.
 */
public class E2 extends Bean {
	private String cnpj;
	private String codigo;
	private String descricao;
	private String unidade;
	/**
	 * Set independently of estoque. This class does not derive the sign from the amount, so
	 * whoever fills the record must keep the two consistent.
	 */
	private String mensuracao;
	private BigDecimal estoque;

	public E2() {
		padrao = "E2";
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getMensuracao() {
		return mensuracao;
	}

	public void setMensuracao(String mensuracao) {
		this.mensuracao = mensuracao;
	}

	public BigDecimal getEstoque() {
		return estoque;
	}

	public void setEstoque(BigDecimal estoque) {
		this.estoque = estoque;
	}
}
