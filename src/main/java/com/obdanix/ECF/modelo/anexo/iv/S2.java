/*
 * Bean subclass holding one record tagged "S2": a CNPJ, a date, a number, a value, a COO and a
 * series, set and read through plain accessors, with toString printing every field.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import com.obdanix.ECF.modelo.anexo.Bean;

import java.util.Date;

public class S2 extends Bean{
	private String cnpj;
	private Date data;
	private String numero;
	private String valor;
	private String coo;
	private String serie;

	public S2() {
		padrao = "S2";
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	/**
	 * The date, number and value accessors are named differently from their fields: data backs
	 * getDataAbertura, numero backs getNumConta and valor backs getValorTotal.
	 */
	public Date getDataAbertura() {
		return data;
	}

	/**
	 * Stores the caller's Date object itself rather than a copy, so later changes to that object
	 * show through here.
	 */
	public void setDataAbertura(Date dataAbertura) {
		this.data = dataAbertura;
	}

	public String getNumConta() {
		return numero;
	}

	public void setNumConta(String numConta) {
		this.numero = numConta;
	}

	public String getValorTotal() {
		return valor;
	}

	public void setValorTotal(String valorTotal) {
		this.valor = valorTotal;
	}

	/**
	 * @return the coo
	 */
	public String getCoo() {
		return coo;
	}

	/**
	 * @param coo the coo to set
	 */
	public void setCoo(String coo) {
		this.coo = coo;
	}

	/**
	 * @return the serie
	 */
	public String getSerie() {
		return serie;
	}

	/**
	 * @param serie the serie to set
	 */
	public void setSerie(String serie) {
		this.serie = serie;
	}

	@Override
	public String toString() {
		return "S2{" + "cnpj=" + cnpj + ", data=" + data + ", numero=" + numero + ", valor=" + valor + ", coo=" + coo + ", serie=" + serie + '}';
	}

	
}
