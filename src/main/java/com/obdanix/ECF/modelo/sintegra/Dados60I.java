/*
 * Plain data holder for one 60I item line, kept inside a Dados60M. coo and item are int, and the
 * amounts are long integers in fixed units, so no floating point is involved.
 */
package com.obdanix.ECF.modelo.sintegra;

import java.util.Date;

/**
 * Registro 60I do Sintegra (item do cupom fiscal). qtd vem em milésimos e liquido (valor
 * unitário líquido) em centavos.
 */
public class Dados60I {
	private Date data;
	private int coo;
	private int item;
	private String codigo;
	/**
	 * Example: a quantity of 1.5 is stored here as 1500, and a net unit price of 2.99 is stored in
	 * liquido as 299.
	 */
	private long qtd;
	private long liquido;
	private String tributacao;

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getCoo() {
		return coo;
	}

	public void setCoo(int coo) {
		this.coo = coo;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public long getQtd() {
		return qtd;
	}

	public void setQtd(long qtd) {
		this.qtd = qtd;
	}

	public long getLiquido() {
		return liquido;
	}

	public void setLiquido(long liquido) {
		this.liquido = liquido;
	}

	public String getTributacao() {
		return tributacao;
	}

	public void setTributacao(String tributacao) {
		this.tributacao = tributacao;
	}
}
