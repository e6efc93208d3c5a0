/*
 * Holds one J1 invoice record, with padrao set to "J1" in the constructor and every other field
 * null until set. Monetary amounts are kept as strings already in their output form, so this class
 * does no number formatting or arithmetic. The issue date is the only non-text field. J2 has the
 * same numeroNota, serieNota and chaveNota fields, which can relate its lines to this record.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.util.Date;

/**
 * Registro J1 do Anexo IV: notas fiscais emitidas. Os valores vêm em centavos, sem separador
 * decimal.
 */
public class J1 extends Bean {
	private String cnpj;
	private Date dataEmissao;
	/**
	 * Digits in centavos as text, so R$ 12,34 is set as "1234". Nothing here converts a
	 * BigDecimal, so the caller formats the amount before calling the setter.
	 */
	private String valorBruto;
	private String valorLiquido;
	private String valorDesconto;
	/**
	 * Set separately from valorDesconto, just as tipoAcrescimo is from valorAcrescimo. Neither
	 * pair is checked against the other.
	 */
	private String tipoDesconto;
	private String valorAcrescimo;
	private String tipoAcrescimo;
	/**
	 * cancelado is a text flag and valorCancelamento an amount in the same cents form. Nothing
	 * here requires the amount to be set when the flag is, or the reverse.
	 */
	private String cancelado;
	private String valorCancelamento;
	private String indicadorOrdemDescAcre;
	private String nomeCliente;
	private String cnpjCliente;
	private String numeroNota;
	private String serieNota;
	/**
	 * Kept as text, so any leading zeros in the key survive where a numeric type would drop them.
	 */
	private String chaveNota;
	private String tipoNota;

	public J1() {
		padrao = "J1";
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public String getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(String valorBruto) {
		this.valorBruto = valorBruto;
	}

	public String getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(String valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public String getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(String valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public String getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(String tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public String getValorAcrescimo() {
		return valorAcrescimo;
	}

	public void setValorAcrescimo(String valorAcrescimo) {
		this.valorAcrescimo = valorAcrescimo;
	}

	public String getTipoAcrescimo() {
		return tipoAcrescimo;
	}

	public void setTipoAcrescimo(String tipoAcrescimo) {
		this.tipoAcrescimo = tipoAcrescimo;
	}

	public String getCancelado() {
		return cancelado;
	}

	public void setCancelado(String cancelado) {
		this.cancelado = cancelado;
	}

	public String getValorCancelamento() {
		return valorCancelamento;
	}

	public void setValorCancelamento(String valorCancelamento) {
		this.valorCancelamento = valorCancelamento;
	}

	public String getIndicadorOrdemDescAcre() {
		return indicadorOrdemDescAcre;
	}

	public void setIndicadorOrdemDescAcre(String indicadorOrdemDescAcre) {
		this.indicadorOrdemDescAcre = indicadorOrdemDescAcre;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public String getCnpjCliente() {
		return cnpjCliente;
	}

	public void setCnpjCliente(String cnpjCliente) {
		this.cnpjCliente = cnpjCliente;
	}

	public String getNumeroNota() {
		return numeroNota;
	}

	public void setNumeroNota(String numeroNota) {
		this.numeroNota = numeroNota;
	}

	public String getSerieNota() {
		return serieNota;
	}

	public void setSerieNota(String serieNota) {
		this.serieNota = serieNota;
	}

	public String getChaveNota() {
		return chaveNota;
	}

	public void setChaveNota(String chaveNota) {
		this.chaveNota = chaveNota;
	}

	public String getTipoNota() {
		return tipoNota;
	}

	public void setTipoNota(String tipoNota) {
		this.tipoNota = tipoNota;
	}
}
