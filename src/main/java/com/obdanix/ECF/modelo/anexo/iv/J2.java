/*
 * Holds one J2 item record, with padrao set to "J2" by the constructor. Quantity and amounts are
 * strings already in their digit-only output form, and the two qtdeCasas fields are also kept as
 * text, so nothing here parses, scales or checks any of them. ordemItem is the only numeric field.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.util.Date;

/**
 * Registro J2 do Anexo IV: itens das notas fiscais. Os valores vêm sem separador decimal.
 */
public class J2 extends Bean {
	private String cnpj;
	private Date dataEmissao;
	/**
	 * An Integer rather than pre-formatted text, unlike the other values. Nothing here checks that
	 * it is positive or unique within a note.
	 */
	private Integer ordemItem;
	private String codigo;
	private String descricao;
	/**
	 * Digits only, per the class note. For example, 2,50 written with two places becomes "250", so
	 * the number of places must be known to read the value back.
	 */
	private String quantidade;
	private String unidade;
	private String valorUnit;
	private String valorDesc;
	private String valorAcresc;
	private String valorLiquido;
	private String tributo;
	/**
	 * Text like the amounts, so no arithmetic happens here, and nothing checks these against the
	 * digit strings they accompany.
	 */
	private String qtdeCasasQtde;
	private String qtdeCasasVlrUnit;
	private String numeroNota;
	private String serieNota;
	private String chaveNota;
	/**
	 * Named tipoDocNota here but tipoNota in J1, so code copying one into the other must use the
	 * different accessor names.
	 */
	private String tipoDocNota;

	public J2() {
		padrao = "J2";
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

	public Integer getOrdemItem() {
		return ordemItem;
	}

	public void setOrdemItem(Integer ordemItem) {
		this.ordemItem = ordemItem;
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

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}

	public String getValorUnit() {
		return valorUnit;
	}

	public void setValorUnit(String valorUnit) {
		this.valorUnit = valorUnit;
	}

	public String getValorDesc() {
		return valorDesc;
	}

	public void setValorDesc(String valorDesc) {
		this.valorDesc = valorDesc;
	}

	public String getValorAcresc() {
		return valorAcresc;
	}

	public void setValorAcresc(String valorAcresc) {
		this.valorAcresc = valorAcresc;
	}

	public String getValorLiquido() {
		return valorLiquido;
	}

	public void setValorLiquido(String valorLiquido) {
		this.valorLiquido = valorLiquido;
	}

	public String getTributo() {
		return tributo;
	}

	public void setTributo(String tributo) {
		this.tributo = tributo;
	}

	public String getQtdeCasasQtde() {
		return qtdeCasasQtde;
	}

	public void setQtdeCasasQtde(String qtdeCasasQtde) {
		this.qtdeCasasQtde = qtdeCasasQtde;
	}

	public String getQtdeCasasVlrUnit() {
		return qtdeCasasVlrUnit;
	}

	public void setQtdeCasasVlrUnit(String qtdeCasasVlrUnit) {
		this.qtdeCasasVlrUnit = qtdeCasasVlrUnit;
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

	public String getTipoDocNota() {
		return tipoDocNota;
	}

	public void setTipoDocNota(String tipoDocNota) {
		this.tipoDocNota = tipoDocNota;
	}
}
