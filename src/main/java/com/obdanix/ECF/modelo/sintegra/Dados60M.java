/*
 * Holds one 60M summary for a day and ECF: the COO range, the CRZ and CRO counters, the two
 * amounts as long centavos, and two child lists that the Sintegra holder reaches through this
 * object.
 */
package com.obdanix.ECF.modelo.sintegra;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registro 60M do Sintegra (mestre do cupom fiscal): um por dia e ECF, com os registros 60A e
 * 60I do mesmo dia e ECF. Os valores vêm em centavos.
 */
public class Dados60M {
	private Date data;
	private String serie;
	private int cooInicial;
	private int cooFinal;
	private int crz;
	private int cro;
	/**
	 * Stored in centavos as a long; for example, 12345.67 is stored as 1234567.
	 */
	private long valorBruto;
	private long valorGeral;
	/**
	 * Each list is created empty with the instance and has no setter, so getDados60A and
	 * getDados60I return the same ArrayList every time. Callers fill it with add, and it is never
	 * null.
	 */
	private List<Dados60A> dados60A = new ArrayList<>();
	private List<Dados60I> dados60I = new ArrayList<>();

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public int getCooInicial() {
		return cooInicial;
	}

	public void setCooInicial(int cooInicial) {
		this.cooInicial = cooInicial;
	}

	public int getCooFinal() {
		return cooFinal;
	}

	public void setCooFinal(int cooFinal) {
		this.cooFinal = cooFinal;
	}

	public int getCrz() {
		return crz;
	}

	public void setCrz(int crz) {
		this.crz = crz;
	}

	public int getCro() {
		return cro;
	}

	public void setCro(int cro) {
		this.cro = cro;
	}

	public long getValorBruto() {
		return valorBruto;
	}

	public void setValorBruto(long valorBruto) {
		this.valorBruto = valorBruto;
	}

	public long getValorGeral() {
		return valorGeral;
	}

	public void setValorGeral(long valorGeral) {
		this.valorGeral = valorGeral;
	}

	public List<Dados60A> getDados60A() {
		return dados60A;
	}

	public List<Dados60I> getDados60I() {
		return dados60I;
	}
}
