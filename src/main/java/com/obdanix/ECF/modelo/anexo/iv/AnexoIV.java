/*
 * Collects every record of one Anexo IV file so that a single object can be handed on for writing:
 * one U1, one E3, and a list for each other record type. Values are fixed by the constructor and
 * exposed only through getters, with no setters. Because the lists are stored and returned as the
 * same references, changes the caller makes to them afterwards still show through.
 */
package com.obdanix.ECF.modelo.anexo.iv;

import java.util.List;

/**
 * Agrupa os registros do Anexo IV (arquivo de registros do PAF-ECF) na ordem em que são gravados.
 * As listas são guardadas por referência.
 */
public class AnexoIV {

	/**
	 * u1 and e3 are single records rather than lists, so this object holds at most one of each.
	 */
	private U1 u1;
	private List<A2> listaA2;
	private List<P2> listaP2;
	private List<E2> listaE2;
	private E3 e3;
	private List<R01> listaR01;
	private List<R02> listaR02;
	private List<R03> listaR03;
	private List<R04> listaR04;
	private List<R05> listaR05;
	private List<R06> listaR06;
	private List<R07> listaR07;
	private List<J1> listaJ1;
	private List<J2> listaJ2;
	private List<S2> listaS2;
	private List<S3> listaS3;

	/**
	 * Takes the records by position in field order and checks none of them. Any list or single
	 * record may be null, and its getter then returns null.
	 */
	public AnexoIV(U1 u1, List<A2> listaA2, List<P2> listaP2, List<E2> listaE2, E3 e3, List<R01> listaR01, List<R02> listaR02, List<R03> listaR03, List<R04> listaR04, List<R05> listaR05, List<R06> listaR06, List<R07> listaR07, List<J1> listaJ1, List<J2> listaJ2, List<S2> listaS2, List<S3> listaS3) {
		this.u1 = u1;
		this.listaA2 = listaA2;
		this.listaP2 = listaP2;
		this.listaE2 = listaE2;
		this.e3 = e3;
		this.listaR01 = listaR01;
		this.listaR02 = listaR02;
		this.listaR03 = listaR03;
		this.listaR04 = listaR04;
		this.listaR05 = listaR05;
		this.listaR06 = listaR06;
		this.listaR07 = listaR07;
		this.listaJ1 = listaJ1;
		this.listaJ2 = listaJ2;
		this.listaS2 = listaS2;
		this.listaS3 = listaS3;
	}

	public U1 getU1() {
		return u1;
	}

	public List<A2> getListaA2() {
		return listaA2;
	}

	public List<P2> getListaP2() {
		return listaP2;
	}

	public List<E2> getListaE2() {
		return listaE2;
	}

	public E3 getE3() {
		return e3;
	}

	public List<R01> getListaR01() {
		return listaR01;
	}

	public List<R02> getListaR02() {
		return listaR02;
	}

	public List<R03> getListaR03() {
		return listaR03;
	}

	public List<R04> getListaR04() {
		return listaR04;
	}

	public List<R05> getListaR05() {
		return listaR05;
	}

	public List<R06> getListaR06() {
		return listaR06;
	}

	public List<R07> getListaR07() {
		return listaR07;
	}

	public List<J1> getListaJ1() {
		return listaJ1;
	}

	public List<J2> getListaJ2() {
		return listaJ2;
	}

	public List<S2> getListaS2() {
		return listaS2;
	}

	public List<S3> getListaS3() {
		return listaS3;
	}
}
