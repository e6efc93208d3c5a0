/*
 * Plain data holder for one S3 item line. It extends Bean directly rather than RegistroECF, so it
 * has no ECF serial, model or user fields; its own fields start with cnpj, data and numero.
 * Quantities and amounts use different types: quantidade is a BigDecimal while valor is a digit
 * string.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Registro S3 do Anexo IV: itens lançados nas contas e mesas abertas. valor vem em centavos,
 * sem separador decimal.
 */
public class S3 extends Bean {
	private String cnpj;
	private Date data;
	private String numero;
	private String codigo;
	private String descricao;
	private BigDecimal quantidade;
	private String unidade;
	/**
	 * Stored exactly as given and never parsed here. Under the centavos rule, "1250" stands for
	 * 12.50, so the caller must build the string without a comma or dot.
	 */
	private String valor;
	private Integer decimalQuantidade;
	private Integer decimalValor;

	public S3() {
		// Record code set at construction.
		padrao = "S3";
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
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

	public BigDecimal getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(BigDecimal quantidade) {
		this.quantidade = quantidade;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Integer getDecimalQuantidade() {
		return decimalQuantidade;
	}

	public void setDecimalQuantidade(Integer decimalQuantidade) {
		this.decimalQuantidade = decimalQuantidade;
	}

	public Integer getDecimalValor() {
		return decimalValor;
	}

	public void setDecimalValor(Integer decimalValor) {
		this.decimalValor = decimalValor;
	}
}
